// Stand-in for Bukkit's PlayerInteractEvent: a player clicks a block with an item in hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent
{

    private final Action action;
    private final ItemStack item;
    private final Block clicked;

    public PlayerInteractEvent(Action action, ItemStack item, Block clicked)
    {
        this.action = action;
        this.item = item;
        this.clicked = clicked;
    }

    public Action getAction()
    {
        return action;
    }

    public ItemStack getItem()
    {
        return item;
    }

    public Block getClickedBlock()
    {
        return clicked;
    }

}

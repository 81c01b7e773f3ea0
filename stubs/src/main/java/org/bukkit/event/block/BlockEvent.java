// Stand-in for Bukkit's BlockEvent; here it also holds the player and the cancelled state
// that its three events share.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public abstract class BlockEvent
{

    private final Block block;
    private final Player player;
    private boolean cancelled = false;

    protected BlockEvent(Block block, Player player)
    {
        this.block = block;
        this.player = player;
    }

    public Block getBlock()
    {
        return block;
    }

    public Player getPlayer()
    {
        return player;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancel)
    {
        cancelled = cancel;
    }

}

// Stand-in for Bukkit's Material: the materials MineSweeper uses, with Minecraft's ids.
package org.bukkit;

public enum Material
{

    AIR(0), STONE(1), LOG(17), WOOL(35), TNT(46), OBSIDIAN(49), TORCH(50), REDSTONE_ORE(73),
    GLOWING_REDSTONE_ORE(74), CLAY(82), GLOWSTONE(89), NETHER_BRICK(112), NETHER_BRICK_STAIRS(114),
    REDSTONE_LAMP_OFF(123), IRON_SPADE(256), WOOD_SPADE(269), STONE_SPADE(273), DIAMOND_SPADE(277);

    private final int id;

    Material(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    // null for an id that has no constant here
    public static Material getMaterial(int id)
    {
        for (Material material : values())
        {
            if (material.id == id)
            {
                return material;
            }
        }
        return null;
    }

}

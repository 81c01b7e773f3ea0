// Stand-in for Bukkit's Location: a point in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable
{

    private World world;
    /**
     * Keeps no yaw or pitch, unlike Bukkit's Location, so clone and toString carry only the world
     * and coordinates.
     */
    private double x, y, z;

    public Location(World world, double x, double y, double z)
    {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld()
    {
        return world;
    }

    public int getBlockX()
    {
        return (int) Math.floor(x);
    }

    public int getBlockY()
    {
        return (int) Math.floor(y);
    }

    public int getBlockZ()
    {
        return (int) Math.floor(z);
    }

    // add and subtract change this location and return it
    public Location add(double x, double y, double z)
    {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location subtract(double x, double y, double z)
    {
        return add(-x, -y, -z);
    }

    public Block getBlock()
    {
        return world.getBlockAt(this);
    }

    @Override
    public Location clone()
    {
        return new Location(world, x, y, z);
    }

    @Override
    public String toString()
    {
        return "Location{world=" + world + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }

}

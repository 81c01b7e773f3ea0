// Stand-in for Bukkit's Block: one block of a world, read and written by id and data.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block
{

    int getTypeId();

    boolean setTypeId(int type);

    byte getData();

    void setData(byte data);

    Material getType();

    void setType(Material type);

    Location getLocation();

    BlockState getState();

}

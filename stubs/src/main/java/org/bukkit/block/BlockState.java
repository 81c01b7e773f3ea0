// Stand-in for Bukkit's BlockState: a snapshot of a block's type and data.
package org.bukkit.block;

import org.bukkit.Location;

public interface BlockState
{

    Location getLocation();

    // writes the snapshot back to its block
    boolean update(boolean force);

}

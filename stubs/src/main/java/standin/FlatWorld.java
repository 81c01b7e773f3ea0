// Stand-in server's world: flat, stone up to y 63 and air above, kept as the blocks that changed.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class FlatWorld implements World
{

    private final Map<String, int[]> changed = new HashMap<String, int[]>();
    // where and how strong each explosion was; the engine that would blow things up is not here
    public final List<String> explosions = new ArrayList<String>();

    public Block getBlockAt(int x, int y, int z)
    {
        return new WorldBlock(x, y, z);
    }

    public Block getBlockAt(Location location)
    {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public boolean createExplosion(Location location, float power)
    {
        String explosion = "explosion at " + location + " power " + power;
        explosions.add(explosion);
        System.out.println(explosion);
        return true;
    }

    @Override
    public String toString()
    {
        return "world";
    }

    // {id, data}
    private int[] read(String key, int y)
    {
        int[] block = changed.get(key);
        return block != null ? block : new int[] { y <= 63 ? Material.STONE.getId() : Material.AIR.getId(), 0 };
    }

    private class WorldBlock implements Block
    {

        final int x, y, z;
        final String key;

        WorldBlock(int x, int y, int z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            key = x + " " + y + " " + z;
        }

        public int getTypeId()
        {
            return read(key, y)[0];
        }

        // a new type starts with data 0
        public boolean setTypeId(int type)
        {
            changed.put(key, new int[] { type, 0 });
            return true;
        }

        public byte getData()
        {
            return (byte) read(key, y)[1];
        }

        public void setData(byte data)
        {
            changed.put(key, new int[] { getTypeId(), data });
        }

        public Material getType()
        {
            return Material.getMaterial(getTypeId());
        }

        public void setType(Material type)
        {
            setTypeId(type.getId());
        }

        public Location getLocation()
        {
            return new Location(FlatWorld.this, x, y, z);
        }

        public BlockState getState()
        {
            final int type = getTypeId();
            final byte data = getData();
            return new BlockState()
            {
                public Location getLocation()
                {
                    return WorldBlock.this.getLocation();
                }

                // The force argument is ignored and the saved type and data are always written
                // back. Bukkit instead leaves the block alone and returns false when its type has
                // changed and force is false.
                public boolean update(boolean force)
                {
                    setTypeId(type);
                    setData(data);
                    return true;
                }
            };
        }

    }

}

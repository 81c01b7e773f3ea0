/*
 * Builds a Minesweeper board out of world blocks and keeps it in step with a game's state. The
 * constructor first takes a snapshot of the blocks around the board so that restoreTerrain can put
 * them back later. It then draws every layer and a border ring. A grid cell (i, j) maps to world X
 * = origin X + j and Z = origin Z + i. Its heights stack as follows: 0 is the mine and number
 * layer just below the origin, 1 is the clay cover at the origin's Y, 2 holds the torch flags, and
 * air lies above. The render variants choose which layers to redraw, while getCoords, contains and
 * onBorder turn a world location back into grid terms for the plugin's event handlers.
 */
package net.velreria.minesweeper;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class Board
{

    // static config
    static final int HEIGHT = 10;

    // board info
    Location origin;
    /**
     * Grid size in cells; x runs along world Z and y along world X, following getLocation.
     */
    int x = 0, y = 0;
    /**
     * Owning game; the flag placement pass in render reads its flags array directly.
     */
    Game game = null;
    
    // meta
    Player author;
    /**
     * Set by the plugin after construction; restoreTerrain calls into it, so it must be assigned
     * before the board is deleted.
     */
    Scoreboard scoreboard;
    
    // stored terrain
    private int[][][] terrain = null;
    /**
     * Block ids and data values captured by saveTerrain, indexed [i+1][j+1][height] so that the
     * border ring at grid -1 lands on index 0.
     */
    private byte[][][] terrainData = null;
    
    public Board(Location origin_p, int x_p, int y_p, int[][] grid, boolean[][] hidden, boolean[][] flags, Player author_p, Game game_p)
    {
        // init
        this.game = game_p;
        this.author = author_p;
        this.origin = origin_p;
        this.x = x_p;
        this.y = y_p;
        // For a 10x10 board each array holds 12x12x12 entries: one border cell on every side, and
        // heights from one below the origin up to HEIGHT above it.
        terrain = new int[this.x+2][this.y+2][HEIGHT+2];
        terrainData = new byte[this.x+2][this.y+2][HEIGHT+2];
        // Must run before the first render, or the snapshot would hold the board's own blocks
        // instead of the terrain they replaced.
        saveTerrain();
        renderAll(grid, hidden, flags);
        renderBorder();
    }
    
    public void renderAll(int[][] grid, boolean[][] hidden, boolean[][] flags)
    {
        // Draws every layer and clears the air column; the constructor uses it once when the board
        // is built.
        render(grid, hidden, flags, true, true, true, true);
    }
    
    public void renderSurface(int[][] grid, boolean[][] hidden, boolean[][] flags)
    {
        // Redraws only the clay cover; Game calls it after cells are opened.
        render(grid, hidden, flags, false, true, false, false);
    }
    
    public void renderSurfaceAndFlags(int[][] grid, boolean[][] hidden, boolean[][] flags)
    {
        render(grid, hidden, flags, false, true, true, false);
    }
    
    public void renderFlags(int[][] grid, boolean[][] hidden, boolean[][] flags)
    {
        render(grid, hidden, flags, false, false, true, false);
    }
    
    /**
     * Walks every cell and, for each selected layer, compares the current block with the wanted
     * one, writing only when they differ. Torches are handled in two passes around the surface
     * pass: they are first removed, then placed again wherever game.flags is set.
     */
    public void render(int[][] grid, boolean[][] hidden, boolean[][] flags, boolean renderMines_param, boolean renderSurface_param, boolean renderFlags_param, boolean render_air)
    {
        
        // for each square on the grid
        for (int i = 0; i < this.x; i++)
        {
            for (int j = 0; j < this.y; j++)
            {
                
                // render mines
                if (renderMines_param)
                {
                
                    // Pair of block id and data value for the cell's neighbour count; a negative
                    // count means a mine.
                    int[] type = getBlockType(grid[i][j]);
                    
                    // check if we need to update the type of the block
                    Block block = getLocation(i, j, 0).getBlock();
                    // Type and data are compared and set separately, so a block that already
                    // matches is left untouched.
                    if (block.getTypeId() != type[0]) block.setTypeId(type[0]);
                    if (block.getData() != type[1]) block.setData((byte)type[1]);
                
                }
                
                // render flags (removal, part 1 of 2)
                if (renderFlags_param)
                {
                    // remove flag only if exists
                    Block currentBlock = getLocation(i, j, 2).getBlock();
                    if (currentBlock.getType() == Material.TORCH)
                    {
                        currentBlock.setTypeId(0);
                    }
                }
                    
                // render the surface 
                if (renderSurface_param)
                {
             
                    // check if block is hidden
                    Block currentBlock = getLocation(i, j, 1).getBlock();
                    // Hidden cells get the clay cover; opened cells become air, exposing the wool
                    // or mine block below.
                    if (hidden[i][j] == true)
                    {
                        // check if the block isn't already covered in clay
                        if (currentBlock.getTypeId() != 82)
                        {
                            currentBlock.setTypeId(82);
                        }
                    }
                    else
                    {
                        // check if the block is excavated
                        if (currentBlock.getTypeId() != 0)
                        {
                            currentBlock.setTypeId(0);
                        }
                    }
                    
                }
                
                // render flags (placement, part 2 of 2)
                if (renderFlags_param)
                {
                    // place flag only if held
                    Block currentBlock = getLocation(i, j, 2).getBlock();
                    if (game.flags[i][j] == true)
                    {
                        if (currentBlock.getType() != Material.TORCH)
                        {
                            currentBlock.setType(Material.TORCH);
                        }
                    }
                    else
                    {
                        // make sure its not already air!
                        if (currentBlock.getTypeId() != 0)
                        {
                            currentBlock.setTypeId(0);
                        }
                    }
                }
                
                // clear the space above the board
                if (render_air)
                {
                    // Clears heights 3 through HEIGHT+1, the column above the torch layer; with
                    // HEIGHT 10 that is nine blocks per cell.
                    for (int k = 1; k < HEIGHT; k++)
                    {
                        getLocation(i, j, k+2).getBlock().setTypeId(0);
                    }
                }
                
            }
        }
        
    }
    
    /**
     * Rings the grid at the clay layer. For a 10x10 board the ring covers grid coordinates -1 and
     * 10 on each axis, which is 24 blocks along the top and bottom plus 20 along the sides.
     */
    public void renderBorder()
    {
        // reset the borders    
        int i = 0;
        // top and bottom
        for (i = -1; i <= this.x; i++)
        {
            getLocation(i, -1, 1).getBlock().setType(Material.REDSTONE_ORE);
            getLocation(i, this.y, 1).getBlock().setType(Material.REDSTONE_ORE);
        }
        // sides
        for (i = 0; i < this.y; i++)
        {
            getLocation(-1, i, 1).getBlock().setType(Material.REDSTONE_ORE);
            getLocation(this.x, i, 1).getBlock().setType(Material.REDSTONE_ORE);
        }
    }
    
    /**
     * Takes the location of the dug clay block, moves it down to the mine layer and to the block's
     * centre, clears that block and explodes there with power 4. Location.subtract and add change
     * the object passed in.
     */
    public void detonate(Location loc)
    {
        loc = loc.subtract(0,1,0);
        loc = loc.add(0.5,0,0.5);
        loc.getBlock().setTypeId(0);
        loc.getWorld().createExplosion(loc, 4.0f);
    }

    /**
     * Writes back every saved block over the same box and in the same order that saveTerrain read,
     * then asks the scoreboard to do the same.
     */
    public void restoreTerrain()
    {
        // put back the terrain saved before the board was placed
        for (int i = 0; i < this.x+2; i++)
        {
            for (int j = 0; j < this.y+2; j++)
            {
                for (int k = 0; k < HEIGHT+2; k++)
                {
                    // get corresponding block
                    Block block = getLocation(i-1, j-1, k).getBlock();
                    block.setTypeId(terrain[i][j][k]);
                    block.setData(terrainData[i][j][k]);
                }
            }
        }
        // restore the scoreboard's terrain too
        scoreboard.restoreTerrain();
    }
    
    /**
     * Returns [row, column] as Z and X offsets from the origin and ignores Y, so one result serves
     * every layer. For example, a block at X origin+3 and Z origin+7 gives [7, 3].
     */
    public int[] getCoords(Location loc)
    {
        
        int[] r = new int[2];
        r[0] = loc.getBlockZ() - origin.getBlockZ();
        r[1] = loc.getBlockX() - origin.getBlockX();        
        return r;
        
    }
    
    /**
     * Inclusive on both ends.
     */
    private boolean between(int v, int a, int b)
    {
        if (v >= a && v <= b)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * True when loc is at origin Y plus verticalOffset and inside the grid's X/Z rectangle, border
     * excluded. Callers pass -1 for the wool layer, 0 for clay and 1 for torches. For example,
     * with origin (100, 64, 200) on a 10x10 board, X 100 to 109 and Z 200 to 209 are accepted.
     */
    public boolean contains(Location loc, int verticalOffset)
    {
        // last square of the grid (the border lies beyond it)
        Location corner = getLocation(this.x - 1, this.y - 1, 1);
        if (loc.getBlockY() == this.origin.getBlockY() + verticalOffset &&
            loc.getBlockX() >= this.origin.getBlockX() &&
            loc.getBlockZ() >= this.origin.getBlockZ() &&
            loc.getBlockX() <= corner.getBlockX() &&
            loc.getBlockZ() <= corner.getBlockZ())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Compares horizontal position only. A point is on the ring when one grid coordinate is an
     * edge value (-1 or the size) and the other lies within -1 to the size; for example, [10, 4]
     * on a 10x10 board is on the border.
     */
    public boolean onBorder(Location loc)
    {
        int x1 = -1,
            x2 = this.x,
            y1 = -1,
            y2 = this.y;
        
        int[] coords = getCoords(loc);
        
        if (
            // check border x > y
            (between(coords[0], x1, x2) && (coords[1] == y1 || coords[1] == y2)) ||
            // check border y > x
            (between(coords[1], y1, y2) && (coords[0] == x1 || coords[0] == x2))
           )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    // helper methods
    private Location getLocation(int X, int Y, int height)
    {
        // Height is offset by one, so height 1 is the origin's own Y and height 0 is just below
        // it.
        return new Location(this.origin.getWorld(), this.origin.getBlockX() + Y, this.origin.getBlockY() + height - 1, this.origin.getBlockZ() + X);
    }
    
    /**
     * Returns {block id, data}. Any negative count gets the mine id. Otherwise the wool id is used
     * with a data value chosen per count from 1 to 8, and 0 for no neighbours; a count above 8
     * switches the id instead.
     */
    private int[] getBlockType(int mines)
    {
        
        // init
        int[] r = new int[2];
        r[1] = 0;
        
        // mine: TNT
        if (mines < 0)
        {
            r[0] = 46;
            return r;
        }
        
        // wool block
        r[0] = 35;
        
        // wool color by neighbour count
        if (mines == 0)
        {
            // plain white wool
        }
        else
        {
            switch (mines)
            {
                case 1: r[1] = 11; break;
                case 2: r[1] = 5; break;
                case 3: r[1] = 14; break;
                case 4: r[1] = 10; break;
                case 5: r[1] = 12; break;
                case 6: r[1] = 9; break;
                case 7: r[1] = 15; break;
                case 8: r[1] = 7; break;
                default: r[0] = 49;
            }
        }
        
        return r;
    }

    /**
     * Reads the same box that restoreTerrain writes: grid -1 to the far border on both axes, and
     * heights 0 to HEIGHT+1.
     */
    private void saveTerrain()
    {
        
        for (int i = 0; i < this.x+2; i++)
        {
            for (int j = 0; j < this.y+2; j++)
            {
                for (int k = 0; k < HEIGHT+2; k++)
                {
                    Block block = getLocation(i-1, j-1, k).getBlock();
                    terrain[i][j][k] = block.getTypeId();
                    terrainData[i][j][k] = block.getData();
                }
            }
        }
        
    }
    
}

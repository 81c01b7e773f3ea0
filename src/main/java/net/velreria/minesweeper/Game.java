/*
 * Holds one Minesweeper game's state and rules and drives the Board that draws it. grid stores
 * each cell's neighbour-mine count, or a negative value for a mine; hidden marks unopened cells
 * and flags marks torches. All three arrays are indexed [row][column] using the coordinates that
 * Board.getCoords produces. A click either ends the game on a mine, flood-opens around a zero
 * cell, or opens a single numbered cell; after each opening the board is redrawn and the win check
 * runs. placeBoard must be called before click, setFlag or surroundingMines, since all three go
 * through the board.
 */
package net.velreria.minesweeper;

import java.util.Vector;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Game
{

    // store plugin data
    MineSweeper plugin;

    // game board
    int grid_x;
    int grid_y;
    int mine_count;
    /**
     * Cell values run from 0 to 8 neighbouring mines, or are negative for a mine (see
     * generateMines).
     */
    int[][] grid = null;
    boolean[][] hidden = null;

    // playtime variables
    int _show_neighbour_count = 0;

    // players
    Vector<Player> players = new Vector<Player>();
    
    // meta
    Player author;
    Board board = null;
    /**
     * Torch flags per cell; setFlag refuses to add more flags than mine_count.
     */
    boolean[][] flags = null;

    /**
     * Rejects more mines than cells, because generateMines could then never find a free cell; a
     * mine count equal to the cell count is allowed. The exception text is shown to the player by
     * the plugin.
     */
    public Game(int grid_x_param, int grid_y_param, int mine_count_param, Player player_param, MineSweeper plugin_p) throws Exception
    {
        
        if (mine_count_param > grid_x_param*grid_y_param)
        {
            throw new Exception("You can\'t do that! "+mine_count_param+" mines won\'t fit in a "+grid_x_param+"x"+grid_y_param+" grid.");
        }
        
        // setup
        plugin = plugin_p;
        grid_x = grid_x_param;
        grid_y = grid_y_param;
        mine_count = mine_count_param;

        // init game grid
        grid = generateMines(createGrid(grid_x, grid_y), grid_x, grid_y, mine_count);
        hidden = new boolean[grid_x][grid_y];
        flags = new boolean[grid_x][grid_y];
        // hidden must start all true, since hasWon and the flood both treat false as already
        // opened.
        hideAll();
        noFlags();

        // start session
        author = player_param;
        players.add(player_param);
        
    }
    
    /**
     * A game counts as active until every non-mine cell has been opened.
     */
    public boolean isActive()
    {
        return !hasWon();
    }
    
    /**
     * Adds the player to the alert list on their first click, then acts on the cell. The location
     * must lie inside the board, because the getCoords offsets index the arrays directly.
     */
    public void click(Player player, Location loc)
    {
        
        // do tracking
        if (!players.contains(player))
            players.add(player);
        
        // get block coordinates
        int[] square = board.getCoords(loc);
        
        if (isMine(grid[square[0]][square[1]]))
        {
            // check if we've been mined!
            doGameOver(loc);
        }
        else if (isEmpty(grid[square[0]][square[1]]))
        {
            // The clicked cell is opened inside this flood, because it is itself hidden and not a
            // mine.
            doOpenNeighbours(square);
        }
        else
        {
            // otherwise - just unhide current
            callback(square);
        }
    
    }
    
    public void placeBoard(Location loc)
    {
        board = new Board(loc, grid_x, grid_y, grid, hidden, flags, author, this);
    }

    // boring helper-methods
    private void hideAll()
    {
        for (int i = 0; i < grid_x; i++)
        {
            for (int j = 0; j < grid_y; j++)
            {
                hidden[i][j] = true;
            }
        }
    }

    /**
     * Passes the text to skillet.notify once for each player who has clicked.
     */
    private void alert(String str)
    {
        // send message to all players
        for (Player player: players)
        {
            skillet.notify(player, str);
        }
    }
    
    private boolean between(int v, int a, int b)
    {
        if (v >= a &&
            v <= b)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * New int arrays already start at zero; the loop writes the same zeros explicitly.
     */
    private int[][] createGrid(int x, int y)
    {
        
        // create empty grid
        int n, m, grid[][] = new int[x][y];
        for (n = 0; n < x; n++)
        {
            for (m = 0; m < y; m++)
            {
                grid[n][m] = 0;
            }
        }
        return grid;
        
    }

    /**
     * Places mine_count mines on distinct random cells and adds one to every in-range neighbour of
     * each. The mine value -(2 * mine_count) keeps mine cells negative through later increments,
     * because other mines can bump a mine cell at most mine_count - 1 times. For example, with 5
     * mines a mine cell starts at -10 and can rise no higher than -6.
     */
    private int[][] generateMines(int[][] grid, int grid_x, int grid_y, int mine_count)
    {

        // init mine representation value
        int mine_value = -(mine_count * 2);
        int n, m;

        // now randomly add mines
        int mine_x, mine_y;
        // The inner loop redraws coordinates until it finds an unmined cell; when the mine count
        // equals the cell count, the last pick may take many tries.
        for (int k = 0; k < mine_count; k++)
        {
            
            // find a unique mine to place
            do
            {
                // random coordinates - 0 to grid-1
                mine_x = (int) Math.floor(Math.random() * grid_x);
                mine_y = (int) Math.floor(Math.random() * grid_y);
            } while (isMine(grid[mine_x][mine_y]));

            // okay, now increment neighbour count
            for (n = -1; n < 2; n++)
            {
                for (m = -1; m < 2; m++)
                {
                    // The centre cell is overwritten with the mine value rather than incremented,
                    // which drops any count that earlier mines gave it.
                    if (n == 0 && m == 0)
                    {
                        grid[mine_x][mine_y] = mine_value;
                    }
                    else if (
                            between (mine_x+n, 0, grid_x-1) &&
                            between (mine_y+m, 0, grid_y-1)
                            )
                    {
                        grid[mine_x + n][mine_y + m]++;
                    }
                }
            }

        }
        return grid;
        
    }

    private boolean isMine(int square)
    {
        if (square < 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean isEmpty(int square)
    {
        if (square == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Ends the game without deleting the board, then opens every cell and clears all flags so the
     * finished field stays visible.
     */
    private void doWon()
    {
        skillet.debugMessage("[Game.doWon] called");
        // Removes this game from the plugin's list but leaves the board standing until a
        // delete-board command restores the terrain.
        finishGame(false);
        // open all square
        for (int i = 0; i < grid_x; i++)
        {
            for (int j = 0; j < grid_y; j++)
            {
                unhide(i,j);
            }
        }
        // remove flags
        noFlags();
        board.renderSurfaceAndFlags(grid, hidden, flags);
        // send message
        alert("Hurray!!! You found all the mines!");
    }

    /**
     * Alerts, explodes at the dug location, then ends the game with its board deleted, which
     * restores the saved terrain.
     */
    private void doGameOver(Location loc)
    {
        alert("BOOM!! Game over!");
        board.detonate(loc);
        finishGame(true);
    }
    
    private void finishGame(boolean deleteBoard)
    {
        this.plugin.gameEnded(this, deleteBoard);
    }
    
    /**
     * Returns false at the first hidden non-mine cell; flags play no part in winning.
     */
    private boolean hasWon()
    {
        for (int i = 0; i < grid_x; i++)
        {
            for (int j = 0; j < grid_y; j++)
            {
                if (!isMine(grid[i][j]) && isHidden(i,j))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens every hidden, non-mine, in-range cell in the 3x3 block around a zero cell. Each opened
     * cell recurses through openSquare, so a region of zeros keeps spreading until it is bounded
     * by numbered cells, which open but stop the spread.
     */
    private void doOpenNeighbours(int[] square)
    {

        // dont check for blocks that aren't empty
        if (!isEmpty(grid[square[0]][square[1]]))
        {
            return;
        }

        // check empty blocks for new squares
        for (int x = -1; x < 2; x++)
        {
            for (int y = -1; y < 2; y++)
            {
                if (between(x+square[0], 0, grid_x-1) &&
                    between(y+square[1], 0, grid_y-1) &&
                    isHidden(x + square[0], y + square[1]) &&
                    !isMine(grid[x+square[0]][y+square[1]]))
                {
                    openSquare(x+square[0], y+square[1]);
                }
            }
        }
    }

    /**
     * Unhides the cell before recursing, so the isHidden check in doOpenNeighbours never opens it
     * twice. _show_neighbour_count tracks recursion depth and returns to 0 only as each outermost
     * call finishes. As a result, callback runs once per cell opened directly from the clicked
     * cell's flood; for example, clicking an empty corner cell with four in-range cells triggers
     * up to four callbacks.
     */
    private void openSquare(int xC, int yC)
    {

        // open neighbours and increment neighbour count
        unhide(xC, yC);
        _show_neighbour_count++;

        // open neighbours for this recursive square as well
        int[] i = new int[2];
        i[0] = xC;
        i[1] = yC;
        doOpenNeighbours(i);

        // decrement and check for 0 > we've reached an end point
        if (--_show_neighbour_count == 0)
        {
            // double unhide requested square - ensure game is started
            callback(i);
        }
    }

    /**
     * Opens the given cell, redraws the clay layer and checks for a win; a win ends the game from
     * here.
     */
    private void callback(int[] square)
    {
        // well, i unhide the requested square manually outside the recursive fn. so..
        unhide(square[0], square[1]);
        // re-render
        board.renderSurface(grid, hidden, flags);
        // check if we've won
        if (hasWon())
        {
            doWon();
        }
    }

    private void unhide(int xC, int yC)
    {
        hidden[xC][yC] = false;
    }
    
    private boolean isHidden(int x, int y)
    {
        return hidden[x][y];
    }

    // FLAG/TORCH management
    public void setFlag(Location loc, Boolean value)
    {
        setFlag(loc, value, false);
    }
    
    /**
     * Adding a flag when the flag count already equals mine_count is refused, and the torches are
     * redrawn from the stored flags. Otherwise the flag is stored and the scoreboard shows mines
     * minus flags; for example, 10 mines and 3 flags show 7.
     */
    public void setFlag(Location loc, Boolean value, Boolean forceRender_p)
    {
        // can we add a flag?
        if (value)
        {
            // not if all mines flagged already
            if (countFlags() == mine_count)
            {
                board.renderFlags(grid, hidden, flags);
                return;
            }
        }
        // get block coordinates
        int coords[] = board.getCoords(loc);
        // now toggle flag
        flags[coords[0]][coords[1]] = value;
        // Only the spade right-click passes true; the torch place and break handlers pass false.
        if (forceRender_p) board.renderFlags(grid, hidden, flags);
        // update board indicator
        board.scoreboard.update(mine_count - countFlags());
    }

    private void noFlags()
    {
        for (int i = 0; i < this.grid_x; i++)
        {
            for (int j = 0; j < this.grid_y; j++)
            {
                flags[i][j] = false;
            }
        }
    }

    /**
     * Counts every set flag; setFlag compares the result with mine_count.
     */
    private int countFlags()
    {
        int r = 0;
        for (int i = 0; i < this.grid_x; i++)
        {
            for (int j = 0; j < this.grid_y; j++)
            {
                if (flags[i][j])
                {
                    r++;
                }
            }
        }
        return r;
    }
    
    /**
     * Returns the raw cell value, which is negative for a mine.
     */
    public int surroundingMines(Location loc)
    {
        int[] coords = board.getCoords(loc);
        return grid[coords[0]][coords[1]];
    }
    
}

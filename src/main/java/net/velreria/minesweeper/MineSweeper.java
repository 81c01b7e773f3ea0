/*
 * Bukkit plugin entry point that turns commands and block events into Minesweeper games. Commands
 * create a Game of default or custom size, or queue a request for a board; the next block the
 * player punches becomes the board's origin, and a Scoreboard is then attached to the board. While
 * games exist, break, damage, place and interact events are matched against each game's board by
 * world layer. Matching events are either forwarded to the game (digging clay, flagging with
 * torches or a spade) or cancelled to protect the board. Games and boards are kept in separate
 * lists, so a won game leaves its board in place until it is deleted.
 */
package net.velreria.minesweeper;

import java.util.Iterator;
import java.util.Vector;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MineSweeper extends JavaPlugin implements Listener
{

    // store games (consider storing by players?)
    Vector<Game> games = new Vector<Game>();
    /**
     * Boards that have been placed, searched by author when a board is deleted.
     */
    Vector<Board> boards = new Vector<Board>();
    /**
     * Players who asked for a board without a game; onPunch creates a default game for them.
     */
    Vector<Player> placeBoard = new Vector<Player>();
    /**
     * Count of pending punch requests across all players, not per player; onPunch does nothing
     * while it is zero.
     */
    int waiting = 0;

    public void onEnable()
    {
        skillet.register(this);
        skillet.loadConfig();
        // register events
        getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * Returns true for each recognised subcommand. Returning false for anything else lets the
     * server show the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
    {
        if (commandLabel.equalsIgnoreCase("minesweeper"))
        {
            if (!(sender instanceof Player))
            {
                skillet.notify(sender, "This command is only available to players");
                return true;
            }
            if (args.length == 1)
            {
                if (args[0].equalsIgnoreCase("cancel"))
                {
                    cancelGame((Player)sender);
                    return true;
                }
            }
            else if (args.length == 2)
            {
                if (args[0].equalsIgnoreCase("play") && args[1].equalsIgnoreCase("simple"))
                {
                    simpleGame((Player)sender);
                    return true;
                }
                else if (args[0].equalsIgnoreCase("place") && args[1].equalsIgnoreCase("board"))
                {
                    placeBoardCMD((Player)sender);
                    return true;
                }
                else if (args[0].equalsIgnoreCase("delete") && args[1].equalsIgnoreCase("board"))
                {
                    deleteBoardCMD((Player)sender);
                    return true;
                }
            }
            else if (args.length == 4)
            {
                if (args[0].equalsIgnoreCase("play"))
                {
                    try
                    {
                        // A non-numeric argument lands in the catch below; a size that Game
                        // rejects is reported inside customGame instead.
                        customGame((Player)sender, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                    }
                    catch (Exception e)
                    {
                        skillet.logWarn(sender.getName()+" failed to execute play command");
                        skillet.logWarn(e.getMessage());
                        skillet.notify(sender, "Usage: /play [width (number)] [length (number)] [mines (number)]");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queues the player and raises the waiting count; the game itself is created on the punch.
     */
    private void placeBoardCMD(Player player)
    {
        
        // add player to place-board queue
        placeBoard.add(player);
        placeBoard(player);
        
    }
    
    private void placeBoard(Player player)
    {
        waiting++;
        skillet.notify(player, "Punch a block to place your board.");
    }

    /**
     * The game is added before any board exists; onPunch finds it by author and places the board.
     */
    private void customGame(Player player, int x_, int y_, int mines_)
    {
        // start game - just like the simple game, except w/custom params
        try
        {
            games.add(new Game(x_, y_, mines_, player, this));
        }
        catch (Exception e)
        {
            skillet.notify(player, "Error: " + e.getMessage());
            return;
        }
        skillet.notify(player, "New Minesweeper game created!");
        placeBoard(player);
    }

    /**
     * Ends the player's game with the board deleted, which restores the terrain.
     */
    private void cancelGame(Player player)
    {
        // find player in queue
        Game game = findGame(player);
        if (game == null)
        {
            skillet.notify(player, "You don't have any games to cancel.");
            return;
        }
        // ok, end game - we found him!
        gameEnded(game, true);
        skillet.notify(player, "Canceled your game");
    }
    
    private void deleteBoardCMD(Player player)
    {
        // find them and delete their board! muaha!
        Board board = findBoard(player);
        if (board != null)
        {
            deleteBoard(board);
            skillet.notify(player, "You deleted your game board.");
        }
        else
        {
            skillet.notify(player, "You don't have any boards to delete.");
        }
    }
    
    /**
     * Restores the terrain, including the scoreboard's, then drops both the board and its game
     * from the lists.
     */
    private void deleteBoard(Board board)
    {
        board.restoreTerrain();
        boards.remove(board);
        games.remove(board.game);
    }
    
    /**
     * Uses 5 mines, whereas the place-board route in onPunch creates its game with 10.
     */
    private void simpleGame(Player player)
    {
        try
        {
            games.add(new Game(10, 10, 5, player, this));
        }
        catch (Exception e)
        {
            skillet.notify(player, "Error: "+e.getMessage());
            e.printStackTrace();
            return;
        }
        skillet.notify(player, "New Minesweeper game created!");
        placeBoard(player);
    }

    // hack to place board
    @EventHandler
    public void onPunch(BlockDamageEvent event)
    {
        // Runs on every block hit while any request is pending. A player with no game is looked up
        // in the place-board queue and given a new default game at the punched block; a player
        // whose game has no board yet gets one placed there. In both cases the Scoreboard is built
        // after the board from the board's size, and waiting drops by one.
        if (waiting <= 0)
        {
            return;
        }
        // find player with simple/custom game that does not have `board in session`
        Player player = event.getPlayer();
        Game game = findGame(player);
        if (game == null)
        {
            // maybe they are waiting for a place-board?
            Iterator it = placeBoard.iterator();
            while (it.hasNext())
            {
                // Players are compared by reference, as in findGame.
                if ((Player)it.next() == player)
                {
                    // remove waiting
                    waiting--;
                    it.remove();
                    // set custom params w/default values
                    try
                    {
                        game = new Game(10, 10, 10, player, this);
                        // set up the board
                        game.placeBoard(event.getBlock().getLocation());
                        boards.add(game.board);
                        // notify them
                        skillet.notify(player, "Placed your game board. Isn't it beautiful? :)");
                        // place a scoreboard
                        Location loc = event.getBlock().getLocation().clone();
                        game.board.scoreboard = new Scoreboard(loc, game.board.x, game.board.y, Board.HEIGHT, game.mine_count);
                        games.add(game);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        else
        {
            // A punch by a player whose board already exists is ignored and leaves waiting
            // unchanged.
            if (game.board != null)
            {
                // ya... they already have one. DUHH...
                return;
            }
            // remove place board request
            waiting--;
            // ok, let created a board right here
            game.placeBoard(event.getBlock().getLocation());
            boards.add(game.board);
            // notify them
            skillet.notify(player, "Placed your game board. Good luck!");
            // place a scoreboard
            Location loc = event.getBlock().getLocation().clone();
            game.board.scoreboard = new Scoreboard(loc, game.board.x, game.board.y, Board.HEIGHT, game.mine_count);
        }
    }

    /**
     * Breaking a block on a board's clay layer counts as a click, and the break is cancelled so
     * the game's rendering decides what the cell shows. The break statement matters too: click can
     * end the game and remove it from games, and the list's iterator would fail on its next call.
     */
    @EventHandler
    public void onDig(BlockBreakEvent event)
    {
        
        // Returns early, before taking the lock, when there are no games.
        if (games.size() == 0)
        {
            return;
        }
        
        synchronized (games)
        {
            
            // check location
            Location loc = event.getBlock().getLocation();
            Iterator it = games.iterator();
            Game game;
            while (it.hasNext())
            {
                game = (Game)it.next();
                if (game.board != null && game.board.contains(loc, 0))
                {
                    game.click(event.getPlayer(), loc);
                    event.setCancelled(true);
                    break;
                }
            }
            
        }
    }
    
    /**
     * Protects the wool number layer, one below the clay, from being broken.
     */
    @EventHandler
    public void onBreakWool(BlockBreakEvent event)
    {
        
        if (games.size() == 0)
        {
            return;
        }
        if (event.getBlock().getType() != Material.WOOL)
        {
            return; // ain't yo wool, dawg!
        }
        
        synchronized (games)
        {
            
            // check whether the wool belongs to a board
            Location loc = event.getBlock().getLocation();
            Iterator it = games.iterator();
            Game game;
            while (it.hasNext())
            {
                game = (Game)it.next();
                if (game.board != null && game.board.contains(loc, -1))
                {
                    // ya.. can't break game blocks, and be able to get free status-symbols!!
                    event.setCancelled(true);
                    break;
                }
            }
        
        }
        
    }
    
    /**
     * Hitting wool on a board's number layer reports that cell's neighbour-mine count. Only wool
     * passes the filter and mine cells are drawn with the mine id, so n here is a count from 0 to
     * 8.
     */
    @EventHandler
    public void onDamageWool(BlockDamageEvent event)
    {
        
        if (games.size() == 0)
        {
            return;
        }
        if (event.getBlock().getType() != Material.WOOL)
        {
            return; // ain't yo wool, dawg!
        }
        
        synchronized (games)
        {
            
            // find the board this wool belongs to
            Location loc = event.getBlock().getLocation();
            Iterator it = games.iterator();
            Game game;
            int n = 0;
            while (it.hasNext())
            {
                game = (Game)it.next();
                if (game.board != null && game.board.contains(loc, -1))
                {
                    n = game.surroundingMines(loc);
                    // The singular form is used only for exactly one mine.
                    if (n == 1)
                    {
                        skillet.notify(event.getPlayer(), "1 mine nearby");
                        break;
                    }
                    else
                    {
                        skillet.notify(event.getPlayer(), n+" mines nearby");
                        break;
                    }
                }
            }
            
        }
        
    }
    
    /**
     * Cancels the breaking of redstone ore on any board's ring. onBorder compares X and Z only, so
     * the block's height is not checked.
     */
    @EventHandler
    public void onBreakBorder(BlockBreakEvent event)
    {
        
        if (games.size() == 0)
        {
            return;
        }
        if (event.getBlock().getType() != Material.REDSTONE_ORE &&
            event.getBlock().getType() != Material.GLOWING_REDSTONE_ORE)
        {
            return; // not a border block
        }
        
        synchronized (games)
        {
            // check if they broke border
            Location loc = event.getBlock().getLocation();
            Iterator it = games.iterator();
            Game game;
            while (it.hasNext())
            {
                game = (Game)it.next();
                if (game.board != null && game.board.onBorder(loc))
                {
                    // ya.. can't break borders! wouldn't want no one to icbm on ya!
                    event.setCancelled(true);
                    break;
                }
            }
        }
        
    }
    
    /**
     * A torch placed on the layer above the clay sets that cell's flag; getCoords ignores height,
     * so the torch's own location indexes the grid.
     */
    @EventHandler
    public void onPlaceTorch(BlockPlaceEvent event)
    {
        
        if (games.size() == 0)
        {
            return;
        }
        if (event.getBlock().getType() != Material.TORCH)
        {
            return; // not a torch
        }
        
        synchronized (games)
        {
            
            // check if the torch is on a board's flag layer
            Location loc = event.getBlock().getLocation();
            Iterator it = games.iterator();
            Game game;
            while (it.hasNext())
            {
                game = (Game)it.next();
                if (game.board != null && game.board.contains(loc, 1))
                {
                    // set flag state
                    game.setFlag(loc, true);
                    break;
                }
            }
            
        }
        
    }
    
    /**
     * Breaking a flag torch clears the flag, and the break itself goes ahead.
     */
    @EventHandler
    public void onBreakTorch(BlockBreakEvent event)
    {
        
        if (games.size() == 0)
        {
            return;
        }
        if (event.getBlock().getType() != Material.TORCH)
        {
            return; // not a torch
        }
        
        synchronized (games)
        {
            
            // check if the torch is on a board's flag layer
            Location loc = event.getBlock().getLocation();
            Iterator it = games.iterator();
            Game game;
            while (it.hasNext())
            {
                game = (Game)it.next();
                if (game.board != null && game.board.contains(loc, 1))
                {
                    // set flag state
                    game.setFlag(loc, false);
                    break;
                }
            }
            
        }
        
    }
    
    /**
     * Right-clicking a board's clay with any of the four spades flags that cell and forces a
     * redraw, which puts the torch on the layer above.
     */
    @EventHandler
    public void onRightClick(PlayerInteractEvent event)
    {
        
        if (games.size() == 0)
        {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK)
        {
            return;
        }
        // check for shovel
        if (event.getItem() == null ||
            event.getItem().getType() != Material.WOOD_SPADE &&
            event.getItem().getType() != Material.STONE_SPADE &&
            event.getItem().getType() != Material.IRON_SPADE &&
            event.getItem().getType() != Material.DIAMOND_SPADE
            )
        {
            return;
        }
        // check for clay block
        if (event.getClickedBlock().getType() != Material.CLAY)
        {
            return;
        }
        skillet.debugMessage("[onRightClick] Clay block interacted with using shovel");
        
        synchronized (games)
        {
            
            // check if region for flag
            Location loc = event.getClickedBlock().getLocation();
            Iterator it = games.iterator();
            Game game;
            while (it.hasNext())
            {
                game = (Game)it.next();
                if (game.board != null && game.board.contains(loc, 0))
                {
                    // set flag state
                    game.setFlag(loc, true, true);
                    break;
                }
            }
            
        }
        
    }
    
    // meta management
    private Game findGame(Player player)
    {
        // Scans the whole list without stopping, so if one author has several games the last one
        // is returned; returns null when none match.
        Iterator it = games.iterator();
        Game game, r = null;
        while (it.hasNext())
        {
            game = (Game)it.next();
            if (game.author == player)
            {
                r = game;
            }
        }
        return r;
    }
    
    /**
     * Same scan as findGame, over the placed boards.
     */
    private Board findBoard(Player player)
    {
        Board r = null;
        for (int i = 0; i < boards.size(); i++)
        {
            if (boards.get(i).author == player)
            {
                r = boards.get(i);
            }
        }
        return r;
    }
    
    /**
     * Called by Game when a game finishes and by cancelGame. With deleteBoard_ set, the terrain is
     * restored and the board dropped; the game is then removed either way, which has no effect if
     * deleteBoard already removed it.
     */
    public void gameEnded(Game game, boolean deleteBoard_)
    {
        // remove once game terminated
        if (deleteBoard_ && game.board != null)
        {
            deleteBoard(game.board);
        }
        games.remove(game);
    }

}

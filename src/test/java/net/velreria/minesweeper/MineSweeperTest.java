/*
 * Drives the MineSweeper plug-in end to end. Each test gets a fresh server rooted in its own
 * temporary folder, joins player1 and loads the plug-in from target/classes. It then acts through
 * commands, punches, breaks, placements and right-clicks. Results are read back from the world's
 * blocks, the players' message lists, the plug-in's games and boards, and the captured log.
 * Helpers decode the board layers and the scoreboard lamps, and terrain() snapshots the area so a
 * test can compare it before and after a game to show the ground was put back.
 */
package net.velreria.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.tehkode.permissions.bukkit.PermissionsEx;
import standin.StandInPlayer;
import standin.StandInServer;

// The plug-in as the stand-in server loads it from its plugin.yml, played by one player.
// Boards are placed by a punch at 0 63 0: squares at x 0.., z 0.. (grid[z][x]), clay at y 63.
public class MineSweeperTest
{

    // lamps of each digit, rows top to bottom
    static final List<String> DIGITS = Arrays.asList("####.##.##.####", "..#..#..#..#..#", "###..#####..###",
        "###..####..####", "#.##.####..#..#", "####..###..####", "####..####.####", "###..#..#..#..#",
        "####.#####.####", "####.####..####");
    // a 3x4 grid with one mine at x 2, z 0
    static final int[][] GRID = { { 0, 1, -2, 1 }, { 0, 1, 1, 1 }, { 0, 0, 0, 0 } };

    /**
     * A new root per test means config.yml starts absent, which the first-start test depends on.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    StandInServer server;
    StandInPlayer player;
    MineSweeper plugin;
    /**
     * Messages of the records the Minecraft logger passes to logHandler, in arrival order; tests
     * look them up with contains.
     */
    List<String> log = new ArrayList<String>();
    /**
     * Keeps only getMessage of each record, so a record's level and logger name are never checked.
     */
    Handler logHandler = new Handler()
    {
        public void publish(LogRecord record)
        {
            log.add(record.getMessage());
        }

        public void flush()
        {
        }

        public void close()
        {
        }
    };

    @Before
    public void start() throws Exception
    {
        // Attached before load so the lines logged during onEnable are captured.
        Logger.getLogger("Minecraft").addHandler(logHandler);
        server = new StandInServer(folder.getRoot());
        player = server.join("player1");
        // load returns an instance of the main class named in plugin.yml; the cast requires that
        // class to be MineSweeper.
        plugin = (MineSweeper) server.load(new File("target/classes"));
    }

    @After
    public void stop()
    {
        // The Minecraft logger outlives the test, so without this each earlier test's handler
        // would keep collecting records.
        Logger.getLogger("Minecraft").removeHandler(logHandler);
    }

    private void command(String args)
    {
        // The server matches the word minesweeper against plugin.yml's commands; when onCommand
        // returns false, the sender gets the usage lines instead.
        server.dispatch(player, "minesweeper " + args);
    }

    // starts a game, sets its mines when grid is given, and places its board
    private void play(String args, int[][] grid)
    {
        command("play " + args);
        if (grid != null)
        {
            // Must fall between the command and the punch, since the board laid at the punch takes
            // its TNT and wool from this grid.
            plugin.games.lastElement().grid = grid;
        }
        // The first square, grid[0][0], lands on the punched block.
        server.punch(player, block(0, 63, 0));
    }

    private Block block(int x, int y, int z)
    {
        return server.world.getBlockAt(x, y, z);
    }

    private void dig(int x, int z)
    {
        // Breaking the clay at y 63 digs the square beneath it.
        server.breakBlock(player, block(x, 63, z));
    }

    private String said()
    {
        // Throws if the player has had no message yet.
        return player.messages.get(player.messages.size() - 1).replace("[MineSweeper] ", "");
    }

    // the number that the last board's scoreboard shows
    private String shown()
    {
        Location origin = plugin.boards.lastElement().scoreboard.origin;
        String number = "";
        // Three digit places side by side along z, four blocks apart, each three lamps wide and
        // five high, at x two less than the scoreboard origin.
        for (int place = 0; place < 3; place++)
        {
            String lamps = "";
            // Rows are read from the top (row 4) down, so the 15 characters line up with the
            // DIGITS patterns.
            for (int row = 4; row >= 0; row--)
            {
                for (int column = 0; column < 3; column++)
                {
                    Block lamp = block(origin.getBlockX() - 2, origin.getBlockY() + 1 + row, origin.getBlockZ() + 1 + 4 * place + column);
                    lamps += lamp.getType() == Material.GLOWSTONE ? "#" : ".";
                }
            }
            // A pattern that matches no digit adds -1, so the comparison fails. For example, lamps
            // "####.##.##.####" give index 0, so 005 is the patterns for 0, 0 and 5.
            number += DIGITS.indexOf(lamps);
        }
        return number;
    }

    /**
     * Only looks at x and z from 0 to 9, the squares of a 10 by 10 board placed at the origin.
     */
    private int count(Material type, int y)
    {
        int n = 0;
        for (int x = 0; x < 10; x++)
        {
            for (int z = 0; z < 10; z++)
            {
                n += block(x, y, z).getType() == type ? 1 : 0;
            }
        }
        return n;
    }

    // a few odd blocks where the board and its scoreboard go
    private String markTerrain()
    {
        block(2, 62, 3).setType(Material.WOOL);
        block(2, 62, 3).setData((byte) 4);
        block(5, 73, 5).setType(Material.LOG);
        block(3, 76, 6).setType(Material.GLOWSTONE);
        return terrain();
    }

    // the blocks there unlike the flat world
    private String terrain()
    {
        // Covers the board, its border and the scoreboard space; id 1 at y 63 and below and id 0
        // above count as untouched, so only other ids or any non-zero data are listed.
        String blocks = "";
        for (int x = -2; x <= 12; x++)
        {
            for (int y = 60; y <= 95; y++)
            {
                for (int z = -2; z <= 14; z++)
                {
                    Block block = block(x, y, z);
                    if (block.getTypeId() != (y <= 63 ? 1 : 0) || block.getData() != 0)
                    {
                        // Each entry carries coordinates, id and data, so equal strings mean the
                        // same blocks in the same places.
                        blocks += x + " " + y + " " + z + " " + block.getTypeId() + ":" + block.getData() + ", ";
                    }
                }
            }
        }
        return blocks;
    }

    @Test
    public void enableSavesDefaultConfigOnFirstStart() throws Exception
    {
        // Both lines come from the enable that load ran in start.
        assertTrue(log.contains("[MineSweeper] No permissions plugins detected. Falling back to SuperPerms"));
        assertTrue(log.contains("[MineSweeper] Saved default config.yml"));
        File config = new File(folder.getRoot(), "plugins/MineSweeper/config.yml");
        assertEquals("debug: false", new String(Files.readAllBytes(config.toPath())).trim());
        log.clear();
        // A second server on the same folder finds config.yml already there and saves nothing.
        new StandInServer(folder.getRoot()).load(new File("target/classes"));
        assertFalse(log.contains("[MineSweeper] Saved default config.yml"));
    }

    @Test
    public void playSimplePlacesBoardWherePunched()
    {
        command("play simple");
        assertEquals("[MineSweeper] New Minesweeper game created!", player.messages.get(0));
        assertEquals("Punch a block to place your board.", said());
        server.punch(player, block(0, 63, 0));
        assertEquals("Placed your game board. Good luck!", said());
        // The simple game is 10 by 10: 100 clay squares over 5 TNT mines and 95 wool squares.
        assertEquals(100, count(Material.CLAY, 63));
        assertEquals(5, count(Material.TNT, 62));
        assertEquals(95, count(Material.WOOL, 62));
        // The border ring runs one block outside the squares, at -1 and 10 on each axis.
        for (int i = -1; i <= 10; i++)
        {
            assertEquals(Material.REDSTONE_ORE, block(i, 63, -1).getType());
            assertEquals(Material.REDSTONE_ORE, block(i, 63, 10).getType());
            assertEquals(Material.REDSTONE_ORE, block(-1, 63, i).getType());
            assertEquals(Material.REDSTONE_ORE, block(10, 63, i).getType());
        }
        // Three digits, so a count of 5 reads 005.
        assertEquals("005", shown());
        // the scoreboard stands right above the board's cleared air
        assertEquals(Material.NETHER_BRICK_STAIRS, block(10, 74, 0).getType());
    }

    @Test
    public void playCustomSizeAndItsErrors()
    {
        // Arguments 3 and 4 give 3 rows along z and 4 squares along x, so the last square is at x
        // 3, z 2 and the border is at x 4 and z 3.
        play("3 4 2", null);
        assertEquals(Material.CLAY, block(3, 63, 2).getType());
        assertEquals(Material.REDSTONE_ORE, block(4, 63, 2).getType());
        assertEquals(Material.REDSTONE_ORE, block(3, 63, 3).getType());
        assertEquals(2, count(Material.TNT, 62));
        assertEquals("002", shown());
        // 5 mines cannot fit in 4 squares, so the game is refused.
        command("play 2 2 5");
        assertEquals("Error: You can't do that! 5 mines won't fit in a 2x2 grid.", said());
        // Words that are not numbers give the usage text and a logged failure.
        command("play two by four");
        assertEquals("Usage: /play [width (number)] [length (number)] [mines (number)]", said());
        assertTrue(log.contains("[MineSweeper] player1 failed to execute play command"));
    }

    @Test
    public void generateMinesLeavesNeighbourCounts() throws Exception
    {
        // Built directly, with no board placed; the grid is indexed 8 by 6 and holds mines as
        // negative values.
        int[][] grid = new Game(8, 6, 12, player, plugin).grid;
        int mines = 0;
        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                int around = 0;
                // Neighbour bounds are clipped to the grid's edges, so a corner square checks
                // three neighbours.
                for (int n = Math.max(i - 1, 0); n <= Math.min(i + 1, 7); n++)
                {
                    for (int m = Math.max(j - 1, 0); m <= Math.min(j + 1, 5); m++)
                    {
                        around += (n != i || m != j) && grid[n][m] < 0 ? 1 : 0;
                    }
                }
                mines += grid[i][j] < 0 ? 1 : 0;
                assertTrue(grid[i][j] < 0 || grid[i][j] == around);
            }
        }
        // Must equal the requested count, so a mine placed twice on one square would show as
        // fewer.
        assertEquals(12, mines);
    }

    @Test
    public void digOpensEmptyRegionWithItsRimThenMineGoesBoom()
    {
        // The snapshot is taken before the game, so the final check also covers the marked blocks
        // under the board and the scoreboard.
        String before = markTerrain();
        play("3 4 1", GRID);
        // Opening from the 0 at x 0, z 0 spreads through the zeros (x 0 on rows 0 and 1, and all
        // of row 2) and opens their numbered rim; the neighbours of x 3, z 0 hold no zero, so it
        // stays hidden.
        dig(0, 0);
        for (int z = 0; z < 3; z++)
        {
            for (int x = 0; x < 4; x++)
            {
                boolean hidden = z == 0 && x >= 2;
                assertEquals(x + " " + z, hidden ? Material.CLAY : Material.AIR, block(x, 63, z).getType());
            }
        }
        // The wool's data follows the square's count: the 1 there carries 11, and the empty square
        // carries 0.
        assertEquals(11, block(1, 62, 0).getData());
        assertEquals(0, block(0, 62, 0).getData());
        assertEquals(1, plugin.games.size());

        // Digging the mine ends the game with one explosion and removes both the game and its
        // board from the plug-in.
        dig(2, 0);
        assertEquals("BOOM!! Game over!", said());
        assertEquals(1, server.world.explosions.size());
        assertTrue(plugin.games.isEmpty());
        assertTrue(plugin.boards.isEmpty());
        // After the explosion, the scanned area matches the snapshot again.
        assertEquals(before, terrain());
    }

    @Test
    public void winOpensAllSquaresTakesFlagsAndKeepsBoard()
    {
        // One row: a mine at x 0 and a 1 at x 1.
        play("1 2 1", new int[][] { { -2, 1 } });
        server.place(player, Material.TORCH, block(0, 64, 0));
        // Opening the last safe square wins; the win clears the clay and the torch flag and leaves
        // the TNT on view.
        dig(1, 0);
        assertEquals("Hurray!!! You found all the mines!", said());
        assertEquals(Material.AIR, block(0, 63, 0).getType());
        assertEquals(Material.AIR, block(0, 64, 0).getType());
        assertEquals(Material.TNT, block(0, 62, 0).getType());
        assertTrue(plugin.games.isEmpty());
        assertEquals(1, plugin.boards.size());
        // the game is over: its wool is no longer kept
        server.breakBlock(player, block(1, 62, 0));
        assertEquals(Material.AIR, block(1, 62, 0).getType());
    }

    @Test
    public void flagsCountDownNeverPassTheMinesAndTheSpadeFlags()
    {
        play("4 4 2", null);
        // Each torch on a square lowers the count, starting from the 2 mines.
        server.place(player, Material.TORCH, block(0, 64, 0));
        assertEquals("001", shown());
        server.place(player, Material.TORCH, block(1, 64, 0));
        assertEquals("000", shown());
        // A third flag would exceed the mines, so the placement is cancelled and the torch goes
        // back to air.
        server.place(player, Material.TORCH, block(2, 64, 0));
        assertEquals(Material.AIR, block(2, 64, 0).getType());
        assertEquals("000", shown());
        // Taking a flag away raises the count again.
        server.breakBlock(player, block(0, 64, 0));
        assertEquals("001", shown());
        // A right-click with the wooden spade on a square's clay sets a torch above it as a flag.
        server.use(player, Material.WOOD_SPADE, block(3, 63, 3));
        assertEquals(Material.TORCH, block(3, 64, 3).getType());
        assertEquals("000", shown());
    }

    @Test
    public void scoreboardShowsEachDigit()
    {
        // The 9 flags at (n mod 4, n div 4), for n from 9 down to 1, land on nine different
        // squares of the 4 by 4 board, so each digit from 9 to 0 shows once in the last place.
        play("4 4 9", null);
        for (int n = 9; n > 0; n--)
        {
            assertEquals("00" + n, shown());
            server.place(player, Material.TORCH, block(n % 4, 64, n / 4));
        }
        assertEquals("000", shown());
    }

    @Test
    public void punchingWoolTellsTheMinesNearby()
    {
        play("3 4 1", GRID);
        // The wool under a square is at y 62; x 1, z 0 borders the mine, while x 0, z 2 borders
        // none and gets the plural.
        server.punch(player, block(1, 62, 0));
        assertEquals("1 mine nearby", said());
        server.punch(player, block(0, 62, 2));
        assertEquals("0 mines nearby", said());
    }

    @Test
    public void runningGameKeepsItsWoolAndBorder()
    {
        play("3 4 1", GRID);
        // An ore block off the board, and a border block turned to glowing ore.
        block(-3, 63, 0).setType(Material.REDSTONE_ORE);
        block(1, 63, 3).setType(Material.GLOWING_REDSTONE_ORE);
        // While the game runs, the square's wool, the border and the glowing border block resist
        // breaking; the ore at x -3 is not part of the board and breaks.
        server.breakBlock(player, block(0, 62, 0));
        server.breakBlock(player, block(-1, 63, 0));
        server.breakBlock(player, block(1, 63, 3));
        server.breakBlock(player, block(-3, 63, 0));
        assertEquals(Material.WOOL, block(0, 62, 0).getType());
        assertEquals(Material.REDSTONE_ORE, block(-1, 63, 0).getType());
        assertEquals(Material.GLOWING_REDSTONE_ORE, block(1, 63, 3).getType());
        assertEquals(Material.AIR, block(-3, 63, 0).getType());
    }

    @Test
    public void cancelEndsGameAndPutsTerrainBack()
    {
        // Asked before any game exists.
        command("cancel");
        assertEquals("You don't have any games to cancel.", said());
        String before = markTerrain();
        play("simple", null);
        command("cancel");
        assertEquals("Canceled your game", said());
        assertTrue(plugin.games.isEmpty());
        assertEquals(before, terrain());
    }

    @Test
    public void placedBoardIsPlayedThenDeleted()
    {
        String before = markTerrain();
        // A ready-made board, 10 by 10 with 10 mines, placed at the next punch.
        command("place board");
        assertEquals("Punch a block to place your board.", said());
        server.punch(player, block(0, 63, 0));
        assertEquals("Placed your game board. Isn't it beautiful? :)", said());
        assertEquals(10, count(Material.TNT, 62));
        assertEquals("010", shown());
        // dig a numbered square; its wool stays while the game runs
        int x = 0, z = 0;
        // Steps through the squares row by row, with x wrapping from 9 to 0 as z grows, until it
        // finds wool with non-zero data, which marks a numbered square.
        while (block(x, 62, z).getType() != Material.WOOL || block(x, 62, z).getData() == 0)
        {
            x = (x + 1) % 10;
            z += x == 0 ? 1 : 0;
        }
        dig(x, z);
        assertEquals(Material.AIR, block(x, 63, z).getType());
        server.breakBlock(player, block(x, 62, z));
        assertEquals(Material.WOOL, block(x, 62, z).getType());
        command("delete board");
        assertEquals("You deleted your game board.", said());
        assertEquals(before, terrain());
        // its game ended with it, and a punch places no board again
        dig(x, z);
        assertEquals(0, count(Material.CLAY, 63));
        StandInPlayer player2 = server.join("player2");
        server.dispatch(player2, "minesweeper play simple");
        // Player1 has no pending board, so only player2's punch places one; player2's messages are
        // creation, the prompt, then placement.
        server.punch(player, block(20, 63, 20));
        server.punch(player2, block(20, 63, 20));
        assertEquals("[MineSweeper] Placed your game board. Good luck!", player2.messages.get(2));
        command("delete board");
        assertEquals("You don't have any boards to delete.", said());
    }

    @Test
    public void wrongUseGetsItsAnswer()
    {
        // The console is not a player, so the game is refused.
        server.dispatch(server.console, "minesweeper play simple");
        assertEquals("[MineSweeper] This command is only available to players", server.console.messages.get(0));
        // An unknown subcommand makes onCommand return false, and the usage lines follow; the last
        // one names delete board.
        command("dance");
        assertEquals("/minesweeper delete board", said());
        assertTrue(player.messages.contains("/minesweeper play simple"));
    }

    @Test
    public void skilletCalls() throws Exception
    {
        // no PermissionsEx: the player's own permissions
        player.permissions.add("minesweeper.node");
        // Without PermissionsEx, the check falls back to the player's own nodes.
        assertTrue(skillet.permission(player, "minesweeper.node"));

        // started again with PermissionsEx, debug on and a debugger online
        Files.write(new File(folder.getRoot(), "plugins/MineSweeper/config.yml").toPath(), "debug: true\n".getBytes());
        // Cleared so the assertions below see only the second start's lines.
        log.clear();
        server = new StandInServer(folder.getRoot());
        StandInPlayer debugger = server.join("debugger");
        debugger.permissions.add("skillet.debug");
        player = server.join("player1");
        // Enabled before MineSweeper loads so the plug-in finds it; its onEnable makes a fresh
        // permission manager, so grants made after this are the ones checked.
        server.enable(new PermissionsEx(), new PluginDescriptionFile("PermissionsEx", PermissionsEx.class.getName()));
        server.load(new File("target/classes"));
        assertTrue(log.contains("[MineSweeper] PermissionsEx detected!"));
        assertTrue(log.contains("[MineSweeper] Debug is set to: true"));

        player.permissions.add("minesweeper.node");
        // With PermissionsEx present, the player's own node no longer counts; a grant in its
        // manager does.
        assertFalse(skillet.permission(player, "minesweeper.node"));
        PermissionsEx.getPermissionManager().grant(player, "minesweeper.node");
        assertTrue(skillet.permission(player, "minesweeper.node"));

        skillet.debugMessage("hello");
        // The message reaches the holder of skillet.debug, with the grey colour code before the
        // text, and not player1; it is also logged with a DEBUG tag.
        assertEquals("[MineSweeper] \u00a77hello", debugger.messages.get(0));
        assertTrue(player.messages.isEmpty());
        assertTrue(log.contains("[MineSweeper] [DEBUG] hello"));
        // Aimed at a player without skillet.debug, the message is logged as refused rather than
        // sent.
        skillet.debugMessage("hi", player);
        assertTrue(log.contains("[MineSweeper] Specified player is not a debugger"));

        // Spaces, tabs and newlines are all removed.
        assertEquals("abc", skillet.removeWhite(" a b\tc\n"));
        assertFalse(skillet.consoleCommand("say hi"));
    }

}

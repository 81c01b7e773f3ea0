package net.velreria.minesweeper;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.bukkit.block.Block;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInPlayer;
import standin.StandInServer;

// The plug-in as the stand-in server loads it from its plugin.yml, played by one player.
public class MineSweeperTest
{

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    StandInServer server;
    StandInPlayer player;
    MineSweeper plugin;

    @Before
    public void start() throws Exception
    {
        server = new StandInServer(folder.getRoot());
        player = server.join("player1");
        plugin = (MineSweeper) server.load(new File("target/classes"));
    }

    private void command(String args)
    {
        server.dispatch(player, "minesweeper " + args);
    }

    private Block block(int x, int y, int z)
    {
        return server.world.getBlockAt(x, y, z);
    }

    private String said()
    {
        return player.messages.get(player.messages.size() - 1).replace("[MineSweeper] ", "");
    }

    @Test
    public void playSimple()
    {
        command("play simple");
        assertEquals("New Minesweeper game created!", player.messages.get(0).replace("[MineSweeper] ", ""));
        assertEquals("Punch a block to place your board.", said());
    }

}

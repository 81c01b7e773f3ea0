// Starts the stand-in server with one player, player1, loads the plug-in jar named on the command
// line and plays the lines of standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class Main
{

    static final String FORMS = "lines: /COMMAND ARGS | console COMMAND ARGS | punch X Y Z | break X Y Z"
        + " | place MATERIAL X Y Z | use ITEM X Y Z | look X Y Z";

    public static void main(String[] args) throws Exception
    {
        if (args.length != 1)
        {
            System.err.println("usage: java -jar stubs-1.0.jar PLUGIN.jar < LINES");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."));
        StandInPlayer player = server.join("player1");
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
        {
            line = line.trim();
            if (line.isEmpty())
            {
                continue;
            }
            try
            {
                play(server, player, line);
            }
            catch (IllegalArgumentException | IndexOutOfBoundsException e)
            {
                System.out.println(FORMS);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static void play(StandInServer server, StandInPlayer player, String line)
    {
        String[] words = line.split("\\s+");
        if (line.startsWith("/"))
        {
            server.dispatch(player, line.substring(1));
        }
        else if (words[0].equals("console") && words.length > 1)
        {
            server.dispatch(server.console, line.substring("console".length()));
        }
        else if (words.length == 4 && words[0].equals("punch"))
        {
            server.punch(player, block(server, words, 1));
        }
        else if (words.length == 4 && words[0].equals("break"))
        {
            server.breakBlock(player, block(server, words, 1));
        }
        else if (words.length == 4 && words[0].equals("look"))
        {
            Block block = block(server, words, 1);
            System.out.println(block.getTypeId() + ":" + block.getData());
        }
        else if (words.length == 5 && words[0].equals("place"))
        {
            server.place(player, Material.valueOf(words[1].toUpperCase()), block(server, words, 2));
        }
        else if (words.length == 5 && words[0].equals("use"))
        {
            server.use(player, Material.valueOf(words[1].toUpperCase()), block(server, words, 2));
        }
        else
        {
            throw new IllegalArgumentException(line);
        }
    }

    private static Block block(StandInServer server, String[] words, int from)
    {
        return server.world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

}

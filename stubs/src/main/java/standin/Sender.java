// Stand-in server's console, and the base of its players: prints each message it gets and keeps it.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class Sender implements CommandSender
{

    private final String name;
    public final List<String> messages = new ArrayList<String>();

    public Sender(String name)
    {
        this.name = name;
    }

    public void sendMessage(String message)
    {
        messages.add(message);
        System.out.println(name + ": " + message);
    }

    public String getName()
    {
        return name;
    }

}

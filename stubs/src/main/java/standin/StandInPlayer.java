// Stand-in server's player: a named sender with the permission nodes given to it.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class StandInPlayer extends Sender implements Player
{

    public final Set<String> permissions = new HashSet<String>();

    public StandInPlayer(String name)
    {
        super(name);
    }

    public boolean hasPermission(String node)
    {
        return permissions.contains(node);
    }

}

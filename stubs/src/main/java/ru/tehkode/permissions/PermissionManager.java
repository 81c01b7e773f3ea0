// Stand-in for PermissionsEx's PermissionManager: the nodes granted to each player.
package ru.tehkode.permissions;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class PermissionManager
{

    private final Set<String> granted = new HashSet<String>();

    public void grant(Player player, String node)
    {
        granted.add(player.getName() + " " + node);
    }

    public boolean has(Player player, String node)
    {
        return granted.contains(player.getName() + " " + node);
    }

}

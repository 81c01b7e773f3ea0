// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin
{

    PluginDescriptionFile getDescription();

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);

}

// Stand-in for Bukkit's JavaPlugin: the class that a plug-in's main class extends.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin
{

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config = null;

    // the server hands these on before it calls onEnable
    public final void init(Server server_p, PluginDescriptionFile description_p, File dataFolder_p)
    {
        server = server_p;
        description = description_p;
        dataFolder = dataFolder_p;
    }

    public void onEnable()
    {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }

    public Server getServer()
    {
        return server;
    }

    public PluginDescriptionFile getDescription()
    {
        return description;
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    // config.yml of the data folder, over the jar's config.yml as defaults
    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            config = new FileConfiguration(getClass().getClassLoader().getResource("config.yml"), new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveConfig()
    {
        getConfig().save(new File(dataFolder, "config.yml"));
    }

}

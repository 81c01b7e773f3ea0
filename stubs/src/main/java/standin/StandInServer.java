// Plain stand-in for a Bukkit server: one flat world, its players and plug-ins; it loads a plug-in
// by its plugin.yml, dispatches commands and makes the block events that a player's hits cause.
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server
{

    public final FlatWorld world = new FlatWorld();
    public final Sender console = new Sender("CONSOLE");
    private final List<Player> players = new ArrayList<Player>();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final File folder;

    // plug-ins keep their data in folder/plugins/<name>/
    public StandInServer(File folder)
    {
        this.folder = folder;
    }

    public StandInPlayer join(String name)
    {
        StandInPlayer player = new StandInPlayer(name);
        players.add(player);
        return player;
    }

    public Player[] getOnlinePlayers()
    {
        return players.toArray(new Player[0]);
    }

    public StandInPluginManager getPluginManager()
    {
        return pluginManager;
    }

    // loads a plug-in's jar, or its folder of classes, as a server does: by its plugin.yml
    public JavaPlugin load(File jar) throws Exception
    {
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
        URL plugin_yml = loader.findResource("plugin.yml");
        if (plugin_yml == null)
        {
            throw new IllegalArgumentException(jar + " has no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream in = plugin_yml.openStream())
        {
            description = new PluginDescriptionFile(in);
        }
        return enable((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance(), description);
    }

    public JavaPlugin enable(JavaPlugin plugin, PluginDescriptionFile description)
    {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        pluginManager.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    // a command line as typed, without its slash; on false the sender gets the command's usage
    public void dispatch(CommandSender sender, String line)
    {
        String[] words = line.trim().split("\\s+");
        for (Plugin plugin : pluginManager.getPlugins())
        {
            Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
            Map<String, Object> command = commands == null ? null : commands.get(words[0].toLowerCase());
            if (command != null)
            {
                String usage = (String) command.get("usage");
                if (!plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length)) && usage != null)
                {
                    for (String usageLine : usage.trim().split("\n"))
                    {
                        sender.sendMessage(usageLine);
                    }
                }
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    public void punch(Player player, Block block)
    {
        pluginManager.callEvent(new BlockDamageEvent(block, player));
    }

    // the block turns to air unless a handler cancels
    public void breakBlock(Player player, Block block)
    {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled())
        {
            block.setType(Material.AIR);
        }
    }

    // the block is set first; put back if a handler cancels
    public void place(Player player, Material type, Block block)
    {
        int oldType = block.getTypeId();
        byte oldData = block.getData();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled())
        {
            block.setTypeId(oldType);
            block.setData(oldData);
        }
    }

    // a right-click on the block with the item in hand
    public void use(Player player, Material item, Block block)
    {
        pluginManager.callEvent(new PlayerInteractEvent(Action.RIGHT_CLICK_BLOCK, new ItemStack(item), block));
    }

}

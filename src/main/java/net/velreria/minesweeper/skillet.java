/*
 * Static helper shared by the plugin for logging, chat messages, debug output, permission checks
 * and config loading. register must run first: it stores the plugin and its name, which every
 * logging, notify, debug and config method reads. Log lines go to the shared "Minecraft" logger
 * and chat lines to players or senders, both prefixed with the plugin name in brackets. permission
 * checks through PermissionsEx when register found that plugin loaded, and through Bukkit's own
 * permissions otherwise.
 */
package net.velreria.minesweeper;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class skillet {

    public static boolean VERBOSE = true;
    /**
     * Gates console output of debug messages; loadConfig sets it from the "debug" key, falling
     * back to false.
     */
    public static boolean DEBUG = false;
    private static JavaPlugin plugin;
    private static String pluginName;
    private static Logger log = Logger.getLogger("Minecraft");
    /**
     * Set once in register and read by permission to pick which permission system to ask.
     */
    private static Boolean pex = false;

    public static void register(JavaPlugin instance) {
        plugin = instance;
        // Cached as the message prefix, so a plugin named "Minesweeper" logs "[Minesweeper] msg".
        pluginName = plugin.getDescription().getName();

        if (plugin.getServer().getPluginManager().getPlugin("PermissionsEx") != null) {
            pex = true;
            logInfo("PermissionsEx detected!");
        } else {
            logInfo("No permissions plugins detected. Falling back to SuperPerms");
        }
    }

    public static void logInfo(String msg) {
        log.info("[" + pluginName + "] " + msg);
    }

    public static void logWarn(String msg) {
        log.warning("[" + pluginName + "] " + msg);
    }

    public static void logSevere(String msg) {
        log.severe("[" + pluginName + "] " + msg);
    }

    /**
     * Uses Bukkit's hasPermission directly, so the PermissionsEx path in permission is not
     * consulted here.
     */
    public static boolean isDebugging(Player player) {
        return player.hasPermission("skillet.debug");
    }

    public static void debugMessage(String msg, Player player) {
        if (isDebugging(player)) {
            notify(player, ChatColor.GRAY + msg);
        } else {
            // A non-debugger gets no chat line; the message goes to the server log at severe level
            // instead.
            logSevere("Specified player is not a debugger");
            logSevere("Intended message: " + msg);
        }
    }

    /**
     *
     * @param msg Message to send to console and debuggers
     * @param destination "players" = debuggers "console" = console/bukkit
     * logger
     */
    public static void debugMessage(String msg, String destination) {
        if ("players".equals(destination)) {
            // Sends only to online players holding skillet.debug; this destination never writes to
            // the console.
            int onlinePlayers = plugin.getServer().getOnlinePlayers().length;
            for (int i = 0; i < onlinePlayers; i++) {
                Player debugger = plugin.getServer().getOnlinePlayers()[i];
                if (isDebugging(debugger)) {
                    notify(debugger, ChatColor.GRAY + msg);
                }
            }
        } else if ("console".equals(destination) || "logger".equals(destination)) {
            // Both "console" and "logger" print only while DEBUG is on.
            if (DEBUG) {
                logInfo("[DEBUG] " + msg);
            }
        } else {
            logSevere("Invalid debug message destination");
        }
    }

    /**
     * Send a message to players with debug permissions
     *
     * @param msg Message to send to debuggers
     */
    public static void debugMessage(String msg) {
        // Unlike the two-argument form, this both messages debuggers and, when DEBUG is on, logs
        // to the console.
        int onlinePlayers = plugin.getServer().getOnlinePlayers().length;
        for (int i = 0; i < onlinePlayers; i++) {
            Player debugger = plugin.getServer().getOnlinePlayers()[i];
            if (isDebugging(debugger)) {
                notify(debugger, ChatColor.GRAY + msg);
            }
        }

        if (DEBUG) {
            logInfo("[DEBUG] " + msg);
        }
    }

    public static void notify(Player player, String msg) {
        player.sendMessage("[" + pluginName + "] " + msg);
    }

    public static void notify(CommandSender sender, String msg) {
        sender.sendMessage("[" + pluginName + "] " + msg);
    }

    /**
     * Console commands are not supported; always returns false
     */
    public static boolean consoleCommand(String command) {
        return false;
    }

    public static boolean permission(Player player, String node) {
        boolean hasPermission = false;
        // The returned value is just the chosen system's answer for the node.
        if (pex) {
            hasPermission = PermissionsEx.getPermissionManager().has(player, node);

            if (hasPermission) {
                return true; // pex has permission
            } else {
                return false; // pex denied
            }
        } else {
            hasPermission = player.hasPermission(node);

            if (hasPermission) {
                return true; // superperm has permission
            } else {
                return false; // superperm denied
            }
        }
    }

    public static void loadConfig() {
        // Load configuration values:
        DEBUG = plugin.getConfig().getBoolean("debug", false);
        logInfo("Debug is set to: " + DEBUG);

        // Save default configuration:
        File configFile = new File(plugin.getDataFolder() + "/config.yml");
        if (!configFile.exists()) {
            plugin.getConfig().options().copyDefaults(true);
            plugin.saveConfig();
            logInfo("Saved default config.yml");
        }
    }

    public static String removeWhite(String str) {
        // Strips every whitespace character matched by \s, so "a b\tc" becomes "abc".
        return str.replaceAll("\\s", "");
    }
}

// Stand-in for Bukkit's PluginDescriptionFile: what a plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile
{

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream plugin_yml)
    {
        yaml = new Yaml().load(plugin_yml);
    }

    public PluginDescriptionFile(String name, String main)
    {
        yaml = new HashMap<String, Object>();
        yaml.put("name", name);
        yaml.put("main", main);
    }

    public String getName()
    {
        return (String) yaml.get("name");
    }

    public String getMain()
    {
        return (String) yaml.get("main");
    }

    // command name -> its keys (usage, description); null when it declares none
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands()
    {
        return (Map<String, Map<String, Object>>) yaml.get("commands");
    }

}

// Stand-in for Bukkit's FileConfiguration: the top-level keys of a YAML file and its defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{

    /**
     * Keys are matched whole here, unlike Bukkit, which splits paths on dots into nested sections;
     * a nested YAML map stays one value under its top-level key.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfiguration(URL defaultsFile, File file)
    {
        try
        {
            if (defaultsFile != null)
            {
                read(defaultsFile.openStream(), defaults);
            }
            if (file.exists())
            {
                read(new FileInputStream(file), values);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static void read(InputStream in, Map<String, Object> into) throws IOException
    {
        try
        {
            Map<String, Object> yaml = new Yaml().load(in);
            if (yaml != null)
            {
                into.putAll(yaml);
            }
        }
        finally
        {
            in.close();
        }
    }

    public boolean getBoolean(String path, boolean def)
    {
        Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public FileConfigurationOptions options()
    {
        return options;
    }

    // writes the values, and the defaults too when options().copyDefaults() is set
    public void save(File file)
    {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (options.copyDefaults())
        {
            out.putAll(defaults);
        }
        out.putAll(values);
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file))
        {
            new Yaml(style).dump(out, writer);
        }
        catch (IOException e)
        {
            // Throws UncheckedIOException here, while Bukkit's save(File) declares a checked
            // IOException.
            throw new UncheckedIOException(e);
        }
    }

}

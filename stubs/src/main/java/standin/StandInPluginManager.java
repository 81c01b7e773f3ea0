// Stand-in server's plugin manager: the plug-ins by name, and their listeners' @EventHandler methods.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandInPluginManager implements PluginManager
{

    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public Plugin getPlugin(String name)
    {
        return plugins.get(name);
    }

    void add(Plugin plugin)
    {
        plugins.put(plugin.getDescription().getName(), plugin);
    }

    Collection<Plugin> getPlugins()
    {
        return plugins.values();
    }

    public void registerEvents(Listener listener, Plugin plugin)
    {
        listeners.add(listener);
    }

    // hands the event to every @EventHandler method whose parameter takes it
    public void callEvent(Object event)
    {
        for (Listener listener : listeners)
        {
            for (Method method : listener.getClass().getMethods())
            {
                // Handlers run in registration order, and priority and ignoreCancelled are
                // ignored, unlike Bukkit, which orders handlers by priority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (IllegalAccessException | InvocationTargetException e)
                    {
                        // A failing handler throws out of callEvent here, where Bukkit logs the
                        // error and goes on to the other handlers.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + method, e);
                    }
                }
            }
        }
    }

}

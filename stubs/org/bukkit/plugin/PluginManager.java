// Stand-in for the Bukkit API and server: loads plugins from their plugin.yml, and hands events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Class<?> type, Method method, Listener listener, Plugin plugin, boolean ignoreCancelled) {
    }

    /**
     * Loads the plugin in a jar or class folder as a server does: reads its plugin.yml, creates the main
     * class by name with the data folder pluginsFolder/NAME, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File source, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{source.toURI().toURL()}, Bukkit.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> commands = new HashMap<>();
        Map<String, Map<String, Object>> declared =
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, properties) -> {
            Object aliases = properties == null ? null : properties.get("aliases");
            commands.put(name, new PluginCommand(name, aliases instanceof List<?> list
                    ? list.stream().map(Object::toString).toList()
                    : aliases == null ? List.of() : List.of(aliases.toString()), plugin));
        });
        String name = (String) description.get("name");
        plugin.setup(name, new File(pluginsFolder, name), loader, commands);
        plugins.add(plugin);
        // Enables the plugin at once, while Bukkit's loadPlugin only loads it and enabling is a
        // separate step.
        plugin.setEnabled(true);
        return plugin;
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /** The command of an enabled plugin with that name or alias. */
    public PluginCommand getCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            if (!plugin.isEnabled()) continue;
            for (PluginCommand command : plugin.getCommands()) {
                if (command.getName().equalsIgnoreCase(label) || command.getAliases().contains(label.toLowerCase())) {
                    return command;
                }
            }
        }
        return null;
    }

    /** Registers each @EventHandler method of the listener for the event type of its one parameter. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Takes declared methods only, while Bukkit also takes inherited public handler methods.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(method.getParameterTypes()[0], method, listener, plugin,
                        method.getAnnotation(EventHandler.class).ignoreCancelled()));
            }
        }
    }

    public void callEvent(Event event) {
        // Handlers run in registration order, while Bukkit orders them by EventPriority.
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.type().isInstance(event)) continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // Throws and skips the remaining handlers, while Bukkit logs the exception and
                // goes on.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

// Stand-in for the Bukkit server API.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
	/** Hands the listener's @EventHandler methods, static ones too, the events of their parameter's type. */
	void registerEvents(Listener listener, JavaPlugin plugin);
}

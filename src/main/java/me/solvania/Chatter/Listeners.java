/*
 * Blocks chat messages while chat is locked or the speaker is muted. The constructor registers the
 * handler and stores the plugin, whose config the static handler reads on each chat event. The
 * lock check runs first and may cancel or un-cancel the event. The mute check runs after it and
 * can only cancel, so a muted player holding the bypass permission is still blocked.
 */
package me.solvania.Chatter;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Listeners implements Listener {
	/**
	 * This is the same list object that Main.getMuted returns, and Main refills it in place rather
	 * than replacing it, so this reference stays current.
	 */
	public static List<String> muted = Main.getMuted();
    static Main configGetter;

    
	public Listeners(Main plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		Listeners.configGetter = plugin;
	}
    
    /*
     * Event to prevent chat messages, split into 2 sections.
     * Section 1 - Chat locking for all, or permitting bypass for those who have permission node.
     * Section 2 - Mute for players in muted list.
     */
	@EventHandler
	public static void PlayerChatEvent(AsyncPlayerChatEvent e) {		
		Player p = e.getPlayer();
		String chatIsLocked = Listeners.configGetter.getConfig().getString("messages.chatIsLocked");
		String chatLockBypass = Listeners.configGetter.getConfig().getString("messages.chatLockBypass");
		String prefix = Listeners.configGetter.getConfig().getString("messages.generalPrefix");
		
		// A missing key gives null here, which counts as unlocked.
		if ("true".equals(Listeners.configGetter.getConfig().getString("chatStatus.locked"))) {
			if (!e.getPlayer().hasPermission("chatter.bypass")) {
				e.setCancelled(true);
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatIsLocked));
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatLockBypass));
				e.setCancelled(false);
			}
		} else {
			// Setting false also clears a cancel made earlier by another listener.
			e.setCancelled(false);
		}
		
		// Entries are stored lower-cased, so the name is lower-cased before the lookup.
		if (muted.contains(p.getName().toLowerCase())) {
			e.setCancelled(true);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eYour voice is silenced."));
		}
	}
}

package me.solvania.Chatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	/**
	 * Shared with Listeners, which reads it on the chat thread. Entries are lower-case player names.
	 */
	public static List<String> muted = Collections.synchronizedList(new ArrayList<>());
	
	public static List<String> getMuted() {
		return muted;
	}
	
	// When the plugin is enabled, execute this
	@Override
	public void onEnable() {
		// The listener is registered before the muted list is filled, so the list starts empty
		// until the loop below runs.
		new Listeners(this);
		saveConfig();
		getLogger().info("Hello!");
		
		// Loops through the config list, fills the muted list with the names, lower-cased so they
		// match the chat checks. The list is cleared first so a second enable does not add them again.
		muted.clear();
		for (String mutedplayers : this.getConfig().getStringList("muted.Players")) {
			muted.add(mutedplayers.toLowerCase());
		}
	}
	
	// When the plugin is disabled, execute this
	@Override
	public void onDisable() {
		getLogger().info("Bye!");
		saveConfig();
	}
	
	/**
	 * Each command block checks its own name, so at most one block acts. Lock, unlock, clear, mute
	 * and unmute need a Player sender; from the console they skip to the final return.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// General purpose strings
		String prefix = this.getConfig().getString("messages.generalPrefix");
		// Every message key read here must exist in the config. A missing key gives null, and
		// replaceAll then throws before any command is handled.
		String noPermPrefix = this.getConfig().getString("messages.noPermPrefix").replaceAll("<player>", sender.getName().toString());
		String noPerm = this.getConfig().getString("messages.noPerm").replaceAll("<player>", sender.getName().toString());
		
		// Configuration grabbing for messages
		String chatLocked = this.getConfig().getString("messages.chatLocked").replaceAll("<player>", sender.getName().toString());
		String chatUnlocked = this.getConfig().getString("messages.chatUnlocked").replaceAll("<player>", sender.getName().toString());
		// These two are used without placeholder substitution.
		String chatAlreadyLocked = this.getConfig().getString("messages.chatAlreadyLocked");
		String chatAlreadyUnlocked = this.getConfig().getString("messages.chatAlreadyUnlocked");
		String chatClear = this.getConfig().getString("messages.chatClear").replaceAll("<player>", sender.getName().toString());
		String chatClearSpecific = this.getConfig().getString("messages.chatClearSpecific").replaceAll("<player>", sender.getName().toString());
		
        // Lists so that players know the commands available.
		if(cmd.getName().equalsIgnoreCase("chatter")) {
        	// With one argument that is neither reload nor help, nothing is sent.
        	if (args.length == 1) {
        		if(args[0].equalsIgnoreCase("reload")) {
    				if (sender.hasPermission("chatter.reload")) {
						// Only the config is reloaded. The in-memory muted list keeps its current
						// entries.
						reloadConfig();
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&ePlugin configuration reloaded!"));
						return true;
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermPrefix + noPerm));
					}
        		}
				if (args[0].equalsIgnoreCase("help")) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eChatter - Quillfen"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6>) &e/clearchat <player> - Clears the server, or a players chat."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6>) &e/lockchat - Locks the server chat."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6>) &e/unlockchat - Unlocks the chat."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6>) &e/chatter (reload/help) - Reload the config or show this page."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
					return true;
				}
        	} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eChatter - Quillfen"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eUsuage: /chatter (reload/help)"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
        	}
		}
		
		/* 
		 * Lock chat; Check if player has permission, and check if chat is already locked
		 * based on the configuration value. True or False.
		 * If it is not true, lock it, if it is true, tell them it's locked.
		 */
		if(cmd.getName().equalsIgnoreCase("lockchat") && sender instanceof Player) {
			if (sender.hasPermission("chatter.lock")) {
				// The flag is compared as text. The set below stores a boolean, which getString returns
				// as "true".
				if (!"true".equals(this.getConfig().getString("chatStatus.locked"))) {
					this.getConfig().set("chatStatus.locked", true);
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', " "));
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatLocked));
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', " "));
					saveConfig();
					// A successful action returns true. The other paths fall through to the
					// final return.
					return true;
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatAlreadyLocked));
				}
			} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermPrefix + noPerm));
			}
		}
		
		
		/*
		 * Unlock chat logic; check if player has permission, check config value.
		 * If it is not false, then unlock, if it is, tell them it's unlocked.
		 */
		if(cmd.getName().equalsIgnoreCase("unlockchat") && sender instanceof Player) {
			if (sender.hasPermission("chatter.unlock")) {
				// Any value other than "false", including a missing key, lets the unlock go ahead.
				if (!"false".equals(this.getConfig().getString("chatStatus.locked"))) {
					this.getConfig().set("chatStatus.locked", false);
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', " "));
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatUnlocked));
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', " "));
					saveConfig();
					return true;
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatAlreadyUnlocked));
				}
			} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermPrefix + noPerm));
			}
		}
		
		/*
		 * Chat clear logic; checks if player has permission.
		 */
		if(cmd.getName().equalsIgnoreCase("clearchat") && sender instanceof Player) {
			if (sender.hasPermission("chatter.clear")) {
				// Section 1: If only 1 argument  
				if (args.length == 1) {
					Player target = Bukkit.getPlayer(args[0]);
					// Means there was no player by that name matching arguments.
					if (target == null) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eThe specified player is not online!"));
						return true;
					} else {
						// x runs from 0 to 100, so 101 blank lines are sent to scroll the target's
						// earlier chat out of view.
						for (int x = 0; x < 101; x++) {
							target.sendMessage("");
						}
						// Only this message is read here, and it substitutes <target>, not
						// <player>.
						String chatClearSpecificSender = this.getConfig().getString("messages.chatClearSpecificSender").replaceAll("<target>", target.getName().toString());
						target.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatClearSpecific));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatClearSpecificSender));
					}
					// Section 2: any other number of arguments.
				} else {
					for (int x = 0; x < 101; x++) {
						Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',  ""));
					}
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix + chatClear));
				}
				return true;
			} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermPrefix + noPerm));
			}
		}

		/*
		 * Stores the player into a list once muted, if they are already there, we tell the executer.
		 */
		if(cmd.getName().equalsIgnoreCase("mute") && sender instanceof Player) {
			if (sender.hasPermission("chatter.mute")) {
				// Section 1: If only 1 argument  
				if (args.length == 1) {
					Player target = Bukkit.getPlayer(args[0]);
					if (target == null) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eThe specified player is not online!"));
						return true;
					} else {
						// Names are lower-cased so that the check, the stored entry and the chat
						// lookup in Listeners all agree.
						if (!muted.contains(target.getName().toLowerCase())) {
							muted.add(target.getName().toString().toLowerCase());
							// The whole list is written back, so the config mirrors memory after
							// each mute.
							this.getConfig().set("muted.Players", muted);
							saveConfig();
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eYou have muted " + target.getName().toString() + "!"));
							target.sendMessage("");
							target.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eYour voice has been silenced by " + sender.getName().toString() + "!"));
							target.sendMessage("");
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&e" + target.getName().toString() +  " has been muted by " + sender.getName().toString() + "&e!"));
							return true;
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&e" + target.getName().toString() + " is already muted!"));
						}
					}
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eUsuage: /mute <player>"));
				}
			} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermPrefix + noPerm));
			}
		}
		
		// Removes muted player from the list, if they aren't on it, we tell the executer.
		if(cmd.getName().equalsIgnoreCase("unmute") && sender instanceof Player) {
			if (sender.hasPermission("chatter.unmute")) {
				if (args.length == 1) {
					Player target = Bukkit.getPlayer(args[0]);
					if (target == null) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eThe specified player is not online!"));
						return true;
					} else {
						if (muted.contains(target.getName().toString().toLowerCase())) {
							// Removes a single matching entry.
							muted.remove(target.getName().toString().toLowerCase());
							this.getConfig().set("muted.Players", muted);
							saveConfig();
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eYou have unmuted " + target.getName().toString()));
							target.sendMessage("");
							target.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eYour voice has been unsilenced by " + sender.getName().toString() + "!"));
							target.sendMessage("");
							return true;
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&e" + target.getName().toString() + " &eis not muted!"));
						}
					}
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&eUsuage: /unmute <player>"));
				}
			} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermPrefix + noPerm));
			}
		}
		// Paths that do not return earlier, a failed or refused command, end here. Returning false
		// makes Bukkit show the command's usage text.
		return false;
	}
}

// Stand-in for the Bukkit server: loads one plug-in and hands it commands and chat typed on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager {
	private static final Pattern TYPED = Pattern.compile("(\\S+): (.*)");
	/** Online players by lower-case name, in the order they joined. */
	final Map<String, Player> players = new LinkedHashMap<>();
	final CommandSender console;
	private final File folder;
	private final PrintStream out;
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private JavaPlugin plugin;

	/** A server working in folder, printing what the players and the console receive to out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.console = new CommandSender("CONSOLE", null, out);
		Bukkit.server = this;
	}

	/** Usage: Server PLUGIN.jar, from the folder that holds plugins/. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Reads plugin.yml through the loader, creates the main class it names and enables it. */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		((Map<String, Map<String, String>>) description.get("commands")).forEach(
				(command, entry) -> commands.put(command.toLowerCase(), new Command(command, entry.get("usage"))));
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		plugin.onEnable();
	}

	/** Takes lines until "stop" or the end of input, then disables the plug-in. */
	public void run(BufferedReader in) throws Exception {
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			String[] words = line.trim().split("\\s+");
			Matcher typed = TYPED.matcher(line);
			Player player = typed.matches() ? players.get(typed.group(1).toLowerCase()) : null;
			if (words[0].equals("join") && words.length > 1) {
				players.put(words[1].toLowerCase(), new Player(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)), out));
			} else if (player != null) {
				if (typed.group(2).startsWith("/")) {
					dispatch(player, typed.group(2).substring(1));
				} else {
					chat(player, typed.group(2));
				}
			} else {
				dispatch(console, line);
			}
		}
		plugin.onDisable();
	}

	private void dispatch(CommandSender sender, String typed) {
		String[] words = typed.trim().split("\\s+");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.getUsage().replace("<command>", words[0]));
		}
	}

	private void chat(Player player, String message) throws Exception {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		// Handlers run at once on the reading thread in registration order; Bukkit usually fires
		// this event off the main thread and orders handlers by priority.
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
		if (!event.isCancelled()) {
			Bukkit.broadcastMessage("<" + player.getName() + "> " + event.getMessage());
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}
}

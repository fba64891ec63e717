/*
 * Drives the Chatter plug-in end to end through the stub server. Each test builds a script of
 * typed lines and setup steps. run starts a Server on the temp folder, feeds it the script through
 * a reader and returns everything printed, while the asserts match output lines by their sender
 * prefix or read the config.yml the plug-in saved. A test may call run twice on the same folder to
 * check what survives a restart.
 */
package me.solvania.Chatter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the server stand-in on a fresh folder, loads the plug-in from plugin.yml on the
 * test class path and types lines at it. Colour codes are left out of what it returns.
 */
class ChatterTest {
	@TempDir
	Path dir;

	/** Runs the server over the steps: a String is a typed line, a Runnable runs when it is reached. */
	private String run(Object... steps) throws Exception {
		// Players and the console all print into this one buffer, each line prefixed with "[name]
		// " by CommandSender.sendMessage, so the order of lines is the order of delivery.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Server server = new Server(dir.toFile(), new PrintStream(bytes, true, UTF_8));
		// The test class loader supplies plugin.yml and the bundled config.yml that reloadConfig
		// falls back on.
		server.load(getClass().getClassLoader());
		Iterator<Object> next = List.of(steps).iterator();
		// The server handles each returned line fully before asking for the next, so a Runnable
		// placed between two lines runs after the first has taken effect.
		server.run(new BufferedReader(Reader.nullReader()) {
			@Override
			public String readLine() {
				while (next.hasNext()) {
					Object step = next.next();
					if (step instanceof String line) {
						return line;
					}
					((Runnable) step).run();
				}
				// Ending the script returns null, which stops Server.run and then calls onDisable
				// on the plug-in.
				return null;
			}
		});
		// Drops each section sign with the character after it, so "§cHi" becomes "Hi".
		return bytes.toString(UTF_8).replaceAll("§.", "");
	}

	private Path config() {
		return dir.resolve("plugins/Chatter/config.yml");
	}

	/**
	 * Returned as a Runnable so it can sit inside a script or be run before the server starts; the
	 * IOException is wrapped because Runnable cannot throw it.
	 */
	private Runnable writeConfig(String yaml) {
		return () -> {
			try {
				Files.createDirectories(config().getParent());
				Files.writeString(config(), yaml);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	/**
	 * Counts whole lines only, so count(out, "[Alice] ") counts just the empty lines Alice
	 * received.
	 */
	private static long count(String out, String line) {
		return out.lines().filter(line::equals).count();
	}

	/** Alice, Bob and the console all got the message. */
	private static boolean everyone(String out, String message) {
		return count(out, "[Alice] " + message) > 0 && count(out, "[Bob] " + message) > 0 && count(out, "[CONSOLE] " + message) > 0;
	}

	@Test
	void startRestoresMutesAndKeepsTheLock() throws Exception {
		// Bob is muted only through the file, and the lock is set in a first run; the second run,
		// a new Server on the same folder, sees both.
		writeConfig("muted:\n  Players: [Bob]\n").run();
		run("join Alice chatter.lock", "Alice: /lockchat");
		String out = run("join Alice", "join Bob", "Bob: hi", "Alice: hello");
		assertTrue(out.contains("[Bob] [Chatter] Your voice is silenced.\n"));
		assertTrue(out.contains("[Alice] [Chatter] The chat is locked!\n"));
		// No "<" at all means no chat line was broadcast.
		assertFalse(out.contains("<"));
	}

	@Test
	void chatterHelpReloadAndUsage() throws Exception {
		String out = run("join Bob", "chatter help", writeConfig("messages:\n  generalPrefix: '[New] '\n"), "Bob: /chatter reload",
				"chatter reload", "chatter reload", "chatter");
		assertTrue(out.contains("[CONSOLE] >) /lockchat - Locks the server chat.\n"));
		assertTrue(out.contains("[Bob] [Chatter] Bob, you do not have permission to do that.\n"));
		assertTrue(out.contains("[CONSOLE] [New] Plugin configuration reloaded!\n"));
		// Only the bare "chatter" got the server's usage line, since that one line counts once;
		// the end check shows the plug-in's own usage text came just before it.
		assertEquals(1, count(out, "[CONSOLE] /chatter (reload/help)"));
		assertTrue(out.endsWith("[CONSOLE] Chatter - Quillfen\n[CONSOLE] Usuage: /chatter (reload/help)\n[CONSOLE] \n[CONSOLE] /chatter (reload/help)\n"));
	}

	@Test
	void lockchat() throws Exception {
		String out = run("join Alice chatter.lock", "join Bob", "lockchat", "Bob: hi", "Alice: /lockchat", "Alice: /lockchat");
		// The console's lockchat is answered only with the usage line, which is the first output.
		assertTrue(out.startsWith("[CONSOLE] /lockchat\n"));
		assertTrue(everyone(out, "<Bob> hi"));
		assertTrue(everyone(out, "[Chatter] The chat has been locked by Alice."));
		assertTrue(out.endsWith("[Alice] [Chatter] The chat is already locked!\n[Alice] /lockchat\n"));
	}

	@Test
	void unlockchat() throws Exception {
		String out = run("join Alice chatter.lock chatter.unlock", "join Bob", "Alice: /unlockchat", "Alice: /lockchat", "Alice: /unlockchat");
		// Unlocking before any lock is the first thing printed.
		assertTrue(out.startsWith("[Alice] [Chatter] The chat is already unlocked!\n"));
		assertTrue(everyone(out, "[Chatter] The chat has been unlocked by Alice."));
	}

	@Test
	void chatIsStoppedWhileLockedUnlessBypassed() throws Exception {
		String out = run("join Alice chatter.lock chatter.bypass", "join Bob", "Bob: one", "Alice: /lockchat", "Bob: two", "Alice: three");
		assertTrue(everyone(out, "<Bob> one"));
		assertFalse(out.contains("<Bob> two"));
		assertTrue(out.contains("[Bob] [Chatter] The chat is locked!\n"));
		assertTrue(everyone(out, "<Alice> three"));
		assertTrue(out.contains("[Alice] [Chatter] The chat is locked, but you may bypass it.\n"));
	}

	@Test
	void clearchat() throws Exception {
		String out = run("join Alice chatter.clear", "join Bob", "Alice: /clearchat", "Alice: /clearchat bob", "Alice: /clearchat Carl");
		// Empty lines: the global clear gives Alice and Bob 101 each, and "/clearchat bob" gives
		// Bob 101 more, so 101 + 101 = 202; "bob" finds Bob because getPlayer ignores case.
		assertEquals(101, count(out, "[Alice] "));
		assertEquals(202, count(out, "[Bob] "));
		assertTrue(everyone(out, "[Chatter] The chat has been cleared by Alice."));
		assertTrue(out.contains("[Bob] [Chatter] Your chat has been cleared by Alice.\n"));
		assertTrue(out.contains("[Alice] [Chatter] You have cleared the chat of Bob.\n"));
		assertTrue(out.endsWith("[Alice] [Chatter] The specified player is not online!\n"));
		assertFalse(out.contains("/clearchat <player>"));
	}

	@Test
	void mute() throws Exception {
		String out = run("join Alice chatter.mute", "join Bob", "Alice: /mute BOB", "Alice: /mute bob", "Alice: /mute", "Bob: hi");
		assertTrue(out.contains("[Alice] [Chatter] Bob is already muted!\n"));
		assertTrue(out.contains("[Alice] [Chatter] Usuage: /mute <player>\n"));
		assertEquals(2, count(out, "[Alice] /mute <player>"));
		assertTrue(out.endsWith("[Bob] [Chatter] Your voice is silenced.\n"));
		// "/mute BOB" succeeded, yet the saved list holds "bob", so the name is stored in lower
		// case.
		assertTrue(Files.readString(config()).contains("Players:\n  - bob\n"));
	}

	@Test
	void unmute() throws Exception {
		String out = run("join Alice chatter.mute chatter.unmute", "join Bob", "Alice: /mute Bob", "Alice: /unmute bob", "Bob: hi", "Alice: /unmute Bob");
		assertTrue(everyone(out, "<Bob> hi"));
		assertTrue(out.contains("[Alice] [Chatter] Bob is not muted!\n"));
		assertEquals(1, count(out, "[Alice] /unmute <player>"));
		// After the unmute the saved list is empty, written in flow style as "[]".
		assertTrue(Files.readString(config()).contains("Players: []\n"));
	}
}

/*
 * Starts the real Server's main once per JVM on a daemon thread. It then finds the server window's
 * player list, log list and command field, and talks to the server on port 9876 through Peer
 * sockets. A Peer speaks the line protocol as header, comma, then underscore-separated data. Each
 * test opens peers, waits for their effect in the replies or in the window's lists, and closes
 * them. Closing sends Disconnect, so a peer from one test is not left in the player list for later
 * tests.
 */
package ixlalin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The real Server, started once for this JVM, spoken to in its line protocol by plain sockets.
 */
public class ServerTest {

	static JList<?> players, log;
	static JTextField command;
	static List<String> startLog;

	@BeforeClass
	public static void startServer() throws Exception {
		Assume.assumeFalse("LWJGL 2.9.3 ships no arm64 Linux natives", System.getProperty("os.arch").equals("aarch64"));
		// As a daemon, the server thread does not keep the JVM alive once the tests end.
		Thread server = new Thread(() -> Server.main(new String[0]));
		server.setDaemon(true);
		server.start();
		// Waits for the window, then for the log to report the world fully loaded, then copies the
		// log before any test adds to it, and finally polls until the port accepts connections.
		waitFor(ServerTest::findWindowParts);
		waitFor(() -> shows(log, "Loading World: 100%"));
		startLog = items(log);
		waitFor(() -> {
			try {
				new Socket("127.0.0.1", 9876).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** the Players and Log lists and the command field, once the window holds them all */
	static boolean findWindowParts() {
		for (Frame frame : Frame.getFrames()) {
			// Only the frame titled "Ixlalin Server" counts, and only once its root pane exists.
			// It must also hold both lists and the command field, taken in content-pane order,
			// players first and log second.
			if (!"Ixlalin Server".equals(frame.getTitle()) || ((JFrame) frame).getRootPane() == null)
				continue;
			List<JList<?>> lists = new ArrayList<JList<?>>();
			for (Component c : ((JFrame) frame).getContentPane().getComponents()) {
				if (c instanceof JList)
					lists.add((JList<?>) c);
				if (c instanceof JTextField)
					command = (JTextField) c;
			}
			if (lists.size() == 2 && command != null) {
				players = lists.get(0);
				log = lists.get(1);
				return true;
			}
		}
		return false;
	}

	static List<String> items(JList<?> list) {
		List<String> items = new ArrayList<String>();
		ListModel<?> model = list.getModel();
		for (int i = 0; i < model.getSize(); i++)
			items.add(String.valueOf(model.getElementAt(i)).trim());
		return items;
	}

	static boolean shows(JList<?> list, String text) {
		for (String item : items(list))
			if (item.contains(text))
				return true;
		return false;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 polls at 100 ms, about thirty seconds.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/** "x_y_z_type" for each cube of a Chunk line */
	static Set<String> cubes(String chunkLine) {
		// Drops the header up to the comma, then takes fields four at a time, and an incomplete
		// tail group is ignored. For example, "Chunk_0_0_0,5_0_5_2_" yields {"5_0_5_2"}, since
		// split drops the trailing empty field.
		String[] fields = chunkLine.substring(chunkLine.indexOf(',') + 1).split("_");
		Set<String> cubes = new HashSet<String>();
		for (int i = 0; i + 3 < fields.length; i += 4)
			cubes.add(fields[i] + "_" + fields[i + 1] + "_" + fields[i + 2] + "_" + fields[i + 3]);
		return cubes;
	}

	/** a client as the game's Client speaks to the server */
	static class Peer implements AutoCloseable {
		final String id;
		final Socket socket;
		final BufferedReader in;
		final PrintWriter out;
		Timer beats;

		Peer(String id) throws IOException {
			this.id = id;
			socket = new Socket("127.0.0.1", 9876);
			// The 20 second read timeout makes await fail instead of hanging when an expected line
			// never arrives.
			socket.setSoTimeout(20000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
			send("Connect", id);
		}

		void send(String header, String data) {
			out.println(header + "," + data);
		}

		/**
		 * Skips lines until one matches, and end of stream throws EOFException, which the
		 * half-close test depends on.
		 */
		String await(Predicate<String> wanted) throws IOException {
			String line;
			while ((line = in.readLine()) != null)
				if (wanted.test(line))
					return line;
			throw new EOFException();
		}

		String await(String prefix) throws IOException {
			return await(line -> line.startsWith(prefix));
		}

		/** joined: the server sends the nearest chunk first */
		String joined() throws IOException {
			return await("Chunk_");
		}

		void beat() {
			// Sends a heartbeat every 500 ms on a daemon timer, carrying the id and zeroed fields.
			// A peer that never calls beat is the silent one that the server drops.
			beats = new Timer(true);
			beats.schedule(new TimerTask() {
				public void run() {
					send("HeartBeat", id + "_0.0_0.0_0.0_0.0_0.0_0.0_0_");
				}
			}, 0, 500);
		}

		@Override
		public void close() throws IOException {
			// Cancelling the beats first keeps any heartbeat from following the Disconnect line.
			if (beats != null)
				beats.cancel();
			send("Disconnect", id);
			socket.close();
		}
	}

	@Test
	public void serverLogsItsStartAndTheWorldLoading() {
		assertEquals("Starting Server ..", startLog.get(0));
		assertTrue(startLog.contains("Loading World: 100%"));
	}

	@Test
	public void joiningClientIsListedAndGetsTheWorldNearestChunkFirst() throws Exception {
		try (Peer peer = new Peer("joiner")) {
			String first = peer.joined();
			assertTrue(first, first.startsWith("Chunk_0_0_0,"));
			// "5_0_5_2" is type 2 at cell 5,0,5, the cell where ClientTest expects the red flag.
			assertTrue(cubes(first).contains("5_0_5_2"));
			waitFor(() -> shows(players, "joiner"));
		}
	}

	@Test
	public void heartBeatIsForwardedAndASilentClientIsDropped() throws Exception {
		try (Peer watcher = new Peer("watcher"); Peer silent = new Peer("silent")) {
			watcher.joined();
			silent.joined();
			watcher.beat();
			// The server forwards watcher's heartbeat line to the other peer unchanged.
			assertEquals("HeartBeat,watcher_0.0_0.0_0.0_0.0_0.0_0.0_0_", silent.await("HeartBeat,watcher"));

			// silent never sends a heartbeat, so the server eventually drops it and tells watcher
			// with Disconnect,silent.
			watcher.await(line -> line.equals("Disconnect,silent"));
			waitFor(() -> !shows(players, "silent"));
			assertTrue(shows(players, "watcher"));
		}
	}

	@Test
	public void cubesAreAppliedToTheServersWorldAndForwarded() throws Exception {
		try (Peer builder = new Peer("builder"); Peer other = new Peer("other")) {
			builder.joined();
			other.joined();
			// CreateNotify 0_3_0_3 is type 0 at cell 3,0,3. A peer that joins afterwards finds it
			// as "3_0_3_0" in its chunk data, which shows the server stored the cube, and after
			// DeleteNotify a later peer no longer finds it.
			builder.send("CreateNotify", "0_3_0_3");
			assertEquals("CreateNotify,0_3_0_3", other.await("CreateNotify"));
			try (Peer late = new Peer("late")) {
				assertTrue(cubes(late.joined()).contains("3_0_3_0"));
			}

			builder.send("DeleteNotify", "3_0_3");
			assertEquals("DeleteNotify,3_0_3", other.await("DeleteNotify"));
			try (Peer later = new Peer("later")) {
				assertFalse(cubes(later.joined()).contains("3_0_3_0"));
			}
		}
	}

	@Test
	public void bulletFiredAtAnotherPlayerHitsIt() throws Exception {
		try (Peer shooter = new Peer("shooter"); Peer target = new Peer("target")) {
			shooter.joined();
			target.joined();
			// The shooter waits until target's position at 50000,0,50000 has come through the
			// server before firing from that same point. The HitNotify line is expected to end
			// with the bullet's z velocity of -12.
			target.send("HeartBeat", "target_50000.0_0.0_50000.0_0.0_0.0_0.0_0_");
			shooter.await("HeartBeat,target");
			shooter.send("FiredNotify", "shooterBullet_7_50000.0_0.0_50000.0_0.0_0.0_-12.0_");
			assertTrue(target.await("HitNotify,").endsWith("_-12.0"));
		}
	}

	@Test
	public void startGameWallsThePlayersInAndSplitsThemIntoTeams() throws Exception {
		try (Peer one = new Peer("one"); Peer two = new Peer("two")) {
			one.joined();
			two.joined();
			// the teams alternate over every connected client
			waitFor(() -> new HashSet<String>(items(players)).equals(Set.of("one", "two")));
			// The command runs on the Swing event thread, as an Enter key press dispatched to the
			// field.
			SwingUtilities.invokeAndWait(() -> {
				command.setText("start_game");
				command.dispatchEvent(new KeyEvent(command, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			});
			// Of the chunks sent after start_game, the one at -1,-1,2 holding cube -20,-20,57 of
			// type 1 is the wall chunk, and it carries 400 cubes.
			String wall = one.await(line -> line.startsWith("Chunk_-1_-1_2,") && cubes(line).contains("-20_-20_57_1"));
			assertEquals(400, cubes(wall).size());
			Set<String> teams = new HashSet<String>(List.of(one.await("PositionUpdate"), two.await("PositionUpdate")));
			// Red spawns at x 10, y 300, z -10, and Blue at x 10, y 300, z -9000. Which peer gets
			// which team isn't fixed, so the two lines are compared as a set.
			assertEquals(Set.of("PositionUpdate,Red_10.0_300.0_-10.0", "PositionUpdate,Blue_10.0_300.0_-9000.0"), teams);
		}
	}

	@Test
	public void scoreIsCountedAndForwarded() throws Exception {
		try (Peer scorer = new Peer("scorer"); Peer other = new Peer("scoreWatcher")) {
			scorer.joined();
			other.joined();
			scorer.send("Scored", "Red");
			assertEquals("Scored,Red", other.await("Scored"));
			// Only the start of the log line, "New Score : Red-", is checked.
			waitFor(() -> shows(log, "New Score : Red-"));
		}
	}

	@Test
	public void serverLetsGoOfAClientThatClosesItsConnection() throws Exception {
		try (Peer closer = new Peer("closer")) {
			closer.joined();
			// Half-closing the output sends end of stream, and the server closes its side in turn,
			// so await ends in EOFException.
			closer.socket.shutdownOutput();
			assertThrows("the server closes its side too", EOFException.class, () -> closer.await(line -> false));
		}
	}

	@Test
	public void quittingClientLeavesThePlayersAndTheOthersAreTold() throws Exception {
		try (Peer stays = new Peer("stays")) {
			// leaves is outside try-with-resources because it is closed partway through, and stays
			// must then see its Disconnect forwarded.
			Peer leaves = new Peer("leaves");
			stays.joined();
			leaves.joined();
			waitFor(() -> shows(players, "leaves"));
			leaves.close();
			stays.await(line -> line.equals("Disconnect,leaves"));
			waitFor(() -> !shows(players, "leaves"));
		}
	}
}

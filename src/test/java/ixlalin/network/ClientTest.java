/*
 * Runs the game's real Client against a loopback ServerSocket that plays the server. connect opens
 * this link once for the whole class, checks the Connect line and starts the message loop. Each
 * test then writes protocol lines of the form header, comma, underscore-separated data, and polls
 * the shared GameScreen until the effect shows. All tests but the first share this one client and
 * GameScreen, so each one checks only the state its own lines change.
 */
package ixlalin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import ixlalin.adapter.Point;
import ixlalin.game.GameScreen;
import ixlalin.game.World;
import ixlalin.game.objects.Cube;
import ixlalin.game.objects.Flag;
import ixlalin.game.objects.Player;

/**
 * The real Client joined to a socket that plays the server's part in the line protocol.
 */
public class ClientTest {

	static GameScreen game;
	static PrintWriter toClient;

	@BeforeClass
	public static void connect() throws Exception {
		// Port 0 lets the system choose a free port, with a backlog of one and bound to loopback.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		game = new GameScreen(true);
		Client client = new Client(game, "127.0.0.1");
		// serverPort has to be set before startClient, which opens the connection that accept then
		// receives.
		client.serverPort = server.getLocalPort();
		client.startClient("127.0.0.1");
		Socket socket = server.accept();
		BufferedReader fromClient = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// The client's first line is "Connect," plus the player id, read here before the message
		// loop takes over.
		assertEquals("Connect," + game.getPlayer().getId(), fromClient.readLine());
		toClient = new PrintWriter(socket.getOutputStream(), true);
		client.createMessageLoop();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a
		// timeout fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static int score(String team) throws Exception {
		// Scores are read by reflection from the Player fields named redscore and bluescore.
		Field field = Player.class.getDeclaredField(team);
		field.setAccessible(true);
		return field.getInt(game.getPlayer());
	}

	/** threads running the Client's message loop */
	static long messageLoops() {
		// Counts live threads whose stack holds a run method of one of Client's nested or
		// anonymous classes, taken here as message loops.
		return Thread.getAllStackTraces().values().stream().filter(stack -> {
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(Client.class.getName() + "$") && frame.getMethodName().equals("run"))
					return true;
			return false;
		}).count();
	}

	@Test
	public void messageLoopEndsWhenTheServerClosesTheConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Client client = new Client(new GameScreen(true), "127.0.0.1");
			client.serverPort = server.getLocalPort();
			client.startClient("127.0.0.1");
			try (Socket socket = server.accept()) {
				// The count is taken before createMessageLoop, so the loop shows up as a rise of
				// one. Shutting down the socket's output gives the client end of stream, and the
				// count falling back shows that the loop returned.
				long loops = messageLoops();
				client.createMessageLoop();
				waitFor(() -> messageLoops() == loops + 1);
				socket.shutdownOutput();
				waitFor(() -> messageLoops() == loops);
			}
		}
	}

	@Test
	public void chunkLinesFillTheWorldAndABrokenOneLeavesAnEmptyChunk() throws Exception {
		World world = game.getWorld();
		// A Chunk line is the header Chunk_ plus the chunk's x_y_z, then after the comma groups of
		// x_y_z_type. The test expects type 3 to give a blue Flag and type 4 a plain resource
		// cube.
		toClient.println("Chunk_1_0_1,25_0_25_0_26_0_25_3_27_0_25_4_");
		waitFor(() -> world.containsKey(new Point(1, 0, 1)));
		assertEquals(0, world.get(new Point(1, 0, 1)).get(new Point(25, 0, 25)).getType());
		Cube flag = world.get(new Point(1, 0, 1)).get(new Point(26, 0, 25));
		assertTrue(flag instanceof Flag);
		assertEquals(Cube.cubeTypes.BLUEFLAG, flag.getType());
		Cube resource = world.get(new Point(1, 0, 1)).get(new Point(27, 0, 25));
		assertFalse("a resource is a cube, not a flag", resource instanceof Flag);
		assertEquals(Cube.cubeTypes.RESOURCE, resource.getType());
		assertTrue(world.isReady());

		// "45_0_" lacks a full group of four fields, and the chunk is still expected to appear,
		// with no cubes.
		toClient.println("Chunk_2_0_2,45_0_");
		waitFor(() -> world.containsKey(new Point(2, 0, 2)));
		assertEquals(0, world.get(new Point(2, 0, 2)).size());
	}

	@Test
	public void createNotifyOfTheRedFlagPutsItBack() throws Exception {
		// CreateNotify data is the type and then x_y_z, and type 2 at cell 5,0,5 is expected to
		// come back as the red flag in chunk 0,0,0.
		toClient.println("CreateNotify,2_5_0_5");
		waitFor(() -> game.getWorld().containsKey(new Point(0, 0, 0))
				&& game.getWorld().get(new Point(0, 0, 0)).containsKey(new Point(5, 0, 5)));
		Cube flag = game.getWorld().get(new Point(0, 0, 0)).get(new Point(5, 0, 5));
		assertTrue(flag instanceof Flag);
		assertEquals(Cube.cubeTypes.REDFLAG, flag.getType());
	}

	@Test
	public void positionUpdateSendsThePlayerToItsTeamsSpawn() throws Exception {
		// PositionUpdate carries the team and then x_y_z, and the player takes both.
		toClient.println("PositionUpdate,Blue_10.0_300.0_-9000.0");
		waitFor(() -> game.getPlayer().getTeam().equals("Blue"));
		assertEquals(-9000f, game.getPlayer().z, 0);
		assertEquals(300f, game.getPlayer().y, 0);
	}

	@Test
	public void hitNotifyPushesThePlayerAndTakesTenHealth() throws Exception {
		Player player = game.getPlayer();
		float health = player.getHealth();
		float vx = player.getVelocity().x;
		// HitNotify data is a push vector, so its x of 6 is added to the velocity while health
		// drops by 10.
		toClient.println("HitNotify,6.0_0.0_0.0");
		waitFor(() -> player.getHealth() == health - 10);
		assertEquals(vx + 6, player.getVelocity().x, 0.001);
	}

	@Test
	public void scoredLinesCountOnTheHud() throws Exception {
		// Red scores once and Blue twice. The lines are read in order on one loop, so bluescore
		// reaching 2 means the Red line was handled too.
		toClient.println("Scored,Red");
		toClient.println("Scored,Blue");
		toClient.println("Scored,Blue");
		waitFor(() -> {
			try {
				return score("bluescore") == 2;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(1, score("redscore"));
	}
}

/*
 * Opens a real 900x600 LWJGL display and types into the LoadingScreen's server IP field with
 * java.awt.Robot, stepping frames by hand. It checks that a key held for many frames is taken
 * once, and that keys pressed and released between two frames are all taken in order.
 */
package ixlalin.game;

import static org.junit.Assert.assertEquals;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.junit.Assume;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * The loading screen in a real LWJGL window, typed into through the X server.
 */
public class LoadingScreenTest {

	/**
	 * Each frame pumps the window's messages before update so that Robot's key events reach
	 * LWJGL's input, then sleeps about one 60 Hz frame.
	 */
	static void frames(LoadingScreen screen, int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			Display.processMessages();
			screen.update();
			Thread.sleep(16);
		}
	}

	@Test
	public void serverIpFieldTakesEachKeyPressOnce() throws Exception {
		Assume.assumeFalse("LWJGL 2.9.3 ships no arm64 Linux natives", System.getProperty("os.arch").equals("aarch64"));
		// Natives load from the same APPDATA folder that Main.copyAllNatives fills.
		System.setProperty("org.lwjgl.librarypath", System.getenv("APPDATA") + "/ixlalin/natives/");
		Display.setDisplayMode(new DisplayMode(900, 600));
		Display.create();
		try {
			TextureManager.loadTextures();
			LoadingScreen screen = new LoadingScreen(new GameScreen(false), null);
			Robot robot = new Robot();
			robot.mouseMove(Display.getX() + 450, Display.getY() + 300);
			frames(screen, 10);

			// The 5 key stays down across 30 frames, yet only one character may appear.
			robot.keyPress(KeyEvent.VK_5);
			frames(screen, 30);
			robot.keyRelease(KeyEvent.VK_5);
			frames(screen, 5);
			assertEquals("a key held over many frames", "5", screen.serverIP);

			// All three keys go down and up before any frame runs, so update must drain every
			// queued event in one pass to get "7.8".
			for (int key : new int[] { KeyEvent.VK_7, KeyEvent.VK_PERIOD, KeyEvent.VK_8 }) {
				robot.keyPress(key);
				robot.keyRelease(key);
			}
			frames(screen, 5);
			assertEquals("keys typed within a frame", "57.8", screen.serverIP);
		} finally {
			Display.destroy();
		}
	}
}

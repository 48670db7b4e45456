/*
 * Hosts the game inside an applet: init prepares the native library folder and a log file, then
 * adds a canvas whose arrival in the component tree starts the game on its own thread with the
 * LWJGL display parented to that canvas, and whose removal ends the loop and waits for that
 * thread. Game's constructor runs the whole game loop, so the thread lives as long as the game
 * does.
 */
package ixlalin;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;

public class GameApplet extends Applet {

	private static final long serialVersionUID = 1L;
	Canvas display_parent;
	Thread gameThread;

	int width = 1200;
	int height = 800;

	public void startLWJGL() {
		System.out.println("Hello2");
		gameThread = new Thread(new Runnable() {
			public void run() {
				try {
					System.out.println("Helloparent");
					// setParent has to come before Game, whose constructor creates the display; if
					// it throws, the stack trace is printed and the game still starts.
					Display.setParent(display_parent);
				} catch (LWJGLException e) {
					e.printStackTrace();
				}
				new Game(true, width, height);
			}
		});
		System.out.println("Hello after thread before start");
		gameThread.start();
	}

	private void stopLWJGL() {
		try {
			// Ends the game loop, so the join below returns or Game's System.exit ends the process.
			Game.close = true;
			if (gameThread != null) {
				gameThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("Stopping :(");
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
		remove(display_parent);
		super.destroy();
		System.out.println("Clear up");
	}

	@Override
	public void init() {
		
		Main.copyAllNatives();
		
		System.setProperty("org.lwjgl.librarypath", System.getenv("APPDATA") + "/ixlalin/natives/");
		Logger.setTextFile(System.getenv("APPDATA") + "/ixlalin/err.log");
		
		setSize(width, height);
		setLayout(new BorderLayout());
		try {
			display_parent = new Canvas() {
				private static final long serialVersionUID = 1L;

				@Override
				public void addNotify() {
					super.addNotify();
					// Starting here rather than in init means the canvas already has its native
					// peer when LWJGL attaches to it.
					startLWJGL();
				}

				@Override
				public void removeNotify() {
					stopLWJGL();
					super.removeNotify();
				}
			};
			display_parent.setSize(width, height);
			add(display_parent);
			display_parent.setFocusable(true);
			display_parent.requestFocus();
			display_parent.setIgnoreRepaint(true);

		} catch (Exception e) {
			System.err.println(e);
			throw new RuntimeException("Unable to create display");
		}
	}
}

// Stands in for the browser that hosts the applet; run it from the built jar as the README shows.
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ixlalin.GameApplet;

/**
 * Stands in for the browser that hosts GameApplet: a Frame holding the applet, init() before the
 * frame is shown and start() after.
 */
public class AppletHost {
	public static void main(String[] args) {
		Frame frame = new Frame("Ixlalin");
		GameApplet applet = new GameApplet();
		frame.add(applet);
		applet.init();
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.start();
	}
}

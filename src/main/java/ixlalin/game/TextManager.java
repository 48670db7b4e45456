package ixlalin.game;

import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.util.ResourceLoader;

public class TextManager {
	static AngelCodeFont font;
	/**
	 * Load the properties of font.
	 */
	public static void init(){
		if(!GameScreen.serverRun){
			try {
			font = new AngelCodeFont("RegularFont", ResourceLoader.getResourceAsStream("fonts/myfont.fnt"), 
					ResourceLoader.getResourceAsStream("fonts/myfont_0.png"));
			} catch (SlickException e2) {
				e2.printStackTrace();
			}
		}
	}
	/**
	 * Draw a string on screen
	 * @param x X position in the image
	 * @param y Y position in the image
	 * @param text The text to be draw
	 * @param color The color of the text
	 */
	public static void drawString(int x, int y, String text, Color color){
		font.drawString(x, y, text, color);
	}
}

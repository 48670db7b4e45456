package ixlalin.adapter;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.opengl.Texture;

import ixlalin.game.TextManager;
import ixlalin.game.TextureManager;

public class Button {
	
	int x,y,wid,hei;
	ActionListener listener;
	String text; ///< the text on the button
	boolean grayed;
	
	///< the time spent waiting until a user can click a button,
	/// prevents abundant clicks when the user thinks they need to repeatedly click a button
	long waitTime;
	
	static Texture back;
	
	/**
	 * creates the button listener
	 * @param wid half-width
	 * @param hei half-height
	 * @param t text to write on button 
	 */
	public Button(int x, int y, int wid, int hei, String t){
		this.x = x;
		this.y = y;
		this.wid = wid;
		this.hei = hei;
		text = t;
		// Empty default lets click run before setActionListener is called.
		listener = new ActionListener(){
			@Override
			public void actionPerformed(){}
		};
	}
	
	/**
	 * Loads all generic button textures
	 */
	public static void loadButtonTextures(){
		back = TextureManager.find("buttonnotext");
	}
	
	/**
	 * Draws the button texture and its text
	 */
	public void drawButton(){
		// Static and shared; loadButtonTextures must run before the first draw.
		back.bind();
		GL11.glLoadIdentity();
		GL11.glTranslatef(x,y,0);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glColor3f(1,1,1);
		drawQuadTexCoords(wid, hei);
		GL11.glEnd();
		GL11.glLoadIdentity();
		
		// Black text, then white offset 2 pixels as a shadow; grayed buttons show only the black.
		TextManager.drawString(x-wid+10, y-hei+10, text, Color.black);
		if(!grayed){
			TextManager.drawString(x+2-wid+10, y+2-hei+10, text, Color.white);
		}
		
	}
	
	/**
	 * Draws a quad with min and max tex coords
	 * 
	 * @param wid width of quad
	 * @param height height of quad
	 */
	public void drawQuadTexCoords(int wid, int height){
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(wid, height);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(-wid, height);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(-wid, -height);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(wid, -height);
	}

	public void click(Point pos) {
		// Becomes milliseconds since the previous click; the first click sees the whole clock
		// value.
		waitTime = System.currentTimeMillis()-waitTime;
		// Hit area is the drawn quad, x ± wid: x 400 with wid 100 accepts 301 to 499.
		if(!grayed&&waitTime>100&&pos.x>x-wid&&pos.x<x+wid&&pos.y>y-hei&&pos.y<y+hei)
			listener.actionPerformed();
		// Stamped even on misses, so any click within 100 ms of another is ignored.
		waitTime = System.currentTimeMillis();
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setGrayed(boolean b) {
		grayed = b;
	}

}

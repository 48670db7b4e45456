/*
 * Shows a start screen with a progress bar for the world's chunk-loading job, a pulsing title,
 * three buttons and a server address typed from the keyboard. The constructor sets up the buttons.
 * SinglePlayer turns on chunk saving and fires the change-window listener, MultiPlayer fires that
 * listener only once the world holds a chunk, and Connect starts a background connection. update()
 * animates the title, passes left-clicks to the buttons and turns key events into the address, and
 * render() draws everything from these same fields.
 */
package ixlalin.game;

import static org.lwjgl.opengl.GL11.*;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.newdawn.slick.Color;
import org.newdawn.slick.opengl.Texture;

import ixlalin.Game;
import ixlalin.adapter.ActionListener;
import ixlalin.adapter.Button;
import ixlalin.adapter.Job;
import ixlalin.adapter.Point;
import ixlalin.network.Client;

public class LoadingScreen implements Screen {
	Texture logoTex, startButtonTex;
	/**
	 * Pulse factor for the title: update moves it by 0.005 per call, bouncing between roughly 1
	 * and 1.2, and render draws the title at three times this.
	 */
	float scale =1;
	/**
	 * grow is the pulse direction; single records which play button was clicked and is read
	 * through getSinglePlayer.
	 */
	boolean grow, single;
	ActionListener changeWindowListener;
	GameScreen gameScreen;
	Button singlePlayer, multiPlayer, connect;
	Job loadingJob;
	Client client;
	/**
	 * Filled from key events in update, passed to the client by tryServer and replaced by
	 * setClient.
	 */
	String serverIP = "";
	public LoadingScreen(GameScreen gameScreen, Client client){
		this.client = client;
		Button.loadButtonTextures();
		logoTex = TextureManager.find("wonslogo");
		singlePlayer = new Button(Game.width/2-120,Game.height-50,100,30,"SinglePlayer");
		multiPlayer = new Button(Game.width/2+120,Game.height-50,100,30,"MultiPlayer");
		connect = new Button(Game.width-100,370,100,30,"Connect");
		singlePlayer.setActionListener(new ActionListener(){
			@Override
			public void actionPerformed() {
				gameScreen.setSaveChunksToggle(true);
				single = true;
				// setChangeWindowListener must have been called before either play button is
				// clicked.
				changeWindowListener.actionPerformed();
			}
		});
		multiPlayer.setActionListener(new ActionListener(){
			@Override
			public void actionPerformed() {
				// Because the action checks isReady itself, switching screens needs at least one
				// loaded chunk whatever the button shows.
				if(gameScreen.getWorld().isReady()){
					single = false;
					changeWindowListener.actionPerformed();
				}
			}
		});
		connect.setActionListener(new ActionListener(){
			@Override
			public void actionPerformed() {
				tryServer();
			}
		});
		// Stays grayed until update sees the world ready.
		multiPlayer.setGrayed(true);
		this.gameScreen = gameScreen;
		loadingJob = new Job(gameScreen.getWorld().loadChunks());
	}
	@Override
	/**
	 * Draw all loading stuff, loaded percentage, button, text and background 
	 */
	public void render() {
		{
			glClear(GL_COLOR_BUFFER_BIT);
			glLoadIdentity();
			glEnable(GL_TEXTURE_2D);
			Color.white.bind();
			ShaderManager.startShader("colorshader");
			
			
			glBegin(GL_QUADS);
			glColor3f(1, 1, 1);
			drawQuad(Game.width, Game.height);	
			glEnd();
			
			glLoadIdentity();
			// Centres a bar that is progress*400 pixels wide. Example: with progress 0.5 and a
			// width of 800 it is 200 wide and starts at 400-100 = 300, so it spans 300 to 500 at y
			// 400.
			glTranslatef(Game.width/2-(int)(loadingJob.getProgress()*400)/2, 400, 0);

			glBegin(GL_QUADS);
			glColor3f(0.6f, 0, 0);
			drawQuad((int)(loadingJob.getProgress()*400), 30);	
			glEnd();
			ShaderManager.startShader("hudShader");
			
			singlePlayer.drawButton();
			multiPlayer.drawButton();
			connect.drawButton();
			
			glLoadIdentity();
			glTranslatef(Game.width/2, 0, 0);
			// The translate, scale and translate-back steps make the title grow about the
			// horizontal centre and y 0, so at scale 1.1 the text is 3.3 times its size.
			glScalef(scale*3, scale*3, 1);
			glTranslatef(-Game.width/2, 0, 0);
			
			// The black copy is offset 2 px as a shadow and drawn first so that the white text
			// covers it.
			TextManager.drawString(388, 48, "Ixlalin", Color.black);
			TextManager.drawString(390, 50, "Ixlalin", Color.white);
			glLoadIdentity();
			// The loading status is shown only while the client has a server.
			if(client.getMyServer()!=null){
				if(!gameScreen.getWorld().isReady()){
					TextManager.drawString(Game.width/2-122, 450, "Loading", Color.black);
					TextManager.drawString(Game.width/2-120, 452, "Loading", Color.red);
				}
				else{
					TextManager.drawString(Game.width/2-122+20, 450, "Loaded", Color.black);
					TextManager.drawString(Game.width/2-120+20, 452, "Loaded", Color.red);
				}
			}
			TextManager.drawString(62, 350, "Server IP: ", Color.black);
			TextManager.drawString(60, 352, "Server IP: ", Color.red);
			TextManager.drawString(352, 350, serverIP, Color.black);
			TextManager.drawString(350, 352, serverIP, Color.red);
		}	
	}
	/**
	 * Draw quad on given corners
	 * @param wid
	 * @param height
	 */
	public void drawQuad(int wid, int height) {
		// One corner sits at the origin and the opposite one at (wid, height). The current
		// translation places the quad.
		glVertex2f(wid, height);
		glVertex2f(0, height);
		glVertex2f(0, 0);
		glVertex2f(wid, 0);
	}
	/**
	 * Draw textured quad on given corners
	 * @param wid
	 * @param height
	 */
	public void drawQuadTexCoords(int wid, int height) {
		// Centred on the origin, so wid and height are half-extents, and the whole texture is
		// mapped across the quad.
		glTexCoord2f(1, 1);
		glVertex2f(wid, height);
		glTexCoord2f(0, 1);
		glVertex2f(-wid, height);
		glTexCoord2f(0, 0);
		glVertex2f(-wid, -height);
		glTexCoord2f(1, 0);
		glVertex2f(wid, -height);
	}
	@Override
	/**
	 * Add clicks to objects, and type IP
	 */
	public void update() {
		// The bounds are checked before stepping, so scale can overshoot by one step, reaching
		// about 1.205 or 0.995.
		if(scale>1.2){
			grow = false;
		}
		if(scale<1){
			grow = true;
		}
		if(grow) scale+=0.005d;
		else scale-=0.005d;
		if(Mouse.isButtonDown(0)){
			// Flips the mouse y coordinate to a top-left origin for the buttons: with a height of
			// 600, a mouse y of 100 becomes 500. The button state is polled, so a held button
			// clicks on every update.
			Point mouse = new Point(Mouse.getX(),Game.height-Mouse.getY(),0);
			singlePlayer.click(mouse);
			multiPlayer.click(mouse);
			connect.click(mouse);
		}
		while(Keyboard.next()){
			int key = Keyboard.getEventKey();
			// Each key press is one event; its release is skipped.
			if(Keyboard.getEventKeyState()){
				// The LWJGL codes from KEY_1 to KEY_0 are contiguous, so this range covers the
				// digit row, and getKeyName gives the digit itself.
				if(key>=Keyboard.KEY_1&&key<=Keyboard.KEY_0){
					serverIP+=Keyboard.getKeyName(key);
				}
				if(key==Keyboard.KEY_PERIOD){
					serverIP+=".";
				}
				// Backspace does nothing on an empty address.
				if(key==Keyboard.KEY_BACK&&serverIP.length()>0){
					serverIP = serverIP.substring(0, serverIP.length()-1);
				}
				// Return does the same as clicking Connect.
				if(key==Keyboard.KEY_RETURN){
					tryServer();
				}
				System.out.println(key);
			}
		}
		// Once the world is ready this never grays the button again.
		if(gameScreen.getWorld().isReady()) multiPlayer.setGrayed(false);
	}
	/**
	 * Try to connect to the server
	 */
	private void tryServer(){
		// Runs on its own thread so update and render keep going. Connect stays grayed until
		// startClient and createMessageLoop both return.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				connect.setGrayed(true);
				client.startClient(serverIP);
				client.createMessageLoop();
				connect.setGrayed(false);
			}
		});
		t.start();
		
	}
	@Override
	/**
	 * Set change window listener
	 */
	public void setChangeWindowListener(ActionListener al) {
		changeWindowListener = al;
		
	}
	@Override
	public void load() {
		
	}
	/**
	 * Returns true if games as singleplayer
	 * @return
	 */
	public boolean getSinglePlayer(){
		return single;
	}
	/**
	 * Set a new client for this loading screen
	 * @param client
	 */
	public void setClient(Client client){
		this.client = client;
		// The typed address is replaced by the new client's address.
		serverIP = client.getServerIP();
	}
}

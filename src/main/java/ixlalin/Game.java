package ixlalin;

import static org.lwjgl.opengl.GL11.*;

import java.util.HashMap;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.util.glu.GLU;

import ixlalin.adapter.ActionListener;
import ixlalin.game.GameScreen;
import ixlalin.game.LoadingScreen;
import ixlalin.game.Screen;
import ixlalin.game.ShaderManager;
import ixlalin.game.SoundManager;
import ixlalin.game.TextManager;
import ixlalin.game.TextureManager;
import ixlalin.game.objects.Cube;
import ixlalin.network.Client;

/**
 * Runs the whole game inside the constructor: set-up, main loop, then shutdown. It never returns,
 * because it ends with System.exit.
 */
public class Game {
	public static int width = 900;
	public static int height = 600;
	public static int oldwidth = width;
	public static int oldheight = height;
	public static volatile boolean close = false;
	
	long time;
	HashMap<String, Screen> screens;
	Screen curScreen;
	
	Client client;
	boolean f11Down;
	
	public Game(boolean applet, int width, int height){
		Game.width = width;
		Game.height = height;
		
		oldheight = height;
		oldwidth = width;
		
		// Must be set before Display.create loads LWJGL. It points at the directory that
		// Main.copyAllNatives fills.
		System.setProperty("org.lwjgl.librarypath", System.getenv("APPDATA") + "/ixlalin/natives/");

		try {
			Display.setDisplayMode(new DisplayMode(width, height));
			Display.setTitle("Hello World");
			Display.create();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Starts in 2D pixel coordinates for the loading screen. initGL replaces this once the
		// game screen takes over.
		initGL2D();
		
		TextureManager.loadTextures();
		TextManager.init();
		Cube.loadCubeProperties();
		
		//Create screens
		createScreens();
		
		//Create shaders
		new ShaderManager("texShader");
		new ShaderManager("colorshader");
		new ShaderManager("deathshader");
		new ShaderManager("cubeShader");
		new ShaderManager("hudShader");
		
		//Start shaders
		ShaderManager.startShader("texShader");
		
		// Connect client
		client = new Client((GameScreen)screens.get("GameScreen"), null);
		
		((LoadingScreen) screens.get("LoadingScreen")).setClient(client);
		
		Display.setTitle("Ixlalin");

		System.out.println("About to load sound");
		SoundManager.loadSfx();
		System.out.println("Finished loading sound");
		
		// Main loop
		while(!Display.isCloseRequested() && !close) {
			// time holds the previous frame's start, so after the subtraction it holds that
			// frame's length. For example, starts at 1000 and 1017 show 17. On the first pass time
			// is 0, so the full clock value shows.
			time = System.currentTimeMillis() - time;
			Display.setTitle("Ixlalin" + time);
			time = System.currentTimeMillis();
			curScreen.render();
			curScreen.update();
	
			Display.update();
			f11Key();
			// Caps the loop at 60 frames per second.
			Display.sync(60);
		}
		//Save chunks
		if(((GameScreen)screens.get("GameScreen")).getSaveToggle()) ((GameScreen)screens.get("GameScreen")).getWorld().saveChunks(false);
		
		Display.destroy();
		AL.destroy();
		
		client.sendMessage("Disconnect", ((GameScreen)screens.get("GameScreen")).getPlayer().getId());
		
		System.exit(0);
		
	}

	// Toggles fullscreen and picks a matching display mode, once per press of F11
	private void f11Key(){
		boolean wasDown = f11Down;
		f11Down = Keyboard.isKeyDown(Keyboard.KEY_F11);
		if(f11Down && !wasDown){
			
			try {
				boolean oldDisplayFull = Display.isFullscreen();
				Display.setFullscreen(!Display.isFullscreen());
				DisplayMode[] dms = Display.getAvailableDisplayModes();
				for(DisplayMode dm: dms){
					// Takes the first mode whose fullscreen capability matches the new state and
					// is at most 100 pixels narrower than the start width. With oldwidth 900,
					// widths from 800 up qualify. If nothing matches, the mode and width/height
					// stay unchanged.
					if(dm.isFullscreenCapable() == !oldDisplayFull && dm.getWidth() >= oldwidth-100){
						width = dm.getWidth();
						height = dm.getHeight();
						Display.setDisplayMode(dm);
						break;
					}
				}
				// Rebuilds the viewport and projection for the new width and height: the loading
				// screen keeps its 2D set-up.
				if(curScreen instanceof LoadingScreen) initGL2D();
				else initGL();
			} catch (LWJGLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 3D set-up used by the game screen. The process exits here if EXT_framebuffer_object is
	 * absent.
	 */
	public void initGL() {
		GL11.glViewport(0, 0, width, height);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glEnable(GL_TEXTURE_2D);
		GL11.glLoadIdentity();
		// Float division keeps the aspect fractional, e.g. 900/600 gives 1.5. The clip range is
		// 0.1 to 10000.
		GLU.gluPerspective(45.0f, width / (float) height, .1f, 10000.0f);

		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glEnable(GL11.GL_CULL_FACE);

		GL11.glShadeModel(GL11.GL_SMOOTH); // Enables Smooth Color Shading
		GL11.glClearColor(0f, 0f, 0f, 0f);// This Will Clear The Background
											// Color To Black
		GL11.glClearDepth(1.0); // Enables Clearing Of The Depth Buffer
		GL11.glEnable(GL11.GL_DEPTH_TEST); // Enables Depth Testing
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		GL11.glDepthFunc(GL11.GL_LEQUAL); // The Type Of Depth Test To Do
		GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST); // Really
																			// Nice
																			// Perspective
																			// Calculations

		// Check for FrameBuffer Objects
		if (!GLContext.getCapabilities().GL_EXT_framebuffer_object) {
			System.out.println("FBO not supported!!!");
			System.exit(0);
		}
	}
	
	public void initGL2D() {
        GL11.glEnable(GL_TEXTURE_2D);
        GL11.glShadeModel(GL_SMOOTH);
        glDisable(GL_DEPTH_TEST);
        glDisable(GL_LIGHTING);
 
        //Clears the screen
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GL11.glClearDepth(1.0);
 
        //Enables transparency
        GL11.glEnable(GL_BLEND);
        GL11.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
 
        //Sets the view size same as the window size
        glViewport(0,0,width,height);
        
        //Sets to modelview matrix
        glMatrixMode(GL_MODELVIEW);
        
        //Sets to projection matrix
        glMatrixMode(GL_PROJECTION);
        glLoadIdentity();
 
        //Reads in the matrix and creates the new matrix based on told info
        GL11.glOrtho(0, width, height, 0, 1, -1);
 
        //Sets back to normal matrix, for clean up
        glMatrixMode(GL_MODELVIEW);
        
        System.out.println(glGetString(GL_VENDOR) +" GL "+ glGetString(GL_VERSION));
        
    }

	/**
	 * client is still null here. The constructor hands it to LoadingScreen later through
	 * setClient.
	 */
	public void createScreens(){
		screens = new HashMap<String, Screen>();
		
		//Load main game screen
		screens.put("GameScreen", new GameScreen(false));
		
		//Load the loading screen and specify what to do when it is done
		LoadingScreen loadScreen = new LoadingScreen((GameScreen)screens.get("GameScreen"), client);
		loadScreen.setChangeWindowListener(new ActionListener(){

			@Override
			public void actionPerformed() {
				// Loads the game screen, makes it current, then switches to the 3D projection.
				screens.get("GameScreen").load();
				curScreen = screens.get("GameScreen");
				initGL();
			}
			
		});
		
		screens.put("LoadingScreen", loadScreen);
		curScreen = screens.get("LoadingScreen");
		curScreen.load();
	}
	
}

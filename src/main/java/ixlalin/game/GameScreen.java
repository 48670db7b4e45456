package ixlalin.game;

import java.awt.event.ActionEvent;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Timer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Matrix;
import org.lwjgl.util.vector.Matrix4f;

import ixlalin.Game;
import ixlalin.Logger;
import ixlalin.adapter.ActionListener;
import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.objects.Bullet;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;
import ixlalin.game.objects.GameObject;
import ixlalin.game.objects.Mob;
import ixlalin.game.objects.Player;

/**
 * One game view; the static serverRun decides whether mobs attack players or chase the local
 * player.
 */
public class GameScreen implements Screen {

	static final int chunkRadius = 1000;
	public static final int chunkSize = 2000;
	World world;
	
	///< for testing purposes, only save if set to true
	boolean saveChunksToggle = false;
	
	/**
	 * Static, so the last GameScreen constructed decides server or client behaviour for all of
	 * them.
	 */
	public static boolean serverRun;
	
	// accessed from several threads, guarded by synchronized blocks
	HashMap<String,GameObject> mobs;
	
	// the player
	Player player;
	
	int renderDist = 2;
	/**
	 * Update calls left before F can change renderDist again.
	 */
	int waitRenderDistTime = 0;
	
	ActionListener changeWindowListener;
	java.awt.event.ActionListener bulletCollisionListener;
	Timer mobTimer;
	
	/**
	 * Create a game screen where:\n
	 * 		the mobs are initialized\n
	 * 		player is initialized\n
	 * 		bullet collision listener is initialized\n
	 * 		world is initialized\n
	 * are loaded and the default renderdist is set\n
	 * 
	 * @param screenServerRun whether this screen runs on the server
	 */
	public GameScreen(boolean screenServerRun){
		serverRun = screenServerRun;
		player = new Player();
		mobs = new HashMap<String,GameObject>();
		// Does nothing until setBulletCollisionListener replaces it.
		bulletCollisionListener = new java.awt.event.ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0){
				
			}
		};
		
		world = new World();
		
		// A non-numeric RENDER_DISTANCE makes Integer.parseInt throw here.
		String dist = Logger.getClientProperty("RENDER_DISTANCE");
		if(dist!=null)
			renderDist = Integer.parseInt(dist);
		
		// Bullet is given this same map, the one guarded by synchronized blocks.
		Bullet.setMobList(mobs);
		
		// On clients this reads the GL modelview, so a GL context must already exist.
		calculateInvCamera();
	}
	
	/**
	 *{@inheritDoc}
	 */
	@Override
	public void render(){
		renderWorld();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void update(){
		keyboard();
		mouse();
		updateWorld();
		
		player.update(world);
		
		// getChunk will cause the chunk that the player is standing on to load if it isn't already
		getChunk(player.getChunkCoords());
	}
	
	/**
	 *{@inheritDoc}
	 * 
	 * starts the save and mob timers and loads the world
	 */
	@Override
	public void load(){

		Mouse.setGrabbed(true);
		
		// Fires every 100000 ms on the Swing thread and reads saveChunksToggle each time, so
		// saving can be turned on later.
		Timer saveTimer = new Timer(100000,new java.awt.event.ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if(saveChunksToggle)
					world.saveChunks(true);
			}
			
		});
		saveTimer.start();
		
		// for testing purposes only save chunks if on world thread
		if(saveChunksToggle){
			//for testing purposes only generate mobs only if on world thread
			mobTimer = new Timer(3000,new java.awt.event.ActionListener(){
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Every 3000 ms a 30% chance; the cap of 20 counts every map entry,
							// bullets and players included.
							if(Math.random()>0.7&&getMobs().size()<20){
								Mob m = new Mob(Cube.getOnTopOfRandomChunk(getWorld()));
								// Runs on the Swing thread, hence the locking addToMobs.
								addToMobs(m.getId(),m);
							}
						}
						
					});
			
			if(!serverRun) // the server doesn't start the mob timer until play is hit
				mobTimer.start(); 
		}
		// gives the player chunk room
		if(!world.isReady())
			world.loadWorld();
		
		if(ShaderManager.getShader("colorshader")!=0)
			ShaderManager.startShader("colorshader");
	}
	
	/**
	 * Returns a chunk at chunkCoords, generate the chunk
	 * if it doesn't currently exist<br>
	 * @param chunkCoords the coordinates of the chunk to retrieve
	 * @return the chunk at chunkCoords
	 */
	public Chunk getChunk(Point chunkCoords){
		// Missing coordinates get an empty Chunk stored before the lookup.
		if(!world.containsKey(chunkCoords)){
			world.put(chunkCoords, new Chunk());
		}
		return world.get(chunkCoords);
	}
	
	/**
	 * Update the entire world.<br>
	 * Go through all mobs, updating and deleting them.<br>
	 * Update the world (world contains mobs).<br>
	 * Clean up the bullets on the mob list
	 */
	public void updateWorld(){

		synchronized (mobs) {
			Iterator<GameObject> it = mobs.values().iterator();
			while(it.hasNext()){
				GameObject obj = it.next();
				
				obj.update(world);

				// A removed object still attacks or moves for the rest of this pass.
				if(obj.toBeDeleted())
					it.remove();
				
				if(obj instanceof Mob){
					Mob mob = (Mob)obj;
					
					// servers handle mob-player attacks
					if(serverRun)
						mob.attackPlayer(mobs, bulletCollisionListener, serverRun);
					
					// clients move mobs towards the local player
					else if(!serverRun)
						mob.moveTowards(bulletCollisionListener,player, serverRun);
				}
			}
		}
		if(!serverRun&&world.needsToBeUpdated())
			world.updateLists();
		
		checkBulletCollisions();
		
	}
	
	/**
	 * Renders the world from anyone's perspective
	 * Renders all chunks within a radius of renderDist<br>
	 * 	  from the position of position<br>
	 * Renders all mobs<br>
	 * Renders the player HUD<br>
	 * gets the inverse of the camera matrix for frustum culling<br>
	 * loads the matrix with position<br>
	 */
	private void renderWorld(){
		// clear color buffer 3d mode, clear the depth buffer
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		
		// load identity matrix to undo camera movement that the lookat created
		GL11.glLoadIdentity();

		ShaderManager.startShader("colorshader");
		
		// render the crosshair
		TextureManager.bindTexture("sheet");
		// Drawn under the identity matrix at z -10, before lookAt, so the crosshair stays fixed on
		// screen.
		GL11.glBegin(GL11.GL_LINES);
			GL11.glColor3f(1,1,1);
			GL11.glVertex3d(-0.1,0,-10);
			GL11.glVertex3d(0.1,0,-10);
			GL11.glVertex3d(0,0.1,-10);
			GL11.glVertex3d(0,-0.1,-10);
		GL11.glEnd();
		
		// render the position of the player
		player.render();
		player.lookAt();
		
		// Must follow lookAt so the inverse matches this frame's camera.
		calculateInvCamera();
		ShaderManager.startShader("colorshader");
		
		// render player cube
		if(player.getCurrentBlock()!=null)
			player.getCurrentBlock().drawHoverCube(GL11.GL_QUADS);
		
		synchronized (mobs) {
			
			// render the other objects
			Iterator <GameObject> iter =  mobs.values().iterator();
			while(iter.hasNext()){
				GameObject m = iter.next();
				
				// The local player is already drawn by player.render above.
				if(!m.getId().equals(player.getId()))
					m.render();
			}
		}
		
		// Reset and reapply the camera so chunks start from it whatever mob rendering left.
		GL11.glLoadIdentity();
		
		player.lookAt();
		
		// Change to death shader if dead
		if(player.getHealth()>0)
			ShaderManager.startShader("texShader");
		else
			ShaderManager.startShader("deathshader");
		
		world.renderChunks(renderDist,player);
		
		// render selection cube and other user interface elements
		player.renderHud();
	}
	
	/**
	 * Generates the inverse of the camera matrix for the
	 * 	frustum culling in the shaders
	 */
	private void calculateInvCamera(){
		// client only
		if(!serverRun){
			// 64 floats are allocated but only 16 used; after store and flip the limit is 16, so
			// only the matrix reaches the shader.
			FloatBuffer buf = BufferUtils.createFloatBuffer(16*4);
			GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, buf);
			
			Matrix view = new Matrix4f();
			view.load(buf);
			
			view = view.invert();
			
			FloatBuffer buf2 = BufferUtils.createFloatBuffer(16*4);
			buf2.clear();
			
			view.store(buf2);
			buf2.flip();
			
			ShaderManager.setInvCamera(buf2);
		}
	}
	
	/**
	 * navigates the player based on key input
	 */
	private void keyboard(){
		// forward and back
		if(Keyboard.isKeyDown(Keyboard.KEY_S)){
			// Checked before W, so holding both moves back; A likewise wins over D.
			player.moveBack();
		
			player.findCurrentBlock(world);
		}
		else if(Keyboard.isKeyDown(Keyboard.KEY_W)){
			player.moveForward();
		
			player.findCurrentBlock(world);
		}	
		// strafing
		if(Keyboard.isKeyDown(Keyboard.KEY_A)){
			player.strafeLeft();
			
			player.findCurrentBlock(world);
		}
		else if(Keyboard.isKeyDown(Keyboard.KEY_D)){		
			player.strafeRight();
			
			player.findCurrentBlock(world);
		}
		
		// halt momentum
		if(!Keyboard.isKeyDown(Keyboard.KEY_S)&&!Keyboard.isKeyDown(Keyboard.KEY_W)
				&&!Keyboard.isKeyDown(Keyboard.KEY_A)&&!Keyboard.isKeyDown(Keyboard.KEY_D)){
			// Space does not count as movement here, so jumping alone still calls stop.
			player.stop();
		}
		if(Keyboard.isKeyDown(Keyboard.KEY_SPACE)){
			player.jump();
			
			player.findCurrentBlock(world);
		}
		if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)){
			Game.close = true;
		}
		if(Keyboard.isKeyDown(Keyboard.KEY_F)&&waitRenderDistTime<=0){
			// 30 update calls between presses; 5 wraps to 1, and the value is saved at once.
			waitRenderDistTime = 30;
			renderDist++;
			if(renderDist>5)
				renderDist = 1;
			Logger.writeClientProperty("RENDER_DISTANCE", renderDist+"");
		}
		if(waitRenderDistTime>0)
			waitRenderDistTime--;
	}
	
	/**
	 * Pitch and Yaw Player
	 * Highlight Current Block
	 */
	private void mouse(){
		player.handleMouse(world);
		
	}

	@Override
	public void setChangeWindowListener(ActionListener listener) {
		changeWindowListener = listener;
	}
	
	public World getWorld(){
		return world;
	}
	
	public Player getPlayer(){
		return player;
	}

	public void setSaveChunksToggle(boolean b) {
		saveChunksToggle = b;
	}

	/**
	 * adds mob to the hashmap with id at mob
	 * @param id id of the mobs
	 * @param mob the mob to add
	 */
	public void addToMobs(String id, GameObject mob){
		synchronized (mobs) {
			mobs.put(id, mob);
		}
	}
	
	/**
	 * removes mob at id 
	 * @param id id of the mob to remove
	 */
	public void removeMob(String id){
		synchronized (mobs) {
			
			// do we exist at id?
			if(mobs.containsKey(id)){
				
				// get our object from the hashmap
				GameObject obj = mobs.get(id);
				
				// attempt to close our sound resource if a mob
				if(obj instanceof Mob)
					((Mob)obj).sound.stop();
				
				// delete this object
				obj.toBeDeleted(true);
			}
		}
	}
	
	/**
	 * creates a mob and adds them to the list if it doesn't currently exist\n
	 * updates the position given a vector3d velocity
	 * 
	 * @param id id of the mobs 
	 * @param pos position of the mob
	 * @param vel velocity of the mob
	 * @param hasFlag do they have the flag
	 */
	public void updateMob(String id, PointF pos, PointF vel, int hasFlag){

		synchronized (mobs) {
			// Only new ids choose a type: ids containing "zombie" become Mob, others GameObject;
			// later calls just overwrite flag, velocity and position.
			if(!mobs.containsKey(id)){
				GameObject obj = null;
				if(id.contains("zombie")){
					obj = new Mob(pos, id);
				}
				else
					obj = new GameObject(pos,id);
				mobs.put(id, obj);
			}
			
			GameObject go = mobs.get(id);
			go.setHasFlag(hasFlag);
			go.setVelocity(vel);
			go.setPosition(pos);
		}
	}
	
	/**
	 * Creates a bullet with id
	 * @param id
	 * @param position
	 * @param vel
	 */
	public void createBullet(String id, PointF position, PointF vel){
		synchronized (mobs) {
			new Bullet(id,position,vel,0);
		}
	}
	
	public void setBulletCollisionListener(java.awt.event.ActionListener listener){
		bulletCollisionListener = listener;
	}
	
	/**
	 * Check if bullets are colliding with anyone
	 * 
	 * bullet vs. objects other than the owner
	 */
	private void checkBulletCollisions(){
		// go through all list of bullet
		// check for intersect with bullet and all objects that are not bullets or the owner
		// delete the bullet and notify the bullet collision listener
		synchronized (mobs) {
			
			for(String bkey: mobs.keySet()){
				// Bullets are found by "Bullet" in the key; an object is skipped as owner when its
				// key is a substring, e.g. "p1" inside "p1Bullet3".
				if(bkey.contains("Bullet")){
					Bullet bull = (Bullet)mobs.get(bkey);
					
					// check for collision with all other objects
					for(String mkey: mobs.keySet()){
						// do not check collision with other bullets here
						if(mkey.contains("Bullet"))
							continue;
						
						// do not check collision with owner
						if(bkey.contains(mkey))
							continue;
						
						GameObject mob = mobs.get(mkey);
						// The bullet is only flagged, so it can hit several objects in this pass;
						// removal happens in updateWorld.
						if(mob.isColliding(bull)){
							bull.toBeDeleted(true);

							// Called while holding the mobs lock; source is the hit key, command
							// the velocity as "x_y_z".
							bulletCollisionListener.actionPerformed(new ActionEvent(mkey,0,bull.getVelocity().toString()));
							
							mob.push(bull.getVelocity());
						}
					}
					// TODO deal with bullet on bullet collisions
				}
			}
		}
	}

	/**
	 * This is the live map; iterate it only inside synchronized (mobs).
	 */
	public HashMap<String, GameObject> getMobs() {
		return mobs;
	}

	public boolean getSaveToggle() {
		return saveChunksToggle;
	}

	/**
	 * Needs load to have run with saveChunksToggle true, which is when mobTimer gets created.
	 */
	public void startEnemyTimer() {
		mobTimer.start();
	}
}

/*
 * Models the local player in a block world: it reads keyboard and mouse input, moves and aims,
 * builds, removes and shoots, and draws its held tool, health bar and score overlay. Each tick,
 * update applies gravity, mode keys and death handling, while handleMouse aims the camera, acts on
 * clicks and re-picks the targeted block. World changes and shots are not applied to other parties
 * directly; they go out through the createdCube, deletedCube and fired listeners. The HUD is
 * compiled into a display list that render rebuilds whenever updatehud is set, and the cooldown
 * counters changeTime, animClick and reviveTime count down once per call.
 */
package ixlalin.game.objects;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.util.glu.GLU.gluLookAt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.Timer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.opengl.SlickCallable;

import ixlalin.Game;
import ixlalin.adapter.MathHelp;
import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.GameScreen;
import ixlalin.game.ShaderManager;
import ixlalin.game.SoundManager;
import ixlalin.game.TextManager;
import ixlalin.game.World;

public class Player extends GameObject implements Serializable {

	/**
	 * Tool modes stored in clickAction; keys 2 and 1 select ATTACK and BUILD in update.
	 */
	public final int ATTACK = 1;
	public final int BUILD = 0;

	private static final long serialVersionUID = 1L;
	int bluescore, redscore;
	transient Cube currentBlock;
	transient int changeTime;
	private transient int animClick, gunRotationAnim, clickAction;
	/**
	 * Ticks after a respawn during which push is ignored.
	 */
	int reviveTime = 0;
	int playerDrawList;
	boolean updatehud = true;
	PointF spawnPoint;
	/**
	 * Fires once after death, 6000 ms later, and restores the player at spawnPoint.
	 */
	Timer deathTimer;

	public Player() {
		super();
		velocity = new PointF();
		spawnPoint = new PointF();
		createdCube = new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
			}

		};
		deletedCube = new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
			}

		};
		// respawn at the spawn point once the death delay has passed
		deathTimer = new Timer(6000, new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				deathTimer.stop();
				x = spawnPoint.x;
				y = spawnPoint.y;
				z = spawnPoint.z;
				reviveTime = 100;
				health = 100;
			}

		});
		// Places a new player at offset (100, 100, -100) from its starting position.
		plusEquals(new PointF(100, 100, -100));
	}

	

	/**
	 * Compiles the tool model and health bar into one display list, allocating the list name only
	 * on first use and overwriting it afterwards. The death shader replaces the colour shader
	 * while health is zero or below.
	 */
	private void generateHud() {
		if (playerDrawList == 0)
			playerDrawList = glGenLists(1);
		glNewList(playerDrawList, GL_COMPILE);
		float size = 0.8f;
		float topOfCurrentToolTex = 0;
		if (health > 0)
			ShaderManager.startShader("colorshader");
		else
			ShaderManager.startShader("deathshader");
		if (clickAction == BUILD) {
			glPushMatrix();
			glTranslatef(50.3f, -30.2f, -100 + animClick);
			glRotatef(20, 1, 0, 0);
			drawCube(8, 5, 25, 0);
			glTranslatef(-12, 0, -30);
			drawCube(4, 5, 10, 0);
			glTranslatef(24, 0, 0);
			drawCube(4, 5, 10, 0);
			glPopMatrix();
		}
		if (clickAction == ATTACK) {
			glPushMatrix();
			glTranslatef(50.3f, -30.2f, -100 + animClick);
			glRotatef(20, 1, 0, 0);
			drawCube(5, 5, 25, 0);
			glRotatef(gunRotationAnim, 0, 0, 1);
			glTranslatef(0, 15, -15);
			drawCube(4, 5, 10, 0);
			glTranslatef(0, -30, 0);
			drawCube(4, 5, 10, 0);
			glPopMatrix();
			// Picks the second 0.25-high row of the HUD texture as the tool icon; BUILD keeps row
			// 0.
			topOfCurrentToolTex = 0.25f;
		}
		ShaderManager.startShader("hudShader");
		glTranslatef(-5.3f, 3.2f, 0);
		renderQuad(size, size, PointF.white, topOfCurrentToolTex);
		glTranslatef(5.3f, -3.2f, 0);
		if (health > 0)
			ShaderManager.startShader("colorshader");
		else
			ShaderManager.startShader("deathshader");
		glTranslatef(0, 3.6f, 0);
		// Health bar half-width is health / 30, drawn 3.6 units above the view centre.
		renderQuad(health / 30, 0.3f, PointF.red, 0);
		glTranslatef(0, -3.6f, 0);
		glEndList();
		// Only created outside server runs; renderHud calls it without a check.
		if (!GameScreen.serverRun) {
			callhud = new SlickCallable() {

				@Override
				protected void performGLOperations() throws SlickException {
					ShaderManager.startShader("hudShader");
					Enable2D();
					TextManager.drawString(Game.width - 200, 10, "Score: ",
							Color.white);
					TextManager.drawString(Game.width - 100, 10, redscore + "",
							Color.red);
					TextManager.drawString(Game.width - 70, 10, bluescore + "",
							Color.blue);
					TextManager.drawString(Game.width / 2 - 30, 13, "Health",
							Color.white);
					Disable2D();
				}
			};
		}
	}

	SlickCallable callhud;

	public void lookAt() {
		// A dead player's up vector is the x axis, which rolls the view onto its side.
		if (health > 0)
			gluLookAt(x, y, z, x + facingVector.x, y + facingVector.y, z
					+ facingVector.z, 0.0f, 1.0f, 0.0f);
		else {
			gluLookAt(x, y, z, x + facingVector.x, y + facingVector.y, z
					+ facingVector.z, 1.0f, 0.0f, 0.0f);
		}
	}

	public void update(World chunks) {
		// Gravity of 0.3 per tick; only upward speed is capped, at 10.
		velocity.y -= 0.3f;
		if (velocity.y > 10)
			velocity.y = 10;
		super.update(chunks);
		if (Keyboard.isKeyDown(Keyboard.KEY_2)) {
			updatehud = true;
			this.clickAction = ATTACK;
		}
		if (Keyboard.isKeyDown(Keyboard.KEY_1)) {
			updatehud = true;
			this.clickAction = BUILD;
		}
		if (animClick > 0) {
			updatehud = true;
			animClick--;
		}
		// Rising to y 1000 or above kills the player.
		if (y >= 1000)
			health = 0;
		if (health <= 0) {
			// A carried flag is dropped as a Flag cube at the player's cube cell and announced
			// through createdCube before hasFlag is cleared.
			if (hasFlag != 0) {
				Point coords = getCubeCoords();
				Flag flag = new Flag(coords.x, coords.y, coords.z, hasFlag);
				createCube(chunks, coords, flag);
				createdCube.actionPerformed(new ActionEvent(flag, 0, ""));
				hasFlag = 0;
			}
			// Called on every tick while dead; the timer callback stops it once it fires.
			deathTimer.start();
		}
		if (clickAction == ATTACK)
			gunRotationAnim += 3;
		if (reviveTime > 0)
			reviveTime--;
	}

	public void stop() {
	}

	public void push(PointF velocity) {
		// Knockback is ignored during the post-respawn grace period.
		if (reviveTime <= 0) {
			updatehud = true;
			super.push(velocity);
		}
	}

	public void moveBack() {
		if (health > 0) {
			velocity.x -= facingVector.x * 0.2f;
			velocity.z -= facingVector.z * 0.2f;
		}
	}

	public void jump() {
		if (canJump && health > 0) {
			velocity.y += 10.5f;
			canJump = false;
		}
	}

	public void moveForward() {
		if (health > 0) {
			velocity.x += facingVector.x * 0.2f;
			velocity.z += facingVector.z * 0.2f;
		}
	}

	public void strafeLeft() {
		// Moves at right angles to the yaw: at yAngle 0, strafeLeft adds -forMag to x and nothing
		// to z.
		velocity.x += (float) Math.sin(yAngle - Math.PI / 2.0) * forMag;
		velocity.z -= (float) Math.cos(yAngle - Math.PI / 2.0) * forMag;

	}

	public void strafeRight() {
		velocity.x -= (float) Math.sin(yAngle - Math.PI / 2.0) * forMag;
		velocity.z += (float) Math.cos(yAngle - Math.PI / 2.0) * forMag;
	}

	/**
	 * Searches the player's chunk and its 26 neighbours, stepping along the facing direction up to
	 * 30 times with a step length of 20. It keeps the nearest hit as currentBlock and moves the
	 * hover flag to it. If no chunk yields a hit, the old target loses its hover flag and is
	 * cleared.
	 */
	public void findCurrentBlock(World chunks) {
		Cube c;
		Chunk curChunk;
		boolean succesful = false;
		float distance = 10000;
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				for (int k = -1; k <= 1; k++) {
					Point coord = getChunkCoords().plus(new Point(i, k, j));
					if (chunks.containsKey(coord)) {
						curChunk = chunks.get(coord);
						c = stepToFindBlock(curChunk, this, 30,
								facingVector.times(2));
						if (c != null) {
							float newDistance = PointF.distance(this, c.position);
							if (newDistance < distance) {
								if (currentBlock != null)
									currentBlock.hover = false;
								c.hover = true;
								currentBlock = c;
								distance = newDistance;
								succesful = true;
							}

						}
					}
				}
			}
		}

		if (currentBlock != null && !succesful) {
			currentBlock.hover = false;
			currentBlock = null;
		}

	}

	public void handleMouse(World chunks) {
		float dx = Mouse.getDX();
		float dy = Mouse.getDY();
		if (health > 0) {
			// Mouse movement turns the view by 0.002 radians per pixel.
			yAngle += (dx * 0.002);

			xAngle += (dy * 0.002);
			// Pitch stays 0.1 rad short of straight up or down so the view never lines up with
			// gluLookAt's y up vector.
			xAngle = MathHelp.clamp(xAngle, -(float) Math.PI / 2.0f + 0.1f,
					(float) Math.PI / 2.0f - 0.1f);

			// Facing vector of length 10; yaw 0 and pitch 0 give (0, 0, -10).
			facingVector.x = (float) (Math.sin(yAngle) * Math.cos(xAngle)) * 10;
			facingVector.z = -(float) (Math.cos(yAngle) * Math.cos(xAngle)) * 10;
			facingVector.y = (float) (Math.sin(xAngle)) * 10;
			handleLeftMouse(chunks); // first block destroying,building always
										// after handling mouse movement
			handleRightMouse(chunks);
			// Cooldown only counts down while alive and handling the mouse.
			if (changeTime > 0)
				changeTime--;
			// Re-picking only on mouse motion: movement by keys alone keeps the old target.
			if (dx != 0 || dy != 0)
				findCurrentBlock(chunks);
		}
	}

	private void handleRightMouse(World chunks) {
		if (Mouse.isButtonDown(1)) {
			if (changeTime <= 0) {
				if (clickAction == BUILD && currentBlock != null) {
					Point key;
					Cube c;
					// Adding 50 to y undoes the -50 offset that cube positions carry, so the
					// lookup lands on the chunk of the targeted block.
					Chunk curChunk = chunks.get(getChunkCoords(currentBlock.position
							.plus(new Point(0, 50, 0))));
					key = stepToFindSpotBeforeBlock(curChunk, this, 30,
							facingVector.times(2));
					if (key != null) {
						// Refuses to place a cube inside the player's own cell.
						if (!getCubeCoords().equals(key)) {
							// Cells are 100 units wide with z mirrored and y shifted down 50: key
							// (2, 3, 4) gives position (200, 250, -400).
							c = new Cube(new PointF(key.x * 100, key.y * 100 - 50,
									-key.z * 100), key.x, key.y, key.z);
							createCube(chunks, key, c);
							changeTime = 10;
							createdCube.actionPerformed(new ActionEvent(c, 0, ""));
							animClick = 10;
						}
					}
				}
				if (clickAction == ATTACK) {
					String bulletMessage = "";
					// Five pellets, each aimed along facing plus a random offset in [-1, 1) on
					// every axis, scaled by 5 and carried along by the player's velocity. They are
					// sent only as the message id_position_velocity_ repeated, not as objects.
					for(int i = 0; i < 5; i++) {
						Bullet b = new Bullet(id, new PointF(x, y, z),
								new PointF(facingVector.x + (float)Math.random() * 2 - 1, facingVector.y + (float)Math.random() * 2 - 1, facingVector.z + (float)Math.random() * 2 - 1).times(5).plus(velocity), yAngle);
						bulletMessage += b.id + "_" + b.toString() + "_" + b.velocity.toString() + "_";
					}
						fired.actionPerformed(new ActionEvent(this, 0, bulletMessage));
						SoundManager.playSound("gunsndshotgun");
						animClick = 20;
						// The spread shot has a 30-tick cooldown, three times the single shot's.
						changeTime = 30;
						return;
				}
			}
		}
	}

	public void createCube(World chunks, Point key, Cube c) {
		Chunk curChunk;
		Point worldCoords;
		try {
			worldCoords = getChunkCoords(c.position
					.plus(new Point(0, 50, 0)));
			
			// Creates the target chunk on demand, so building past the edge of loaded terrain
			// works.
			if(!chunks.containsKey(worldCoords)) {
				chunks.put(worldCoords, new Chunk());
			}
			curChunk = chunks.get(worldCoords);
			curChunk.put(key, c);

			c.checkNeighbours(curChunk);

			// Neighbour keys subtract the z direction because z is mirrored between world
			// positions and cell keys. Each neighbour re-checks its own faces so that newly
			// covered faces update.
			for (int i = 0; i < 6; i++) {
				if (c.neighbours[i] == 1) {
					Point neighbourkey = new Point((int) (c.x + Cube.neighbourDirs[i].x),
							(int) (c.y + Cube.neighbourDirs[i].y), (int) (c.z - Cube.neighbourDirs[i].z));
					curChunk.get(neighbourkey).checkNeighbours(curChunk);
				}
			}
			// Flags the chunk for mesh rebuild; any failure here is printed and swallowed.
			curChunk.toBeGenerated = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleLeftMouse(World chunks) {
		if (Mouse.isButtonDown(0)) {
			if (changeTime <= 0) {
				// Only blocks of type 0 or 4 can be removed.
				if (clickAction == BUILD && currentBlock != null
						&& (currentBlock.type == 0 || currentBlock.type == 4)) {
					deleteCube(chunks, currentBlock);
					deletedCube.actionPerformed(new ActionEvent(currentBlock, 0, ""));
					currentBlock = null;
					changeTime = 10;
					animClick = 10;
				}
				if (clickAction == ATTACK) {
					// A single shot at 6 times the facing vector, passed as the event source.
					Bullet b = new Bullet(id, new PointF(x, y, z),
							new PointF(facingVector.x, facingVector.y,
									facingVector.z).times(6).plus(velocity), yAngle);
					SoundManager.playSound("gunsndpistol");
					changeTime = 10;
					fired.actionPerformed(new ActionEvent(b, 0, ""));
					animClick = 10;
				}
			}
		}

	}

	/**
	 * No-op until setFiredListener replaces it; it is transient and not serialized.
	 */
	private transient ActionListener fired = new ActionListener() {

		public void actionPerformed(ActionEvent e) {

		}

	};

	public void setCreateCubeListener(ActionListener al) {
		createdCube = al;
	}

	public void setDeleteCubeListener(ActionListener al) {
		deletedCube = al;
	}

	public void setFiredListener(ActionListener al) {
		fired = al;
	}

	public void render() {
		// updatehud is never cleared here, so once set the list is recompiled on every render.
		if (updatehud)
			generateHud();
		glCallList(playerDrawList);
	}

	public void renderHud() {
		try {
			callhud.call();
		} catch (SlickException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a quad centred on the current origin at z -10, with half sizes size1 and size2, and
	 * maps it to one 0.25 by 0.25 texture cell whose top edge is topTex.
	 */
	public void renderQuad(float size1, float size2, PointF color,
			float topTex) {
		glBegin(GL_QUADS);
		glColor3f(color.x, color.y, color.z);
		glTexCoord2f(0.25f, topTex);
		glVertex3f(size1, size2, -10);
		glTexCoord2f(0, topTex);
		glVertex3f(-size1, size2, -10);
		glTexCoord2f(0, topTex + 0.25f);
		glVertex3f(-size1, -size2, -10);
		glTexCoord2f(0.25f, 0.25f + topTex);
		glVertex3f(size1, -size2, -10);
		glEnd();
	}

	public PointF getFacingVector() {
		return facingVector;
	}

	public Cube getCurrentBlock() {
		return currentBlock;
	}

	public void setSpawn(PointF pos) {
		spawnPoint = pos;
	}

	public int getHasFlag() {
		return hasFlag;
	}

	private void Enable2D() {
		glMatrixMode(GL_PROJECTION); // Change Matrix Mode to Projection
		glPushMatrix(); // incase we need 3d again
		glLoadIdentity(); // reset view matrix
		// Bottom and top are swapped so y grows downwards, which gives TextManager pixel
		// coordinates measured from the top-left corner.
		glOrtho(0, Display.getDisplayMode().getWidth(), Display
				.getDisplayMode().getHeight(), 0, -1, 1); // set to orthographic
		glDisable(GL_DEPTH_TEST); // no depth testing
		glMatrixMode(GL_MODELVIEW); // return to modelview matrix
		glPushMatrix(); // push modelview matrix
		glLoadIdentity(); // reset that matrix
		glEnable(GL_TEXTURE_2D);
	}

	/**
	 * Must follow Enable2D: it pops the projection and modelview matrices that Enable2D pushed.
	 */
	private void Disable2D() {
		glEnable(GL_DEPTH_TEST); // restore 3D depth testing
		glMatrixMode(GL_PROJECTION); // go to projection matrix
		glPopMatrix(); // restore that matrix
		glMatrixMode(GL_MODELVIEW); // back to model view matrix
		glPopMatrix(); // restore it back to normal
		glLoadIdentity();
		glDisable(GL_TEXTURE_2D);
	}

	public void addBlueScore() {
		bluescore++;
		// The overlay reads the score fields each time it is called, so the new value shows on the
		// next renderHud.
		updatehud = true;
	}

	public void addRedScore() {
		redscore++;
		updatehud = true;
	}
}

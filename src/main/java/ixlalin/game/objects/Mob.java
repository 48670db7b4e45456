/*
 * Drives a wandering enemy that chases and hits nearby players. update adds the current heading to
 * velocity on top of the GameObject physics and picks a small random heading after every 200
 * ticks. attackPlayer filters the object map, and moveTowards turns the mob toward each target in
 * range, reports hits through a listener and starts the positional sound timer.
 */
package ixlalin.game.objects;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Timer;

import static org.lwjgl.opengl.GL11.*;

import ixlalin.adapter.PointF;
import ixlalin.game.SoundManager;
import ixlalin.game.World;

public class Mob extends GameObject
{
	private static final long serialVersionUID = 1L;
	static int size = 30;
	static int hsize = size*2;
	static int maxHealth = 30;
	public Timer sound;
	private PointF lastPlayerPos;
	int timeTillFacingChange;
	/**
	 * Counts down only in moveTowards calls that have a target in range. A hit needs it at 0 and
	 * resets it to 50.
	 */
	int hitDelayTimer;
	int hitDelayTimerMax = 50;
	public Mob()
	{
		velocity = new PointF();
		health = maxHealth;
		facingVector = new PointF((float)(Math.random() * 2 - 1),0,(float)(Math.random() * 2 - 1));
		createSoundTimer();
	}
	public Mob(PointF pos)
	{
		super(pos);
		velocity = new PointF();
		facingVector = new PointF((float)(Math.random() * 2 - 1),0,(float)(Math.random() * 2 - 1));
		health = maxHealth;
		createSoundTimer();
	}
	public Mob(PointF pos, String id)
	{
		super(pos, id);
		velocity = new PointF();
		facingVector = new PointF((float)(Math.random() * 2 - 1),0,(float)(Math.random() * 2 - 1));
		health = maxHealth;
		createSoundTimer();
	}
	public void update(World chunks)
	{
		super.update(chunks);
		yAngle += 0.1f;
		if(health <= 0)
			toBeDeleted = true;
		// Added each tick after the 0.9 friction in super.update, so the mob keeps drifting. For
		// example, a heading of 0.05 settles the speed at 0.5.
		velocity.plusEquals(facingVector);
		if(timeTillFacingChange > 200)
		{
			facingVector = new PointF((float)(Math.random() * 0.2 - 0.1),0,(float)(Math.random() * 0.2 - 0.1));
			timeTillFacingChange = 0;
		}
		if(y < -1000.0f)
			toBeDeleted = true;
		timeTillFacingChange++;
	}
	public void render()
	{
		glColor3f(1,1,1);
		drawCube(size, hsize, 0);
		glColor3f(.5f,0,.5f);
		drawCube(size, 20, 90);
		glColor3f(1,1,1);
		drawCube(size, 15, -80);
	}
	private void createSoundTimer()
	{
		final Mob me = this;
		// The Swing timer starts stopped, and playZombieSound stops it after every play. While a
		// target stays in range, moveTowards keeps restarting it, so the sound repeats about every
		// 3 seconds.
		sound = new Timer(3000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				playZombieSound(me);
			}
		});
	}
	public void drawCube(int size, int hsize, int yoff)
	{
		glPushMatrix();
		glTranslatef(x,y,z);
		// yAngle is used directly as degrees here, unlike the scaled angles in GameObject.render.
		// The top face is raised by 0.1.
		glRotatef(yAngle, 0, 1, 0);
		glBegin(GL_QUADS);
		glNormal3f(0,0,-1);
		glVertex3f(size,hsize+yoff,-size);
		glVertex3f(size,-hsize+yoff,-size);
		glVertex3f(-size,-hsize+yoff,-size);
		glVertex3f(-size,hsize+yoff,-size);
		glNormal3f(0,0,1);
		glVertex3f(size,hsize+yoff,size);
		glVertex3f(-size,hsize+yoff,size);
		glVertex3f(-size,-hsize+yoff,size);
		glVertex3f(size,-hsize+yoff,size);
		glNormal3f(-1,0,0);
		glVertex3f(-size,-hsize+yoff,-size);
		glVertex3f(-size,-hsize+yoff,size);
		glVertex3f(-size,hsize+yoff,size);
		glVertex3f(-size,hsize+yoff,-size);
		glNormal3f(1,0,0);
		glVertex3f(size,hsize+yoff,size);
		glVertex3f(size,-hsize+yoff,size);
		glVertex3f(size,-hsize+yoff,-size);
		glVertex3f(size,hsize+yoff,-size);
		glNormal3f(0,-1,0);
		glVertex3f(-size,-hsize+yoff,size);
		glVertex3f(-size,-hsize+yoff,-size);
		glVertex3f(size,-hsize+yoff,-size);
		glVertex3f(size,-hsize+yoff,size);
		glNormal3f(0,1,0);
		glVertex3f(size,hsize+yoff+0.1f,size);
		glVertex3f(size,hsize+yoff+0.1f,-size);
		glVertex3f(-size,hsize+yoff+0.1f,-size);
		glVertex3f(-size,hsize+yoff+0.1f,size);
		glEnd();
		glPopMatrix();
	}
	public void attackPlayer(HashMap<String, GameObject> mobs, ActionListener collisionListener, boolean serverRun)
	{
		for(GameObject obj : mobs.values())
		{
			if(obj instanceof Mob)
				continue;
			if(obj.getId().contains("Bullet"))
				continue;
			// A player out of range would stop the sound timer that one in range has started.
			if(distance(this, obj) >= 2000)
				continue;
			moveTowards(collisionListener, obj, serverRun);
		}
	}
	public void moveTowards(ActionListener collisionListener,
			GameObject obj, boolean serverRun) {
		float dist = distance(this, obj);
		if(dist < 2000)
		{
			lastPlayerPos = new PointF(obj.x,obj.y,obj.z);
			if(!serverRun)
			if(!sound.isRunning())
			{
				playZombieSound(this);
				sound.start();
			}
			
			// The heading is normalized before y is zeroed, so its length is below 1 whenever the
			// target is above or below the mob.
			facingVector = obj.minus(this).normalize().times(new PointF(1,0,1));
			if(dist < 60 && hitDelayTimer <= 0)
			{
				// The hit event carries the target's id as its source and this mob's velocity text
				// as its command.
				collisionListener.actionPerformed(new ActionEvent(obj.getId(), 0, velocity.toString()));
				hitDelayTimer = hitDelayTimerMax;
			}
			if(hitDelayTimer > 0)
				hitDelayTimer--;
		}
		else
			sound.stop();
	}
	private void playZombieSound(Mob me) {
		// The sound position is the mob relative to the last chased player, scaled by 0.01. A mob
		// 200 units in +x from the player gives (2, 0, 0).
		PointF loc = me.minus(lastPlayerPos).times(0.01f);
		System.out.println("Sound loc " + loc);
		SoundManager.playSound("zombiesnd", loc);
		sound.stop();
	}

}

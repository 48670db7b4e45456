/*
 * Moves a player-like body through a world of chunked blocks and draws it; the position is the
 * object itself, since it extends PointF. Each update applies gravity, friction and a speed cap.
 * It then probes blocks in the 27 chunks around the body with stepToFindBlock to land, to stop at
 * walls and to push out of blocks, and adds velocity last. Running into a flag block drives
 * capture and scoring through the listeners. velocity is set only by subclasses or setVelocity,
 * and update and push need it.
 */
package ixlalin.game.objects;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import static org.lwjgl.opengl.GL11.*;

import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.World;

public class GameObject extends PointF implements Serializable
{
	private static final long serialVersionUID = 1L;
	PointF facingVector = new PointF(0,0,-10);
	float yAngle = 0;
	float xAngle = 0;
	PointF velocity;
	static int forMag = 2;
	float maxSpeed = 15.0f;
	float height = 15.0f;
	String id;
	protected float health;
	boolean toBeDeleted;
	boolean canJump;
	protected transient ActionListener deletedCube;
	protected transient ActionListener createdCube;
	protected transient ActionListener scoreListener;
	protected transient String team = "";
	/**
	 * Holds 0 when nothing is carried, otherwise the type (2 or 3) of the flag the body took.
	 */
	protected int hasFlag = 0;

	public GameObject()
	{
		this.health = 100.0f;
		try {
            this.id = InetAddress.getLocalHost().toString() + (int)(Math.random() * 1000);
        } catch (UnknownHostException e) {
                e.printStackTrace();
        }
	}
    public GameObject(PointF pos)
    {
    	super(pos);
    	try {
                this.id = InetAddress.getLocalHost().toString() + (int)(Math.random() * 1000);
        } catch (UnknownHostException e) {
                e.printStackTrace();
        }
    }
    public GameObject(PointF pos, String id)
    {
    	super(pos);
    	this.id = id;
    }
	public void update(World chunks)
	{
		velocity.y -= 0.1;
		if(!(this instanceof Bullet))
		{
			velocity.x *= 0.9f;
			velocity.z *= 0.9f;
		}
		// Only horizontal speed is measured. Above maxSpeed the whole vector is scaled to 80% and
		// then y is restored, so falling is not slowed: (20,-3,0) becomes (16,-3,0).
		float mag = PointF.distance(velocity.times(new PointF(1,0,1)));
		if(mag > maxSpeed)
		{
			float saveY = velocity.y;
			velocity = velocity.times(0.8f);
			velocity.y = saveY;
		}
		// Covers all 27 chunks in a 3×3×3 block around the body's own chunk, so probes near a
		// chunk border still find blocks in the neighbouring chunk.
		for(int i = -1; i <= 1; i++)
			for(int j = -1; j <= 1; j++)
				for(int k = -1; k <= 1; k++)
				{
					Point coord = getChunkCoords().plus(new Point(i,k,j));
					if(chunks.containsKey(coord))
					{
						// Ground probe from the body along down scaled by height. A hit while
						// falling stops the fall and allows a jump.
						Cube c = stepToFindBlock(chunks.get(coord), this, 10, PointF.down.times(height));
						if(c != null && velocity.y < 0)
						{
							velocity.y = 0;
							canJump = true;
						}
						stopForwardMovement(chunks, coord, this);
						stopForwardMovement(chunks, coord, plus(new PointF(0,-50, 0)));			
						// Probes from the next position in the direction opposite to down. A hit
						// snaps the body onto the block's closest point and then moves it
						// height*11 = 165 units along down.
						c = stepToFindBlock(chunks.get(coord), plus(velocity), 10, PointF.down.times(-height*0.4f));
						if(c != null)
						{
							PointF closePoint = c.findClosestPoint(this);
							PointF vec = PointF.down;
							velocity.y = 0;
							this.x = closePoint.x;
							this.y = closePoint.y;
							this.z = closePoint.z;
							plusEquals(vec.times(height*11));
						}
					}
				}
		plusEquals(velocity);
	}

	private void stopForwardMovement(World chunks, Point coord, PointF position)
	{
		Cube c;
		// Probes ahead from position+velocity along the facing vector with y zeroed. The closest
		// point and the push-out below use this object's own position, not the position argument.
		c = stepToFindBlock(chunks.get(coord), position.plus(velocity), 10, facingVector.times(new PointF(1,0,1)));
		if(c != null)
		{
			PointF closePoint = c.findClosestPoint(this);
			if(closePoint.equals(this))
				plusEquals(new PointF(0,10,0));
			else
			{
				if(c instanceof Flag)
				{
					Flag f = (Flag)c;
					// Red takes type 3 and Blue takes type 2. The block is deleted, deletedCube is
					// told and hasFlag records the type, so deletedCube must be set by the time
					// this runs.
					if((f.type == 3 && team.equals("Red")) || 
							(f.type == 2 && team.equals("Blue")))
					{
						deleteCube(chunks, c);
						deletedCube.actionPerformed(new ActionEvent(c,0, ""));
						hasFlag = f.type;
					}
					// Touching the own team's flag while carrying the other team's flag scores.
					// The carried flag is recreated through the world, createdCube and
					// scoreListener are told, and hasFlag goes back to 0.
					if((f.type == 3 && team.equals("Blue")) ||
							(f.type == 2 && team.equals("Red")))
					{
						if(hasFlag == 3)
						{
							Cube flag = chunks.resetBlueFlag();
							createdCube.actionPerformed(new ActionEvent(flag, 0, ""));
							hasFlag = 0;
							scoreListener.actionPerformed(new ActionEvent(this, 0, "Red"));
						}
						else if(hasFlag == 2)
						{
							Cube flag = chunks.resetRedFlag();
							createdCube.actionPerformed(new ActionEvent(flag, 0, ""));
							hasFlag = 0;
							scoreListener.actionPerformed(new ActionEvent(this, 0, "Blue"));
						}
					}
				}
				// The push direction runs from the closest point to the body. A zero x component
				// stops z motion and a zero z component stops x motion, and then the body is
				// placed 60 units out along that direction.
				PointF vec = plus(closePoint.times(-1)).normalize();
				if(vec.x == 0)
					velocity.z = 0;
				if(vec.z == 0)
					velocity.x = 0;
				
				this.x = closePoint.x;
				this.y = closePoint.y;
				this.z = closePoint.z;
				plusEquals(vec.times(60));
			}
		}
	}

/**
 * Checks maxSteps points, starting 45 above initial and adding vector after each check, and
 * returns the first cube whose key is in the chunk. It returns null on no hit or a null chunk.
 * Example: initial (149, 0, -251) starts at (149, 45, -251), which gives key (1, 0, 3).
 */
public Cube stepToFindBlock(Chunk cubes, PointF initial, 
		int maxSteps, PointF vector)
{
	int stepCount = 0;
	PointF step = new PointF(initial.x, initial.y+45, initial.z);
    if(cubes != null)
    {
        while(stepCount++ < maxSteps)
        {
        	Point key = new Point(Math.round(step.x/100), Math.round(step.y/100), -Math.round(step.z/100));
            if(cubes.containsKey(key))
            {
            	return cubes.get(key);
            }
            step.plusEquals(vector);
        }
        return null;
    }
    return null;
}


/**
 * Same walk as stepToFindBlock, but on a hit it steps back once and returns the key of that
 * earlier point. cubes must not be null here.
 */
public Point stepToFindSpotBeforeBlock(Chunk cubes, PointF initial, 
		int maxSteps, PointF vector)
{
	int stepCount = 0;
	PointF step = new PointF(initial.x, initial.y+45, initial.z);
    while(stepCount++ < maxSteps)
    {
    	Point key = new Point(Math.round(step.x/100), Math.round(step.y/100), -Math.round(step.z/100));
        if(cubes.containsKey(key))
        {
        	step.plusEquals(vector.times(-1));
        	return new Point(Math.round(step.x/100), Math.round(step.y/100), -Math.round(step.z/100));
        }
        step.plusEquals(vector);
    }
    return null;
}

	//dont input null pointF's
	public static Point getChunkCoords(PointF key)
	{
		// Chunks are 2000 units wide and z is negated. For example, (2500, -10, 3000) scales to
		// (1.25, -0.005, -1.5) before toIntsFloor.
		return key.times(0.0005f).times(new PointF(1,1,-1)).toIntsFloor();
	}
	public Point getChunkCoords()
	{
		return times(0.0005f).times(new PointF(1,1,-1)).toIntsFloor();
	}
	public Point getCubeCoords()
	{
		return new Point(Math.round(x/100), Math.round(y/100), -Math.round(z/100));
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public void render()
	{
		glPushMatrix();
		glTranslatef(x, y, z);
		
		// Angles are multiplied by 90/3.1415 and then used as degrees, so an angle of 3.1415 turns
		// 90 degrees. The extra 45 offsets the yaw.
		glRotatef(-xAngle*90.0f/3.1415f, 0, 0, 1);
		glRotatef(yAngle*90.0f/3.1415f + 45, 0, 1, 0);
		drawCube(30, 60, 30, 0);
		drawCube(30, 20, 30, 90);
		drawCube(30, 15, 30, -80);
		if(hasFlag > 0)
		{
			drawCube(60, 30, 40, 80);
		}
		glPopMatrix();
	}
	/**
	 * size, hsize and zsize are half-extents in x, y and z. Each call undoes its own yoff, so the
	 * offsets stack from the centre rather than adding up. Unlike Flag.drawCube, this method opens
	 * and closes its own GL_QUADS batch.
	 */
	public void drawCube(int size, int hsize, int zsize, int yoff)
	{
		glTranslatef(0, yoff, 0);
		glBegin(GL_QUADS);
		glNormal3f(0,0,-1);
		glColor3f(1, 0, 0);
		glVertex3f(size,hsize,-zsize);
		glColor3f(0, 1, 0);
		glVertex3f(size,-hsize,-zsize);
		glColor3f(0, 0, 1);
		glVertex3f(-size,-hsize,-zsize);
		glColor3f(0, 0, 0);
		glVertex3f(-size,hsize,-zsize);
		glNormal3f(0,0,1);
		glColor3f(1, 0, 0);
		glVertex3f(size,hsize,zsize);
		glColor3f(0, 1, 0);
		glVertex3f(-size,hsize,zsize);
		glColor3f(0, 0, 1);
		glVertex3f(-size,-hsize,zsize);
		glColor3f(0, 0, 0);
		glVertex3f(size,-hsize,zsize);
		
		glNormal3f(-1,0,0);
		glColor3f(1, 0, 0);
		glVertex3f(-size,-hsize,-zsize);
		glColor3f(0, 1, 0);
		glVertex3f(-size,-hsize,zsize);
		glColor3f(0, 0, 1);
		glVertex3f(-size,hsize,zsize);
		glColor3f(0, 0, 0);
		glVertex3f(-size,hsize,-zsize);
		
		glNormal3f(1,0,0);
		glColor3f(1, 0, 0);
		glVertex3f(size,hsize,zsize);
		glColor3f(0, 1, 0);
		glVertex3f(size,-hsize,zsize);
		glColor3f(0, 0, 1);
		glVertex3f(size,-hsize,-zsize);
		glColor3f(0, 0, 0);
		glVertex3f(size,hsize,-zsize);
		
		glNormal3f(0,-1,0);
		glColor3f(1, 0, 0);
		glVertex3f(-size,-hsize,zsize);
		glColor3f(0, 1, 0);
		glVertex3f(-size,-hsize,-zsize);
		glColor3f(0, 0, 1);
		glVertex3f(size,-hsize,-zsize);
		glColor3f(0, 0, 0);
		glVertex3f(size,-hsize,zsize);

		glNormal3f(0,1,0);
		glColor3f(1, 0, 0);
		glVertex3f(size,hsize,zsize);
		glColor3f(0, 1, 0);
		glVertex3f(size,hsize,-zsize);
		glColor3f(0, 0, 1);
		glVertex3f(-size,hsize,-zsize);
		glColor3f(0, 0, 0);
		glVertex3f(-size,hsize,zsize);
		glEnd();
		glTranslatef(0, -yoff, 0);
	}
	public PointF getVelocity()
	{
		return velocity;
	}
	public void setVelocity(PointF vel)
	{
		velocity = vel;
	}
	public void setPosition(PointF pos)
	{
		x = pos.x;
		y = pos.y;
		z = pos.z;
	}
	public boolean isColliding(GameObject obj)
	{
		// Boxes with half-width 30 around each centre overlap only when the centres are less than
		// 60 apart on every axis; exactly 60 does not count.
		if (x + 30 > obj.x - 30 &&x - 30 < obj.x + 30 &&
				y + 30 > obj.y - 30 &&y - 30 < obj.y + 30 &&
				   z + 30 > obj.z - 30 &&z - 30 < obj.z + 30)
	      return true;
		return false;
	}
	public void push(PointF velocity)
	{
		// Each push costs 10 health regardless of its strength.
		this.health -= 10;
		this.velocity.plusEquals(velocity);
	}
	public boolean toBeDeleted()
	{
		return toBeDeleted;
	}
	public float getHealth()
	{
		return health;
	}
	public void toBeDeleted(boolean value)
	{
		toBeDeleted = value;
	}
	public void setTeam(String team)
	{
		this.team = team;	
	}
	public String getTeam()
	{
		return team;
	}
	public void deleteCube(World chunks, Cube currentBlock)
	{
		synchronized(chunks)
		{
			try
			{
				// The chunk is looked up from a point 50 units above the block. The neighbours
				// found get notifyDelete before the block is removed, and then the chunk is marked
				// for regeneration. If no chunk is found, remove throws and the exception is
				// printed.
				Chunk curChunk = chunks.get(getChunkCoords(currentBlock.position.plus(new Point(0,50,0))));
				for(int i = 0; i < 6; i++)
				{
					Point key = new Point((int)(currentBlock.x + Cube.neighbourDirs[i].x), 
							(int)(currentBlock.y + Cube.neighbourDirs[i].y), 
							(int)(currentBlock.z + Cube.neighbourDirs[i].z));
					if(curChunk != null && curChunk.containsKey(key))
						curChunk.get(key).notifyDelete(currentBlock);
				}
				curChunk.remove(new Point(currentBlock.x, currentBlock.y, currentBlock.z));
				curChunk.toBeGenerated = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	public void setHasFlag(int newHasFlag)
	{
		this.hasFlag = newHasFlag;
	}
	public void setScoreListener(ActionListener listener)
	{
		scoreListener = listener;
		
	}
	
}

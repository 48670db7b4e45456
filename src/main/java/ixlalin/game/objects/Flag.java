/*
 * Draws a flag block as two boxes, a pole and a cloth raised and offset to one side, with the
 * cloth red for type 2 and blue for any other type. drawCube only emits vertices and never calls
 * glBegin or glEnd, so render must run inside a GL_QUADS batch the caller has already opened.
 */
package ixlalin.game.objects;

import static org.lwjgl.opengl.GL11.*;

import ixlalin.adapter.PointF;

public class Flag extends Cube
{
	private static final long serialVersionUID = 1L;
	public Flag(int x, int y, int z, int flagType)
	{
		super(x, y, z);
		// GameObject reads type when a player runs into this block. Types 2 and 3 decide which
		// team may take the flag and which team scores at it.
		type = flagType;
	}
	public void render()
	{
		drawCube(position, 50, 10);
		if(type == 2)
			glColor3f(1.0f,0,0);
		else
			glColor3f(0,0,1.0f);

		// The red or blue colour reaches only the first two faces. drawCube sets its own colours
		// before the remaining faces and leaves black as the current colour afterwards.
		drawCube(position.plus(new PointF(-35,30, 0)), 20, 25);
	}
	
	/**
	 * sizex and sizey are half-extents in x and y, and the depth is always ±10. For example, the
	 * pole call (50, 10) gives a box 20 wide and 100 tall.
	 */
	public void drawCube(PointF position, int sizey, int sizex)
	{
		glTexCoord2f(0.333f, 0.133f);

		glVertex3f(sizex+position.x,sizey+position.y,-10+position.z);
		glVertex3f(sizex+position.x,-sizey+position.y,-10+position.z);
		glVertex3f(-sizex+position.x,-sizey+position.y,-10+position.z);
		glVertex3f(-sizex+position.x,sizey+position.y,-10+position.z);
		glVertex3f(sizex+position.x,sizey+position.y,10+position.z);
		glVertex3f(-sizex+position.x,sizey+position.y,10+position.z);
		glVertex3f(-sizex+position.x,-sizey+position.y,10+position.z);
		glVertex3f(sizex+position.x,-sizey+position.y,10+position.z);
		glColor3f(1, 0, 0);
		glVertex3f(-sizex+position.x,-sizey+position.y,-10+position.z);
		
		glColor3f(0, 1, 0);
		glVertex3f(-sizex+position.x,-sizey+position.y,10+position.z);
		
		glColor3f(0, 0, 1);
		glVertex3f(-sizex+position.x,sizey+position.y,10+position.z);
		glColor3f(0, 0, 0);
		glVertex3f(-sizex+position.x,sizey+position.y,-10+position.z);
		glColor3f(1, 0, 0);
		glVertex3f(sizex+position.x,sizey+position.y,10+position.z);
		glColor3f(0, 1, 0);
		glVertex3f(sizex+position.x,-sizey+position.y,10+position.z);
		glColor3f(0, 0, 1);
		glVertex3f(sizex+position.x,-sizey+position.y,-10+position.z);
		glColor3f(0, 0, 0);
		glVertex3f(sizex+position.x,sizey+position.y,-10+position.z);

		glColor3f(1, 0, 0);
		glVertex3f(-sizex+position.x,-sizey+position.y,10+position.z);
		glColor3f(0, 1, 0);
		glVertex3f(-sizex+position.x,-sizey+position.y,-10+position.z);
		glColor3f(0, 0, 1);
		glVertex3f(sizex+position.x,-sizey+position.y,-10+position.z);
		glColor3f(0, 0, 0);
		glVertex3f(sizex+position.x,-sizey+position.y,10+position.z);
	
		glColor3f(1, 0, 0);
		glVertex3f(sizex+position.x,sizey+position.y,10+position.z);
		glColor3f(0, 1, 0);
		glVertex3f(sizex+position.x,sizey+position.y,-10+position.z);
		glColor3f(0, 0, 1);
		glVertex3f(-sizex+position.x,sizey+position.y,-10+position.z);
		glColor3f(0, 0, 0);
		glVertex3f(-sizex+position.x,sizey+position.y,10+position.z);
	}
}

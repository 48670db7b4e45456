/*
 * Models a short-lived projectile that moves with a fixed velocity and a facing angle. The
 * constructor sets its speed cap and facing, gives it a unique id and registers it in a map shared
 * by every bullet. update counts down its lifetime and flags it for deletion, and render draws it
 * as a long box. setMobList must run before the first bullet is built, because the constructor
 * puts the new bullet into that map.
 */
package ixlalin.game.objects;

import java.util.HashMap;

import static org.lwjgl.opengl.GL11.*;

import ixlalin.adapter.PointF;
import ixlalin.game.World;

public class Bullet extends GameObject{

    
    /**
     * Half-extents of the drawn box: it spans 2 units across and 20 units along its local z axis.
     */
    static int sizex=1;
    static int sizedepth=10;
    /**
     * Shared by all bullets and null until setMobList is called.
     */
    static HashMap<String,GameObject> mobs;
    private static final long serialVersionUID = 1L;
    
    /**
     * Counted in update calls, so a bullet that keeps its speed is flagged after 300 updates.
     */
    int lifetime = 300;
    static int bulletCount;
    
    public Bullet(String id, PointF position,PointF velocity,float angle){
        super(position);
        maxSpeed = 50.0f;
        height = 1.000f;
        // Turns the angle from radians to degrees for glRotatef, with the sign flipped; an angle
        // of 1.5708 gives about -90.
        yAngle = -angle*180f/3.14159f;
        // The suffix counts the bullets made here, so two bullets from the same id never share a
        // key in the map.
        this.id = id+"Bullet_"+(bulletCount++);
        this.velocity = velocity;
        // Needs setMobList to have run first, since the map is null before then; the suffixed id
        // keeps this put from replacing an earlier bullet.
        mobs.put(this.id,this);
    }
    
    public static void setMobList(HashMap<String,GameObject> mobs){
        Bullet.mobs=mobs;
    }
    
    public void update(World chunks) {
        super.update(chunks);
        lifetime--;
        // Flags the bullet once its lifetime is spent or once the value PointF.distance returns
        // for its velocity drops below 10. The bullet is only flagged here; whatever reads
        // toBeDeleted removes it.
        if(lifetime<=0||PointF.distance(velocity)<10)
            toBeDeleted=true;
    }
    
    public void render(){
        glPushMatrix();
        // Places the box at the bullet and turns it about the vertical axis, so its long z extent
        // follows yAngle.
        glTranslatef(x, y, z);
        glRotatef(yAngle, 0, 1, 0);
        glBegin(GL_QUADS);  

                // Draw the back side.
                glNormal3f(0.0f, 0.0f, -1.0f);
                // Each face gives its corners red, green, blue and black in turn, and OpenGL
                // blends these across the face.
                glColor3f(1, 0, 0); 
                glVertex3f(sizex, sizex, -sizedepth);
                glColor3f(0,1,0); 
                glVertex3f(sizex, -sizex, -sizedepth);
                glColor3f(0,0,1); 
                glVertex3f(-sizex, -sizex, -sizedepth);
                glColor3f(0,0,0); 
                glVertex3f(-sizex, sizex, -sizedepth);

                
                // Draw the front side, at +sizedepth.
                glNormal3f(0.0f, 0.0f, 1.0f);
                  glColor3f(1, 0, 0); 
                glVertex3f(sizex, sizex, sizedepth);
                glColor3f(0,1,0); 
                glVertex3f(-sizex, sizex, sizedepth);
                glColor3f(0,0,1); 
                glVertex3f(-sizex, -sizex, sizedepth);
                glColor3f(0,0,0); 
                glVertex3f(sizex, -sizex, sizedepth);
                
                

                // Draw the left side.
                glNormal3f(-1.0f, 0.0f, 0.0f);
                  glColor3f(1, 0, 0); 
                glVertex3f(-sizex, -sizex, -sizedepth);
                glColor3f(0,1,0); 
                glVertex3f(-sizex, -sizex, sizedepth);
                glColor3f(0,0,1); 
                glVertex3f(-sizex, sizex, sizedepth);
                glColor3f(0,0,0); 
                glVertex3f(-sizex, sizex, -sizedepth);
                
                
                
                // Draw the right side.
                glNormal3f(1.0f, 0.0f, 0.0f);
                  glColor3f(1, 0, 0); 
                glVertex3f(sizex, sizex, sizedepth);
                glColor3f(0,1,0); 
                glVertex3f(sizex, -sizex, sizedepth);
                glColor3f(0,0,1); 
                glVertex3f(sizex, -sizex, -sizedepth);
                glColor3f(0,0,0); 
                glVertex3f(sizex, sizex, -sizedepth);
                
                
                

                // Draw the bottom side.
                glNormal3f(0.0f, -1.0f, 0.0f);
                  glColor3f(1, 0, 0); 
                glVertex3f(-sizex, -sizex, sizedepth);
                glColor3f(0,1,0); 
                glVertex3f(-sizex, -sizex, -sizedepth);
                glColor3f(0,0,1); 
                glVertex3f(sizex, -sizex, -sizedepth);
                glColor3f(0,0,0); 
                glVertex3f(sizex, -sizex, sizedepth);
                


                // Draw the top side.
                glNormal3f(0.0f, 1.0f, 0.0f);
                  glColor3f(1, 0, 0); 
                // The top face is lifted 0.1 above the other faces' upper edge.
                glVertex3f(sizex, sizex+0.1f, sizedepth);
                glColor3f(0,1,0); 
                glVertex3f(sizex, sizex+0.1f, -sizedepth);
                glColor3f(0,0,1); 
                glVertex3f(-sizex, sizex+0.1f, -sizedepth);
                glColor3f(0,0,0); 
                glVertex3f(-sizex, sizex+0.1f, sizedepth);

            glEnd();
          // Restores the matrix pushed at the start, so objects drawn later are not moved or
          // turned.
          glPopMatrix();
                
          
       
    }
     

}

/*
 * Represents one block of the world grid, with its grid coordinates, a world-space centre, a type
 * and six flags that tell which faces touch another cube. checkNeighbours, setNeighbour and
 * notifyDelete keep those flags current. checkCovered turns them into the covered flag Chunk uses
 * to skip hidden cubes, and drawCube emits only the faces whose flag is 0. Texture offsets per
 * type come from a properties file that loadCubeProperties must read before any cube is drawn,
 * because getTextCoord looks them up in the static map it fills.
 */
package ixlalin.game.objects;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import static org.lwjgl.opengl.GL11.*;
import org.newdawn.slick.util.ResourceLoader;

import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.ShaderManager;
import ixlalin.game.World;

public class Cube implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Half the edge length, so cubes are 100 units wide, matching the 100-unit grid spacing in the
     * three-int constructor.
     */
    static int size = 50;
    /**
     * Face indices into neighbours; each one matches the direction at the same index of
     * neighbourDirs.
     */
    static final int FRONT=0;
    static final int BACK=1;
    static final int TOP=2;
    static final int BOTTOM=3;
    static final int RIGHT=4;
    static final int LEFT=5;
    /**
     * Directions are in world space; world z is the negated grid z, so grid lookups subtract
     * dir.z.
     */
    static PointF[] neighbourDirs = {new PointF(0,0,1),new PointF(0,0,-1),
        new PointF(0,1,0),new PointF(0,-1,0),new PointF(1,0,0),new PointF(-1,0,0)};
    
    static HashMap<String,PointF> textCoords;
    
    PointF position,col;
    int type;
    public int x,y,z;
    /**
     * 1 when all six neighbour flags are 1, else 0.
     */
    byte covered;
    /**
     * 1 means a cube sits against that face and 0 means the face is exposed; both constructors
     * replace this array with zeros, so a new cube shows all six faces until checkNeighbours runs.
     */
    byte[] neighbours = {1,1,1,1,1,1};
    transient boolean hover;
    
    public Cube(PointF pos, int x,int y,int z){
        neighbours = new byte[6];
        this.x=x;
        this.y=y;
        this.z=z;
        type = cubeTypes.NORMAL;
        this.position = pos;
        // Random colour, used only to tint the top face.
        col = new PointF((float)Math.random(),(float)Math.random(),(float)Math.random());
    }
    public Cube(int x,int y,int z){
    	neighbours = new byte[6];
        this.x=x;
        this.y=y;
        this.z=z;
        type = cubeTypes.NORMAL;
        // Grid to world: grid (2,3,5) gives centre (200, 250, -500).
        this.position = new PointF(x*100,y*100-50,-z*100);
        col = new PointF((float)Math.random(),(float)Math.random(),(float)Math.random());
    }
    
    /**
     * emits the visible faces of this cube as quads
     */
    public void render(){
        drawCube(GL_QUADS);
    }
    
    /**
     * Type codes; the constant names also serve as keys in textCoords and as prefixes of the
     * property names.
     */
    public interface cubeTypes{
        int NORMAL        = 0;
        int INVULNERABLE  = 1;
        int REDFLAG       = 2;
        int BLUEFLAG      = 3;
        int RESOURCE      = 4;
    }
    
    /**
     * 
     * draws a slightly enlarged cube at the location of this cube 
     */
    public void drawHoverCube(int glType) {
        // Remembers the active shader so it can be restored after drawing with the colour shader.
        String curShad = ShaderManager.getCurrentShader();
                
        ShaderManager.startShader("colorshader");
        // Vertices below are relative to the cube centre; the negative translate after glEnd
        // undoes this without a matrix push.
        glTranslatef(position.x,position.y,position.z);
           
        glBegin(glType); 

                // Draw the back.
            glColor3f(1, 0, 0); 
            // Each face sits 1 unit outside the cube's surface, so the outline encloses it.
            glVertex3f(Cube.size, Cube.size, -Cube.size-1);
            glColor3f(0,1,0); 
            glVertex3f(Cube.size, -Cube.size, -Cube.size-1);
            glColor3f(0,0,1); 
            glVertex3f(-Cube.size, -Cube.size, -Cube.size-1);
            glColor3f(0,0,0); 
            glVertex3f(-Cube.size, Cube.size, -Cube.size-1);

                // Draw the front.
            glColor3f(1, 0, 0); 
            glVertex3f(Cube.size, Cube.size, Cube.size+1);
            glColor3f(0,1,0); 
            glVertex3f(-Cube.size, Cube.size, Cube.size+1);
            glColor3f(0,0,1); 
            glVertex3f(-Cube.size, -Cube.size, Cube.size+1);
            glColor3f(0,0,0); 
            glVertex3f(Cube.size, -Cube.size, Cube.size+1);

                // Draw the left.
            glColor3f(1, 0, 0); 
            glVertex3f(-Cube.size-1, -Cube.size, -Cube.size);
            glColor3f(0,1,0); 
            glVertex3f(-Cube.size-1, -Cube.size, Cube.size);
            glColor3f(0,0,1); 
            glVertex3f(-Cube.size-1, Cube.size, Cube.size);
            glColor3f(0,0,0); 
            glVertex3f(-Cube.size-1, Cube.size, -Cube.size);

                // draw the right
            glColor3f(1, 0, 0); 
            glVertex3f(Cube.size+1, Cube.size, Cube.size);
            glColor3f(0,1,0); 
            glVertex3f(Cube.size+1, -Cube.size, Cube.size);
            glColor3f(0,0,1); 
            glVertex3f(Cube.size+1, -Cube.size, -Cube.size);
            glColor3f(0,0,0); 
            glVertex3f(Cube.size+1, Cube.size, -Cube.size);

                // draw the bottom.
            glColor3f(1, 0, 0); 
            glVertex3f(-Cube.size, -Cube.size-1, Cube.size);
            glColor3f(0,1,0); 
            glVertex3f(-Cube.size, -Cube.size-1, -Cube.size);
            glColor3f(0,0,1); 
            glVertex3f(Cube.size, -Cube.size-1, -Cube.size);
            glColor3f(0,0,0); 
            glVertex3f(Cube.size, -Cube.size-1, Cube.size);

                // draw the top.
            glColor3f(1, 0, 0); 
            glVertex3f(Cube.size, Cube.size+1, Cube.size);
            glColor3f(0,1,0); 
            glVertex3f(Cube.size, Cube.size+1, -Cube.size);
            glColor3f(0,0,1); 
            glVertex3f(-Cube.size, Cube.size+1, -Cube.size);
            glColor3f(0,0,0); 
            glVertex3f(-Cube.size, Cube.size+1, Cube.size);

        glEnd();
        glTranslatef(-position.x,-position.y,-position.z);
        
        ShaderManager.startShader(curShad);
    }
    
    /**
     * Emits vertices only, with no glBegin or glEnd, so it must run inside a GL_QUADS block such
     * as the one Chunk.generateLists opens.
     */
    private void drawCube(int style) {
        // Offset of this type's tile in the texture sheet; each face spans just under 0.25 of the
        // sheet from there.
        PointF tex = getTextCoord(); 
        if (neighbours[BACK] == 0) {
            glNormal3f(0.0f, 0.0f, -1.0f);
            glColor3d(1, 0, 0);
            glTexCoord2f(tex.x,tex.y);
            glVertex3f(size+position.x, size+position.y, -size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y);
            glVertex3f(size+position.x, -size+position.y, -size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y+0.2499f);
            glVertex3f(-size+position.x, -size+position.y, -size+position.z);
            glTexCoord2f(tex.x,tex.y+0.2499f);
            glVertex3f(-size+position.x, size+position.y, -size+position.z);}
        if (neighbours[FRONT] == 0) {
            glNormal3f(0.0f, 0.0f, 1.0f);
            glColor3d(0.25, 1.0, 0.25);
            glTexCoord2f(tex.x,tex.y);
            glVertex3f(size+position.x, size+position.y, size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y);
            glVertex3f(-size+position.x, size+position.y, size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y+0.25f);
            glVertex3f(-size+position.x, -size+position.y, size+position.z);
            glTexCoord2f(tex.x,tex.y+0.25f);
            glVertex3f(size+position.x, -size+position.y, size+position.z);}

        if (neighbours[LEFT] == 0) {
            glNormal3f(-1.0f, 0.0f, 0.0f);
            glColor3d(0.6, 0.6, 0.6);
            glTexCoord2f(tex.x,tex.y);
            glVertex3f(-size+position.x, -size+position.y, -size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y);
            glVertex3f(-size+position.x, -size+position.y, size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y+0.25f);
            glVertex3f(-size+position.x, size+position.y, size+position.z);
            glTexCoord2f(tex.x,tex.y+0.25f);
            glVertex3f(-size+position.x, size+position.y, -size+position.z);}
        if (neighbours[RIGHT] == 0) {
            glNormal3f(1.0f, 0.0f, 0.0f);
            glColor3d(0.6, 0.6, 0.6);
            glTexCoord2f(tex.x,tex.y);
            glVertex3f(size+position.x, size+position.y, size+position.z);
            glTexCoord2f(tex.x,tex.y+0.25f);
            glVertex3f(size+position.x, -size+position.y, size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y+0.25f);
            glVertex3f(size+position.x, -size+position.y, -size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y);
            glVertex3f(size+position.x, size+position.y, -size+position.z);}
        if (neighbours[BOTTOM] == 0) {
            glNormal3f(0.0f, -1.0f, 0.0f);
            glColor3d(tex.x, 1.0, 0.0);
            glVertex3f(-size+position.x, -size+position.y, size+position.z);
            glVertex3f(-size+position.x, -size+position.y, -size+position.z);
            glVertex3f(size+position.x, -size+position.y, -size+position.z);
            glVertex3f(size+position.x, -size+position.y, size+position.z);}
        if (neighbours[TOP] == 0) {
            glNormal3f(0.0f, 1.0f, 0.0f);
            // The top face takes this cube's random colour.
            glColor3d(col.x, col.y, col.z);
            glTexCoord2f(tex.x,tex.y);
            glVertex3f(size+position.x, size+position.y, size+position.z);
            glTexCoord2f(tex.x,tex.y+0.25f);
            glVertex3f(size+position.x, size+position.y, -size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y+0.25f);
            glVertex3f(-size+position.x, size+position.y, -size+position.z);
            glTexCoord2f(tex.x+0.2499f,tex.y);
            glVertex3f(-size+position.x, size+position.y, size+position.z);}
    }
    
    

    /**
     * The bounds are strict, so a point on a face counts as outside: for a centre x of 200, x
     * 249.9 is inside and 250 is not.
     */
    public boolean pointInside(PointF pos) {
        if(pos.x>position.x-size && pos.x<position.x+size &&
           pos.y>position.y-size && pos.y<position.y+size &&
           pos.z>position.z-size && pos.z<position.z+size){
            return true;
        }else{
            return false;
        }
    }

    public void update(){
        
        
    }

    public void setNeighbour(int dirNum, byte val) {
        neighbours[dirNum] = val;
        // Recomputes covered after every flag change.
        checkCovered();
    }

    public void checkCovered(){
        int count=0;
        covered=0;
        for(byte neighbour:neighbours){
            if(neighbour==1)count++;
        }
        if(count==6)covered=1;
    }


    public void checkNeighbours(Chunk cubes) {
        int dirNum=0;
        // A null chunk leaves every flag as it was.
        if(cubes!=null){
            for(PointF dir:neighbourDirs){
                // Marks the side as touching first, then clears it when the chunk has no cube at
                // the neighbouring key. The z term is subtracted because neighbourDirs are in
                // world space: for grid (2,3,5) the FRONT lookup is key (2,3,4).
                setNeighbour(dirNum,(byte)1);
                if(!cubes.containsKey(new Point(x+(int)dir.x,y+(int)dir.y,z-(int)dir.z)))
                    setNeighbour(dirNum,(byte)0);
                dirNum++;
            }
        }
    }

    public void notifyDelete(Cube currentBlock) {
        int dirNum = 0;
        for (PointF dir : neighbourDirs) {
            // Clears the flag for the side facing the removed block so that face is drawn again;
            // the chunk's compiled list still shows the old faces until generateLists runs again.
            if (neighbours[dirNum] == 1 && 
                currentBlock.x == dir.x+x        && 
                currentBlock.y == dir.y+y        && 
                currentBlock.z == (-dir.z + z))
                neighbours[dirNum] = 0;
         dirNum++;
        }
        checkCovered();
    }
    
    public Point getKey(){
        // Same key form that checkNeighbours looks up in the chunk.
        return new Point(x,y,z);
    }

    /**Returns a PointF that is the closest possible point within this cube to the
     * argument passed in.
     * @param pos 
     */
    public PointF findClosestPoint(PointF pos) {
        // Clamps each axis to the cube's bounds, so a point already inside comes back unchanged;
        // for centre (200,250,-500), input (400,250,-500) gives (250,250,-500).
        PointF close = new PointF(pos.x,pos.y,pos.z);
        if(close.x>position.x+size)close.x=position.x+size;
        if(close.x<position.x-size)close.x=position.x-size;
        if(close.y>position.y+size)close.y=position.y+size;
        if(close.y<position.y-size)close.y=position.y-size;
        if(close.z>position.z+size)close.z=position.z+size;
        if(close.z<position.z-size)close.z=position.z-size;
        return close;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static PointF getOnTopOfRandomChunk(World chunks) {
        Set<Point> chunkSet = chunks.keySet();
        ArrayList<Point> chunkArray = new ArrayList<Point>();
        chunkArray.addAll(chunkSet);
        // Shuffles the world's keys with a time seed, then walks the first half. Each key is taken
        // one step up with a chance of about 0.7, and the last key taken wins. With fewer than two
        // keys the loop does not run and spot stays (0,0,0).
        Collections.shuffle(chunkArray,new Random(System.currentTimeMillis()));
        Point spot=new Point(0,0,0);
        Point tempspot=new Point(0,0,0);
        for (int i = 0; i < chunkArray.size()/2; i++){
            tempspot = chunkArray.get(i);
            if(Math.random()>0.3){
                spot =tempspot.plus(new Point(0,1,0));
            }
        }
        
        // The middle of the chunk's cells; z is negated by the last factor alone.
        PointF loc = spot.times(20.0f).plus(new PointF(10.0f,10.0f,10.0f)).times(new PointF(100.0f,1.0f,-100.0f));
        // For spot (1,1,2): (20,20,40) plus 10 each gives (30,30,50), which scales to
        // (3000,30,-5000).
        System.out.println("new zombie loc "+loc);
        return loc;                                          
    }
    
    public PointF getTextCoord(){
        // Walks the public constants of cubeTypes by reflection and uses the name of the one equal
        // to type as the key into textCoords.
        Field[] cubetypes = cubeTypes.class.getFields();
        // A type that matches no constant leaves this fresh PointF as the result.
        PointF coord= new PointF();
        for(Field f:cubetypes){
            try {
                // The fields are static, so the object passed to getInt is ignored.
                int num = f.getInt(f);
                if(num==type){
                    // Yields null when textCoords has no entry for the name, and throws if
                    // loadCubeProperties has not run, because textCoords is still null then.
                    coord = textCoords.get(f.getName());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return coord;
    }

    public static void loadCubeProperties() {
        InputStream resource = ResourceLoader.getResourceAsStream("res/Cube.prop");
        Properties cubeProp = new Properties();
        // The stream is closed when the block ends, whether loading succeeds or not.
        try (resource) {
            // Starts a fresh map on each call, so a reload drops the old offsets.
            textCoords = new HashMap<String,PointF>();
            cubeProp.load(resource);
            Field[] cubetypes = cubeTypes.class.getFields();
            for(Field f:cubetypes){
                String name = f.getName();
                // Reads keys made of the constant name plus X or Y, such as NORMALX and NORMALY; a
                // missing key makes parseFloat throw, and the IOException handler does not catch
                // that.
                float x = Float.parseFloat(cubeProp.getProperty(name+"X"));
                float y = Float.parseFloat(cubeProp.getProperty(name+"Y"));
                textCoords.put(name,new PointF(x,y,0));
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

	

	

}

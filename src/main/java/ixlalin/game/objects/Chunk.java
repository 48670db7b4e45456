/*
 * Holds one chunk's cubes keyed by grid point and caches their visible faces in a compiled OpenGL
 * display list. Callers fill the map, check needsToBeGenerated, call generateLists to rebuild the
 * list and then call draw each frame to replay it. The list id, the last key and the flag are
 * transient, so a deserialized chunk has drawList 0 and reports that it needs rebuilding.
 */
package ixlalin.game.objects;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import static org.lwjgl.opengl.GL11.*;

import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.ShaderManager;
import ixlalin.game.TextureManager;

public class Chunk implements Serializable{
    
    HashMap<Point,Cube> chunk;
    transient int drawList;
    transient Point coord;
    transient boolean toBeGenerated;
    private static final long serialVersionUID = 1L;
    
    public Chunk(){
        chunk = new HashMap<Point,Cube>();
        toBeGenerated = true;
        coord= new Point();
    }

    /**
     * Leaves coord null and toBeGenerated false, yet needsToBeGenerated still reports true because
     * drawList starts at 0.
     */
    public Chunk(int size) {
        chunk = new HashMap<Point,Cube>(size);
    }

    public Collection<Cube> values() {
        return chunk.values();

    }
    public boolean containsKey(Point point){
        return chunk.containsKey(point);
    }
    public Cube get(Point key){
        return chunk.get(key);
    }

    public void remove(Point point) {
        chunk.remove(point);
    }

    public void put(Point key, Cube cube) {
        chunk.put(key, cube);
        // coord ends up holding whichever key was put last.
        this.coord = key;
    }

    public int size() {
        return chunk.size();
    }

    public boolean needsToBeGenerated() {
        boolean result = false;
        // A drawList of 0 means no list has been built yet.
        if (drawList == 0 || toBeGenerated == true) 
            result = true;
        else result= false;
        return result;
    }

    public Set<Point> keySet() {
        return chunk.keySet();
    }

    public void generateLists() {
        toBeGenerated = false;
        // Frees the previous list before making a new one, so repeated rebuilds do not pile up
        // list ids; GL_COMPILE_AND_EXECUTE also draws the cubes while compiling.
        if(drawList !=0)glDeleteLists(drawList,1);
        drawList = glGenLists(1);
        glNewList(drawList,GL_COMPILE_AND_EXECUTE);
        ShaderManager.startShader("cubeShader");
        TextureManager.bindTexture("sheet");
        glBegin(GL_QUADS);
        for(Cube cube:chunk.values()){
            // Covered cubes are skipped; render only emits vertices, so it relies on the glBegin
            // above.
            if (cube.covered == 0) cube.render();
        }
        glEnd();
        glEndList();
    }

    public void draw(Player player,PointF lookDir) {
        if (drawList != 0) {
            glCallList(drawList);
            
        }

    }

    public void setToBeGenerated(boolean toggle) {
        this.toBeGenerated=toggle;
    }

    public void putAll(Chunk other) {
        // Cubes with equal keys are replaced by the other chunk's, and the list is not marked for
        // rebuilding here.
        this.chunk.putAll(other.chunk);
        
    }

    public HashMap<Point, Cube> getDataStructure() {
        // Hands out the live map, so changes through it bypass put and leave coord as it was.
        return this.chunk;
    }

    public void changeType(int type) {
        for(Cube cube:chunk.values()){
            cube.setType(type);
        }
        
    }


}

package ixlalin.adapter;

import java.io.Serializable;

/**
 * Integer coordinates of a cube or a chunk
 *
 */
public class Point implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int x, y, z;
	
	public Point(){
		x = 0; y = 0; z = 0;
	}
	
	public Point(int nx, int ny, int nz){
		x = nx;
		y = ny;
		z = nz;
	}
	
	public Point plus(Point pos){
		return new Point(x+pos.x,y+pos.y,z+pos.z);
	}
	
	public PointF times(float scale){
		return new PointF(x*scale, y*scale, z*scale);
	}
	
	/**
	 * length from the origin
	 */
	public static float distance(Point poi) {
		return (float)Math.sqrt((float)poi.x*poi.x+(float)poi.y*poi.y+(float)poi.z*poi.z);
	}
	
	@Override
	public boolean equals(Object other){
		if(!(other instanceof Point))
			return false;
		Point o = (Point)other;
		return o.x == x&&o.y == y&&o.z == z;
	}
	
	@Override
	public int hashCode(){
		return (x*31+y)*31+z;
	}
	
	@Override
	public String toString(){
		// Format is "x_y_z"; the server's Chunk headers carry this and Client.loadChunkPart splits it.
		return x+"_"+y+"_"+z;
	}
}

/*
 * Mutable three-component float vector whose arithmetic methods return new instances, except
 * plusEquals, which changes this one in place. The conversions to Point differ only in how
 * fractions are dropped. equals and compareTo both test for an exact match of all three
 * components.
 */
package ixlalin.adapter;

import java.io.Serializable;

/**
 * Floating point coordinates
 *
 */
public class PointF implements Comparable<PointF>,Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final PointF white = new PointF(1,1,1);
	static public final PointF red = new PointF(1,0,0);
	
	public float x, y, z;
	static public PointF down = new PointF(0,-1,0);
	
	public PointF(){
		// z is not assigned here and keeps the float default of 0.
		x = 0; y = 0;
	}
	
	public PointF(float nx, float ny, float nz){
		x = nx;
		y = ny;
		z = nz;
	}
	
	/**
	 * deep copies the contents of pos into this object
	 */
	public PointF(PointF pos){
		x = pos.x;
		y = pos.y;
		z = pos.z;
	}
	
	public void plusEquals(PointF pos){
		x += pos.x;
		y += pos.y;
		z += pos.z;
	}
	
	public PointF plus(PointF pos){
		return new PointF(x+pos.x,y+pos.y,z+pos.z);
	}
	
	public PointF plus(Point pos){
		return new PointF(x+pos.x,y+pos.y,z+pos.z);
	}
	
	public PointF plus(float f){
		return new PointF(x+f,y+f,z+f);
	}
	
	public PointF times(PointF scale){
		return new PointF(x*scale.x, y*scale.y, z*scale.z);
	}
	
	public PointF times(float scale){
		return new PointF(x*scale, y*scale, z*scale);
	}

	@Override
	public int compareTo(PointF o) {
		// Returns 0 only when all three components match exactly and -1 otherwise, so it tells
		// equal from unequal but gives no ordering.
		if(o.x == x&&o.y == y&&o.z == z)
			return 0;
		else
			return -1;
	}
	
	/**
	 * For x = -1.5 and 2.5 this gives -1 and 3, toIntsNoRounding gives -1 and 2, and toIntsFloor
	 * gives -2 and 2.
	 */
	public Point toInts(){
		return new Point(Math.round(x),Math.round(y),Math.round(z));
	}
	
	public Point toIntsNoRounding(){
		return new Point((int)x,(int)y,(int)z);
	}
	
	public Point toIntsFloor(){
		return new Point((int)Math.floor(x),(int)Math.floor(y),(int)Math.floor(z));
	}
	
	public PointF normalize(){
		// Scales by the reciprocal of the length, so (3,4,0) gets a factor of 0.2 and becomes
		// (0.6,0.8,0); a zero vector gets an infinite factor and NaN components.
		float len = (float) (1/Math.sqrt(x*x+y*y+z*z));
		return times(len);
	}
	
	@Override
	public String toString(){
		String ret = x+"";
		ret += "_";
		ret += y;
		ret += "_";
		ret += z;
		return ret;
	}
	
	public static float distance(PointF position2, PointF position) {
		float dx, dy, dz;
		dx = position2.x-position.x;
		dy = position2.y-position.y;
		dz = position2.z-position.z;
		return (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
	}

	public static float distance(PointF poi) {
		return (float)Math.sqrt(poi.x*poi.x+poi.y*poi.y+poi.z*poi.z);
	}
	
	@Override
	public boolean equals(Object other){
		PointF o = (PointF)other;
		if(o.x == x&&o.y == y&&o.z == z)
			return true;
		else
			return false;
	}

	public PointF minus(PointF other) {
		return new PointF(x-other.x,y-other.y,z-other.z);
	}

}

package ixlalin.adapter;

public class MathHelp {
	
	/**
	 * Keeps value within min and max
	 */
	public static float clamp(float value, float min, float max){
		return Math.max(min, Math.min(max, value));
	}
}

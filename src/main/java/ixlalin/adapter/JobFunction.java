package ixlalin.adapter;

/**
 * A class implementation of a function.
 * The purpose of this is to be able to pass a reference 
 * to a function to another function. JobFunction should be 
 * extended
 *
 */
public class JobFunction {
	
	///< the progress when running, range from 0-1 (0 representing 0% completion, 1 representing 100%)
	protected volatile float progress;
	
	/**
	 * Does nothing; subclasses override it and call setProgress while Job's thread runs it.
	 */
	public void run(){}
	
	public float reportProgress(){
		return progress;
	}
	
	public void setProgress(float prog){
		progress = prog;
	}
}

/*
 * Runs a JobFunction's run on its own thread once start is called, while getProgress polls the
 * progress it reports.
 */
package ixlalin.adapter;

public class Job {
	JobFunction function;
	Thread thread;
	
	public Job(JobFunction f){
		function = f;
		thread = new Thread(new Runnable(){
			@Override
			public void run(){
				function.run();
			}
		});
	}
	
	public float getProgress(){
		return function.reportProgress();
	}
	
	public void start(){
		thread.start();
	}

}

/*
 * Holds the world as a map from chunk coordinates to chunks. It is filled either from one save
 * file per chunk, named x_y_z.sav in the APPDATA folder, or by generating an arena and three
 * houses. loadChunks returns a job function that does the filling and reports progress. put,
 * updateLists and saveChunk lock the map, the World or each chunk, and needsToBeUpdated is set
 * whenever chunks are added.
 */
package ixlalin.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import ixlalin.adapter.Job;
import ixlalin.adapter.JobFunction;
import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;
import ixlalin.game.objects.Flag;
import ixlalin.game.objects.Player;
import ixlalin.game.structure.Arena;
import ixlalin.game.structure.House;

/**
 * Class to represent the whole world as chunks
 */
public class World {
	/**
	 * Keys are chunk coordinates, not cube positions.
	 */
	HashMap<Point,Chunk> world = new HashMap<Point,Chunk>();
	boolean needsToBeUpdated = false;
	/**
	 * Load Chunks into the application
	 */
	public void loadWorld(){
		Job loader = new Job(loadChunks());
		loader.start();
	}
	/**
	 * Test if any chunk is loaded
	 * @return Finished or not
	 */
	public boolean isReady(){
		// True as soon as one chunk exists, so while files are loading it becomes true after the
		// first chunk.
		if(world.size()>0){
			return true;
		}
		return false;
	}
	/**
	 * If the AppData save folder exists, load the chunks from there, otherwise build a new world with an arena and houses
	 * @return	The job function that fills the world
	 */
	public JobFunction loadChunks(){
		final World me = this;
		return new JobFunction(){

			@Override
			public void run() {
				String saveFolderString = System.getenv("APPDATA")+"/ixlalin/saves/";
				File saveFolder = new File(saveFolderString);
				// The world is generated only when the folder is missing or cannot be listed. An
				// empty folder gives neither saved chunks nor a generated world.
				if(saveFolder.exists()&&saveFolder.list()!=null){
					String[] saveFiles = saveFolder.list();
					int i = 0;
					for(String fileString : saveFiles){
						File saveFile = new File(saveFolderString+fileString);
						// Splits on '_' and '.': "3_0_-2.sav" gives 3, 0 and -2, and the "sav"
						// token is never read. A name that does not start with three integers
						// throws NumberFormatException here.
						StringTokenizer tokenize = new StringTokenizer(fileString, "_.");
						int x = Integer.parseInt(tokenize.nextToken());
						int y = Integer.parseInt(tokenize.nextToken());
						int z = Integer.parseInt(tokenize.nextToken());
						try (FileInputStream infile = new FileInputStream(saveFile)) {
							byte[] bytes = infile.readAllBytes();
							me.put(new Point(x, y, z), loadChunk(new ByteArrayInputStream(bytes)));
							i++;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A file that failed to read leaves no chunk, so neighbour checks run only
						// on loaded chunks.
						if(me.get(new Point(x, y, z))!=null){
							for(Cube c : me.get(new Point(x, y, z)).values()){
								c.checkNeighbours(me.get(new Point(x, y, z)));
							}
						}
						// i counts only files that were read: with 4 files and 3 read, progress
						// ends at 0.75.
						this.setProgress((float)i/saveFiles.length);
					}
				}
				else{
					this.setProgress(0);
					Arena arena = new Arena();
					arena.create(me);
					// The progress values here are fixed steps, not measured work.
					this.setProgress(0.6f);
					House house = new House();
					house.create(me);
					this.setProgress(0.7f);
					House house2 = new House();
					house2.create(me);
					this.setProgress(0.8f);
					House house3 = new House();
					house3.create(me);
					this.setProgress(1f);
				}
				needsToBeUpdated = true;
			}
		};
	}
	public Set<Point> keySet(){
		return world.keySet();
	}
	public Chunk loadChunk(ByteArrayInputStream inBytes) {
		return (Chunk) loadObjectFromByteArray(inBytes);
	}
	public void put(Point key, Chunk chunk){
		// Locks the same map object that updateLists iterates, so a chunk is not added during that
		// loop.
		synchronized(world){
			world.put(key, chunk);
			needsToBeUpdated = true;
		}
	}
	public Object loadObjectFromByteArray(ByteArrayInputStream inBytes){
		ObjectInputStream objInStream;
		try {
			objInStream = new ObjectInputStream(inBytes);
			// Returns null on an IO or class failure, and loadChunk passes that null through its
			// cast.
			return objInStream.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	public Chunk get(Point key){
		return world.get(key);
	}
	public boolean containsKey(Point chunkCoords) {
		return world.containsKey(chunkCoords);
	}
	public void saveChunks(boolean slow){
		String saveFolderString = System.getenv("APPDATA")+"/ixlalin/saves/";
		File saveFolder = new File(saveFolderString);
		if(!saveFolder.exists())saveFolder.mkdirs();
		System.out.println("Saving chunks");
		// Iterates the live key set; each chunk is serialized separately.
		Set<Point> keyset = world.keySet();
		for(Point coord : keyset){
			File chunkFile = new File(System.getenv("APPDATA")+"/ixlalin/saves/"+coord.x+"_"+coord.y+"_"+coord.z+".sav");
			// Serialized before the file is opened, which empties it, so a chunk that fails to
			// serialize keeps its last save.
			ByteArrayOutputStream chunkBytes = new ByteArrayOutputStream();
			saveChunk(chunkBytes,get(coord));
			try {
				if(chunkBytes.size()>0) Files.write(chunkFile.toPath(), chunkBytes.toByteArray());
				// slow adds a 30 ms pause per chunk, so 100 chunks take about 3 s longer.
				if(slow)Thread.sleep(30);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public void saveChunk(OutputStream stream, Chunk chunk){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			
			ObjectOutputStream o = new ObjectOutputStream(out);
			// Locks the World and then the chunk, the same order updateLists uses.
			synchronized(this){
				synchronized(chunk){
				try{
					o.writeObject(chunk);
				} catch(ConcurrentModificationException e){
					// The partial stream would not load back, so none of it is written.
					System.out.println(":(");
					return;
				}
				}
			}
			// Closing flushes the object stream into out, so only a complete stream is copied to
			// the target.
			o.close();
			out.writeTo(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void renderChunks(int renderDist, Player player){
		// The facing vector, scaled to a tenth, is handed to each chunk's draw.
		PointF lookDir = player.getFacingVector().times(0.1f);
		{
			// Checks (2r+1)^3 chunk coordinates around the player's chunk, 27 when r is 1. Every
			// offset combination is covered, so the i, k, j order does not matter.
			for(int i=-renderDist;i<=renderDist;i++){
				for(int j=-renderDist;j<=renderDist;j++){
					for(int k=-renderDist;k<=renderDist;k++){
						Point coord = player.getChunkCoords().plus(new Point(i, k, j));
						if(world.containsKey(coord)){
							world.get(coord).draw(player,lookDir);
						}
					}
				}
			}
		}
	}
	public boolean needsToBeUpdated(){
		return needsToBeUpdated;
	}
	/**
	 * Regenerates only the chunks flagged as needing it, while holding the World, map and chunk
	 * locks.
	 */
	public void updateLists(){
		synchronized(this){
			synchronized(world){
				for(Chunk chunk :  world.values()){
					synchronized(chunk){
						if(chunk.needsToBeGenerated()){
							chunk.generateLists();
						}
					}
				}
			}
		}
	}
	public Cube resetBlueFlag(){
		Point chunkKey = new Point(0, 0, 5);
		// Creates the chunk if it is missing, then puts a Flag with value 3 at the fixed cube key
		// (5,0,115) in chunk (0,0,5).
		if(!world.containsKey(chunkKey)) world.put(chunkKey, new Chunk());
		Chunk cubes = world.get(chunkKey);
		Point newKey = new Point(5, 0, 115);
		Cube newCube = new Flag(newKey.x,newKey.y, newKey.z, 3);
		cubes.put(newKey, newCube);
		// Flags the chunk so that updateLists rebuilds it.
		cubes.setToBeGenerated(true);
		return newCube;
	}
	public Cube resetRedFlag(){
		// Same pattern as resetBlueFlag: a Flag with value 2 at cube key (5,0,5) in chunk (0,0,0).
		Point chunkKey = new Point(0, 0, 0);
		if(!world.containsKey(chunkKey)) world.put(chunkKey, new Chunk());
		Chunk cubes = world.get(chunkKey);
		Point newKey = new Point(5, 0, 5);
		Flag newCube = new Flag(newKey.x,newKey.y, newKey.z, 2);
		cubes.put(newKey, newCube);
		cubes.setToBeGenerated(true);
		return newCube;
	}
	
}

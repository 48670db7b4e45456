/*
 * Starts a match by filling six chunks with a flat layer of type-1 cubes, sending them to every
 * client, starting enemy spawning and separating clients. One minute later it changes those chunks
 * and sends them again. breakWall reads the map that startGame creates, so it only works after
 * startGame.
 */
package ixlalin.game;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Timer;

import ixlalin.adapter.Point;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;
import ixlalin.network.Server;

public class GameManager {
	
	HashMap<Point,Chunk> retainingWall;
	boolean isStarted;
	
	/**
	 * Once the game starts, keep the players in a retaining wall so they don't go anywhere
	 * after one minute, break the retaining wall, so the players can get out
	 * @param world
	 * @param server
	 */
	public void startGame(World world, Server server){
		retainingWall = new HashMap<Point,Chunk>();
		createRetainingWall(world);
		isStarted = true;
		
		// Each chunk is serialized once and the same string goes to every client; a failed send is
		// printed and the loop moves on to the next client.
		for(Point retainKey: retainingWall.keySet()){
			String chunkString = server.getPartOfChunk(retainKey, retainingWall.get(retainKey));
			
			for(String ip: server.clients.keySet()){
				try {
					server.sendChunk(ip, retainKey, chunkString);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		server.getGame().startEnemyTimer();
		server.separateClients();
		
		// Fires once, 60000 ms after the start, on the event thread.
		Timer breakWall = new Timer(60000, new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				breakWall(server);
			}
			
		});
		breakWall.setRepeats(false);
		breakWall.start();
	}

	protected void breakWall(Server server) {
		for(Point retainKey: retainingWall.keySet()){
			// The chunk is changed before it is serialized, so clients receive the updated
			// contents.
			retainingWall.get(retainKey).changeType(0);
			
			String chunkString = server.getPartOfChunk(retainKey, retainingWall.get(retainKey));
			
			for(String ip: server.clients.keySet()){
				try {
					server.sendChunk(ip, retainKey, chunkString);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	private void createRetainingWall(World world) {
		int wid = 20;
		int hei = 20;
		
		// i from -1 to 1 and j from -1 to 0 give six chunk keys.
		for(int i =- 1;i<=1;i++)
			for(int j =- 1;j<=0;j++){
				Chunk newChunk = new Chunk();
				for(int k=0;k<wid;k++)
					for(int l=0;l<hei;l++){
						// Cubes are offset by the chunk index: i = -1 with k = 0 gives x = -20,
						// and i = 1 with k = 19 gives x = 39. The layer spans x -20..39 and y
						// -20..19 at height 57.
						Point newKey = new Point(k+i*wid,l+j*hei,57);
						Cube newCube = new Cube(newKey.x,newKey.y,newKey.z);
						newCube.setType(1);
						newChunk.put(newKey, newCube);
					}
				Point chunkPoint = new Point(i,j,2);
				retainingWall.put(chunkPoint, newChunk);
				// If the world already holds a chunk at that key, the wall cubes are added into it
				// rather than replacing it.
				if(world.containsKey(chunkPoint))
					world.get(chunkPoint).putAll(newChunk);
				else
					world.put(chunkPoint, newChunk);
			}
	}

	public boolean isStarted() {
		return isStarted;
	}

	
}

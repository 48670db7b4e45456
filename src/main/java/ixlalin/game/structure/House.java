/*
 * Places one small house on top of a randomly chosen existing chunk, in the empty chunk directly
 * above it. It builds four walls 10 cubes long and 4 high, each with a doorway, then adds a gabled
 * roof. The cube coordinates assume chunks 20 cubes wide. The result becomes a new chunk, or is
 * merged into an existing one at that key.
 */
package ixlalin.game.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import ixlalin.adapter.Point;
import ixlalin.game.World;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;

public class House implements Structure {

	@Override
	public void create(World chunks) {
		Set<Point> chunksset = chunks.keySet();
		ArrayList<Point> chunkArray = new ArrayList<Point>();
		chunkArray.addAll(chunksset);
		// After shuffling, each chunk with more cubes than the current pick and no chunk above it
		// replaces the pick with probability 0.5; if none does, spot stays (0,0,0).
		Collections.shuffle(chunkArray);
		int size = 0;
		Point tempspot = new Point(0,0,0);
		Point spot = new Point(0,0,0);
		for(int i = 0; i < chunkArray.size(); i++) {
			tempspot = chunkArray.get(i);
			if(chunks.get(tempspot).size() > size
					&& !chunks.containsKey(tempspot.plus(new Point(0,1,0)))
					&& Math.random() > 0.5) {
				size = chunks.get(tempspot).size();
				spot = tempspot.plus(new Point(0,1,0));
			}
		}
		System.out.println("Spot found for house "+spot);
		Chunk chunk = new Chunk();
		for(int i = 5; i < 15; i++) {
			for(int j = 0; j < 4; j++) {
				Point cubeSpot = new Point(i + spot.x * 20, j + spot.y * 20, 5 + spot.z * 20);
				// The same i and j drive all four walls, so skipping i in 10..11 with j in 1..2
				// leaves a 2 by 2 opening in every wall.
				if(!(i == 10 || i == 11) || !(j == 2 || j == 1)) {
					chunk.put(cubeSpot, new Cube(cubeSpot.x, cubeSpot.y, cubeSpot.z));
					cubeSpot = new Point(i + spot.x * 20, j + spot.y * 20, 15 + spot.z * 20);
					chunk.put(cubeSpot, new Cube(cubeSpot.x, cubeSpot.y, cubeSpot.z));
				
					cubeSpot = new Point(5 + spot.x * 20, j + spot.y * 20, i + spot.z * 20);
					chunk.put(cubeSpot, new Cube(cubeSpot.x, cubeSpot.y, cubeSpot.z));
					cubeSpot = new Point(15 + spot.x * 20, j + spot.y * 20, i + spot.z * 20);
					chunk.put(cubeSpot, new Cube(cubeSpot.x, cubeSpot.y, cubeSpot.z));
				}
			}
		}
		for(int i = 5; i < 15; i++) {
			for(int j = 5; j <= 15; j++) {
				// height = 9 - |j-10|, so j=10 gives 9 and j=5 or 15 gives 4, a ridge running
				// along x and peaking mid-house.
				int height = 5 - Math.abs(j - 10) + 4;
				Point cubeSpot = new Point(i + spot.x * 20, height + spot.y * 20, j + spot.z * 20);
				chunk.put(cubeSpot, new Cube(cubeSpot.x, cubeSpot.y, cubeSpot.z));
			}
		}
		for(Cube c : chunk.values()) {
			c.checkNeighbours(chunk);
		}
		// spot is normally a fresh key, but when nothing was picked it stays (0,0,0), which may
		// already hold a chunk; then the cubes are merged into it instead.
		if(!chunks.containsKey(spot)) {
			chunks.put(spot, chunk);
		} else {
			chunks.get(spot).putAll(chunk);
		}
	}
}

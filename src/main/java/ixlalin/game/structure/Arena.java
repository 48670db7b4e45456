/*
 * Builds a fixed arena into the world from 20-wide, 20-deep chunks. First a floor of 3 by 6
 * chunks, each 10 cubes thick, goes at chunk y -1. Then four one-cube-thick walls, 10 high, go in
 * chunk y 0 just outside the floor's four edges. Every chunk is filled with cubes keyed by world
 * cube coordinates. Each cube then checks its neighbours within that same chunk, and the chunk is
 * stored in the World under its chunk key.
 */
package ixlalin.game.structure;

import ixlalin.adapter.Point;
import ixlalin.game.World;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;

public class Arena implements Structure {

	@Override
	public void create(World chunks) {
		Chunk chunk = null;
		int wid = 20;
		int height = 20;
		int updown = 10;
		int cubecount = 0;
		for(int left = -1; left <= 1; left++) {
			for(int depth = 0; depth <= 5; depth++) {
				// The 20*20*10 = 4000 passed here is exactly the cube count of one floor chunk.
				chunk = new Chunk(wid * height * updown);
				for(int k = 0; k < updown; k++) {
					for(int i = 0; i < wid; i++) {
						for(int j = 0; j < height; j++) {
							// Floor cubes take y from -1 down to -10; for example left=-1, k=0,
							// i=0, j=0 gives (-20, -1, 0), and the floor spans x -20..39 and z
							// 0..119.
							Point newKey = new Point(i + left * wid, -(k + 1), j + depth * height);
							Cube newCube = new Cube(newKey.x, newKey.y, newKey.z);
							// About one floor cube in a hundred, picked at random, gets type 4, so
							// each run lays them out differently.
							if(Math.random() < 0.01){
								newCube.setType(4);
							}
							chunk.put(newKey, newCube);
							cubecount++;
						}
					}
				}
				// Neighbours are checked only after the chunk is fully filled, so every cube sees
				// all of its chunk-mates; cubes in adjacent chunks are not considered.
				for(Cube c : chunk.values()) {
					c.checkNeighbours(chunk);
				}
				chunks.put(new Point(left, -1, depth), chunk);
			}
		}
		for(int left = -2; left <= -2; left++) {
			for(int depth = 0; depth <= 5; depth++) {
				chunk = new Chunk(wid * height * updown);
				for(int k = updown; k < updown * 2; k++) {
					for(int i = wid-1; i < wid; i++) {
						for(int j = 0; j < height; j++) {
							// k from 10 to 19 gives y = -(k+1)+20, from 9 down to 0, just above
							// the floor top at -1; x = 19 - 40 = -21, one past the floor's lowest
							// x of -20.
							Point newKey = new Point(i + left * wid, -(k + 1) + 1 * wid, j + depth * height);
							Cube newCube = new Cube(newKey.x, newKey.y, newKey.z);
							newCube.setType(1);
							chunk.put(newKey, newCube);
							cubecount++;
						}
					}
				}
				for(Cube c : chunk.values()) {
					c.checkNeighbours(chunk);
				}
				chunks.put(new Point(left, 0, depth), chunk);
			}
		}
		
		for(int left = 2; left <= 2; left++) {
			for(int depth = 0; depth <= 5; depth++) {
				chunk = new Chunk(wid * height * updown);
				for(int k = updown; k < updown * 2; k++) {
					for(int i = 0; i < 1; i++) {
						for(int j = 0; j < height; j++) {
							// Here x = 0 + 40 = 40, one past the floor's highest x of 39.
							Point newKey = new Point(i + left * wid, -(k + 1) + 1 * wid, j + depth * height);
							Cube newCube = new Cube(newKey.x, newKey.y, newKey.z);
							newCube.setType(1);
							chunk.put(newKey, newCube);
							cubecount++;
						}
					}
				}
				for(Cube c : chunk.values()) {
					c.checkNeighbours(chunk);
				}
				chunks.put(new Point(left, 0, depth), chunk);
			}
		}
		for(int left = -1; left <= 1; left++) {
			for(int depth = -1; depth <= -1; depth++) {
				chunk = new Chunk(wid * height * updown);
				for(int k = updown; k < updown * 2; k++) {
					for(int i = 0; i < wid; i++) {
						for(int j = height-1; j < height; j++) {
							// Here z = 19 - 20 = -1, just in front of the floor's first z of 0,
							// across the full floor width.
							Point newKey = new Point(i + left * wid, -(k + 1) + 1 * wid, j + depth * height);
							Cube newCube = new Cube(newKey.x, newKey.y, newKey.z);
							newCube.setType(1);
							chunk.put(newKey, newCube);
							cubecount++;
						}
					}
				}
				for(Cube c : chunk.values()) {
					c.checkNeighbours(chunk);
				}
				chunks.put(new Point(left, 0, depth), chunk);
			}
		}
		
		for(int left = -1; left <= 1; left++) {
			for(int depth = 6; depth <= 6; depth++) {
				chunk = new Chunk(wid * height * updown);
				for(int k = updown; k < updown * 2; k++) {
					for(int i = 0; i < wid; i++) {
						for(int j = 0; j < 1; j++) {
							// Here z = 0 + 120 = 120, just behind the floor's last z of 119.
							Point newKey = new Point(i + left * wid, -(k + 1) + 1 * wid, j + depth * height);
							Cube newCube = new Cube(newKey.x, newKey.y, newKey.z);
							newCube.setType(1);
							chunk.put(newKey, newCube);
							cubecount++;
						}
					}
				}
				for(Cube c : chunk.values()) {
					c.checkNeighbours(chunk);
				}
				chunks.put(new Point(left, 0, depth), chunk);
			}
		}
		// Both flag resets run only after every floor and wall chunk has been stored in the world.
		chunks.resetBlueFlag();
		chunks.resetRedFlag();
	}
}

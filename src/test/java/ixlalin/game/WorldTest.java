/*
 * Builds a World through loadChunks while no saves folder exists, then checks the generated
 * layout. There are 3 by 6 floor chunks at y -1, ringed by wall chunks at x -2 and 2 and at z -1
 * and 6. The red and blue flags sit in chunks 0,0,0 and 0,0,5, and exactly three further chunks
 * each hold one house. A second test saves that world to one file per chunk and loads it back into
 * an equal world. The saves are removed before and after each test.
 */
package ixlalin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ixlalin.adapter.JobFunction;
import ixlalin.adapter.Point;
import ixlalin.game.objects.Cube;
import ixlalin.game.objects.Flag;
import ixlalin.game.structure.House;

public class WorldTest {

	static final File SAVES = new File(System.getenv("APPDATA") + "/ixlalin/saves");

	/** loadChunks reads the saves whenever the folder exists */
	@Before
	@After
	public void removeSaves() {
		// listFiles returns null when the folder is absent, so the loop is skipped. The files go
		// first because File.delete does not remove a directory that still has entries.
		File[] files = SAVES.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
		SAVES.delete();
	}

	static World generated() {
		World world = new World();
		// The JobFunction that loadChunks returns is run here on the test thread, so the world is
		// complete when this returns.
		world.loadChunks().run();
		return world;
	}

	static void assertFlag(World world, Point chunk, Point cell, int type) {
		Cube flag = world.get(chunk).get(cell);
		assertTrue(flag instanceof Flag);
		assertEquals(type, flag.getType());
	}

	/** FRONT, BACK, TOP, BOTTOM, RIGHT, LEFT: 1 where the cube has a neighbour */
	static byte[] neighbours(Cube cube) throws Exception {
		// neighbours is not reachable from ixlalin.game, so it is read by reflection.
		Field field = Cube.class.getDeclaredField("neighbours");
		field.setAccessible(true);
		return (byte[]) field.get(cube);
	}

	static int openFiles() {
		// Counts this process's open descriptors through Linux /proc, so the save test needs a
		// Linux host.
		return new File("/proc/self/fd").list().length;
	}

	@Test
	public void generatedWorldIsTheWalledArenaWithThreeHousesAndBothFlags() throws Exception {
		World world = generated();

		// rest starts with every chunk key, and each chunk checked below is removed, so whatever
		// is left over must be the house chunks.
		Set<Point> rest = new HashSet<Point>(world.keySet());
		for (int x = -1; x <= 1; x++)
			for (int z = 0; z <= 5; z++) {
				// Each floor chunk holds 20*20*10 = 4000 cubes, and each wall chunk below holds
				// 200.
				assertEquals("floor", 20 * 20 * 10, world.get(new Point(x, -1, z)).size());
				rest.remove(new Point(x, -1, z));
			}
		for (int z = 0; z <= 5; z++) {
			assertEquals("x walls", 200, world.get(new Point(-2, 0, z)).size());
			assertEquals(200, world.get(new Point(2, 0, z)).size());
			rest.remove(new Point(-2, 0, z));
			rest.remove(new Point(2, 0, z));
		}
		for (int x = -1; x <= 1; x++) {
			assertEquals("z walls", 200, world.get(new Point(x, 0, -1)).size());
			assertEquals(200, world.get(new Point(x, 0, 6)).size());
			rest.remove(new Point(x, 0, -1));
			rest.remove(new Point(x, 0, 6));
		}
		// By the FRONT, BACK, TOP, BOTTOM, RIGHT, LEFT order, a wall running along z has
		// neighbours front, back, top and bottom, and a wall running along x has them top, bottom,
		// right and left. The sampled cubes sit at y 5, away from the ends of each wall.
		byte[] alongZ = { 1, 1, 1, 1, 0, 0 }, alongX = { 0, 0, 1, 1, 1, 1 };
		assertArrayEquals("low x wall", alongZ, neighbours(world.get(new Point(-2, 0, 0)).get(new Point(-21, 5, 10))));
		assertArrayEquals("high x wall", alongZ, neighbours(world.get(new Point(2, 0, 0)).get(new Point(40, 5, 10))));
		assertArrayEquals("low z wall", alongX, neighbours(world.get(new Point(0, 0, -1)).get(new Point(5, 5, -1))));
		assertArrayEquals("high z wall", alongX, neighbours(world.get(new Point(0, 0, 6)).get(new Point(5, 5, 120))));
		assertFlag(world, new Point(0, 0, 0), new Point(5, 0, 5), Cube.cubeTypes.REDFLAG);
		assertFlag(world, new Point(0, 0, 5), new Point(5, 0, 115), Cube.cubeTypes.BLUEFLAG);
		rest.remove(new Point(0, 0, 0));
		rest.remove(new Point(0, 0, 5));

		// A house built into an empty World gives the cube count that each house chunk of the
		// arena must match.
		World alone = new World();
		new House().create(alone);
		int houseCubes = alone.get(new Point(0, 0, 0)).size();
		assertEquals("three houses, each in a chunk of its own", 3, rest.size());
		for (Point house : rest)
			assertEquals(houseCubes, world.get(house).size());
	}

	@Test
	public void savedChunksLoadBackAsTheSameWorld() {
		World world = generated();
		// Descriptors are counted before saving. Because there is one file per chunk, leaving the
		// files open would exceed the margin of five.
		int open = openFiles();
		world.saveChunks(false);
		assertTrue("save files are closed", openFiles() < open + 5);
		assertEquals(world.keySet().size(), SAVES.list().length);
		// File names are Point.toString, "x_y_z", plus ".sav", so chunk -1,-1,5 is saved as
		// -1_-1_5.sav.
		assertTrue(new File(SAVES, "-1_-1_5.sav").exists());

		World loaded = new World();
		JobFunction loading = loaded.loadChunks();
		// The saves folder now exists, so this load reads the files instead of generating, and a
		// progress of 1 shows that it reached the end.
		loading.run();

		assertEquals(1f, loading.reportProgress(), 0);
		assertEquals(world.keySet(), loaded.keySet());
		for (Point key : world.keySet())
			assertEquals(key.toString(), world.get(key).keySet(), loaded.get(key).keySet());
		assertFlag(loaded, new Point(0, 0, 0), new Point(5, 0, 5), Cube.cubeTypes.REDFLAG);
		assertFlag(loaded, new Point(0, 0, 5), new Point(5, 0, 115), Cube.cubeTypes.BLUEFLAG);
	}
}

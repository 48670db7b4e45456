/*
 * Tests cube editing and flag play in the objects package. Player.createCube and deleteCube in an
 * Arena world set and clear the neighbour bytes of touching cubes and mark the chunk for
 * regeneration, and createCube makes a chunk where none stood. A Red GameObject moving through
 * update takes the blue flag, then on reaching home puts the flag back and scores. Listeners
 * record each deleted cube, created cube and score in order.
 */
package ixlalin.game.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.World;
import ixlalin.game.structure.Arena;

public class PlayerTest {

	/** a cube as the build tool makes it for a grid key */
	static Cube cubeAt(int x, int y, int z) {
		// Grid x and y map to world x*100 and y*100-50, while grid z maps to -z*100, so grid 5,0,6
		// sits at 500,-50,-600.
		return new Cube(new PointF(x * 100, y * 100 - 50, -z * 100), x, y, z);
	}

	@Test
	public void placedCubeCoversTheFacesItTouchesUntilItIsRemoved() {
		World world = new World();
		new Arena().create(world);
		Player player = new Player();
		Chunk chunk = world.get(new Point(0, 0, 0));
		Cube red = chunk.get(new Point(5, 0, 5));

		Cube cube = cubeAt(5, 0, 6);
		// Cell 5,0,6 is placed against the red flag at 5,0,5. The new cube's FRONT and the flag's
		// BACK become 1, while the flag's FRONT stays 0.
		player.createCube(world, cube.getKey(), cube);
		assertSame(cube, chunk.get(new Point(5, 0, 6)));
		assertEquals(1, cube.neighbours[Cube.FRONT]);
		assertEquals(1, red.neighbours[Cube.BACK]);
		assertEquals(0, red.neighbours[Cube.FRONT]);

		// toBeGenerated is cleared first, so reading true afterwards shows that deleteCube set it.
		chunk.setToBeGenerated(false);
		// A fresh cube with the same key is passed, so removal goes by key and not by object
		// identity.
		player.deleteCube(world, cubeAt(5, 0, 6));
		assertFalse(chunk.containsKey(new Point(5, 0, 6)));
		assertEquals(0, red.neighbours[Cube.BACK]);
		assertTrue(chunk.toBeGenerated);
	}

	@Test
	public void cubePlacedWhereNoChunkStandsGetsANewChunk() {
		World world = new World();
		Cube cube = cubeAt(25, 3, 45);
		Player player = new Player();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// System.err is captured and restored in finally, so a stack trace printed during creation
		// fails the check without leaking into other output.
		System.setErr(new PrintStream(errors));
		try {
			player.createCube(world, cube.getKey(), cube);
		} finally {
			System.setErr(err);
		}
		// Grid x 25 and z 45 divide by 20 into chunk x 1 and z 2, and y 3 falls in chunk y 0.
		assertSame(cube, world.get(new Point(1, 0, 2)).get(new Point(25, 3, 45)));
		assertEquals("no error printed", "", errors.toString());
	}

	@Test
	public void carryingTheEnemyFlagHomeResetsItAndScores() {
		World world = new World();
		// Both flags are put into the empty world, and the blue one sits at cell 5,0,115 of chunk
		// 0,0,5.
		world.resetRedFlag();
		world.resetBlueFlag();
		StringBuilder events = new StringBuilder();
		// By the cubeAt mapping, world z -11400 is grid z 114, one cell short of the blue flag at
		// 115, and the -1 z velocity moves the object during update.
		GameObject red = new GameObject(new PointF(500, -40, -11400), "red");
		red.setTeam("Red");
		red.deletedCube = e -> events.append("deleted " + ((Cube) e.getSource()).getKey() + ";");
		red.createdCube = e -> events.append("created " + ((Cube) e.getSource()).getKey() + ";");
		red.setScoreListener(e -> events.append("scored " + e.getActionCommand() + ";"));

		red.setVelocity(new PointF(0, 0, -1));
		red.update(world);
		assertEquals("deleted 5_0_115;", events.toString());
		assertEquals(Cube.cubeTypes.BLUEFLAG, red.hasFlag);
		assertFalse(world.get(new Point(0, 0, 5)).containsKey(new Point(5, 0, 115)));

		// Back near the red flag's cell at z 5, the next update rebuilds the blue flag at its own
		// cell, reports a score for Red and clears hasFlag.
		red.setPosition(new PointF(500, -40, -400));
		red.setVelocity(new PointF(0, 0, -1));
		red.update(world);
		assertEquals("deleted 5_0_115;created 5_0_115;scored Red;", events.toString());
		assertEquals(0, red.hasFlag);
		assertEquals(Cube.cubeTypes.BLUEFLAG, world.get(new Point(0, 0, 5)).get(new Point(5, 0, 115)).getType());
	}
}

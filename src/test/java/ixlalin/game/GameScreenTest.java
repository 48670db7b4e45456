/*
 * Runs GameScreen and World logic directly. A zombie mob is shot through createBullet and
 * updateWorld, a zombie spawn point is drawn over a row of chunks, and the render distance is read
 * back from the client properties.
 */
package ixlalin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ixlalin.Logger;
import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;
import ixlalin.game.objects.GameObject;
import ixlalin.game.objects.Mob;

public class GameScreenTest {

	@Test
	public void bulletsPushAZombieAndTheThirdHitKillsIt() {
		GameScreen screen = new GameScreen(true);
		List<String> hits = new ArrayList<String>();
		screen.setBulletCollisionListener(e -> hits.add((String) e.getSource()));
		Mob zombie = new Mob(new PointF(0, 0, 0), "zombie1");
		screen.addToMobs(zombie.getId(), zombie);

		// Each bullet starts at the zombie's own position moving -20 in z. Health after shot n is
		// expected to be 30 - 10n, which gives 20, 10 and then 0, and the listener records the
		// zombie's id for each hit.
		for (int shot = 1; shot <= 3; shot++) {
			screen.createBullet("player", new PointF(zombie), new PointF(0, 0, -20));
			screen.updateWorld();
			assertEquals(30 - 10 * shot, zombie.getHealth(), 0.001);
			assertTrue("pushed along the bullet", zombie.getVelocity().z < -10);
		}
		assertEquals(List.of("zombie1", "zombie1", "zombie1"), hits);

		// At zero health the zombie is still in the mobs map, and only the next update removes it.
		screen.updateWorld();
		assertFalse(screen.getMobs().containsKey("zombie1"));
	}

	@Test
	public void zombiesSpawnOverAChunkOfTheWorld() {
		World world = new World();
		// Twenty floor chunks at y -1 and z 3, with x from 0 to 19, so any spawn chunk must have z
		// 3 and an x in that range.
		for (int x = 0; x < 20; x++)
			world.put(new Point(x, -1, 3), new Chunk());
		Point spawn = GameObject.getChunkCoords(Cube.getOnTopOfRandomChunk(world));
		assertEquals(3, spawn.z);
		assertTrue(spawn.x >= 0 && spawn.x < 20);
	}

	@Test
	public void renderDistanceComesFromTheClientConfig() {
		Logger.writeClientProperty("RENDER_DISTANCE", "4");
		assertEquals(4, new GameScreen(true).renderDist);
	}
}

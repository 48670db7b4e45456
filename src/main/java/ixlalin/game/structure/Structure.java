/*
 * Contract for generators that add chunks and cubes into a World through create.
 */
package ixlalin.game.structure;

import ixlalin.game.World;

public interface Structure {
	public void create(World chunks);
}

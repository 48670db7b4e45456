package ixlalin.game;

import ixlalin.adapter.ActionListener;

public interface Screen {
	/**
	 * Draw everything that should be draw in the screen 
	 */
	public void render();
	/**
	 * All logically stuff happen here, so buttons functionability and fysic
	 */
	public void update();
	/**
	 * A actionlister to this window
	 * @param al
	 */
	public void setChangeWindowListener(ActionListener al);
	/**
	 * Load all data you need
	 */
	public void load();
}

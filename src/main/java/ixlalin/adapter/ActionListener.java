package ixlalin.adapter;

/**
 * A simple callback without arguments
 *
 **/
public interface ActionListener {
	/**
	 * Button keeps a do-nothing instance until a real one is set.
	 */
	void actionPerformed();
}

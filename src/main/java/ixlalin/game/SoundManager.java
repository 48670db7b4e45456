package ixlalin.game;

import java.io.IOException;
import java.util.HashMap;

import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.AudioLoader;
import org.newdawn.slick.util.ResourceLoader;

import ixlalin.adapter.PointF;

public class SoundManager {
	static HashMap<String, Audio> sfx = new HashMap<String, Audio>();
	/**
	 * Load sfx into the HashMap
	 */
	public static void loadSfx() {
	    sfx.put("gunsndpistol", loadSound("gunsnd2"));
	    sfx.put("gunsndshotgun", loadSound("gunsnd1"));
	    sfx.put("zombiesnd", loadSound("zombiesnd2"));
	}
	/**
	 * Load a sound from res folder
	 * @param name Name of the sound effect
	 * @return The Audio object
	 */
	private static Audio loadSound(String name) {
		try {
			return AudioLoader.getAudio("OGG", ResourceLoader.getResourceAsStream("res/"+name+".ogg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Play a sound effect
	 * @param sound The name of the sfx
	 */
	public static void playSound(String sound){
		if(sfx.containsKey(sound)){
			sfx.get(sound).playAsSoundEffect(1,1, false);
		}
	}
	/**
	 * Play a sound effect on a specific point in the game
	 * @param sound The name of the sfx
	 * @param pos The position in the game
	 */
	public static void playSound(String sound, PointF pos){
		if(sfx.containsKey(sound)){
			sfx.get(sound).playAsSoundEffect((float)Math.random()+0.5f,1, false,pos.x,pos.y,pos.z);
		}
	}
}

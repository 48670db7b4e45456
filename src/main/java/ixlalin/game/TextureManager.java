/*
 * Loads three PNG textures from res/ into a static map keyed by name and binds them by that name.
 * The last bound name is remembered, so binding the same texture again skips the call.
 * loadTextures must run before find or bindTexture because it creates the map.
 */
package ixlalin.game;

import java.io.IOException;
import java.util.HashMap;

import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;
import org.newdawn.slick.util.ResourceLoader;

//Class for binding textures
public class TextureManager {
	static HashMap<String, Texture > textures;
	static String curTexture = "";
	public static void loadTextures(){
		textures = new HashMap<String, Texture>();
		String path = "res/";
		try {
			textures.put("buttonnotext", TextureLoader.getTexture("PNG",ResourceLoader.getResourceAsStream(path+"buttonnotext.png")));
			textures.put("wonslogo", TextureLoader.getTexture("PNG",ResourceLoader.getResourceAsStream(path+"wonslogo.png")));
			textures.put("sheet", TextureLoader.getTexture("PNG",ResourceLoader.getResourceAsStream(path+"sheet.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void bindTexture(String id){
		// curTexture only tracks binds made through this method.
		if(!id.equals(curTexture)){
			curTexture = id;
			textures.get(id).bind();
		}
	}
	public static Texture find(String id){
		return textures.get(id);
	}
}

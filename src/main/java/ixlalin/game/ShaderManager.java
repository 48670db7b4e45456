package ixlalin.game;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.HashMap;

import static org.lwjgl.opengl.GL20.*;
import org.newdawn.slick.util.ResourceLoader;

//Class for compiling and starting GLSL programs by name
public class ShaderManager {
	static HashMap<String, Integer> shaders = new HashMap<String, Integer>();
	static String curShader;
	static FloatBuffer invCamera;
	
	/**
	 * Compiles and links res/name.vert and res/name.frag, kept under name
	 * @param name Name of the shader pair
	 */
	public ShaderManager(String name){
		int program = glCreateProgram();
		glAttachShader(program, loadShader("res/"+name+".vert", GL_VERTEX_SHADER));
		glAttachShader(program, loadShader("res/"+name+".frag", GL_FRAGMENT_SHADER));
		glLinkProgram(program);
		if(glGetProgrami(program, GL_LINK_STATUS) == 0)
			System.out.println(name+" : "+glGetProgramInfoLog(program, 1000));
		shaders.put(name, program);
	}
	
	private static int loadShader(String file, int type){
		int shader = glCreateShader(type);
		try {
			InputStream in = ResourceLoader.getResourceAsStream(file);
			glShaderSource(shader, new String(in.readAllBytes(), "UTF-8"));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		glCompileShader(shader);
		if(glGetShaderi(shader, GL_COMPILE_STATUS) == 0)
			System.out.println(file+" : "+glGetShaderInfoLog(shader, 1000));
		return shader;
	}
	
	/**
	 * Makes the program under name current, handing it the inverse camera if it declares one
	 * @param name Name of the shader
	 */
	public static void startShader(String name){
		Integer program = shaders.get(name);
		if(program == null)
			return;
		curShader = name;
		glUseProgram(program);
		int location = glGetUniformLocation(program, "invCamera");
		if(location != -1 && invCamera != null)
			glUniformMatrix4(location, false, invCamera);
	}
	
	public static String getCurrentShader(){
		return curShader;
	}
	
	/**
	 * @return the program under name, 0 when none was made
	 */
	public static int getShader(String name){
		Integer program = shaders.get(name);
		return program == null ? 0 : program;
	}
	
	public static void setInvCamera(FloatBuffer matrix){
		invCamera = matrix;
	}
}

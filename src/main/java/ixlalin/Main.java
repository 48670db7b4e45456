/*
 * Starts the desktop game after making sure the native libraries sit in a per-user folder under
 * APPDATA, which the game then uses as LWJGL's library path. copyAllNatives creates that folder
 * and copies each listed DLL from the classpath's natives folder only when no file of that name
 * exists there yet; the applet calls the same method before it starts.
 */
package ixlalin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.newdawn.slick.util.ResourceLoader;

public class Main {  
    public static void main(String[] args) {
    	copyAllNatives();
    	new Game(false, 900, 600);
    }
    
    public static void copyAllNatives() {
    	String appdataNativeString = System.getenv("APPDATA") + "/ixlalin/natives/";
    	File nativeDir = new File(appdataNativeString);
    	nativeDir.mkdirs();
    	// Check each dll to see if it is installed
    	copyNative(appdataNativeString, "jinput-dx8.dll");
    	copyNative(appdataNativeString, "jinput-dx8_64.dll");
    	copyNative(appdataNativeString, "jinput-raw_64.dll");
    	copyNative(appdataNativeString, "jinput-raw.dll");
    	copyNative(appdataNativeString, "lwjgl.dll");
    	copyNative(appdataNativeString, "lwjgl64.dll");
    	copyNative(appdataNativeString, "OpenAL32.dll");
    	copyNative(appdataNativeString, "OpenAL64.dll");
	}

	private static void copyNative(String appdataNativeString, String nativeText) {
    	File windowsNative = new File(appdataNativeString + nativeText);
    	if(!windowsNative.exists()) {
    		InputStream stream = ResourceLoader.getResourceAsStream("natives/" + nativeText);
    		copyFile(stream, appdataNativeString + nativeText);
    	}
	}
    
    private static void copyFile(InputStream in, String dtFile) {
	    //read from jar and write to the file
	    File outFile = new File(dtFile);
	    // Both streams are closed however the copy ends.
	    try (in; OutputStream out = new FileOutputStream(outFile)) {
	      byte[] buf = new byte[10024];
	      int len;
	      // Copies in chunks of up to 10024 bytes until read returns -1 at the end of the stream.
	      while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	      }
	      System.out.println("File copied.");
	    } catch (FileNotFoundException ex) {
	      System.out.println(ex.getMessage() + " in the specified directory.");
	      // Failing to open the output file ends the whole process at once.
	      System.exit(0);
	    } catch (IOException e) {
	      System.out.println(e.getMessage());
	      // A partial copy would be kept for good, since only missing natives are copied.
	      outFile.delete();
	    }
	  }
}

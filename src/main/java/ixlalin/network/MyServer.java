/*
 * Wraps the server connection's streams as a line reader and an auto-flushing writer, so each
 * println is sent at once.
 */
package ixlalin.network;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

class MyServer {
	BufferedReader inStream;
	PrintWriter outStream;
	public MyServer(InputStream in, OutputStream out) {
			inStream = new BufferedReader(new InputStreamReader(in));
			outStream = new PrintWriter(out, true);
		}
}

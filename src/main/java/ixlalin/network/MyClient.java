/*
 * Wraps one connected peer's streams as a line reader and an auto-flushing line writer, together
 * with its address and a heartbeat counter starting at 0.
 */
package ixlalin.network;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

class MyClient {
	BufferedReader inStream;
	PrintWriter outStream;
	String ip;
	int timesincelastheartbeat=0;
	
	public MyClient(InputStream in, OutputStream out, String ip) {
		this.ip = ip;
		inStream = new BufferedReader(new InputStreamReader(in));
		outStream = new PrintWriter(out, true);
	}
}

/*
 * Redirects System.out either to a Swing list or to a log file, and reads and writes single keys
 * of a properties file under APPDATA. Both redirect methods replace System.out with an
 * autoflushing PrintStream over their own OutputStream. writeLog uses the static area and list, so
 * setTextArea must have run first.
 */
package ixlalin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class Logger {
	
	static JList area;
	static DefaultListModel list;
	int row=0;
	
	public static void setTextArea(JList logArea) {
		area = logArea;
		list = new DefaultListModel();
		OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				list.addElement(String.valueOf((char) b));
				area.setListData(list.toArray());
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Bulk writes of two bytes or fewer, such as a bare line separator, are dropped;
				// each bulk write then keeps the list at 18 entries or fewer by removing the
				// oldest.
				if(len > 2) list.addElement(new String(b, off, len));
				
				if(list.size() >= 19) {
					list.remove(0);
				}
				area.setListData(list.toArray());
			}

			@Override
			public void write(byte[] b) throws IOException {
				write(b, 0, b.length);
			}
		};
		area.setSelectedIndex(list.size()-1);
		System.setOut(new PrintStream(out, true));
	}
	
	public static void setTextFile(String text) {
		final File logFile = new File(text);
		try {
		      // Let's clear the file
		      new BufferedWriter(new FileWriter(logFile)).close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Each write reopens the file in append mode and closes it again, so every byte or
				// chunk is written out before the call returns.
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
				bufferedWriter.write(String.valueOf((char) b));
				bufferedWriter.close();
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
				bufferedWriter.write(new String(b, off, len));
				bufferedWriter.close();
			}

			@Override
			public void write(byte[] b) throws IOException {
				write(b, 0, b.length);
			}
		};
		System.setOut(new PrintStream(out, true));
	}
	
	public static void writeLog(String text) {
		System.out.println(text);
		area.setListData(list.toArray());
		
	}

	public static void writeClientProperty(String key, String value) {
		
		String textFile = System.getenv("APPDATA") + "/ixlalin/client-cfg.txt";
		final File propFile = new File(textFile);
		
		Properties prop = new Properties();
		
		try {
			// The file must already exist and load; if reading fails, the exception is printed and
			// nothing is written.
			try (FileInputStream in = new FileInputStream(propFile)) {
				prop.load(in);
			}
			
			prop.put(key, value);
			
			try (FileOutputStream out = new FileOutputStream(propFile)) {
				prop.store(out, "Wrote "+key + " property");
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getClientProperty(String key) {
		
		String textFile = System.getenv("APPDATA") + "/ixlalin/client-cfg.txt";
		final File propFile = new File(textFile);
		
		Properties prop = new Properties();
		
		try (FileInputStream in = new FileInputStream(propFile)) {
			prop.load(in);
			
			// Null comes back both when the key is absent and when the file can't be read.
			return prop.getProperty(key);

		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
}

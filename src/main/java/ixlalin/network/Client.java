/*
 * Connects a game screen to a line-based server where each line is "header,data" and the data
 * fields are separated by underscores. The constructor resolves a server address and starts a 60
 * ms heartbeat timer. startClient opens the socket, sends Connect and registers player listeners
 * that forward cube, bullet and score events. createMessageLoop starts a thread that reads lines
 * and dispatches them by header to handlers that update the world, the mobs and the player. The
 * heartbeat and sendMessage send nothing until startClient has set server, so startClient must run
 * before traffic flows.
 */
package ixlalin.network;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Timer;

import ixlalin.Game;
import ixlalin.Logger;
import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.GameScreen;
import ixlalin.game.objects.Bullet;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;
import ixlalin.game.objects.Flag;
import ixlalin.game.objects.Player;

public class Client {
	String serverIP;
	int serverPort;
	GameScreen game;
	MyServer server;
	/**
	 * Used as the Swing Timer delay in milliseconds, so the heartbeat fires roughly 16 times a
	 * second.
	 */
	int heartBeatInterval = 60;
	File propFile;
	
	public Client(GameScreen game, String serverIP) {
		this.game = game;
		// The config file is read only when no address is passed; it sits under the APPDATA folder
		// and is created with a single SERVER_IP line if missing.
		if(serverIP == null) {
			Properties prop = new Properties();
			try {
				String textFile = System.getenv("APPDATA")+"/ixlalin/client-cfg.txt";
				propFile = new File(textFile);
				if(!propFile.exists()) {
					BufferedWriter bw = new BufferedWriter(new FileWriter(propFile));
					bw.write("SERVER_IP=203.0.113.10");
					bw.close();
				}
				// try-with-resources closes the file stream once the properties are loaded.
				try (FileInputStream in = new FileInputStream(textFile)) {
					prop.load(in);
				}
				this.serverIP = prop.getProperty("SERVER_IP");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		serverPort = 9876;
		//Heart beat timer: messages server every heartBeatInterval milliseconds the players's state
		Timer heartBeatTimer = new Timer(heartBeatInterval, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Runs on the Swing event thread and skips each tick until a player exists and
				// startClient has connected.
				if (game.getPlayer() != null && server != null && server.outStream != null) {
					Player p = game.getPlayer();
					sendMessage("HeartBeat", p.getId() + "_" + p.x + "_" + p.y + "_" + p.z + 
							"_" + p.getVelocity() + "_"+ p.getHasFlag() + "_" + "\n");
				}
			}
			
		});
		heartBeatTimer.start();
	}
	//starts the socket connection to the server
	public void startClient(String serverIP){
		// Connection errors are printed rather than thrown, and createListeners still runs, so
		// events are then silently dropped by sendMessage.
		this.serverIP = serverIP;
		try {
			Socket clientSocket = new Socket(serverIP, serverPort);
			server = new MyServer(clientSocket.getInputStream(), clientSocket.getOutputStream());
			// The first line sent is Connect with the player id; the address is saved through
			// Logger only after the socket opened.
			sendMessage("Connect", game.getPlayer().getId());
			Logger.writeClientProperty("SERVER_IP", serverIP);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		createListeners();
	}
	//creates listeners that will act whenever the player creates/destroys a cube.
	//creates listeners that listen to the player for when it fires a bullet, or scores.
	private void createListeners() {
		// Cube events carry the Cube as their source; create sends type_x_y_z and delete sends
		// x_y_z.
		game.getPlayer().setCreateCubeListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				Cube c = (Cube)ae.getSource();
				sendMessage("CreateNotify", c.getType()+"_"+ c.x+"_"+c.y+"_"+c.z);
			}
		});
		game.getPlayer().setDeleteCubeListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Cube c = (Cube)ae.getSource();
				sendMessage("DeleteNotify", ""+c.x+"_"+c.y+"_"+c.z);
			}
		});
		// A Bullet source is sent as id_x_y_z_velocity_, while any other source sends its action
		// command text unchanged.
		game.getPlayer().setFiredListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if(ae.getSource() instanceof Bullet) {
					Bullet b = (Bullet)ae.getSource();
					sendMessage("FiredNotify", b.getId()+"_"+b.x+"_"+b.y+"_"+b.z+"_"+b.getVelocity()+"_"+"\n");
				} else {
					sendMessage("FiredNotify", ae.getActionCommand());
				}
			}
		});
		// A local score is both reported to the server and applied here; scores from other players
		// arrive through the Scored branch of the message loop.
		game.getPlayer().setScoreListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				sendMessage("Scored", ae.getActionCommand());
				if(ae.getActionCommand().equals("Blue")) {
					game.getPlayer().addBlueScore();
					System.out.print("Blue scored! ");
				}
				if(ae.getActionCommand().equals("Red")) {
					game.getPlayer().addRedScore();
					System.out.print("Red scored! ");
				}
				
			}
		});
	}
	//starts the message loop thread that will listen for incomming messages
	//this manages all messages that get accepted by client.
	public void createMessageLoop() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// The loop ends on Game.close, on end of stream, or when readLine throws;
					// errors inside a single message are caught below, so one malformed line does
					// not stop it.
					while(!Game.close) {
						String message = server.inStream.readLine();
						// null: the server closed the connection, and no more lines will come.
						if(message == null) break;
						try {
							Message m = Message.fromStringToMessage(message);
							// This uses contains rather than equals because chunk headers carry
							// the chunk key, as in Chunk_x_y_z; data is null when the line had no
							// second comma-separated part.
							if(m.header.contains("Chunk") && m.data != null) {
								loadChunkPart(m);
							} else if(m.header.equals("DeleteNotify")) {
								deleteCube(m);
							} else if(m.header.equals("CreateNotify")) {
								createCube(m);
							} else if(m.header.equals("HeartBeat")) {
								updateMobs(m);
							} else if(m.header.equals("FiredNotify")) {
								fireBullet(m);
							} else if(m.header.equals("HitNotify")) {
								playerHitReact(m);
							} else if(m.header.equals("Disconnect")) {
								deleteMob(m);
							} else if(m.header.equals("PositionUpdate")) {
								updatePlayerPosition(m);
							} else if(m.header.equals("Scored")) {
								if(m.data.equals("Blue")) {
									game.getPlayer().addBlueScore();
									System.out.print("Blue scored! ");
								}
								if(m.data.equals("Red")) {
									game.getPlayer().addRedScore();
									System.out.print("Red scored! ");
								}
							}
						} catch(Exception e) {
							System.out.println("not a message");
							e.printStackTrace();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	//this updates the players position that is sent by the server
	//only used at the start of the game to send the player to their spawn
	//spawns depend on their team color, sent by server.
	protected void updatePlayerPosition(Message m) {
		// Data is team_x_y_z; the same point becomes both the current position and the respawn
		// point.
		StringTokenizer st = new StringTokenizer(m.data, "_");
		String team = st.nextToken();
		float x = Float.parseFloat(st.nextToken());
		float y = Float.parseFloat(st.nextToken());
		float z = Float.parseFloat(st.nextToken());
		game.getPlayer().setPosition(new PointF(x, y, z));
		game.getPlayer().setSpawn(new PointF(x, y, z));
		game.getPlayer().setTeam(team);
	}
	//this applies a force on the player when the player is hit by a bullet.
	//the force is applied using the velocity vector of the bullet.
	protected void playerHitReact(Message m) {
		StringTokenizer st = new StringTokenizer(m.data, "_");
		float x = Float.parseFloat(st.nextToken());
		float y = Float.parseFloat(st.nextToken());
		float z = Float.parseFloat(st.nextToken());
		game.getPlayer().push(new PointF(x, y, z));
	}
	//this creates a bullet object locally when the bullet is sent from a mob (the bullet is not on players computer)
	protected void fireBullet(Message m) {
		try {
			StringTokenizer st = new StringTokenizer(m.data, "_");
			// The bullet id itself contains one underscore, so its two tokens are rejoined before
			// the coordinates are read.
			String id = st.nextToken() + "_" + st.nextToken();
			float x = Float.parseFloat(st.nextToken());
			float y = Float.parseFloat(st.nextToken());
			float z = Float.parseFloat(st.nextToken());
			float vx = Float.parseFloat(st.nextToken());
			float vy = Float.parseFloat(st.nextToken());
			// vz stays 0 when the last token is missing or malformed, and the bullet is still
			// created.
			float vz = 0;
			try{
				vz = Float.parseFloat(st.nextToken());
			}
			catch(Exception e){
				System.out.println("interfearence!");
			}
			game.createBullet(id, new PointF(x, y, z), new PointF(vx, vy, vz));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//delete a mobs gl representation from client's computer
	protected void deleteMob(Message m) {
		try {
			game.removeMob(m.data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//update the state of a mob from a heartbeat sent by the server
	protected void updateMobs(Message m) {
		try {
		StringTokenizer st = new StringTokenizer(m.data, "_");
		String id = st.nextToken();
		float x = Float.parseFloat(st.nextToken());
		float y = Float.parseFloat(st.nextToken());
		float z = Float.parseFloat(st.nextToken());
		float vx = Float.parseFloat(st.nextToken());
		float vy = Float.parseFloat(st.nextToken());
		float vz = Float.parseFloat(st.nextToken());
		int hasFlag = 0;
		try{
			// Zombie heartbeats carry no flag field, so hasFlag stays 0; for other mobs a missing
			// or bad field also leaves it 0.
			if(!id.contains("zombie"))
			hasFlag = Integer.parseInt(st.nextToken());
		}
		catch(Exception e){
			System.out.println("interfearence! "+m.data);
		}
		game.updateMob(id, new PointF(x, y, z), new PointF(vx, vy, vz), hasFlag);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	//creates a cube announced by the server
	private void createCube(Message m) {
		try {
		StringTokenizer st = new StringTokenizer(m.data, "_");
		int type = Integer.parseInt(st.nextToken());
		int x = Integer.parseInt(st.nextToken());
		int y = Integer.parseInt(st.nextToken());
		int z = Integer.parseInt(st.nextToken());
		Point key = new Point(x, y, z);
		Cube c = null;
		// Types up to 1 become plain cubes at the scaled position (x*100, y*100-50, -z*100); any
		// higher type becomes a Flag carrying that type.
		if(type <= 1) {
			c = new Cube(new PointF(key.x * 100, key.y * 100 - 50, -key.z * 100), key.x, key.y, key.z);
		} else if(type > 1) {
			c = new Flag(key.x, key.y, key.z, type);
		 }
		game.getPlayer().createCube(game.getWorld(), key, c);
		} catch(Exception e) {
			System.out.println("Block sucks :(");
			e.printStackTrace();
		}
	}
	//deletes a cube announced by the server
	private void deleteCube(Message m) {
		try {
		StringTokenizer st = new StringTokenizer(m.data, "_");
		int x = Integer.parseInt(st.nextToken());
		int y = Integer.parseInt(st.nextToken());
		int z = Integer.parseInt(st.nextToken());
		Point key = new Point(x, y, z);
		// A new Cube with the received coordinates is built only to tell the player which cube to
		// remove.
		Cube c = new Cube(new PointF(key.x * 100, key.y * 100 - 50, -key.z * 100), key.x, key.y, key.z);
		game.getPlayer().deleteCube(game.getWorld(), c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//sends a message to the server
	public void sendMessage(String message, String data) {
		try {
			// Without a connection the message is dropped; the writer auto-flushes, so each
			// println goes out immediately.
			if(server!=null && server.outStream != null)
				server.outStream.println(message+","+data);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	//loads chunk data that it received from server.
	private void loadChunkPart(Message m) {
		// The header is Chunk_x_y_z, giving the chunk key, and the data repeats x_y_z_type groups;
		// for example "3_-1_5_1" is one cube at (3,-1,5) of type 1.
		StringTokenizer tokenize = new StringTokenizer(m.header, "_");
		tokenize.nextToken();
		System.out.println("loading chunk part : "+m.header);
		int x = Integer.parseInt(tokenize.nextToken());
		int y = Integer.parseInt(tokenize.nextToken());
		int z = Integer.parseInt(tokenize.nextToken());
		Point key = new Point(x, y, z);
		// An empty chunk is registered first, so the neighbour pass at the end finds a chunk even
		// if parsing the data fails.
		if(!game.getWorld().containsKey(key)) {
			game.getWorld().put(key, new Chunk());
		}
		try {
			StringTokenizer st = new StringTokenizer(m.data, "_");
			Chunk chunk = new Chunk();
			while(st.hasMoreElements()) {
				x = Integer.parseInt(st.nextToken());
				y = Integer.parseInt(st.nextToken());
				z = Integer.parseInt(st.nextToken());
				int type = Integer.parseInt(st.nextToken());
				Point coord = new Point(x, y, z);
				Cube thisCube = null;
				
					// Type 4 stays a plain Cube although it is above 1; every other type above 1
					// becomes a Flag.
					if (type <= 1 || type == 4) 
						thisCube = new Cube(coord.x, coord.y, coord.z);
					else if (type > 1) 
						thisCube = new Flag(coord.x, coord.y, coord.z, type);
				thisCube.setType(type);
				chunk.put(coord, thisCube);
			}
			
			// The merge holds the world's monitor. An existing chunk keeps its cubes, gains the
			// parsed ones and is marked to be generated again.
			synchronized(game.getWorld()) {
				if(game.getWorld().containsKey(key)){
					game.getWorld().get(key).putAll(chunk);
					game.getWorld().get(key).setToBeGenerated(true);
				}
				else
				game.getWorld().put(key,chunk);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Neighbours are rechecked across the whole merged chunk, outside the lock, so old and new
		// cubes see each other.
		for(Cube c : game.getWorld().get(key).values()) {
			c.checkNeighbours(game.getWorld().get(key));
		}
	}
	public String getServerIP() {
		return serverIP;
	}
	public MyServer getMyServer() {
		return server;
	}
}

/*
 * Runs a multiplayer game server. The constructor builds a Swing window, starts loading the world,
 * and sets up Swing timers for load progress, client timeouts, mob broadcasts and world updates.
 * It then accepts sockets on port 9876 and gives each one its own thread. Each thread reads
 * line-based Messages, dispatches them by header to the cube, bullet, mob and score handlers, and
 * relays them to the other clients. Timers and client threads share the clients map, keyed by the
 * string each client sends in its Connect message. Closing the window clears running, and the next
 * heartbeat tick saves the chunks and exits.
 */
package ixlalin.network;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.Timer;

import ixlalin.Logger;
import ixlalin.adapter.Job;
import ixlalin.adapter.Point;
import ixlalin.adapter.PointF;
import ixlalin.game.GameManager;
import ixlalin.game.GameScreen;
import ixlalin.game.objects.Chunk;
import ixlalin.game.objects.Cube;
import ixlalin.game.objects.GameObject;
import ixlalin.game.objects.Mob;

public class Server
{
	GameScreen		game;
	JList			logArea;
	JList			playerArea;
	Timer		startTimer;

	ServerSocket	serverSocket;
	/**
	 * Cleared only by the window-closing handler. The heartbeat timer, the accept loop and each
	 * client read loop check it.
	 */
	boolean			running			= true;
	/**
	 * Period in milliseconds of the mob broadcast timer, so mob positions go out every 60 ms.
	 */
	int				heartBeatInterval	= 60;
	/**
	 * Incremented by client threads while they hold the lock on the Server instance.
	 */
	int				blueScore, redScore;
	GameManager		gameManager;


	// Client threads add and remove entries while timers and other client threads iterate it.
	public ConcurrentHashMap<String, MyClient>	clients			= new ConcurrentHashMap<String, MyClient>();

	/**
	 * Does not return while running is true, because the socket accept loop at its end runs on the
	 * calling thread.
	 */
	public Server()
	{

		// set location specific library path 
		System.setProperty("org.lwjgl.librarypath", System.getenv("APPDATA")+"/ixlalin/natives/");
		
		// Create JFrame
		createFrame();
		
		// create game screen
		Logger.setTextArea(logArea);
		Logger.writeLog("Starting Server ..");
		
		game = new GameScreen(true);

		// load chunks
		 final Job loadChunks = new Job(game.getWorld().loadChunks());
		// Loading runs as a Job so that this constructor can go on; the start timer below polls
		// its progress.
		loadChunks.start();		
		Logger.writeLog("Loading World .. ");
		
		game.setSaveChunksToggle(true);
		
		gameManager = new GameManager();

		// Every 500 ms this logs the progress as a whole percent, so 0.42 is logged as 42%. Once
		// progress equals 1 it calls game.load() and stops itself; the 100% line is still logged
		// on that tick.
		startTimer = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				float prog = loadChunks.getProgress();
				if (prog == 1)
				{
					game.load();
					startTimer.stop();
				}
				Logger.writeLog("Loading World: " + (int)(prog * 100) + "%");
			}
		});

		startTimer.start();

		// Each second every client's counter goes up by one, and a HeartBeat from that client
		// resets it to 0. After six ticks with no HeartBeat the count is 6, which is greater than
		// 5. The other clients then get a Disconnect carrying its ip, and the client is removed
		// along with its mob.
		Timer heartBeatTimer = new Timer(1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Shutdown path, reached within a second of the window closing: chunks are saved
				// before the process exits.
				if (!running)
				{
					game.getWorld().saveChunks(false);
					System.exit(0);
				}
				synchronized (clients)
				{
					Iterator<MyClient> iterator = clients.values().iterator();
					MyClient client;
					while (iterator.hasNext())
					{
						client = iterator.next();
						client.timesincelastheartbeat++;
						if (client.timesincelastheartbeat > 5)
						{
							System.out.println("Client " + client.ip + " Timed Out");
							forwardMessageToClients(new Message("Disconnect", client.ip), client.ip);
							iterator.remove();
							game.removeMob(client.ip);
							playerArea.setListData(clients.keySet().toArray());
						}
					}
				}
			}
		});
		heartBeatTimer.start();

		// Each Mob becomes a HeartBeat of the form id followed directly by zombie, then
		// _x_y_z_velocity_. An empty exclusion string means every client whose key is not empty
		// receives it.
		Timer mobUpdateTimer = new Timer(heartBeatInterval, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				synchronized (game.getMobs())
				{
					for (GameObject mob : game.getMobs().values())
					{
						if (mob instanceof Mob)
						{
							sendMessageToAllBut(new Message("HeartBeat", mob.getId() + "zombie" + "_" + mob.x + "_" + mob.y
									+ "_" + mob.z + "_" + mob.getVelocity() + "_"),"");
						}
					}
				}

			}
		});
		mobUpdateTimer.start();
		
		// The integer division 1000/60 gives 16, so the world updates about 62 times a second.
		Timer updateTimer = new Timer(1000/60,new ActionListener()
		{			
			public void actionPerformed(ActionEvent e) 
			{
				game.updateWorld();				
			}
		});
		updateTimer.start();
		
		// The event source carries the hit client's ip, and the action command is sent as
		// HitNotify data to that client only.
		game.setBulletCollisionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e) 
			{			
				String ip = (String)e.getSource();
				System.out.println("HitNotify : for " + ip);				
				sendMessage(new Message("HitNotify", e.getActionCommand()), ip);			
			}
		});

		// Open Server to clients
		try
		{
			// running is checked only after accept returns, so the loop ends only once another
			// connection arrives after shutdown begins.
			serverSocket = new ServerSocket(9876);
			serverSocket.setReceiveBufferSize(200000);
			Socket sock;
			while (running)
			{
				sock = serverSocket.accept();
				startNewClientThread(sock);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Owns one connection. It reads lines until the stream ends, a read fails, running clears or
	 * the client sends Disconnect.
	 */
	private void startNewClientThread(final Socket sock)
	{
		final Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// The socket is closed whenever this thread ends.
				try (sock)
				{
					// The ip stays empty until a Connect message names it, so relaying waits until
					// the client is registered under that name.
					final MyClient myClient = new MyClient(sock.getInputStream(), sock.getOutputStream(), "");
					String message;
					while (running)
					{
						message = "";
						try
						{
							message = myClient.inStream.readLine();
							// null: the client closed the connection, and no more lines will come.
							if (message == null)
								return;
						}
						catch (IOException e)
						{
							e.printStackTrace();
							System.out.println("error from client");
							return;
						}
						try
						{
							// Lines of two characters or fewer are skipped without parsing.
							if (message != null && message.length() > 2)
							{
								// fetch message and data from line
								Message m = Message.fromStringToMessage(message);
								//if it is not a HeartBeat print it
								if (!m.header.equals("HeartBeat"))
									System.out.println("RECEIVED: " + m.header + " " + myClient.ip);
								else if (m.header.equals("HeartBeat"))
								{
									// A HeartBeat both keeps the client from timing out and moves
									// its mob to the reported position.
									myClient.timesincelastheartbeat = 0;
									updateMobs(m);
								
								}

								if (m.header.equals("Connect"))
								{
									// The client names itself with the Connect data. A later
									// Connect with the same data replaces the earlier entry in the
									// map.
									myClient.ip = m.data;
									clients.put(m.data, myClient);
									// Chunks go out on their own thread, so this loop keeps
									// reading while the slow, throttled transfer runs.
									Thread t = new Thread (new Runnable()
									{
										@Override
										public void run() 
										{
											sendChunks(myClient.ip);
										}
										
									});
									t.start();
									playerArea.setListData(clients.keySet().toArray());
								}
								else if (m.header.equals("DeleteNotify"))
									deleteCube(m, myClient.ip);
								else if (m.header.equals("FiredNotify"))
									fireBullet(m);
								else if (m.header.equals("CreateNotify"))
									createCube(m, myClient.ip);
								else if (m.header.equals("Scored"))
								synchronized (Server.this)
								{									
									// Only the exact data strings Blue and Red change a score; any
									// other value just prints the unchanged score.
									if(m.data.equals("Blue"))
									{
										blueScore++;
										System.out.print("Blue scored! ");										
									}
									if(m.data.equals("Red"))
									{
										redScore++;
										System.out.print("Red scored! ");										
									}
									System.out.println("New Score : Red-" + redScore + " : Blue" + blueScore );
								}
								
								// Every message from a registered client is relayed to all other
								// clients, Connect and HeartBeat included. This happens before the
								// Disconnect handling below, so peers see the Disconnect first.
								if (clients.containsKey(myClient.ip))
									forwardMessageToClients(m, myClient.ip);

								if (m.header.equals("Disconnect"))
								{
									// The mob is removed by the id in the message data, not by the
									// stored ip. Returning ends the thread, and try-with-resources
									// closes the socket.
									clients.remove(myClient.ip);
									game.removeMob(m.data);
									playerArea.setListData(clients.keySet().toArray());
									return;
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					System.out.println("failed to connect client");
				}
			}
		});
		t.start();
	}

	/**
	 * Data is type_x_y_z in grid units, and the world position is x*100, y*100-50, -z*100. For
	 * example, 2_1_3_4 makes a type-2 cube at (100, 250, -400). Any parse error is printed and no
	 * cube is created.
	 */
	private void createCube(Message m, String iPAddress)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(m.data, "_");

			int type = Integer.parseInt(st.nextToken());
			int x = Integer.parseInt(st.nextToken());
			int y = Integer.parseInt(st.nextToken());
			int z = Integer.parseInt(st.nextToken());

			Point key = new Point(x, y, z);
			Cube c = new Cube(new PointF(key.x * 100, key.y * 100 - 50, -key.z * 100), key.x, key.y,
					key.z);
			c.setType(type);
			game.getPlayer().createCube(game.getWorld(), c.getKey(), c);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Data is x_y_z. The Cube built here uses the same grid-to-world mapping as createCube so that
	 * it matches the stored cube.
	 */
	private void deleteCube(Message m, String iPAddress)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(m.data, "_");
			int x = Integer.parseInt(st.nextToken());
			int y = Integer.parseInt(st.nextToken());
			int z = Integer.parseInt(st.nextToken());

			Point key = new Point(x, y, z);
			Cube c = new Cube(new PointF((key.x) * 100, (key.y) * 100 - 50, -key.z * 100), key.x,
					key.y, key.z);
			game.getPlayer().deleteCube(game.getWorld(), c);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads groups of eight tokens: two for the id, three for the position and three for the
	 * velocity. For example, 7_3_1_2_3_4_5_6 gives id 7_3, position (1,2,3) and velocity (4,5,6).
	 * A missing last token leaves vz at 0. An error earlier in a group ends parsing, but bullets
	 * already created remain.
	 */
	protected void fireBullet(Message m)
	{

		try
		{
			StringTokenizer st = new StringTokenizer(m.data, "_");
			// the first two tokens together form the bullet id
			while (st.hasMoreElements())
			{

				String id = st.nextToken() + "_" + st.nextToken();
				float x = Float.parseFloat(st.nextToken());
				float y = Float.parseFloat(st.nextToken());
				float z = Float.parseFloat(st.nextToken());
				float vx = Float.parseFloat(st.nextToken());
				float vy = Float.parseFloat(st.nextToken());
				float vz = 0;
				try
				{
					vz = Float.parseFloat(st.nextToken());
				}
				catch (Exception e)
				{
					System.out.println("interfearence! " + m.data);
				}				
				game.createBullet(id, new PointF(x, y, z), new PointF(vx, vy, vz));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Data is id_x_y_z_vx_vy_vz, with vz set to 0 if absent. The chunk holding the position is
	 * fetched before the mob update, and the fetched value is not kept.
	 */
	protected void updateMobs(Message m)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(m.data, "_");
			String id = st.nextToken();
			float x = Float.parseFloat(st.nextToken());
			float y = Float.parseFloat(st.nextToken());
			float z = Float.parseFloat(st.nextToken());
			float vx = Float.parseFloat(st.nextToken());
			float vy = Float.parseFloat(st.nextToken());
			float vz = 0;
			try
			{
				vz = Float.parseFloat(st.nextToken());
			}
			catch (Exception e)
			{
				System.out.println("interfearence! " + m.data);
			}
			game.getChunk(GameObject.getChunkCoords(new PointF(x, y, z)));
			game.updateMob(id, new PointF(x, y, z), new PointF(vx, vy, vz), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void forwardMessageToClients(Message m, String iPAddress)
	{
		sendMessageToAllBut(m, iPAddress);
	}

	/**
	 * The chunk keys are copied and sorted while game is locked, and the sending happens after the
	 * lock is released. Keys are sent in ascending order of Point.distance. An exception, for
	 * example from a client that has left, stops the remaining sends.
	 */
	public void sendChunks(String iPAddress)
	{

		try
		{
			String chunk;
			ArrayList<Point> keys = null;
			synchronized (game)
			{
				keys = new ArrayList<Point>();
				keys.addAll(game.getWorld().keySet());

				Collections.sort(keys, new Comparator<Point>()
				{

					@Override
					public int compare(Point o1, Point o2)
					{
						float dist1 = Point.distance(o1);
						float dist2 = Point.distance(o2);
						// Returns -1, 0 or 1 from a comparison, so equal distances keep their
						// relative order because the list sort is stable.
						return dist1>dist2?1:(dist1<dist2?-1:0);
					}
				});
			}

			for (Point key : keys)
			{
				chunk = getPartOfChunk(key, game.getChunk(key));
				sendChunk(iPAddress, key, chunk);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empty chunk strings are skipped. Each sent chunk uses the header Chunk_ plus the key and is
	 * followed by a 5 ms pause, which spreads a large world over time.
	 */
	public void sendChunk(String iPAddress, Point key, String chunk) throws IOException, InterruptedException
	{
		if (chunk.length() > 0)
		{
			clients.get(iPAddress).outStream.println(new Message("Chunk_" + key.toString(), chunk).toString());
			clients.get(iPAddress).outStream.flush();
			Thread.sleep(5);
		}
	}

	/**
	 * Produces x_y_z_type_ for each cube in the chunk, with a trailing underscore. The result is
	 * empty when the chunk has no cubes, and sendChunk then skips it.
	 */
	public String getPartOfChunk(Point key, Chunk chunk)
	{
		StringBuilder part = new StringBuilder();

		synchronized (chunk)
		{
			if (chunk != null)
			{
				for (Point coord : chunk.keySet())
				{
					part.append(coord.x + "_" + coord.y + "_" + coord.z + "_" + chunk.get(coord).getType() + "_");
				}
			}
		}
		return part.toString();
	}

	/**
	 * Writes to every client except the one whose key equals clientIP. An exception ends the whole
	 * loop, so clients later in the map's iteration order miss that message.
	 */
	private void sendMessageToAllBut(Message sentence, String clientIP)
	{
		try
		{
			for (String ip : clients.keySet())
			{
				if (!ip.equals(clientIP))
				{
					clients.get(ip).outStream.println(sentence.toString());
					clients.get(ip).outStream.flush();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// used to send message to player specified by the ip
	private void sendMessage(Message sentence, String clientIP)
	{
		try
		{
			// An ip that is not in the map is ignored without error.
			if (clients.containsKey(clientIP))
			{
				clients.get(clientIP).outStream.println(sentence.toString());
				clients.get(clientIP).outStream.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// check special commands
	public void checkCommands(String command)
	{
		// Matches start_game in any letter case and only when the game has not started. Any other
		// input does nothing.
		if (command.equalsIgnoreCase("start_game") && !gameManager.isStarted())
		{
			gameManager.startGame(game.getWorld(), this);
			 System.out.println("Starting Game!");
		}
	}

	/**
	 * Uses a grid layout. Row 0 holds the title across three columns, row 1 the two labels, row 2
	 * the player list in column 0 and the log list in columns 1–2, and row 3 the command field.
	 * One constraints object is reused, so each value set carries over to later components until
	 * it is changed.
	 */
	public void createFrame()
	{
		JFrame frame = new JFrame("Ixlalin Server");
		frame.setSize(600, 490);
		frame.setVisible(true);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		frame.setLayout(gbl);

		// title
		JLabel label = new JLabel("Ixlalin Server");
		label.setFont(new Font("Rockwell Extra Bold", Font.BOLD, 30));
		c.insets = new Insets(10, 10, 5, 5);
		c.weightx = 0;
		c.gridwidth = 3;
		c.gridx = 0;
		c.gridy = 0;
		gbl.setConstraints(label, c);
		frame.add(label);

		// player title
		label = new JLabel("Players");
		label.setFont(new Font("Rockwell Extra Bold", Font.BOLD, 12));
		c.insets = new Insets(5, 5, 5, 5);
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 1;
		gbl.setConstraints(label, c);
		frame.add(label);

		// log title
		label = new JLabel("Log");
		label.setFont(new Font("Rockwell Extra Bold", Font.BOLD, 12));
		c.insets = new Insets(5, 5, 5, 5);
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 1;
		gbl.setConstraints(label, c);
		frame.add(label);

		// player Area
		playerArea = new JList();
		
		playerArea.setMinimumSize(new Dimension(100, 100));
		// With the frame height of 490, this adds 290 pixels of internal height to the player
		// list. It is reset to 0 for the log list.
		c.ipady = frame.getHeight() - 200;
		c.insets = new Insets(10, 10, 10, 10);
		c.weightx = 0.2;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 2;
		gbl.setConstraints(playerArea, c);
		frame.add(playerArea);

		// Log Area
		logArea = new JList();
		logArea.setMaximumSize(new Dimension(300, 300));
		c.ipady = 0;
		c.insets = new Insets(10, 10, 10, 10);
		c.weightx = 0.8;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 2;
		gbl.setConstraints(logArea, c);
		frame.add(logArea);
		
		JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
		logArea.add(scrollBar);

		// input area
		final JTextField inputText = new JTextField();

		c.ipady = 0;
		// weighty and anchor are set only here, so the extra vertical space goes to row 3 and the
		// text field sits at its bottom.
		c.weighty = 1;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 0, 0, 0); // top padding
		c.gridx = 1;
		c.gridwidth = 2;
		c.gridy = 3;
		gbl.setConstraints(inputText, c);
		// Enter passes the current text to checkCommands and then clears the field.
		inputText.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
			}

			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					checkCommands(inputText.getText());
					inputText.setText("");
				}

			}
		});
		frame.add(inputText);

		// Closing the window does not dispose of it; the handler below only clears running, and
		// the heartbeat timer saves and exits.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// listen for window closing
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				Logger.writeLog("Closing...");
				running = false;
			}
		});
	}

	// on program start
	public static void main(String[] args)
	{
		new Server();

	}

	// alternates connected clients between the red and blue team and sends each its start position
	public void separateClients() 
	{
		// Teams follow the map's iteration order, not the order in which clients connected. The
		// first client gets Blue at (10, 300, -9000), the next Red at (10, 300, -10), and so on.
		// The data is the team name, an underscore and the PointF string.
		boolean switchClient = false;
		String positionTeam = "";
		for (String ip : clients.keySet())
		{
			if(switchClient)
			{
				switchClient=false;
				positionTeam="Red_" + new PointF(10,300,-10).toString();
			}
			else
			{
				switchClient = true;
				positionTeam="Blue_" + new PointF(10,300,-9000).toString();
			}
			sendMessage(new Message("PositionUpdate",positionTeam),ip);
		}
	
	
	}
	public GameScreen getGame()
	{
		return game;
	}
}

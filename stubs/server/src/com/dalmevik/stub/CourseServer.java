package com.dalmevik.stub;

import com.dalmevik.dataDefine.AliveData;
import com.dalmevik.dataDefine.GetRightData;
import com.dalmevik.dataDefine.LogData;
import com.dalmevik.dataDefine.SendRightData;
import com.dalmevik.dataDefine.ServerData;
import com.dalmevik.dataDefine.UserData;
import com.dalmevik.dataDefine.VersionData;
import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.manager.ResManager;
import com.dalmevik.utils.ToolsUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the course server, which can't be had. On 127.0.0.1 it answers the app's socket
 * messages (login, password change, rights, version, heartbeat, logs) with the project's own
 * dataDefine classes, and serves its data folder over HTTP with the paths that ResManager encodes.
 * Usage: CourseServer <data folder> <users file> <tcp port> <http port>
 */
public class CourseServer {
	private static final Pattern VERSION_PACK = Pattern.compile("XHKZVersion_(\\d+)\\.zip");

	private final File root;
	private final File usersFile;
	private final int tcpPort;
	private final int httpPort;
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final List<Socket> clients = new ArrayList<Socket>();
	private ServerSocket serverSocket;
	private HttpServer http;
	/** Pause after each 4 KB of a course file, to let a client watch a download run. */
	public volatile int chunkDelayMillis = 0;
	/** Sends each reply in two writes, its guard first, as a network may deliver it. */
	public volatile boolean splitReplies = false;
	/** Heartbeats received. */
	public volatile int alives = 0;

	public CourseServer(File root, File usersFile, int tcpPort, int httpPort) {
		this.root = root;
		this.usersFile = usersFile;
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
	}

	public static void main(String[] args) throws IOException {
		new CourseServer(new File(args[0]), new File(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])).start();
		System.out.println("course server on 127.0.0.1, tcp " + args[2] + ", http " + args[3]);
	}

	public void start() throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(usersFile);
		properties.load(in);
		in.close();
		for (String account : properties.stringPropertyNames()) {
			users.put(account, properties.getProperty(account));
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(local, tcpPort));
		new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}).start();
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
		http.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		serverSocket.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				final Socket socket = serverSocket.accept();
				synchronized (clients) {
					clients.add(socket);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}).start();
			}
		} catch (IOException e) {
			// the server socket was closed
		}
	}

	/** Reads whole messages, each known by its start guard, and answers them. */
	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] head = new byte[4];
			while (true) {
				in.readFully(head);
				int guard = ToolsUtil.vtolh(head);
				if (guard == MSG_TYPE.USER_GUARD_START) {
					UserData user = new UserData(0, "", "").getUserData_msg(read(in, head, UserData.length));
					String password = users.get(user.User);
					int result;
					if (password == null) {
						result = MSG_TYPE.ERROR_USER;
					} else if (user.Type == MSG_TYPE.PWD_TYPE) {
						users.put(user.User, user.Pwd);
						result = MSG_TYPE.NET_OK;
					} else if (!password.equals(user.Pwd)) {
						result = MSG_TYPE.ERROR_PWD;
					} else {
						// The length of the user's rights goes in the high 16 bits.
						result = rights(user.User).length << 16 | MSG_TYPE.NET_OK;
					}
					System.out.println("user " + user.User + " type " + user.Type + " result " + (result & 0xffff));
					send(out, new ServerData(MSG_TYPE.SERVER_GUARD_START, user.Type, result, MSG_TYPE.SERVER_GUARD_END).buf);
				} else if (guard == MSG_TYPE.RIGHT_GUARD_START) {
					GetRightData request = GetRightData.getRightData_msg(read(in, head, GetRightData.length));
					byte[] rights = rights(request.User);
					System.out.println("rights of " + request.User + ": " + rights.length + " bytes");
					send(out, new SendRightData(MSG_TYPE.RIGHT_GUARD_START, rights.length, new String(rights, "gbk"),
							MSG_TYPE.RIGHT_GUARD_END).getBuf());
				} else if (guard == MSG_TYPE.VERSION_GUARD_START) {
					VersionData version = VersionData.getVersionData_msg(read(in, head, VersionData.length));
					System.out.println("client version " + version.Version + ", server version " + version());
					send(out, new VersionData(version()).getBuf());
				} else if (guard == MSG_TYPE.ALIVE_GUARD_START) {
					alives++;
					System.out.println("alive " + AliveData.getAliveData_msg(read(in, head, AliveData.length)).User);
				} else if (guard == MSG_TYPE.LOG_GUARD_START) {
					LogData log = LogData.getLogData_msg(read(in, head, LogData.length));
					System.out.println((log.Download ? "download " : "play ") + log.User + " " + log.File);
				} else {
					System.out.println("unknown message " + Integer.toHexString(guard));
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] read(DataInputStream in, byte[] head, int length) throws IOException {
		byte[] message = new byte[length];
		System.arraycopy(head, 0, message, 0, head.length);
		in.readFully(message, head.length, length - head.length);
		return message;
	}

	private void send(OutputStream out, byte[] message) throws IOException {
		int first = splitReplies ? 4 : message.length;
		out.write(message, 0, first);
		out.flush();
		if (first < message.length) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write(message, first, message.length - first);
			out.flush();
		}
	}

	/**
	 * A missing rights file gives zero bytes, so a login still succeeds with no rights.
	 */
	private byte[] rights(String account) throws IOException {
		File file = new File(root, "XHKZRight/" + account + ".right");
		return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	/** The newest update pack in XHKZVersion gives the server's version. */
	private int version() {
		int version = 0;
		String[] names = new File(root, "XHKZVersion").list();
		for (String name : names == null ? new String[0] : names) {
			Matcher matcher = VERSION_PACK.matcher(name);
			if (matcher.matches()) {
				version = Math.max(version, Integer.parseInt(matcher.group(1)));
			}
		}
		return version;
	}

	/** Each path segment names a file as it is, or as ResManager.encodeFileName encodes it. */
	private File resolve(String path) {
		ResManager resManager = new ResManager();
		File file = root;
		for (String segment : path.split("/")) {
			if (segment.isEmpty()) {
				continue;
			}
			File next = new File(file, segment);
			if (!next.exists()) {
				next = null;
				String[] names = file.list();
				for (String name : names == null ? new String[0] : names) {
					if (resManager.encodeFileName(name).equals(segment)) {
						next = new File(file, name);
					}
				}
			}
			if (next == null) {
				return null;
			}
			file = next;
		}
		return file;
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = resolve(path);
		if (file == null || !file.isFile()) {
			System.out.println("GET " + path + " 404");
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			start = Long.parseLong(range.substring(6, range.length() - 1));
		}
		if (start > 0 && start >= file.length()) {
			exchange.sendResponseHeaders(416, -1);
			exchange.close();
			return;
		}
		System.out.println("GET " + path + " " + file.getPath() + " from " + start);
		if (start > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
		}
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, file.length() - start);
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		try {
			in.skip(start);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				out.flush();
				if (chunkDelayMillis > 0 && path.startsWith("/XHKZRes/")) {
					Thread.sleep(chunkDelayMillis);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client stopped reading
		} finally {
			in.close();
			exchange.close();
		}
	}
}

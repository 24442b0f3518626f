/*
 * Stand-in for the app's own HTTPS server (portal.example, test.portal.example, finance.example,
 * ...), which cannot be had. It listens on 127.0.0.1:443 with stubs/server/stub.p12; the JVM of the
 * app reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts it through
 * -Djavax.net.ssl.trustStore=stubs/server/stub.p12 (password changeit).
 *
 * Each endpoint is a Handler registered by its path (one line in the static block below, the
 * handler in its own file of this package). A handler reads the form the app posted, keeps what it
 * needs in the session (cookie JSESSIONID) or in STATE, and answers in the app's envelope.
 * Tests and the start command call start()/stop() and read what arrived with received(path).
 *
 * The HTTP layer is a small one of its own on an SSLServerSocket, because com.sun.net.httpserver
 * rewrites header names ("Set-cookie"), and the JDK's HttpURLConnection under the app looks headers
 * up with their exact case, as real servers send them ("Set-Cookie").
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class AppServer {

	/** One endpoint: reads the call and writes its answer into it. */
	public interface Handler {
		void handle(Call call) throws Exception;
	}

	public static final int PORT = 443;
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<String, Handler>();
	private static final List<Call> RECEIVED = new CopyOnWriteArrayList<Call>();
	private static final Map<String, Map<String, Object>> SESSIONS = new ConcurrentHashMap<String, Map<String, Object>>();
	private static final Map<String, String> DATA = new ConcurrentHashMap<String, String>();
	/** What the server keeps across sessions (for example the push agreements it received). */
	public static final Map<String, Object> STATE = new ConcurrentHashMap<String, Object>();

	private static SSLServerSocket server;
	private static ExecutorService executor;

	static {
		handle("/service/smtcomPM.json", new ServiceStatusHandler());
		handle("/checkDeviceInfo.do", new DeviceInfoHandler());
		handle("/pushTokenInsert.do", new PushTokenHandler());
		handle("/CodeGuard/check.jsp", new CodeGuardHandler());
		for (String path : PinHandler.PATHS) handle(path, new PinHandler());
	}

	private AppServer() {
	}

	/** Registers (or replaces) the handler of a path, on every host. */
	public static void handle(String path, Handler handler) {
		HANDLERS.put(path, handler);
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(file("stubs.server.keystore", "stubs/server/stub.p12"));
		try {
			keyStore.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, PASSWORD);
		// Under Robolectric, Conscrypt is the first security provider and the JDK's own TLS server
		// fails to start beside it (EC parameters), so the server then uses Conscrypt too.
		Provider conscrypt = Security.getProvider("Conscrypt");
		SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt)
				: SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);

		SSLServerSocket socket = null;
		// Another JVM (a parallel test run) may hold the port for a while: wait up to 3 minutes.
		for (int i = 0; socket == null; i++) {
			socket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
			try {
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress("127.0.0.1", PORT), 50);
			} catch (BindException e) {
				socket.close();
				socket = null;
				if (i == 360) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		final SSLServerSocket listening = socket;
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-app-server");
			t.setDaemon(true);
			return t;
		});
		executor.execute(() -> {
			try {
				while (true) {
					final Socket client = listening.accept();
					try {
						executor.execute(() -> serve(client));
					} catch (RejectedExecutionException stopped) {
						// stop() came after this accept: without the close, the caller waits out its read timeout
						client.close();
						throw stopped;
					}
				}
			} catch (Exception closed) {
				// stop() closed the socket or shut the executor down
			}
		});
		server = socket;
	}

	/** Stops listening, so the app's requests fail as with an unreachable server. State is kept. */
	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (Exception ignore) {
			}
			executor.shutdownNow();
			server = null;
		}
	}

	/** Forgets calls, sessions, state and data set by setData. */
	public static void reset() {
		RECEIVED.clear();
		SESSIONS.clear();
		STATE.clear();
		DATA.clear();
	}

	/** Every call received for the path, oldest first. */
	public static List<Call> received(String path) {
		List<Call> calls = new ArrayList<Call>();
		for (Call call : RECEIVED) {
			if (call.path.equals(path)) {
				calls.add(call);
			}
		}
		return calls;
	}

	/** The text of stubs/server/data/NAME, or what setData gave it in this run. */
	public static String data(String name) throws Exception {
		String text = DATA.get(name);
		if (text != null) {
			return text;
		}
		File dir = file("stubs.server.data", "stubs/server/data");
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Replaces a data file's text for this run (the file itself is left alone). */
	public static void setData(String name, String text) {
		DATA.put(name, text);
	}

	private static File file(String property, String path) {
		return new File(System.getProperty(property, path));
	}

	/** One request per connection (Connection: close); header names are written as given. */
	private static void serve(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			String length = headers.get("Content-Length");
			byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
			Call call = new Call(requestLine[0], URI.create(requestLine[1]), headers,
					new String(body, StandardCharsets.UTF_8));
			String sessionId = call.cookies.get("JSESSIONID");
			if (sessionId == null || !SESSIONS.containsKey(sessionId)) {
				sessionId = UUID.randomUUID().toString().replace("-", "");
				SESSIONS.put(sessionId, new ConcurrentHashMap<String, Object>());
				call.setCookie("JSESSIONID", sessionId);
			}
			call.session = SESSIONS.get(sessionId);
			RECEIVED.add(call);

			Handler handler = HANDLERS.get(call.path);
			try {
				if (handler == null) {
					call.reply(404, "text/plain", "Not Found");
				} else {
					handler.handle(call);
				}
			} catch (Exception e) {
				e.printStackTrace();
				call.reply(500, "text/plain", "Internal Server Error");
			}
			byte[] out = call.response.getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(call.status).append(call.status < 400 ? " OK" : " Error")
					.append("\r\nContent-Type: ").append(call.contentType)
					.append("\r\nContent-Length: ").append(out.length).append("\r\nConnection: close\r\n");
			for (String[] header : call.responseHeaders) {
				head.append(header[0]).append(": ").append(header[1]).append("\r\n");
			}
			OutputStream os = socket.getOutputStream();
			os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (Exception ignore) {
			}
		}
	}

	private static String readLine(InputStream in) throws Exception {
		StringBuilder line = new StringBuilder();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				throw new EOFException();
			}
			if (b != '\r') {
				line.append((char) b);
			}
		}
		return line.toString();
	}
}

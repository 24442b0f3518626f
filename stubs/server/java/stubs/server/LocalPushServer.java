/*
 * Stand-in for the local push server (ServerConfig.pushHost, port 9022), which cannot be had. It listens on
 * 127.0.0.1:9022 (the app reaches the host name through -Djdk.net.hosts.file=stubs/hosts). Per connection
 * it reads the 8-byte request header [int type][int size] and the payload, decodes the payload with the
 * library's SecondaryCodec, records it, and answers with the 12-byte reply:
 * [int type + 0x1000][int size 0][int result 0] (register 4354 -> 8450, receipt 4356 -> 8452).
 * A connection closed before a full header is recorded too, with type -1.
 */
package stubs.server;

import com.tordedor.localpush.SecondaryCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalPushServer {
	public static final int PORT = 9022;

	/** One connection: the request type (-1 when none arrived) and the decoded payload text. */
	public static final class Packet {
		public final int type;
		public final String text;

		Packet(int type, String text) {
			this.type = type;
			this.text = text;
		}
	}

	private static final List<Packet> RECEIVED = new CopyOnWriteArrayList<Packet>();
	private static ServerSocket server;

	private LocalPushServer() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		final ServerSocket s = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				try (Socket socket = s.accept()) {
					serve(socket);
				} catch (Exception e) {
					// closed
				}
			}
		}, "stub-local-push");
		t.setDaemon(true);
		t.start();
		server = s;
	}

	public static synchronized void stop() throws Exception {
		if (server != null) {
			server.close();
			server = null;
		}
	}

	public static void reset() {
		RECEIVED.clear();
	}

	/** The connections received so far, waiting up to two seconds for at least {@code count}. */
	public static List<Packet> received(int count) throws InterruptedException {
		for (int i = 0; i < 200 && RECEIVED.size() < count; i++) {
			Thread.sleep(10);
		}
		return RECEIVED;
	}

	private static void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] header = new byte[8];
		int n = 0;
		for (int r; n < 8 && (r = in.read(header, n, 8 - n)) > 0;) {
			n += r;
		}
		if (n < 8) {
			RECEIVED.add(new Packet(-1, ""));
			return;
		}
		DataInputStream h = new DataInputStream(new ByteArrayInputStream(header));
		int type = h.readInt();
		byte[] payload = new byte[h.readInt()];
		in.readFully(payload);
		RECEIVED.add(new Packet(type, new String(new SecondaryCodec().decrypt(payload, 0), StandardCharsets.UTF_8)));
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		out.writeInt(type + 0x1000);
		out.writeInt(0);
		out.writeInt(0);
		socket.getOutputStream().write(reply.toByteArray());
		socket.getOutputStream().flush();
	}
}

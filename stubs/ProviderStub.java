/*
 * Stand-in for the VoIP provider's servers, which can't be had here, all on 127.0.0.1:
 * provisioning (POST /) and balance (POST /balance) over HTTP on 9002, a SIP registrar and far
 * end over UDP on 5060, and the tunnel probe server over UDP on TUNNEL_PORT. Accounts come from
 * accounts.txt beside this file. Every request is printed on one line.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ProviderStub {
	public static final int HTTP_PORT = 9002, SIP_PORT = 5060, TUNNEL_PORT = 5070;
	public static final String BRAND = "Stub Telecom";

	/** Every line printed, in order. */
	public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	/** user -> password, balance in cents, currency */
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Set<String> registered = ConcurrentHashMap.newKeySet();
	/** tunnel identity -> user */
	private final Map<String, String> tunnels = new ConcurrentHashMap<>();
	private HttpServer http;
	private DatagramSocket sip, tunnel;

	public ProviderStub start() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 4 && !f[0].startsWith("#"))
				accounts.put(f[0], new String[] { f[1], f[2], f[3] });
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		http.createContext("/", this::http);
		http.start();
		sip = serve(SIP_PORT, this::sip);
		tunnel = serve(TUNNEL_PORT, this::tunnel);
		return this;
	}

	public void stop() {
		http.stop(0);
		sip.close();
		tunnel.close();
	}

	private void print(String line) {
		System.out.println("stub: " + line);
		lines.add(line);
	}

	private void http(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String user = form.getOrDefault("username", ""), path = ex.getRequestURI().getPath();
		print("HTTP " + ex.getRequestMethod() + " " + path + " username=" + user);
		String[] account = accounts.get(user);
		String here = ex.getLocalAddress().getAddress().getHostAddress();
		String body;
		if (account == null || !account[0].equals(form.get("password")))
			body = "Invalid username or password";
		else if (path.equals("/balance"))
			body = "OK\nbalance:" + account[1] + ";plan:\"Prepaid\";currency:\"" + account[2]
					+ "\";mask:\"#,##0.00\"";
		else {
			String id = UUID.randomUUID().toString().substring(0, 8);
			tunnels.put(id, user);
			// $-separated, in the order of ServerResponce's positional readers
			body = String.join("$", "SIPSERVER=" + here, "AUTHURL=http://" + here + ":" + HTTP_PORT + "/balance",
					"ENCRYPTIONIP=" + here + ":" + SIP_PORT, "BRAND=" + BRAND, "initial_udp_ping_count=3",
					"udp_ping_pkt_len=20", "BIND_PORT=20", "T_IP=" + here,
					"T_PORTALEG=1 " + TUNNEL_PORT + " " + here, "T_PORT=1 " + TUNNEL_PORT, "TUN_ID=" + id,
					"rtp_handshake_count=3", "STUFFING=0*0", "Encrypt=0", "rtp_handshake_identifier=HS",
					"rtp_handshake_timeout=2", "percentLossAllowedFor3g=10", "percentLossAllowedForwifi=5",
					"send_sip_dummy=0", "sip_dummy_len=0", "send_rtp_dummy=0", "rtp_dummy_len=0") + "$";
		}
		byte[] out = ("<html><body><span id=\"errormsg\">" + body + "</span></body></html>")
				.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Answers each datagram with the handler's replies, on a thread of its own. */
	private DatagramSocket serve(int port, Function<String, List<String>> handler) throws IOException {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
		Thread thread = new Thread(() -> {
			byte[] buf = new byte[4096];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					for (String reply : handler.apply(new String(buf, 0, p.getLength(), StandardCharsets.ISO_8859_1))) {
						byte[] data = reply.getBytes(StandardCharsets.ISO_8859_1);
						socket.send(new DatagramPacket(data, data.length, p.getSocketAddress()));
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return socket;
	}

	private List<String> sip(String msg) {
		String[] request = msg.substring(0, msg.indexOf("\r\n")).split(" ");
		String method = request[0], from = user(header(msg, "From")), target = user(request[1]);
		print("SIP " + method + " " + request[1] + " from " + from);
		switch (method) {
		case "REGISTER":
			if (!accounts.containsKey(from))
				return List.of(reply(msg, "403 Forbidden", ""));
			if (header(msg, "Expires").equals("0"))
				registered.remove(from);
			else
				registered.add(from);
			return List.of(reply(msg, "200 OK", ""));
		case "INVITE":
			if (!registered.contains(from))
				return List.of(reply(msg, "403 Forbidden", ""));
			if (!target.matches("\\+?[0-9*#]+"))
				return List.of(reply(msg, "484 Address Incomplete", ""));
			return List.of(reply(msg, "100 Trying", ""), reply(msg, "180 Ringing", ""),
					reply(msg, "200 OK", ";tag=" + UUID.randomUUID().toString().substring(0, 8)));
		case "ACK":
			return List.of();
		case "BYE":
			return List.of(reply(msg, "200 OK", ""));
		default:
			return List.of(reply(msg, "405 Method Not Allowed", ""));
		}
	}

	/** The probe's bytes are XORed with 0x70, bytes equal to 0x70 kept; the answer is coded alike. */
	private List<String> tunnel(String probe) {
		String decoded = xor(probe);
		String user = tunnels.get(decoded.split(" ")[0]);
		print("TUNNEL " + decoded + (user == null ? " (unknown session)" : " (" + user + ")"));
		return List.of(xor(user == null ? "UNKNOWN" : "OK " + user));
	}

	private static String xor(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(c == 0x70 ? c : (char) (c ^ 0x70));
		return sb.toString();
	}

	private static String reply(String msg, String status, String toTag) {
		return "SIP/2.0 " + status + "\r\nVia: " + header(msg, "Via") + "\r\nFrom: " + header(msg, "From")
				+ "\r\nTo: " + header(msg, "To") + toTag + "\r\nCall-ID: " + header(msg, "Call-ID")
				+ "\r\nCSeq: " + header(msg, "CSeq") + "\r\nContent-Length: 0\r\n\r\n";
	}

	private static String header(String msg, String name) {
		for (String line : msg.split("\r\n"))
			if (line.startsWith(name + ":"))
				return line.substring(name.length() + 1).trim();
		return "";
	}

	/** The user part of a SIP URI or header, "" when it has none. */
	private static String user(String uri) {
		int at = uri.indexOf('@'), start = uri.indexOf("sip:") + 4;
		return at < 0 ? "" : uri.substring(start, at);
	}
}

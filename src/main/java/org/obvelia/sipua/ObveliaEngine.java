/*
 * Stand-in for the SIP and media engine, which is not part of this source: plain SIP over UDP to
 * Global_variable.sSip_Server port 5060, with no media, tunnel, encryption or header stuffing.
 * All network I/O runs on the engine's own worker thread.
 */
package org.obvelia.sipua;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bridge.Global_variable;
import bridge.Rendom;

import com.Telvirix.BridgePlus.ui.HomeScreen;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.obvelia.sipua.listener.RegisterUIListener;
import org.obvelia.sipua.util.CommonMethods;

public class ObveliaEngine {

	/**
	 * Static, so one listener serves whichever engine is current, and it stays set across engines.
	 */
	private static RegisterUIListener listener;

	private final SharedPreferences prefs;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Fixed for the engine's life, so every REGISTER and the final un-REGISTER share one Call-ID
	 * and From tag.
	 */
	private final String regCallId = Rendom.getRendom(16);
	private final String regTag = Rendom.getRendom(8);
	private DatagramSocket socket;
	/**
	 * One sequence for all requests of this engine; transact increments it and ACK reuses the
	 * INVITE's number.
	 */
	private int cseq = 0;
	/**
	 * Volatile because the worker thread writes it and the UI thread reads it.
	 */
	private volatile boolean registered = false;
	/** When the call in progress was answered, 0 when there is none. */
	private volatile long callStart = 0;

	public ObveliaEngine(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setListener(RegisterUIListener l) {
		listener = l;
	}

	public boolean isRegistered() {
		return registered;
	}

	/** REGISTERs the stored username, sets the state and then tells the listener. */
	public void register() {
		worker.execute(new Runnable() {
			public void run() {
				sendRegister(3600);
				if (listener != null)
					listener.notifyRegister();
			}
		});
	}

	public void call(final String target, boolean force) {
		// The preferences are written on the caller's thread before the INVITE is queued, so ended
		// and halt find the number and start time in place.
		Date now = new Date();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("outcallnum", target);
		edit.putString("lastnameornumber", target);
		edit.putString("currentdate", new SimpleDateFormat("dd-MM-yyyy").format(now));
		edit.putString("currenttime", new SimpleDateFormat("HH:mm:ss").format(now));
		edit.commit();
		worker.execute(new Runnable() {
			public void run() {
				// Each call gets a new Call-ID and From tag and starts with no To tag, so values
				// from the previous call are never reused.
				Global_variable.str_Session_id = Rendom.getRendom(16);
				Global_variable.str_FromTag_id = Rendom.getRendom(8);
				Global_variable.str_ToTag_id = "";
				String reply = transact("INVITE", target, null, "");
				if (status(reply) == 200) {
					// The remote tag is everything after ";tag=", e.g. "<sip:555@host>;tag=ab12"
					// gives "ab12"; with no tag the whole header value stays.
					Global_variable.str_ToTag_id = header(reply, "To").replaceAll(".*;tag=", "");
					// ACK carries the INVITE's CSeq number, so cseq is passed as is rather than
					// incremented.
					send("ACK", target, Global_variable.str_ToTag_id, cseq, "");
					callStart = System.currentTimeMillis();
				} else {
					// Any non-200 final answer, or none at all, is logged as a call of zero
					// seconds.
					ended(0);
				}
			}
		});
	}

	/** Ends a call in progress with BYE, then un-REGISTERs and lets the worker go. */
	public void halt() {
		if (callStart != 0) {
			// The length is taken on the caller's thread in whole seconds, e.g. answered 12,500 ms
			// ago gives 12.
			ended((System.currentTimeMillis() - callStart) / 1000);
			callStart = 0;
			final String target = prefs.getString("outcallnum", "");
			worker.execute(new Runnable() {
				public void run() {
					transact("BYE", target, Global_variable.str_ToTag_id, "");
				}
			});
		}
		// The worker runs tasks in order, so BYE, if queued, is sent before the un-REGISTER and
		// the socket is closed last.
		worker.execute(new Runnable() {
			public void run() {
				sendRegister(0);
				if (socket != null)
					socket.close();
			}
		});
		// Queued tasks still run, but any later register or call is refused by the executor, so a
		// new engine is needed after halt.
		worker.shutdown();
	}

	/** Stores the call's length in seconds as "time" and logs it while the dial pad exists. */
	private void ended(long seconds) {
		// Stored as a string; this runs on the worker thread after a failed INVITE and on the
		// caller's thread from halt.
		prefs.edit().putString("time", String.valueOf(seconds)).commit();
		HomeScreen home = HomeScreen.home_activity;
		if (home != null)
			home.logvalue();
	}

	private void sendRegister(int expires) {
		String reply = transact("REGISTER", null, null, "Expires: " + expires + "\r\n");
		// An un-REGISTER (expires 0) always leaves the engine unregistered, whatever the server
		// answers.
		registered = expires > 0 && status(reply) == 200;
		if (registered)
			Global_variable.gRegisterState = "Registered";
		else if (expires == 0)
			Global_variable.gRegisterState = "Unregistered";
		else
			Global_variable.gRegisterState = "Registration failed: "
					+ (reply == null ? "no answer" : reply.substring(8, reply.indexOf("\r\n")));
	}

	/** Sends a request and waits for its final response; null when none comes. */
	private String transact(String method, String target, String toTag, String extra) {
		// cseq is incremented before sending, so the reply check below compares against this
		// request's number.
		if (!send(method, target, toTag, ++cseq, extra))
			return null;
		byte[] buf = new byte[4096];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String reply = new String(buf, 0, packet.getLength(), "US-ASCII");
				// Provisional 1xx answers and replies to other requests, such as a late answer to
				// an earlier CSeq, are skipped.
				if (status(reply) >= 200 && header(reply, "CSeq").equals(cseq + " " + method))
					return reply;
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** A REGISTER (target null) binds the user; other requests go to target within the call. */
	private boolean send(String method, String target, String toTag, int n, String extra) {
		try {
			// The socket is made and connected on first use and then kept, so it stays bound to
			// the server address resolved at that moment.
			if (socket == null) {
				socket = new DatagramSocket();
				socket.connect(InetAddress.getByName(Global_variable.sSip_Server), 5060);
				socket.setSoTimeout(5000);
			}
			String host = Global_variable.sSip_Server;
			String local = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
			String user = prefs.getString("username", "");
			// A REGISTER addresses the user's own URI with the engine's fixed tag and Call-ID;
			// call requests use the target and the per-call values.
			String to = target == null ? user : target;
			String msg = method + " sip:" + (target == null ? "" : target + "@") + host + " SIP/2.0\r\n"
					+ "Via: SIP/2.0/UDP " + local + ";branch=z9hG4bK" + Rendom.getRendom(10) + "\r\n"
					+ "Max-Forwards: 70\r\n"
					+ "From: <sip:" + user + "@" + host + ">;tag="
					+ (target == null ? regTag : Global_variable.str_FromTag_id) + "\r\n"
					+ "To: <sip:" + to + "@" + host + ">" + (toTag == null ? "" : ";tag=" + toTag) + "\r\n"
					+ "Call-ID: " + (target == null ? regCallId : Global_variable.str_Session_id) + "\r\n"
					+ "CSeq: " + n + " " + method + "\r\n"
					+ "Contact: <sip:" + user + "@" + local + ">\r\n"
					+ "User-Agent: " + CommonMethods.getUserAgent() + "\r\n"
					+ extra + "Content-Length: 0\r\n\r\n";
			byte[] data = msg.getBytes("US-ASCII");
			socket.send(new DatagramPacket(data, data.length));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static int status(String reply) {
		if (reply == null || !reply.startsWith("SIP/2.0 "))
			return 0;
		// Reads the three-digit code, e.g. "SIP/2.0 200 OK" gives 200; requests and null give 0.
		return Integer.parseInt(reply.substring(8, 11));
	}

	private static String header(String msg, String name) {
		for (String line : msg.split("\r\n")) {
			// Case-insensitive match on "Name:" at the start of the line; the first match's
			// trimmed value wins and no match gives "".
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1))
				return line.substring(name.length() + 1).trim();
		}
		return "";
	}
}

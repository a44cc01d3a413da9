/*
 * Parses the server's provisioning reply, a '$'-separated list of key=value fields, into
 * Global_variable settings and default shared preferences. The constructor stores the reply and a
 * preferences editor in static fields, so all instances and the static accessors share the latest
 * reply, and an instance must exist before SipIp, Encryption or Port_server write through that
 * editor. parseAll finds fields by key name, while most accessors pick them by position.
 */
package org.obvelia.sipua.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bridge.Global_variable;
import bridge.Tunnel_server_IP_Port;
import bridge.Utils;

public class ServerResponce {

	public static String response;
	private Context mycontext;
	static SharedPreferences.Editor edit;

	public ServerResponce(String resp, Context context) {
		response = resp;
		mycontext = context;
		edit = PreferenceManager.getDefaultSharedPreferences(mycontext).edit();
	}

	public void parseAll() {
		try {
			System.out.println("responceFROMPARSING>>" + response);
			// Fields are parsed only for a non-empty reply for which Utils.Encrypt does not return
			// FAILED in any case.
			if (response.length() != 0 && !Utils.Encrypt(response).equalsIgnoreCase("FAILED")) {
					Global_variable.sSip_Server = get_AV(response, "SIPSERVER=",
							"$");
					Global_variable.sAuthUrl = get_AV(response, "AUTHURL=", "$");
					Global_variable.sBrand = get_AV(response, "BRAND=", "$");
					Global_variable.iEncryptionOnOROff_server = Integer
							.parseInt(get_AV(response, "Encrypt=", "$"));
					String tmp_encIP = get_AV(response, "ENCRYPTIONIP=", "$");
					// ENCRYPTIONIP is host:port, split at the first colon; without a colon
					// substring throws and every later field is skipped.
					int index = tmp_encIP.indexOf(":");
					Global_variable.sEncryptionServerIP = tmp_encIP.substring(
							0, index);
					Global_variable.sEncryptionServerPort = tmp_encIP
							.substring(index + 1, tmp_encIP.length());
					Global_variable.sinitial_udp_ping_count = get_AV(response,
							"initial_udp_ping_count=", "$");
					Global_variable.sudp_ping_pkt_len = get_AV(response,
							"udp_ping_pkt_len=", "$");
					Global_variable.ig729_pacsize_send = Integer
							.parseInt(get_AV(response, "BIND_PORT=", "$"));
					Global_variable.sTunnelServerIP = get_AV(response,
							"T_IP=", "$").trim();

					// Tunnel ports and server
					String tunnelPorts = get_AV(response, "T_PORTALEG=", "$");
					// T_PORTALEG is read from after its first space; the first token is the B-leg
					// port and the second replaces the tunnel IP taken from T_IP, e.g. "x 5000 h"
					// gives port 5000 and host h.
					String[] data = tunnelPorts.substring(
							tunnelPorts.indexOf(" ") + 1).split(" ");
					Global_variable.tunnel_session_port_bleg = data[0];
					Global_variable.sTunnelServerIP = data[1];

					tunnelPorts = get_AV(response, "T_PORT=", "$");
					// Keeps only the first token after the first space as the A-leg port, which
					// also becomes the single tunnel entry's probe port below.
					Global_variable.tunnel_session_port_aleg = tunnelPorts
							.substring(tunnelPorts.indexOf(" ") + 1).split(" ")[0];

					Global_variable.g_tunnel_server_identity = get_AV(response,
							"TUN_ID=", "$");
					Tunnel_server_IP_Port tunnel = new Tunnel_server_IP_Port();
					tunnel.Tunnel_Srv_IP = Global_variable.sTunnelServerIP;
					tunnel.Tunnel_Srv_Probe_Port = Integer.parseInt(Global_variable.tunnel_session_port_aleg);
					Global_variable.my_Tunnel_server_IP_Port = new Tunnel_server_IP_Port[] { tunnel };
					Global_variable.Tunnel_server_IP_Port_length = 1;
					Global_variable.a_leg_identifier = Global_variable.g_tunnel_server_identity;

					// RTP handshake settings
					Global_variable.g_rtp_handshake_count = Integer
							.parseInt(get_AV(response,
									"rtp_handshake_count=", "$"));
					Global_variable.g_rtp_handshake_identifier = get_AV(
							response, "rtp_handshake_identifier=", "$");
					Global_variable.g_rtp_handshake_timeout = Integer
							.parseInt(get_AV(response,
									"rtp_handshake_timeout=", "$"));

					Global_variable.percentLossAllowedFor3g = Integer
							.parseInt(get_AV(response,
									"percentLossAllowedFor3g=", "$"));
					Global_variable.percentLossAllowedForwifi = Integer
							.parseInt(get_AV(response,
									"percentLossAllowedForwifi=", "$"));

					Global_variable.g_send_sip_dummy_Packet = Integer
							.parseInt(get_AV(response,
									"send_sip_dummy=", "$"));
					Global_variable.g_sip_dummy_maxlen = Integer.parseInt(get_AV(response,"sip_dummy_len=", "$"));
					Global_variable.g_send_rtp_dummy_Packet = Integer.parseInt(get_AV(response,"send_rtp_dummy=", "$"));
					Global_variable.g_rtp_dummy_maxlen = Integer.parseInt(get_AV(response,"rtp_dummy_len=", "$"));
			}
		} catch (Exception e) {
			// A missing key, absent delimiter or non-numeric value stops parsing here; globals set
			// before the failure keep their new values.
			System.out.println("Exception came while parsing in ServerResponse.java-->"+e);
		}
	}

	public static String EncryptOrNot() {
		String s = "0";
		if (response != null) {
			// Value after the first '=' in field 14; "0" when no reply is stored.
			s = str_piece(str_piece(response, '$', 14), '=', 2);			
		}
		return s;
	}

	public static String SipIp() {
		System.out.println("responceFROMPARSING*******>>>>>" + response);
		String s = "0";
		if (response != null) {
			// Value of the first field, also saved under "domain".
			s = str_piece(str_piece(response, '$', 1), '=', 2);
			edit.putString("domain", s);
			edit.commit();
		}
		return s;
	}

	public static String tunnel_server_ip() {
		String s = "0";
		if (response != null) {
			s = get_AV(response, "T_IP=", "$").trim();
		}
		return s;
	}

	public static String AuthUrl() {
		System.out.println("ServerResponse--2->" + response);
		String s = "0";
		if (response != null) {
			s = str_piece(str_piece(response, '$', 2), '=', 2);
		}
		return s;
	}

	public static String Encryption() {
		String s = "0";
		if (response != null) {
			// Field 3 value up to its first colon, the encryption host, also saved under "server".
			s = str_piece(str_piece(str_piece(response, '$', 3), '=', 2), ':',1);
			edit.putString("server", s);
			edit.commit();
		}
		return s;
	}

	public static String Brand() {
		System.out.println("RESPNCEBRAND>>>" + response);
		String brand = " ";
		if (response != null) {
			brand = str_piece(str_piece(response, '$', 4), '=', 2);
		}
		return brand;
	}

	public static String StrStuffReqst() {
		String s = "0";
		if (response != null) {
			// Field 13 value holds two parts joined by '*'; this returns the first and
			// StrStuffResponce the second.
			s = str_piece(
					str_piece(str_piece(response, '$', 13), '=', 2), '*', 1);

		}
		return s;
	}

	public static String StrStuffResponce() {
		String s = "0";
		if (response != null) {
			s = str_piece(
					str_piece(str_piece(response, '$', 13), '=', 2), '*', 2);

		}
		return s;
	}

	public static String Port_server() {
		String s = "5060";
		if (response != null) {

			// The port after the colon in field 3 is used and saved only when field 14 is "1";
			// otherwise the default 5060 is returned.
			if (EncryptOrNot().equals("1")) {
				s = str_piece(str_piece(response, '$', 3), '=', 2).split(":")[1];
				edit.putString("port", s);
				edit.commit();
			} else
			 {
				System.out.println("ServerresponceclassssELSE>>>>>");
			}

		}
		return s;
	}

	/****
	 * It will search the match string in the given string and return a
	 * substring of that string from from the length of match string to the end
	 * of the delimiter;
	 * 
	 * @param in_str
	 *            -- which string search to perform
	 * @param match_string
	 *            -- what to search
	 * @param delimiter
	 *            -- till what characector it should search
	 * @return result string
	 */
	public static String get_AV(String in_str, String match_string,
			String delimiter) {
		String res_string = "";

		// Returns the text after match_string up to the next delimiter, e.g.
		// get_AV("A=1$BRAND=x$", "BRAND=", "$") finds i=4, j=11 and returns "x". A missing key
		// gives an empty string; a key with no later delimiter leaves j at -1 and substring
		// throws.
		int i = in_str.indexOf(match_string, 0);// search for match string
		int j = in_str.indexOf(delimiter, i);// search for delimiter after match
												// string

		if (i >= 0) {
			res_string = in_str.substring(match_string.length() + i, j);
		}

		return res_string;
	}

	/****
	 * It provide n part of the string specified by separator.
	 * 
	 * @param str
	 *            are is the string on which operation is to be performed
	 * @param separator
	 *            is the seperator
	 * @param index
	 *            represents no. of what string is to return
	 * 
	 * @return the extracted string
	 */
	public static String str_piece(String str, char separator, int index) {
		String str_result = "";
		int count = 0;
		int len = str.length();

		// Collects characters while the separator count equals index-1 and stops at the index-th
		// separator, so pieces are 1-based: str_piece("a$b=c$d", '$', 2) gives "b=c". Index 0 or
		// past the last piece gives an empty string, and a value holding the separator is cut
		// there.
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);

			if (ch == separator) {
				count++;
				if (count == index) {
					break;
				}
			} else {
				if (count == (index - 1))
					str_result += str.charAt(i);
			}
		}
		return str_result;
	}
}

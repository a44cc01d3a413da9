/*
 * Process-wide static state shared by the tunnel and call code, plus helpers that read it: RTP
 * probe tallies with a loss-percentage calculation, a connectivity check through the receiver's
 * context, hex-to-bytes decoding for SIP header constants, building masked probe strings from the
 * session and leg fields, and sending one UDP probe to a configured tunnel server. The fields must
 * be filled before the helpers run, since create_tunnel_probe_string reads the leg identifiers,
 * session and tag ids directly, and Send_probe_request indexes my_Tunnel_server_IP_Port by the
 * caller's counter. Nothing here is synchronized, so every thread reads and writes the same fields
 * unguarded.
 */
package bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Telvirix.BridgePlus.ui.Receiver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Global_variable
{
	
	public static String sBrand;
	public static String  sSip_Server;
	public static String sTunnelServerIP;
	public static String sTunnelServerPort;
	
	/**
	 * Local UDP ports; Send_probe_request binds the probe port for each probe, so two probes
	 * running at once contend for it.
	 */
	public static int sTunnelClientPort;
	public static int sTunnelClientProbePort;
	
	public static String sEncryptionServerIP;
	public static String sEncryptionServerPort;
	
	
	public static String tunnel_session_port_aleg;
	public static String tunnel_session_port_bleg;
	
	/**
	 * Tunnel server list indexed by the counter passed to Send_probe_request; that method does not
	 * check the index against the array length.
	 */
	public static Tunnel_server_IP_Port[] my_Tunnel_server_IP_Port;
	
	
	public static boolean startBeforeInit;
	public static int    Tunnel_server_IP_Port_length;
	
	public static int    Current_CounterTunnel_server_IP_Port;
	
	public static int percentLossAllowed;
	public static int percentLossAllowedForwifi;
	public static int percentLossAllowedFor3g;
	
	/**
	 * Tallies read by get_rtp_probe_stat and reset by initialize_rtp_probe.
	 */
	public static int g_rtp_Probe_sent=0;
	public static int g_rtp_Probe_received=0;
	
	public static int g_rtp_Counter_sent=0;
	public static int g_rtp_Counter_received=0;
	
	public static int g_rtp_LastCounter_sent=0;
	public static int g_rtp_LastCounter_received=0;
	public static String g_fakednsip="";
	public static int g_fakednsport=53;
	public static String g_mycrypto="";
	public static String g_network = "";
	public static int gDuNetwork = 0;
	
	public static boolean use_tone_hack = false;
	public static boolean use_sgs_hack  = false;
	public static boolean restartAudioWhenRoutingChange = true;
	
	public static int gHandshaking = 0;
	public static int g_rtp_handshaking_tag = 0;
	public static String g_rtp_handshake_identifier = "";
	public static int g_rtp_handshake_count = 0;
	public static int g_rtp_handshake_timeout = 0;
	public static int g_rtp_handshake_response_count = 0;
	
	/** To refresh Account Balance */
	public static int gRefreshBalance=0;
	/** Register State */
	public static String gRegisterState="";	
	/** Account Balance Return */
	public static String gBalanceString="";	
	
	public static String g_tunnel_server_identity="";
	/**
	 * The current URL below copies the primary value once, at class initialization, so later
	 * assignments to the primary do not carry over.
	 */
	public static String str_Primary_provision_url	="http://203.0.113.10:9002";
	public static String str_Secondary_provision_url="http://203.0.113.10:9002";
	//str_current_provision_url initiated with str_Primary_provision_url
	public static String str_current_provision_url =str_Primary_provision_url;
	
	public static String str_Update_url="http://update-server.example:6980";

	public static String str_Session_id;
	public static String str_ToTag_id;
	public static String str_FromTag_id;

	public static String g_sip_pkt_header;
	public static String g_rtp_pkt_header;
	public static int g_send_sip_dummy_Packet;
	public static int g_sip_dummy_maxlen;
	public static int g_send_rtp_dummy_Packet;
	public static int g_rtp_dummy_maxlen;
	
	public static String sAuthUrl;
	
	public static int MY_IN_CALL_MODE;
	public static int MY_IN_MIC_SOURCE;
	
	public static String sinitial_udp_ping_count;
	public static String sudp_ping_pkt_len;
	
	
	public static String g_auth_code;
	public static String g_enc_data;
	
	private static	String sEncryptionIPPort="";
	
	/**
	 * Hex sources for the SIP header getters, which decode them again on each call.
	 */
	private static String sSipRequestHeader_hex="";
	private static String sSipResponseHeader_hex="";
	
	
	/**
	 * Zeroes the probe and counter tallies so the next ratio starts fresh; the last-counter fields
	 * keep their values.
	 */
	public static void initialize_rtp_probe()
	{
		g_rtp_Probe_sent=0;
		g_rtp_Probe_received=0;
		g_rtp_Counter_sent=0;
		g_rtp_Counter_received=0;
	}
	
	/**
	 * Returns received probes as a truncated integer percentage of those sent, or -1 until more
	 * than one probe is sent, which also rules out dividing by zero; for example 7 received of 9
	 * sent gives 700/9 = 77.
	 */
	public static int get_rtp_probe_stat()
	{
		int ret = -1;
		
		if(g_rtp_Probe_sent > 1)
		{
			ret = (g_rtp_Probe_received*100)/g_rtp_Probe_sent;
		}
		
		return ret;
	}



	
	
	public static String getsEncryptionIPPort() {
		return sEncryptionIPPort;
	}
	
	public static int ig729_pacsize_send;
	public static int getig729_pacsize_send() {
		return  ig729_pacsize_send;
	}
	
	/**
	 * Instance fields sized at half the hex string lengths; the static getters decode afresh
	 * rather than using them.
	 */
	byte[] sSipRequestHeader = new byte[sSipRequestHeader_hex.length()/2];
	byte[] sSipResponseHeader= new byte[sSipResponseHeader_hex.length()/2];
	
	
	
	
	
	/**
	 * Goes through Receiver.mContext, so any failure to reach the service propagates into the
	 * catch in isNetworkOnline.
	 */
	private static ConnectivityManager getSystemService(String connectivityService)
	{
		return (ConnectivityManager) Receiver.mContext.getSystemService(connectivityService);
	}
	
	
	public static String a_leg_identifier;
	public static String b_leg_identifier;
	public static String b_leg_mediaIP;
	public static String b_leg_mediaPort;
	
	public static int iEncryptionOnOROff_server;

	/**
	 * Reports true when the mobile network is connected, otherwise checks Wi-Fi; any exception
	 * during the lookup yields false.
	 */
	public static boolean isNetworkOnline() {
	boolean status=false;
	try{
			ConnectivityManager cm = getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				 netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status= true;
			}
		}catch(Exception e){
			e.printStackTrace();  
			return false;
		}
	return status;
	}
	
	/**
	 * Decodes pairs of hex digits into bytes, high nibble first, and expects an even-length
	 * string; for example "7f0a" gives {0x7f, 0x0a}.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
		
	public static byte[] getsSipRequestHeader() {
		return hexStringToByteArray(sSipRequestHeader_hex);
	}
	
	public static byte[] getsSipResponseHeader() {
		return hexStringToByteArray(sSipResponseHeader_hex);
	}
	
	/**
	 * Builds a space-separated probe line whose layout depends on type: 1 is the a-leg with
	 * session, encryption server address and from-tag; 2 is the b-leg with media address and both
	 * tags; 9 is a short a-leg form; anything else is just the b-leg media IP and port. For
	 * example type 1 with payload 20 gives "<a_leg> 20 <session> <ip> <port> <from>;1 0". A
	 * payload of zero or less leaves an empty field between two spaces, and any exception returns
	 * an empty string.
	 */
	public static String create_tunnel_probe_string(int type,int out_payload)
	{
	
		String tmp ="";
		String ret_string =tmp;
		try{
			String EncryptionIP=sEncryptionServerIP;
			String EncryptionPort=sEncryptionServerPort;
			
			if(type==1)
			{
				ret_string =	ret_string.concat(a_leg_identifier).concat(" "); 
				if(out_payload>0){
					tmp = String.format("%d", out_payload);
					ret_string = ret_string.concat(tmp);
				}
				else{
					ret_string = ret_string.concat("");
				}
				ret_string = ret_string.concat(" "); 
				ret_string =	ret_string.concat(str_Session_id).concat(" ").concat(EncryptionIP).concat(" ").concat(EncryptionPort).concat(" ");
				ret_string =	ret_string.concat(str_FromTag_id).concat(";1").concat(" ").concat("0");				
			}
			else if(type==2)
			{
				ret_string =	ret_string.concat(b_leg_identifier).concat(" "); 
				if(out_payload>0){
					tmp = String.format("%d", out_payload);
					ret_string = ret_string.concat(tmp);
				}
				else{
					ret_string = ret_string.concat("");
				}
				ret_string = ret_string.concat(" "); 
				ret_string =	ret_string.concat(str_Session_id).concat(" ");
				if("".equals(b_leg_mediaIP)){
					ret_string = ret_string.concat("0.0.0.0"); 
				}
				else{
					ret_string = ret_string.concat(b_leg_mediaIP);
				}
				ret_string = ret_string.concat(" ");
				if("".equals(b_leg_mediaPort)){
					ret_string = ret_string.concat("5060"); 
				}
				else{
					ret_string = ret_string.concat(b_leg_mediaPort);
				}
				ret_string = ret_string.concat(" ");
				ret_string =	ret_string.concat(str_FromTag_id).concat(";1").concat(" "); 
				ret_string = ret_string.concat(str_ToTag_id).concat(";1");
				
			}
			else if(type==9)
			{
				ret_string =	ret_string.concat(a_leg_identifier).concat(" ").concat("").concat(" ");
				ret_string =	ret_string.concat(str_Session_id).concat(" ");
				ret_string =	ret_string.concat(str_FromTag_id).concat(";1");
			}
			else
			{
				// This default branch substitutes nothing for empty media values.
				ret_string =	ret_string.concat(b_leg_mediaIP).concat(" ");
				ret_string =	ret_string.concat(b_leg_mediaPort);	
			}
			byte[] b = ret_string.getBytes("US-ASCII");
			// XOR every byte with 0x70, leaving bytes that equal 0x70 unchanged
			for(int i=0;i < ret_string.length();i++)
			{
				// Skipping bytes equal to 0x70 means the mask never produces a zero byte, and
				// since ASCII input stays below 0x80 after the XOR, the bytes decode back one to
				// one.
				if (b[i] != 0x70){
					b[i] = (byte) (b[i] ^ 0x70);
				}
			}
			ret_string=new String(b,"US-ASCII");
		}catch(Exception e){
			ret_string="";
		}
		
		return ret_string;
	}
	
	
	/**
	 * Sends str_request once from the fixed local probe port to the chosen server's probe port,
	 * waits up to two seconds for a single reply of at most 1024 bytes, and returns it as ASCII. A
	 * timeout, a port already in use, a bad index or an empty reply all give "ERROR".
	 */
	public static String Send_probe_request(String str_request, int i_tun_server_counter)
	{
		String message="";
		DatagramSocket clientSocket = null;
		
		try{
			
			clientSocket = new DatagramSocket(Global_variable.sTunnelClientProbePort);
			InetAddress IPAddress = InetAddress.getByName(Global_variable.my_Tunnel_server_IP_Port[i_tun_server_counter].Tunnel_Srv_IP);
	    	byte[] receiveData = new byte[1024];
	    	byte[] sendData = str_request.getBytes("US-ASCII");
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
							IPAddress,Global_variable.my_Tunnel_server_IP_Port[i_tun_server_counter].Tunnel_Srv_Probe_Port);
			clientSocket.send(sendPacket);
				// The timeout is set after sending, which is enough because only receive blocks.
				clientSocket.setSoTimeout(2000);    
				DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
				clientSocket.receive(receivePacket);
				// The socket is closed here on success and in the catch on failure, so the probe
				// port is released before the next probe binds it.
				clientSocket.close();
				message = new String(receiveData,0,receivePacket.getLength(),"US-ASCII");
				
			if(message.equals(""))
			{
				message = "ERROR";
			}
		
		}
		catch(Exception e){
			message = "ERROR";
			if(clientSocket != null)
			{
				clientSocket.close();
			}
		}
		
			return message;
		
		
	}
	
	
	

	
	
}

/*
 * Each test sets the static fields of Global_variable, or the context fields a helper reads, then
 * calls the helper and compares its result. Provisioning comes from one fixed string, the tunnel
 * probe goes to the provider stub started through Host, and the table tests run on the application
 * context.
 */
package org.obvelia.sipua.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import bridge.Global_variable;
import bridge.Utils;

import com.Telvirix.BridgePlus.ui.Host;
import com.Telvirix.BridgePlus.ui.Receiver;
import com.Telvirix.BridgePlus.ui.RegisterAppScreenFromSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ProviderStub;

/** The public calls that other code uses: parsing, formatting, probes, network state and tables. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Keys come in the same order the stub sends them, because some values are read by position.
	 * STUFFING splits at '*' into request and response parts, and T_PORTALEG and T_PORT are
	 * space-separated fields.
	 */
	private static final String PROVISIONING = "SIPSERVER=10.0.0.1$AUTHURL=http://h/b$ENCRYPTIONIP=10.0.0.2:7000$BRAND=B$"
			+ "initial_udp_ping_count=3$udp_ping_pkt_len=20$BIND_PORT=20$T_IP=10.0.0.3$T_PORTALEG=1 6001 10.0.0.4$"
			+ "T_PORT=1 6000$TUN_ID=T1$rtp_handshake_count=3$STUFFING=ab*cd$Encrypt=0$rtp_handshake_identifier=HS$"
			+ "rtp_handshake_timeout=2$percentLossAllowedFor3g=10$percentLossAllowedForwifi=5$send_sip_dummy=0$"
			+ "sip_dummy_len=0$send_rtp_dummy=0$rtp_dummy_len=7$";

	@Test
	public void provisioningIsParsedByKeyAndByPosition() {
		new ServerResponce(PROVISIONING, context).parseAll();
		assertEquals("10.0.0.1", Global_variable.sSip_Server);
		assertEquals("http://h/b", Global_variable.sAuthUrl);
		assertEquals("10.0.0.2", Global_variable.sEncryptionServerIP);
		assertEquals("7000", Global_variable.sEncryptionServerPort);
		assertEquals("6001", Global_variable.tunnel_session_port_bleg);
		assertEquals("10.0.0.4", Global_variable.my_Tunnel_server_IP_Port[0].Tunnel_Srv_IP);
		assertEquals(6000, Global_variable.my_Tunnel_server_IP_Port[0].Tunnel_Srv_Probe_Port);
		assertEquals("T1", Global_variable.a_leg_identifier);
		assertEquals(7, Global_variable.g_rtp_dummy_maxlen);

		assertEquals("10.0.0.1", ServerResponce.SipIp());
		assertEquals("http://h/b", ServerResponce.AuthUrl());
		assertEquals("10.0.0.2", ServerResponce.Encryption());
		assertEquals("B", ServerResponce.Brand());
		assertEquals("ab", ServerResponce.StrStuffReqst());
		assertEquals("cd", ServerResponce.StrStuffResponce());
		assertEquals("0", ServerResponce.EncryptOrNot());
		assertEquals("5060", ServerResponce.Port_server());
		assertEquals("10.0.0.3", ServerResponce.tunnel_server_ip());
		// An encrypted FAILED reply changes nothing: sSip_Server keeps the value from the last
		// parse.
		new ServerResponce(Utils.Encrypt("FAILED"), context).parseAll();
		assertEquals("10.0.0.1", Global_variable.sSip_Server);
		// Only the constructor runs here, yet Port_server now gives the ENCRYPTIONIP port 7000
		// instead of 5060, so no parseAll call is needed for the Encrypt flag to take effect.
		new ServerResponce(PROVISIONING.replace("Encrypt=0", "Encrypt=1"), context);
		assertEquals("7000", ServerResponce.Port_server());

		assertEquals("", ServerResponce.get_AV(PROVISIONING, "MISSING=", "$"));
		// A plain error text with no keys does clear sSip_Server to an empty string.
		new ServerResponce("Invalid username or password", context).parseAll();
		assertEquals("", Global_variable.sSip_Server);
	}

	@Test
	public void balanceSplitAndUserAgent() {
		// A balance of 500 with mask #,##0.00 gives 5.00, so the balance is taken in cents and
		// shown after the currency and a space.
		assertEquals("USD 5.00", CommonMethods.getFormatedBalance("OK\nbalance:500;plan:\"P\";currency:\"USD\";mask:\"#,##0.00\""));
		assertEquals("", CommonMethods.getFormatedBalance("Time Out"));
		// Unlike String.split, this keeps the trailing empty field after the last $.
		assertArrayEquals(new String[] { "a", "b", "" }, CommonMethods.split("a$b$", "$"));

		Receiver.mContext = context;
		RegisterAppScreenFromSetting.registerAppContext = context;
		Global_variable.g_network = "WIFI";
		Global_variable.sBrand = "B";
		assertEquals("AN_BR3DGE_V4_WIFI_B_", CommonMethods.getUserAgent());
		// With phone-state permission withdrawn the agent is unchanged and still ends in the empty
		// field after the brand.
		shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		assertEquals("AN_BR3DGE_V4_WIFI_B_", CommonMethods.getUserAgent());
	}

	@Test
	public void tunnelProbeRtpStatsAndNetwork() throws Exception {
		Global_variable.a_leg_identifier = "id";
		Global_variable.str_Session_id = "s";
		Global_variable.str_FromTag_id = "p";
		// Utils.Encrypt undoes itself, as the two asserts below show, so the probe is checked in
		// decoded form: identifier, an empty field for the 0, session id, then from tag with ;1.
		String probe = Global_variable.create_tunnel_probe_string(9, 0);
		assertEquals("id  s p;1", Utils.Encrypt(probe));
		assertEquals(probe, Utils.Encrypt("id  s p;1"));
		assertTrue(probe.contains("p"));
		Global_variable.sEncryptionServerIP = "e";
		Global_variable.sEncryptionServerPort = "7";
		// With 1 and 5 the probe also carries the 5, the encryption server's IP and port, and a
		// trailing 0.
		assertEquals("id 5 s e 7 p;1 0", Utils.Encrypt(Global_variable.create_tunnel_probe_string(1, 5)));
		assertEquals(0, Global_variable.getsSipRequestHeader().length);

		new ServerResponce(PROVISIONING.replace("10.0.0.4", "127.0.0.1").replace("1 6000", "1 9"), context).parseAll();
		assertEquals("ERROR", Global_variable.Send_probe_request(probe, 0));
		Host.startStub();
		Global_variable.my_Tunnel_server_IP_Port[0].Tunnel_Srv_Probe_Port = ProviderStub.TUNNEL_PORT;
		// The stub looks up the identifier "id", which it never issued because its TUN_ID is
		// random, so it answers UNKNOWN, which is decoded here by Utils.Encrypt.
		assertEquals("UNKNOWN", Utils.Encrypt(Global_variable.Send_probe_request(probe, 0)));

		Global_variable.initialize_rtp_probe();
		Global_variable.g_rtp_Probe_sent = 1;
		// After initialize_rtp_probe with one probe sent the stat is -1; with 3 of 4 received it
		// is 75, the received share in percent.
		assertEquals(-1, Global_variable.get_rtp_probe_stat());
		Global_variable.g_rtp_Probe_sent = 4;
		Global_variable.g_rtp_Probe_received = 3;
		assertEquals(75, Global_variable.get_rtp_probe_stat());
		assertArrayEquals(new byte[] { 10, -1 }, Global_variable.hexStringToByteArray("0aFF"));

		// isNetworkOnline goes by Receiver.mContext: null gives false, while the application
		// context reports online under Robolectric.
		Receiver.mContext = null;
		assertFalse(Global_variable.isNetworkOnline());
		Receiver.mContext = context;
		assertTrue(Global_variable.isNetworkOnline());
	}

	@Test
	public void notesTable() {
		NotesDb db = new NotesDb(context);
		db.createTable();
		db.createRow("n1", "555", "d1");
		db.createRow("n2", "777", "d2");
		// Rows come back in insertion order, so index 1 is the n2 row, and after it is deleted
		// only n1 is left.
		long id = db.fetchAllRows().get(1)._Id;
		db.updateRow(id, "n3", "888", "d3");
		assertEquals("888", db.fetchRow(id).number);
		db.deleteRow(id);
		assertEquals(1, db.noOfRows());
		assertEquals("n1", db.fetchAllRows().get(0).notes);
	}

	@Test
	public void userTable() {
		ObveLiaDbHelper db = new ObveLiaDbHelper(context);
		db.createTable();
		db.createRow("alice", "secret", 1, 0);
		db.createRow("bob", "pw", 0, 1);
		long id = db.fetchAllRows().get(1)._Id;
		db.updateRow(id, "bob", "new", 1, 1);
		assertEquals("new", db.fetchRow(id).pwd);
		db.deleteRow(id);
		assertEquals(1, db.noOfRows());
		assertEquals("alice", db.fetchAllRows().get(0).login);
	}
}

/*
 * Callback by which the Receiver passes "Connected" or "Disconnected" to whoever listens.
 */
package org.obvelia.sipua.listener;

public interface ConnectivityStateListner {

	/** Called by the Receiver with the new network state. */
	public void notifiState(String stateListner);
}

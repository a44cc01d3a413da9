/*
 * Callback by which the engine hands the result of a registration back to the UI.
 */
package org.obvelia.sipua.listener;

public interface RegisterUIListener {

	/** Called by the engine once a registration attempt has ended, whatever its outcome. */
	public void notifyRegister();
}

/*
 * Callback contract: implementers receive each incoming message as an l_2 value.
 */
package microsoft.aspnet.signalr.client;

import com.json.adapters.l_2;

public interface MessageReceivedHandler {

	void onMessageReceived(l_2 json);
}

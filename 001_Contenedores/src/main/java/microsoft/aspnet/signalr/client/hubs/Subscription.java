/*
 * Holds handlers in registration order and runs each one on every received l_2 array.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.json.adapters.l_2;

import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.Action;

public class Subscription {
	
	 
		private List<Action<l_2[]>> mReceived = new ArrayList<Action<l_2[]>>();

		/**
		 * A handler that throws ends the loop, so later handlers don't run and the exception
		 * reaches the caller.
		 */
		void onReceived(l_2[] data) throws Exception {
			for (Action<l_2[]> handler : mReceived) {
				handler.run(data);
			}
		}

		public void addReceivedHandler(Action<l_2[]> received) {
			mReceived.add(received);
		}

}

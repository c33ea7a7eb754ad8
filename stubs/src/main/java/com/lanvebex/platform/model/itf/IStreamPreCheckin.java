// Stand-in for the platform's pre-check-in services: the file stores and their check-in tickets.
package com.lanvebex.platform.model.itf;

import matrix.db.Context;
import matrix.db.TicketWrapper;

public interface IStreamPreCheckin {

	/**
	 * Gives a file store by its name; an unknown store is an error.
	 */
	String getStore(Context ctx, String storeName) throws Exception;

	TicketWrapper getCheckInTicket(Context ctx, String store, int nbFiles) throws Exception;
}

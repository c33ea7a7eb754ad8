// Stand-in for the platform's check-out ticket of streams: the file server, the ticket and the files it names.
package com.lanvebex.platform.model;

import java.util.List;

public class StreamCheckoutTicketData {

	private final String fcsUrl;
	private final String ticket;
	private final List<String> projectionFilenames;

	public StreamCheckoutTicketData(String fcsUrl, String ticket, List<String> projectionFilenames) {
		this.fcsUrl = fcsUrl;
		this.ticket = ticket;
		this.projectionFilenames = projectionFilenames;
	}

	public String getFcsUrl() {
		return fcsUrl;
	}

	public String getTicket() {
		return ticket;
	}

	public List<String> getProjectionFilenames() {
		return projectionFilenames;
	}
}

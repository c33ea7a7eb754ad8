// Stand-in for the business-object kernel's check-in ticket of a file store.
package matrix.db;

public class TicketWrapper {

	private final String actionURL;
	private final String exportString;

	public TicketWrapper(String actionURL, String exportString) {
		this.actionURL = actionURL;
		this.exportString = exportString;
	}

	public String getActionURL() {
		return actionURL;
	}

	public String getExportString() {
		return exportString;
	}
}

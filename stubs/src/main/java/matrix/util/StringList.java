// Stand-in for the business-object kernel's list of strings.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

	public StringList() {
	}

	public StringList(int capacity) {
		super(capacity);
	}
}

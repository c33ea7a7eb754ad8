// Stand-in for the business-object kernel's selected values of a business object.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import matrix.util.StringList;

public class BusinessObjectWithSelect {

	private final Map<String, StringList> data = new LinkedHashMap<>();

	BusinessObjectWithSelect(BusinessObject object, StringList selects) {
		for (String select : selects) {
			data.put(select, object.getSelectDataList(select));
		}
	}

	public Vector<String> getSelectKeys() {
		return new Vector<>(data.keySet());
	}

	public StringList getSelectDataList(String key) {
		return data.get(key);
	}

	public String getSelectData(String key) {
		StringList values = data.get(key);
		return null == values || values.isEmpty() ? "" : values.get(0);
	}
}

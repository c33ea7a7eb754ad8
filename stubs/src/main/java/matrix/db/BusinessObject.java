// Stand-in for the business-object kernel's business object: its identity, attribute values and streams, kept in the ObjectStore.
package matrix.db;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.util.StringList;

public class BusinessObject implements INavBusObject {

	final String type, name, revision, policy, vault, physicalId;
	private final Map<String, String> attributes = new HashMap<>();
	/** file name -> receipt of the file server */
	private final Map<String, String> streams = new LinkedHashMap<>();

	public BusinessObject(String type, String name, String revision, String policy, String vault) {
		this.type = type;
		this.name = name;
		this.revision = revision;
		this.policy = policy;
		this.vault = vault;
		this.physicalId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public BusinessObjectWithSelect select(Context ctx, StringList selects) {
		return new BusinessObjectWithSelect(this, selects);
	}

	/**
	 * Values of a select (physicalid, type, name, revision, policy, vault or attribute[NAME]); none where it has no value.
	 */
	synchronized StringList getSelectDataList(String select) {
		String value = switch (select) {
			case "physicalid" -> physicalId;
			case "type" -> type;
			case "name" -> name;
			case "revision" -> revision;
			case "policy" -> policy;
			case "vault" -> vault;
			default -> select.startsWith("attribute[") && select.endsWith("]") ? attributes.get(select.substring(10, select.length() - 1)) : null;
		};
		StringList values = new StringList();
		if (null != value) {
			values.add(value);
		}
		return values;
	}

	/**
	 * Sets an attribute; one that the data model does not give the object's type is an error.
	 */
	public synchronized void setAttributeValue(String attribute, String value) throws Exception {
		if (!ObjectStore.attributesOf(type).contains(attribute)) {
			throw new Exception(type + " has no attribute " + attribute);
		}
		attributes.put(attribute, value);
	}

	public synchronized List<String> getStreamNames() {
		return new ArrayList<>(streams.keySet());
	}

	/**
	 * Records a stream under its file name, in place of one of the same name.
	 */
	public synchronized void checkinStream(String fileName, String receipt) {
		streams.put(fileName, receipt);
	}

	/**
	 * Gives the receipt of a stream; an unknown stream is an error.
	 */
	public synchronized String getStreamReceipt(String fileName) throws Exception {
		String receipt = streams.get(fileName);
		if (null == receipt) {
			throw new Exception(physicalId + " has no stream " + fileName);
		}
		return receipt;
	}

	public synchronized void deleteStream(String fileName) throws Exception {
		getStreamReceipt(fileName);
		streams.remove(fileName);
	}
}

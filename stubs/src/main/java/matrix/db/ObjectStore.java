// Stand-in for the platform's database: one in-memory store of business objects for the running server, and the settings (data model, file stores) of platform-stub.properties.
package matrix.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ObjectStore {

	private static final Properties SETTINGS = new Properties();
	private static final Map<String, BusinessObject> OBJECTS = new LinkedHashMap<>();

	static {
		try (InputStream in = ObjectStore.class.getResourceAsStream("/platform-stub.properties")) {
			SETTINGS.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Gives the policy of a type; a type that the data model lacks is an error.
	 */
	public static String policyOf(String type) throws Exception {
		return setting("type." + type + ".policy");
	}

	public static List<String> attributesOf(String type) throws Exception {
		return Arrays.asList(setting("type." + type + ".attributes").split(","));
	}

	/**
	 * Gives the file-server URL of a store; an unknown store is an error.
	 */
	public static String storeUrl(String store) throws Exception {
		return setting("store." + store + ".url");
	}

	/**
	 * Gives the store that checked-in streams go to.
	 */
	public static String defaultStore() throws Exception {
		return setting("store.default");
	}

	/**
	 * Gives a setting; one that platform-stub.properties lacks is an error.
	 */
	private static String setting(String key) throws Exception {
		String value = SETTINGS.getProperty(key);
		if (null == value) {
			throw new Exception("not in the platform settings: " + key);
		}
		return value;
	}

	public static synchronized BusinessObject add(BusinessObject object) {
		OBJECTS.put(object.physicalId, object);
		return object;
	}

	public static synchronized BusinessObject find(String physicalId) throws Exception {
		BusinessObject object = OBJECTS.get(physicalId);
		if (null == object) {
			throw new Exception("no business object " + physicalId);
		}
		return object;
	}

	public static synchronized void remove(String physicalId) throws Exception {
		drop(find(physicalId));
	}

	public static synchronized void drop(BusinessObject object) {
		OBJECTS.remove(object.physicalId);
	}

	public static synchronized List<BusinessObject> ofType(String type) {
		List<BusinessObject> objects = new ArrayList<>();
		for (BusinessObject object : OBJECTS.values()) {
			if (object.type.equals(type)) {
				objects.add(object);
			}
		}
		return objects;
	}
}

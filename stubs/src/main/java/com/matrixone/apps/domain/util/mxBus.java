// Stand-in for the platform's business-object utilities: create, set an attribute of and delete an object of the ObjectStore.
package com.matrixone.apps.domain.util;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ObjectStore;

public class mxBus {

	/**
	 * Creates an object, which an abort of the transaction drops; a type that the data model lacks is an error.
	 */
	public static BusinessObject create(Context ctx, String type, String name, String revision, String policy, String vault) throws Exception {
		ObjectStore.policyOf(type);
		BusinessObject object = ObjectStore.add(new BusinessObject(type, name, revision, policy, vault));
		ctx.onAbort(() -> ObjectStore.drop(object));
		return object;
	}

	/**
	 * Sets an attribute named OWNER.ATTRIBUTE, as PLMEntity.V_Name.
	 */
	public static void setAttributeValue(Context ctx, String physicalId, String attribute, String value) throws Exception {
		ObjectStore.find(physicalId).setAttributeValue(attribute.substring(attribute.indexOf('.') + 1), value);
	}

	public static void delete(Context ctx, String physicalId) throws Exception {
		ObjectStore.remove(physicalId);
	}
}

// Stand-in for the platform's navigation services: the navigable object of an oxid is the ObjectStore's business object.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.db.ObjectStore;

public class NavigationServicesProvider {

	public static NavigationServicesProvider getNavBusProvider() {
		return new NavigationServicesProvider();
	}

	/**
	 * Gives the object of an oxid; an unknown one is an error.
	 */
	public INavBusObject createNavBusObject(Context ctx, String oxid) throws Exception {
		return ObjectStore.find(oxid);
	}
}

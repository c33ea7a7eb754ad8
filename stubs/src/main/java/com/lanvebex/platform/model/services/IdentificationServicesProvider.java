// Stand-in for the platform's identification services: a business object's id (oxid) is its physical id.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.BaseKind;

import matrix.db.Context;

public class IdentificationServicesProvider {

	public static IdentificationServicesProvider getOxidService() {
		return new IdentificationServicesProvider();
	}

	public String getOxidFromIdAndKind(Context ctx, String physicalId, BaseKind kind) {
		return physicalId;
	}
}

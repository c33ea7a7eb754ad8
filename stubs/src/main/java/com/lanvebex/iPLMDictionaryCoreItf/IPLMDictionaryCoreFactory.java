// Stand-in for the platform's dictionary factory: its dictionary answers from the data model of platform-stub.properties.
package com.lanvebex.iPLMDictionaryCoreItf;

import matrix.db.Context;
import matrix.db.ObjectStore;

public class IPLMDictionaryCoreFactory {

	public IPLMDictionaryCoreItf getDictionary() {
		return new IPLMDictionaryCoreItf() {

			public String getClass(Context ctx, String type) throws Exception {
				ObjectStore.policyOf(type);
				return type;
			}

			public String computeNewPolicyToUse2(Context ctx, String dictionaryClass, Object unused) throws Exception {
				return ObjectStore.policyOf(dictionaryClass);
			}
		};
	}
}

// Stand-in for the platform's dictionary: the classes and policies of the data model.
package com.lanvebex.iPLMDictionaryCoreItf;

import matrix.db.Context;

public interface IPLMDictionaryCoreItf {

	/**
	 * Gives the dictionary class of a type; a type that the data model lacks is an error.
	 */
	String getClass(Context ctx, String type) throws Exception;

	/**
	 * Gives the policy of new objects of a dictionary class.
	 */
	String computeNewPolicyToUse2(Context ctx, String dictionaryClass, Object unused) throws Exception;
}

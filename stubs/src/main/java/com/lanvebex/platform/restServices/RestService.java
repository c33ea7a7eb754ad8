// Stand-in for the platform's REST service base class: sign-in is the platform's and is not rebuilt, so each request gets a context with no password check.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

public abstract class RestService {

	/**
	 * Gives the kernel context of the request's session.
	 */
	protected Context authenticate(HttpServletRequest request) throws Exception {
		return new Context(request);
	}
}

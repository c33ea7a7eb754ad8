// Stand-in for the platform's REST application base class: a JAX-RS application whose classes are the subclass's services.
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class ModelerBase extends Application {

	/**
	 * Gets the services.
	 *
	 * @return the resource classes of the application
	 */
	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return new HashSet<>(Arrays.asList(getServices()));
	}
}

/*
 * Publishes, under the /resources/experience base path, the three resource classes that
 * getServices returns for media, stories and streams.
 */
package com.lanvebex.experience.rest;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/experience")
public class ApplicationConfig extends ModelerBase{

    /**
     * Gets the services.
     *
     * @return the services
     */
    public Class<?>[] getServices() {
    	return new Class<?>[] {
        		CAT3DExpMediasRestServices.class,
        		CAT3DExpStoriesRestServices.class,
        		CAT3DExpStreamsRestServices.class
        };
    }
}

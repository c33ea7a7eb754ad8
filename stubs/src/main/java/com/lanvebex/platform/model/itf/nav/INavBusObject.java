// Stand-in for the platform's navigable business object, which the kernel stand-in's BusinessObject implements.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject {
}

// Stand-in for the platform's kinds of identified objects.
package com.lanvebex.platform.model;

public enum BaseKind {
	businessobject
}

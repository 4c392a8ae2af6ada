package com.torvevia.visualization.internal.util;

/**
 * The format of localized resource files: DEFAULT for java resource bundles, BOLOC for the xml
 * resource files that BolocXppParser reads.
 */
public final class ResourceFormat extends Enum {
	private ResourceFormat(final int value, final String name) {
		super(value, name);
	}

	public static final ResourceFormat DEFAULT = new ResourceFormat(0, "DEFAULT");
	public static final ResourceFormat BOLOC = new ResourceFormat(1, "BOLOC");
}

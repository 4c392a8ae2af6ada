package com.dranetor.reports.common;

public class JavaVersionCheck {

	public static class Version implements Comparable {
		public final int major;
		public final int minor;
		public final int update;
		public final int build;
		public final String suffix;

		public Version( int major, int minor ) {
			this( major, minor, 0, 0, "" );
		}

		public Version( int major, int minor, int update, int build, String suffix ) {
			this.major = major;
			this.minor = minor;
			this.update = update;
			this.build = build;
			this.suffix = suffix;
		}

		/**
		 * Compares major, minor, update and build in order. The suffix is ignored, so versions
		 * that differ only in suffix compare equal. Throws ClassCastException for a non-Version
		 * argument.
		 */
		public int compareTo( Object rv ) {
			Version that = (Version)rv;
			if (this.major>that.major)
				return 1;
			else if (this.major<that.major)
				return -1;
			if (this.minor>that.minor)
				return 1;
			else if (this.minor<that.minor)
				return -1;
			if (this.update>that.update)
				return 1;
			else if (this.update<that.update)
				return -1;
			if (this.build>that.build)
				return 1;
			else if (this.build<that.build)
				return -1;
			return 0;
		}

		public static final Version VERSION_1_3 = new Version(1,3);
		public static final Version VERSION_1_4 = new Version(1,4);
	}

	private static final Version currentVersion;

	static {
		// Detected once at class load, so later property changes are not seen.
		currentVersion = detectVersion();
	}

	public static Version getCurrentVersion() {
		return currentVersion;
	}

	public static boolean isJava14OrLater() {
		return getCurrentVersion().compareTo(Version.VERSION_1_4) >= 0;
	}
	
	

	/**
	 * Prefers the java.version parse for its update and build numbers, but only when its major and
	 * minor agree with the specification version. Otherwise the spec version wins. If neither
	 * parses, a spec version that is a plain major number, such as "9", is read as major.0; failing
	 * that, 1.3 is assumed.
	 */
	private static Version detectVersion() {
		Version specV = parseSpecVersion();
		Version verV = parseJavaVersion();
		if (specV == null) {
			if (verV != null) {
				return verV;
			} else {
				// a spec version that is a plain major number, such as "9", is read as major.0
				try {
					return new Version(Integer.parseInt(System.getProperty("java.specification.version").trim()), 0);
				} catch (NumberFormatException e) {
				}
				// failing we'll default to 1.3
				return new Version(1, 3, 0, 0, "");
			}
		}

		if (verV == null || specV.major != verV.major || specV.minor != verV.minor) {
			return specV;
		}

		return verV;
	}

	private static Version parseSpecVersion() {
		String spec = System.getProperty("java.specification.version");
		// A spec version with no dot, such as "9", returns null, leaving java.version to decide.
		int firstDot = spec.indexOf('.');
		int secondDot = spec.indexOf('.', firstDot + 1);
		if (secondDot == -1) {
			secondDot = spec.length();
		}
		if (firstDot == -1)
			return null;
		try {
			int major = Integer.valueOf(spec.substring(0, firstDot));
			int minor = Integer.valueOf(spec.substring(firstDot + 1, secondDot));
			if (major < 1) {
				return null;
			}
			return new Version(major, minor);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Version parseJavaVersion() {
		String ver = System.getProperty("java.version");
		int firstDot = ver.indexOf('.');
		int secondDot = ver.indexOf('.', firstDot + 1);
		// Expected shape is major.minor.update_build-suffix. Missing separators collapse onto the
		// next one found, so the empty parts become 0.
		int underscore = ver.indexOf('_', secondDot + 1);
		int dash = ver.indexOf('-', underscore + 1);

		if (firstDot == -1)
			return null;
		if (dash == -1)
			dash = ver.length();
		if (underscore == -1)
			underscore = dash;
		if (secondDot == -1)
			secondDot = underscore;

		int major = 0, minor = 0, update = 0, build = 0;
		String suffix = "";
		try {
			major = Integer.valueOf(ver.substring(0, firstDot));
			minor = Integer.valueOf(ver.substring(firstDot + 1, secondDot));
		} catch (NumberFormatException e) {
			return null;
		}

		// an unparsable update or build number counts as zero
		try {
			update = secondDot < underscore ? Integer.valueOf(ver.substring(
					secondDot + 1, underscore)) : 0;
			build = underscore < dash ? Integer.valueOf(ver.substring(underscore + 1,
					dash)) : 0;

		} catch (NumberFormatException e) {
			update = 0;
			build = 0;
		}

		if (dash < ver.length()) {
			suffix = ver.substring(dash + 1, ver.length());
		}

		return new Version(major, minor, update, build, suffix);
	}
}

/*
 * Finds the running JRE version once, at class initialisation, by parsing the
 * java.specification.version and java.version system properties, and exposes it with a comparison
 * helper. detectVersion prefers the java.version parse when its major and minor agree with the
 * specification version, because it also carries micro, build and suffix. Otherwise it uses the
 * specification version, then java.version alone, and finally falls back to 1.3.0.0. JREVersion
 * orders versions by major, minor, micro and build.
 */
package com.dranetor.reports.common;

public class JREInfo {
    /**
     * Computed once in the static initialiser; later calls reuse the same object.
     */
    private static final JREVersion version = JREInfo.detectVersion();

    public static JREVersion getVersion() {
        return version;
    }

    /**
     * For example, specification version "17" gives (17,0), which compares above (1,4), so this
     * returns true.
     */
    public static boolean isJava14OrLater() {
        return version.compareTo(JREVersion.JAVA_1_4) >= 0;
    }

    /**
     * Example: specification "17" parses to (17,0) and java.version "17.0.2" to (17,0,2,0); major
     * and minor match, so the more detailed (17,0,2,0) is returned.
     */
    private static JREVersion detectVersion() {
        JREVersion specVer = JREInfo.parseSpecificationVersion();
        JREVersion javaVer = JREInfo.parseJavaVersion();
        if (specVer == null) {
            if (javaVer != null) {
                return javaVer;
            }
            return new JREVersion(1, 3, 0, 0, "");
        }
        if (javaVer != null && specVer.major == javaVer.major && specVer.minor == javaVer.minor) {
            return javaVer;
        }
        return specVer;
    }

    /**
     * A value without a dot, such as "11", becomes (11,0); "1.8" becomes (1,8). Non-numeric parts
     * or a major below 1 give null so detectVersion can fall back.
     */
    private static JREVersion parseSpecificationVersion() {
        String value = System.getProperty("java.specification.version");
        int firstDot = value.indexOf(46);
        int secondDot = value.indexOf(46, firstDot + 1);
        if (secondDot == -1) {
            secondDot = value.length();
        }
        if (firstDot == -1) {
            try {
                return new JREVersion(Integer.valueOf(value), 0);
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            int major = Integer.valueOf(value.substring(0, firstDot));
            int minor = Integer.valueOf(value.substring(firstDot + 1, secondDot));
            if (major < 1) {
                return null;
            }
            return new JREVersion(major, minor);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Splits on the first two dots, then '_' and '-'. "1.8.0_292" gives major 1, minor 8, micro 0,
     * build 292; "1.8.0_292-ea" also sets the suffix to "ea". A value with no dot gives null. A
     * non-numeric micro or build part resets both to 0 without rejecting the whole version.
     */
    private static JREVersion parseJavaVersion() {
        int major;
        int minor;
        String value = System.getProperty("java.version");
        int firstDot = value.indexOf(46);
        int secondDot = value.indexOf(46, firstDot + 1);
        int firstDash = value.indexOf(95, secondDot + 1);
        int secondDash = value.indexOf(45, firstDash + 1);
        if (firstDot == -1) {
            return null;
        }
        int extraEnd = secondDash != -1 ? secondDash : value.length();
        if (firstDash == -1) {
            firstDash = extraEnd;
        }
        if (secondDot == -1) {
            secondDot = firstDash;
        }
        try {
            major = Integer.valueOf(value.substring(0, firstDot));
            minor = Integer.valueOf(value.substring(firstDot + 1, secondDot));
        }
        catch (NumberFormatException e) {
            return null;
        }
        int micro;
        int build;
        try {
            micro = 0;
            if (secondDot < firstDash) {
                micro = Integer.valueOf(value.substring(secondDot + 1, firstDash));
            }
            build = 0;
            if (firstDash < extraEnd) {
                build = Integer.valueOf(value.substring(firstDash + 1, extraEnd));
            }
        }
        catch (NumberFormatException e) {
            micro = 0;
            build = 0;
        }
        String extra = "";
        if (extraEnd < value.length()) {
            extra = value.substring(extraEnd + 1, value.length());
        }
        return new JREVersion(major, minor, micro, build, extra);
    }

    /**
     * Immutable version record; compareTo ignores suffix, and comparing with any non-JREVersion
     * throws ClassCastException from the cast.
     */
    public static class JREVersion
    implements Comparable {
        public static final JREVersion JAVA_1_3 = new JREVersion(1, 3);
        public static final JREVersion JAVA_1_4 = new JREVersion(1, 4);
        public final int major;
        public final int minor;
        public final int micro;
        public final int build;
        public final String suffix;

        public JREVersion(int major, int minor) {
            this(major, minor, 0, 0, "");
        }

        public JREVersion(int major, int minor, int micro, int build, String suffix) {
            this.major = major;
            this.minor = minor;
            this.micro = micro;
            this.build = build;
            this.suffix = suffix;
        }

        @Override
        public int compareTo(Object obj) {
            JREVersion other = (JREVersion)obj;
            if (this.major > other.major) {
                return 1;
            }
            if (this.major < other.major) {
                return -1;
            }
            if (this.minor > other.minor) {
                return 1;
            }
            if (this.minor < other.minor) {
                return -1;
            }
            if (this.micro > other.micro) {
                return 1;
            }
            if (this.micro < other.micro) {
                return -1;
            }
            if (this.build > other.build) {
                return 1;
            }
            if (this.build < other.build) {
                return -1;
            }
            return 0;
        }
    }

}

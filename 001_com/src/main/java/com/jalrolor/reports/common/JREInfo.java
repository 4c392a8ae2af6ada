/*
 * Works out once, while the class initializes, which Java version the running JVM reports, and
 * answers version checks against that cached value. detectVersion reads two system properties.
 * detectSpecVersion reads java.specification.version for the major and minor only.
 * detectJavaVersion reads java.version down to update, build and suffix. The fuller reading is
 * kept only when both agree on major and minor. JREVersion values are ordered numerically field by
 * field, so isJava14OrLater and supportsPrintServices come down to one comparison against
 * JAVA_1_4.
 */
package com.jalrolor.reports.common;

/*
  Utility class to retrieve the version of the JVM we run on.
*/

public class JREInfo
{

    // A parsed Java version of the form major.minor.update_build-suffix
    //
    public static class JREVersion
        implements Comparable
    {
        public final int major;
        public final int minor;
        public final int update;
        public final int build;
        public final String suffix;

        /**
         * Update and build are 0, so any detected 1.4.x reading compares at or above JAVA_1_4.
         */
        public static final JREVersion JAVA_1_3 = new JREVersion(1, 3);
        public static final JREVersion JAVA_1_4 = new JREVersion(1, 4);

        public JREVersion( int major, int minor )
        {
            this(major, minor, 0, 0, "");
        }

        public JREVersion( int major, int minor, int update, int build, String suffix )
        {
            this.major = major;
            this.minor = minor;
            this.update = update;
            this.build = build;
            this.suffix = suffix;
        }

        // the suffix takes no part in the ordering
        @Override
        public int compareTo( Object o )
        {
            // Fields are compared from most to least significant, and the first difference
            // decides: 1.4.2 against 1.4.0 returns 1 at the update step. The cast throws
            // ClassCastException for any argument that is not a JREVersion.
            JREVersion v = (JREVersion)o;

            if ( this.major > v.major )
            {
                return 1;
            }

            if ( this.major < v.major )
            {
                return -1;
            }

            if ( this.minor > v.minor )
            {
                return 1;
            }

            if ( this.minor < v.minor )
            {
                return -1;
            }

            if ( this.update > v.update )
            {
                return 1;
            }

            if ( this.update < v.update )
            {
                return -1;
            }

            if ( this.build > v.build )
            {
                return 1;
            }

            if ( this.build < v.build )
            {
                return -1;
            }

            return 0;
        }

    } // end class JREVersion


    /**
     * Set only by the static initializer at the end of the class, so every getter reads the same
     * detected value.
     */
    private static final JREVersion version;

    public static JREVersion getVersion()
    {
        return version;
    }

    public static boolean isJava14OrLater()
    {
        return version.compareTo(JREVersion.JAVA_1_4) >= 0;
    }

    /**
     * The Java Print Service API (javax.print) is present from Java 1.4 on.
     */
    public static boolean supportsPrintServices()
    {
        return isJava14OrLater();
    }

    private static JREVersion detectVersion()
    {
        JREVersion specVersion = detectSpecVersion();
        JREVersion javaVersion = detectJavaVersion();

        if ( null == specVersion )
        {
            // fall back to the full version, or to 1.3 if neither could be read
            if ( null != javaVersion )
            {
                return javaVersion;
            }
            return new JREVersion(1, 3, 0, 0, "");
        }
        // Example: specification "1.8" and java.version "1.8.0_281" agree on 1.8, so the fuller
        // reading with build 281 is returned. A disagreement on major or minor makes the
        // specification reading win.
        if ( (null == javaVersion) ||
             (specVersion.major != javaVersion.major) || 
             (specVersion.minor != javaVersion.minor) )
        {
            return specVersion;
        }
        return javaVersion;
    }

    private static JREVersion detectSpecVersion()
    {
        String specVersion = System.getProperty("java.specification.version");
        // A value without a dot, such as "9", gives major 9 and minor 0. "1.4" gives firstDot 1 and
        // no second dot, so nextDot falls back to the length and minor is "4".
        int firstDot = specVersion.indexOf('.');
        int nextDot = specVersion.indexOf('.', firstDot + 1);
        if ( -1 == nextDot )
        {
            nextDot = specVersion.length();
        }

        if ( -1 != firstDot )
        {
            int major;
            int minor;
            try
            {
                major = Integer.valueOf(specVersion.substring(0, firstDot));
                minor = Integer.valueOf(specVersion.substring(firstDot + 1, nextDot));
            } 
            catch ( NumberFormatException e )
            {
                return null;
            }

            if ( major < 1 )
            {
                // implies zero or negative, which obviously are invalid
                return null;
            }
            return new JREVersion(major, minor);
        }
        try
        {
            return new JREVersion(Integer.valueOf(specVersion), 0);
        }
        catch ( NumberFormatException e )
        {
            return null;
        }
    }

    private static JREVersion detectJavaVersion()
    {
        String javaVersion = System.getProperty("java.version");
        // Each search starts after the previous separator. For "1.4.2_05-b04" that gives firstDot
        // 1, nextDot 3, underscore 5 and dash 8, which parse to 1.4, update 2, build 5 and suffix
        // "b04".
        int firstDot = javaVersion.indexOf('.');
        int nextDot = javaVersion.indexOf('.', firstDot + 1);
        int underscore = javaVersion.indexOf('_', nextDot + 1);
        int dash = javaVersion.indexOf('-', underscore + 1);

        // A value with no dot at all, such as "9", gives null here, and detectVersion then relies
        // on the specification version.
        if ( -1 != firstDot )
        {
            // Missing separators are moved to the next boundary so that the substrings below stay
            // in range. For "17.0.2", dash and underscore both become the length 6, and the update
            // is read from positions 5 to 6 as 2.
            if ( -1 == dash )
            {
                dash = javaVersion.length();
            }
            if ( -1 == underscore )
            {
                underscore = dash;
            }
            if ( -1 == nextDot )
            {
                nextDot = underscore;
            }

            int major;
            int minor;
            int update;
            int build;
            String suffix;

            try
            {
                major = Integer.valueOf(javaVersion.substring(0, firstDot));
                minor = Integer.valueOf(javaVersion.substring(firstDot + 1, nextDot));
            } 
            catch ( NumberFormatException e )
            {
                return null;
            }

            // Kept apart from the major and minor parse, so bad update or build digits only zero
            // those two fields and do not discard the whole reading.
            try
            {
                update = 0;
                build  = 0;
                if ( nextDot < underscore )
                {
                    update = Integer.valueOf(javaVersion.substring(nextDot + 1, underscore));
                }
                if ( underscore < dash )
                {
                    build = Integer.valueOf(javaVersion.substring(underscore + 1, dash));
                }
            } 
            catch ( NumberFormatException e ) 
            {
                // just ignores these extra digits (meaning they have invalid data)
                update = 0;
                build  = 0;
            }

            suffix = "";
            if ( dash < javaVersion.length() )
            {
                suffix = javaVersion.substring(dash + 1, javaVersion.length());
            }

            return new JREVersion(major, minor, update, build, suffix);
        }
        return null;
    }

    static
    {
        // Runs once, on first use of JREInfo; both system properties are read at that moment.
        version = detectVersion();
    }
}

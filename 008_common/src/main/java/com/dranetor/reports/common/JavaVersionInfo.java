/*
 * Detects the running Java version once, at class initialisation, by parsing the
 * java.specification.version and java.version system properties and reconciling the two results in
 * detectVersion. getCurrentVersion returns that stored result, and isJava14OrLater compares it
 * with the 1.4 constant. JavaVersion is an immutable value ordered field by field, major first.
 */
package com.dranetor.reports.common;

public class JavaVersionInfo
{

  public static JavaVersionInfo.JavaVersion getCurrentVersion()
  {
    return currentVersion;
  }

  public static boolean isJava14OrLater()
  {
    return currentVersion.compareTo(JavaVersion.JAVA_1_4) >= 0;
  }

  private static JavaVersionInfo.JavaVersion detectVersion()
  {
    // parse the different methods of version information
    JavaVersionInfo.JavaVersion specVersion = parseSpecificationVersion();
    JavaVersionInfo.JavaVersion javaVersion = parseJavaVersion();

    if (specVersion == null)
    {
      // only javaVersion gave any answers. Use it (or default to 1.3 on failure)
      if (javaVersion != null)
      {
        return javaVersion;
      }
      return new JavaVersionInfo.JavaVersion(1, 3, 0, 0, "");
    }
    //both versions gave some answer
    if (javaVersion != null && specVersion.major == javaVersion.major && specVersion.minor == javaVersion.minor)
    {
      // use more specific java version if it matched spec version
      return javaVersion;
    }
    // otherwise, ignore any mis-matches and just use the specification version
    return specVersion;
    }

  /**
   * "1.4" parses to 1.4 and a single number such as "9" parses to 9.0; a major below 1 is
   * rejected.
   */
  private static JavaVersionInfo.JavaVersion parseSpecificationVersion()
  {
    final String specVersion = System.getProperty("java.specification.version");

    int major, minor;

    final int start = 0;
    // For a single number such as "9", major_end is -1, so the minor search starts at 0, finds no
    // dot and takes the string length.
    final int major_end = specVersion.indexOf('.');
    int minor_end = specVersion.indexOf('.', major_end + 1);
    if (minor_end == -1)
      minor_end = specVersion.length();

    if (major_end == -1)
    {
      try
      {
        major = Integer.valueOf(specVersion).intValue();
      }
      catch (NumberFormatException e)
      {
        return null;
      }
      return (major < 1) ? null : new JavaVersionInfo.JavaVersion(major, 0);
    }

    // For "1.4" the parts are "1" and "4"; with more dots, as in "1.4.2", minor_end stops at the
    // second dot and anything after it is ignored.
    try
    {
      major = Integer.valueOf(specVersion.substring(start, major_end)).intValue();
      minor = Integer.valueOf(specVersion.substring(major_end + 1, minor_end)).intValue();
    }
    catch (NumberFormatException e)
    {
      return null;
    }

    if (major < 1)
      return null;

    return new JavaVersionInfo.JavaVersion(major, minor);
  }

  private static JavaVersionInfo.JavaVersion parseJavaVersion()
  {
    String javaVersion = System.getProperty("java.version");

    int major, minor, patch, build;

    int start = 0;
    // The positions split a value shaped like major.minor.patch_build-suffix; each search starts
    // after the previous separator, and a -1 from an earlier search makes the next one start at 0.
    int major_end = javaVersion.indexOf('.');
    int minor_end = javaVersion.indexOf('.', major_end + 1);
    int patch_end = javaVersion.indexOf('_', minor_end + 1);
    int suffix_start = javaVersion.indexOf('-', patch_end + 1);

    // A value with no dot yields null here, which leaves detectVersion to rely on the
    // specification version.
    if (major_end == -1)
      return null;
    // Missing later parts collapse onto the next boundary so their substrings are empty and
    // skipped; "1.3.1" gives suffix_start 5, patch_end 5, patch 1 and build 0.
    if (suffix_start == -1)
      suffix_start = javaVersion.length();
    if (patch_end == -1)
      patch_end = suffix_start;
    if (minor_end == -1)
      minor_end = patch_end;

    try
    {
      major = Integer.valueOf(javaVersion.substring(start, major_end)).intValue();
      minor = Integer.valueOf(javaVersion.substring(major_end + 1, minor_end)).intValue();
    }
    catch (NumberFormatException e)
    {
      return null;
    }

    try
    {
      patch = 0;
      if (minor_end < patch_end)
        patch = Integer.valueOf(javaVersion.substring(minor_end + 1, patch_end)).intValue();

      build = 0;
      if (patch_end < suffix_start)
        build = Integer.valueOf(javaVersion.substring(patch_end + 1, suffix_start)).intValue();
    }
    catch (NumberFormatException e)
    {
      // non-numeric patch or build parts count as zero
      patch = build = 0;
    }
    String suffix = "";
    // suffix_start + 1 skips the '-' itself, so "1.4.2-beta" yields patch 2 and suffix "beta".
    if (suffix_start < javaVersion.length())
      suffix = javaVersion.substring(suffix_start + 1, javaVersion.length());

    return new JavaVersionInfo.JavaVersion(major, minor, patch, build, suffix);
  }
  /**
   * Computed once when the class is initialised; later calls read this value and never re-read the
   * system properties.
   */
  private static final JavaVersionInfo.JavaVersion currentVersion = detectVersion();

  public static class JavaVersion implements Comparable
  {

    public JavaVersion(int major, int minor)
    {
      this(major, minor, 0, 0, "");
    }

    public JavaVersion(int major, int minor, int patch, int build, String suffix)
    {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.build = build;
      this.suffix = suffix;
    }

    // compareTo: if this > v , return > 0
    //            if this < v , return < 0
    //            if this == v, return 0
    public int compareTo(Object obj)
    {
      // A non-JavaVersion argument raises ClassCastException here. The suffix takes no part in
      // ordering, so 1.4.2 and 1.4.2-beta compare as equal.
      JavaVersionInfo.JavaVersion v = (JavaVersionInfo.JavaVersion) obj;

      if (major > v.major) return 1;
      if (major < v.major) return -1;

      if (minor > v.minor) return 1;
      if (minor < v.minor) return -1;

      if (patch > v.patch) return 1;
      if (patch < v.patch) return -1;

      if (build > v.build) return 1;
      if (build < v.build) return -1;

      return 0;
    }

    public final int major, minor, patch, build;
    public final String suffix;

    public static final JavaVersionInfo.JavaVersion JAVA_1_3 = new JavaVersionInfo.JavaVersion(1, 3);
    public static final JavaVersionInfo.JavaVersion JAVA_1_4 = new JavaVersionInfo.JavaVersion(1, 4);
  }
}

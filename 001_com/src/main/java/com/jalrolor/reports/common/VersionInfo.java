/*
 * Holds a major, minor and patch number that no method changes after construction. Versions are
 * ordered by major first, then minor, then patch.
 */
package com.jalrolor.reports.common;

/**
 * VersionInfo
 * A major.minor.patch version number, ordered component by component.
 */
public class VersionInfo implements Comparable
{
   private int major,minor,patch;

   public static final VersionInfo CURRENT = new VersionInfo(12,0,0);

   public static final VersionInfo REPORTS_DEFAULT = new VersionInfo(12, 0, 0);

   public VersionInfo(int major, int minor, int patch)
   {
      setVersion(major,minor,patch);
   }

   public VersionInfo(int major, int minor)
   {
      // Patch becomes 0, so new VersionInfo(12, 0) compares as 0 against new VersionInfo(12, 0,
      // 0).
      setVersion(major,minor,0);
   }

   private final void setVersion(int major, int minor, int patch)
   {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
   }

   @Override
   public final int compareTo(Object o)
   {
      // An argument that is not a VersionInfo fails here with ClassCastException; null fails on
      // the next line with NullPointerException.
      VersionInfo other = (VersionInfo) o;

      // compare major
      if (major < other.major)
         return -1;
      // For 12.0.5 against 12.1.0 the majors tie, and minor 0 below 1 returns -1 before patch is
      // looked at.
      if (major > other.major)
         return 1;

      // equal, so compare minor
      if (minor < other.minor)
         return -1;
      if (minor > other.minor)
         return 1;

      // equal, so compare patch
      if (patch < other.patch)
         return -1;
      if (patch > other.patch)
         return 1;

      return 0;
   }

   public int getMajor()
   {
      return major;
   }

   public int getMinor()
   {
      return minor;
   }

   public int getPatch()
   {
      return patch;
   }
}

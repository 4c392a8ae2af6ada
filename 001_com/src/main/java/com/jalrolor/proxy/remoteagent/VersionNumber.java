/*
 * Splits a packed version int into major, minor and build fields using bit masks.
 */
package com.jalrolor.proxy.remoteagent;

public final class VersionNumber {
   private static final int DEFAULT_VERSION = 33566723;
   public static final int CURRENT_VERSION = 33566723;
   private static final int MAJOR_MASK = 251658240;
   private static final int MINOR_MASK = 16773120;
   private static final int BUILD_MASK = 4095;

   public static int getMinorVersion(int ver) {
      // Minor sits in bits 12 to 23 and build in the low 12 bits, while major is read from bits 24
      // to 27.
      return (ver & MINOR_MASK) >> 12;
   }

   public static int getBuildNumber(int ver) {
      return ver & BUILD_MASK;
   }

   public static int getMajorVersion(int ver) {
      return (ver & MAJOR_MASK) >> 24;
   }
}

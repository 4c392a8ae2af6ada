/*
 * A major, minor and build version triple that code outside the class can only read, ordered by
 * compareTo. The two-argument constructor sets build to 0. CURRENT and DEFAULT both hold 12.0.0,
 * so they compare as equal.
 */
package com.dranetor.reports.common;

public class VersionInfo implements Comparable
{
   private int major;

   private int minor ;

   private int build ;

   public static final VersionInfo CURRENT = new VersionInfo(12, 0, 0);

   public static final VersionInfo DEFAULT = new VersionInfo(12, 0, 0);

   public VersionInfo(int major, int minor, int build)
   {
      setVersion( major, minor, build );
   }
   public VersionInfo(int major,int minor)
   {
      setVersion( major, minor,0 );
   }
   private final void setVersion(int major,int minor,int build)
   {
      this.major=major;
      this.minor=minor;
      this.build=build;
   }
   
   /**
    * Compares major, then minor, then build, and returns -1, 0 or 1 at the first difference. For
    * example, 12.0.5 against 12.1.0 returns -1 at the minor step. An argument that is not a
    * VersionInfo throws ClassCastException at the cast.
    */
   @Override
   public final int compareTo( Object arg )
   {
      VersionInfo compareVersion = (VersionInfo)arg;
      
      if( this.major < compareVersion.major )
      {
         return -1;
      }
      else if( this.major > compareVersion.major )
      {
         return 1;
      }
      else 
      {
         
         if( this.minor < compareVersion.minor )
         {
            return -1;
         }
         else if( this.minor > compareVersion.minor )
         {
            return 1;
         }
         else 
         { 

            if( this.build < compareVersion.build )
            {
               return -1;
            }
            else if( this.build > compareVersion.build )
            {
               return 1;
            }
            else 
            {
               return 0;
            }
         }
      }

   }
   public int getMajor ()
   {
        return major;
    }
   public int getMinor ()
   {
        return minor;
    }
   public int getBuild ()
   {
        return build;
    }

}

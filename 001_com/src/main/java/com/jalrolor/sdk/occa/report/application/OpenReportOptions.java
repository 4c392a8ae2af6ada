/*
 * Defines the fixed set of options for opening a report, each backed by a single flag bit. Each
 * option is available both as an int constant and as a shared instance, and from_int maps an exact
 * int back to its instance.
 */
package com.jalrolor.sdk.occa.report.application;

public final class OpenReportOptions
{
   private int flags = 0;
   /**
    * Each value is a distinct power of two (65536 is 2^16, 131072 is 2^17), so callers can OR them
    * together as plain ints.
    */
   public static final int _retrieveNoReportDefinition = 65536;
   public static final int _retrieveMinimumReportDocument = 131072;
   public static final int _openAsReadOnly = 524288;
   public static final int _retrievePictureImage = 1048576;
   public static final int _refreshRepositoryObjects = 4194304;
   public static final int _discardSavedData = 8388608;
   public static OpenReportOptions retrieveNoReportDefinition = new OpenReportOptions(65536);
   public static OpenReportOptions retrieveMinimumReportDocument = new OpenReportOptions(131072);
   public static OpenReportOptions openAsReadOnly = new OpenReportOptions(524288);
   public static OpenReportOptions retrievePictureImage = new OpenReportOptions(1048576);
   public static OpenReportOptions refreshRepositoryObjects = new OpenReportOptions(4194304);
   public static OpenReportOptions discardSavedData = new OpenReportOptions(8388608);

   /**
    * The constructor is private, so the six static instances are the only objects of this type.
    */
   private OpenReportOptions(int flags)
   {
      this.flags = flags;
   }

   /**
    * Matches only exact single values. A combination such as 65536 | 524288 = 589824, or 0,
    * reaches default and throws IndexOutOfBoundsException, so combined flags have to stay as ints.
    */
   public static final OpenReportOptions from_int(int value)
   {
      switch(value)
      {
      case 65536:
         return retrieveNoReportDefinition;
      case 131072:
         return retrieveMinimumReportDocument;
      case 524288:
         return openAsReadOnly;
      case 1048576:
         return retrievePictureImage;
      case 4194304:
         return refreshRepositoryObjects;
      case 8388608:
         return discardSavedData;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   public int value()
   {
      return this.flags;
   }
}

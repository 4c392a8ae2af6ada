/*
 * Holds a per-thread set of seven boolean switches for the PDF writer: comments in the output,
 * page-content compression, Asian language support, console logging, clipping, encoding error
 * reporting and keeping font subset files. Each thread gets its own DebugFlags from a ThreadLocal
 * the first time it calls instance(). The static accessors read that thread's copy, so a value
 * held by one thread is not seen by another. The constructor loads the defaults through reset()
 * and then hands PdfAssert a check that every flag is false.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

class DebugFlags
{

   //
   // Default values of the debug flags
   //-------------------------------------------------------------------------
   private static final boolean FLAG_A = false;
   private static final boolean FLAG_B = false;
   private static final boolean FLAG_C = false;
   private static final boolean FLAG_D = false;
   private static final boolean FLAG_E = false;
   private static final boolean FLAG_F = false;
   private static final boolean FLAG_G = false;
   
   //
   //
   //-------------------------------------------------------------------------
   /** 
    * Include comments in the output body?
    */
   private boolean commentsEnabled;
   
   /**
    * Compress the page content bodies?
    */
   private boolean compressionEnabled;
   
   /**
    * Support Asian languages?
    */
   private boolean asianSupportEnabled;
   
   /**
    * Log messages to the console?
    */
   private boolean consoleLoggingEnabled;
   
   
   /**
    * Enable clipping?
    */
   private boolean clippingEnabled;   

   
   /**
    * Report encoding errors?
    */
   private boolean encodingErrorReportingEnabled;
   
   
   /**
    * Keep font subset files?
    */
   private boolean keepFontSubsetFiles;
   
   //
   // Singleton based on ThreadLocal
   //-------------------------------------------------------------------------
   private static ThreadLocal<DebugFlags> options = new ThreadLocal<DebugFlags>()
      {
         // initialValue runs once per thread, on that thread's first get(). Each thread therefore
         // starts with a newly built, reset set of flags.
         @Override
         protected DebugFlags initialValue()
         {
            return new DebugFlags();
         }
      };
   
   
   
   /**
    * Returns the calling thread's DebugFlags, creating it on first use. Later calls from the same
    * thread return that same object.
    */
   static DebugFlags instance()
   {
      return options.get();
   }
   
   /**
    * Maps the constants onto the fields in order, FLAG_A to commentsEnabled through FLAG_G to
    * keepFontSubsetFiles. Since every default is false, after reset each accessor returns false.
    */
   void reset()
   {
      commentsEnabled               =  (FLAG_A);
      compressionEnabled            =  (FLAG_B);
      asianSupportEnabled           =  (FLAG_C);
      consoleLoggingEnabled         =  (FLAG_D);
      clippingEnabled               =  (FLAG_E);
      encodingErrorReportingEnabled =  (FLAG_F);
      keepFontSubsetFiles           =  (FLAG_G);
   }
   
   private DebugFlags()
   {
      // reset() has to run before the checks, because the checks read the fields it sets. Each
      // following line passes PdfAssert the condition that one flag is false.
      reset();
      PdfAssert.check(false == commentsEnabled, "Don't forget to turn off comments!");
      PdfAssert.check(false == compressionEnabled, "Don't forget to enable page content compression!");
      PdfAssert.check(false == asianSupportEnabled, "Don't forget to enable Asian language support!");
      PdfAssert.check(false == consoleLoggingEnabled, "Don't forget to turn off console logging!");
      PdfAssert.check(false == clippingEnabled, "Don't forget to enable clipping!");
      PdfAssert.check(false == encodingErrorReportingEnabled, "Don't forget to turn off encoding error reporting!");
      PdfAssert.check(false == keepFontSubsetFiles, "Don't forget to turn off don't delete font subset files!");
   }

   
   //
   // Accessors
   //-------------------------------------------------------------------------
   
   boolean isClipping()
   {
      return clippingEnabled;
   }

   boolean isComments()
   {
      return commentsEnabled;
   }
   
   boolean isCompression()
   {
      return compressionEnabled;
   }
   
   boolean isAsianSupport()
   {
      return asianSupportEnabled;
   }
   
   boolean isConsoleLogging()
   {
      return consoleLoggingEnabled;
   }
   
   boolean isEncodingErrorReporting()
   {
      return encodingErrorReportingEnabled;
   }
   
   boolean isKeepFontSubsetFiles()
   {
      return keepFontSubsetFiles;
   }   
   
   //
   // Static Accessors
   //
   //-------------------------------------------------------------------------
   static boolean clippingEnabled()
   {
      // Each static accessor looks up the thread's instance on every call, so it reports that
      // thread's flag at the moment of the call.
      return instance().isClipping();
   }
   
   static boolean commentsEnabled()
   {
      return instance().isComments();
   }
   
   static boolean compressionEnabled()
   {
      return instance().isCompression();
   }
   
   static boolean asianSupportEnabled()
   {
      return instance().isAsianSupport();
   }

   static boolean consoleLoggingEnabled()
   {
      return instance().isConsoleLogging();
   }
   
   static boolean encodingErrorReportingEnabled()
   {
      return instance().isEncodingErrorReporting();
   }
   
   static boolean keepFontSubsetFilesEnabled()
   {
      return instance().isKeepFontSubsetFiles();
   }

}

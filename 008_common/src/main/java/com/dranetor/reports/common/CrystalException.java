package com.dranetor.reports.common;

import java.io.PrintStream;
import java.util.Locale;

/**
 * The message is not stored as text. It is rebuilt from the resource key and arguments on every
 * call, in the locale asked for.
 */
public abstract class CrystalException extends Exception {
   private Throwable cause = null;
   private CrystalException rootException = null;
   protected final CrystalResourcesFactory resourcesFactory;
   protected final String resourceKey;
   protected final Object messageArguments;
   /**
    * The two component ids given by the component-scoped constructors: the root cause identifier
    * (a RootCauseID code) and a second id naming the place; null otherwise.
    */
   protected final String rootCauseID;
   protected final String debugString;

   public CrystalException(CrystalResourcesFactory factory, String key) {
      this(factory, key, null, null);
   }

   public CrystalException(CrystalResourcesFactory factory, String key, Throwable cause) {
      this(factory, key, null, cause);
   }

   public CrystalException(CrystalResourcesFactory factory, String key, Object arguments) {
      this(null, null, factory, key, arguments);
   }

   public CrystalException(CrystalResourcesFactory factory, String key, Object arguments, Throwable cause) {
      this(factory, key, arguments);
      this.cause = cause;
   }

   /**
    * Wrapping constructor: the source becomes the cause, and rootException points at the innermost
    * wrapped exception, so every layer reports that exception's localized message.
    */
   public CrystalException(CrystalException source) {
      this(source.rootCauseID, source.debugString, source);
   }

   public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key) {
      this(rootCauseID, debugString, factory, key, null, null);
   }

   public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Throwable cause) {
      this(rootCauseID, debugString, factory, key, null, cause);
   }

   public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments) {
      this.rootCauseID = rootCauseID;
      this.debugString = debugString;
      this.resourcesFactory = factory;
      this.resourceKey = key;
      this.messageArguments = arguments;
   }

   public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments, Throwable cause) {
      this(rootCauseID, debugString, factory, key, arguments);
      this.cause = cause;
   }

   /**
    * Wraps source under the given component ids; every layer reports the message of the innermost
    * wrapped exception.
    */
   public CrystalException(String rootCauseID, String debugString, CrystalException source) {
      this(rootCauseID, debugString, source.resourcesFactory, source.resourceKey, source.messageArguments, source);
      this.rootException = source.rootException == null ? source : source.rootException;
   }

   /**
    * Wraps an unchecked source under the given component ids; the message is the source's, rebuilt
    * from its resource key and arguments, or the source's own message when it has no key.
    */
   public CrystalException(String rootCauseID, String debugString, CrystalRuntimeException source) {
      this(rootCauseID, debugString, source.resourcesFactory, source.resourceKey, source.messageArguments, source);
   }

   /**
    * The identifier of the original failure, as given to the component-scoped constructors; null
    * when none was given.
    */
   public String getRootCauseIdentifier() {
      return this.rootCauseID;
   }

   /**
    * True when an exception of causeType, or of a subclass, is among the causes of this one.
    */
   public <T extends Throwable> boolean isCausedByA(Class<T> causeType) {
      return findCause(causeType) != null;
   }

   /**
    * The first exception of causeType, or of a subclass, along the chain of causes of this one;
    * null when there is none.
    */
   public <T extends Throwable> T findCause(Class<T> causeType) {
      for (Throwable t = getCause(); t != null; t = t.getCause()) {
         if (causeType.isInstance(t)) {
            return causeType.cast(t);
         }
      }
      return null;
   }

   public void printStackTrace() {
      this.printStackTrace(System.err);
   }

   public void printStackTrace(PrintStream stream) {
      // From Java 1.4 the base class prints the cause chain itself through getCause. The manual
      // "Caused by" output below runs only on older runtimes.
      if (JavaVersionInfo.isJava14OrLater()) {
         super.printStackTrace(stream);
      } else {
         // Holds the stream lock so this trace and the cause's trace come out together.
         synchronized(stream) {
            super.printStackTrace(stream);
            if (this.cause != null) {
               stream.println("Caused by ...");
               this.cause.printStackTrace(stream);
            }

         }
      }
   }

   public Throwable getCause() {
      return this.cause;
   }

   public String getResourceKey() {
      return this.resourceKey;
   }

   public String getMessage() {
      return this.getLocalizedMessage(Locale.getDefault());
   }

   public String getLocalizedMessage(Locale locale) {
      if (this.rootException == null && this.resourceKey == null && this.cause instanceof CrystalRuntimeException) {
         return ((CrystalRuntimeException) this.cause).getLocalizedMessage(locale);
      }
      return this.rootException == null ? formatMessage(locale, this.resourcesFactory, this.resourceKey, this.messageArguments) : this.rootException.getLocalizedMessage(locale);
   }

   /**
    * Returns the key itself when the factory or key is null, when there are no resources for the
    * locale, or when the loaded message is empty.
    */
   protected static String formatMessage(Locale locale, CrystalResourcesFactory factory, String key, Object arguments) {
      String message = null;
      if (factory != null && key != null) {
         CrystalResources resources = factory.getInstance(locale);
         if (resources == null) {
            return key;
         }

         message = resources.loadMessage(key, localizeArguments(arguments, locale));
      }

      if (message == null || message.length() == 0) {
         message = key;
      }

      return message;
   }

   private static Object[] localizeArguments(Object arguments, Locale locale) {
      if (arguments == null) {
         return null;
      } else if (arguments instanceof Object[]) {
         Object[] source = (Object[])arguments;
         Object[] localized = new Object[source.length];

         for(int i = 0; i < source.length; ++i) {
            localized[i] = localizeArgument(source[i], locale);
         }

         return localized;
      } else {
         return new Object[]{localizeArgument(arguments, locale)};
      }
   }

   /**
    * Exception arguments become their message text before formatting. A CrystalException uses the
    * requested locale; any other Throwable uses its own getLocalizedMessage.
    */
   private static Object localizeArgument(Object argument, Locale locale) {
      return argument instanceof CrystalException ? ((CrystalException)argument).getLocalizedMessage(locale) : (argument instanceof Throwable ? ((Throwable)argument).getLocalizedMessage() : argument);
   }
}

package com.dranetor.reports.common;

import java.util.Locale;

/**
 * Unchecked counterpart of CrystalException. The two leading strings name where the error was
 * raised (an error code or module, and a message or class); the message itself comes from the
 * resource key and arguments, rebuilt in the locale asked for.
 */
public class CrystalRuntimeException extends RuntimeException {
   private final String rootCauseID;
   private final String debugString;
   protected final CrystalResourcesFactory resourcesFactory;
   protected final String resourceKey;
   protected final Object messageArguments;

   public CrystalRuntimeException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key) {
      this(rootCauseID, debugString, factory, key, null, null);
   }

   public CrystalRuntimeException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Throwable cause) {
      this(rootCauseID, debugString, factory, key, null, cause);
   }

   public CrystalRuntimeException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments) {
      this(rootCauseID, debugString, factory, key, arguments, null);
   }

   public CrystalRuntimeException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments, Throwable cause) {
      super(cause);
      this.rootCauseID = rootCauseID;
      this.debugString = debugString;
      this.resourcesFactory = factory;
      this.resourceKey = key;
      this.messageArguments = arguments;
   }

   /**
    * Wraps another exception; the message is the wrapped exception's.
    */
   public CrystalRuntimeException(String rootCauseID, String debugString, Throwable cause) {
      this(rootCauseID, debugString, null, null, null, cause);
   }

   /**
    * The identifier of the original failure, as given to the constructors; null when none was given.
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

   public String getResourceKey() {
      return this.resourceKey;
   }

   public String getMessage() {
      return this.getLocalizedMessage(Locale.getDefault());
   }

   public String getLocalizedMessage(Locale locale) {
      if (this.resourceKey == null && this.getCause() != null) {
         Throwable cause = this.getCause();
         if (cause instanceof CrystalException) {
            return ((CrystalException) cause).getLocalizedMessage(locale);
         }
         if (cause instanceof CrystalRuntimeException) {
            return ((CrystalRuntimeException) cause).getLocalizedMessage(locale);
         }
         return cause.getMessage();
      }
      return CrystalException.formatMessage(locale, this.resourcesFactory, this.resourceKey, this.messageArguments);
   }
}

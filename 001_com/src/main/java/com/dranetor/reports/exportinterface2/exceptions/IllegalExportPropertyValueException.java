package com.dranetor.reports.exportinterface2.exceptions;

/**
 * Thrown when an export property has a value that cannot be used. It carries the property name and
 * the offending value so callers can report them.
 */
public class IllegalExportPropertyValueException extends ExportException
{
   /**
    * Constructs an <code>IllegalExportPropertyValueException</code> with the specified
    * message, context and property.
    *
    * @param i_msg The message.
    * @param i_bundleContext The context.
    * @param i_propertyName The name of the property whose value caused the exception.
    * @param i_value The offending value.
    */
   public IllegalExportPropertyValueException(final String i_msg,
                                              final String i_bundleContext,
                                              final String i_propertyName,
                                              final String i_value)
   {
      // The message key is always ERROR_KEY. The caller's first argument is passed where the base
      // class expects a bundle name.
      super(i_msg, ERROR_KEY);
      this.context = i_bundleContext;
      this.propertyName = i_propertyName;
      this.value = i_value;
   }

   public IllegalExportPropertyValueException(final String i_msg,
                                              final String i_bundleContext,
                                              final String i_propertyName,
                                              final String i_value,
                                              final Throwable i_cause)
   {
      // Same as the four-argument constructor, but keeps the underlying cause.
      super(i_msg, ERROR_KEY, i_cause);
      this.context = i_bundleContext;
      this.propertyName = i_propertyName;
      this.value = i_value;
   }

   /**
    * @return the context
    */
   public String getContext()
   {
      return this.context;
   }

   /**
    * @return the property name
    */
   public String getPropertyName()
   {
      return this.propertyName;
   }

   /**
    * @return the offending value
    */
   public String getValue()
   {
      return this.value;
   }

   /**
    * These fields are only set in the constructors and may be null if the caller passed null.
    */
   private final String context;
   private final String propertyName;
   private final String value;

   /**
    * Used to retrieve the locale specific error message.
    */
   private static final String ERROR_KEY = "IllegalExportPropertyValue";
}

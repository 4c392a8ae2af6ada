package com.dranetor.reports.reportdefinition;

/**
 * This class is an Expression that refers to a value by its name.
 */
public class NamedValue extends Expression {

   /**
    * Name of the referenced value.
    */
   private final String value;

   private NamedValue(String value) {
      this.value = value;
   }

   /**
    * Object factory.
    * @param value name of the referenced value
    * @return the new NamedValue instance.
    */
   public static NamedValue of(String value) {
      return new NamedValue(value);
   }

   /**
    * Returns the name of the referenced value.
    * @return the name
    */
   public String getValue() {
      return value;
   }

   /**
    * Marks this expression as a named reference for code that branches on its kind.
    */
   @Override
   CommandKind createHandle() {
      return CommandKind.NAMED_VALUE;
   }

}

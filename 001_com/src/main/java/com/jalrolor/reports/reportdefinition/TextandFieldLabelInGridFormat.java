/*
 * Holds two grid-format option sets, one for text objects and one for field labels. The copy
 * constructor builds new option objects from another instance, while the two-argument constructor
 * keeps the references it is given. The setters are package-private, so only code in this package
 * can replace either set after construction.
 */
package com.jalrolor.reports.reportdefinition;

public class TextandFieldLabelInGridFormat {
   private ObjectInGridFormatOptions textOptions = null;
   private ObjectInGridFormatOptions fieldLabelOptions = null;

   /**
    * Builds a fresh ObjectInGridFormatOptions from each of the source's option sets, so this
    * instance never holds the source's option references. A null argument throws
    * NullPointerException when its fields are read.
    */
   public TextandFieldLabelInGridFormat(TextandFieldLabelInGridFormat textandFieldLabelInGridFormat) {
      this.textOptions = new ObjectInGridFormatOptions(textandFieldLabelInGridFormat.textOptions);
      this.fieldLabelOptions = new ObjectInGridFormatOptions(textandFieldLabelInGridFormat.fieldLabelOptions);
   }

   /**
    * Stores both references as given, with no copy; either may be null.
    */
   public TextandFieldLabelInGridFormat(ObjectInGridFormatOptions textOptions, ObjectInGridFormatOptions fieldLabelOptions) {
      this.textOptions = textOptions;
      this.fieldLabelOptions = fieldLabelOptions;
   }

   public ObjectInGridFormatOptions getTextOptions() {
      return this.textOptions;
   }

   void setTextOptions(ObjectInGridFormatOptions textOptions) {
      this.textOptions = textOptions;
   }

   public ObjectInGridFormatOptions getFieldLabelOptions() {
      return this.fieldLabelOptions;
   }

   void setFieldLabelOptions(ObjectInGridFormatOptions fieldLabelObjectInGridFormatOptions) {
      this.fieldLabelOptions = fieldLabelObjectInGridFormatOptions;
   }
}

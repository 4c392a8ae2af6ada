package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
  This IBooleanFieldFormat interface defines the formatting information
  for a Boolean Field Object. 
*/
public interface IBooleanFieldFormat extends IClone
{

  /**
    Gets the Boolean Field Format object's Conditional Formatting object.
    The Conditional Formatting object is used to format the Boolean Field
    Object based on the boolean field formulas.
  */
  public BooleanFieldFormatConditionFormulas getConditionFormulas();

  /**
    Sets the Boolean Field Format object's Conditional Formatting object.
    The Conditional Formatting object is used to format the Boolean Field
    Object based on the boolean field formulas.
  */
  public void setConditionFormulas(
     BooleanFieldFormatConditionFormulas condition);

  /**
   Gets the output format for how the Boolean value should be displayed 
   in the report.

   @see com.jalrolor.sdk.occa.report.definition.BooleanOutputFormat
   */
  public BooleanOutputFormat getOutputFormat();

  /**
   Sets the output format for how the Boolean value should be displayed 
   in the report.

   @see com.jalrolor.sdk.occa.report.definition.BooleanOutputFormat
   */
  public void setOutputFormat(BooleanOutputFormat format);

}

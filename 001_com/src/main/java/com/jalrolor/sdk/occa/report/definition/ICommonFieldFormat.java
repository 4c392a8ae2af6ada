package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
  The ICommonFieldFormat interface provides common field formatting options, such 
  as the Enable Suppress If Duplicated and Enable System Default options.
*/
public interface ICommonFieldFormat extends IClone
{
  /**
     Gets the boolean value indicating whether the Suppress If Duplicated option
     should be active. 
  */
  boolean getEnableSuppressIfDuplicated();


  /**
     Sets the boolean value indicating whether the Suppress If Duplicated option
     should be active. 
  */
  void setEnableSuppressIfDuplicated(boolean value);


  /**
     Gets the boolean value indicating whether the System Default Formatting option
     should be active. 
  */
  boolean getEnableSystemDefault();

  /**
     Sets the boolean value indicating whether the System Default Formatting option
     should be active. 
  */
  void setEnableSystemDefault( boolean value );

  /**
     Gets the Conditional Formatting object for the Common Field Format. This
     object is used to format the Field object based on the field formulas specified
     for the Common Field Format object.
  */
  CommonFieldFormatConditionFormulas getConditionFormulas();

  /**
     Sets the Conditional Formatting object for the Common Field Format. This
     object is used to format the Field object based on the field formulas specified
     for the Common Field Format object.
  */
  void setConditionFormulas( CommonFieldFormatConditionFormulas value );
}

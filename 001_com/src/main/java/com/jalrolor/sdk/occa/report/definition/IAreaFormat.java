package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.awt.Color;

/**
  The IAreaFormat interface defines the output formatting 
  options for a Report Area. 
*/
public interface IAreaFormat extends IClone
{

  /**
    Gets the boolean value indicating whether the Area's 'Keep Together'
    option should be active.
  */
  boolean getEnableKeepTogether();

  /**
    Sets the boolean value indicating whether the Area's 'Keep Together'
    option should be active.
  */
  void setEnableKeepTogether( boolean value );

  /**
    Gets the boolean value indicating whether the Area's 'Print at Bottom of Page'
    option should be active. 
  */
  boolean getEnablePrintAtBottomOfPage();

  /**
    Sets the boolean value indicating whether the Area's 'Print at Bottom of Page'
    option should be active. 
  */
  void setEnablePrintAtBottomOfPage(boolean value);

  /**
    Gets the boolean value indicating whether the Area's 'Reset Page Number After' 
    option should be active. 
  */
  boolean getEnableResetPageNumberAfter();

  /**
    Sets the boolean value indicating whether the Area's 'Reset Page Number After'
    option should be active. 
  */
  void setEnableResetPageNumberAfter(boolean value);

  /**
    Gets the boolean value indicating whether the Area's 'Hide for Drill-Down'
    option should be active.
  */
  boolean getEnableHideForDrillDown();

  /**
    Sets the boolean value indicating whether the Area's 'Hide for Drill-Down'
    option should be active.
  */
  void setEnableHideForDrillDown(boolean value);

  /**
     Gets the boolean value indicating whether the Area's 'Suppress' 
     option should be active. 
  */
  boolean getEnableSuppress();

  /**
     Sets the boolean value indicating whether the Area's 'Suppress'
     option should be active. 
  */
  void setEnableSuppress(boolean value);

  /**
     Gets the boolean value indicating whether the Area's 'New Page After'
     option should be active. 
  */
  boolean getEnableNewPageAfter();

  /**  
    Sets  the boolean value indicating whether the Area's 'New Page After'
    option should be active. 
  */
  void setEnableNewPageAfter( boolean value );

  /**
     Gets the boolean value indicating whether the Area's 'New Page Before'
     option should be active. 
  */
  boolean getEnableNewPageBefore();

  /**
    Sets the boolean value indicating whether the Area's 'New Page Before'
    option should be active. 
  */
  void setEnableNewPageBefore( boolean value );

  /**
    Gets the background color for the Report Area.
  */
  Color getBackgroundColor();

  /**
    Sets the background color for the Report Area.
  */
  void setBackgroundColor( Color value );

  /**
    Gets the Conditional Formatting object used to format the Report Area 
    based on formulas.
  */
  SectionAreaFormatConditionFormulas getConditionFormulas();

  /**
    Sets the Conditional Formatting object used to format the Report Area
    based on formulas.
  */
  void setConditionFormulas(SectionAreaFormatConditionFormulas value);

}

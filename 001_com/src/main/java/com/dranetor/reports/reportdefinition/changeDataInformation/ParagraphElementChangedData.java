package com.dranetor.reports.reportdefinition.changeDataInformation;

import com.dranetor.reports.common.ChangeData;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.reportdefinition.ParagraphElement;

/**
 * This class is used as a ChangeData object for ChangeEvents fired on ParagraphElements.
 */
public class ParagraphElementChangedData extends ChangeData
{
  /** The ParagraphElement that has changed. */
  private ParagraphElement paragraphElement;
  
  /** The ChangeType. */
  private ChangeType changeType;
  
  /**
   * Creates an instance holding information about what kind of change has happened
   * 
   * @param paragraphElement the element that has changed
   * @param changeType the kind of change
   * @param vtoc not used
   */
  public ParagraphElementChangedData(ParagraphElement paragraphElement, ChangeType changeType, Object vtoc)
  {
    // vtoc is ignored and not kept, so any value, including null, may be passed. Element and
    // change type are stored as given.
    this.paragraphElement = paragraphElement;
    this.changeType = changeType;
  }
  
  /**
   * Gets the ParagraphElement that was changed.
   * @return the ParagraphElement
   */
  public ParagraphElement getParagraphElement()
  {
    return paragraphElement;
  }
  
  /**
   * Gets the kind of change that occurred.
   * @return The ChangeType.
   */
  public ChangeType getChangeType()
  {
    return changeType;
  }
}

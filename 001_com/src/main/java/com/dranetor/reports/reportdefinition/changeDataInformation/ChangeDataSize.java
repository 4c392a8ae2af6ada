package com.dranetor.reports.reportdefinition.changeDataInformation;

import com.dranetor.reports.common.ChangeData;

/**
 * This is the change data sent when a size of an object changes.
 */
public class ChangeDataSize extends ChangeData
{
  /**
   * Set once from the constructor and never changed.
   */
  private int set;                

  /**
   * Creates an ChangeDataSize instance with the new size 
   * 
   * @param size The new size
   */
  public ChangeDataSize(int size)
  {
    this.set = size;
  }

  /**
   * Returns the new size 
   * 
   * @return the new size
   */
  public int getSize()
  {
    return set;
  }
}

/*
 * Pairs a CrystalValue with its description in an object whose fields cannot change after
 * construction. The constructor is private, so callers must use create, which rejects nulls; both
 * getters therefore never return null.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.value.CrystalValue;

/**
 * Immutable wrapper class to store a parameter value and its description.
 */
public class PromptValueData
{
  private final CrystalValue value;
  private final String description;

  private PromptValueData( CrystalValue value, String description )
  {
    this.value       = value;
    this.description = description;
  }

  /**
   * Throws IllegalArgumentException without a message if either argument is null; an empty
   * description is still accepted.
   */
  public static PromptValueData create( CrystalValue value, String description )
  {
    if ( value == null || description == null )
    {
      throw new IllegalArgumentException();
    }
    return new PromptValueData( value, description );
  }

  public CrystalValue getValue()
  {
    return value;
  }

  public String getDescription()
  {
    return description;
  }

  @Override
  public String toString()
  {
    // Produces text such as PromptValueData:<value=...><description=...>, using the value's own
    // toString.
    StringBuilder toStringBuilder = new StringBuilder();
    toStringBuilder.append( "PromptValueData:" );
    toStringBuilder.append( "<value="       + value       + ">" );
    toStringBuilder.append( "<description=" + description + ">" );
    return toStringBuilder.toString();
  }

}

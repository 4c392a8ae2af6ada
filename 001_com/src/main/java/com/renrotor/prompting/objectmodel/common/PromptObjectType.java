/*
 * Defines two fixed type values, codes 0 and 1, that map to and from the strings LOVNetwork and
 * LOVDS.
 */
package com.renrotor.prompting.objectmodel.common;

public class PromptObjectType
{
  private int value;

  public static final int LOV_NETWORK_CODE = 0;

  public static final int LOV_DS_CODE = 1;

  public static final PromptObjectType LOV_NETWORK;
  public static final PromptObjectType LOV_DS;

  /**
   * The constructor is private, so the two static instances are the only ones, and they can be
   * compared with ==.
   */
  private PromptObjectType(int i)
  {
    value = i;
  }

  public int getValue()
  {
    return value;
  }

  public String toString()
  {
    switch (value)
    {
    case 0:
      return "LOVNetwork";
    case 1:
      return "LOVDS";
    default:
      return "";
    }
  }

  /**
   * Matches exactly and throws IllegalArgumentException for any other text; a null argument throws
   * NullPointerException from the equals call.
   */
  static PromptObjectType fromString(String s)
  {
    if (s.equals("LOVDS"))
      return LOV_DS;
    if (s.equals("LOVNetwork"))
      return LOV_NETWORK;
    throw new IllegalArgumentException();
  }

  static
  {
    LOV_NETWORK = new PromptObjectType(0);
    LOV_DS = new PromptObjectType(1);
  }
}

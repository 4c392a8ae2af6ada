/*
 * Fixed set of three prompt modes, DEFAULT, PROMPT and SKIP, with codes 0, 1 and 2; fromCode maps
 * a code to its shared constant.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class PromptMode
{
  private int value = 0;
  
  public static final PromptMode DEFAULT = new PromptMode(0);
  public static final PromptMode PROMPT = new PromptMode(1);
  public static final PromptMode SKIP = new PromptMode(2);
  
  public static final int DEFAULT_CODE = 0;
  
  public static final int PROMPT_CODE = 1;
  
  public static final int SKIP_CODE = 2;
  
  private PromptMode(int value)
  {
    this.value = value;
  }
  
  public static final PromptMode fromCode(int promptMode)
  {
    switch (promptMode)
    {
    case 0: 
      return DEFAULT;
    case 1: 
      return PROMPT;
    case 2: 
      return SKIP;
    }
    // An unknown code fails the assertion and then yields a new instance that is none of the three
    // constants, so identity tests against them are false.
    CrystalAssert.assertTrue(false);
    return new PromptMode(promptMode);
  }
  
  public int getValue()
  {
    return value;
  }
}

package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;

/**
 * Twenty independent boolean flags on top of FormulaInfo. This class gives them no meaning; they
 * are only stored and returned through the accessors.
 */
public class FormulaCompileData extends FormulaInfo {

  public FormulaCompileData(FormulaService formulaService,
                            FormulaDefinitionBase formulaDefinition)
  {
    super(formulaService, formulaDefinition);
  }

  /**
   * Each getter and setter pair below reads or writes one field, with no checks and no side
   * effects.
   */
  public boolean isCompileFlag1()
  {
    return compileFlag1;
  }

  public void setCompileFlag1(boolean compileFlag1)
  {
    this.compileFlag1 = compileFlag1;
  }

  public boolean isCompileFlag2()
  {
    return compileFlag2;
  }

  public void setCompileFlag2(boolean compileFlag2)
  {
    this.compileFlag2 = compileFlag2;
  }

  public boolean isCompileFlag3()
  {
    return compileFlag3;
  }

  public void setCompileFlag3(boolean compileFlag3)
  {
    this.compileFlag3 = compileFlag3;
  }

  public boolean isCompileFlag4()
  {
    return compileFlag4;
  }

  public void setCompileFlag4(boolean compileFlag4)
  {
    this.compileFlag4 = compileFlag4;
  }
  
  public boolean isCompileFlag5()
  {
    return compileFlag5;
  }

  public void setCompileFlag5(boolean compileFlag5)
  {
    this.compileFlag5 = compileFlag5;
  }

  public boolean isCompileFlag6()
  {
    return compileFlag6;
  }

  public void setCompileFlag6(boolean compileFlag6)
  {
    this.compileFlag6 = compileFlag6;
  }
  
  public boolean isCompileFlag7()
  {
    return compileFlag7;
  }

  public void setCompileFlag7(boolean compileFlag7)
  {
    this.compileFlag7 = compileFlag7;
  }

  public boolean isCompileFlag8()
  {
    return compileFlag8;
  }

  public void setCompileFlag8(boolean compileFlag8)
  {
    this.compileFlag8 = compileFlag8;
  }
  
  public boolean isCompileFlag9()
  {
    return compileFlag9;
  }

  public void setCompileFlag9(boolean compileFlag9)
  {
    this.compileFlag9 = compileFlag9;
  }

  public boolean isCompileFlag10()
  {
    return compileFlag10;
  }

  public void setCompileFlag10(boolean compileFlag10)
  {
    this.compileFlag10 = compileFlag10;
  }
  
  public boolean isCompileFlag11()
  {
    return compileFlag11;
  }

  public void setCompileFlag11(boolean compileFlag11)
  {
    this.compileFlag11 = compileFlag11;
  }

  public boolean isCompileFlag12()
  {
    return compileFlag12;
  }

  public void setCompileFlag12(boolean compileFlag12)
  {
    this.compileFlag12 = compileFlag12;
  }

  public boolean isCompileFlag13()
  {
    return compileFlag13;
  }

  public void setCompileFlag13(boolean compileFlag13)
  {
    this.compileFlag13 = compileFlag13;
  }
  
  public boolean isCompileFlag14()
  {
    return compileFlag14;
  }

  public void setCompileFlag14(boolean compileFlag14)
  {
    this.compileFlag14 = compileFlag14;
  }

  public boolean isCompileFlag15()
  {
    return compileFlag15;
  }

  public void setCompileFlag15(boolean compileFlag15)
  {
    this.compileFlag15 = compileFlag15;
  }

  public boolean isCompileFlag16()
  {
    return compileFlag16;
  }

  public void setCompileFlag16(boolean compileFlag16)
  {
    this.compileFlag16 = compileFlag16;
  }

  public boolean isCompileFlag17()
  {
    return compileFlag17;
  }

  public void setCompileFlag17(boolean compileFlag17)
  {
    this.compileFlag17 = compileFlag17;
  }
  
  public boolean isCompileFlag18()
  {
    return compileFlag18;
  }

  public void setCompileFlag18(boolean compileFlag18)
  {
    this.compileFlag18 = compileFlag18;
  }

  public boolean isCompileFlag19()
  {
    return compileFlag19;
  }

  public void setCompileFlag19(boolean compileFlag19)
  {
    this.compileFlag19 = compileFlag19;
  }
  
  public boolean isCompileFlag20()
  {
    return compileFlag20;
  }

  public void setCompileFlag20(boolean compileFlag20)
  {
    this.compileFlag20 = compileFlag20;
  }
  
  /**
   * Every flag starts false until its setter is called. Setting one flag never changes another.
   */
  private boolean compileFlag1;
  private boolean compileFlag2;
  private boolean compileFlag3;
  private boolean compileFlag4;
  private boolean compileFlag5; 
  private boolean compileFlag6;
  private boolean compileFlag7;
  private boolean compileFlag8;
  private boolean compileFlag9; 
  private boolean compileFlag10;
  private boolean compileFlag11; 
  private boolean compileFlag12;
  private boolean compileFlag13;
  private boolean compileFlag14;
  private boolean compileFlag15; 
  private boolean compileFlag16;
  private boolean compileFlag17;
  private boolean compileFlag18;
  private boolean compileFlag19;
  private boolean compileFlag20;

}

package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.ValueType;

import java.util.List;
import java.util.Set;

/**
 * Wraps another FieldDefinition and forwards almost every query to it, so the wrapper reports the
 * wrapped field's names, types and flags as its own.
 */
public class GridGroupingFieldDefinition extends FieldDefinition
{
   private FieldDefinition wrappedField;
   private boolean resolving;
   
   
   /**
    * Leaves wrappedField null, and nothing in this class sets it afterwards, so the forwarding
    * methods would throw NullPointerException on such an instance.
    */
   private GridGroupingFieldDefinition(FieldManagerBase fieldManager)
   {
      super(fieldManager);
      this.resolving = false;
   }
   
   
   public GridGroupingFieldDefinition(FieldDefinition wrapped)
   {
      super(wrapped);
      this.resolving = false;
      this.wrappedField = wrapped;
      this.wrappedField.if__4(this);
   }
   
   
   /**
    * Mixes eQ and the wrapped field's hash using the usual 17/37 scheme.
    */
   int jC()
   {
      int result = 17;
      result = 37 * result + this.eQ.hashCode();
      result = 37 * result + this.wrappedField.hashCode();
      return result;
   }
   
   
   /**
    * Equal only to another wrapper around the very same wrapped instance (reference identity);
    * null and other types give false.
    */
   boolean int_(Object o)
   {
      if (o instanceof GridGroupingFieldDefinition)
      {
         GridGroupingFieldDefinition grLjfd = (GridGroupingFieldDefinition)o;
         if (grLjfd.wrappedField == this.wrappedField)
         {
            return true;
         }
      }
      return false;
   }
   
   
   public FieldDefinition jK()
   {
      return this.wrappedField;
   }
   
   
   /**
    * Gives the wrapped field's text, so a wrapper and its wrapped field print the same.
    */
   public String toString()
   {
      String str = this.wrappedField.toString();
      return str;
   }
   
   
   public FieldManagerBase ju()
   {
      return this.wrappedField.ju();
   }
   
   
   public FieldDefinitionType ji()
   {
      return this.wrappedField.ji();
   }
   
   
   public String iR()
   {
      return this.wrappedField.iR();
   }
   
   
   /**
    * The assertion marks this setter as not expected on a wrapper. If the assertion does not stop
    * execution, the name is still set on both this object and the wrapped field so they stay in
    * step.
    */
   void m(String fieldName)
   {
      CrystalAssert.a(false);
      super.m(fieldName);
      this.wrappedField.m(fieldName);
   }
   

   /**
    * Unlike the other setters this one is not asserted, and it updates both this object and the
    * wrapped field.
    */
   void l(String fieldName)
   {
      super.l(fieldName);
      this.wrappedField.l(fieldName);
   }
   
   
   void jt()
   {
      CrystalAssert.a(false);
      super.jt();
      this.wrappedField.jt();
   }
   
   
   public String jv()
   {
      return this.wrappedField.jv();
   }
   
   
   String iV()
   {
      return this.wrappedField.iV();
   }
   
   
   public String iU()
   {
      return this.wrappedField.iU();
   }
   
   
   public String getFormulaForm()
   {
      return this.wrappedField.getFormulaForm();
   }
   
   
   public String jz()
   {
      return this.wrappedField.jz();
   }
   
   
   public String R(boolean includeCurrencySymbol)
   {
      return this.wrappedField.R(includeCurrencySymbol);
   }
   
   
   public String iP()
   {
      return this.wrappedField.iP();
   }
   
   
   public String iI()
   {
      return this.wrappedField.iI();
   }
   
   
   public ValueType jB()
   {
      return this.wrappedField.jB();
   }
   
   
   public boolean iY()
   {
      return this.wrappedField.iY();
   }
   
   
   boolean i4()
   {
      return this.wrappedField.isFormatFormulaField();
   }
   
   
   public boolean iN()
   {
      return this.wrappedField.iN();
   }
   
   
   public boolean isFormatFormulaField()
   {
      return this.wrappedField.isFormatFormulaField();
   } 
   
   public boolean jA()
   {
      return this.wrappedField.jA();
   }
   
   
   public boolean iJ()
   {
      return this.wrappedField.iJ();
   }

   
   public boolean jc()
   {
      return this.wrappedField.jc();
   }
   
   
   public boolean jr()
   {
      return this.wrappedField.jr();
   }
   
   
   public boolean iM()
   {
      return this.wrappedField.iM();
   }
   
   
   public boolean iZ()
   {
      return this.wrappedField.iZ();
   }
   
   
   public boolean iS()
   {
      return this.wrappedField.iS();
   }
   
   
   public boolean i0()
   {
      return this.wrappedField.i0();
   }   
   

   public boolean iO()
   {
      return this.wrappedField.iO();
   }
   
   
   public boolean jk()
   {
      return this.wrappedField.jk();
   }   

   
   public boolean je()
   {
      return this.wrappedField.je();
   }
   
   
   public boolean jn()
   {
      return this.wrappedField.jn();
   }
   
   
   public ValueType i2()
   {
      return this.wrappedField.i2();
   }
   
   
   /**
    * As with the other asserted setters, the value goes to both this object and the wrapped field.
    */
   public void a(ValueType valueType)
   {
      CrystalAssert.a(false);
      super.a(valueType);
      this.wrappedField.setValueType(valueType);
   }
   
   
   public ValueType jb()
   {
      return this.wrappedField.jb();
   }
   
   
   public FormulaValueType getFormulaValueType()
   {
      return this.wrappedField.getFormulaValueType();
   }
   
   
   void a(FormulaValueType formulValueType)
   {
      CrystalAssert.a(false);
      super.a(formulValueType);
      this.wrappedField.setValueType(formulValueType);
   }
   
   
   public boolean i1()
   {
      return this.wrappedField.i1();
   }
   
   
   public boolean jf()
   {
      return this.wrappedField.jf();
   }
   
   
   public boolean ja()
   {
      return this.wrappedField.ja();
   }
   
   
   public boolean iT()
   {
      return this.wrappedField.iT();
   }
   
   
   public boolean i5()
   {
      return this.wrappedField.i5();
   }
   
   
   public boolean i6()
   {
      return this.wrappedField.i6();
   }
   
   
   public boolean iH()
   {
      return this.wrappedField.iH();
   }
   
   
   public EvaluationType i7()
   {
      return this.wrappedField.i7();
   }
   
   
   public boolean js()
   {
      return this.wrappedField.js();
   }
   
   
   public boolean i3()
   {
      return this.wrappedField.i3();
   }
   
   
   public boolean iQ()
   {
      return this.wrappedField.iQ();
   }
   
   
   public boolean jl()
   {
      return this.wrappedField.jl();
   }
   
   
   public boolean jh()
   {
      return this.wrappedField.jh();
   }
   
   
   public boolean i9()
   {
      return this.wrappedField.i9();
   }
   
   
   public int iX()
   {
      return this.wrappedField.iX();
   }
   
   
   public void a0(int columnWidth)
   {
      CrystalAssert.a(false);
      super.a0(columnWidth);
      this.wrappedField.a0(columnWidth);
   }
   
   
   public int jq()
   {
      return this.wrappedField.jq();
   }
   
   
   void a1(int reportsVersion)
   {
      CrystalAssert.a(false);
      super.a1(reportsVersion);
      this.wrappedField.a1(reportsVersion);
   }
   
   
   /**
    * Only the wrapped field takes part; the wrapper adds nothing of its own to the list.
    */
   void char_(List fieldsList)
         throws SaveLoadException
   {
      this.wrappedField.addDependencyList(fieldsList);
   }
   
   
   public String i8()
   {
      return this.wrappedField.i8();
   }
   
   
   public String S(boolean fullName)
   {
      return this.wrappedField.S(fullName);
   }

   
   public String iK()
   {
      return this.wrappedField.iK();
   }
   
   
   String do_(char replacementChar)
   {
      return this.wrappedField.getAliasWithoutPrefix(replacementChar);
   }
   
   
   public void n(String fieldName)
   {
      CrystalAssert.a(false);
      super.n(fieldName);
      this.wrappedField.n(fieldName);
   }
   
   
   public boolean jx()
   {
      return this.wrappedField.jx();
   }
   
   
   public boolean jw()
   {
      return this.wrappedField.jw();
   }
   
   
   public ValueType jo()
   {
      return this.wrappedField.jo();
   }
   
   
   public boolean jd()
   {
      return this.wrappedField.jd();
   }
   
   
   /**
    * The flag catches re-entry during one resolution, which jy treats as a dependency cycle. The
    * finally block clears it on every exit, including an exception, so a failed resolution does
    * not block later ones.
    */
   public void else_(Set filterSet, DependencyFieldSetOptions fieldSetOptions)
         throws DependencyCycleException
   {
      try
      {
         // re-entering while already resolving indicates a dependency cycle
         if (this.resolving)
         {
            jy();
         }
         this.resolving = true;
         this.wrappedField.addToDependencySet(filterSet, fieldSetOptions);
      }
      finally
      {
         this.resolving = false;
      }
   }
   
   
   /**
    * Tests whether the set holds the wrapped field, not this wrapper.
    */
   public boolean for_(Set fieldSet)
   {
      CrystalAssert.a(false);
      return fieldSet.contains(this.wrappedField);
   }
   
   
   public boolean jm()
   {
      return this.wrappedField.jm();
   }
   
   
   public boolean iL()
   {
      return this.wrappedField.iL();
   }
   
   
   ValueType a(ValueType ValueType, boolean allowSummableOnly)
   {
      return this.wrappedField.adjustValueType(ValueType, allowSummableOnly);
   }
   
   
   int a(ValueType ValueType, int currentDefaultPosition,
         boolean allowSummableOnly)
   {
      return this.wrappedField.getAdjustedSize(ValueType, currentDefaultPosition,
            allowSummableOnly);
   }
   
}

/*
 * Represents a formula that computes one formatting setting for a report object or field, chosen
 * by a FormatFormulaNameIndex. Setting the index renames the formula, fixes the result type it
 * must produce (bool, number or string) and installs one of the inner result checkers on the
 * FormulaInfo, which rejects results outside that setting's allowed values. The formatted field
 * and report object are held in two fields that static setters update before invalidating the
 * formula. When the formatted object is, or sits inside, a GridObject, compile and evaluate switch
 * the document's formula service to the grid's client. Afterwards they set it back to the
 * document's formula client.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.priterio.reportformulacomponent.FormulaType;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormatFormulaFieldDefinition;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.BooleanOutputType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DateTimeOrder;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.HyperlinkType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.VerticalAlignmentType;
import com.priterio.sdk.enums.YearType;

/**
 * Every instance is a format formula. Derived state (name, value type, byte size, checker) is kept
 * consistent only by routing index changes through setFormatFormulaNameIndex.
 */
public class FormatFormulaFieldDefinition extends FormulaFieldDefinition
  implements RFCFormatFormulaFieldDefinition
{
  /**
   * Drives the name, the required value type and the result checker. While it is null,
   * getRequiredFormulaValueType falls back to string and no checker is installed.
   */
  private FormatFormulaNameIndex           formatFormulaNameIndex;
  /**
   * Set only by setFormatProperty or the copy constructor. A copy holds the same FormatProperty
   * object, not a duplicate.
   */
  private FormatProperty                   formatProperty;
  /**
   * Replaced by setReportObjectBeingFormatted whenever the new report object is a FieldObject.
   */
  private FieldDefinition                  fieldDefinitionBeingFormatted;
  /**
   * When this object is a GridObject or belongs to one, compile and evaluate run under that grid's
   * formula client. When it is null, they use the plain path.
   */
  private ReportObject                     reportObjectBeingFormatted;

  /**
   * Kind codes returned by getFormatFormulaType. That method returns only 22, 23 or 24 or throws,
   * so 0 never comes from it.
   */
  static final int                         notAFormatFormula = 0;
  static final int                         booleanFormatFormula = 22;
  static final int                         stringFormatFormula = 23;
  static final int                         numberFormatFormula = 24;


  public FormatFormulaFieldDefinition(
    FieldManagerBase     inFieldManager,
    String               name,
    FormatFormulaNameIndex formatFormulaNameIndex,
    FieldDefinition      fieldDefinitionBeingFormatted,
    ReportObject reportObjectBeingFormatted
  )
  {
    // The formula type passed to the base class is always formatFormula, whatever the name.
    super(inFieldManager, name, FormulaType.formatFormula);

    // With a null index the setter is skipped. The given name then stays, and neither value type
    // nor checker is set here; they follow once setFormatProperty supplies an index.
    if(formatFormulaNameIndex != null)
    {
       setFormatFormulaNameIndex(formatFormulaNameIndex);
    }

    // Either target may be null. A null report object makes isGridObjectFormatFormula false and
    // keeps compile and evaluate on the plain path.
    this.fieldDefinitionBeingFormatted = fieldDefinitionBeingFormatted;
    this.reportObjectBeingFormatted = reportObjectBeingFormatted;
  }

  /**
   * Converts a general definition that already reports itself as a format formula. Index, format
   * property and both targets stay null until set later.
   */
  FormatFormulaFieldDefinition(FormulaFieldDefinition oldFformulaFieldDef)
  {
    super(oldFformulaFieldDef);
    assert oldFformulaFieldDef.isFormatFormula();
  }

  /**
   * Copies every field by reference, then reruns the index setter. The copy then gets its own
   * checkers, which report errors against the copy's FormulaInfo because they are inner-class
   * instances. The source index must be non-null, per the setter's assertion.
   */
  FormatFormulaFieldDefinition(FormatFormulaFieldDefinition oldFformulaFieldDef)
  {
    super(oldFformulaFieldDef);
    formatProperty = oldFformulaFieldDef.formatProperty;
    fieldDefinitionBeingFormatted =
      oldFformulaFieldDef.fieldDefinitionBeingFormatted;
    reportObjectBeingFormatted =
      oldFformulaFieldDef.reportObjectBeingFormatted;

    setFormatFormulaNameIndex(
      oldFformulaFieldDef.formatFormulaNameIndex);
  }

  static FormatFormulaFieldDefinition copy
  (
    FormatFormulaFieldDefinition oldFormatFormulaFieldDef
  )
  {
    // Null input yields null without touching any field manager.
    if(oldFormatFormulaFieldDef == null)
    {
      return null;
    }

    // The new definition uses the field manager inherited from the source through the base copy
    // constructor, so the copy registers with the same manager.
    FormatFormulaFieldDefinition newFormatFormulafieldDef =
      new FormatFormulaFieldDefinition(oldFormatFormulaFieldDef);
    //add this definition into the list of formulas managed by the field
    //definition set
    newFormatFormulafieldDef.fieldManager.addFormulaFieldDef(
      newFormatFormulafieldDef);
    return newFormatFormulafieldDef;
  }

  public boolean isFormatFormulaField()
  {
    return true;
  }

  /**
   * False when no report object is set. Otherwise it follows the object's own isInGridObject
   * answer.
   */
  public boolean isGridObjectFormatFormula()
  {
    return reportObjectBeingFormatted != null &&
    reportObjectBeingFormatted.isInGridObject();
  }

  //maps the formula value type to the matching format formula kind
  int getFormatFormulaType()
  {
    FormulaValueType fvt = getFormulaValueType();
    int fvt_val =  fvt.value();
    // Example: a type whose value() is 6 yields numberFormatFormula (24), 8 yields 22 and 11
    // yields 23. Any other type throws IllegalStateException.
    switch(fvt_val)
    {
      case 6:
        return numberFormatFormula;
      case 8:
        return booleanFormatFormula;
      case 11:
        return stringFormatFormula;
      default:
        throw new IllegalStateException("Illegal format formula type: " + fvt);
    }
  }

  /**
   * Derives the required result type from the index alone, and a null index gives string. Each
   * index value sits in at most one group. A value in no group, such as 36, throws
   * CrystalIllegalArgumentException, which setFormatFormulaNameIndex lets propagate. Example:
   * index 7 is in the numeric group, so the formula must return a number.
   */
  public FormulaValueType getRequiredFormulaValueType()
  {
    if(formatFormulaNameIndex == null)
    {
      return FormulaValueType.string;
    }

    switch(formatFormulaNameIndex.value())
    {
      //bool
      case 1:
      case 2:
      case 4:
      case 5:
      case 9:
      case 14:
      case 45:
      case 46:
      case 47:
      case 52:
      case 55:
      case 56:
      case 57:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 79:
      case 82:
      case 83:
      case 101:
        return FormulaValueType.bool;

      //numeric
      case 3:
      case 6:
      case 7:
      case 8:
      case 10:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 23:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 34:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 48:
      case 49:
      case 50:
      case 51:
      case 53:
      case 54:
      case 68:
      case 69:
      case 71:
      case 72:
      case 75:
      case 77:
      case 78:
      case 80:
      case 81:
      case 84:
      case 88:
      case 90:
      case 91:
      case 92:
      case 94:
      case 95:
      case 96:
      case 100:
      case 102:
        return FormulaValueType.number;

      //string
      case 11:
      case 12:
      case 13:
      case 21:
      case 22:
      case 24:
      case 30:
      case 31:
      case 32:
      case 33:
      case 35:
      case 58:
      case 70:
      case 73:
      case 74:
      case 76:
      case 85:
      case 86:
      case 87:
      case 89:
      case 93:
      case 97:
      case 98:
      case 99:
        return FormulaValueType.string;

      default:
        throw new CrystalIllegalArgumentException("JRC00004381",
          "Unknown format formula index: " + formatFormulaNameIndex);
    }
  }

  /**
   * Groups an index into a classification, and a null index gives notAClassification. The
   * assert-false blocks and unlisted values return notAClassification only when assertions are
   * disabled; with assertions on they raise AssertionError. Example: 79 joins 2 to 14 as
   * numericFieldFormula, while 34 and 35 reach dateFieldFormula through a separate case.
   */
  static FormatFormulaClassification getFormatFormulaClass(
    FormatFormulaNameIndex formatFormulaNameIndex)
  {
    if(formatFormulaNameIndex == null)
    {
      return FormatFormulaClassification.notAClassification;
    }

    switch(formatFormulaNameIndex.value())
    {
      case 1:
        return FormatFormulaClassification.commonFieldFormula;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 79:
        return FormatFormulaClassification.numericFieldFormula;
      case 15:
        return FormatFormulaClassification.booleanFieldFormula;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 78:
        return FormatFormulaClassification.dateFieldFormula;
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
        return FormatFormulaClassification.timeFieldFormula;
      case 34:
      case 35:
        return FormatFormulaClassification.dateFieldFormula;
      case 37:
      case 38:
      case 39:
      case 40:
      case 80:
      case 96:
      {
        // These indexes have a required value type in getRequiredFormulaValueType yet no
        // classification here.
        assert false;
        return FormatFormulaClassification.notAClassification;
      }
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
        return FormatFormulaClassification.adornmentFormula;
      case 50:
      case 51:
      case 94:
      {
        assert false;
        return FormatFormulaClassification.notAClassification;
      }
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 76:
      case 87:
      case 89:
      case 91:
      case 92:
      case 93:
      case 95:
        return FormatFormulaClassification.objectPropertiesFormula;
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 100:
      case 101:
        return FormatFormulaClassification.sectionFormula;
      case 69:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
        return FormatFormulaClassification.fontColourFormula;
      case 70:
      case 86:
        return FormatFormulaClassification.subreportFormula;
      case 77:
      case 90:
        return FormatFormulaClassification.stringFieldFormula;
      case 97:
      case 98:
      case 99:
      {
        return FormatFormulaClassification.reportPartFormula;
      }
      case 102:
        return FormatFormulaClassification.groupAreaPairFormula;
      default:
        assert false;
        return FormatFormulaClassification.notAClassification;
    }
  }

  FormatFormulaNameIndex getFormatFormulaNameIndex()
  {
    return formatFormulaNameIndex;
  }

  /**
   * Applies an index and its derived state in a fixed order: name (only when the index changed),
   * full value type, field byte size, then result checker. An unknown index throws from
   * getRequiredFormulaValueType after the index and name are already replaced but before type,
   * size or checker change.
   */
  private void setFormatFormulaNameIndex(
    FormatFormulaNameIndex formatFormulaNameIndex)
  {
    assert formatFormulaNameIndex != null;
    // This is a reference comparison. Reapplying the same index skips the rename but still
    // recomputes type, size and checker.
    if (this.formatFormulaNameIndex != formatFormulaNameIndex) {
      this.formatFormulaNameIndex = formatFormulaNameIndex;
      setName(FormulaNameManager.GetFormatFormulaName(this.formatFormulaNameIndex));
    }
    FormulaValueType requiredType = getRequiredFormulaValueType();

    setFullValueType(requiredType.toValueType());

    setNBytesInField();

    setResultChecker();
  }

  // this is used to make sure the user can't assign invalid values into the
  // format formulas
  private void setResultChecker()
  {
    // Starts as null, so a null index or a no-check index clears any checker installed earlier,
    // because the final setResultChecker call always runs.
    FormulaInfo.ResultChecker newChecker = null;

    // without a name index no checker is installed
    if (formatFormulaNameIndex != null)
    {
      try
      {
        // Every bool- and string-typed index falls in the no-check list, so only number-typed
        // indexes receive a checker. Of those, 37, 91 and 92 get none.
        switch (formatFormulaNameIndex.value())
        {
          // no result check required
          case 1:
          case 2:
          case 4:
          case 5:
          case 9:
          case 11:
          case 12:
          case 13:
          case 14:
          case 21:
          case 22:
          case 24:
          case 30:
          case 31:
          case 32:
          case 33:
          case 35:
          case 37:
          case 45:
          case 46:
          case 47:
          case 52:
          case 55:
          case 56:
          case 57:
          case 58:
          case 59:
          case 60:
          case 61:
          case 62:
          case 63:
          case 64:
          case 65:
          case 66:
          case 67:
          case 70:
          case 73:
          case 74:
          case 76:
          case 79:
          case 82:
          case 83:
          case 85:
          case 86:
          case 87:
          case 89:
          case 91:
          case 92:
          case 93:
          case 97:
          case 98:
          case 99:
          case 101:
          {
            break;
          }

          // Enum-based cases accept only integer results that EnumHelper recognises as values of
          // the named enum.
          case 3:
          {
            newChecker = new EnumResultChecker(NegativeType.class);
            break;
          }

          case 6:
          case 38:
          case 39:
          case 40:
          {
            // Inclusive integer bounds: 0 and 10 pass, while 11 or 2.5 raise FormulaException.
            newChecker = new IntegerResultChecker(0, 10);
            break;
          }

          case 7:
          {
            // Which decimal counts are valid is decided by RoundingType.isValidNDecimals.
            newChecker = new RoundingResultChecker();
            break;
          }

          case 8:
          {
            newChecker = new EnumResultChecker(CurrencySymbolType.class);
            break;
          }

          case 10:
          {
            newChecker = new EnumResultChecker(CurrencyPosition.class);
            break;
          }

          case 15:
          {
            newChecker = new EnumResultChecker(BooleanOutputType.class);
            break;
          }

          case 16:
          {
            newChecker = new EnumResultChecker(DateSystemDefaultType.class);
            break;
          }

          case 17:
          {
            newChecker = new EnumResultChecker(DateOrder.class);
            break;
          }

          case 18:
          {
            newChecker = new EnumResultChecker(YearType.class);
            break;
          }

          // specify the month of the year
          case 19:
          {
            newChecker = new EnumResultChecker(MonthType.class);
            break;
          }

          case 20:
          {
            newChecker = new EnumResultChecker(DayType.class);
            break;
          }

          case 23:
          {
            newChecker = new EnumResultChecker(DayOfWeekType.class);
            break;
          }

          case 25:
          {
            newChecker = new EnumResultChecker(ClockType.class);
            break;
          }

          case 26:
          {
            newChecker = new EnumResultChecker(AMPMType.class);
            break;
          }

          case 27:
          {
            newChecker = new EnumResultChecker(HourType.class);
            break;
          }

          case 28:
          {
            newChecker = new EnumResultChecker(MinuteType.class);
            break;
          }

          case 29:
          {
            newChecker = new EnumResultChecker(SecondType.class);
            break;
          }

          case 34:
          {
            newChecker = new EnumResultChecker(DateTimeOrder.class);
            break;
          }

          // line style
          case 41:
          case 42:
          case 43:
          case 44:
          {
            newChecker = new EnumResultChecker(LineStyle.class);
            break;
          }

          case 48:
          case 69:
          {
            // Accepts integers whose top byte is zero. A result of -1 is handed back as 0 by
            // checkModifyResult for these indexes.
            newChecker = new ColourResultChecker(NumberValue.fromLong(0L));
            break;
          }

          case 49:
          case 68:
          {
            // Replacing -1 with -1 lets that value through unchanged, though the top-byte test
            // alone would reject it.
            newChecker = new ColourResultChecker(NumberValue.fromLong(-1L));
            break;
          }

          case 50:
          case 81:
          case 100:
          case 102:
          {
            // Double bounds from 0 to Integer.MAX_VALUE inclusive, with fractions allowed: 2.5
            // passes, -1 fails.
            newChecker = new NumberResultChecker(0, Integer.MAX_VALUE);
            break;
          }

          // fill style
          case 51:
          {
            newChecker = new EnumResultChecker(FillStyle.class);
            break;
          }

          // horizontal alignment
          case 53:
          {
            // Accepts only the intValue of the five AlignmentType constants that
            // HAlignmentResultChecker lists.
            newChecker = new HAlignmentResultChecker();
            break;
          }

          // vertical alignment
          case 54:
          {
            newChecker = new VAlignmentResultChecker();
            break;
          }

          case 71:
          {
            newChecker =  new EnumResultChecker(EraType.class);
            break;
          }

          case 72:
          {
            newChecker =  new EnumResultChecker(CalendarType.class);
            break;
          }

          case 75:
          {
            newChecker =  new EnumResultChecker(DayOfWeekPosition.class);
            break;
          }

          case 77:
          {
            newChecker =  new EnumResultChecker(TextInterpretationType.class);
            break;
          }

          case 78:
          {
            newChecker =  new EnumResultChecker(DayOfWeekEnclosure.class);
            break;
          }

          case 80:
          {
            // Only 0, 90 and 270 pass. For example, 180 is rejected.
            newChecker = new RotationResultChecker();
            break;
          }

          // FontStyle
          case 84:
          {
            // Accepts 0 through 3 only.
            newChecker = new FontStyleResultChecker();
            break;
          }

          case 88:
          {
            // With no replacement, -1 is rejected like any other value with a nonzero top byte.
            newChecker = new ColourResultChecker(null);
            break;
          }

          case 90:
          {
            newChecker = new EnumResultChecker(ReadingOrderType.class);
            break;
          }

          case 94:
          {
            newChecker = new EnumResultChecker(AdornmentProperties.AdornmentDrawingType.class);
            break;
          }

          case 95:
          {
            newChecker = new EnumResultChecker(HyperlinkType.class);
            break;
          }

          case 96:
          {
            newChecker =  new EnumResultChecker(LineSpacingType.class);
            break;
          }

          default :
          {
            // Every index accepted by getRequiredFormulaValueType has a case above. This branch is
            // therefore reached only by a value that would already have thrown before this method
            // runs.
            assert false;
            break;
          }
        }
      }
      catch (IllegalArgumentException iae)
      {
        // a checker that can't be built leaves the formula unchecked
        // rather than breaking other places that use format formulas.
        assert false;
        System.err.println(iae);
        newChecker = null;
      }
    }

    // Always runs, so the previous checker on this formula's FormulaInfo is replaced, possibly by
    // null.
    getFormulaInfo().setResultChecker(newChecker);

    return;
  }

  public FormatProperty getFormatProperty()
  {
    return formatProperty;
  }

  /**
   * Stores the property, then applies the index. The index must be non-null. An unknown index
   * throws after the property and name have already changed.
   */
  void setFormatProperty(FormatProperty formatProperty, FormatFormulaNameIndex index)
  {
    assert null != formatProperty;
    this.formatProperty = formatProperty;
    setFormatFormulaNameIndex(index);
  }

  public RFCFieldDefinition getFieldDefinitionBeingFormatted()
  {
    return fieldDefinitionBeingFormatted;
  }

  /**
   * Static, so a null formula can be passed. Nothing happens when either argument is null, so this
   * path can't clear the field. In contrast, setReportObjectBeingFormatted accepts a null object.
   */
  public static void setFieldDefinitionBeingFormatted(
    FormatFormulaFieldDefinition formatFormulaFieldDef,
    FieldDefinition fieldDefinitionBeingFormatted)
  {
    if (formatFormulaFieldDef != null && fieldDefinitionBeingFormatted != null)
    {
      formatFormulaFieldDef.fieldDefinitionBeingFormatted = fieldDefinitionBeingFormatted;
      formatFormulaFieldDef.invalidate();
    }
  }

  public ReportObject getReportObjectBeingFormatted()
  {
    return reportObjectBeingFormatted;
  }

  /**
   * A null report object is stored too, which turns off the grid client switch in compile and
   * evaluate. A FieldObject also replaces the formatted field definition with its own; other
   * objects leave the previous definition in place. invalidate runs after both assignments.
   */
  public static void setReportObjectBeingFormatted(
    FormatFormulaFieldDefinition formatFormulaFieldDef,
    ReportObject reportObjectBeingFormatted)
  {
    if (formatFormulaFieldDef != null)
    {
      formatFormulaFieldDef.reportObjectBeingFormatted = reportObjectBeingFormatted;
      if (reportObjectBeingFormatted instanceof FieldObject)
      {
        formatFormulaFieldDef.fieldDefinitionBeingFormatted =
          ((FieldObject) reportObjectBeingFormatted).getFieldDefinition();
      }
      formatFormulaFieldDef.invalidate();
    }
  }

  /**
   * disallows values outside the given enum from being assigned into
   * the format formulas.
   */
   private class EnumResultChecker implements FormulaInfo.ResultChecker
   {
     /**
      * Raw Class, so any enum fits. The generic constructor limits callers to enums that also
      * implement EnumValueProvider.
      */
     private final Class enumClass;
     public <E extends Enum<E> & EnumValueProvider> EnumResultChecker(Class<E> enumClass)
     {
       this.enumClass = enumClass;
     }

     /**
      * A null result passes. Otherwise the cast assumes a NumberValue. Fractional values fail
      * before any enum lookup, and whole values fail when EnumHelper rejects getInt() for the
      * enum. The exception carries the enclosing formula's FormulaInfo.
      */
     public void checkResult(FormulaValue result) throws FormulaException
     {
       // if the result is a NULL number value,
       // it's OK to return success
       if(result == null) return;

       assert result instanceof NumberValue;
       NumberValue numberValue = (NumberValue) result;

       if(!numberValue.isIntegerValue() || !EnumHelper.isValidValue(enumClass,numberValue.getInt()))
       {
         throw new FormulaException("JRC00001138","",
           ReportDefinitionResources.getFactory(),
           "BadEnumFormulaResult",
           getFormulaInfo());
       }
     }
  }

  /**
   * global font style result checker.
   */
   private class FontStyleResultChecker implements FormulaInfo.ResultChecker
   {

     public FontStyleResultChecker() { }

     /*
      * accepts only integer values that use no more than the two
      * lowest style bits.
      */
     public void checkResult(FormulaValue result) throws FormulaException
     {
       // if the result is a NULL value
       // it's OK to return success

       if (result == null) return;

       assert result instanceof NumberValue;
       NumberValue numberValue = (NumberValue) result;
       // Example: 3 (binary 11) passes. 4 and -1 set bits above the lowest two and fail, and 1.5
       // fails the integer test first.
       if (!numberValue.isIntegerValue() ||
          (numberValue.getInt() & ~0x3) != 0)
       {
         throw new FormulaException("JRC00001139","",
           ReportDefinitionResources.getFactory(),
           "BadEnumFormulaResult",
           getFormulaInfo());
       }
     }
  }

  /**
   * rounding result checker.
   */
   private class RoundingResultChecker implements FormulaInfo.ResultChecker
   {
     /*
      * accepts only integer values that are a valid number of decimals.
      */
     public void checkResult(FormulaValue result) throws FormulaException
     {
       // if the result is a NULL number value,
       // it's OK to return success
       if(result == null) return;

       assert result instanceof NumberValue;
       NumberValue numberValue = (NumberValue) result;

       // Because || short-circuits, getInt is read only after isIntegerValue has succeeded.
       if(!numberValue.isIntegerValue() || !RoundingType
					.isValidNDecimals(numberValue.getInt()))
       {
         throw new FormulaException("JRC00001140","",
           ReportDefinitionResources.getFactory(),
           "BadEnumFormulaResult",
           getFormulaInfo());
       }
    }
  }

  /**
   * Rejects fractional results first, then any integer that doesn't equal the intValue of
   * defaultAligned, left, centred, right or justified. Both failures throw the same
   * FormulaException.
   */
  private class HAlignmentResultChecker implements FormulaInfo.ResultChecker
  {
    // constructor
    public HAlignmentResultChecker()
    {

    }

    public void checkResult(FormulaValue result) throws FormulaException
    {
      // if the result is a NULL number value or string value,
      // it's OK to return success
      if (result == null)
      {
        return;
      }

      assert result instanceof NumberValue;
      NumberValue numberValue = (NumberValue)result;

      int nVal = 0;

      if (!numberValue.isIntegerValue())
      {
        throw new FormulaException("JRC00001141", "",
            ReportDefinitionResources.getFactory(),
            "BadEnumFormulaResult",
            getFormulaInfo());
      }
      else
      {
        nVal = numberValue.getInt();

        if (! ((nVal == AlignmentType.defaultAligned.intValue()) ||
               (nVal == AlignmentType.left.intValue()) ||
               (nVal == AlignmentType.centred.intValue()) ||
               (nVal == AlignmentType.right.intValue()) ||
               (nVal == AlignmentType.justified.intValue())))
        {
          throw new FormulaException("JRC00001141", "",
              ReportDefinitionResources.getFactory(),
              "BadEnumFormulaResult",
              getFormulaInfo());
        }
      }
    }
  }

  // accepts the default, top, centred and bottom vertical alignments
  private class VAlignmentResultChecker implements FormulaInfo.ResultChecker
  {
    // constructor
    public VAlignmentResultChecker()
    {

    }

    /**
     * Same two-step test as HAlignmentResultChecker, with the same error code, but against
     * VerticalAlignmentType values.
     */
    public void checkResult(FormulaValue result) throws FormulaException
    {
      // if the result is a NULL number value or string value,
      // it's OK to return success
      if (result == null)
      {
        return;
      }

      assert result instanceof NumberValue;
      NumberValue numberValue = (NumberValue)result;

      int nVal = 0;

      if (!numberValue.isIntegerValue())
      {
        throw new FormulaException("JRC00001141", "",
            ReportDefinitionResources.getFactory(),
            "BadEnumFormulaResult",
            getFormulaInfo());
      }
      else
      {
        nVal = numberValue.getInt();

        if (! ((nVal == VerticalAlignmentType.defaultAligned.intValue()) ||
               (nVal == VerticalAlignmentType.top.intValue()) ||
               (nVal == VerticalAlignmentType.centred.intValue()) ||
               (nVal == VerticalAlignmentType.bottom.intValue())))
        {
          throw new FormulaException("JRC00001141", "",
              ReportDefinitionResources.getFactory(),
              "BadEnumFormulaResult",
              getFormulaInfo());
        }
      }
    }
  }

 /**
  * when user didn't assign a valid value to a numeric-based
  * format formula, raise an exception.
  */
  private class NumberResultChecker implements FormulaInfo.ResultChecker
  {
    /**
     * Kept as doubles so that an upper bound of Integer.MAX_VALUE compares exactly with getDouble
     * results.
     */
    private double lowerBound;
    private double upperBound;

    // constructor
    public NumberResultChecker(double lowerBound, double upperBound)
    {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
    }

    public void checkResult(FormulaValue result) throws FormulaException
    {
      // if the result is a NULL number value or string value,
      // it's OK to return success
      if (result == null)
      {
        return;
      }

      assert result instanceof NumberValue;
      NumberValue numberValue = (NumberValue)result;

      // No integer test here, so 0.5 passes when in range. NaN fails because both comparisons are
      // false.
      double dVal = numberValue.getDouble();
      if (!(dVal >= lowerBound && dVal <= upperBound))
      {
       throw new FormulaException("JRC00001143", "",
            ReportDefinitionResources.getFactory(),
            "BadFormatFormulaResult",
            getFormulaInfo());
      }
    }
  }

 /**
  * when user didn't assign a valid value to a format formula,
  * raise an exception if it's out of certain bound.
  */
  private class IntegerResultChecker implements FormulaInfo.ResultChecker
  {
    private int lowerBound;
    private int upperBound;

    // constructor
    public IntegerResultChecker(int lowerBound, int upperBound)
    {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
    }

    public void checkResult(FormulaValue result) throws FormulaException
    {
      // if the result is a NULL number value or string value,
      // it's OK to return success
      if (result == null)
      {
        return;
      }

      assert result instanceof NumberValue;
      NumberValue numberValue = (NumberValue)result;

      if (!numberValue.isIntegerValue())
      {
          throw new FormulaException("JRC00001144", "",
              ReportDefinitionResources.getFactory(),
              "BadEnumFormulaResult",
              getFormulaInfo());
      }
      else
      {
        int nVal = numberValue.getInt();

        // Both bounds are inclusive.
        if (! ((nVal >= lowerBound) && (nVal <= upperBound )))
        {
          throw new FormulaException("JRC00001144", "",
              ReportDefinitionResources.getFactory(),
              "BadEnumFormulaResult",
              getFormulaInfo());
        }
      }
    }
  }

  /**
   * when user didn't assign a valid rotation (0, 90 or 270),
   * raise an exception
   */
  private class RotationResultChecker implements FormulaInfo.ResultChecker
  {
    // constructor
    public RotationResultChecker()
    {

    }

    public void checkResult(FormulaValue result) throws FormulaException
    {
      // if the result is a NULL number value or string value,
      // it's OK to return success
      if (result == null)
      {
        return;
      }

      assert result instanceof NumberValue;
      NumberValue numberValue = (NumberValue)result;
      if (!numberValue.isIntegerValue())
      {
          throw new FormulaException("JRC00001145", "",
              ReportDefinitionResources.getFactory(),
              "BadEnumFormulaResult",
              getFormulaInfo());
      }
      else
      {
        int nVal = numberValue.getInt();

        if (!((nVal == 0) ||
              (nVal == 90) ||
              (nVal == 270)))
        {
            throw new FormulaException("JRC00001145", "",
             ReportDefinitionResources.getFactory(),
             "BadEnumFormulaResult",
             getFormulaInfo());
        }
      }
    }
  }

  /**
   * color formula result checker
   */
  private class ColourResultChecker implements FormulaInfo.ModifiableResultChecker
  {
    /**
     * Value returned in place of -1. When null, -1 is checked like any other value and fails.
     */
    private NumberValue replacementColor;

    public ColourResultChecker(NumberValue replacementColor)
    {
      this.replacementColor = replacementColor;
    }
    
    /**
     * Validation only: any replacement returned by checkModifyResult is discarded here. Only
     * callers of checkModifyResult see the substituted value.
     */
    public void checkResult(FormulaValue result) throws FormulaException
    {
      checkModifyResult(result);
      return;
    }
    
    /**
     * Returns null for null input, or the replacement for -1 when one is set. An integer whose top
     * byte is zero (0 to 0x00FFFFFF) comes back unchanged. Anything else throws FormulaException,
     * including fractions and, without a replacement, any negative value.
     */
    public FormulaValue checkModifyResult(FormulaValue result) throws FormulaException
    {
      // if the result is a NULL number value,
      // it's OK to return success
      if (result == null)
      {
        return null;
      }

      // With assertions disabled, a non-number result yields null instead of an exception.
      if (!(result instanceof NumberValue))
      {
        assert false : "numberValue is required.";
        return null;
      }

      NumberValue numberValue = (NumberValue) result;
      if(numberValue.isIntegerValue())
      {
        int nVal = numberValue.getInt();
        // The literal 0xFFFFFFFF is the int -1. Example: with replacement 0, a result of -1
        // becomes 0.
        if (replacementColor != null && nVal == 0xFFFFFFFF)
        {
          return replacementColor;
        }
        // Example: 0x00FF8000 passes, while 0x01000000 has a nonzero top byte and falls through to
        // the exception.
        if ((nVal & 0xFF000000) == 0)
        {
          // success case
          return result;
        }
      }
      
      throw new FormulaException("JRC00001146", "",
        ReportDefinitionResources.getFactory(),
        "BadColourFormulaResult",
        getFormulaInfo());
    }
  }
  
  /**
   * Compiles under the grid's formula client when the report object is a GridObject or lies inside
   * one. Otherwise the base compile runs with no client change.
   */
  @Override
  public void compile(FormulaContext context) throws FormulaException
  {
    ReportObject reportobj = getReportObjectBeingFormatted();
    GridObject gridObject = null;
    if (reportobj != null)
    {
      if (reportobj instanceof GridObject)
      {
        gridObject = (GridObject)reportobj;
      }
      else
      {
        // A null from getGridObject leads to the plain compile path below.
        gridObject = reportobj.getGridObject();
      }
    }
    if (gridObject == null)
    {
      super.compile(context);
    }
    else
    {
      // Reads the document's formula client before switching, so the finally block can set the
      // service back to it even when compilation throws.
      ReportFormulaClient client = gridObject.getReportDefinition().getDocument().getFormulaClient();
      try
      {
        // The service client is document-wide state. Without the restore in finally, later
        // formulas in the same document would keep compiling against the grid's client.
        gridObject.getReportDefinition().getDocument().getFormulaService().setClient(gridObject.getGridObjectFormulaClient());
        super.compile(context);
      }
      finally
      {
        gridObject.getReportDefinition().getDocument().getFormulaService().setClient(client);
      }
    }
  }
  
  /**
   * Follows the same grid lookup and client swap as compile. The client is restored after the base
   * evaluation returns or throws.
   */
  @Override
  public FormulaValue evaluate(FormulaContext formulaContext) throws FormulaException
  {
    ReportObject reportobj = getReportObjectBeingFormatted();
    GridObject gridObject = null;
    if (reportobj != null)
    {
      if (reportobj instanceof GridObject)
      {
        gridObject = (GridObject)reportobj;
      }
      else
      {
        gridObject = reportobj.getGridObject();
      }
    }
    if (gridObject == null)
    {
      return super.evaluate(formulaContext);
    }
    else
    {
      ReportFormulaClient client = gridObject.getReportDefinition().getDocument().getFormulaClient();
      try
      {
        gridObject.getReportDefinition().getDocument().getFormulaService().setClient(gridObject.getGridObjectFormulaClient());
        // The result is computed before the finally block restores the client, so the swap covers
        // the whole evaluation.
        return super.evaluate(formulaContext);
      }
      finally
      {
        gridObject.getReportDefinition().getDocument().getFormulaService().setClient(client);
      }
    }
  }
    

}

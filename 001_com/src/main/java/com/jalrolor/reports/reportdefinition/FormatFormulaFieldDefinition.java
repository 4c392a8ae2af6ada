/*
 * Defines a formula field that computes one format property of a report object, section or area,
 * picked out by a format-formula name index. The name index drives the rest: setNameIndex derives
 * a default name, sets the value type from getRequiredFormulaValueType, discards compiled code and
 * installs a result checker chosen in updateResultChecker, so all four stay in step when the index
 * changes. classify groups name indexes by the kind of property they belong to, and
 * FormatFormulaFieldID uses that grouping to decide where to look for a formula. Each inner
 * checker tests a numeric result against an enum, range, colour, rotation or bitmask rule and
 * raises FormulaException when it fails. The definition also keeps the field and report object
 * being formatted, and changing either through the static setters discards the compiled code.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AMPMType;
import com.jalrolor.reports.common.enums.BooleanOutputType;
import com.jalrolor.reports.common.enums.CalendarType;
import com.jalrolor.reports.common.enums.CurrencyPosition;
import com.jalrolor.reports.common.enums.CurrencySymbol;
import com.jalrolor.reports.common.enums.DateOrder;
import com.jalrolor.reports.common.enums.DateTimeOrder;
import com.jalrolor.reports.common.enums.DayOfWeekEnclosure;
import com.jalrolor.reports.common.enums.DayOfWeekPosition;
import com.jalrolor.reports.common.enums.DayOfWeekType;
import com.jalrolor.reports.common.enums.DayType;
import com.jalrolor.reports.common.enums.EraType;
import com.jalrolor.reports.common.enums.FillStyle;
import com.jalrolor.reports.common.enums.HourType;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.LineStyle;
import com.jalrolor.reports.common.enums.MinuteType;
import com.jalrolor.reports.common.enums.MonthType;
import com.jalrolor.reports.common.enums.NegativeType;
import com.jalrolor.reports.common.enums.ReadingOrderType;
import com.jalrolor.reports.common.enums.RoundingType;
import com.jalrolor.reports.common.enums.SecondType;
import com.jalrolor.reports.common.enums.TimeBase;
import com.jalrolor.reports.common.enums.WindowsDefaultType;
import com.jalrolor.reports.common.enums.YearType;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FormatFormulaFieldDefinition
  extends FormulaFieldDefinition
{
  /**
   * The format property this formula sets; it stays null when the public constructor is given no
   * index, and getRequiredFormulaValueType then reports string.
   */
  private FormatFormulaNameIndex nameIndex;
  /**
   * The property object this formula is attached to; it is set through setFormatProperty or the
   * copy constructor, and FormatFormulaFieldID reads its name to find the owning section, area or
   * object.
   */
  private FormatProperty formatProperty;
  /**
   * Field whose value is being formatted, if any; the static setters replace it and discard the
   * compiled code.
   */
  private FieldDefinition fieldBeingFormatted;
  private ReportObject reportObjectBeingFormatted;

  /**
   * Layout kinds; getLayoutKind returns the same values 22, 23 and 24 as literals rather than
   * through these names.
   */
  static final int KIND_NONE = 0;
  static final int KIND_SHORT = 22;
  static final int KIND_MEDIUM = 23;
  static final int KIND_LONG = 24;

  /**
   * A null nameIndex is skipped rather than passed on, because setNameIndex asserts it is
   * non-null; the formula then has no name index and no checker is installed here.
   */
  public FormatFormulaFieldDefinition(FieldManagerBase fieldManager, String formulaName, FormatFormulaNameIndex nameIndex, FieldDefinition fieldBeingFormatted, ReportObject reportObjectBeingFormatted)
  {
    super(fieldManager, formulaName, FormulaFieldDefinitionBase.FormulaType.formatFormula);

    if (nameIndex != null) {
      setNameIndex(nameIndex);
    }
    this.fieldBeingFormatted = fieldBeingFormatted;
    this.reportObjectBeingFormatted = reportObjectBeingFormatted;
  }
  /**
   * Converts a plain formula definition; the name index, format property and formatted targets
   * stay null until setFormatProperty or the static setters fill them in.
   */
  FormatFormulaFieldDefinition(FormulaFieldDefinition definition) {
    super(definition);
  }
  /**
   * Copies the references to the format property and the formatted targets, then reapplies the
   * name index, which recomputes the value type, discards code and builds a new checker bound to
   * this copy; the source needs a non-null index, since setNameIndex asserts it.
   */
  FormatFormulaFieldDefinition(FormatFormulaFieldDefinition definition)
  {
    super(definition);

    this.formatProperty = definition.formatProperty;
    this.fieldBeingFormatted = definition.fieldBeingFormatted;
    this.reportObjectBeingFormatted = definition.reportObjectBeingFormatted;

    setNameIndex(definition.nameIndex);
  }

  /**
   * Returns null for null input; otherwise the copy is added to its field manager's formula fields
   * before it is returned, so the caller receives an already registered copy.
   */
  static FormatFormulaFieldDefinition copyOf(FormatFormulaFieldDefinition definition)
  {
    if (definition == null) {
      return null;
    }

    FormatFormulaFieldDefinition copy = new FormatFormulaFieldDefinition(definition);
    copy.fieldManager.addFormulaField(copy);
    return copy;
  }

  @Override
  public boolean isFormatFormulaField()
  {
    return true;
  }

  @Override
  int getLayoutKind()
  {
    // Maps the value-type code to a layout kind: 6 gives 24 (KIND_LONG), 8 gives 22 (KIND_SHORT)
    // and 11 gives 23 (KIND_MEDIUM); any other type trips the assertion and falls back to 23.
    switch (getFormulaValueType().value())
    {
    case 6:
      return 24;
    case 8:
      return 22;
    case 11:
      return 23;
    }
    CrystalAssert.assertTrue(false);
    return 23;
  }

  @Override
  public FormulaValueType getRequiredFormulaValueType()
  {
    if (this.nameIndex == null) {
      return FormulaValueType.string;
    }
    // Each name-index code fixes the result type as boolean, number or string. A code missing from
    // every group trips the assertion and defaults to string, so a new index needs a case here as
    // well as in classify and updateResultChecker.
    switch (this.nameIndex.getCode())
    {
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
    case 36:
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
    }
    CrystalAssert.assertTrue(false);
    return FormulaValueType.string;
  }

  /**
   * Returns none for a null index. Otherwise the code picks a group such as number, date, time,
   * border, common, section or graphic; FormatFormulaFieldID treats the section group specially
   * and searches sections and areas instead of report objects.
   */
  static FormatFormulaClassification classify(FormatFormulaNameIndex nameIndex)
  {
    if (nameIndex == null) {
      return FormatFormulaClassification.none;
    }

    switch (nameIndex.getCode())
    {
    case 1:
      return FormatFormulaClassification.general;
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
      return FormatFormulaClassification.number;
    case 15:
      return FormatFormulaClassification.booleanOutput;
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
      return FormatFormulaClassification.date;
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
      return FormatFormulaClassification.time;
    case 34:
    case 35:
      return FormatFormulaClassification.date;
    case 36:
    case 37:
    case 38:
    case 39:
    case 40:
    case 80:
    case 96:
      // These codes get no classification: reaching them trips the assertion and yields none, as
      // does any code not listed in the switch.
      CrystalAssert.assertTrue(false);
      return FormatFormulaClassification.none;
    case 41:
    case 42:
    case 43:
    case 44:
    case 45:
    case 47:
    case 48:
    case 49:
      return FormatFormulaClassification.border;
    case 50:
    case 51:
    case 94:
      // Like the group above, these codes assert and return none.
      CrystalAssert.assertTrue(false);
      return FormatFormulaClassification.none;
    case 52:
    case 53:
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
      return FormatFormulaClassification.common;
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
      return FormatFormulaClassification.section;
    case 77:
    case 90:
      return FormatFormulaClassification.paragraph;
    case 69:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
      return FormatFormulaClassification.graphic;
    case 70:
    case 86:
      return FormatFormulaClassification.textProperties;
    case 97:
    case 98:
    case 99:
      return FormatFormulaClassification.stringProperties;
    case 102:
      return FormatFormulaClassification.numericRange;
    }
    CrystalAssert.assertTrue(false);
    return FormatFormulaClassification.none;
  }

  FormatFormulaNameIndex getNameIndex()
  {
    return this.nameIndex;
  }

  /**
   * Which format property this formula sets, by its name index: the border (adornment) back and
   * fore colours, the font colour and the object's suppress flag. Read by the totaller's grid
   * field fetcher to decide which format formulas are evaluated per grid cell.
   */
  public boolean isBackgroundColorFormula()
  {
    return this.nameIndex == FormatFormulaNameIndex.BACK_COLOUR;
  }

  public boolean isFontColorFormula()
  {
    return this.nameIndex == FormatFormulaNameIndex.FONT_COLOUR;
  }

  public boolean isBorderColorFormula()
  {
    return this.nameIndex == FormatFormulaNameIndex.FORE_COLOUR;
  }

  public boolean isSuppressFormula()
  {
    return this.nameIndex == FormatFormulaNameIndex.SUPPRESS_OBJECT;
  }

  /**
   * Stores the index first because everything after reads this.nameIndex. The value type is then
   * recomputed for the new index, the compiled code is discarded and the result checker is
   * replaced, so a formula whose index changes never keeps the old type or checker.
   */
  private void setNameIndex(FormatFormulaNameIndex nameIndex)
  {
    CrystalAssert.assertTrue(nameIndex != null);

    this.nameIndex = nameIndex;
    // A name that is already set, such as the formulaName passed to the constructor, is kept; only
    // a null or empty name is replaced by the index's standard name, and an empty standard name
    // leaves it as it was.
    if ((this.name == null) || (this.name.length() == 0))
    {
      String name = FormulaNameManager.getFormulaNameForIndex(this.nameIndex);
      if (name.length() > 0) {
        setName(name);
      }
    }
    setValueType(getRequiredFormulaValueType().toValueType());

    invalidateCode();
    updateResultChecker();
  }

  /**
   * Chooses how results for this index are validated. Cases that just break leave checker null,
   * while the rest get an enum, range, colour, rotation, rounding or bitmask check. Checkers are
   * created only for codes that getRequiredFormulaValueType types as number, which matches the
   * NumberValue assertion inside every checker.
   */
  private void updateResultChecker()
  {
    FormulaInfo.ResultChecker checker = null;

    if (this.nameIndex != null)
      try
      {
        switch (this.nameIndex.getCode())
        {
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
          break;
        case 3:
          checker = new EnumValueChecker(NegativeType.class);
          break;
        case 6:
        case 38:
        case 39:
        case 40:
        case 100:
        case 102:
          // Whole numbers 0 through 10 inclusive pass; 10.5 or 11 fail.
          checker = new IntRangeChecker(0, 10);
          break;
        case 7:
          checker = new RoundingDigitsChecker();
          break;
        case 8:
          checker = new EnumValueChecker(CurrencySymbol.class);
          break;
        case 10:
          checker = new EnumValueChecker(CurrencyPosition.class);
          break;
        case 15:
          checker = new EnumValueChecker(BooleanOutputType.class);
          break;
        case 16:
          checker = new EnumValueChecker(WindowsDefaultType.class);
          break;
        case 17:
          checker = new EnumValueChecker(DateOrder.class);
          break;
        case 18:
          checker = new EnumValueChecker(YearType.class);
          break;
        case 19:
          checker = new EnumValueChecker(MonthType.class);
          break;
        case 20:
          checker = new EnumValueChecker(DayType.class);
          break;
        case 23:
          checker = new EnumValueChecker(DayOfWeekType.class);
          break;
        case 25:
          checker = new EnumValueChecker(TimeBase.class);
          break;
        case 26:
          checker = new EnumValueChecker(AMPMType.class);
          break;
        case 27:
          checker = new EnumValueChecker(HourType.class);
          break;
        case 28:
          checker = new EnumValueChecker(MinuteType.class);
          break;
        case 29:
          checker = new EnumValueChecker(SecondType.class);
          break;
        case 34:
          checker = new EnumValueChecker(DateTimeOrder.class);
          break;
        case 36:
          checker = new EnumValueChecker(StringFieldProperties.WordWrapType.class);
          break;
        case 41:
        case 42:
        case 43:
        case 44:
          checker = new EnumValueChecker(LineStyle.class);
          break;
        case 48:
        case 69:
        case 88:
          // Colours from 0 to 0xFFFFFF only; the ColourChecker(true) cases below also accept -1.
          checker = new ColourChecker(false);
          break;
        case 68:
        case 49:
          checker = new ColourChecker(true);
          break;
        case 50:
        case 81:
          // Any number from 0 up to 2147483647 (Integer.MAX_VALUE) passes, fractions included.
          checker = new DoubleRangeChecker(0.0D, 2.147483647E+009D);
          break;
        case 51:
          checker = new EnumValueChecker(FillStyle.class);
          break;
        case 53:
          // Accepts only the integers 0 to 4.
          checker = new ZeroToFourChecker();
          break;
        case 54:
          // Accepts only the integers 0, 6, 7 and 8.
          checker = new ZeroSixToEightChecker();
          break;
        case 71:
          checker = new EnumValueChecker(EraType.class);
          break;
        case 72:
          checker = new EnumValueChecker(CalendarType.class);
          break;
        case 75:
          checker = new EnumValueChecker(DayOfWeekPosition.class);
          break;
        case 77:
          checker = new EnumValueChecker(StringFieldProperties.TextInterpretationType.class);
          break;
        case 78:
          checker = new EnumValueChecker(DayOfWeekEnclosure.class);
          break;
        case 80:
          checker = new RotationChecker();
          break;
        case 84:
          checker = new BitmaskChecker();
          break;
        case 90:
          checker = new EnumValueChecker(ReadingOrderType.class);
          break;
        case 94:
          checker = new EnumValueChecker(AdornmentProperties.AdornmentDrawingType.class);
          break;
        case 95:
          checker = new EnumValueChecker(ReportObjectProperties.HyperlinkType.class);
          break;
        case 96:
          checker = new EnumValueChecker(LineSpacingType.class);
          break;
        default:
          // An unlisted code trips the assertion and leaves no checker.
          CrystalAssert.assertTrue(false);
          break;
        }
      }
      catch (IllegalArgumentException ex) {
        // EnumValueChecker's constructor throws IllegalArgumentException when the enum class
        // cannot validate values; the error is printed and the formula goes on without a checker
        // instead of failing.
        CrystalAssert.assertTrue(false);

        System.err.println(ex);
        checker = null;
      }
    // Called even when checker is null, so the formula info always receives the checker chosen for
    // the current index.
    getFormulaInfo().setResultChecker(checker);
  }

  public FormatProperty getFormatProperty()
  {
    return this.formatProperty;
  }

  void setFormatProperty(FormatProperty formatProperty, FormatFormulaNameIndex nameIndex)
  {
    // A Java assert, checked only when the JVM runs with assertions enabled; nameIndex must be
    // non-null too, because setNameIndex asserts it.
    assert (null != formatProperty);
    this.formatProperty = formatProperty;

    setNameIndex(nameIndex);
  }

  public FieldDefinition getFieldDefinitionBeingFormatted()
  {
    return this.fieldBeingFormatted;
  }

  public static void setFieldDefinitionBeingFormatted(FormatFormulaFieldDefinition definition, FieldDefinition fieldBeingFormatted)
  {
    // Being static makes a null definition a no-op; a null field is ignored as well, so this
    // setter can replace the formatted field but never clear it.
    if ((definition == null) || (fieldBeingFormatted == null)) return;

    definition.fieldBeingFormatted = fieldBeingFormatted;
    definition.invalidateCode();
  }

  public ReportObject getReportObjectBeingFormatted()
  {
    return this.reportObjectBeingFormatted;
  }

  public static void setReportObjectBeingFormatted(FormatFormulaFieldDefinition definition, ReportObject reportObject)
  {
    // Unlike the field setter, this accepts a null object and stores it. When the new object
    // carries a field definition, the formatted field follows it; otherwise the previous formatted
    // field is kept.
    if (definition == null) return;

    definition.reportObjectBeingFormatted = reportObject;

    if ((reportObject != null) && (reportObject.hasFieldDefinition())) {
      definition.fieldBeingFormatted = reportObject.getFieldDefinition();
    }
    definition.invalidateCode();
  }

  // Validates results through the enum class's static isValidValue(int) method.
  private class EnumValueChecker
    implements FormulaInfo.ResultChecker
  {
    private Method validatorMethod;

    /**
     * Looks up isValidValue(int) by reflection and calls it once with 0 as a probe; lookup, access
     * or invocation failures become IllegalArgumentException, which updateResultChecker catches.
     */
    public EnumValueChecker(Class enumClass)
    {
      try
      {
        this.validatorMethod = enumClass.getMethod("isValidValue", new Class[] { Integer.TYPE });
        this.validatorMethod.invoke(null, new Object[] { new Integer(0) });
      } catch (NoSuchMethodException ex) {
        throw new IllegalArgumentException("Enum class '" + enumClass.getName() + "' has no 'isValidValue' method.");
      }
      catch (IllegalAccessException ex) {
        throw new IllegalArgumentException("Method '" + enumClass.getName() + ".isValidValue' cannot be called.");
      }
      catch (InvocationTargetException ex)
      {
        throw new IllegalArgumentException("Method '" + enumClass.getName() + ".isValidValue' threw an exception.");
      }
    }

    /**
     * Null results pass. A whole number passes when isValidValue returns true; a fraction or a
     * rejected value raises BadEnumFormulaResult. If the reflective call itself throws, the
     * assertion fires and the value is let through.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;

      if (numberValue.isIntegerValue()) {
        try {
          if (((Boolean)this.validatorMethod.invoke(null, new Object[] { new Integer(numberValue.getInt()) })).booleanValue()) {
            return;
          }
        } catch (Exception ex) {
          CrystalAssert.assertTrue(false);

          return;
        }
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class BitmaskChecker
    implements FormulaInfo.ResultChecker
  {
    private BitmaskChecker()
    {
    }

    /**
     * Accepts whole numbers that use only the two lowest bits: masking with 0xFFFFFFFC must leave
     * zero, so 0 to 3 pass, while 4 (binary 100) and -1 fail.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      if ((numberValue.isIntegerValue()) && ((numberValue.getInt() & 0xFFFFFFFC) == 0)) {
        return;
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class RoundingDigitsChecker
    implements FormulaInfo.ResultChecker
  {
    private RoundingDigitsChecker()
    {
    }

    /**
     * Fractions always fail; whole numbers pass only when RoundingType.isValidNDecimals accepts
     * them.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      if ((!numberValue.isIntegerValue()) || (!RoundingType.isValidNDecimals(numberValue.getInt())))
        throw new FormulaException(ReportDefinitionResources.getFactory(), "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class ZeroToFourChecker
    implements FormulaInfo.ResultChecker
  {
    private ZeroToFourChecker()
    {
    }

    /**
     * For example 2.5 or 5 raises BadEnumFormulaResult, and so does -1.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      if (numberValue.isIntegerValue()) {
        int i = numberValue.getInt();
        if ((i == 0) || (i == 1) || (i == 2) || (i == 3) || (i == 4))
          return;
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class ZeroSixToEightChecker
    implements FormulaInfo.ResultChecker
  {
    private ZeroSixToEightChecker()
    {
    }

    /**
     * For example 3 fails because it falls in the gap between 0 and 6.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      if (numberValue.isIntegerValue()) {
        int i = numberValue.getInt();
        if ((i == 0) || (i == 6) || (i == 7) || (i == 8))
          return;
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class DoubleRangeChecker
    implements FormulaInfo.ResultChecker
  {
    private double min;
    private double max;

    public DoubleRangeChecker(double min, double max)
    {
      this.min = min;
      this.max = max;
    }

    /**
     * The bounds are inclusive and compared as doubles, so fractions may pass; a failure raises
     * BadFormatFormulaResult rather than the enum message the other range checker uses.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      double d = numberValue.getDouble();
      if ((d >= this.min) && (d <= this.max)) {
        return;
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadFormatFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class IntRangeChecker
    implements FormulaInfo.ResultChecker
  {
    private int min;
    private int max;

    public IntRangeChecker(int min, int max)
    {
      this.min = min;
      this.max = max;
    }

    /**
     * The bounds are inclusive, but a non-integer such as 3.5 fails even when it lies inside the
     * range.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      if (numberValue.isIntegerValue()) {
        int i = numberValue.getInt();
        if ((i >= this.min) && (i <= this.max)) {
          return;
        }
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class RotationChecker
    implements FormulaInfo.ResultChecker
  {
    private RotationChecker()
    {
    }

    /**
     * Only 0, 90 and 270 pass; 180, 360 or negative angles are rejected.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      if (numberValue.isIntegerValue()) {
        int i = numberValue.getInt();
        if ((i == 0) || (i == 90) || (i == 270))
          return;
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  private class ColourChecker
    implements FormulaInfo.ResultChecker
  {
    private boolean allowNone;

    public ColourChecker(boolean allowNone)
    {
      this.allowNone = allowNone;
    }

    /**
     * Accepts whole numbers 0 to 16777215 (0xFFFFFF, 24 bits), plus -1 when allowNone is set; for
     * example 16777216 or -2 always fail with BadColourFormulaResult.
     */
    public void check(FormulaValue value) throws FormulaException {
      if (value == null) {
        return;
      }
      CrystalAssert.assertTrue(value instanceof NumberValue);
      NumberValue numberValue = (NumberValue)value;
      if (numberValue.isIntegerValue()) {
        int i = numberValue.getInt();
        if (((this.allowNone) && (i == -1)) || ((i >= 0) && (i <= 16777215))) {
          return;
        }
      }
      throw new FormulaException(ReportDefinitionResources.getFactory(), "BadColourFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
    }
  }

  /**
   * Registers this format formula with its field manager's formula fields, as
   * addFormatFormulaField does for a new one. A formula already registered is left as it is.
   */
  void register()
  {
    FieldManagerBase manager = getFieldManager();
    // Without a manager there is nothing to register into; the contains check keeps the list free
    // of duplicates.
    if (manager == null || manager.formulaFields.contains(this)) {
      return;
    }
    manager.formulaFields.add(this);
    // The by-name map is optional; when present it is keyed by the lower-cased base name, so names
    // that differ only in case share one entry.
    if (manager.formulaFieldsByName != null) {
      manager.formulaFieldsByName.put(getBaseName().toLowerCase(), this);
    }
  }
}

/*
 * Represents a format formula: a formula field tied to one format property, whose name, value type
 * and result checker all follow from its FormatFormulaNameIndex. applyNameIndex is the one place
 * that sets the index. From it, the name comes from FormulaNameManager, the value type from
 * getRequiredFormulaValueType, the value length is synced, and updateResultChecker installs a
 * checker, so all of these stay consistent. The public constructor, the typed copy constructor and
 * setFormatProperty all route the index through it. classify groups indexes into
 * FormatFormulaClassification values, and the inner checker classes test a formula's result,
 * throwing FormulaException with this formula's FormulaInfo. The static setters change the field
 * or report object being formatted and then call invalidateCode.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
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
import com.priterio.sdk.enums.YearType;

public class FormatFormulaFieldDefinition extends FormulaFieldDefinition implements RFCFormatFormulaFieldDefinition
{
	/**
	 * Sub-type codes of format formulas, by result type.
	 * 0 stands for no type.
	 */
	static final int noTypeCode = 0;
	/**
	 * getSubtype returns only these three codes or throws; no method shown here returns
	 * noTypeCode.
	 */
	static final int numberTypeCode = 22;
	static final int stringTypeCode = 23;
	static final int boolTypeCode = 24;
	
	/**
	 * Null until setFormatProperty or the typed copy constructor sets it;
	 * FormatFormulaFieldID.register gives up and returns false while it is null.
	 */
	private FormatProperty formatProperty;
	
	/**
	 * The index of this format formula's name.
	 */
	private FormatFormulaNameIndex formulaNameIndex;
	
	/**
	 * The field definition being formatted, may be null.
	 */
	private FieldDefinition fieldBeingFormatted;
	
	/**
	 * The ReportObject being formatted, if any.
	 */
	private ReportObject reportObjectBeingFormatted;
	
	

	/**
	 * @param fieldManager
	 * @param nameIndex A key into the FormulaNameManager, may be null
	 * @param fieldBeingFormatted the field for which this is a format formula
	 * @param reportObjectBeingFormatted the ReportObject (if any) being formatted.
	 */
	public FormatFormulaFieldDefinition(FieldManagerBase fieldManager, String name,
			FormatFormulaNameIndex nameIndex, FieldDefinition fieldBeingFormatted,
			ReportObject reportObjectBeingFormatted) {
		// The formatFormula type passed here is what any instance built without a name index
		// reports.
		super(fieldManager, name, FormulaType.formatFormula);
		if (nameIndex != null) {
			// A null index is skipped because applyNameIndex asserts non-null. Such a formula
			// keeps the formatFormula type given to super until setFormatProperty applies an index.
			applyNameIndex(nameIndex);
		}
		this.fieldBeingFormatted = fieldBeingFormatted;
		this.reportObjectBeingFormatted = reportObjectBeingFormatted;
	}

	/**
	 * Copy constructor.
	 * @param original
	 */
	FormatFormulaFieldDefinition(FormulaFieldDefinition original) {
		// Only the FormulaFieldDefinition part is copied, so index, format property and both
		// formatting targets stay null. Until setFormatProperty supplies an index,
		// getRequiredFormulaValueType gives string and classify gives GENERAL.
		super(original);
	}
	
	/**
	 * Copy constructor.
	 * @param original
	 */
	FormatFormulaFieldDefinition(FormatFormulaFieldDefinition original) {
		// The plain fields are assigned first; the index is not assigned directly but goes through
		// applyNameIndex below.
		super(original);
		this.formatProperty = original.formatProperty;
		this.fieldBeingFormatted = original.fieldBeingFormatted;
		this.reportObjectBeingFormatted = original.reportObjectBeingFormatted;
		// The clone's index starts null, so applyNameIndex sees a change and also sets the name,
		// value type, value length and result checker from the original's index.
		this.applyNameIndex(original.formulaNameIndex);
	}
	
	/**
	 * Clones the supplied FormatFormulaFieldDefinition.
	 * @param original The original definition to clone
	 * @return	a clone of the original, registered with the clone's field manager,
	 * or null if the original is null.
	 */
	static FormatFormulaFieldDefinition cloneDefinition (FormatFormulaFieldDefinition original) {
		// A null original yields null and nothing is registered.
		if (original == null) {
			return null;
		}
		FormatFormulaFieldDefinition clone = new FormatFormulaFieldDefinition(original);
		// The clone is added to the formula fields of its own fieldManager; without this step the
		// new definition would not be known to that manager.
		clone.fieldManager.addFormulaField(clone);
		return clone;
	}

	
	/* (non-Javadoc)
	 * @see com.dranetor.reports.reportdefinition.FormulaFieldDefinition#isFormatFormulaField()
	 */
	@Override
	public boolean isFormatFormulaField() {
		// Lets callers holding a FormulaFieldDefinition tell format formulas apart without an
		// instanceof check.
		return true;
	}

	/*
	 * Sub-type code derived from the formula's value type.
	 */
	@Override
	int getSubtype() {
		// Derived from the current value type, which applyNameIndex sets from the required type,
		// so each index maps to one of the three codes.
		FormulaValueType returnType = getFormulaValueType();
		// The value code of the type picks the code: the case returning boolTypeCode yields 24,
		// numberTypeCode 22, stringTypeCode 23; any other value type is an error.
		switch (returnType.value()) {
		case 6:
			return boolTypeCode;
		case 8:
			return numberTypeCode;
		case 11:
			return stringTypeCode;
		default:
			throw new IllegalStateException("Illegal format formula type: " + returnType);
		}
	}

	/**
     * Format formula fields have fixed result types, which depend on the
     * format formula name index.
	 * @see com.dranetor.reports.reportdefinition.FormulaFieldDefinition#getRequiredFormulaValueType()
	 */
	@Override
	public FormulaValueType getRequiredFormulaValueType() {
        // With no index there is no fixed type yet; string is used, matching the GENERAL
        // classification that classify gives for null.
        if (this.formulaNameIndex == null) {
            return FormulaValueType.string;
        }
		// Each index has one fixed result type. For example, index 53 gives number, index 89
		// (display string) gives string and index 59 gives bool.
		switch (this.formulaNameIndex.getValue()) {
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
			default:
				// Any value not listed in the three groups, for example 0, throws here.
				// applyNameIndex calls this method, so such an index also fails when applied.
				throw new IllegalArgumentException("Unknown format formula index: " + this.formulaNameIndex);
		}
	}


    /**
     * Return the classification of the supplied FormatFormulaNameIndex.
     * @param nameIndex A valid FormatFormulaNameIndex, or null.
     * @return the classification of the format formula
     */
    static FormatFormulaClassification classify (FormatFormulaNameIndex nameIndex) {
                
        if (nameIndex == null) {
            // No name index yet: use the most general classification
            return FormatFormulaClassification.GENERAL;
        }
        // The groups here differ from the value-type groups above. For example, index 59 is
        // bool-typed but classified SECTION, and FormatFormulaFieldID.register uses that result to
        // search Sections and Areas instead of report objects.
        switch (nameIndex.getValue()) {
            case 1:
                return FormatFormulaClassification.FIELD;
                    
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
                return FormatFormulaClassification.NUMBER;
                
            case 15:
                return FormatFormulaClassification.BOOLEAN;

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
                return FormatFormulaClassification.DATE_TIME;
                
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                return FormatFormulaClassification.TIME;
                
            case 34:
            case 35:
                return FormatFormulaClassification.DATE_TIME;

            case 37:
            case 38:
            case 39:
            case 40:
            case 80:
            case 96:
                // With assertions enabled these indexes raise AssertionError; without them they
                // fall back to GENERAL, the same result as a null index.
                assert (false);
                return FormatFormulaClassification.GENERAL;
                
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                return FormatFormulaClassification.BORDER;
                
            case 50:
            case 51:
            case 94:
                assert (false);
                return FormatFormulaClassification.GENERAL;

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
                return FormatFormulaClassification.COMMON;
                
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
                return FormatFormulaClassification.SECTION;
                
            case 69:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
                return FormatFormulaClassification.FONT;
                
            case 70:
            case 86:
                return FormatFormulaClassification.TEXT;

            case 77:
            case 90:
                return FormatFormulaClassification.PARAGRAPH;

            case 97:
            case 98:
            case 99:
                return FormatFormulaClassification.STRING;
                
            case 102:
                return FormatFormulaClassification.NUMERIC_RANGE;
                        
            default:
                // Unlisted values behave like the asserted groups above: AssertionError under -ea,
                // otherwise GENERAL.
                assert false;
                return FormatFormulaClassification.GENERAL;
        }
    }

    
    /**
	 * @return the FormatFormulaNameIndex of this formula, may be null
	 */
	FormatFormulaNameIndex getFormulaNameIndex() {
		// Package-private; FormatFormulaFieldID.register reads it to choose where to look for the
		// definition.
		return this.formulaNameIndex;
	}

	/**
	 * Whether this formula gives the display string (index 89). ValueGridFetchFieldValues
	 * evaluates such formulas in the grid cell's context.
	 */
	public boolean formatsDisplayString() {
		// Compares by reference with the constant, so a null index gives false rather than
		// throwing.
		return this.formulaNameIndex == FormatFormulaNameIndex.displayString;
	}

	/**
	 * Whether this formula gives the object's style sheet text (index 87, the SDK's cssClass), the
	 * text-valued report-object format formula that the display string, tool tip and hyperlink text
	 * checks beside this one leave out.
	 */
	public boolean formatsText() {
		return this.formulaNameIndex == FormatFormulaNameIndex.styleSheetText;
	}

	/**
	 * Whether this formula gives the tool tip text (index 58).
	 */
	public boolean formatsToolTipText() {
		return this.formulaNameIndex == FormatFormulaNameIndex.toolTipText;
	}

	/**
	 * Whether this formula gives the hyperlink text (index 76).
	 */
	public boolean formatsHyperlinkText() {
		return this.formulaNameIndex == FormatFormulaNameIndex.hyperlinkText;
	}

	/**
	 * Apply the supplied FormatFormulaNameIndex.
	 * The index is expected to be valid.
	 * @param nameIndex A valid FormatFormulaNameIndex
	 */
	private void applyNameIndex(FormatFormulaNameIndex nameIndex) {
            // Callers must pass a non-null index; the public constructor skips the call when the
            // index is null for this reason.
            assert (nameIndex != null);
			// The name is reset only when the index changes, so re-applying the same index through
			// setFormatProperty keeps the current name but still re-derives type and checker
			// below.
			if (this.formulaNameIndex != nameIndex) {
				this.formulaNameIndex = nameIndex;
				setName(FormulaNameManager.getFormulaName(this.formulaNameIndex));
			}
            
            // The value type of the formula follows its required result type.
			FormulaValueType requiredType = this.getRequiredFormulaValueType();
            setValueType(requiredType.toValueType());
            this.syncValueLength();
            
            // Also reads the new index, so it has to run after the assignment; for example, index
            // 48 installs a ColourChecker with fallback 0.
            updateResultChecker();
	}

    /** 
     * Update the ResultChecker, for validation of this formula's
     * return value, based on the FormatFormulaNameIndex.
     */
    private void updateResultChecker() {
        // Starts null and is always passed to setResultChecker at the end, so indexes without
        // checking, or a null index, clear any checker left from a previous index.
        FormulaInfo.ResultChecker resultChecker = null;
        if (this.formulaNameIndex != null)
        {
            try {
                // Only number-typed indexes get a checker, and each checks the integer the formula
                // returns. For example, index 17 gets an EnumChecker on DateOrder, while string
                // and bool indexes such as 89 or 59 get none.
                switch (this.formulaNameIndex.getValue())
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
                        // no result checking
                        break;
                
                    case 3:
                        // A result for index 3 must be an integer that EnumHelper accepts as a
                        // NegativeType value.
                        resultChecker = new EnumChecker(NegativeType.class);
                        break;
                
                    case 6:
                    case 38:
                    case 39:
                    case 40:
                    case 100:
                    case 102:
                        // Both bounds are inclusive: 0 and 10 pass, 11 or -1 fail, and 2.5 fails
                        // as a non-integer.
                        resultChecker = new IntRangeChecker(0, 10);
                        break;
                
                    case 7:
                        resultChecker = new RoundingChecker();
                        break;
                
                    case 8:
                        resultChecker = new EnumChecker(CurrencySymbolType.class);
                        break;
                
                    case 10:
                        resultChecker = new EnumChecker(CurrencyPosition.class);
                        break;
                
                    case 15:
                        resultChecker = new EnumChecker(BooleanOutputType.class);
                        break;
                
                    case 16:
                        resultChecker = new EnumChecker(DateSystemDefaultType.class);
                        break;
                
                    case 17:
                        resultChecker = new EnumChecker(DateOrder.class);
                        break;
                
                    case 18:
                        resultChecker = new EnumChecker(YearType.class);
                        break;
                
                    case 19:
                        resultChecker = new EnumChecker(MonthType.class);
                        break;
                
                    case 20:
                        resultChecker = new EnumChecker(DayType.class);
                        break;
                
                    case 23:
                        resultChecker = new EnumChecker(DayOfWeekType.class);
                        break;
                
                    case 25:
                        resultChecker = new EnumChecker(ClockType.class);
                        break;
                
                    case 26:
                        resultChecker = new EnumChecker(AMPMType.class);
                        break;
                
                    case 27:
                        resultChecker = new EnumChecker(HourType.class);
                        break;
                
                    case 28:
                        resultChecker = new EnumChecker(MinuteType.class);
                        break;
                
                    case 29:
                        resultChecker = new EnumChecker(SecondType.class);
                        break;
                
                    case 34:
                        resultChecker = new EnumChecker(DateTimeOrder.class);
                        break;
                
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                        resultChecker = new EnumChecker(LineStyle.class);
                        break;
                
                    case 48:
                    case 69:
                        // A result of -1 is replaced by 0 through modifyResult; any other value
                        // must lie in 0..0xffffff.
                        resultChecker = new ColourChecker(NumberValue.fromLong(0L));
                        break;
                
                    case 49:
                    case 68:
                        // Here the fallback is itself -1, so a result of -1 is returned as the
                        // NumberValue -1 instead of being rejected; -2 still throws.
                        resultChecker = new ColourChecker(NumberValue.fromLong(-1L));
                        break;
                
                    case 50:
                    case 81:
                        // The int bound widens to 2147483647.0, so any finite value from 0.0 up to
                        // that passes, including fractions such as 0.5.
                        resultChecker = new DoubleRangeChecker(0.0, Integer.MAX_VALUE);
                        break;
                
                    case 51:
                        resultChecker = new EnumChecker(FillStyle.class);
                        break;
                
                    case 53:
                        resultChecker = new FormatFormulaFieldDefinition.AlignmentChecker();
                        break;
                
                    case 71:
                        resultChecker = new EnumChecker(EraType.class);
                        break;
                
                    case 72:
                        resultChecker = new EnumChecker(CalendarType.class);
                        break;
                
                    case 75:
                        resultChecker = new EnumChecker(DayOfWeekPosition.class);
                        break;
                
                    case 77:
                        resultChecker = new EnumChecker(TextInterpretationType.class);
                        break;
                
                    case 78:
                        resultChecker = new EnumChecker(DayOfWeekEnclosure.class);
                        break;
                
                    case 80:
                        resultChecker = new RotationChecker();
                        break;
                
                    case 84:
                        resultChecker = new MaskChecker();
                        break;
                
                    case 88:
                        // With no fallback, -1 is out of range like any negative value and throws.
                        resultChecker = new ColourChecker(null);
                        break;
                
                    case 90:
                        resultChecker = new EnumChecker(ReadingOrderType.class);
                        break;
                
                    case 94:
                        resultChecker = new EnumChecker(AdornmentProperties.AdornmentDrawingType.class);
                        break;
                
                    case 95:
                        resultChecker = new EnumChecker(HyperlinkType.class);
                        break;
                
                    case 96:
                        resultChecker = new EnumChecker(LineSpacingType.class);
                        break;
                        
                    default:
                        // With assertions off the checker stays null, so an unlisted index gets no
                        // result checking.
                        assert (false);
                        break;                
                }
            } catch (IllegalArgumentException e) {
            	// Only IllegalArgumentException from building a checker is handled. With
            	// assertions off, it is printed to standard error and the formula is left without
            	// a checker instead of failing.
            	assert(false);
            	System.err.println(e);
            	resultChecker = null;
            }
        }
        // Always reached, whether a checker was built, skipped or dropped after an exception.
        this.getFormulaInfo().setResultChecker(resultChecker);
    }


    /**
     * Get the FormatProperty of this FormatFormulaFieldDefinition.
	 * @return null if not (yet) associated with a FormatProperty.
	 */
	public FormatProperty getFormatProperty() {
		// Set together with the name index in setFormatProperty, so a non-null property normally
		// comes with an applied index.
		return this.formatProperty;
	}
    
    /**
	 * @param formatProperty A FormatProperty, which is expected to be non-null.
	 */
	void setFormatProperty(FormatProperty formatProperty, FormatFormulaNameIndex formulaNameIndex) {
        // The property and index are set together, and the index goes through applyNameIndex, so
        // name, value type and checker follow the property. Callers must pass a non-null index as
        // well, because of the assertion in applyNameIndex.
        assert (null != formatProperty);
        this.formatProperty = formatProperty; 
        this.applyNameIndex(formulaNameIndex);
    }

    /**
	 * @see com.priterio.reportformulacomponent.RFCFormatFormulaFieldDefinition#getFieldDefinitionBeingFormatted()
	 */
	public RFCFieldDefinition getFieldDefinitionBeingFormatted() {
		// May be null; it is set by the constructor, the typed copy constructor and the two static
		// setters below.
		return this.fieldBeingFormatted;
	}

	/**
     * Sets the field being formatted, if both arguments are non-null.
	 * @param fieldBeingFormatted
	 */
	public static void setFieldDefinitionBeingFormatted(
            FormatFormulaFieldDefinition formatFormulaDefinition, FieldDefinition fieldBeingFormatted) {
		// A null in either argument makes the call do nothing, so this setter can't clear the
		// field; only setReportObjectBeingFormatted can change it in that way.
		if (formatFormulaDefinition != null  &&  fieldBeingFormatted != null) {
            formatFormulaDefinition.fieldBeingFormatted = fieldBeingFormatted;
            // The formula's code depends on the field being formatted, so it is invalidated after
            // each change.
            formatFormulaDefinition.invalidateCode();
        }
	}
    

    /**
	 * @return The ReportObject being formatted, if any
	 */
	public ReportObject getReportObjectBeingFormatted() {
		return this.reportObjectBeingFormatted;
	}

	/**
     * Sets the ReportObject being formatted; for a FieldObject the
     * field being formatted is updated too.
	 * @param reportObjectBeingFormatted
	 */
	public static void setReportObjectBeingFormatted(
            FormatFormulaFieldDefinition formatFormulaDefinition,
            ReportObject reportObjectBeingFormatted) {
		// A null report object is stored, clearing the current one, but leaves fieldBeingFormatted
		// as it was.
		if (formatFormulaDefinition != null) {
            formatFormulaDefinition.reportObjectBeingFormatted = reportObjectBeingFormatted;
            // Only a FieldObject supplies a field; for other report objects the previous
            // fieldBeingFormatted stays, so the two targets can come from different objects.
            if (reportObjectBeingFormatted instanceof FieldObject) {
                formatFormulaDefinition.fieldBeingFormatted = ((FieldObject)reportObjectBeingFormatted).getFieldDefinition();
            }
            // Called even if only the report object changed, so code built for the old target is
            // never kept.
            formatFormulaDefinition.invalidateCode();
        }
	}
    
	/**
     * Generic ResultChecker which checks a NumberValue is an integer within a range
     */
    private class IntRangeChecker implements FormulaInfo.ResultChecker {

        /**
         * Inclusive bounds of the accepted integer results.
         */
        private int minValue;
        private int maxValue;
        
        /**
         * @param minValue
         * @param maxValue
         */
        public IntRangeChecker(int minValue, int maxValue) {
            super();
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.dranetor.reports.formulas.FormulaInfo.ResultChecker#checkResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public void checkResult(FormulaValue value) throws FormulaException 
        {
            // A null result is accepted without checking, as in each checker here.
            if (value == null) {return;}
            // A non-number result trips the assertion under -ea; without it, the cast below throws
            // ClassCastException.
            assert (value instanceof NumberValue);
            NumberValue numberValue = (NumberValue)value;
            // isIntegerValue is tested first, so getInt is only compared for whole numbers; 3.0
            // would pass if isIntegerValue treats it as whole, 3.7 fails.
            if (!numberValue.isIntegerValue() ||
                (numberValue.getInt() < minValue  
                        || numberValue.getInt() > maxValue) )
            {
                    throw new FormulaException("JRC00001144", "", ReportDefinitionResources.getFactory(),
                                               "BadEnumFormulaResult", getFormulaInfo());
            }
        }
    }
    
    /**
     * Generic ResultChecker which checks a NumberValue is within a range
     */
    private class DoubleRangeChecker implements FormulaInfo.ResultChecker {

        /**
         * Bounds of the accepted numeric result, compared as doubles.
         */
        private double minValue;
        private double maxValue;
        
        /**
         * @param minValue
         * @param maxValue
         */
        public DoubleRangeChecker(double minValue, double maxValue) {
           super();
           this.minValue = minValue;
           this.maxValue = maxValue;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.dranetor.reports.formulas.FormulaInfo.ResultChecker#checkResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public void checkResult(FormulaValue value) throws FormulaException 
        {
            if (value == null) {return;}
            assert (value instanceof NumberValue);
            NumberValue numberValue = (NumberValue)value;
            double val =  numberValue.getDouble();
            // Written as a negated conjunction so that NaN, for which both comparisons are false,
            // is rejected along with out-of-range values.
            if (!(val >= minValue  && val <= maxValue))
            {
                throw new FormulaException("JRC00001143", "", ReportDefinitionResources.getFactory(),
                                               "BadFormatFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
            }
        }
    }

    
    /**
     * ResultChecker for Colour Formulae.
     * Result value must be an integer in the range 0..0xffffff.
     * 
     * If the fallbackValue is non-null and the result is -1,
     * the fallbackValue is substituted instead of throwing an exception.
     */
    private class ColourChecker implements FormulaInfo.ModifiableResultChecker {

        /**
         * Value returned in place of a -1 result; null means -1 is treated as out of range.
         */
        private NumberValue fallbackValue;

        public ColourChecker(NumberValue fallbackValue) {
            super();
            this.fallbackValue = fallbackValue;
        }
        
        /* (non-Javadoc)
         * @see com.dranetor.reports.formulas.FormulaInfo.ResultChecker#checkResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public void checkResult(FormulaValue value) throws FormulaException {
            modifyResult(value);
        }


        /* (non-Javadoc)
         * @see com.dranetor.reports.formulas.FormulaInfo.ModifiableResultChecker#modifyResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public FormulaValue modifyResult(FormulaValue value)
                throws FormulaException {
            // A null result passes through as null from both checkResult and modifyResult.
            if (value == null) {return null;}
            if (!(value instanceof NumberValue)) {
                assert (false): "numberValue is required.";
                return null;
            }
            NumberValue numberValue = (NumberValue)value;
            // Fractional results are rejected before the range test, because getInt would
            // otherwise truncate them.
            if (!numberValue.isIntegerValue()) {
                throw new FormulaException("JRC00001146", "", ReportDefinitionResources.getFactory(),
                                               "BadColourFormulaResult", getFormulaInfo());
            }
            
            int val =  numberValue.getInt();
            // The -1 test comes before the range test, so with a fallback a result of -1 never
            // reaches the negative-value rejection.
            if (this.fallbackValue != null && val == -1) {
                // The substituted value is returned to the caller through modifyResult;
                // checkResult ignores it.
                value = this.fallbackValue;
            } else if (val < 0  || val > 0xffffff)
            {
                throw new FormulaException("JRC00001146", "", ReportDefinitionResources.getFactory(),
                                               "BadColourFormulaResult", getFormulaInfo());
            }
            return value;
        }        
    }
    
    /**
     * This ResultChecker checks a NumberValue is legal to a value in an Enum class
     */
    private class EnumChecker implements FormulaInfo.ResultChecker 
    {
	    /**
	     * Raw Class because the generic bound lives only on the constructor; each value passed
	     * there is an enum implementing EnumValueProvider.
	     */
	    private final Class enumClass;

        /**
         * The bound makes the compiler reject any class that is not such an enum, so
         * EnumHelper.isValidValue always receives a suitable class.
         */
        public <E extends Enum<E> & EnumValueProvider> EnumChecker(Class<E> enumClass) 
        {
            super();
            this.enumClass = enumClass;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.dranetor.reports.formulas.FormulaInfo.ResultChecker#checkResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public void checkResult(FormulaValue value) throws FormulaException 
        {
            if (value == null) {return;}
            assert (value instanceof NumberValue);
            NumberValue numberValue = (NumberValue)value;
			// Both the integer check and EnumHelper's value check must pass; for example, 1.5
			// fails before EnumHelper is consulted.
			if (!numberValue.isIntegerValue() ||
				!EnumHelper.isValidValue(this.enumClass, numberValue.getInt()))
			{
				throw new FormulaException("JRC00001138", "", ReportDefinitionResources.getFactory(),
                                               "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
			}                
        }
    }
    
    /**
     * Accepts only whole-number rotations of 0, 90 or 270.
     */
    private class RotationChecker implements FormulaInfo.ResultChecker
    {
        public void checkResult (FormulaValue value) throws FormulaException {
        	if (value == null) {return;}
            assert (value instanceof NumberValue);
            NumberValue numberValue = (NumberValue)value;
            if (!numberValue.isIntegerValue())
            {
            	throw new FormulaException("JRC00001145", "", ReportDefinitionResources.getFactory(),
                                               "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
            }
            int val = numberValue.getInt();
            // Any other integer, for example 180 or -90, falls through to the exception below.
            if (val == 0 || val == 90 || val == 270) {return;}
            throw new FormulaException("JRC00001145", "", ReportDefinitionResources.getFactory(),
                    "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
        }
    }
    
    /**
     * Accepts only integers whose bits all lie in the lowest two bits.
     */
    private class MaskChecker implements FormulaInfo.ResultChecker
    {
        /*
         * (non-Javadoc)
         * 
         * @see com.dranetor.reports.formulas.FormulaInfo.ResultChecker#checkResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public void checkResult(FormulaValue value) throws FormulaException 
        {
            if (value == null) {return;}
            assert (value instanceof NumberValue);
            NumberValue numberValue = (NumberValue)value;
            // Masking with ~0x3 keeps every bit but the low two, so only 0 to 3 pass. For example,
            // 5 & ~3 is 4 and throws, and -1 keeps its high bits and throws too.
            if (!numberValue.isIntegerValue()||
            	(numberValue.getInt() & ~0x3) != 0)
			{
				throw new FormulaException("JRC00001139", "", ReportDefinitionResources.getFactory(),
                                               "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
			}                
        }    	
    }
    
    /**
     * Delegates the range rule for index 7 to RoundingType.isValidNDecimals.
     */
    private class RoundingChecker implements FormulaInfo.ResultChecker
    {
        /*
         * (non-Javadoc)
         * 
         * @see com.dranetor.reports.formulas.FormulaInfo.ResultChecker#checkResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public void checkResult(FormulaValue value) throws FormulaException 
        {
            if (value == null) {return;}
            assert (value instanceof NumberValue);
            NumberValue numberValue = (NumberValue)value;
            // A fractional result is rejected before the RoundingType check runs.
            if (!numberValue.isIntegerValue() ||
				!RoundingType.isValidNDecimals(numberValue.getInt()))
			{
				throw new FormulaException("JRC00001140", "", ReportDefinitionResources.getFactory(),
                                               "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
			}                
        }
    }
    
    /**
     * Accepts only the five AlignmentType values listed below.
     */
    private class AlignmentChecker implements FormulaInfo.ResultChecker
    {
        /*
         * (non-Javadoc)
         * 
         * @see com.dranetor.reports.formulas.FormulaInfo.ResultChecker#checkResult(com.dranetor.reports.common.value.FormulaValue)
         */
        public void checkResult(FormulaValue value) throws FormulaException 
        {
            if (value == null) {return;}
            assert (value instanceof NumberValue);
            NumberValue numberValue = (NumberValue)value;
            if (numberValue.isIntegerValue())
            {
            	int val = numberValue.getInt();
            	// Each constant is compared by its intValue, so the accepted numbers are whatever
            	// AlignmentType defines; a whole number that matches none of them falls through to
            	// the exception.
            	if (val == AlignmentType.defaultAligned.intValue()||
            		val == AlignmentType.left.intValue()||
            		val == AlignmentType.centred.intValue()||
            		val == AlignmentType.right.intValue()||
            		val == AlignmentType.justified.intValue())
                {
                	return;
                }
            }
            // exception because of one of the following
            //  - not an integer
            //  - not a valid alignment
            throw new FormulaException("JRC00001141", "", ReportDefinitionResources.getFactory(),
                                       "BadEnumFormulaResult", FormatFormulaFieldDefinition.this.getFormulaInfo());
        }	
    }
    
}

/*
 * Holds the formatting properties of one report object, such as suppression, horizontal alignment,
 * borders, hyperlinks, rotation, CSS class and position deltas, each keyed by a string constant
 * and able to carry a formula. Values and formulas live in the AttributeBase storage; this class
 * adds typed getters, `with` variants that go through the base class, and a raw `flags` integer
 * kept beside them. Two serialised layouts are handled: `writeProperties` and `readFieldsFrom` use
 * records 253/252 with a formula block, while `resolveFrom` and `populate` use a flat field
 * sequence with `BoxElement` formulas. Each writer and its reader must keep the same field order.
 * `parse` hands back the shared `DEFAULT` instance when what it reads carries no formulas and
 * equals it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.formatting.HorizontalAlignment;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashSet;
import java.util.Set;

/**
 * Formatting properties of a report object; each property may also be driven by a formula.
 */
public class FormatOptions extends AttributeBase
{
    /**
     * Property keys used for both the value and the formula stored in the base class; each one
     * must also be registered in `propertyKeys` below.
     */
    public static final String SUPPRESS = "suppress";
    public static final String HOR_ALIGNMENT = "horAlignment";
    public static final String KEEP_OBJECT_TOGETHER = "keepObjectTogether";
    public static final String CLOSE_BORDER = "closeBorder";
    public static final String EXPAND = "expand";
    public static final String TOOL_TIP = "toolTip";
    public static final String HYPERLINK_TEXT = "hyperlinkText";
    public static final String HYPERLINK_TYPE = "hyperlinkType";
    public static final String ROTATION = "rotation";
    public static final String CSS_CLASS = "cssClass";
    public static final String LOCKING = "locking";
    public static final String READ_ONLY = "readOnly";
    public static final String DISPLAY_STRING = "displayString";
    public static final String DELTA_X = "deltaX";
    public static final String DELTA_WIDTH = "deltaWidth";
    public static final String REPEAT_ON_HORIZONTAL_PAGES = "repeatOnHorizontalPages";
    public static final String GRAPHIC_LOCATION = "graphicLocation";

    /**
     * Raw integer carried through every load, store and copy without being interpreted in this
     * class; `equals` and `hashCode` do not read it.
     */
    private int flags;
    /**
     * Every property key of this class, filled once in the static block and returned as is by
     * `getPropertyNames`, so all instances share this one set.
     */
    public static final HashSet propertyKeys;
    /**
     * Shared instance that `parse` returns for records matching the defaults; `isDefault` checks
     * identity with it, and `setHighlightRule` asserts it is not modified.
     */
    private static final FormatOptions DEFAULT;
    
    static
    {
        // Built with the `true` constructor, so its defaults are the values that constructor sets.
        DEFAULT = new FormatOptions(true);
        DEFAULT.hasChanges();

        // The `add` call is an argument of `check`, so it runs every time whether or not the
        // assertion is enforced; `add` returns false only for a key string already present, so the
        // check catches two constants sharing one string.
        propertyKeys = new HashSet();
        int d = 1;
        CrystalAssert.check(propertyKeys.add(SUPPRESS), "key already exists");
        CrystalAssert.check(propertyKeys.add(HOR_ALIGNMENT), "key already exists");
        CrystalAssert.check(propertyKeys.add(KEEP_OBJECT_TOGETHER), "key already exists");
        CrystalAssert.check(propertyKeys.add(CLOSE_BORDER), "key already exists");
        CrystalAssert.check(propertyKeys.add(EXPAND), "key already exists");
        CrystalAssert.check(propertyKeys.add(TOOL_TIP), "key already exists");
        CrystalAssert.check(propertyKeys.add(HYPERLINK_TEXT), "key already exists");
        CrystalAssert.check(propertyKeys.add(HYPERLINK_TYPE), "key already exists");
        CrystalAssert.check(propertyKeys.add(ROTATION), "key already exists");
        CrystalAssert.check(propertyKeys.add(CSS_CLASS), "key already exists");
        CrystalAssert.check(propertyKeys.add(LOCKING), "key already exists");
        CrystalAssert.check(propertyKeys.add(READ_ONLY), "key already exists");
        CrystalAssert.check(propertyKeys.add(DISPLAY_STRING), "key already exists");
        CrystalAssert.check(propertyKeys.add(DELTA_X), "key already exists");
        CrystalAssert.check(propertyKeys.add(DELTA_WIDTH), "key already exists");
        CrystalAssert.check(propertyKeys.add(REPEAT_ON_HORIZONTAL_PAGES), "key already exists");
        CrystalAssert.check(propertyKeys.add(GRAPHIC_LOCATION), "key already exists");
    }

    /**
     * Same as `FormatOptions(true)`, so the default values are filled in.
     */
    public FormatOptions()
    {
        this(true);
    }

    /**
     * With `b` false no property is set here, leaving the object empty for a caller such as a copy
     * or a loader to fill.
     */
    public FormatOptions(boolean b)
    {
        // Only these eight properties get explicit defaults; the rest keep whatever the base class
        // returns for an unset key.
        if (b)
        {
            setIntProperty(HOR_ALIGNMENT, 0);
            setBooleanProperty(KEEP_OBJECT_TOGETHER, true);
            setIntProperty(HYPERLINK_TYPE, HyperlinkType.UNDEFINED_ID);
            setStringProperty(DISPLAY_STRING, "");
            setBooleanProperty(CLOSE_BORDER, true);
            setDoubleProperty(DELTA_X, 0.0);
            setDoubleProperty(DELTA_WIDTH, 0.0);
            setBooleanProperty(REPEAT_ON_HORIZONTAL_PAGES, false);
        }
    }

    /**
     * Copies the values and formulas of `formatoptions` through `copyFrom`, then `flags`, which
     * the base class does not hold.
     */
    public FormatOptions(FormatOptions formatoptions)
    {
        copyFrom(formatoptions);
        flags = formatoptions.flags;
    }

    /**
     * Maps a property key to a PropertyKind: boolean-valued keys give `none`, integer-valued keys
     * give `text`, string-valued keys give `time`, and any other key, including DELTA_X,
     * DELTA_WIDTH or an unknown string, gives `bool`. A null `s` throws NullPointerException on
     * the first `equals`.
     */
    public PropertyKind getPropertyType(String s)
    {
        // The seven keys stored through `setBooleanProperty`.
        if (s.equals(SUPPRESS) || s.equals(KEEP_OBJECT_TOGETHER) || s.equals(CLOSE_BORDER) || s.equals(EXPAND) || s.equals(LOCKING) || s.equals(READ_ONLY) || s.equals(REPEAT_ON_HORIZONTAL_PAGES))
            return PropertyKind.none;
        // The three keys stored as integers; alignment and hyperlink type hold enum codes.
        if (s.equals(HOR_ALIGNMENT) || s.equals(HYPERLINK_TYPE) || s.equals(ROTATION))
            return PropertyKind.text;
        // The five keys stored through `setStringProperty`.
        if (s.equals(TOOL_TIP) || s.equals(HYPERLINK_TEXT) || s.equals(CSS_CLASS) || s.equals(DISPLAY_STRING) || s.equals(GRAPHIC_LOCATION))
            return PropertyKind.time;
        else
            return PropertyKind.bool;
    }

    /**
     * Returns the shared static set itself, so a change made through it is seen by all instances.
     */
    final Set getPropertyNames()
    {
        return propertyKeys;
    }

    /**
     * Returns false without touching anything when `s` is not a key of this class; otherwise it
     * may set EXPAND and then hands the call on to the base class, whose result it returns.
     */
    protected boolean setHighlightRule(String s, GroupFormulaInfo groupformulainfo, ReportDocument2 reportdocument, ConnectionTarget connectiontarget)
    {
        // The shared DEFAULT instance must stay unchanged, since `parse` hands it to many objects.
        com.jalrolor.reports.common.asserts.CrystalAssert.check(!isDefault(), "should not change default properties");
        // An unknown key is rejected here before any side effect.
        if (!propertyKeys.contains(s))
            return false;
        // A graphic location without its own formula makes the object expand.
        if (s.equals(GRAPHIC_LOCATION) && groupformulainfo != null && groupformulainfo.name != null && groupformulainfo.name.length() > 0)
        {
            // Reads the formula already stored for GRAPHIC_LOCATION; EXPAND is set to true only
            // when that formula is missing or has empty text. The test runs before the base call,
            // so it sees the state from before this call.
            FormulaField formulaField = getFormula(GRAPHIC_LOCATION);
            if (formulaField == null || formulaField.getText().length() == 0)
                setBooleanProperty(EXPAND, true);
        }
        // The base class applies the rule after the local EXPAND adjustment above.
        return super.setHighlightRule(s, groupformulainfo, reportdocument, connectiontarget);
    }

    /**
     * Like the other plain getters, this reads the stored value through the base class and does
     * not evaluate any formula attached to the key.
     */
    public boolean isSuppressed()
    {
        return getBoolean2(SUPPRESS);
    }

    /**
     * Like every `with` method here, this delegates to the base class and casts the result; the
     * cast throws ClassCastException if the base ever yields another type, so the base must
     * produce a FormatOptions for this class.
     */
    FormatOptions withSuppressed(boolean suppressFlag)
    {
        return (FormatOptions) withBoolean(SUPPRESS, suppressFlag);
    }

    /**
     * Alignment is stored as an integer code and turned back into a HorizontalAlignment on each
     * read.
     */
    public HorizontalAlignment getHorAlignment()
    {
        return HorizontalAlignment.fromCode(getInt2(HOR_ALIGNMENT));
    }

    FormatOptions withHorAlignment(HorizontalAlignment alignment)
    {
        return (FormatOptions) withInt(HOR_ALIGNMENT, alignment.getCode());
    }

    public boolean isKeepObjectTogether()
    {
        return getBoolean2(KEEP_OBJECT_TOGETHER);
    }

    FormatOptions withKeepObjectTogether(boolean keepTogether)
    {
        return (FormatOptions) withBoolean(KEEP_OBJECT_TOGETHER, keepTogether);
    }

    public boolean isCloseBorder()
    {
        return getBoolean2(CLOSE_BORDER);
    }

    FormatOptions withCloseBorder(boolean closeBorderFlag)
    {
        return (FormatOptions) withBoolean(CLOSE_BORDER, closeBorderFlag);
    }

    public boolean isExpand()
    {
        return getBoolean2(EXPAND);
    }

    FormatOptions withExpand(boolean expandFlag)
    {
        return (FormatOptions) withBoolean(EXPAND, expandFlag);
    }

    public String getToolTip()
    {
        return getString2(TOOL_TIP);
    }

    FormatOptions withToolTip(String newToolTip)
    {
        return (FormatOptions) withString(TOOL_TIP, newToolTip);
    }

    public String getHyperlinkText()
    {
        return getString2(HYPERLINK_TEXT);
    }

    FormatOptions withHyperlinkText(String newHyperlinkText)
    {
        return (FormatOptions) withString(HYPERLINK_TEXT, newHyperlinkText);
    }

    /**
     * The stored code goes through `HyperlinkType.fromCode`, so a code outside 0 to 12 trips the
     * assertion there.
     */
    public FormatOptions.HyperlinkType getHyperlinkType()
    {
        return FormatOptions.HyperlinkType.fromCode(getInt2(HYPERLINK_TYPE));
    }

    FormatOptions withHyperlinkType(FormatOptions.HyperlinkType newHyperlinkType)
    {
        return (FormatOptions) withInt(HYPERLINK_TYPE, newHyperlinkType.getCode());
    }

    public int getRotation()
    {
        return getInt2(ROTATION);
    }

    FormatOptions withRotation(int newRotation)
    {
        return (FormatOptions) withInt(ROTATION, newRotation);
    }

    public String getCssClass()
    {
        return getString2(CSS_CLASS);
    }

    FormatOptions withCssClass(String newCssClass)
    {
        return (FormatOptions) withString(CSS_CLASS, newCssClass);
    }

    public boolean isLocking()
    {
        return getBoolean2(LOCKING);
    }

    FormatOptions withLocking(boolean lockingFlag)
    {
        return (FormatOptions) withBoolean(LOCKING, lockingFlag);
    }

    public boolean isReadOnly()
    {
        return getBoolean2(READ_ONLY);
    }

    FormatOptions withReadOnly(boolean readOnlyFlag)
    {
        return (FormatOptions) withBoolean(READ_ONLY, readOnlyFlag);
    }

    public String getDisplayString()
    {
        return getString2(DISPLAY_STRING);
    }

    FormatOptions withDisplayString(String newDisplayString)
    {
        return (FormatOptions) withString(DISPLAY_STRING, newDisplayString);
    }

    public double getDeltaX()
    {
        return getDouble2(DELTA_X);
    }

    FormatOptions withDeltaX(double deltaX)
    {
        return (FormatOptions) withDouble(DELTA_X, deltaX);
    }

    public double getDeltaWidth()
    {
        return getDouble2(DELTA_WIDTH);
    }

    FormatOptions withDeltaWidth(double deltaWidth)
    {
        return (FormatOptions) withDouble(DELTA_WIDTH, deltaWidth);
    }

    public String getGraphicLocation()
    {
        return getString2(GRAPHIC_LOCATION);
    }

    FormatOptions withGraphicLocation(String newGraphicLocation)
    {
        return (FormatOptions) withString(GRAPHIC_LOCATION, newGraphicLocation);
    }

    public boolean isRepeatOnHorizontalPages()
    {
        return getBoolean2(REPEAT_ON_HORIZONTAL_PAGES);
    }

    FormatOptions withRepeatOnHorizontalPages(boolean repeatFlag)
    {
        return (FormatOptions) withBoolean(REPEAT_ON_HORIZONTAL_PAGES, repeatFlag);
    }

    /**
     * The formula getters return the FormulaAttribute stored under the same key as the value, or
     * null when none was set.
     */
    public FormulaAttribute getSuppressFormula()
    {
        return getFormula(SUPPRESS);
    }

    FormatOptions withSuppressFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(SUPPRESS, attrib);
    }

    public FormulaAttribute getHorAlignmentFormula()
    {
        return getFormula(HOR_ALIGNMENT);
    }

    FormatOptions withHorAlignmentFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(HOR_ALIGNMENT, attrib);
    }

    public FormulaAttribute getKeepObjectTogetherFormula()
    {
        return getFormula(KEEP_OBJECT_TOGETHER);
    }

    FormatOptions withKeepObjectTogetherFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(KEEP_OBJECT_TOGETHER, attrib);
    }

    public FormulaAttribute getCloseBorderFormula()
    {
        return getFormula(CLOSE_BORDER);
    }

    FormatOptions withCloseBorderFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(CLOSE_BORDER, attrib);
    }

    public FormulaAttribute getExpandFormula()
    {
        return getFormula(EXPAND);
    }

    FormatOptions withExpandFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(EXPAND, attrib);
    }

    public FormulaAttribute getToolTipFormula()
    {
        return getFormula(TOOL_TIP);
    }

    FormatOptions withToolTipFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(TOOL_TIP, attrib);
    }

    public FormulaAttribute getHyperlinkTextFormula()
    {
        return getFormula(HYPERLINK_TEXT);
    }

    FormatOptions withHyperlinkTextFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(HYPERLINK_TEXT, attrib);
    }

    public FormulaAttribute getRotationFormula()
    {
        return getFormula(ROTATION);
    }

    FormatOptions withRotationFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(ROTATION, attrib);
    }

    public FormulaAttribute getCssClassFormula()
    {
        return getFormula(CSS_CLASS);
    }

    FormatOptions withCssClassFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(CSS_CLASS, attrib);
    }

    public FormulaAttribute getDisplayStringFormula()
    {
        return getFormula(DISPLAY_STRING);
    }

    FormatOptions withDisplayStringFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(DISPLAY_STRING, attrib);
    }

    public FormulaAttribute getDeltaXFormula()
    {
        return getFormula(DELTA_X);
    }

    FormatOptions withDeltaXFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(DELTA_X, attrib);
    }

    public FormulaAttribute getDeltaWidthFormula()
    {
        return getFormula(DELTA_WIDTH);
    }

    FormatOptions withDeltaWidthFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(DELTA_WIDTH, attrib);
    }

    public FormulaAttribute getGraphicLocationFormula()
    {
        return getFormula(GRAPHIC_LOCATION);
    }

    FormatOptions withGraphicLocationFormula(FormulaAttribute attrib)
    {
        return (FormatOptions) withFormula(GRAPHIC_LOCATION, attrib);
    }

    /**
     * Applies the overrides carried by `printrecord` through the base class and casts the result
     * back to FormatOptions.
     */
    public FormatOptions applyFormat(PrintRecord printrecord)
        throws ChangeException
    {
        return (FormatOptions) withOverrides(printrecord);
    }

    /**
     * Factory used by the base class; `flag` goes straight to the constructor, so true yields the
     * eight default values.
     */
    AttributeBase newInstance(boolean flag)
    {
        return new FormatOptions(flag);
    }

    /**
     * Builds a bit mask of the properties whose value differs from `attributebase` and stores it
     * as the defaults vector. Bits: 1 suppressed, 2 close border, 4 expand, 8 alignment, 0x10
     * rotation, 0x20 CSS class, 0x40 delta X, 0x80 delta width. For example, if only suppression
     * and expand differ, the mask is 1 | 4 = 5.
     */
    void copyStateFrom(AttributeBase attributebase)
    {
        // The cast throws ClassCastException unless `attributebase` is a FormatOptions.
        FormatOptions formatoptions = (FormatOptions) attributebase;
        int i = 0;
        if (isSuppressed() != formatoptions.isSuppressed())
            i |= 1;
        if (isCloseBorder() != formatoptions.isCloseBorder())
            i |= 2;
        if (isExpand() != formatoptions.isExpand())
            i |= 4;
        if (getHorAlignment() != formatoptions.getHorAlignment())
            i |= 8;
        if (getRotation() != formatoptions.getRotation())
            i |= 0x10;
        // Calls `equals` on this object's CSS class string, so that string must not be null.
        if (!getCssClass().equals(formatoptions.getCssClass()))
            i |= 0x20;
        // Doubles are compared exactly, so 0.0 and 0.0000001 count as different.
        if (getDeltaX() != formatoptions.getDeltaX())
            i |= 0x40;
        if (getDeltaWidth() != formatoptions.getDeltaWidth())
            i |= 0x80;
        // The mask replaces the stored vector; `equals` and `hashCode` both read it, so it affects
        // identity comparisons.
        setDefaultsVector(i);
    }

    /**
     * Writes the record layout read back by `readFieldsFrom`: two nested record headers, the fixed
     * fields, then a block of fourteen formula slots. Field order and count must match the reader
     * exactly, since the reader relies on position and on the bytes left in the record.
     */
    void writeProperties(ITslvOutputRecordArchive writer, ReportDocument2 reportdocument)
        throws ReportException, ArchiveException
    {
        // Record 253 wraps record 252; `readFieldsFrom` loads the same two ids in the same order.
        writer.startRecord(253, 1792, 4);
        writer.startRecord(252, 1792, 4);
        // Suppression and close border are stored negated; `readFieldsFrom` negates them again on
        // load, so a round trip keeps the value.
        writer.storeBoolean(!isSuppressed());
        writer.storeInt8u(getHorAlignment().getCode());
        // This slot always holds the UNDEFINED code; the reader consumes the matching integer
        // after alignment and does not keep it.
        writer.storeInt8u(FormatOptions.HyperlinkType.UNDEFINED_ID);
        writer.storeBoolean(isKeepObjectTogether());
        writer.storeBoolean(!isCloseBorder());
        writer.storeBoolean(isExpand());
        // Placeholder string in the slot the reader reads and throws away right after EXPAND.
        writer.storeString("");
        // The fields from here on are the ones the reader loads only while bytes remain in the
        // record.
        writer.storeString(getHyperlinkText());
        writer.storeInt32(getRotation());
        writer.storeString(getCssClass());
        writer.storeBoolean(isLocking());
        writer.storeBoolean(isReadOnly());
        writer.storeString(getToolTip());
        writer.storeInt8u(getHyperlinkType().getCode());
        // `flags` is written unchanged and is read back into the same field.
        writer.storeInt32(flags);
        writer.storeBoolean(isRepeatOnHorizontalPages());
        // Display string, delta X, delta width and graphic location have no fixed field; only
        // their formulas are written below, and the reader resets their values to 0 or "".
        writer.nestedBlock();
        // The definition root must be an AttributeCodec, or the cast throws ClassCastException.
        AttributeCodec codec = (AttributeCodec) reportdocument.getDefinitionRoot();
        codec.writeFormula(getSuppressFormula(), writer);
        codec.writeFormula(getHorAlignmentFormula(), writer);
        // Empty third slot that keeps positions aligned with the reader, which reads and ignores
        // the third formula.
        codec.writeFormula(null, writer);
        codec.writeFormula(getKeepObjectTogetherFormula(), writer);
        codec.writeFormula(getCloseBorderFormula(), writer);
        codec.writeFormula(getExpandFormula(), writer);
        codec.writeFormula(getToolTipFormula(), writer);
        codec.writeFormula(getHyperlinkTextFormula(), writer);
        codec.writeFormula(getRotationFormula(), writer);
        codec.writeFormula(getCssClassFormula(), writer);
        codec.writeFormula(getDisplayStringFormula(), writer);
        codec.writeFormula(getDeltaXFormula(), writer);
        codec.writeFormula(getDeltaWidthFormula(), writer);
        codec.writeFormula(getGraphicLocationFormula(), writer);
        // Closes the formula block; the reader calls `nestedBlock` at the same point.
        writer.nestedBlock();
    }

    /**
     * Writes the flat layout that `populate` reads: the fixed fields without the placeholder
     * integer and string used by `writeProperties`, then thirteen formulas through
     * `BoxElement.writeParent` in the same order as `populate`.
     */
    void resolveFrom(ITslvOutputRecordArchive xmlwriter)
        throws ReportException, ArchiveException
    {
        // Suppression and close border are negated here too, matching the negation in `populate`.
        xmlwriter.storeBoolean(!isSuppressed());
        xmlwriter.storeInt8u(getHorAlignment().getCode());
        xmlwriter.storeBoolean(isKeepObjectTogether());
        xmlwriter.storeBoolean(!isCloseBorder());
        xmlwriter.storeBoolean(isExpand());
        xmlwriter.storeString(getHyperlinkText());
        xmlwriter.storeInt32(getRotation());
        xmlwriter.storeString(getCssClass());
        xmlwriter.storeBoolean(isLocking());
        xmlwriter.storeBoolean(isReadOnly());
        xmlwriter.storeString(getToolTip());
        xmlwriter.storeInt8u(getHyperlinkType().getCode());
        xmlwriter.storeInt32(flags);
        xmlwriter.storeBoolean(isRepeatOnHorizontalPages());
        // No empty slot in this sequence: `populate` reads exactly thirteen formulas in this
        // order.
        BoxElement.writeParent(xmlwriter, getSuppressFormula());
        BoxElement.writeParent(xmlwriter, getHorAlignmentFormula());
        BoxElement.writeParent(xmlwriter, getKeepObjectTogetherFormula());
        BoxElement.writeParent(xmlwriter, getCloseBorderFormula());
        BoxElement.writeParent(xmlwriter, getExpandFormula());
        BoxElement.writeParent(xmlwriter, getToolTipFormula());
        BoxElement.writeParent(xmlwriter, getHyperlinkTextFormula());
        BoxElement.writeParent(xmlwriter, getRotationFormula());
        BoxElement.writeParent(xmlwriter, getCssClassFormula());
        BoxElement.writeParent(xmlwriter, getDisplayStringFormula());
        BoxElement.writeParent(xmlwriter, getDeltaXFormula());
        BoxElement.writeParent(xmlwriter, getDeltaWidthFormula());
        BoxElement.writeParent(xmlwriter, getGraphicLocationFormula());
    }

    /**
     * Reads the flat layout written by `resolveFrom`, field by field with no length checks, so the
     * input must hold every field. Delta X, delta width and graphic location have no stored values
     * and are reset to 0.0, 0.0 and "".
     */
    void populate(ITslvInputRecordArchive reportdatareader, FormulaContext2 formulacontext)
        throws ReportException, ArchiveException
    {
        setBooleanProperty(SUPPRESS, !reportdatareader.loadBoolean());
        // The code passes through HorizontalAlignment and back, so the stored integer is whatever
        // `fromCode(...).getCode()` yields for the loaded one.
        setIntProperty(HOR_ALIGNMENT, HorizontalAlignment.fromCode(reportdatareader.loadInt32()).getCode());
        setBooleanProperty(KEEP_OBJECT_TOGETHER, reportdatareader.loadBoolean());
        setBooleanProperty(CLOSE_BORDER, !reportdatareader.loadBoolean());
        setBooleanProperty(EXPAND, reportdatareader.loadBoolean());
        setStringProperty(HYPERLINK_TEXT, reportdatareader.loadString());
        setIntProperty(ROTATION, reportdatareader.readRotation());
        setStringProperty(CSS_CLASS, reportdatareader.loadString());
        setBooleanProperty(LOCKING, reportdatareader.loadBoolean());
        setBooleanProperty(READ_ONLY, reportdatareader.loadBoolean());
        setStringProperty(TOOL_TIP, reportdatareader.loadString());
        setIntProperty(HYPERLINK_TYPE, FormatOptions.HyperlinkType.fromCode(reportdatareader.loadInt32()).getCode());
        // These defaults are set between the tool tip and the flags because the stream holds no
        // values for them; the stream position is unchanged.
        setDoubleProperty(DELTA_X, 0.0);
        setDoubleProperty(DELTA_WIDTH, 0.0);
        setStringProperty(GRAPHIC_LOCATION, "");
        flags = reportdatareader.loadInt32();
        setBooleanProperty(REPEAT_ON_HORIZONTAL_PAGES, reportdatareader.loadBoolean());
        Object obj = null;
        // Formulas come in the order `resolveFrom` writes them; a null from `readParent` leaves
        // that key without a formula.
        setFormula(SUPPRESS, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(HOR_ALIGNMENT, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(KEEP_OBJECT_TOGETHER, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(CLOSE_BORDER, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(EXPAND, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(TOOL_TIP, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(HYPERLINK_TEXT, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(ROTATION, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(CSS_CLASS, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(DISPLAY_STRING, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(DELTA_X, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(DELTA_WIDTH, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
        setFormula(GRAPHIC_LOCATION, (FormulaAttribute) BoxElement.readParent(reportdatareader, formulacontext, null));
    }

    /**
     * Reads a fresh FormatOptions from the record layout. The shared DEFAULT is returned only when
     * no formula was read and every compared value matches; the formula test is needed because
     * `equals` does not look at formulas. A caller must not change the result in place, since it
     * may be the shared instance.
     */
    static FormatOptions parse(ITslvInputRecordArchive reader, ReportDocument2 reportdocument)
        throws ReportException, ArchiveException
    {
        // The no-argument constructor fills the eight default values, so fields missing from an
        // older record keep those values.
        FormatOptions formatoptions = new FormatOptions();
        // Share the default instance when nothing read differs from it.
        if (!formatoptions.readFieldsFrom(reader, reportdocument) && formatoptions.equals(DEFAULT))
            return DEFAULT;
        else
            return formatoptions;
    }

    /**
     * Compares identity, so a separate instance holding equal values is still not the default.
     */
    public boolean isDefault()
    {
        return this == DEFAULT;
    }

    /**
     * Fills this object from the record layout written by `writeProperties` and returns true when
     * at least one formula was present. Fields and formulas past a fixed prefix are read only
     * while `getNBytesLeftInRecord` is positive, so shorter records leave the remaining properties
     * unchanged.
     */
    final boolean readFieldsFrom(ITslvInputRecordArchive reader, ReportDocument2 reportdocument)
        throws ReportException, ArchiveException
    {
        // Opens the same two records the writer starts, 253 then 252, in that order.
        reader.loadRecord(253, 1792, 101);
        reader.loadRecord(252, 1792, 101);
        setBooleanProperty(SUPPRESS, !reader.loadBoolean());
        int alignmentCode = reader.loadInt32();
        // Codes outside 0 to 4 become 0; for example a stored 7 is read as alignment code 0.
        if (alignmentCode < 0 || alignmentCode > 4)
            alignmentCode = 0;
        setIntProperty(HOR_ALIGNMENT, HorizontalAlignment.fromCode(alignmentCode).getCode());
        // Consumes the integer that follows alignment so later fields line up; the value read is
        // not kept.
        alignmentCode = reader.loadInt32();
        setBooleanProperty(KEEP_OBJECT_TOGETHER, reader.loadBoolean());
        setBooleanProperty(CLOSE_BORDER, !reader.loadBoolean());
        setBooleanProperty(EXPAND, reader.loadBoolean());
        // Consumes the string slot that the writer fills with "".
        reader.loadString();
        // Later fields are only present in newer records.
        if (reader.getNBytesLeftInRecord() > 0)
            setStringProperty(HYPERLINK_TEXT, reader.loadString());
        // Each of these checks lets a record stop after any field; the first missing field ends
        // the reads because every later check also sees zero bytes left.
        if (reader.getNBytesLeftInRecord() > 0)
            setIntProperty(ROTATION, reader.readRotation());
        if (reader.getNBytesLeftInRecord() > 0)
            setStringProperty(CSS_CLASS, reader.loadString());
        if (reader.getNBytesLeftInRecord() > 0)
            setBooleanProperty(LOCKING, reader.loadBoolean());
        if (reader.getNBytesLeftInRecord() > 0)
            setBooleanProperty(READ_ONLY, reader.loadBoolean());
        if (reader.getNBytesLeftInRecord() > 0)
            setStringProperty(TOOL_TIP, reader.loadString());
        if (reader.getNBytesLeftInRecord() > 0)
            setIntProperty(HYPERLINK_TYPE, FormatOptions.HyperlinkType.fromCode(reader.loadInt32()).getCode());
        // `flags` keeps its previous value, 0 for a fresh object, when the record ends before it.
        if (reader.getNBytesLeftInRecord() > 0)
            flags = reader.loadInt32();
        if (reader.getNBytesLeftInRecord() > 0)
            setBooleanProperty(REPEAT_ON_HORIZONTAL_PAGES, reader.loadBoolean());
        // Set unconditionally because the fixed fields never carry these three values.
        setDoubleProperty(DELTA_X, 0.0);
        setDoubleProperty(DELTA_WIDTH, 0.0);
        setStringProperty(GRAPHIC_LOCATION, "");
        // Moves into the formula block the writer opens with its first `nestedBlock`.
        reader.nestedBlock();
        // The definition root must be an AttributeCodec, or the cast throws ClassCastException.
        AttributeCodec codec = (AttributeCodec) reportdocument.getDefinitionRoot();
        Object obj = null;
        // Becomes true once any slot yields a non-null formula; `parse` uses it to decide whether
        // DEFAULT may be shared.
        boolean hasFormulas = false;
        // Each formula read is stored under its key, even when null, which clears any formula
        // there; a non-null one is also given its ReportObjectProperty value through
        // `setFormulaText`.
        FormulaAttribute formulaattribute = (FormulaAttribute) codec.readFormula(reader);
        setFormula(SUPPRESS, formulaattribute);
        if (formulaattribute != null)
        {
            formulaattribute.setFormulaText(ReportObjectProperty.Suppress);
            hasFormulas = true;
        }
        formulaattribute = (FormulaAttribute) codec.readFormula(reader);
        setFormula(HOR_ALIGNMENT, formulaattribute);
        if (formulaattribute != null)
        {
            formulaattribute.setFormulaText(ReportObjectProperty.HorAlignment);
            hasFormulas = true;
        }
        // Third slot consumed and ignored; the writer always puts null there.
        codec.readFormula(reader);
        formulaattribute = (FormulaAttribute) codec.readFormula(reader);
        setFormula(KEEP_OBJECT_TOGETHER, formulaattribute);
        if (formulaattribute != null)
        {
            formulaattribute.setFormulaText(ReportObjectProperty.KeepObjectTogether);
            hasFormulas = true;
        }
        formulaattribute = (FormulaAttribute) codec.readFormula(reader);
        setFormula(CLOSE_BORDER, formulaattribute);
        if (formulaattribute != null)
        {
            formulaattribute.setFormulaText(ReportObjectProperty.CloseBorder);
            hasFormulas = true;
        }
        formulaattribute = (FormulaAttribute) codec.readFormula(reader);
        setFormula(EXPAND, formulaattribute);
        if (formulaattribute != null)
        {
            formulaattribute.setFormulaText(ReportObjectProperty.Expand);
            hasFormulas = true;
        }
        formulaattribute = (FormulaAttribute) codec.readFormula(reader);
        setFormula(TOOL_TIP, formulaattribute);
        if (formulaattribute != null)
        {
            formulaattribute.setFormulaText(ReportObjectProperty.ToolTip);
            hasFormulas = true;
        }
        // From the hyperlink text slot onwards formulas are optional, matching the shorter records
        // handled above.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formulaattribute = (FormulaAttribute) codec.readFormula(reader);
            setFormula(HYPERLINK_TEXT, formulaattribute);
            if (formulaattribute != null)
            {
                formulaattribute.setFormulaText(ReportObjectProperty.HyperlinkText);
                hasFormulas = true;
            }
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formulaattribute = (FormulaAttribute) codec.readFormula(reader);
            setFormula(ROTATION, formulaattribute);
            if (formulaattribute != null)
            {
                formulaattribute.setFormulaText(ReportObjectProperty.Rotation);
                hasFormulas = true;
            }
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formulaattribute = (FormulaAttribute) codec.readFormula(reader);
            setFormula(CSS_CLASS, formulaattribute);
            if (formulaattribute != null)
            {
                formulaattribute.setFormulaText(ReportObjectProperty.CssClass);
                hasFormulas = true;
            }
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formulaattribute = (FormulaAttribute) codec.readFormula(reader);
            setFormula(DISPLAY_STRING, formulaattribute);
            if (formulaattribute != null)
            {
                formulaattribute.setFormulaText(ReportObjectProperty.DisplayString);
                hasFormulas = true;
            }
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formulaattribute = (FormulaAttribute) codec.readFormula(reader);
            setFormula(DELTA_X, formulaattribute);
            if (formulaattribute != null)
            {
                formulaattribute.setFormulaText(ReportObjectProperty.DeltaX);
                hasFormulas = true;
            }
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formulaattribute = (FormulaAttribute) codec.readFormula(reader);
            setFormula(DELTA_WIDTH, formulaattribute);
            if (formulaattribute != null)
            {
                formulaattribute.setFormulaText(ReportObjectProperty.DeltaWidth);
                hasFormulas = true;
            }
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formulaattribute = (FormulaAttribute) codec.readFormula(reader);
            setFormula(GRAPHIC_LOCATION, formulaattribute);
            if (formulaattribute != null)
            {
                formulaattribute.setFormulaText(ReportObjectProperty.GraphicLocation);
                hasFormulas = true;
            }
        }
        // Leaves the formula block, matching the writer's second `nestedBlock`.
        reader.nestedBlock();
        return hasFormulas;
    }

    /**
     * Equality compares the typed property values plus the defaults vector; formulas are not part
     * of it.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        // Requires the exact same runtime class, so a subclass instance never equals a
        // FormatOptions.
        if (obj != null && getClass() == obj.getClass())
        {
            FormatOptions formatoptions = (FormatOptions) obj;
            // Alignment and hyperlink type are compared with `==` on the objects their getters
            // return.
            return 
            isSuppressed() == formatoptions.isSuppressed() && 
            getHorAlignment() == formatoptions.getHorAlignment() && 
            isKeepObjectTogether() == formatoptions.isKeepObjectTogether() && 
            isCloseBorder() == formatoptions.isCloseBorder() && 
            isExpand() == formatoptions.isExpand() && 
            getRotation() == formatoptions.getRotation() && 
            getCssClass().equals(formatoptions.getCssClass()) && 
            isLocking() == formatoptions.isLocking() && 
            isReadOnly() == formatoptions.isReadOnly() && 
            getHyperlinkText().equals(formatoptions.getHyperlinkText()) && 
            getHyperlinkType() == formatoptions.getHyperlinkType() && 
            getToolTip().equals(formatoptions.getToolTip()) && 
            getDeltaX() == formatoptions.getDeltaX() &&
            getDeltaWidth() == formatoptions.getDeltaWidth() &&
            getGraphicLocation().equals(formatoptions.getGraphicLocation()) &&
            isRepeatOnHorizontalPages() == formatoptions.isRepeatOnHorizontalPages() &&
            getDefaultsVector() == formatoptions.getDefaultsVector();
        } else
        {
            return false;
        }
    }

    /**
     * Combines the same values that `equals` compares, seeded with 17 and mixed with 37.
     */
    public int hashCode()
    {
        // Booleans add 0 for true and 1 for false; the doubles are truncated to int, so a delta X
        // of 2.9 adds 2, and equal doubles always give equal ints, keeping the hash in step with
        // `equals`.
        return 
        37 * (37 + (37 + (37 + (37 + (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * 17 + 
                (isSuppressed() ? 0 : 1)) + getHorAlignment().hashCode()) + (isKeepObjectTogether() ? 0 : 1)) + 
                (isCloseBorder() ? 0 : 1)) + (isExpand() ? 0 : 1)) + getRotation()) + getCssClass().hashCode()) + 
                (isLocking() ? 0 : 1)) + (isReadOnly() ? 0 : 1)) + getHyperlinkText().hashCode()) + 
                getHyperlinkType().hashCode()) + (int) getDeltaX()) + (int) getDeltaWidth()) + 
                getGraphicLocation().hashCode()) + (isRepeatOnHorizontalPages() ? 0 : 1)) + getDefaultsVector();
    }

    /**
     * Debug text listing the typed values; the defaults vector is printed in hex, so a mask of
     * 0x30 shows as "30".
     */
    public String toString()
    {
        return 
        "ReportObjectProperties [" + 
        "isSuppressed=" + isSuppressed() + ", " + 
        "horAlignment=" + getHorAlignment() + ", " + 
        "keepObjectTogether=" + isKeepObjectTogether() + ", " + 
        "closeBorder=" + isCloseBorder() + ", " + 
        "expand=" + isExpand() + ", " + 
        "rotation=" + getRotation() + ", " + 
        "cssClass=" + getCssClass() + ", " + 
        "locking=" + isLocking() + ", " + 
        "readOnly=" + isReadOnly() + ", " + 
        "hyperlinkText=" + getHyperlinkText() + ", " + 
        "hyperlinkType=" + getHyperlinkType() + ", " + 
        "deltaX=" + getDeltaX() + "," +
        "deltaWidth=" + getDeltaWidth() + "," +
        "graphicLocation=" + getGraphicLocation() + "," +
        "repeatOnHorizontalPages=" + isRepeatOnHorizontalPages() + "," +
        "defaultsVector=" + Integer.toHexString(getDefaultsVector()) + "]";
    }

    /**
     * Copies the argument rather than this object, using the copy constructor so `flags` comes
     * along.
     */
    AttributeBase cloneFor(AttributeBase attributebase)
    {
        return new FormatOptions((FormatOptions)attributebase);
    }


    /**
     * Fixed set of hyperlink kinds, each a single shared instance created here, tied to an integer
     * code 0 to 12 that is the value stored in the format properties.
     */
    public static final class HyperlinkType
    {

        /**
         * Numeric codes matching the constants below; UNDEFINED_ID is the default the constructor
         * stores.
         */
        public static final int WEBSITE_ID = 0;
        public static final int EMAIL_ID = 1;
        public static final int HTML_ID = 2;
        public static final int CRYSTAL_REPORT_ID = 3;
        public static final int WEBSITE_FIELD_VALUE_ID = 4;
        public static final int EMAIL_FIELD_VALUE_ID = 5;
        public static final int UNDEFINED_ID = 6;
        public static final int DRILLDOWN_ID = 7;
        public static final int REPORT_OBJECT_ID = 8;
        public static final int MIXED_ID = 9;
        public static final int REPORT_OBJECT_DISABLED_ID = 10;
        public static final int REPORT_OBJECT_ABSOLUTE_ID = 11;
        public static final int REPORT_OBJECT_RELATIVE_ID = 12;
        /**
         * Created once during class initialisation; the private constructor keeps any other known
         * instance from being made outside `fromCode`.
         */
        public static final HyperlinkType WEBSITE = new HyperlinkType(0);
        public static final HyperlinkType EMAIL = new HyperlinkType(1);
        public static final HyperlinkType HTML = new HyperlinkType(2);
        public static final HyperlinkType CRYSTAL_REPORT = new HyperlinkType(3);
        public static final HyperlinkType WEBSITE_FIELD_VALUE = new HyperlinkType(4);
        public static final HyperlinkType EMAIL_FIELD_VALUE = new HyperlinkType(5);
        public static final HyperlinkType UNDEFINED = new HyperlinkType(6);
        public static final HyperlinkType DRILLDOWN = new HyperlinkType(7);
        public static final HyperlinkType REPORT_OBJECT = new HyperlinkType(8);
        public static final HyperlinkType MIXED = new HyperlinkType(9);
        public static final HyperlinkType REPORT_OBJECT_DISABLED = new HyperlinkType(10);
        public static final HyperlinkType REPORT_OBJECT_ABSOLUTE = new HyperlinkType(11);
        public static final HyperlinkType REPORT_OBJECT_RELATIVE = new HyperlinkType(12);
        /**
         * Integer written to and read from the archives through `getCode` and `fromCode`.
         */
        private final int code;

        private HyperlinkType(int i)
        {
            code = i;
        }

        /**
         * Returns the shared constant for codes 0 to 12; any other code fails the assertion and,
         * if execution continues, yields a new instance carrying that code.
         */
        public static HyperlinkType fromCode(int i)
        {
            switch (i)
            {
                case 0:
                    return WEBSITE;

                case 1:
                    return EMAIL;

                case 2:
                    return HTML;

                case 3:
                    return CRYSTAL_REPORT;

                case 4:
                    return WEBSITE_FIELD_VALUE;

                case 5:
                    return EMAIL_FIELD_VALUE;

                case 6:
                    return UNDEFINED;

                case 7:
                    return DRILLDOWN;

                case 8:
                    return REPORT_OBJECT;

                case 9:
                    return MIXED;

                case 10:
                    return REPORT_OBJECT_DISABLED;

                case 11:
                    return REPORT_OBJECT_ABSOLUTE;

                case 12:
                    return REPORT_OBJECT_RELATIVE;
            }
            com.jalrolor.reports.common.asserts.CrystalAssert.check(false);
            // That new instance is not identical to any constant, so `==` checks against the
            // constants are false for it.
            return new HyperlinkType(i);
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Lower camel case names for each code, used for example in FormatOptions.toString.
         */
        public String toString()
        {
            switch (code)
            {
                case 0:
                    return "website";

                case 1:
                    return "email";

                case 2:
                    return "html";

                case 3:
                    return "crystalReport";

                case 4:
                    return "websiteFieldValue";

                case 5:
                    return "emailFieldValue";

                case 6:
                    return "undefined";

                case 7:
                    return "drilldown";

                case 8:
                    return "reportObject";

                case 9:
                    return "mixed";

                case 10:
                    return "reportObjectDisabled";

                case 11:
                    return "reportObjectAbsolute";

                case 12:
                    return "reportObjectRelative";
            }
            // Reached only for an instance made by `fromCode` for an unknown code.
            return "?";
        }
    }

}

/*
 * Holds the common format properties of a report object as typed entries in a keyed property map
 * inherited from ReportObjectBase, with the customize flag kept in a plain int field beside them.
 * Typed getters and package-private setters wrap the base get and set calls, and fourteen of the
 * properties also have a formula slot. Values move through two mirrored encodings: writeRecord and
 * readRecord use a record stream whose later fields are optional, and writeFields and
 * loadFromRecord use a field stream that expects every field. load reads a record and returns the
 * one shared DEFAULT_INSTANCE when the result has no formulas and equals it, so that instance must
 * not be changed, which setProperty asserts. HyperlinkType2 maps the stored hyperlink-type int to
 * shared constants.
 */
package com.jalrolor.reports.crosstab;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.EngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.HorizontalAlignment;
import com.jalrolor.reports.common.enums.ReportFlag;
import com.jalrolor.reports.common.enums.ValueValidator;
import com.jalrolor.reports.common.enums.VerticalAlignment;
import com.jalrolor.reports.common.io.FieldReader;
import com.jalrolor.reports.common.io.FieldWriter;
import com.jalrolor.reports.common.io.RecordReader;
import com.jalrolor.reports.common.io.RecordWriter;
import com.jalrolor.reports.common.io.StorageException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Format properties common to report objects.
 */
public class ReportObjectProperties2 extends ReportObjectBase
{

    /** Suppress */
    public static final String SUPPRESS_PROP = "suppress";

    /** Horizontal alignment */
    public static final String HOR_ALIGNMENT_PROP = "horAlignment";

    /**
     * Vertical alignment.
     */
    public static final String VER_ALIGNMENT_PROP = "verAlignment";

    /**
     * Keep object together
     */
    public static final String KEEP_OBJECT_TOGETHER_PROP = "keepObjectTogether";

    /**
     * Close Border. <br>
     */
    public static final String CLOSE_BORDER_PROP = "closeBorder";

    /**
     * Expand
     */
    public static final String EXPAND_PROP = "expand";

    /**
     * Tool tip text
     */
    public static final String TOOL_TIP_PROP = "toolTip";

    /**
     * Hyperlink text
     */
    public static final String HYPERLINK_TEXT_PROP = "hyperlinkText";

    /**
     * Hyperlink type
     */
    public static final String HYPERLINK_TYPE_PROP = "hyperlinkType";

    /**
     * Rotation
     */
    public static final String ROTATION_PROP = "rotation";

    /**
     * CSS Class
     */
    public static final String CSS_CLASS_PROP = "cssClass";

    /**
     * Locking
     */
    public static final String LOCKING_PROP = "locking";

    /**
     * Read Only
     */
    public static final String READ_ONLY_PROP = "readOnly";

    /**
     * Display string.
     */
    public static final String DISPLAY_STRING_PROP = "displayString";

    /**
     * DeltaX
     */
    public static final String DELTA_X_PROP = "deltaX";

    /**
     * DeltaWidth
     */
    public static final String DELTA_WIDTH_PROP = "deltaWidth";

    /**
     * Repeat on horizontal pages
     */
    public static final String REPEAT_ON_HORIZONTAL_PAGES_PROP = "repeatOnHorizontalPages";

    /**
     * Location of a graphic.
     */
    public static final String GRAPHIC_LOCATION_PROP = "graphicLocation";

    /**
     * TakeAction
     */
    public static final String TAKE_ACTION_ENABLED_PROP = "takeActionEnabled";

    /**
     * Allow customize flag
     */
    public static final String ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP = "allowCustomizeInTemplate";

    /**
     * TakeAction Information String
     */
    public static final String TAKE_ACTION_INFO_STRING_PROP = "takeActionInfoString";

    /**
     * Style ID
     */
    public static final String STYLE_ID_PROP = "styleID";

    /**
     * The property name for the customize flag
     */
    public static final String OBJECT_FORMAT_CUSTOMIZE_FLAG_PROP = "objectFormatCustomizeFlag";


    /**
     * all known keys.
     */
    public static final Set<String> validKeys;

    /**
     * Customize flag kept as a plain field rather than a keyed property; it starts at 0, is filled
     * by readRecord, loadFromRecord or setProperties, is written with writeFlags by both writers,
     * and is part of equals and hashCode.
     */
    private int customizeFlag;

    /**
     * the single shared immutable instance of this class which represents default values of all properties
     */
    private static final ReportObjectProperties2 DEFAULT_INSTANCE = new ReportObjectProperties2(true);

    /**
     * Hyperlink Type.
     */
    public static final class HyperlinkType2 {

        /**
         * a valid value from 0 - to the largest value for this type.
         */
        public static final ValueValidator VALIDATOR = new ValueValidator()
        { 
            // Delegates to isValidCode, so codes from WEBSITE_ID (0) through
            // REPORT_OBJECT_RELATIVE_ID (12) are accepted; for example 12 passes while 13 and -1
            // fail.
            @Override
            public boolean isValidValue(final int value) {
                return HyperlinkType2.isValidCode(value);
            }
        };


        /**
         * Codes run without gaps from 0 to 12, and isValidCode tests only the two ends, so a new
         * code has to extend the range past REPORT_OBJECT_RELATIVE_ID and also be added to
         * fromCode and toString.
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
        public static final int REPORT_OBJECT_RELATIVE_ID  = 12;

        /**
         * One shared instance per code; fromCode hands these out, so for valid codes hyperlink
         * types can be compared with == as equals does.
         */
        public static final HyperlinkType2 WEBSITE = new HyperlinkType2(WEBSITE_ID);
        public static final HyperlinkType2 EMAIL = new HyperlinkType2(EMAIL_ID);
        public static final HyperlinkType2 HTML = new HyperlinkType2(HTML_ID);
        public static final HyperlinkType2 CRYSTAL_REPORT = new HyperlinkType2(CRYSTAL_REPORT_ID);
        public static final HyperlinkType2 WEBSITE_FIELD_VALUE = new HyperlinkType2(WEBSITE_FIELD_VALUE_ID);
        public static final HyperlinkType2 EMAIL_FIELD_VALUE = new HyperlinkType2(EMAIL_FIELD_VALUE_ID);
        public static final HyperlinkType2 UNDEFINED = new HyperlinkType2(UNDEFINED_ID);
        public static final HyperlinkType2 DRILLDOWN = new HyperlinkType2(DRILLDOWN_ID);
        public static final HyperlinkType2 REPORT_OBJECT = new HyperlinkType2(REPORT_OBJECT_ID);
        public static final HyperlinkType2 MIXED = new HyperlinkType2(MIXED_ID);
        public static final HyperlinkType2 REPORT_OBJECT_DISABLED = new HyperlinkType2(REPORT_OBJECT_DISABLED_ID);
        public static final HyperlinkType2 REPORT_OBJECT_ABSOLUTE = new HyperlinkType2(REPORT_OBJECT_ABSOLUTE_ID);
        public static final HyperlinkType2 REPORT_OBJECT_RELATIVE = new HyperlinkType2(REPORT_OBJECT_RELATIVE_ID);

        /**
         * Numeric code that is stored in the hyperlink-type property and written with writeEnum.
         */
        private final int code;

        
        /**
         * Maps a stored code to its shared constant. For a code outside 0..12 it calls
         * CrystalAssert.assertTrue(false) and, if that returns, builds a fresh instance that
         * carries the code but is not identical to any constant, so == checks against the
         * constants fail and toString gives "?"; fromCode(13) takes this path.
         */
        public static HyperlinkType2 fromCode(final int code) {
            switch (code) {
            case WEBSITE_ID:
                return WEBSITE;
            case EMAIL_ID:
                return EMAIL;
            case HTML_ID:
                return HTML;
            case CRYSTAL_REPORT_ID:
                return CRYSTAL_REPORT;
            case WEBSITE_FIELD_VALUE_ID:
                return WEBSITE_FIELD_VALUE;
            case EMAIL_FIELD_VALUE_ID:
                return EMAIL_FIELD_VALUE;
            case UNDEFINED_ID:
                return UNDEFINED;
            case DRILLDOWN_ID:
                return DRILLDOWN;
            case REPORT_OBJECT_ID:
                return REPORT_OBJECT;
            case MIXED_ID:
                return MIXED;
            case REPORT_OBJECT_DISABLED_ID:
                return REPORT_OBJECT_DISABLED;
            case REPORT_OBJECT_ABSOLUTE_ID:
                return REPORT_OBJECT_ABSOLUTE;
            case REPORT_OBJECT_RELATIVE_ID:
                return REPORT_OBJECT_RELATIVE;
            default:
                CrystalAssert.assertTrue(false);
                return new HyperlinkType2(code);
            }
        }

        /**
         * Range test on the contiguous codes: 6 (UNDEFINED_ID) is valid, 13 is not.
         */
        public static boolean isValidCode(final int code) {
            return code >= WEBSITE_ID && code <= REPORT_OBJECT_RELATIVE_ID;
        }


        /**
         * Private, so instances come only from the constants above and from the fallback branch of
         * fromCode.
         */
        private HyperlinkType2(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Gives the name for each known code and "?" for an instance made by the fallback path of
         * fromCode; the outer toString prints this text.
         */
        @Override
        public String toString() {
            switch (code) {
            case WEBSITE_ID:
                return "website";
            case EMAIL_ID:
                return "email";
            case HTML_ID:
                return "html";
            case CRYSTAL_REPORT_ID:
                return "crystalReport";
            case WEBSITE_FIELD_VALUE_ID:
                return "websiteFieldValue";
            case EMAIL_FIELD_VALUE_ID:
                return "emailFieldValue";
            case UNDEFINED_ID:
                return "undefined";
            case DRILLDOWN_ID:
                return "drilldown";
            case REPORT_OBJECT_ID:
                return "reportObject";
            case MIXED_ID:
                return "mixed";
            case REPORT_OBJECT_DISABLED_ID:
                return "reportObjectDisabled";
            case REPORT_OBJECT_ABSOLUTE_ID:
                return "reportObjectAbsolute";
            case REPORT_OBJECT_RELATIVE_ID:
                return "reportObjectRelative";
            default:
                return "?";
            }
        }
    }



    /**
     * Create a new class with default values.
     */
    public ReportObjectProperties2() {
        // Same as passing true, so the standard default values are filled in.
        this(true);
    }

    /**
     * Create a new class with either standard initialized values or with no
     * values set.
     *
     * @param initialized
     *            whether to populate the instance with standard values for each
     *            property.
     */
    public ReportObjectProperties2(final boolean initialized) {

        // Only some keys get explicit defaults here; suppress, tool tip, hyperlink text, rotation,
        // CSS class, locking, read-only and graphic location are not set by this constructor.
        if (initialized) {
            this.putInt(HOR_ALIGNMENT_PROP, 0);
            // Vertical alignment defaults to code 9, the same value readRecord falls back to when
            // a stored code lies outside 6..8.
            this.putInt(VER_ALIGNMENT_PROP, 9);
            this.putBoolean(KEEP_OBJECT_TOGETHER_PROP, true);
            // Hyperlink type starts as UNDEFINED_ID, code 6.
            this.putInt(HYPERLINK_TYPE_PROP, HyperlinkType2.UNDEFINED_ID);

            this.putString(DISPLAY_STRING_PROP, "");
            this.putBoolean(CLOSE_BORDER_PROP, true);
            // Both deltas start at 0.0; readRecord and loadFromRecord also reset them to 0.0,
            // since neither stream carries them.
            this.putDouble(DELTA_X_PROP, 0.0);
            this.putDouble(DELTA_WIDTH_PROP, 0.0);
            this.putBoolean(REPEAT_ON_HORIZONTAL_PAGES_PROP, false);

            this.putBoolean(EXPAND_PROP, false);
            this.putBoolean(TAKE_ACTION_ENABLED_PROP, false);

            this.putBoolean(ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP, false);
            this.putString(TAKE_ACTION_INFO_STRING_PROP, "");
            this.putString(STYLE_ID_PROP, "");
        }
    }

    /**
     * Copy constructor.
     *
     * @param rep
     *            - original from which the new one should be copied.
     */
    public ReportObjectProperties2(final ReportObjectProperties2 rep) {
        // Copies the keyed properties through the base class; customizeFlag is a private field of
        // this class, so the next line copies it explicitly.
        this.copyFrom(rep);
        this.customizeFlag = rep.customizeFlag;
    }

    /**
     * Return the datatype of the requested key.
     *
     * @param key
     *            the ID of the property.
     */
    public PropertyType getFieldType(final String key) {

        // Classifies a key by membership in four fixed groups: nine boolean keys, four int keys,
        // seven string keys and two double keys; any other key, including
        // OBJECT_FORMAT_CUSTOMIZE_FLAG_PROP, yields NONE. A null key throws NullPointerException
        // at the first equals call. For example "rotation" fails the boolean test, matches the int
        // group and returns INT.
        if (!key.equals(SUPPRESS_PROP) && !key.equals(KEEP_OBJECT_TOGETHER_PROP) && !key.equals(CLOSE_BORDER_PROP)
            && !key.equals(EXPAND_PROP) && !key.equals(LOCKING_PROP) && !key.equals(READ_ONLY_PROP) && !key.equals(REPEAT_ON_HORIZONTAL_PAGES_PROP)
            && !key.equals(TAKE_ACTION_ENABLED_PROP) && !key.equals(ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP)) {
            if (!key.equals(HOR_ALIGNMENT_PROP) && !key.equals(VER_ALIGNMENT_PROP)
                && !key.equals(HYPERLINK_TYPE_PROP) && !key.equals(ROTATION_PROP)) {
                if (!key.equals(TOOL_TIP_PROP) && !key.equals(HYPERLINK_TEXT_PROP) && !key.equals(CSS_CLASS_PROP)
                    && !key.equals(DISPLAY_STRING_PROP) && !key.equals(GRAPHIC_LOCATION_PROP)
                    && !key.equals(TAKE_ACTION_INFO_STRING_PROP)
                    && !key.equals(STYLE_ID_PROP)) {
                    if (!key.equals(DELTA_X_PROP) && !key.equals(DELTA_WIDTH_PROP)) {
                        return PropertyType.NONE;
                    } else {
                        return PropertyType.DOUBLE;
                    }
                } else {
                    return PropertyType.STRING;
                }
            } else {
                return PropertyType.INT;
            }
        } else {
            return PropertyType.BOOLEAN;
        }
    }

    /** the set of keys known by this class */
    final Set<String> getKnownKeys() {
        // Returns the shared static set itself, not a copy, so every instance hands out the same
        // object.
        return validKeys;
    }
    /**
     * Override the CrystalValue method to prevent setting the delta
     * properties using a CrystalValue.
     */
    protected boolean setProperty(final String key, final CrystalValue value) {
        // The two delta keys cannot be set through a CrystalValue: the call returns false without
        // reaching the base class, while setDeltaX and setDeltaWidth still change them.
        if (key.equals(DELTA_WIDTH_PROP) || key.equals(DELTA_X_PROP))
            return false;
        else
            return super.setProperty(key, value);
    }

    /**
     * Override the place where properties might be changed.
     * When a Graphic Location is set and there was none before,
     * the 'expand' property is turned on.
     */
    protected boolean setProperty(final String key, final PropertyValue v,
                                  ReportContext ri, PropertyOptions opts)
    {
        // load may hand the shared DEFAULT_INSTANCE to many callers, so changing it would change
        // all of them; the assertion flags any attempt.
        CrystalAssert.assertTrue(!isDefault(),  "should not change default properties");

        // Keys outside validKeys are refused with false before any side effect.
        if (!validKeys.contains(key)) {
            return false;
        }

        // Only a non-null, non-empty new graphic location triggers the expand rule; setting an
        // empty value leaves expand as it was.
        if (key.equals(GRAPHIC_LOCATION_PROP) &&        // if it's graphicLocation
            v != null && v.value != null &&             // and we're setting a non-empty value
            v.value.length() > 0) {

            // If there was no graphic-location formula, or one with empty text, expand is switched
            // on with putBoolean before the base class stores the new value; an existing non-empty
            // formula leaves expand alone.
            ReportFormula f = getFormula(GRAPHIC_LOCATION_PROP);
            if (f == null || f.getText().length() == 0) {
                // nor did it have one already
                putBoolean(EXPAND_PROP, true);
            }
        }
        // The base class does the actual store, and its result is returned whether or not expand
        // was changed above.
        return super.setProperty(key,v, ri, opts);
    }

    public boolean isSuppressed() {
        return this.getBoolean(SUPPRESS_PROP);
    }

    /**
     * Returns the result of setBoolean cast to this class, so setBoolean must hand back a
     * ReportObjectProperties2 for this key; every setter below follows the same pattern.
     */
    ReportObjectProperties2 setSuppressed(final boolean value) {
        return (ReportObjectProperties2) this
                .setBoolean(SUPPRESS_PROP, value);
    }

    /**
     * Rebuilds the enum from the stored int through HorizontalAlignment.fromCode on each call.
     */
    public HorizontalAlignment getHorAlignment() {
        return HorizontalAlignment
                .fromCode(this.getInt(HOR_ALIGNMENT_PROP));
    }

    /**
     * Stores only the enum's code; a null value throws NullPointerException at getCode.
     */
    ReportObjectProperties2 setHorAlignment(final HorizontalAlignment value) {
    	final ReportObjectProperties2 props =
            (ReportObjectProperties2) this.setInt(HOR_ALIGNMENT_PROP, value.getCode());
        return props;
    }

    public VerticalAlignment getVerAlignment() {
        return VerticalAlignment
                .fromCode(this.getInt(VER_ALIGNMENT_PROP));
    }

    ReportObjectProperties2 setVerAlignment(final VerticalAlignment value) {
        return (ReportObjectProperties2) this
                .setInt(VER_ALIGNMENT_PROP, value.getCode());
    }

    public boolean isKeepObjectTogether() {
        return this.getBoolean(KEEP_OBJECT_TOGETHER_PROP);
    }

    ReportObjectProperties2 setKeepObjectTogether(final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(KEEP_OBJECT_TOGETHER_PROP,
                value);
    }

    public boolean isCloseBorder() {
        return this.getBoolean(CLOSE_BORDER_PROP);
    }

    ReportObjectProperties2 setCloseBorder(final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(CLOSE_BORDER_PROP,
                value);
    }

    /**
     * Besides setExpand, setProperty turns this on when a graphic location is first given.
     */
    public boolean isExpand() {
        return this.getBoolean(EXPAND_PROP);
    }

    ReportObjectProperties2 setExpand(final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(EXPAND_PROP, value);
    }

    public String getToolTip() {
        return this.getString(TOOL_TIP_PROP);
    }

    ReportObjectProperties2 setToolTip(final String value) {
        return (ReportObjectProperties2) this.setString(TOOL_TIP_PROP, value);
    }

    public String getHyperlinkText() {
        return this.getString(HYPERLINK_TEXT_PROP);
    }

    ReportObjectProperties2 setHyperlinkText(final String value) {
        return (ReportObjectProperties2) this.setString(HYPERLINK_TEXT_PROP,
                value);
    }

    /**
     * A stored code outside 0..12 goes through the fallback branch of HyperlinkType2.fromCode.
     */
    public HyperlinkType2 getHyperlinkType() {
        return HyperlinkType2
                .fromCode(this.getInt(HYPERLINK_TYPE_PROP));
    }

    /**
     * Stores the code of the given type; a null value throws NullPointerException at getCode.
     */
    ReportObjectProperties2 setHyperlinkType(final HyperlinkType2 value) {
        return (ReportObjectProperties2) this.setInt(HYPERLINK_TYPE_PROP, value.getCode());
    }

    /**
     * Rotation is a plain int; no range check is made in this class.
     */
    public int getRotation() {
        return this.getInt(ROTATION_PROP);
    }

    ReportObjectProperties2 setRotation(final int value) {
        return (ReportObjectProperties2) this.setInt(ROTATION_PROP, value);
    }

    public String getCssClass() {
        return this.getString(CSS_CLASS_PROP);
    }

    ReportObjectProperties2 setCssClass(final String value) {
        return (ReportObjectProperties2) this.setString(CSS_CLASS_PROP, value);
    }

    public boolean isLocking() {
        return this.getBoolean(LOCKING_PROP);
    }

    ReportObjectProperties2 setLocking(final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(LOCKING_PROP, value);
    }

    public boolean isReadOnly() {
        return this.getBoolean(READ_ONLY_PROP);
    }

    ReportObjectProperties2 setReadOnly(final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(READ_ONLY_PROP, value);
    }

    /**
     * The display string of this field.
     */
    public String getDisplayString() {
        return this.getString(DISPLAY_STRING_PROP);
    }

    ReportObjectProperties2 setDisplayString(final String value) {
        return (ReportObjectProperties2) this.setString(DISPLAY_STRING_PROP, value);
    }

    /**
     * The horizontal offset of this field.
     */
    public double getDeltaX() {
        // readRecord and loadFromRecord reset this to 0.0, because neither stream stores it.
        return this.getDouble(DELTA_X_PROP);
    }

    ReportObjectProperties2 setDeltaX(final double value) {
        return (ReportObjectProperties2) this.setDouble(DELTA_X_PROP, value);
    }

    /**
     * The width adjustment of this field.
     */
    public double getDeltaWidth() {
        return this.getDouble(DELTA_WIDTH_PROP);
    }

    ReportObjectProperties2 setDeltaWidth(final double value) {
        return (ReportObjectProperties2) this.setDouble(DELTA_WIDTH_PROP, value);
    }

    /** specifies the location of a graphic */
    public String getGraphicLocation() {
        // Both record loaders reset this to an empty string, since neither stream stores it.
        return this.getString(GRAPHIC_LOCATION_PROP);
    }

    /** sets the location of a graphic. */
    ReportObjectProperties2 setGraphicLocation(final String value) {
        return (ReportObjectProperties2) this.setString(GRAPHIC_LOCATION_PROP, value);
    }

    /**
     * Returns whether this object is repeated on horizontal pages.
     */
    public boolean isRepeatOnHorizontalPages() {
        // Written and read as its own boolean right after the customize flag in both layouts.
        return this.getBoolean(REPEAT_ON_HORIZONTAL_PAGES_PROP);
    }

    ReportObjectProperties2 setRepeatOnHorizontalPages(final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(REPEAT_ON_HORIZONTAL_PAGES_PROP, value);
    }

    /**
     * Returns whether this object has a Take Action enabled.
     *
     */
    public boolean isTakeActionEnabled() {
        return this.getBoolean(TAKE_ACTION_ENABLED_PROP);
    }

    /**
     * Sets Take Action enabled
     *
     */
    ReportObjectProperties2 setTakeActionEnabled(final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(TAKE_ACTION_ENABLED_PROP, value);
    }

    /**
     * Returns whether customizing this object in a template is allowed.
     */
    public boolean isAllowCustomizeInTemplate() {
        return this.getBoolean(ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP);
    }

    /**
     * Sets whether customizing this object in a template is allowed.
     *
     * @param value -
     *            true means the option should be allowed.
     */
    ReportObjectProperties2 setAllowCustomizeInTemplate(
        final boolean value) {
        return (ReportObjectProperties2) this.setBoolean(ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP, value);
    }

    /**
     * Returns this object's TakeAction info string
     *
     */
    public String getTakeActionInfoString() {
        return this.getString(TAKE_ACTION_INFO_STRING_PROP);
    }

    /**
     * Sets the TakeAction info string
     *
     */
    ReportObjectProperties2 setTakeActionInfoString(final String value) {
        return (ReportObjectProperties2) this.setString(TAKE_ACTION_INFO_STRING_PROP, value);
    }

    /**
     * returns this style's ID
     */
    public String getStyleID() {
        // The style ID is the last plain field in both layouts, just before the formulas.
        return this.getString(STYLE_ID_PROP);
    }

    /**
     * Sets this style's ID
     */
    ReportObjectProperties2 setStyleID(final String value) {
        return (ReportObjectProperties2) this.setString(STYLE_ID_PROP, value);
    }

    //
    // FORMULAS
    //

    /** @return the formula for "Suppress" */
    public FormulaField getSuppressFormula() {
        // Fourteen properties have formula slots, and writeRecord, writeFields, readRecord and
        // loadFromRecord all handle them in the order of these accessors, from suppress to graphic
        // location, so a new formula has to go at the same position in all four.
        return this.getFormula(SUPPRESS_PROP);
    }

    ReportObjectProperties2 setSuppressFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(SUPPRESS_PROP, f);
    }

    /** @return the formula for "Horizontal Alignment" */
    public FormulaField getHorAlignmentFormula() {
        return this.getFormula(HOR_ALIGNMENT_PROP);
    }

    ReportObjectProperties2 setHorAlignmentFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(HOR_ALIGNMENT_PROP, f);
    }

    /** @return the formula for "Vertical Alignment" */
    public FormulaField getVerAlignmentFormula() {
        return this.getFormula(VER_ALIGNMENT_PROP);
    }

    ReportObjectProperties2 setVerAlignmentFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(VER_ALIGNMENT_PROP, f);
    }

    /** @return the formula for "Keep together" */
    public FormulaField getKeepObjectTogetherFormula() {
        return this.getFormula(KEEP_OBJECT_TOGETHER_PROP);
    }

    /** called to set the formula for "Keep together" */
    ReportObjectProperties2 setKeepObjectTogetherFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(KEEP_OBJECT_TOGETHER_PROP, f);
    }

    /** @return the formula for "Close Border" */
    public FormulaField getCloseBorderFormula() {
        return this.getFormula(CLOSE_BORDER_PROP);
    }

    /** called to set the formula for "Close Border" */
    ReportObjectProperties2 setCloseBorderFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(CLOSE_BORDER_PROP, f);
    }

    /** @return the formula for "Expand" */
    public FormulaField getExpandFormula() {
        return this.getFormula(EXPAND_PROP);
    }

    ReportObjectProperties2 setExpandFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(EXPAND_PROP, f);
    }

    /** @return the formula for the "tool tip" associated with this object */
    public FormulaField getToolTipFormula() {
        return this.getFormula(TOOL_TIP_PROP);
    }

    /** sets the formula for the tool tip associated with this object */
    ReportObjectProperties2 setToolTipFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(TOOL_TIP_PROP, f);
    }

    /** @return the formula for the "hyperlink text" associated with this object */
    public FormulaField getHyperlinkTextFormula() {
        return this.getFormula(HYPERLINK_TEXT_PROP);
    }

    /** sets the formula for the hyperlink text associated with this object */
    ReportObjectProperties2 setHyperlinkTextFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(HYPERLINK_TEXT_PROP, f);
    }

    /** @return the formula for the rotation angle */
    public FormulaField getRotationFormula() {
        return this.getFormula(ROTATION_PROP);
    }

    ReportObjectProperties2 setRotationFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(ROTATION_PROP, f);
    }

    /** @return the formula for the CSS class */
    public FormulaField getCssClassFormula() {
        return this.getFormula(CSS_CLASS_PROP);
    }

    ReportObjectProperties2 setCssClassFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(CSS_CLASS_PROP, f);
    }

    /** @return the formula for the display string */
    public FormulaField getDisplayStringFormula() {
        return this.getFormula(DISPLAY_STRING_PROP);
    }

    ReportObjectProperties2 setDisplayStringFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(DISPLAY_STRING_PROP, f);
    }

    /** @return the formula for the horizontal offset */
    public FormulaField getDeltaXFormula() {
        return this.getFormula(DELTA_X_PROP);
    }

    ReportObjectProperties2 setDeltaXFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(DELTA_X_PROP, f);
    }

    /** @return the formula for the width adjustment */
    public FormulaField getDeltaWidthFormula() {
        return this.getFormula(DELTA_WIDTH_PROP);
    }

    ReportObjectProperties2 setDeltaWidthFormula(final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(DELTA_WIDTH_PROP, f);
    }

    public FormulaField getGraphicLocationFormula() {
        return this.getFormula(GRAPHIC_LOCATION_PROP);
    }

    ReportObjectProperties2 setGraphicLocationFormula(
        final FormulaField f) {
        return (ReportObjectProperties2) this.setFormula(GRAPHIC_LOCATION_PROP, f);
    }

    /**
     * Delegates to the base readFrom and casts its result to this class.
     */
    public ReportObjectProperties2 fromRecord(final RecordSource h)
            throws RecordException {
        return (ReportObjectProperties2) this.readFrom(h);
    }

    /**
     * Factory for the base class; the flag goes to the constructor and decides whether defaults
     * are filled in.
     */
    ReportObjectBase createInstance(final boolean i) {
        return new ReportObjectProperties2(i);
    }

    /**
     * compare all our fields against a second object and record differences.
     *
     * @param rob
     *            - the second object for comparison.
     */
    void computeDifferences(final ReportObjectBase rob) {
       
        // The argument must be a ReportObjectProperties2, otherwise the cast throws
        // ClassCastException.
        final ReportObjectProperties2 myNextRO = (ReportObjectProperties2) rob;
        // Each differing property sets its own bit: 0x01 suppress, 0x02 close border, 0x04 expand,
        // 0x08 horizontal alignment, 0x10 rotation, 0x20 CSS class, 0x40 deltaX, 0x80 deltaWidth,
        // 0x100 vertical alignment. If only expand and rotation differ the mask is 0x04 | 0x10 =
        // 0x14; no other property sets a bit.
        int differences = 0;

        if (this.isSuppressed() != myNextRO.isSuppressed()) {
            differences = differences | 0x01;
        }
        if (this.isCloseBorder() != myNextRO.isCloseBorder()) {
            differences = differences | 0x02;
        }
        if (this.isExpand() != myNextRO.isExpand()) {
            differences = differences | 0x04;
        }
        if (this.getHorAlignment() != myNextRO.getHorAlignment()) {
            differences = differences | 0x08;
        }
        if (this.getRotation() != myNextRO.getRotation()) {
            differences = differences | 0x10;
        }
        if (!this.getCssClass().equals(myNextRO.getCssClass())) {
            differences = differences | 0x20;
        }
        if (this.getDeltaX() != myNextRO.getDeltaX()) {
            differences = differences | 0x40;
        }
        if (this.getDeltaWidth() != myNextRO.getDeltaWidth()) {
            differences = differences | 0x80;
        }
        if (this.getVerAlignment() != myNextRO.getVerAlignment()) {
            differences = differences | 0x100;
        }

        // The mask is stored on this object, not on the one it was compared with.
        this.setDifferenceFlags(differences);
    }

    /**
     * Record writing for a format field in the report.
     *
     * @param w -
     *            stream to write to.
     */
    void writeRecord(final RecordWriter w,final ReportContext ri )
            throws EngineException, StorageException {
        // Opens two nested records; readRecord opens them in the same order with the same first
        // two arguments.
        w.startRecord(253, 1792, 4);
        w.startRecord(252, 1792, 4);

        // Suppress is written inverted, and so is close border below; both readers invert them
        // back, so a suppressed object writes false and reading false gives !false = true.
        w.writeBoolean(!this.isSuppressed());
        w.writeEnum(this.getHorAlignment().getCode());
        w.writeEnum(this.getVerAlignment().getCode());
        w.writeBoolean(this.isKeepObjectTogether());
        w.writeBoolean(!this.isCloseBorder());
        w.writeBoolean(this.isExpand());
        // Placeholder string that readRecord reads and drops; writeFields has no such placeholder,
        // so the two layouts differ at this point.
        w.writeString("");    // unused right now for objects...

        // From here on the order must match the optional fields of readRecord, which stops reading
        // each one once the record has no bytes left.
        w.writeString(this.getHyperlinkText());

        w.writeInt(this.getRotation());
        w.writeString(this.getCssClass());
        w.writeBoolean(this.isLocking());
        w.writeBoolean(this.isReadOnly());

        w.writeString(this.getToolTip());
        w.writeEnum(this.getHyperlinkType().getCode());
       
       
        // The customize flag sits between hyperlink type and the repeat flag; readRecord reads it
        // back at the same position with readFlags.
        w.writeFlags(this.customizeFlag);

        // put in the flag for single page horizontal cross tab repeat.
        w.writeBoolean(this.isRepeatOnHorizontalPages());

        w.writeBoolean(this.isTakeActionEnabled());
        w.writeBoolean(this.isAllowCustomizeInTemplate());
        w.writeString(this.getTakeActionInfoString());
        w.writeString(getStyleID());

        // Formulas get their own section, closed by the second nextSection; readRecord expects the
        // same fourteen in the same order.
        w.nextSection();  // formula start
        // The context must supply a FormulaSerializer, or this cast fails.
        FormulaSerializer fs = (FormulaSerializer)ri.getFormulaSerializer();
        fs.write(this.getSuppressFormula(), w);
        fs.write( this.getHorAlignmentFormula(), w );
        fs.write( this.getVerAlignmentFormula(), w );
        fs.write( this.getKeepObjectTogetherFormula(), w );
        fs.write( this.getCloseBorderFormula(), w );
        fs.write( this.getExpandFormula(), w );
        fs.write( this.getToolTipFormula(), w );
        fs.write( this.getHyperlinkTextFormula(), w );
        fs.write( this.getRotationFormula(), w );
        fs.write( this.getCssClassFormula(), w );
        fs.write( this.getDisplayStringFormula(), w );
        fs.write( this.getDeltaXFormula(), w );
        fs.write( this.getDeltaWidthFormula(), w );
        fs.write( this.getGraphicLocationFormula(), w );
        w.nextSection();  // formula end
    }

    /**
     * fields version.
     */
    void writeFields(final FieldWriter w) throws EngineException,
            StorageException {

        // Same values as writeRecord in the same order, but without the nested record headers, the
        // placeholder string or the section markers; loadFromRecord reads this layout.
        w.writeBoolean(!this.isSuppressed());
        w.writeEnum(this.getHorAlignment().getCode());
        w.writeEnum(this.getVerAlignment().getCode());
        w.writeBoolean(this.isKeepObjectTogether());
        w.writeBoolean(!this.isCloseBorder());
        w.writeBoolean(this.isExpand());
        w.writeString(this.getHyperlinkText());

        w.writeInt(this.getRotation());
        w.writeString(this.getCssClass());
        w.writeBoolean(this.isLocking());
        w.writeBoolean(this.isReadOnly());

        w.writeString(this.getToolTip());
        w.writeEnum(this.getHyperlinkType().getCode());

        // Written between hyperlink type and repeat, where loadFromRecord reads it back via
        // getCustomizeFlag.
        w.writeFlags(this.customizeFlag);
        w.writeBoolean(this.isRepeatOnHorizontalPages());

        w.writeBoolean(this.isTakeActionEnabled());
        w.writeBoolean(this.isAllowCustomizeInTemplate());
        w.writeString(this.getTakeActionInfoString());
        w.writeString(getStyleID());
        // Formulas follow straight after the style ID and go through ReportFormula.writeFormula,
        // not through a serializer taken from a context.
        ReportFormula.writeFormula(w,getSuppressFormula());
        ReportFormula.writeFormula(w,getHorAlignmentFormula());
        ReportFormula.writeFormula(w,getVerAlignmentFormula());
        ReportFormula.writeFormula(w,getKeepObjectTogetherFormula());
        ReportFormula.writeFormula(w,getCloseBorderFormula());
        ReportFormula.writeFormula(w,getExpandFormula());
        ReportFormula.writeFormula(w,getToolTipFormula());
        ReportFormula.writeFormula(w,getHyperlinkTextFormula());
        ReportFormula.writeFormula(w,getRotationFormula());
        ReportFormula.writeFormula(w,getCssClassFormula());
        ReportFormula.writeFormula(w,getDisplayStringFormula());
        ReportFormula.writeFormula(w,getDeltaXFormula());
        ReportFormula.writeFormula(w,getDeltaWidthFormula());
        ReportFormula.writeFormula(w,getGraphicLocationFormula());
    }

    /**
     * Populate the format structure with values from the fields in a record.
     *
     * @param i
     *            - record to read.
     * @param ri
     *            - context.
     */
    void loadFromRecord(final FieldReader i, final ReadContext ri)
            throws EngineException, StorageException {

        // Reads the writeFields layout with no length checks, so every field must be present;
        // suppress and close border are inverted back as in readRecord.
        this.putBoolean(SUPPRESS_PROP, !i.getBoolean());
        this.putInt(HOR_ALIGNMENT_PROP, HorizontalAlignment.fromCode(i
                .getInt()).getCode());
        this.putInt(VER_ALIGNMENT_PROP, VerticalAlignment.fromCode(i
                .getInt()).getCode());
        this.putBoolean(KEEP_OBJECT_TOGETHER_PROP, i.getBoolean());
        this.putBoolean(CLOSE_BORDER_PROP, !i.getBoolean());
        this.putBoolean(EXPAND_PROP, i.getBoolean());
        this.putString(HYPERLINK_TEXT_PROP, i.getString());

        // Rotation comes from the reader's own getRotation rather than getInt.
        this.putInt(ROTATION_PROP, i.getRotation());
        this.putString(CSS_CLASS_PROP, i.getString());
        this.putBoolean(LOCKING_PROP, i.getBoolean());
        this.putBoolean(READ_ONLY_PROP, i.getBoolean());

        this.putString(TOOL_TIP_PROP, i.getString());
        // A code outside 0..12 reaches the fallback branch of HyperlinkType2.fromCode, which
        // asserts; if that returns, the raw code is stored unchanged.
        this.putInt(HYPERLINK_TYPE_PROP, HyperlinkType2
                .fromCode(i.getInt()).getCode());

        // these fields are not stored in the record, so they get defaults here.
        this.putDouble(DELTA_X_PROP,     0.0);
        this.putDouble(DELTA_WIDTH_PROP, 0.0);
        this.putString(GRAPHIC_LOCATION_PROP, "");

        // Read into the plain field at the position where writeFields wrote it.
        customizeFlag = i.getCustomizeFlag();

        this.putBoolean(REPEAT_ON_HORIZONTAL_PAGES_PROP, i.getBoolean());

        this.putBoolean(TAKE_ACTION_ENABLED_PROP, i.getBoolean());
        this.putBoolean(ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP, i.getBoolean());
        this.putString(TAKE_ACTION_INFO_STRING_PROP, i.getString());
        this.putString(STYLE_ID_PROP, i.getString());

        // Now all the formulas
        this.putFormula(SUPPRESS_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        // Formulas are read in the fixed order writeFields wrote them, each with the same context
        // and a null third argument, and each result is cast to FormulaField.
        this.putFormula(HOR_ALIGNMENT_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(VER_ALIGNMENT_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(KEEP_OBJECT_TOGETHER_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(CLOSE_BORDER_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(EXPAND_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(TOOL_TIP_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(HYPERLINK_TEXT_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(ROTATION_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(CSS_CLASS_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(DISPLAY_STRING_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(DELTA_X_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));
        this.putFormula(DELTA_WIDTH_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));

        // Graphic location is the last formula, matching the end of writeFields.
        this.putFormula(GRAPHIC_LOCATION_PROP, (FormulaField) ReportFormula.readFormula(i, ri, null));

    }

    /**
     * static method for reading a format field from a record source.
     *
     * @param r
     *            - record source to read from.
     * @param ri -
     *            context.
     * @return - the new instance.
     */
    static ReportObjectProperties2 load(final RecordReader r,final ReportContext ri )
            throws EngineException, StorageException {
        // Starts from a fully defaulted instance, so any optional field absent from the record
        // keeps its constructor default.
        final ReportObjectProperties2 f = new ReportObjectProperties2();
        // readRecord runs first, and its false result means no formula was found; only then is the
        // full value comparison made. When both hold, the freshly read object is dropped and the
        // shared DEFAULT_INSTANCE is returned, which is why that instance must stay unchanged.
        if ( f.readRecord( r,ri ) == false && f.equals(DEFAULT_INSTANCE) ) {
            return DEFAULT_INSTANCE; // share the default instance when nothing differs from it
        }
        return f;
    }
    
    /**
     * Identity test, not equality: a separately built object that equals DEFAULT_INSTANCE is not
     * default.
     */
    public boolean isDefault() {
        return this == DEFAULT_INSTANCE;
    }

    /**
     * Read a format field from a record source.
     *
     * @param r
     *            - record source to read from.
     * @param ri -
     *            context.
     * @return boolean indicating whether any formula was read.
     */
    final boolean readRecord(final RecordReader r, final ReportContext ri)
            throws EngineException, StorageException {

        // Holds each raw alignment code while it is range-checked.
        int temp;

        // Mirrors the two nested record openings of writeRecord.
        r.startRecord(253, 1792, 101);
        r.startRecord(252, 1792, 101);

        // The stored flag is the inverse of suppress, matching the !isSuppressed() written by
        // writeRecord.
        final boolean bSuppressed = r.readBoolean();
        this.putBoolean(SUPPRESS_PROP, !bSuppressed);
        // out-of-range alignments fall back to the defaults
        temp = r.readEnum();
        // Horizontal codes outside 0..4 become 0; for example 7 is stored as 0 while 3 stays 3.
        if (temp < 0 || temp > 4) {
            temp = 0;
        }
        this.putInt(HOR_ALIGNMENT_PROP,
            HorizontalAlignment.fromCode(temp).getCode());
        temp = r.readEnum();
        // Vertical codes outside 6..8 become 9; for example 5 or 10 is stored as 9 while 7 is
        // kept.
        if (temp < 6 ||temp > 8) {
            temp = 9;
        }
        this.putInt(VER_ALIGNMENT_PROP, VerticalAlignment.fromCode(temp).getCode());
        this.putBoolean(KEEP_OBJECT_TOGETHER_PROP, r.readBoolean());
        // Inverted back, since writeRecord wrote !isCloseBorder().
        this.putBoolean(CLOSE_BORDER_PROP, !r.readBoolean());
        this.putBoolean(EXPAND_PROP, r.readBoolean());
        // Consumes the placeholder string written by writeRecord.
        r.readString(); // unused
        // the remaining fields are optional; each is read only if data is left.
        if (r.bytesRemaining() > 0) {
            this.putString(HYPERLINK_TEXT_PROP, r.readString());
        }
        if (r.bytesRemaining() > 0) {
            this.putInt(ROTATION_PROP, r.readInt());
        }
        if (r.bytesRemaining() > 0) {
            this.putString(CSS_CLASS_PROP, r.readString());
        }
        // A locked object also marks the whole report through its flags; the flag is only ever set
        // here, never cleared, so one locked object is enough to set it.
        if (r.bytesRemaining() > 0) {
            final boolean isLocking = r.readBoolean();
            if (isLocking) {
                   ri.getReportFlags().set(ReportFlag.HAS_LOCKED_OBJECTS, true);
            }
            this.putBoolean(LOCKING_PROP, isLocking);
        }
        if (r.bytesRemaining() > 0) {
            // Same report-level marking, for read-only objects.
            final boolean isReadOnly = r.readBoolean();
            if (isReadOnly) {
                    ri.getReportFlags().set(ReportFlag.HAS_READ_ONLY_OBJECTS, true);
            }
            this.putBoolean(READ_ONLY_PROP, isReadOnly);
        }

        if (r.bytesRemaining() > 0) {
            this.putString(TOOL_TIP_PROP, r.readString());
        }
        if (r.bytesRemaining() > 0) {
            // An out-of-range code hits the assertion in fromCode; if that returns, the raw code
            // is stored.
            this.putInt(HYPERLINK_TYPE_PROP, HyperlinkType2.fromCode(r.readEnum()).getCode());
        }

        if (r.bytesRemaining() > 0) {
            // Read with readFlags, the counterpart of writeFlags in writeRecord.
            customizeFlag  = r.readFlags();
        }
        if (r.bytesRemaining() > 0) {
            this.putBoolean(REPEAT_ON_HORIZONTAL_PAGES_PROP, r.readBoolean());
        }

        if (r.bytesRemaining() > 0) {
            this.putBoolean(TAKE_ACTION_ENABLED_PROP, r.readBoolean());
        }
        if (r.bytesRemaining() > 0) {
            this.putBoolean(ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP, r.readBoolean());
        }
        if (r.bytesRemaining() > 0) {
            this.putString(TAKE_ACTION_INFO_STRING_PROP, r.readString());
        }
        if (r.bytesRemaining() > 0) {
            this.putString(STYLE_ID_PROP, r.readString());
        }

        // these fields are not stored in the record, so they get defaults here.
        this.putDouble(DELTA_X_PROP, 0.0);
        this.putDouble(DELTA_WIDTH_PROP, 0.0);
        this.putString(GRAPHIC_LOCATION_PROP, "");

        // Moves to the formula section that writeRecord opened with nextSection.
        r.nextSection();  // start of the formulas.

        // read all the Formulas
        final FormulaSerializer fs = (FormulaSerializer)ri.getFormulaSerializer();
        FormulaField f = null;
        // Becomes true as soon as any formula read is non-null; load uses a false result to decide
        // whether the default instance can be shared.
        boolean results = false;
        // The first seven formulas, suppress through tool tip, are read unconditionally, so every
        // record must contain them.
        f = (FormulaField) fs.read(r);
        this.putFormula(SUPPRESS_PROP, f);
        if (f != null) {
            results = true;
        }
        f = (FormulaField) fs.read(r);
        this.putFormula(HOR_ALIGNMENT_PROP, f);
        if (f != null) {
            results = true;
        }
        f = (FormulaField) fs.read(r);
        this.putFormula(VER_ALIGNMENT_PROP, f);
        if (f != null) {
            results = true;
        }
        f = (FormulaField) fs.read(r);
        this.putFormula(KEEP_OBJECT_TOGETHER_PROP, f);
        if (f != null) {
            results = true;
        }
        f = (FormulaField) fs.read(r);
        this.putFormula(CLOSE_BORDER_PROP, f);
        if (f != null) {
            results = true;
        }
        f = (FormulaField) fs.read(r);
        this.putFormula(EXPAND_PROP, f);
        if (f != null) {
            results = true;
        }
        f = (FormulaField) fs.read(r);
        this.putFormula(TOOL_TIP_PROP, f);
        if (f != null) {
            results = true;
        }
        // The remaining seven formulas are optional; a missing one leaves that property's formula
        // slot as it was before the call.
        if (r.bytesRemaining() > 0) {
            f = (FormulaField) fs.read(r);
            this.putFormula(HYPERLINK_TEXT_PROP, f);
            if (f != null) {
                results = true;
            }
        }
        if (r.bytesRemaining() > 0) {
            f = (FormulaField) fs.read(r);
            this.putFormula(ROTATION_PROP, f);
            if (f != null) {
                results = true;
            }
        }
        if (r.bytesRemaining() > 0) {
            f = (FormulaField) fs.read(r);
            this.putFormula(CSS_CLASS_PROP, f);
            if (f != null) {
                results = true;
            }
        }
        if (r.bytesRemaining() > 0) {
            f = (FormulaField) fs.read(r);
            this.putFormula(DISPLAY_STRING_PROP, f);
            if (f != null) {
                results = true;
            }
        }
        if (r.bytesRemaining() > 0) {
            f = (FormulaField) fs.read(r);
            this.putFormula(DELTA_X_PROP, f);
            if (f != null) {
                results = true;
            }
        }
        if (r.bytesRemaining() > 0) {
            f = (FormulaField) fs.read(r);
            this.putFormula(DELTA_WIDTH_PROP, f);
            if (f != null) {
                results = true;
            }
        }
        if (r.bytesRemaining() > 0) {
            f = (FormulaField) fs.read(r);
            this.putFormula(GRAPHIC_LOCATION_PROP, f);
            if (f != null) {
                results = true;
            }
        }

        // Closes the formula section, matching the final nextSection of writeRecord.
        r.nextSection(); // end of the formulas.
        return results;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a
        // ReportObjectProperties2.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final ReportObjectProperties2 rof = (ReportObjectProperties2) o;
        // customizeFlag is checked on its own because it is not a keyed property.
        if (this.customizeFlag != rof.customizeFlag) {
            return false;
        }

        // Compares the typed values through the getters: enums and primitives with ==, strings
        // with equals, and the defaults vector as an int; the doubles use ==, so 0.0 equals -0.0.
        if (this.isSuppressed() == rof.isSuppressed()
            && this.getHorAlignment() == rof.getHorAlignment()
            && this.getVerAlignment() == rof.getVerAlignment()
            && this.isKeepObjectTogether() == rof.isKeepObjectTogether()
            && this.isCloseBorder() == rof.isCloseBorder()
            && this.isExpand() == rof.isExpand()
            && this.getRotation() == rof.getRotation()
            && this.getCssClass().equals(rof.getCssClass())
            && this.isLocking() == rof.isLocking()
            && this.isReadOnly() == rof.isReadOnly()
            && this.getHyperlinkText().equals(rof.getHyperlinkText())
            && this.getHyperlinkType() == rof.getHyperlinkType()
            && this.getToolTip().equals(rof.getToolTip())
            && this.getDeltaX() == rof.getDeltaX()
            && this.getDeltaWidth() == rof.getDeltaWidth()
            && this.getGraphicLocation().equals(
                rof.getGraphicLocation())
            && this.isRepeatOnHorizontalPages() == rof.isRepeatOnHorizontalPages()
            && this.isTakeActionEnabled() == rof.isTakeActionEnabled()
            && this.isAllowCustomizeInTemplate() == rof.isAllowCustomizeInTemplate()
            && this.getTakeActionInfoString().equals(
                rof.getTakeActionInfoString())
            && this.getStyleID().equals(rof.getStyleID())
            && this.getDefaultsVector() == rof.getDefaultsVector()) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Seeds with 17 and folds each value in as 37 * result + part, with booleans mapped true
        // to 0 and false to 1; an unsuppressed object gives 37 * 17 + 1 = 630 after the first
        // step.
        int result = 17;
        result = 37 * result + (this.isSuppressed() ? 0 : 1);
        result = 37 * result + this.getHorAlignment().hashCode();
        result = 37 * result + this.getVerAlignment().hashCode();
        result = 37 * result + (this.isKeepObjectTogether() ? 0 : 1);
        result = 37 * result + (this.isCloseBorder() ? 0 : 1);
        result = 37 * result + (this.isExpand() ? 0 : 1);
        result = 37 * result + this.getRotation();
        result = 37 * result + this.getCssClass().hashCode();
        result = 37 * result + (this.isLocking() ? 0 : 1);
        result = 37 * result + (this.isReadOnly() ? 0 : 1);
        result = 37 * result + this.getHyperlinkText().hashCode();
        result = 37 * result + this.getHyperlinkType().hashCode();
        // Doubles are truncated to int, so 0.2 and 0.7 both add 0; values equal under equals still
        // hash alike.
        result = 37 * result + (int) this.getDeltaX();
        result = 37 * result + (int) this.getDeltaWidth();
        result = 37 * result + this.getGraphicLocation().hashCode();
        result = 37 * result + (this.isRepeatOnHorizontalPages() ? 0 : 1);
        result = 37 * result + (this.isTakeActionEnabled() ? 0 : 1);
        result = 37 * result + (this.isAllowCustomizeInTemplate() ? 0 : 1);
        result = 37 * result + this.getTakeActionInfoString().hashCode();
        result = 37 * result + this.getStyleID().hashCode();
        result = 37 * result + this.getDefaultsVector();
        result = 37 * result + this.customizeFlag;
        return result;
    }

    /**
     * Prints the label "ReportObjectProperties" followed by every typed value, with the defaults
     * vector in hex, so 255 appears as ff.
     */
    public String toString() {
        return "ReportObjectProperties" + " [" + "isSuppressed" + "="
                + this.isSuppressed() +
                                               ", " + HOR_ALIGNMENT_PROP + "="
                + this.getHorAlignment() + ", " + VER_ALIGNMENT_PROP + "="
                + this.getVerAlignment() + ", " + KEEP_OBJECT_TOGETHER_PROP
                + "=" + this.isKeepObjectTogether() + ", "
                + CLOSE_BORDER_PROP + "=" + this.isCloseBorder() +
                                               ", " + EXPAND_PROP + "="
                + this.isExpand() + ", " + ROTATION_PROP + "="
                + this.getRotation() + ", " + CSS_CLASS_PROP + "="
                + this.getCssClass() + ", " + LOCKING_PROP + "="
                + this.isLocking() + ", " + READ_ONLY_PROP + "="
                + this.isReadOnly() + ", " + HYPERLINK_TEXT_PROP + "="
                + this.getHyperlinkText() + ", " +

                "hyperlinkType=" + this.getHyperlinkType() + ", "
                + DELTA_X_PROP + "=" +
                                               this.getDeltaX() + ","
                + DELTA_WIDTH_PROP + "=" + this.getDeltaWidth() + ","
                + GRAPHIC_LOCATION_PROP + "=" + this.getGraphicLocation()
                + "," + REPEAT_ON_HORIZONTAL_PAGES_PROP + "=" + this.isRepeatOnHorizontalPages()
                + "," + TAKE_ACTION_ENABLED_PROP + "=" + this.isTakeActionEnabled()
                + "," + ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP + "=" + this.isAllowCustomizeInTemplate()
                + "," + TAKE_ACTION_INFO_STRING_PROP + "=" + this.getTakeActionInfoString()
                + "," + STYLE_ID_PROP + "=" + this.getStyleID()
                + "," + "defaultsVector=" + Integer.toHexString(this.getDefaultsVector()) + "]";
    }

    /**
     * to be overridden by each subclass.
     */
    ReportObjectBase copy(final ReportObjectBase rep) {
        // Builds the copy through the copy constructor, so the customize flag is carried over; rep
        // must be a ReportObjectProperties2 or the cast fails.
        return new ReportObjectProperties2((ReportObjectProperties2) rep);
    }

    /**
     * Takes the customize flag out of the collection, then lets the base
     * class set the remaining properties.
     */
    boolean setProperties(final Collection props,
            final ReportContext ri,
                          PropertyOptions idmap )
    {
        // A null or empty collection returns false without reaching the base class.
        if (props == null) {
            return false;
        }
        if (props.isEmpty()) {
            return false;
        }

        // Scans for the first record named OBJECT_FORMAT_CUSTOMIZE_FLAG_PROP; found is reset to
        // null on each non-matching record, so after the loop it is non-null only for a match.
        PropertyRecord found = null;
        final Iterator i = props.iterator();
        while (i.hasNext()) {
            found = (PropertyRecord) i.next();
            if (found.getName().equals(OBJECT_FORMAT_CUSTOMIZE_FLAG_PROP)) {
                // The value must be a NumericValue or the cast throws ClassCastException; it goes
                // straight into the field without passing through setProperty.
                customizeFlag = ((NumericValue) found.getValue()).getInt();
                // Stops at the first match, so a second record with the same name stays in the
                // collection and reaches the base class.
                break;
            } else {
                found = null;
            }
        }
        if (found != null) {
            // Removes the handled record from the caller's own collection, which the caller sees
            // afterwards; if it was the only entry, the base class gets an empty collection.
            props.remove(found);
        }

        // The base class sets the remaining properties and its result is returned.
        return super.setProperties(props, ri,idmap);
    }

    /**
     * return the special customization flag
     */
    public int getCustomizeFlag() {
        return customizeFlag;
    }

    // set up the set of known keys.
    static {
        // Static initializers run in source order, so DEFAULT_INSTANCE has already been built by
        // its field initializer, with validKeys still null, before this line runs.
        DEFAULT_INSTANCE.initialize();

        // All 23 key constants are added, and each add must return true, so the assertion catches
        // two constants sharing the same string. setProperty refuses any key missing from this
        // set, so a new property key needs a line in this block.
        validKeys = new HashSet<String>();
        CrystalAssert.assertTrue(validKeys.add(SUPPRESS_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(HOR_ALIGNMENT_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(VER_ALIGNMENT_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(KEEP_OBJECT_TOGETHER_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(CLOSE_BORDER_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(EXPAND_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(TOOL_TIP_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(HYPERLINK_TEXT_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(HYPERLINK_TYPE_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(ROTATION_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(CSS_CLASS_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(LOCKING_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(READ_ONLY_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(DISPLAY_STRING_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(DELTA_X_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(DELTA_WIDTH_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(REPEAT_ON_HORIZONTAL_PAGES_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(GRAPHIC_LOCATION_PROP), "key already exists");
        // The customize-flag key is listed, so setProperty accepts it, although getFieldType
        // reports NONE for it.
        CrystalAssert.assertTrue(validKeys.add(OBJECT_FORMAT_CUSTOMIZE_FLAG_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(TAKE_ACTION_ENABLED_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(ALLOW_CUSTOMIZE_IN_TEMPLATE_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(TAKE_ACTION_INFO_STRING_PROP), "key already exists");
        CrystalAssert.assertTrue(validKeys.add(STYLE_ID_PROP), "key already exists");
    }
}

/*
 * Holds the formatting properties of one report object, such as suppression, alignment, borders,
 * expansion, rotation, hyperlink, tooltip and CSS class, in the enum-keyed store of the
 * FormatProperties base class, and each property can also carry a formula. The typed getters and
 * setters all go through that shared store, except customizeFlags, which is a plain field. Two
 * serialisation paths exist: a tagged record form (saveToArchive with ITslvOutputRecordArchive
 * paired with loadRecords) that tolerates shorter records, and a bare sequence (saveToArchive with
 * IOutputArchive paired with loadFromArchive). Each writer and its reader must move field by field
 * in the same order. getCurrentProperties asks the base class for the properties that apply to one
 * row, and copyStateFrom records as bits which properties differ from another set.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.HyperlinkType;

import java.util.Collection;

public class ReportObjectProperties extends FormatProperties<ReportObjectPropertiesEnum>
{
    /**
     * Customize flags live in this field rather than in the property store. applyAttributes fills
     * it from the objectFormatCustomizeFlag attribute, both archive formats write and read it as a
     * 32-bit int, and the copy constructor copies it by hand. equals, hashCode and copyStateFrom
     * leave it out, so two instances that differ only here compare equal.
     */
    private int customizeFlags;

    /**
     * Builds an instance with the defaults that the boolean constructor sets when given true.
     */
    public ReportObjectProperties() {
        this(true);
    }

    /**
     * Passing false leaves every property unset. That is the form createCopy asks for when the
     * base class builds an instance it fills in itself.
     */
    public ReportObjectProperties(final boolean b) {
        super(ReportObjectPropertiesEnum.class);
        // Only eight properties get values here. Suppress, expand, rotation, CSS class, tooltip,
        // hyperlink text, locking, read-only and graphic location are not written by this
        // constructor. Because horAlignment is among those set, isValid is true for a
        // default-built instance and false for one built with false.
        if (b) {
            this.setInt(ReportObjectPropertiesEnum.horAlignment, AlignmentType.defaultAligned.intValue());
            this.setBoolean(ReportObjectPropertiesEnum.keepObjectTogether, true);
            this.setInt(ReportObjectPropertiesEnum.hyperlinkType, HyperlinkType.undefined.intValue());
            this.setString(ReportObjectPropertiesEnum.displayString, "");
            this.setBoolean(ReportObjectPropertiesEnum.closeBorder, true);
            this.setDouble(ReportObjectPropertiesEnum.deltaX, 0.0);
            this.setDouble(ReportObjectPropertiesEnum.deltaWidth, 0.0);
            this.setBoolean(ReportObjectPropertiesEnum.repeatOnHorizontalPages, false);
        }
    }

    /**
     * copyFrom brings over the contents of the property store. customizeFlags sits outside that
     * store, so it is copied separately afterwards. A null argument ends in a NullPointerException
     * at the latest when its field is read.
     */
    public ReportObjectProperties(final ReportObjectProperties objectProperties) {
        super(ReportObjectPropertiesEnum.class);
        this.copyFrom(objectProperties);
        this.customizeFlags = objectProperties.customizeFlags;
    }

    @Override
    public FormatPropertyType getPropertyValueType(final ReportObjectPropertiesEnum reportObjectPropertiesEnum) {
        // The value type of each property comes from its enum entry, so a new property needs its
        // type declared there.
        return reportObjectPropertiesEnum.getType();
    }

    @Override
    protected boolean setPropertyValue(final ReportObjectPropertiesEnum reportObjectPropertiesEnum, final CrystalValue crystalValue) {
        // For any property whose enum entry reports isFormatFormulaOnly, the call returns false
        // without reaching the base class and leaves the stored value unchanged.
        return !reportObjectPropertiesEnum.isFormatFormulaOnly() && super.setPropertyValue(reportObjectPropertiesEnum, crystalValue);
    }

    @Override
    protected boolean applyFormulaAttribute(final Enum reportObjectPropertiesEnum, final FormulaDescription formulaDescription, final ReportDefinitionModel reportContext, final ReportObject reportObject) {
        // A graphic location formula turns on expand unless one was already set
        if (reportObjectPropertiesEnum.equals(ReportObjectPropertiesEnum.graphicLocation) && formulaDescription != null && formulaDescription.formulaText != null && formulaDescription.formulaText.length() > 0) {
            // This reads the formula already held, before the base call below handles the new one.
            // So expand is forced on only when the object had no graphic-location formula or had
            // one with empty text. Example: old formula null and new text "x" gives expand true;
            // old text "y" leaves expand as it was.
            final FormulaFieldDefinition formula = this.getFormulaDefinition(ReportObjectPropertiesEnum.graphicLocation);
            if (formula == null || formula.getFormulaText().length() == 0) {
                this.setBoolean(ReportObjectPropertiesEnum.expand, true);
            }
        }
        // In every case the attribute still goes to the base class, and its result is returned.
        return super.applyFormulaAttribute(reportObjectPropertiesEnum, formulaDescription, reportContext, reportObject);
    }

    public boolean isSuppressed() {
        return this.getBooleanValue(ReportObjectPropertiesEnum.suppress);
    }

    public void setSuppressed(final boolean b) {
        this.setBoolean(ReportObjectPropertiesEnum.suppress, b);
    }

    public AlignmentType getHorAlignment() {
        // Alignment is stored as an int and turned back into an AlignmentType here; the default
        // constructor stores defaultAligned.
        return AlignmentType.fromInt(this.getIntValue(ReportObjectPropertiesEnum.horAlignment));
    }

    public void setHorAlignment(final AlignmentType alignmentType) {
        // The enum's int value is stored, so a null argument throws a NullPointerException.
        this.setInt(ReportObjectPropertiesEnum.horAlignment, alignmentType.intValue());
    }

    public boolean isKeepObjectTogether() {
        return this.getBooleanValue(ReportObjectPropertiesEnum.keepObjectTogether);
    }

    public void setKeepObjectTogether(final boolean b) {
        this.setBoolean(ReportObjectPropertiesEnum.keepObjectTogether, b);
    }

    public boolean isCloseBorder() {
        return this.getBooleanValue(ReportObjectPropertiesEnum.closeBorder);
    }

    public void setCloseBorder(final boolean b) {
        this.setBoolean(ReportObjectPropertiesEnum.closeBorder, b);
    }

    public boolean isExpand() {
        return this.getBooleanValue(ReportObjectPropertiesEnum.expand);
    }

    public void setExpand(final boolean b) {
        this.setBoolean(ReportObjectPropertiesEnum.expand, b);
    }

    public String getToolTip() {
        return this.getStringValue(ReportObjectPropertiesEnum.toolTip);
    }

    public void setToolTip(final String s) {
        this.setString(ReportObjectPropertiesEnum.toolTip, s);
    }

    public String getHyperlinkText() {
        return this.getStringValue(ReportObjectPropertiesEnum.hyperlinkText);
    }

    public void setHyperlinkText(final String s) {
        this.setString(ReportObjectPropertiesEnum.hyperlinkText, s);
    }

    public HyperlinkType getHyperlinkType() {
        // Like alignment, the hyperlink type is held as an int. Its default is undefined, which
        // isSpecialFormatting treats as having no hyperlink.
        return HyperlinkType.fromInt(this.getIntValue(ReportObjectPropertiesEnum.hyperlinkType));
    }

    public void setHyperlinkType(final HyperlinkType hyperlinkType) {
        this.setInt(ReportObjectPropertiesEnum.hyperlinkType, hyperlinkType.intValue());
    }

    public int getRotation() {
        // Rotation is a plain int here, but both archive formats write it with storeInt16u and
        // read it back with loadInt16u.
        return this.getIntValue(ReportObjectPropertiesEnum.rotation);
    }

    public void setRotation(final int n) {
        this.setInt(ReportObjectPropertiesEnum.rotation, n);
    }

    public String getCssClass() {
        return this.getStringValue(ReportObjectPropertiesEnum.cssClass);
    }

    public void setCssClass(final String s) {
        this.setString(ReportObjectPropertiesEnum.cssClass, s);
    }

    public boolean isLocking() {
        return this.getBooleanValue(ReportObjectPropertiesEnum.locking);
    }

    public void setLocking(final boolean b) {
        this.setBoolean(ReportObjectPropertiesEnum.locking, b);
    }

    public boolean isReadOnly() {
        return this.getBooleanValue(ReportObjectPropertiesEnum.readOnly);
    }

    public void setReadOnly(final boolean b) {
        this.setBoolean(ReportObjectPropertiesEnum.readOnly, b);
    }

    public String getDisplayString() {
        return this.getStringValue(ReportObjectPropertiesEnum.displayString);
    }

    public void setDisplayString(final String s) {
        this.setString(ReportObjectPropertiesEnum.displayString, s);
    }

    public double getDeltaX() {
        return this.getDoubleValue(ReportObjectPropertiesEnum.deltaX);
    }

    /**
     * This setter is package-private, as are setDeltaWidth and the two delta formula setters, so
     * code outside this package can read the shifts but not write them.
     */
    void setDeltaX(final double n) {
        this.setDouble(ReportObjectPropertiesEnum.deltaX, n);
    }

    public double getDeltaWidth() {
        return this.getDoubleValue(ReportObjectPropertiesEnum.deltaWidth);
    }

    void setDeltaWidth(final double n) {
        this.setDouble(ReportObjectPropertiesEnum.deltaWidth, n);
    }

    public String getGraphicLocation() {
        // The default constructor doesn't set the graphic location; both loaders set it to an
        // empty string.
        return this.getStringValue(ReportObjectPropertiesEnum.graphicLocation);
    }

    public void setGraphicLocation(final String s) {
        this.setString(ReportObjectPropertiesEnum.graphicLocation, s);
    }

    public boolean isRepeatOnHorizontalPages() {
        return this.getBooleanValue(ReportObjectPropertiesEnum.repeatOnHorizontalPages);
    }

    public void setRepeatOnHorizontalPages(final boolean b) {
        this.setBoolean(ReportObjectPropertiesEnum.repeatOnHorizontalPages, b);
    }

    public FormatFormulaFieldDefinition getSuppressFormula() {
        // Each formula accessor hands its enum key to the base class's formula store. A null
        // result means no formula, as getFormulaText and applyFormulaAttribute read it.
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.suppress);
    }

    public void setSuppressFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.suppress, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getHorAlignmentFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.horAlignment);
    }

    public void setHorAlignmentFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.horAlignment, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getKeepObjectTogetherFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.keepObjectTogether);
    }

    public void setKeepObjectTogetherFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.keepObjectTogether, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getCloseBorderFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.closeBorder);
    }

    public void setCloseBorderFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.closeBorder, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getExpandFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.expand);
    }

    public void setExpandFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.expand, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getToolTipFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.toolTip);
    }

    public void setToolTipFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.toolTip, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getHyperlinkTextFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.hyperlinkText);
    }

    public void setHyperlinkTextFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
       this.setFormulaDefinition(ReportObjectPropertiesEnum.hyperlinkText, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getRotationFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.rotation);
    }

    public void setRotationFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.rotation, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getCssClassFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.cssClass);
    }

    public void setCssClassFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.cssClass, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getDisplayStringFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.displayString);
    }

    public void setDisplayStringFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.displayString, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getDeltaXFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.deltaX);
    }

    void setDeltaXFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.deltaX, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getDeltaWidthFormula() {
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.deltaWidth);
    }

    void setDeltaWidthFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.deltaWidth, formatFormulaFieldDefinition);
    }

    public FormatFormulaFieldDefinition getGraphicLocationFormula() {
        // applyFormulaAttribute reads this same slot to decide whether a new graphic-location
        // formula turns expand on.
        return this.getFormulaDefinition(ReportObjectPropertiesEnum.graphicLocation);
    }

    public void setGraphicLocationFormula(final FormatFormulaFieldDefinition formatFormulaFieldDefinition) {
        this.setFormulaDefinition(ReportObjectPropertiesEnum.graphicLocation, formatFormulaFieldDefinition);
    }

    /**
     * The cast relies on the base class building the current copy through createCopy, which
     * yields this type.
     */
    /**
     * The object's own formula: the display-string formula, which gives the text the object
     * shows; null without one.
     */
    public FormatFormulaFieldDefinition getFormulaDefinition() {
        return this.getDisplayStringFormula();
    }

    /**
     * The text shown in place of the object's own value: the display string.
     */
    public String getOverriddenText() {
        return this.getDisplayString();
    }

    public FormatFormulaFieldDefinition getFormulaFieldDefinition() {
        // Another name for getFormulaDefinition, returning the display-string formula.
        return this.getFormulaDefinition();
    }

    public String getFormulaText() {
        // With no display-string formula the result is null, not an empty string; otherwise it is
        // that formula's text.
        final FormatFormulaFieldDefinition formula = this.getFormulaDefinition();
        return formula == null ? null : formula.getFormulaText();
    }

    /**
     * The three formulas that change an object per record: its suppression, its horizontal shift
     * and its width change.
     */
    public FormatFormulaFieldDefinition getFirstFormula() {
        return this.getSuppressFormula();
    }

    public FormatFormulaFieldDefinition getSecondFormula() {
        return this.getDeltaXFormula();
    }

    public FormatFormulaFieldDefinition getThirdFormula() {
        return this.getDeltaWidthFormula();
    }

    /**
     * Objects that can grow (their size changes with their value, as the formatter's section info
     * and RCMFormattedBase.canGrow read it), rotated objects and objects with a hyperlink need more
     * than the plain drawing.
     */
    public boolean isSpecialFormatting() {
        // Example: expand false, rotation 90 and hyperlink type undefined gives true through the
        // rotation test alone. Expand false, rotation 0 and type undefined gives false.
        return this.isExpand() || this.getRotation() != 0 || this.getHyperlinkType() != HyperlinkType.undefined;
    }

    /**
     * An object that can't expand keeps its size.
     */
    public boolean isFixedSize() {
        // isFixedSize and canGrow read the same property, so one is always the negation of the
        // other.
        return !this.isExpand();
    }

    public ReportObjectProperties getCurrentProperties(final IRow row) throws FieldFetchException {
        // The base class builds the per-row instance. A FieldFetchException from it passes
        // straight to the caller, and nothing is cached in this method.
        return (ReportObjectProperties)this.getCurrentFormatProperties(row);
    }

    @Override
    ReportObjectProperties createCopy(final boolean b) {
        // The base class calls this to obtain a new instance of this subclass, and the flag goes
        // straight to the boolean constructor. customizeFlags stays zero in the new instance.
        return new ReportObjectProperties(b);
    }

    @Override
    void copyStateFrom(final FormatProperties formatProperties) {
        // The cast assumes the argument is a ReportObjectProperties; any other FormatProperties
        // subclass throws a ClassCastException here.
        final ReportObjectProperties reportObjectProperties = (ReportObjectProperties)formatProperties;
        // One bit per property that differs from the given properties
        int n = 0;
        if (this.isSuppressed() != reportObjectProperties.isSuppressed()) {
            n |= 0x1;
        }
        if (this.isCloseBorder() != reportObjectProperties.isCloseBorder()) {
            n |= 0x2;
        }
        if (this.isExpand() != reportObjectProperties.isExpand()) {
            n |= 0x4;
        }
        if (this.getHorAlignment() != reportObjectProperties.getHorAlignment()) {
            n |= 0x8;
        }
        if (this.getRotation() != reportObjectProperties.getRotation()) {
            n |= 0x10;
        }
        if (!this.getCssClass().equals(reportObjectProperties.getCssClass())) {
            n |= 0x20;
        }
        if (this.getDeltaX() != reportObjectProperties.getDeltaX()) {
            n |= 0x40;
        }
        if (this.getDeltaWidth() != reportObjectProperties.getDeltaWidth()) {
            n |= 0x80;
        }
        // Only eight properties take part; keep-together, locking, read-only, tooltip and the
        // hyperlink fields never set a bit. Example: suppression and rotation differ and the rest
        // match, giving 0x1 | 0x10 = 0x11. That value replaces any earlier vector, and equals,
        // hashCode and toString then include it.
        this.setDefaultsVector(n);
    }

    void saveToArchive(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        // The outer record wraps both the inner scalar record and the formula list after it.
        // loadRecords opens both records with the same ids and must read every field in this
        // order.
        tslvOutputRecordArchive.startRecord(8853, 3072, 4);
        tslvOutputRecordArchive.startRecord(8852, 3072, 4);
        // Suppress and close-border are written inverted, and both loaders invert them back, so a
        // stored true means not suppressed or border not closed.
        tslvOutputRecordArchive.storeBoolean(!this.isSuppressed());
        tslvOutputRecordArchive.storeEnum(this.getHorAlignment().intValue());
        tslvOutputRecordArchive.storeBoolean(this.isKeepObjectTogether());
        tslvOutputRecordArchive.storeBoolean(!this.isCloseBorder());
        tslvOutputRecordArchive.storeBoolean(this.isExpand());
        // Unused string slot, always written empty
        tslvOutputRecordArchive.storeString("");
        // The values of displayString, deltaX, deltaWidth and graphicLocation are not written. The
        // loaders reset the two deltas to 0.0 and the graphic location to an empty string, and
        // loadRecords leaves displayString as the instance had it.
        tslvOutputRecordArchive.storeString(this.getHyperlinkText());
        tslvOutputRecordArchive.storeInt16u(this.getRotation());
        tslvOutputRecordArchive.storeString(this.getCssClass());
        tslvOutputRecordArchive.storeBoolean(this.isLocking());
        tslvOutputRecordArchive.storeBoolean(this.isReadOnly());
        tslvOutputRecordArchive.storeString(this.getToolTip());
        tslvOutputRecordArchive.storeEnum(this.getHyperlinkType().intValue());
        // customizeFlags is written as a full 32-bit int; loadRecords reads it only if the inner
        // record still has bytes left.
        tslvOutputRecordArchive.storeInt32(this.customizeFlags);
        tslvOutputRecordArchive.storeBoolean(this.isRepeatOnHorizontalPages());
        // This closes the inner record. Fields from hyperlinkText onward are read back only while
        // bytes remain, so any new field belongs at the end of this list.
        tslvOutputRecordArchive.endRecord();
        // The cast assumes the model's field manager is a FieldManagerBase.
        final FieldManagerBase formulaArchiver = (FieldManagerBase)reportContext.getFieldManager();
        formulaArchiver.saveFormula(this.getSuppressFormula(), tslvOutputRecordArchive);
        // Fourteen formula slots are written in a fixed order, with the null placeholder third.
        // loadRecords reads them back by position, so moving one would shift every later formula
        // onto the wrong property.
        formulaArchiver.saveFormula(this.getHorAlignmentFormula(), tslvOutputRecordArchive);
        // Unused formula slot
        formulaArchiver.saveFormula(null, tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getKeepObjectTogetherFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getCloseBorderFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getExpandFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getToolTipFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getHyperlinkTextFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getRotationFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getCssClassFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getDisplayStringFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getDeltaXFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getDeltaWidthFormula(), tslvOutputRecordArchive);
        formulaArchiver.saveFormula(this.getGraphicLocationFormula(), tslvOutputRecordArchive);
        // This closes the outer record opened first, after the last formula slot.
        tslvOutputRecordArchive.endRecord();
    }

    @Override
    void saveToArchive(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        // The plain archive has no records and no bytes-left checks; it is a bare sequence that
        // loadFromArchive reads back field by field, so both methods must change together. Unlike
        // the tagged form it has no empty string slot and no null formula slot.
        outputArchive.storeBoolean(!this.isSuppressed());
        outputArchive.storeEnum(this.getHorAlignment().intValue());
        outputArchive.storeBoolean(this.isKeepObjectTogether());
        outputArchive.storeBoolean(!this.isCloseBorder());
        outputArchive.storeBoolean(this.isExpand());
        outputArchive.storeString(this.getHyperlinkText());
        outputArchive.storeInt16u(this.getRotation());
        outputArchive.storeString(this.getCssClass());
        outputArchive.storeBoolean(this.isLocking());
        outputArchive.storeBoolean(this.isReadOnly());
        outputArchive.storeString(this.getToolTip());
        outputArchive.storeEnum(this.getHyperlinkType().intValue());
        outputArchive.storeInt32(this.customizeFlags);
        outputArchive.storeBoolean(this.isRepeatOnHorizontalPages());
        // Thirteen formulas follow, one per property, in the same order that loadFromArchive
        // restores them.
        FormulaFieldDefinition.saveFormula(outputArchive, this.getSuppressFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getHorAlignmentFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getKeepObjectTogetherFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getCloseBorderFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getExpandFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getToolTipFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getHyperlinkTextFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getRotationFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getCssClassFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getDisplayStringFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getDeltaXFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getDeltaWidthFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, this.getGraphicLocationFormula());
    }

    @Override
    void loadFromArchive(final IInputArchive inputArchive, final IFieldManager fieldManager) throws SaveLoadException, ArchiveException {
        // Reads in exactly the order saveToArchive(IOutputArchive) writes, inverting suppress and
        // close-border back as it goes.
        this.setBoolean(ReportObjectPropertiesEnum.suppress, !inputArchive.loadBoolean());
        // The alignment code is passed through AlignmentType.fromInt before being stored; unlike
        // loadRecords, no range check is made here first.
        this.setInt(ReportObjectPropertiesEnum.horAlignment, AlignmentType.fromInt(inputArchive.loadEnum()).intValue());
        this.setBoolean(ReportObjectPropertiesEnum.keepObjectTogether, inputArchive.loadBoolean());
        this.setBoolean(ReportObjectPropertiesEnum.closeBorder, !inputArchive.loadBoolean());
        this.setBoolean(ReportObjectPropertiesEnum.expand, inputArchive.loadBoolean());
        this.setString(ReportObjectPropertiesEnum.hyperlinkText, inputArchive.loadString());
        this.setInt(ReportObjectPropertiesEnum.rotation, inputArchive.loadInt16u());
        this.setString(ReportObjectPropertiesEnum.cssClass, inputArchive.loadString());
        this.setBoolean(ReportObjectPropertiesEnum.locking, inputArchive.loadBoolean());
        this.setBoolean(ReportObjectPropertiesEnum.readOnly, inputArchive.loadBoolean());
        this.setString(ReportObjectPropertiesEnum.toolTip, inputArchive.loadString());
        this.setInt(ReportObjectPropertiesEnum.hyperlinkType, HyperlinkType.fromInt(inputArchive.loadEnum()).intValue());
        // None of these three values is in the archive; they are reset on every load. No read
        // happens between them, so their place in the sequence doesn't move the read position.
        this.setDouble(ReportObjectPropertiesEnum.deltaX, 0.0);
        this.setDouble(ReportObjectPropertiesEnum.deltaWidth, 0.0);
        this.setString(ReportObjectPropertiesEnum.graphicLocation, "");
        // Read as a full 32-bit int, matching storeInt32 in the writer.
        this.customizeFlags = inputArchive.loadInt32();
        this.setBoolean(ReportObjectPropertiesEnum.repeatOnHorizontalPages, inputArchive.loadBoolean());
        final Object io = null;
        // Formulas come after all scalar fields, one per property in the saved order. Each result
        // is stored whether or not it is null, replacing what the instance held.
        final FormatFormulaFieldDefinition suppressFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.suppress, suppressFormula);
        final FormatFormulaFieldDefinition horAlignmentFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.horAlignment, horAlignmentFormula);
        final FormatFormulaFieldDefinition keepObjectTogetherFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.keepObjectTogether, keepObjectTogetherFormula);
        final FormatFormulaFieldDefinition closeBorderFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.closeBorder, closeBorderFormula);
        final FormatFormulaFieldDefinition expandFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.expand, expandFormula);
        final FormatFormulaFieldDefinition toolTipFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.toolTip, toolTipFormula);
        final FormatFormulaFieldDefinition hyperlinkTextFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.hyperlinkText, hyperlinkTextFormula);
        final FormatFormulaFieldDefinition rotationFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.rotation, rotationFormula);
        final FormatFormulaFieldDefinition cssClassFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.cssClass, cssClassFormula);
        final FormatFormulaFieldDefinition displayStringFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.displayString, displayStringFormula);
        final FormatFormulaFieldDefinition deltaXFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.deltaX, deltaXFormula);
        final FormatFormulaFieldDefinition deltaWidthFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.deltaWidth, deltaWidthFormula);
        final FormatFormulaFieldDefinition graphicLocationFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.graphicLocation, graphicLocationFormula);
    }

    static ReportObjectProperties loadFromArchive(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        // Starting from a default-built instance means a short record leaves its missing fields at
        // the constructor defaults, for example hyperlink type undefined and no repeat on
        // horizontal pages.
        final ReportObjectProperties reportObjectProperties = new ReportObjectProperties();
        reportObjectProperties.loadRecords(tslvInputRecordArchive, reportContext);
        return reportObjectProperties;
    }

    /**
     * Can also be called on an existing instance. Then any field absent from a short record keeps
     * the value the instance already had rather than a default. Reads must follow
     * saveToArchive(ITslvOutputRecordArchive) field by field.
     */
    final void loadRecords(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        // Opens the outer record and then the inner one, with the ids the writer used.
        tslvInputRecordArchive.loadNextRecord(8853, 3072, 8001);
        tslvInputRecordArchive.loadNextRecord(8852, 3072, 8001);
        this.setBoolean(ReportObjectPropertiesEnum.suppress, !tslvInputRecordArchive.loadBoolean());
        int n = tslvInputRecordArchive.loadEnum();
        // An alignment code outside the range from defaultAligned to justified, compared as stored
        // ints, falls back to defaultAligned. Example: a code one above justified's value is
        // stored as defaultAligned.
        if (n < AlignmentType.defaultAligned.intValue() || n > AlignmentType.justified.intValue()) {
            n = AlignmentType.defaultAligned.intValue();
        }
        this.setInt(ReportObjectPropertiesEnum.horAlignment, AlignmentType.fromInt(n).intValue());
        this.setBoolean(ReportObjectPropertiesEnum.keepObjectTogether, tslvInputRecordArchive.loadBoolean());
        this.setBoolean(ReportObjectPropertiesEnum.closeBorder, !tslvInputRecordArchive.loadBoolean());
        this.setBoolean(ReportObjectPropertiesEnum.expand, tslvInputRecordArchive.loadBoolean());
        // Unused string slot
        tslvInputRecordArchive.loadString();
        // Later fields are missing in records written by older versions
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            // Each optional field depends on the one before it being present, because the writer
            // appends them in a fixed order. Once the bytes run out, every later field is skipped
            // as well.
            this.setString(ReportObjectPropertiesEnum.hyperlinkText, tslvInputRecordArchive.loadString());
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            this.setInt(ReportObjectPropertiesEnum.rotation, tslvInputRecordArchive.loadInt16u());
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            this.setString(ReportObjectPropertiesEnum.cssClass, tslvInputRecordArchive.loadString());
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            // A true locking or read-only value is also recorded in the model's missing-features
            // set, on top of being stored on this instance; a false value records nothing there.
            final boolean locking = tslvInputRecordArchive.loadBoolean();
            if (locking) {
                reportContext.getMissingFeatures().setFeature(MissingFeatureType.lockSizePositionObjectFormatProperty, true);
            }
            this.setBoolean(ReportObjectPropertiesEnum.locking, locking);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            final boolean readOnly = tslvInputRecordArchive.loadBoolean();
            if (readOnly) {
                reportContext.getMissingFeatures().setFeature(MissingFeatureType.readOnlyObjectFormatProperty, true);
            }
            this.setBoolean(ReportObjectPropertiesEnum.readOnly, readOnly);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            this.setString(ReportObjectPropertiesEnum.toolTip, tslvInputRecordArchive.loadString());
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            this.setInt(ReportObjectPropertiesEnum.hyperlinkType, HyperlinkType.fromInt(tslvInputRecordArchive.loadEnum()).intValue());
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            // Without this field the flags keep their current value, which is zero for an instance
            // built by the static loader.
            this.customizeFlags = tslvInputRecordArchive.loadInt32();
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            this.setBoolean(ReportObjectPropertiesEnum.repeatOnHorizontalPages, tslvInputRecordArchive.loadBoolean());
        }
        // The deltas and graphic location are not part of the record and are reset to 0.0 and an
        // empty string on each load, after the optional fields.
        this.setDouble(ReportObjectPropertiesEnum.deltaX, 0.0);
        this.setDouble(ReportObjectPropertiesEnum.deltaWidth, 0.0);
        this.setString(ReportObjectPropertiesEnum.graphicLocation, "");
        // Skips whatever is left of the inner record, such as fields a newer writer appended, so
        // the first formula read starts at the formula list.
        tslvInputRecordArchive.skipRestOfRecord();
        final FieldManagerBase formulaArchiver = (FieldManagerBase)reportContext.getFieldManager();
        FormulaFieldDefinition skippedFormula = null;
        // The first six formula slots, the discarded one included, are read unconditionally. The
        // rest are guarded by the bytes left, so a short formula list leaves later formulas as
        // they were.
        FormulaFieldDefinition formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.suppress, (FormatFormulaFieldDefinition)formula);
        formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.horAlignment, (FormatFormulaFieldDefinition)formula);
        // Unused formula slot, read and discarded
        skippedFormula = formulaArchiver.loadFormula(tslvInputRecordArchive);
        formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.keepObjectTogether, (FormatFormulaFieldDefinition)formula);
        formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.closeBorder, (FormatFormulaFieldDefinition)formula);
        formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.expand, (FormatFormulaFieldDefinition)formula);
        formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
        this.setFormulaDefinition(ReportObjectPropertiesEnum.toolTip, (FormatFormulaFieldDefinition)formula);
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
            this.setFormulaDefinition(ReportObjectPropertiesEnum.hyperlinkText, (FormatFormulaFieldDefinition)formula);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
            this.setFormulaDefinition(ReportObjectPropertiesEnum.rotation, (FormatFormulaFieldDefinition)formula);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
            this.setFormulaDefinition(ReportObjectPropertiesEnum.cssClass, (FormatFormulaFieldDefinition)formula);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
            this.setFormulaDefinition(ReportObjectPropertiesEnum.displayString, (FormatFormulaFieldDefinition)formula);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
            this.setFormulaDefinition(ReportObjectPropertiesEnum.deltaX, (FormatFormulaFieldDefinition)formula);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
            this.setFormulaDefinition(ReportObjectPropertiesEnum.deltaWidth, (FormatFormulaFieldDefinition)formula);
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            formula = formulaArchiver.loadFormula(tslvInputRecordArchive);
            this.setFormulaDefinition(ReportObjectPropertiesEnum.graphicLocation, (FormatFormulaFieldDefinition)formula);
        }
        // Drops anything left in the outer record, including formula slots this reader doesn't
        // know.
        tslvInputRecordArchive.skipRestOfRecord();
    }

    @Override
    public boolean equals(final Object o) {
        // Compares sixteen properties plus the defaults vector; displayString, customizeFlags and
        // every formula are left out, so instances that differ only there are equal. The
        // exact-class test stops a subclass instance from ever equalling a plain one.
        if (o == this) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ReportObjectProperties reportObjectProperties = (ReportObjectProperties)o;
        return this.isSuppressed() == reportObjectProperties.isSuppressed() && this.getHorAlignment() == reportObjectProperties.getHorAlignment() && this.isKeepObjectTogether() == reportObjectProperties.isKeepObjectTogether() && this.isCloseBorder() == reportObjectProperties.isCloseBorder() && this.isExpand() == reportObjectProperties.isExpand() && this.getRotation() == reportObjectProperties.getRotation() && this.getCssClass().equals(reportObjectProperties.getCssClass()) && this.isLocking() == reportObjectProperties.isLocking() && this.isReadOnly() == reportObjectProperties.isReadOnly() && this.getHyperlinkText().equals(reportObjectProperties.getHyperlinkText()) && this.getHyperlinkType() == reportObjectProperties.getHyperlinkType() && this.getToolTip().equals(reportObjectProperties.getToolTip()) && this.getDeltaX() == reportObjectProperties.getDeltaX() && this.getDeltaWidth() == reportObjectProperties.getDeltaWidth() && this.getGraphicLocation().equals(reportObjectProperties.getGraphicLocation()) && this.isRepeatOnHorizontalPages() == reportObjectProperties.isRepeatOnHorizontalPages() && this.getDefaultsVector() == reportObjectProperties.getDefaultsVector();
    }

    @Override
    public int hashCode() {
        // Every field hashed here is also compared by equals, and deltaX and deltaWidth are
        // truncated to int first, so equal instances give equal hashes. Example: deltaX values 1.7
        // and 1.2 both contribute 1. A boolean contributes 0 for true and 1 for false.
        int n = 17;
        n = 37 * n + (this.isSuppressed() ? 0 : 1);
        n = 37 * n + this.getHorAlignment().hashCode();
        n = 37 * n + (this.isKeepObjectTogether() ? 0 : 1);
        n = 37 * n + (this.isCloseBorder() ? 0 : 1);
        n = 37 * n + (this.isExpand() ? 0 : 1);
        n = 37 * n + this.getRotation();
        n = 37 * n + this.getCssClass().hashCode();
        n = 37 * n + (this.isLocking() ? 0 : 1);
        n = 37 * n + (this.isReadOnly() ? 0 : 1);
        n = 37 * n + this.getHyperlinkText().hashCode();
        n = 37 * n + this.getHyperlinkType().hashCode();
        n = 37 + n + (int)this.getDeltaX();
        n = 37 + n + (int)this.getDeltaWidth();
        n = 37 + n + this.getGraphicLocation().hashCode();
        n = 37 + n + (this.isRepeatOnHorizontalPages() ? 0 : 1);
        n = 37 * n + this.getDefaultsVector();
        return n;
    }

    public int getCustomizeFlags() {
        // Zero unless set by applyAttributes, one of the loaders or the copy constructor.
        return this.customizeFlags;
    }

    /**
     * A suppressed object is not shown.
     */
    public boolean isVisible() {
        return !this.isSuppressed();
    }

    /**
     * An object that can expand grows with its content.
     */
    public boolean canGrow() {
        return this.isExpand();
    }

    /**
     * With a closed border, the object's top and bottom edges are drawn closed when it is cut.
     */
    public boolean isClosedAtTopAndBottom() {
        return this.isCloseBorder();
    }

    public boolean isClosedVertically() {
        // Same value as isClosedAtTopAndBottom, since both read closeBorder.
        return this.isCloseBorder();
    }

    /**
     * Whether the object carries customize flags of its own.
     */
    public boolean isFlagSet() {
        // Example: flags 0 give false; any other value, negative ones included, gives true.
        return this.customizeFlags != 0;
    }

    /**
     * Properties built with their defaults hold a horizontal alignment; an unfilled copy holds
     * none until it is filled.
     */
    public boolean isValid() {
        return this.getAttribute(ReportObjectPropertiesEnum.horAlignment) != null;
    }

    @Override
    boolean applyAttributes(final Collection list, final ReportDefinitionModel reportContext, final ReportObject reportObject) {
        // A null or empty list returns false without reaching the base class; otherwise the base
        // class's result is returned.
        if (list == null) {
            return false;
        }
        if (list.isEmpty()) {
            return false;
        }
        // The customize flag is kept in a field, not as a property
        FormattingAttribute formattingAttribute = null;
        // Only the first customize-flag attribute is taken, because the loop stops there; a second
        // one stays in the list and reaches the base class. Its value must be a NumericValue, or
        // the cast throws a ClassCastException.
        for (final FormattingAttribute candidate : (Collection<FormattingAttribute>)list) {
            if (((ReportObjectPropertiesEnum)candidate.getAttributeName()).equals(ReportObjectPropertiesEnum.objectFormatCustomizeFlag)) {
                this.customizeFlags = ((NumericValue)candidate.getValue()).getInt();
                formattingAttribute = candidate;
                break;
            }
        }
        if (formattingAttribute != null) {
            // Removing the entry changes the caller's collection, so the base class sees only the
            // other attributes, and the caller's list is one entry shorter afterwards.
            list.remove(formattingAttribute);
        }
        return super.applyAttributes(list, reportContext, reportObject);
    }

    @Override
    public String toString() {
        // The defaults vector is printed in hex with no prefix, so a vector of 0x11 shows as 11.
        return "ReportObjectProperties [isSuppressed=" + this.isSuppressed() + ", " + "horAlignment=" + this.getHorAlignment() + ", " + "keepObjectTogether=" + this.isKeepObjectTogether() + ", " + "closeBorder=" + this.isCloseBorder() + ", " + "expand=" + this.isExpand() + ", " + "rotation=" + this.getRotation() + ", " + "cssClass=" + this.getCssClass() + ", " + "locking=" + this.isLocking() + ", " + "readOnly=" + this.isReadOnly() + ", " + "hyperlinkText=" + this.getHyperlinkText() + ", " + "hyperlinkType=" + this.getHyperlinkType() + ", " + "deltaX=" + this.getDeltaX() + "," + "deltaWidth=" + this.getDeltaWidth() + "," + "graphicLocation=" + this.getGraphicLocation() + "," + "repeatOnHorizontalPages=" + this.isRepeatOnHorizontalPages() + "," + "defaultsVector=" + Integer.toHexString(this.getDefaultsVector()) + "]";
    }
}

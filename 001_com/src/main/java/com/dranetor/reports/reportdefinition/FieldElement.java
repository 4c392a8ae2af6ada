/*
 * Places a field's value inside paragraph text by pairing a FieldDefinition with the
 * FieldProperties that format it. The element registers itself as a dependent of its field through
 * swapDependee, and dependeeChanged passes each change of the field on to the element's own
 * dependents. It has two persistence paths, each read in the order it is written. The archive path
 * runs through saveFontColour and loadFromArchive. The record path runs through writeRecord and
 * readRecordFields: record 8604 holds the field reference, the font and colour records and the
 * field property records follow, and an empty record 8605 ends the element.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;

import java.awt.Color;
import java.util.Set;

import org.apache.log4j.Logger;

public class FieldElement extends ParagraphElement
{
    private static final Logger LOG;
    /**
     * Set only through setFieldDefinition, so the element stays registered as a dependent of
     * exactly the field it holds.
     */
    private FieldDefinition fieldDefinition = null;
    private FieldProperties fieldProperties = null;
    
    FieldElement() {
    }
    
    /**
     * Formatting starts from what forExport yields for the report's locale and the field's base
     * value type. The field is attached only after the formatting is in place.
     */
    FieldElement(final IReportDefinition reportDefinition, final FieldDefinition definition, final FontManager fontManager, final LogicalFont logicalFont, final Color color, final int n) {
        super(fontManager, logicalFont, color, n);
        assert definition != null;
        this.fieldProperties = SystemFieldProperties.forExport(reportDefinition.getLocale(), definition.getBaseValueType(), new FieldProperties());
        assert this.fieldProperties != null;
        this.setFieldDefinition(definition);
    }
    
    /**
     * Builds its own FieldProperties from the given one instead of holding the caller's object.
     */
    public FieldElement(final FieldDefinition definition, final FontColourProperties fontColourProperties, final FieldProperties fieldProperties, final int n) {
        super(fontColourProperties, n);
        assert definition != null;
        this.fieldProperties = new FieldProperties(fieldProperties);
        this.setFieldDefinition(definition);
    }
    
    static FieldElement copy(final FieldElement fieldElement) {
        return copyWith(fieldElement, null, null);
    }
    
    /**
     * A null font and colour argument, or a null field properties argument, means the source
     * element's values are taken, each built anew through its copy constructor. The field
     * definition itself is shared with the source, and the flags carry over unchanged.
     */
    static FieldElement copyWith(final FieldElement fieldElement, final FontColourProperties fontColourProperties, final FieldProperties fieldProperties) {
        FieldProperties fieldProperties2 = fieldProperties;
        FontColourProperties fontColourProperties2 = fontColourProperties;
        if (fontColourProperties2 == null) {
            final FontColourProperties fontColourProperties3 = fieldElement.getFontColourProperties();
            fontColourProperties2 = new FontColourProperties(fontColourProperties3);
        }
        if (fieldProperties2 == null) {
            fieldProperties2 = new FieldProperties(fieldElement.getFieldProperties());
        }
        return new FieldElement(fieldElement.getFieldDefinition(), fontColourProperties2, fieldProperties2, fieldElement.getFlags());
    }
    
    @Override
    void reset() {
        // Clearing the field first removes this element from the field's dependents before the
        // base class resets the rest.
        this.setFieldDefinition(null);
        super.reset();
    }
    
    public FieldDefinition getFieldDefinition() {
        return this.fieldDefinition;
    }
    
    void setFieldDefinition(final FieldDefinition field) {
        // swapDependee moves the registration from the old field to the new one only when the two
        // differ. Passing null just unregisters the element and leaves the field null.
        this.fieldDefinition = FieldDefinition.swapDependee(this.fieldDefinition, field, this);
    }
    
    public FieldProperties getFieldProperties() {
        return this.fieldProperties;
    }
    
    void setFieldProperties(final FieldProperties fieldProperties) {
        this.fieldProperties = fieldProperties;
    }
    
    /**
     * Tells both formatting objects which field they are formatting. Either object may be null and
     * is then skipped.
     */
    void propagateDefinition(final FieldDefinition definition) {
        if (this.getFontColourProperties() != null) {
            this.getFontColourProperties().setFieldDefinitionBeingFormatted(definition);
        }
        if (this.fieldProperties != null) {
            this.fieldProperties.setFieldDefinitionBeingFormatted(definition);
        }
    }
    
    @Override
    String getText() {
        return "";
    }
    
    @Override
    public int getLength() {
        return 2;
    }
    
    /**
     * Collects dependencies in three steps: the inherited font and colour formulas, then the
     * field's property formulas, then the field itself. buildDependencySet skips a null field.
     */
    @Override
    void addDependencyFields(final Set<FieldDefinition> set, final DependencyFieldSetOptions dependencyFieldSetOptions) {
        super.addDependencyFields(set, dependencyFieldSetOptions);
        this.fieldProperties.collectDependencyFields(set, dependencyFieldSetOptions);
        FieldDefinition.buildDependencySet(this.fieldDefinition, set, dependencyFieldSetOptions);
    }
    
    /**
     * Writes the base font and colour data, then the field properties, then the field, then the
     * flags. loadFromArchive reads them back in this same order.
     */
    @Override
    void saveFontColour(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        super.saveFontColour(outputArchive);
        this.fieldProperties.saveToArchive(outputArchive);
        this.fieldDefinition.saveTo(outputArchive);
        outputArchive.storeInt32(this.getFlags());
    }
    
    @Override
    void loadFromArchive(final IInputArchive inputArchive, final Section section) throws SaveLoadException, ArchiveException {
        super.loadFromArchive(inputArchive, section);
        final ReportDefinitionModel reportDefinition2 = (ReportDefinitionModel)section.getReportDefinition();
        final FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)reportDefinition2.getFieldManager();
        boolean finished = true;
        // Loading the properties is bracketed by beginChangingReportStructure and
        // endChangingReportStructure. The finally block ends the change even when loading fails. A
        // failure to end it is only logged, so the ArchiveException from a failed load still
        // propagates.
        reportDefinition2.beginChangingReportStructure();
        this.fieldProperties = new FieldProperties();
        try {
            this.fieldProperties.loadFromArchive(inputArchive, archiver);
        }
        catch (CrystalException ex) {
            throw new ArchiveException("JRC00001117", "", ex);
        }
        finally {
            try {
                reportDefinition2.endChangingReportStructure(finished);
            }
            catch (ReportDefinitionException ex2) {
                FieldElement.LOG.error("Failed to notify report definition that we have finished changing", ex2);
            }
        }
        // The field is read after the properties, matching the order in saveFontColour. The field
        // manager's loadField resolves it against the section.
        this.setFieldDefinition(archiver.loadField(inputArchive, section));
        this.setFlags(inputArchive.loadInt32());
    }
    
    @Override
    protected void writeRecord(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinitionModel reportDefinition2) throws SaveLoadException, ArchiveException {
        // Record 8604 holds, in order: the field reference, a zero int32, the flags, a flag saying
        // whether the field is a page or user special variable, the field's index, and the type
        // code. readRecordFields reads back this exact sequence.
        tslvOutputRecordArchive.startRecord(8604, 3072, 1);
        final FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)this.fieldDefinition.getFieldManager();
        archiver.storeFieldDefinition(this.fieldDefinition, tslvOutputRecordArchive);
        tslvOutputRecordArchive.storeInt32(0);
        tslvOutputRecordArchive.storeInt32(this.getFlags());
        final boolean pageOrUserSpecialVar = archiver.isPageOrUserSpecialVar(this.fieldDefinition);
        final int fieldIndex = archiver.getFieldIndex(this.fieldDefinition);
        final FieldDefinitionType fieldDefinitionType = this.fieldDefinition.getFieldDefinitionType();
        tslvOutputRecordArchive.storeBoolean(pageOrUserSpecialVar);
        tslvOutputRecordArchive.storeInt16u(fieldIndex);
        tslvOutputRecordArchive.storeEnum(fieldDefinitionType.getCode());
        tslvOutputRecordArchive.endRecord();
        super.writeFontColour(tslvOutputRecordArchive, reportDefinition2);
        this.fieldProperties.writeRecords(tslvOutputRecordArchive, reportDefinition2);
        // An empty record 8605 closes the element, and readRecordFields loads it last.
        tslvOutputRecordArchive.startRecord(8605, 3072, 0);
        tslvOutputRecordArchive.endRecord();
    }
    
    /**
     * readRecordFields reads the contents of the first record without loading that record itself.
     * The archive must therefore already be positioned inside it.
     */
    static ParagraphElement loadElement(final ITslvInputRecordArchive tslvInputRecordArchive, final Paragraph paragraph, final ReportDefinitionModel reportDefinition2) throws SaveLoadException, ArchiveException {
        final FieldElement fieldElement = new FieldElement();
        fieldElement.readRecordFields(tslvInputRecordArchive, paragraph, reportDefinition2);
        return fieldElement;
    }
    
    protected void readRecordFields(final ITslvInputRecordArchive tslvInputRecordArchive, final Paragraph paragraph, final ReportDefinitionModel reportDefinition2) throws SaveLoadException, ArchiveException {
        assert this.fieldDefinition == null;
        assert reportDefinition2 != null;
        final FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)reportDefinition2.getFieldManager();
        final FieldDefinition definition = archiver.loadFieldDefinition(tslvInputRecordArchive);
        this.setFieldDefinition(definition);
        // Discards the int32 that writeRecord always stores as zero.
        tslvInputRecordArchive.loadInt32();
        // A record may end after the field reference. The flags, and then the index lookup data,
        // are read only while bytes remain in the record.
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            this.setFlags(tslvInputRecordArchive.loadInt32());
        }
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            final boolean loadBoolean = tslvInputRecordArchive.loadBoolean();
            final int loadInt16u = tslvInputRecordArchive.loadInt16u();
            final int loadEnum = tslvInputRecordArchive.loadEnum();
            // indexed fields are looked up again by type and index
            if (loadBoolean) {
                // If the lookup by type and index finds no field, the field read from the record
                // stays in place.
                final FieldDefinition fieldByIndex = archiver.getFieldByIndex(FieldDefinitionType.fromCode(loadEnum), loadInt16u);
                if (fieldByIndex != null) {
                    this.setFieldDefinition(fieldByIndex);
                }
            }
        }
        tslvInputRecordArchive.skipRestOfRecord();
        super.loadFontColour(tslvInputRecordArchive, reportDefinition2);
        // The property records are read according to the field's base value type. A field must
        // therefore be set by this point, because fieldDefinition is dereferenced here.
        this.fieldProperties = FieldProperties.fromRecords(tslvInputRecordArchive, reportDefinition2, this.fieldDefinition.getBaseValueType());
        assert this.fieldProperties != null;
        // When the loaded properties ask for system default formatting, they are replaced by what
        // forImport gives for the report's locale and value type.
        if (this.fieldProperties.getSystemDefaultFormatting() && definition != null) {
            this.fieldProperties = SystemFieldProperties.forImport(reportDefinition2.getLocale(), this.fieldDefinition.getBaseValueType(), this.fieldProperties);
        }
        this.propagateDefinition(this.fieldDefinition);
        // A conditional formatting formula on either formatting object flags the report document
        // as using conditionalFormattingFormulaInEmbeddedFields.
        if (this.getFontColourProperties().hasFormulaFields() || this.fieldProperties.hasFormulaFields()) {
            reportDefinition2.getReportDocument().setMissingFeature(MissingFeatureType.conditionalFormattingFormulaInEmbeddedFields, true);
        }
        tslvInputRecordArchive.loadNextRecord(8605, 3072, 8001);
        tslvInputRecordArchive.skipRestOfRecord();
    }
    
    /**
     * Passes the same change type and data straight on. For example, a field's setValueType or
     * setDataSize reaches whatever depends on this element.
     */
    @Override
    public void dependeeChanged(final Object o, final ChangeType changeType, final Object o2) {
        this.notifyDependents(changeType, o2);
    }
    
    /**
     * Only a summary field tied to an area pair is rebuilt. The summary is cloned for the
     * section's area pair and registered with the field manager, and whatever addSummaryField
     * returns becomes the element's field.
     */
    void refreshSummary(final Section section) {
        if (section == null || this.fieldDefinition == null || !this.fieldDefinition.isSummary() || ((SummaryFieldDefinition)this.fieldDefinition).getAreaPair() == null) {
            return;
        }
        final IFieldManager fieldManager = section.getReportDefinition().getFieldManager();
        final SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition)this.fieldDefinition;
        this.setFieldDefinition(fieldManager.addSummaryField(summaryFieldDefinition.cloneForAreaPair(section.getAreaPair())));
    }
    
    /**
     * Manages the element's own listener list through the inherited addListener and
     * removeListener. It does not touch the field's registration, which setFieldDefinition
     * handles.
     */
    void addDependeeListener(final IDependeeChangedListener dependeeChangedListener) {
        this.addListener(dependeeChangedListener);
    }
    
    void removeDependeeListener(final IDependeeChangedListener dependeeChangedListener) {
        this.removeListener(dependeeChangedListener);
    }
    
    static {
        LOG = Logger.getLogger("com.dranetor.reports.reportdefinition");
    }
}

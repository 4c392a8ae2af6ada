/*
 * Represents a paragraph element that stands for one field inside formatted text. It pairs a
 * FieldDefinition with FieldProperties on top of the font and colour properties inherited from
 * ParagraphElement. An element is built from locale defaults, copied from another element, or
 * created empty and filled from an archive. Two archive formats are supported: a plain stream
 * (writeFontProperties and readFromArchive) and tagged records (writeRecords and loadFromRecord).
 * Every change to the definition goes through setFieldDefinition and therefore through
 * FieldDefinition.swapDefinition with this element passed in. Change notifications are forwarded
 * to dependents, and the element registers its parent as a dependent when attached.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.MissingFeatureType;

import java.awt.Color;
import java.util.Set;

import org.apache.log4j.Logger;

public class FieldElement extends ParagraphElement
{

    private static final Logger log = Logger.getLogger("com.jalrolor.reports.reportdefinition");

    /**
     * Null until a constructor or a loader sets it; only ever assigned through setFieldDefinition.
     */
    private FieldDefinition       fieldDefinition       = null;
    /**
     * Formatting specific to the field's value; collectDependencies and the save methods use it
     * without a null check.
     */
    private FieldProperties       fieldProperties       = null;

    /**
     * Used by readElement; both fields stay null until loadFromRecord fills them.
     */
    FieldElement()
    {
    }

    FieldElement(IReportDefinition reportDefinition, FieldDefinition fieldDefinition, FontManager manager, LogicalFont defaultFont, Color defaultColor, int charSet)
    {
        super(manager, defaultFont, defaultColor, charSet);

        // A fresh FieldProperties is handed to SystemFieldProperties, and the returned object,
        // chosen by report locale and value type, is the one kept.
        fieldProperties = new FieldProperties();
        fieldProperties = SystemFieldProperties.getFieldProperties(reportDefinition.getLocale(), fieldDefinition.getValueType(), fieldProperties);
        setFieldDefinition(fieldDefinition);

        CrystalAssert.assertTrue( fieldProperties != null);
        CrystalAssert.assertTrue( fieldDefinition != null);

    }

    /**
     * The given fieldProperties is wrapped in a new FieldProperties, so this element does not
     * store the caller's reference.
     */
    FieldElement(FieldDefinition fieldDefinition, FontColourProperties fontColourProperties, FieldProperties fieldProperties)
    {
        super(fontColourProperties);

        CrystalAssert.assertTrue( fieldDefinition != null);

        this.fieldProperties = new FieldProperties(fieldProperties);
        setFieldDefinition(fieldDefinition);
    }


    static FieldElement copyElement(FieldElement srcElement)
    {
        // Passing null for both makes copyElementWith build both property sets from the source
        // element.
        return copyElementWith(srcElement, (FontColourProperties)null, (FieldProperties)null);
    }

    /**
     * A non-null argument replaces the matching properties of the source; a null one is rebuilt
     * from the source through its copy constructor.
     */
    static FieldElement copyElementWith(FieldElement srcElement, FontColourProperties fontColourProperties, FieldProperties fieldProperties)
    {
        if (fontColourProperties == null)
        {
            FontColourProperties fcp = srcElement.getFontColourProperties();
            fontColourProperties = new FontColourProperties(fcp);
        }
        if (fieldProperties == null)
        {
            fieldProperties = new FieldProperties(srcElement.getFieldProperties());
        }
        FieldElement outElement = new FieldElement(srcElement.getFieldDefinition(), fontColourProperties, fieldProperties);
        // Spacing is copied here because the constructor does not take it.
        outElement.setSpacing(srcElement.getSpacing());
        return outElement;
    }

    @Override
    void onRemoved()
    {
        // Passes null to swapDefinition before the parent's removal logic runs, so the old
        // definition is released with this element.
        setFieldDefinition(null);
        super.onRemoved();
    }

    public FieldDefinition getFieldDefinition()
    {
        return this.fieldDefinition;
    }

    void setFieldDefinition(FieldDefinition fieldDefinition)
    {
        this.fieldDefinition = FieldDefinition.swapDefinition( this.fieldDefinition, fieldDefinition, this);
    }

    public FieldProperties getFieldProperties()
    {
        return this.fieldProperties;
    }

    void setFieldProperties(FieldProperties fieldProperties)
    {
        this.fieldProperties = fieldProperties;
    }

    /**
     * Both property sets are null-checked, so this can run before loading has filled them.
     */
    void propagateDefinition(FieldDefinition def)
    {
        if ( getFontColourProperties() != null) getFontColourProperties().setFieldDefinitionBeingFormatted(def);
        if ( fieldProperties      != null) fieldProperties.setFieldDefinitionBeingFormatted(def);
    }

    @Override
    String getText() { return "";  }

    @Override
    public int getLength()
    {
        // A fixed length that does not depend on getText, which is empty.
        return 2;
    }

    @Override
    void collectDependencies(Set set, DependencyFieldSetOptions options)
    {
        super.collectDependencies(set, options);

        // Runs after the inherited dependencies and then adds those of the properties and the
        // definition into the same set.
        fieldProperties.collectDependencies(set, options);
        FieldDefinition.buildDependencyFieldSet( this.fieldDefinition, set, options);
    }

    @Override
    void writeFontProperties(IOutputArchive out) throws SaveLoadException, ArchiveException
    {
        // Writes inherited properties, field properties, definition type and spacing, in that
        // order; readFromArchive reads them back in the same order.
        super.writeFontProperties(out);

        fieldProperties.save(out);

        this.fieldDefinition.saveType(out);

        out.writeTag( getSpacing() );

    }

    @Override
    void readFromArchive(IInputArchive in, Section section) throws SaveLoadException, ArchiveException
    {
        super.readFromArchive(in, section);

        ReportDefinition reportContext = section.getReportDefinition();
        FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)reportContext.getFieldManager();
        boolean success = true;
        // The structure change is ended in finally, so it closes even when load throws; a
        // CrystalException is rethrown wrapped in an ArchiveException.
        reportContext.beginStructureChange();
        this.fieldProperties = new FieldProperties();
        try
        {
            this.fieldProperties.load(in, fieldManager);
        }
        catch (CrystalException e)
        {
            throw new ArchiveException(e);
        }
        finally
        {
            reportContext.endStructureChange(success);
        }

        setFieldDefinition(fieldManager.loadFieldDefinition(in, section));

        int newSpacing = in.readTag();
        setSpacing(newSpacing);

    }

    @Override
    protected void writeRecords(ITslvOutputRecordArchive out, ReportDefinition reportContext) throws SaveLoadException, ArchiveException
    {
        // Record 196 holds the definition, a zero tag, the spacing and the system-field reference,
        // and loadFromRecord reads them in that order.
        out.startRecord(196, 1792, 1);

        FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)(fieldDefinition.getFieldManager());
        fieldManager.saveFieldDefinition(fieldDefinition, out);

        out.writeTag(0);
        int spcb = getSpacing();
        out.writeTag(spcb);

        boolean isSystem = fieldManager.isSystemSpecialVar(this.fieldDefinition);
        int sIndex = fieldManager.getFieldIndex(this.fieldDefinition);
        FieldDefinitionType fdt = fieldDefinition.getFieldDefinitionType();

        out.writeBoolean(isSystem);
        out.writeCount(sIndex);
        out.writeTag(fdt.getCode());

        out.endRecord();

        // Font records and property records follow record 196, and an empty record 197 closes the
        // element.
        super.writeFontRecords(out, reportContext);

        fieldProperties.saveRecords(out, reportContext);

        out.startRecord(197, 1792, 0);
        out.endRecord();
    }

    static ParagraphElement readElement(ITslvInputRecordArchive in, Paragraph paragraph, ReportDefinition reportContext) throws SaveLoadException, ArchiveException
    {
        FieldElement fieldElement = new FieldElement();
        fieldElement.loadFromRecord(in, paragraph, reportContext);
        return fieldElement;
    }

    protected void loadFromRecord(ITslvInputRecordArchive in, Paragraph paragraph, ReportDefinition reportContext) throws SaveLoadException, ArchiveException
    {
        CrystalAssert.assertTrue( this.fieldDefinition == null );
        CrystalAssert.assertTrue( reportContext != null );
        FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)(reportContext.getFieldManager());

        FieldDefinition field = fieldManager.readField(in);
        setFieldDefinition(field);

        // this value is read and not used
        in.readTag();

        // The record length checks let shorter records load, with spacing and the system reference
        // each optional, and spacing left unchanged when it is absent.
        if (in.getRemainingRecordLength() > 0)
        {
            int spc = in.readTag();
            setSpacing(spc);
        }

        // optional reference to a system field by definition type and index
        if (in.getRemainingRecordLength() > 0)
        {
            boolean isSystem      = in.readBoolean();
            int stringIndex       = in.readCount();
            int definitionTypeCode = in.readLength();

            // For a system field, the lookup by type and index replaces the definition read above;
            // if the lookup returns null, the first definition stays.
            if (isSystem)
            {
                FieldDefinitionType definitionType = FieldDefinitionType.fromCode(definitionTypeCode);
                FieldDefinition collaborator = fieldManager.getFieldByType(definitionType, stringIndex);
                if (collaborator != null)
                {
                    setFieldDefinition(collaborator);
                }
            }

        }

        in.endRecord();

        super.readFontProperties(in, reportContext);

        // Properties are read using the value type of the final definition, so the definition must
        // be set before this line.
        this.fieldProperties = FieldProperties.read(in, reportContext, fieldDefinition.getValueType());

        CrystalAssert.assertTrue(this.fieldProperties != null);
        propagateDefinition(this.fieldDefinition);

        // Non-default formats in either property set mark the conditional formatting feature as
        // missing on the report document.
        if (getFontColourProperties().hasNonDefaultFormats() || fieldProperties.hasNonDefaultFormats()) reportContext.getReportDocument().setMissingFeature(MissingFeatureType.conditionalFormattingFormulaFeature, true);

        // Consumes the empty closing record 197 that follows the element's other records.
        in.startRecord(197, 1792, 101);
        in.endRecord();
    }

    @Override
    public void onDependeeChanged(Object changedObj, ChangeType changeCode, Object unionArgs)
    {
        // The changed object is ignored, and the change code and arguments are passed on
        // unchanged.
        notifyDependents(changeCode, unionArgs);
    }

    /**
     * Rebuilds a summary field for the area pair of the given section, keeping its field,
     * operation, second field, parameter, hierarchy type, percent base and percentage flag. It
     * returns unchanged when there is no section or definition, or when the definition is not a
     * summary or has no area pair.
     */
    void updateSummaryDefinition(Section section)
    {
        if (section == null) return;
        if (this.fieldDefinition == null) return;
        if (!this.fieldDefinition.isSummaryField()) return;
        if ( ((SummaryFieldDefinition)fieldDefinition).getAreaPair() == null) return;

        IFieldManager fieldManager = section.getReportDefinition().getFieldManager();

        SummaryFieldDefinition offield = (SummaryFieldDefinition) this.fieldDefinition;


        FieldDefinition nfield = fieldManager.createHierarchicalSummaryField(
                section.getAreaPair(),
                offield.getField(),
                offield.getOperation(),
                offield.getSecondField(),
                offield.getParameter(),
                offield.getHierarchicalType(),
                offield.getPercentBase(),
                offield.isPercentage());

        setFieldDefinition(nfield);
    }

    @Override
    void onAttached(Object newParent)
    {
        // The parent is registered as a dependent so that forwarded change notifications reach it;
        // onDetached undoes this.
        addDependent(newParent);
    }

    @Override
    void onDetached(Object oldParent)
    {
        removeDependent(oldParent);
    }


}

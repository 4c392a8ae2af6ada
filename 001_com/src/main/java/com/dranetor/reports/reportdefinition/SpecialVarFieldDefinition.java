package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TimeZoneUtil;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.priterio.reportformulacomponent.RFCSpecialVarFieldDefinition;

import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>SpecialVarFieldDefinition</code> describes a Special Field in the
 * <code>reportdefinition</code>.
 */
public class SpecialVarFieldDefinition extends FieldDefinition implements RFCSpecialVarFieldDefinition
{
    /** The logger for this class. */
    private final static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.specialvarfielddefinition");

    /** The SpecialVarFieldType of this SpecialVarField. */
    private SpecialVarFieldType specialVarFieldType;

    /**
     * Re-entrancy guard for collectDependencies. It is set while collecting and cleared in a
     * finally block.
     */
    private boolean inDependencyCheck = false;

    /**
     * Used only by load. specialVarFieldType stays null until readRecord sets it.
     */
    private SpecialVarFieldDefinition(FieldManagerBase definitionOwner)
    {
        super(definitionOwner);
    }

    /**
     * Construct an instance of SpecialVarField having the given
     * SpecialVarFieldType with remaining properties set to default values.
     * @param definitionOwner
     * @param specialVarFieldType
     *
     */
    SpecialVarFieldDefinition(FieldManagerBase definitionOwner, SpecialVarFieldType specialVarFieldType)
    {
        super(definitionOwner);
        this.specialVarFieldType = specialVarFieldType;
        // The value type and encoded size follow the numeric type value. String types 10–23 get
        // size 131070, and 24 and 25 get 28. With assertions off, an unlisted value leaves the
        // type and size as the superclass constructor set them.
        switch (specialVarFieldType.value())
        {
            case 0:
            case 2:
            case 4:
            case 16:
                setValueType(ValueType.date);
                nBytesInField = Utils.getMaxEncodedSize(ValueType.date);
                break;
            case 1:
            case 3:
            case 5:
                setValueType(ValueType.time);
                nBytesInField = Utils.getMaxEncodedSize(ValueType.time);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 18:
            case 20:
            case 29:
            case 30:
            case 31:
            case 32:
                setValueType(ValueType.int32u);
                nBytesInField = Utils.getMaxEncodedSize(ValueType.int32u);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 21:
            case 22:
            case 23:
                setValueType(ValueType.string);
                nBytesInField = 131070;
                break;
            case 24:
            case 25:
                setValueType(ValueType.string);
                nBytesInField = 28;
                break;
            case 26:
            case 27:
            case 28:
                setValueType(ValueType.bool);
                nBytesInField = Utils.getMaxEncodedSize(ValueType.bool);
                break;
            default:
                assert false : "Unexpected SpecialVarFieldType";
                break;
        }
    }

    @Override
    public FieldID getFieldID()
    {
        // The ID depends on the type alone, so two definitions of the same type share an ID.
        return SpecialVarFieldID.forType(specialVarFieldType);
    }

    /**
     * Implement the abstract method of <code>Field.isSpecialVariable</code>.
     * @return true if this is a SpecialVariableField
     */
    @Override
    public boolean isSpecialVarField()
    {
        return true;
    }

    /**
     * Obtain whether this object is a constant field.
     * @return <code>true</code> if this specialvar field
     * is a constant field.
     */
    @Override
    public boolean isConstant()
    {
        return specialVarFieldType.isConstant();
    }

    /**
     * Obtain whether this object is a print-time field.
     
     * @return <code>true</code> if this specialvar field
     * is unknown until print time.
     */
    @Override
    public boolean isPrintTimeField()
    {
        return specialVarFieldType.isPrintTimeField();
    }

    /** A print-time special field (page, record or group number ...) is evaluated while the records are printed. */
    @Override
    public boolean isEvaluatedWhilePrintingRecords()
    {
        return specialVarFieldType.isPrintTimeField();
    }

    /**
     * A print-time special field's value is set by the data context as the sections are walked (page number, Page N
     * of M ...) and is kept in the record cursor from record to record (RecordCursor.storeValue); the others are read
     * from the report or the record each time.
     */
    @Override
    public boolean isPersistent()
    {
        return isEvaluatedWhilePrintingRecords();
    }

    /**
     * Implement the abstract method <code>Field.isIntrinsic</code>.
     * @return whether the SpecialVarFieldType of this field is intrinsic
     */
    @Override
    public boolean isIntrinsic()
    {
        return specialVarFieldType.isIntrinsic();
    }

    @Override
    public String getDescription()
    {
        return specialVarFieldType.getSpecialDescription();
    }

    @Override
    public String getDisplayName()
    {
        return super.getDisplayName();
    }

    @Override
    public String getFormulaForm()
    {
        return specialVarFieldType.toString();
    }

    /**
     * Obtain the SpecialVarFieldType of this SpecialVarField.
     * @return the SpecialVarFieldType of this SpecialVarField.
     */
    public SpecialVarFieldType getSpecialVarFieldType()
    {
        return specialVarFieldType;
    }


    @Override
    public FieldKey getFieldKey()
    {
        return new FieldKey(getFieldDefinitionType(), specialVarFieldType.getSpecialDescription());
    }

    @Override
    public ConstantValueField toField() throws DataProcessingException
    {
        // Only constant types can become a ConstantValueField. Types missing from the switch below
        // also throw, even if constant.
        if (!isConstant())
        {
            throw new DataProcessingException("JRC00003275", null,
                ReportDefinitionResources.getFactory(), "SpecialVarFieldIsPrintTime");
        }
        FormulaValue constantValue;
        ReportDocument reportDocument = fieldManager.getReportDefinition().getReportDocument();

        // get the CMSInfo if possible
        ICMSInfo cmsInfo = reportDocument.getCmsInfo();

        // initialize value
        constantValue = null;
        // the type of the field should correspond to type of value for ConstantValueField
        switch (specialVarFieldType.value())
        {
            case 0:

                constantValue = reportDocument.getPrintDate();
                break;

            case 1:

                constantValue = reportDocument.getTime();
                break;

            case 2:
            {
                DateTimeValue dateTimeValue = reportDocument.getSavedDateTime();
                // No saved date-time gives a null constant, not a default date.
                constantValue = (dateTimeValue == null) ? null : dateTimeValue.getDateValue();
                break;
            }

            case 3:
            {
                DateTimeValue dateTimeValue = reportDocument.getSavedDateTime();
                constantValue = (dateTimeValue == null) ? null : dateTimeValue.getTimeValue();
                break;
            }

            // Types 4, 5 and 23 return shared predefined fields. They skip the name, key, type and
            // size built at the end.
            case 4:
                return ConstantValueField.dataDateField;

            case 5:
                return ConstantValueField.dataTimeField;

            case 10:
                // A root document uses its title; any other document uses its report name.
                constantValue =
                    StringValue.fromString(reportDocument.isRoot() ? reportDocument.getTitle() : reportDocument.getReportName());
                break;

            case 11:
            {
                DocumentSummaryInfo summaryInfo = reportDocument.getSummaryInfo();
                String comment = (summaryInfo == null) ? null : summaryInfo.getComments();
                constantValue = StringValue.fromString(comment);
                break;
            }

            case 12:
            {
                FormulaFieldDefinition formulaFieldDefinition =
                    fieldManager.getReportDefinition().getRecordSelectionFormula();
                String text =
                    formulaFieldDefinition == null ? null : formulaFieldDefinition.getFormulaText();
                // A missing formula or formula text gives a null constant, not an empty string.
                constantValue = (text == null) ? null : StringValue.fromString(text);
                break;
            }

            case 13:
            {
                FormulaFieldDefinition formulaFieldDefinition =
                    fieldManager.getReportDefinition().getGroupSelectionFormula();
                String text = formulaFieldDefinition == null ? null : formulaFieldDefinition.getFormulaText();
                constantValue = (text == null) ? null : StringValue.fromString(text);
                break;
            }

            case 14:
                // For non-root documents the file path is null. Author and creation date below are
                // likewise null.
                constantValue = StringValue.fromString(reportDocument.isRoot() ? reportDocument.getFilePath() : null);
                break;

            case 15:
            {
                String author = null;
                if (reportDocument.isRoot())
                {
                    DocumentSummaryInfo summaryInfo = reportDocument.getSummaryInfo();
                    author = (summaryInfo == null) ? null : summaryInfo.getAuthor();
                }
                constantValue = StringValue.fromString(author);
                break;
            }

            case 16:
            {
                DateTimeValue dateTimeValue = null;
                if (reportDocument.isRoot())
                {
                    DocumentSummaryInfo summaryInfo = reportDocument.getSummaryInfo();
                    dateTimeValue = (summaryInfo == null) ? null : summaryInfo.getCreatedValue();
                }
                constantValue = (dateTimeValue == null) ? null : dateTimeValue.getDateValue();
                break;
            }

            case 18:
                constantValue = NumberValue.one;
                break;

            case 19:
            {
                // Values read from CMS info fall back to an empty string (19, 21) or zero (20).
                // This happens when there is no CMS info or the lookup throws; the failure is
                // logged, not propagated.
                StringValue username = StringValue.empty;
                if (cmsInfo != null)
                {
                    try
                    {
                        username = StringValue.fromString(cmsInfo.getUserName());
                    }
                    catch (EnterpriseException e)
                    {
                        logger.error("CMS Problem: unable to get current CE User Name");
                    }
                }
                constantValue = username;
                break;
            }

            case 20:
            {
                NumberValue username = NumberValue.zero;
                if (cmsInfo != null)
                {
                    try
                    {
                        username = NumberValue.fromLong(cmsInfo.getUserId());
                    }
                    catch (EnterpriseException e)
                    {
                        logger.error("CMS Problem: unable to get current CE User ID");
                    }
                }
                constantValue = username;
                break;
            }

            case 21:
            {
                StringValue username = StringValue.empty;
                if (cmsInfo != null)
                {
                    try
                    {
                        username = StringValue.fromString(TimeZoneUtil.getTimeZoneString(cmsInfo.getTimeZone()));
                    }
                    catch (EnterpriseException e)
                    {
                        logger.error("CMS Problem: unable to get current CE User ID");
                    }
                }
                constantValue = username;
                break;
            }

            case 22:
                constantValue = StringValue.fromString(reportDocument.getTimeZoneString());
                break;
            case 23:
                return ConstantValueField.dataTimeZoneField;

            case 25:
                constantValue = StringValue.fromString(reportDocument.getLocaleName());
                break;
            case 32:
                // DefaultPageOrientation: the orientation of the report's printer page (crLandscape 0, crPortrait 1).
                constantValue = NumberValue.fromLong(fieldManager.getReportDefinition().getPrinter().getOrientation().intValue());
                break;
            default:
                throw new DataProcessingException("JRC00003276", null, ReportDefinitionResources
                    .getFactory(), "SpecialVarFieldIsPrintTime");
        }

        // constantValue may be null here. The field still carries the name, key prefix, formula
        // form, description, value type and size.
        // A special field's constant is named by its formula form, as the shared DataDate/PrintDate fields are
        // (a special field definition has no name of its own, so two would share the empty name).
        return new ConstantValueField(getFormulaForm(), constantValue, getFieldDefinitionType(),
            getFormulaForm(), getDescription(), getValueType(), getNBytes());
    }

    /**
     * @param obj is another object
     * @return true if the passed in object is a <code>SpecialVarFieldDefinition</code> containing the same property values.
     */
    @Override
    boolean identityEquals(Object obj)
    {
        if (!(obj instanceof SpecialVarFieldDefinition))
        {
            return false;
        }
        // Equality depends on the special type alone; no other property is compared.
        SpecialVarFieldDefinition otherSpecialVarFieldDef = (SpecialVarFieldDefinition) obj;
        return
            specialVarFieldType == otherSpecialVarFieldDef.specialVarFieldType;
    }

    @Override
    int identityHash()
    {
        return specialVarFieldType.hashCode();
    }

    @Override
    public void collectInto(Set<FieldDefinition> fieldsSoFar, DependencyFieldSetOptions options)
            throws DependencyCycleException
    {
        try
        {
            // Reentering while already collecting means this field reached itself, so it is
            // reported as a cycle. The finally block clears the flag even when that report throws,
            // so later checks start clean.
            if (inDependencyCheck)
                throwCycle();
            
            inDependencyCheck = true;
            super.collectInto(fieldsSoFar, options);
            
            // Special Check for PageNofM field.  Adds PageNumber and Total Page Count fields.
            if ( getSpecialVarFieldType() == SpecialVarFieldType.pageNofM )
            {
               // The page number and total page count fields are collected together with their own
               // dependencies.
               FieldDefinition.addDependencies(
                   fieldManager.getSpecialVarField(SpecialVarFieldType.pageNumber),
                   fieldsSoFar, options);
               FieldDefinition.addDependencies(
                   fieldManager.getSpecialVarField(SpecialVarFieldType.totalPageCount),
                   fieldsSoFar, options);
            }
        } finally {
            inDependencyCheck = false;                
        }
    }

    /**
     * Whether the type value of this field lies above 25; such fields must not
     * be written with <code>writeRecord</code>.
     * @return true if the field type value is greater than 25
     */
    boolean isLaterVersionField()
    {
        return specialVarFieldType.value() > 25;
    }
    
    @Override
    void writeRecord(ITslvOutputRecordArchive arc)
        throws ArchiveException
    {
        // Enforced only with assertions enabled; otherwise such a type is written anyway.
        assert !isLaterVersionField();
            
        // Record layout is the superclass fields, then the type enum. readRecord must read them in
        // that order.
        arc.startRecord(8061, 3072, 2);
        super.writeRecord(arc);

        arc.storeEnum(specialVarFieldType.value());
        arc.endRecord();
    }

    static SpecialVarFieldDefinition load(
        ITslvInputRecordArchive archive,
        FieldManagerBase definitionOwner)
        throws SaveLoadException, ArchiveException
    {
        SpecialVarFieldDefinition newDef = new SpecialVarFieldDefinition(definitionOwner);
        newDef.readRecord(archive);
        return newDef;
    }

    @Override
    void readRecord(ITslvInputRecordArchive arc)
        throws SaveLoadException, ArchiveException
    {
        // The context must already be set; the loaded type is resolved against it later.
        assert fieldManager != null;

        arc.loadNextRecord(8061, 3072, 8001);
        super.readRecord(arc);

        // read in new fields here
        specialVarFieldType = SpecialVarFieldType.fromID(arc.loadEnum());
        // Skipping the remainder lets records with extra trailing data load.
        arc.skipRestOfRecord();
    }
    @Override
    void saveTo(IOutputArchive archive) throws ArchiveException {
        super.saveTo(archive);
        // The type follows the superclass fields, matching the record layout.
        archive.storeEnum(specialVarFieldType.value());
    }    
}

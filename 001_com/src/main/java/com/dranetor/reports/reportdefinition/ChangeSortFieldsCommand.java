package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.enums.SortDirection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A command to change the list of sort fields for a report.  All changes are
 * aggregated into the one set.  The sort fields are stored as FieldIDs so that
 * undo and redo can resolve them again against the definition model.
 */
public class ChangeSortFieldsCommand extends ReportCommand
{

    /**
     * Kept as given by the caller; it is turned into FieldIDs only in prepare.
     */
    private List<SortField> requestedSortFields; // May not be valid.
    private SortType sortType;

    // The sort fields before this command executes.
    private List previousSortFields;

    // The sort fields after this command executes.
    private List sortFieldsToApply;

    private static String commandName = "ChangeSortFieldsCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Private utility class for working with <code>SortField</code> instances.
     */
    private static class FieldSortSpec
    {
        private final SortDirection direction;
        private final FieldID fieldId;

        FieldSortSpec(FieldID fieldId, SortDirection direction)
        {
            this.fieldId    = fieldId;
            this.direction  = direction;
        }
    }

    /**
     * Enumeration of sort types supported by the engine.
     */
    static final class SortType
    {

        /**
         * There are only these two instances and the constructor is private, so SortType values
         * are compared with ==.
         */
        public static final SortType RECORD = new SortType(0);
        public static final SortType GROUP = new SortType(1);

        private static final int RECORD_CODE = 0;
        private static final int GROUP_CODE = 1;

        int value;

        private SortType(int value)
        {
            this.value = value;
        }

        /** @return The SortType for a given code. */
        public static SortType fromValue(int value)
        {
            // Any code other than 0 maps to GROUP; fromValue(7) returns GROUP.
            switch (value)
            {
                case RECORD_CODE:
                {
                    return RECORD;
                }
                case GROUP_CODE:
                {
                    return GROUP;
                }
            }

            // Default
            return GROUP;
        }

        @Override
        public String toString()
        {
            switch (value)
            {
                case RECORD_CODE:
                    return "recordSort";
                case GROUP_CODE:
                    return "groupSort";
                default:
                    return "???";
            }
        }
    }

    /**
     * Convert a list of <code>SortField</code> instances to a list of <code>
     * FieldSortSpec</code>s, exidising any backpointers to the Definition
     * instances.
     *
     * @param sortfields A list of <code>SortField</code> instances to be
     * converted.  Must not be null.
     *
     * @return The converted list.  Never null.
     */
    private static List toSpecs(List sortfields)
    {
        List results = new ArrayList();
        for (SortField sf : (List<SortField>) sortfields)
        {
            // Each SortField must carry a field; a null field throws NullPointerException here.
            FieldID fid = sf.field.getFieldID();
            SortDirection dir = sf.sortDirection;
            results.add(new FieldSortSpec(fid, dir));
        }
        return results;
    }

    /**
     * Convert a list of <code>FieldSortSpec</code> instances to a list of <code>
     * SortField</code>s.
     *
     * @param model Used to find <code>FieldDefinition</code> instances from
     * their <code>FieldID</code>s.  Must not be null.
     * @param fieldsorts A list of <code>FieldSortSpec</code> instances to be
     * converted.  Must not be null.
     * @return The converted list.  Never null.
     */
    private static List resolveSpecs(ReportDefinitionModel model, List fieldsorts)
    {
        IFieldManager fm = model.getFieldManager();
        List results = new ArrayList();
        for (FieldSortSpec fs : (List<FieldSortSpec>) fieldsorts)
        {
            // IDs are resolved against the model's current field manager, so the SortFields refer
            // to the definitions present when execute or undo runs.
            results.add(new SortField(fm.getFieldById(fs.fieldId), fs.direction));
        }
        return results;
    }

    /**
     * Check the list of fields for validity.
     *
     * @param fields List of SortField objects.  Must not be null.
     *        If non-empty, the list items must be of type SortField.
     * @param sortType The type of sort that all fields are to be sorted by.
     * @param model Used to make sure all fields are valid and in the definition of this document.
     * @return True if all fields and the SortField objects are valid. Does not modify any state.
     */
    public static boolean isValidSort(List fields, SortType sortType, ReportDefinitionModel model)
    {
        // An empty list passes and yields true.
        for (Iterator i = fields.iterator(); i.hasNext();)
        {
            Object obj = i.next();
            if (!(obj instanceof SortField))
            {
                return false;
            }

            FieldDefinition fielddef = ((SortField) obj).getField();
            if (fielddef == null)
            {
                return false;
            }

            // Fields from another document are rejected by comparing field managers by identity.
            if (fielddef.getFieldManager() != model.getFieldManager())
            {
                return false;
            }

            // Group sorts need groupable fields; record sorts need fields that depend on data or
            // formulas and on neither groups nor running totals.
            if (sortType == SortType.GROUP)
            {
                if (!fielddef.isGroupable())
                {
                    return false;
                }
            }
            else
            {
                if (!fielddef.isDataDependent() && !fielddef.isFormulaDependent())
                {
                    return false;
                }
                if (fielddef.isGroupDependent() || fielddef.isRunningTotalDependent())
                {
                    return false;
                }
            }
        }

        return true;
    }

    static ReportCommand create(ReportDocument doc, List sortFields, SortType sortType)
    {
        return build(doc, sortFields, sortType, false);
    }

    /**
     * @throws GeneralException (JRC00000994) If the list of sort fields is not
     * valid in this document and <code>trapdoor</code> is <code>false</code>.
     * @throws GeneralException (JRC00000993) If any argument is null.
     *
     * @param trapdoor Allows the specification of an invalid list of sort
     * fields.  PLEASE USE WITH CAUTION.
     *
     * @return The Command to execute.
     */
    private static ReportCommand build(
        ReportDocument doc,
        List sortFields,
        SortType sortType,
        boolean trapdoor)
    {
        if( logger.isEnabled(logLevel) )
        {
            Object[] p = { "newSortFields=" + CommandLogHelper.collectionToString(sortFields), "sortType=" + sortType };
            CommandLogHelper.logCommand( logger, logLevel, commandName, null, true, doc, p );
        }

        // Null arguments are rejected even for unchecked builds; trapdoor only skips isValidSort.
        if ((doc == null) || (sortFields == null) || (sortType == null))
        {
            throw ExceptionFactory.invalidArgumentException("JRC00000993");
        }

        ReportDefinitionModel model = doc.getDefinitionModel();
        if (!trapdoor && !isValidSort(sortFields, sortType, model))
        {
            throw new GeneralException(
                "JRC00000994",
                "",
                ReportDefinitionResources.getFactory(),
                "InvalidSortListError");
        }

        // The list is not copied here; it is converted in prepare, so changes made to it
        // before then are picked up.
        ChangeSortFieldsCommand cmd = new ChangeSortFieldsCommand(doc, sortFields, sortType);
        
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logCommand( logger, logLevel, commandName, cmd, false, doc, null );
        }
        
        return cmd;
    }

    /**
     *
     * @param doc The ReportDocument on which this command will act.
     * @param sortFields The sort fields to apply with this command.  Must not be null.
     * @param sortType The sort type.
     */
    private ChangeSortFieldsCommand(ReportDocument doc, List sortFields, SortType sortType)
    {
        super(doc, commandName);
        this.requestedSortFields = sortFields;
        this.sortType = sortType;
    }

    /**
     * @see ReportCommand#execute
     */
    @Override
    protected void execute()
    {
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logPerform( logger, logLevel, commandName, this, true, getDocument() );
        }
        
        ReportDefinitionModel model = this.getDefinitionModel();
        // Requires prepare to have run; before that sortFieldsToApply is null and
        // resolveSpecs throws NullPointerException.
        List list = resolveSpecs(model, this.sortFieldsToApply);

        // Record sorts are written with setRecordSorts and group sorts with setGroupSummarySorts;
        // prepare and undo read them back with getSortFields and getGroupSortFields
        // respectively.
        if (this.sortType == SortType.RECORD)
        {
            model.setRecordSorts(list);
        }
        else if (this.sortType == SortType.GROUP)
        {
            model.setGroupSummarySorts(list);
        }
        getDocument().setDirty(true);

        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logPerform( logger, logLevel, commandName, this, false, getDocument() );
        }
    }

    /**
     * @see ReportCommand#isUndoable
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * @see ReportCommand#undo
     */
    @Override
    protected void undo()
    {
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logUndo( logger, logLevel, commandName, this, true, getDocument() );
        }
        
        ReportDefinitionModel model = this.getDefinitionModel();

        List oldList = resolveSpecs(model, this.previousSortFields);

        // Capture the current sort fields so that a redo reapplies them.
        List curList; 
        if (this.sortType == SortType.RECORD)
        {
            curList = getDefinitionModel().getSortFields();
        }
        else  // groupsort
        {
            curList = getDefinitionModel().getGroupSortFields();
        }
        
        // The current sorts are captured before the old list is restored, so a later execute
        // reapplies the state as it stands now.
        this.sortFieldsToApply = toSpecs(curList);

        
        if (this.sortType == SortType.RECORD)
        {
            model.setRecordSorts(oldList);
        }
        else if (this.sortType == SortType.GROUP)
        {
            model.setGroupSummarySorts(oldList);
        }
        getDocument().setDirty(true);

        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logUndo( logger, logLevel, commandName, this, false, getDocument() );
        }
        
    }

    /**
     * @see ReportCommand#prepare
     */
    @Override
    protected void prepare()
    {
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logSetup( logger, logLevel, commandName, this, true, getDocument() );
        }
        
        List s2;

        if (this.sortType == SortType.RECORD)
        {
            s2 = getDefinitionModel().getSortFields();
        }
        else  // groupsort
        {
            s2 = getDefinitionModel().getGroupSortFields();
        }
        
        // Taken from the list matching sortType, using the same pairing as undo.
        this.previousSortFields = toSpecs(s2);

        // The requested fields are fixed as IDs at capture time; later changes to the caller's
        // list do not affect execute.
        this.sortFieldsToApply = toSpecs(this.requestedSortFields);

        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logSetup( logger, logLevel, commandName, this, false, getDocument() );
        }

        
    }

    /////////////////////////////////////////////////////////////////////////////////
    ////////// Convenience methods for add/remove fields.
    /////////////////////////////////////////////////////////////////////////////////

    /**
     *
     * @param doc
     * @param newField
     * @param index The index to insert at, or -1 to append at end of list.
     * @return A new ChangeSortFieldsCommand
     */
    public static ReportCommand addField(ReportDocument doc, SortField newField, int index)
    {
        if( logger.isEnabled(logLevel) )
        {
            Object[] p = { newField, "Add index: " + index };
            CommandLogHelper.logCommand( logger, logLevel, commandName, null, true, doc, p );
        }

        assert (doc != null) && (index >= -1) && (newField != null);

        // These helpers edit the record sort list only and always build a RECORD command.
        List fields = doc.getDefinitionModel().getSortFields();
        // An index equal to the size is allowed and appends like -1; with 3 fields, index 3
        // appends and index 4 throws JRC00000996.
        if (index > fields.size())
        {
            throw ExceptionFactory.invalidArgumentException("JRC00000996");
        }
        if (index != -1)
        {
            fields.add(index, newField);
        }
        else
        {
            fields.add(newField);
        }

        // The edited list is still validated; an invalid result throws JRC00000994.
        return build(doc, fields, SortType.RECORD, false);
    }

    /**
     * @param doc
     * @param index Index of field to remove.
     * @return A new ChangeSortFieldsCommand, if <code>index</code> is valid.
     */
    public static ReportCommand removeField(ReportDocument doc, int index)
    {
        if( logger.isEnabled(logLevel) )
        {
            Object[] p = { "Remove index: " + index };
            CommandLogHelper.logCommand( logger, logLevel, commandName, null, true, doc, p );
        }
    
        assert (doc != null) && (index >= 0);

        List fields = doc.getDefinitionModel().getSortFields();
        // Valid indexes run from 0 to size - 1, so an empty list always throws JRC00000998.
        if (index >= fields.size())
        {
            throw ExceptionFactory.invalidArgumentException("JRC00000998");
        }

        fields.remove(index);

        return build(doc, fields, SortType.RECORD, false);
    }

    /**
     *
     * @param doc
     * @param newField
     * @param index Index to replace.
     * @return A new ChangeSortFieldsCommand, if <code>index</code> is valid.
     */
    public static ReportCommand replaceField(ReportDocument doc, SortField newField, int index)
    {
        assert (doc != null) && (index >= 0) && (newField != null);

        List fields = doc.getDefinitionModel().getSortFields();
        // Same range as removeField; an out-of-range index throws JRC00001000.
        if (index >= fields.size())
        {
            throw ExceptionFactory.invalidArgumentException("JRC00001000");
        }

        fields.set(index, newField);

        return build(doc, fields, SortType.RECORD, false);
    }

    /////////////////////////////////////////////////////////////////////////////////
    ////////// Allow invalid sorts.  Should use these very, very carefully.  The other
    ////////// factory methods throw an exception if anything is incorrect.
    /////////////////////////////////////////////////////////////////////////////////

    public static ReportCommand createRecordSortUnchecked(ReportDocument doc, List<SortField> sortFields)
    {
        // Skips isValidSort, so fields that would fail validation are applied as given; null
        // arguments are still rejected.
        return build(doc, sortFields, SortType.RECORD, true);
    }

    public static ReportCommand createGroupSortUnchecked(ReportDocument doc, List<SortField> sortFields)
    {
        return build(doc, sortFields, SortType.GROUP, true);
    }

    /////////////////////////////////////////////////////////////////////////////////
    ////////// Convenience methods for validated sorts.
    /////////////////////////////////////////////////////////////////////////////////

    public static ReportCommand createRecordSort(ReportDocument doc, List<SortField> sortFields)
    {
        return build(doc, sortFields, SortType.RECORD, false);
    }

    public static ReportCommand createGroupSort(ReportDocument doc, List<SortField> sortFields)
    {
        return build(doc, sortFields, SortType.GROUP, false);
    }

}

package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents a change to record or group sort table: an add, replace,
 * remove or reorder.
 */
public class ChangeSortFieldsCommand extends ReportCommand
{
    /**
     * Holds a sort field as its FieldID and direction, not as the field object. toSortFields
     * resolves the ID through the field manager that is current when redo or undo runs.
     */
    private static class SortEntry
    {
        /**
         * Creates a new SortEntry.
         * @param field The field
         * @param direction The direction
         */
        SortEntry(FieldID field, SortDirection direction)
        {
            this.fieldId = field;
            this.direction = direction;
        }

        private final SortDirection direction;
        private final FieldID fieldId;
    }
    /**
     * Whether the record sort or the group sort is changed.
     */
    static final class SortType
    {
        /**
         * fromCode maps every code except 0 to GROUP_SORT, so a code of 5 also gives group sort.
         */
        private static final int RECORD_SORT_CODE = 0;
        private static final int GROUP_SORT_CODE = 1;

        public static final SortType RECORD_SORT = new SortType(RECORD_SORT_CODE);
        public static final SortType GROUP_SORT = new SortType(GROUP_SORT_CODE);
        /**
         * Private constructor.
         * @param code the code.
         */
        private SortType(int code)
        {
            this.code = code;
        }

        /**
         * Return a SortType based on a code; any code other than the
         * record sort code gives the group sort.
         * @param code the code.
         * @return the sort type.
         */
        public static SortType fromCode(int code)
        {
            if (code == RECORD_SORT_CODE)
            {
                return RECORD_SORT;
            }
            else
            {
                return GROUP_SORT;
            }
        }

        @Override
        public String toString()
        {
            // code is package-visible and not final, so toString returns "???" for any value other
            // than the two known codes.
            switch (code)
            {
                case RECORD_SORT_CODE:
                    return "recordSort";
                case GROUP_SORT_CODE:
                    return "groupSort";
                default:
                    return "???";
            }
        }
        int code;
    }

    /**
     * newSortFields is the list given at creation. oldEntries and newEntries are filled by
     * prepare, and undo overwrites newEntries.
     */
    private List newSortFields;
    private SortType sortType;
    private List oldEntries;
    private List newEntries;

    /**
     * Every element must be a SortField, or the cast fails.
     */
    private static List toEntries(List sortFields)
    {
        List entries = new ArrayList();
        for (Iterator i = sortFields.iterator(); i.hasNext();)
        {
            SortField current = (SortField)i.next();
            FieldID fieldID = current.field.getFieldID();
            SortDirection direction = current.direction;
            entries.add(new SortEntry(fieldID, direction));
        }
        return entries;
    }

    /**
     * Builds new SortField objects, looking up each ID again in the report's current field
     * manager.
     */
    private static List toSortFields(ReportDefinition reportDefinition, List entries)
    {
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        List sortFields = new ArrayList();
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            SortEntry current = (SortEntry)i.next();
            sortFields.add(new SortField(fieldManager.getFieldByID(current.fieldId), current.direction));
        }
        return sortFields;
    }

    /**
     * Tells whether a newSortFields list is valid for sort or not.
     * @param newSortFields The list.
     * @param sortType the sort type.
     * @param reportDefinition the report definition.
     * @return whether is is valid or not.
     */
    public static boolean isValid(List newSortFields, SortType sortType, ReportDefinition reportDefinition)
    {
        // An empty list is valid. Each element must be a SortField whose field is non-null and
        // belongs to this report's field manager.
        for (Iterator i = newSortFields.iterator(); i.hasNext();)
        {
            Object newSortField = i.next();
            if ((newSortField instanceof SortField))
            {
                FieldDefinition field = ((SortField)newSortField).getField();
                if (field == null)
                    return false;
                if (field.getFieldManager() != reportDefinition.getFieldManager())
                    return false;
                // Group sorting accepts summary fields only.
                if (sortType == SortType.GROUP_SORT)
                {
                    if (!field.isSummaryField())
                        return false;
                }
                else
                {
                    // Record sorting needs a field evaluated while reading or before records.
                    // Boolean and currency fields are rejected even when that holds.
                    if (!field.isEvaluatedWhileReading() && !field.isEvaluatedBeforeRecords())
                        return false;
                    if (field.isBooleanType() || field.isCurrencyType())
                        return false;
                }
            }
            else
                return false;
        }
        // everything looks fine
        return true;
    }

    /**
     * Logging.
     */
    private static String commandName = "ChangeSortFieldsCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

    static ReportCommand create(ReportDocument doc, List newSortFields, SortType sortType) throws InvalidArgumentException
    {
        return createCommand(doc, newSortFields, sortType, false);
    }

    /**
     * disableChecks skips only isValid. Null arguments are still rejected.
     */
    static ReportCommand createCommand(ReportDocument doc, List newSortFields, SortType sortType, boolean disableChecks) throws InvalidArgumentException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] args = { ("newSortFields=" + CommandLogHelper.collectionToString(newSortFields)), ("sortType=" + sortType) };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, args);
        }
        if (doc == null || newSortFields == null || sortType == null)
        {
            // a null argument was passed
            throw new InvalidArgumentException();
        }
        else
        {
            ReportDefinition rd = doc.getReportDefinition();
            if (!disableChecks && !ChangeSortFieldsCommand.isValid(newSortFields, sortType, rd))
            {
                throw new InvalidArgumentException(com.jalrolor.reports.reportdefinition.ReportDefinitionResources.getFactory(),
                                                   "InvalidSortListError");
            }
            // The command holds the caller's list as given. prepare converts it to entries.
            ChangeSortFieldsCommand rcc = new ChangeSortFieldsCommand(doc, newSortFields, sortType);
            if (logger.isEnabled(ReportCommand.logLevel))
            {
                CommandLogHelper.logCreateCommand(logger, logLevel, commandName, rcc, false, doc, null);
            }
            return rcc;
        }
    }

    /**
     * Private constructor.
     * @param subj the ReportDocument.
     * @param newSortFields the new sort/group fields.
     * @param sortType Whether it is record sort or group sort.
     */
    private ChangeSortFieldsCommand(ReportDocument subj, List newSortFields, SortType sortType)
    {
        super(subj, commandName);
        this.newSortFields = newSortFields;
        this.sortType = sortType;
    }

    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // newEntries comes from prepare or from the last undo, so prepare must run before the
        // first redo; otherwise the list passed on is null.
        ReportDefinition rd = getCurrentReportDefinition();
        List list = toSortFields(rd, newEntries);
        if (sortType == SortType.RECORD_SORT)
        {
            rd.setRecordSortFields(list);
        }
        else if (sortType == SortType.GROUP_SORT)
        {
            rd.setGroupSortFields(list);
        }
        ReportDocument subj = getReportDocument();
        // The document is marked modified and listeners are notified only after the sort list has
        // been replaced.
        if (subj != null)
        {
            subj.setModifiedFlag(true);
            subj.notifyAllListeners(ChangeType.CHANGE_TYPE_8, null);
        }
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    public boolean canExecute() {
        return true;
    }
    
    @Override
    protected void undo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        }
        ReportDefinition rd = getCurrentReportDefinition();
        List list = toSortFields(rd, oldEntries);
        List current;
        if (sortType == SortType.RECORD_SORT)
        {
            current = getCurrentReportDefinition().getRecordSortFields();
        }
        else
        {
            current = getCurrentReportDefinition().getGroupSortFields();
        }
        // The current list is captured before the old one is restored. A later redo therefore
        // reapplies exactly the state this undo replaced.
        newEntries = toEntries(current);
        if (sortType == SortType.RECORD_SORT)
        {
            rd.setRecordSortFields(list);
        }
        else if (sortType == SortType.GROUP_SORT)
        {
            rd.setGroupSortFields(list);
        }
        ReportDocument subj = getReportDocument();
        if (subj != null)
        {
            subj.setModifiedFlag(true);
            subj.notifyAllListeners(ChangeType.CHANGE_TYPE_8, null);
        }
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
        }
        List currentFields;
        if (sortType == SortType.RECORD_SORT)
        {
            currentFields = getCurrentReportDefinition().getRecordSortFields();
        }
        else
        {
            currentFields = getCurrentReportDefinition().getGroupSortFields();
        }
        // Both lists are stored as IDs and directions from this point on. Later edits to the
        // caller's list do not change what redo applies.
        oldEntries = toEntries(currentFields);
        newEntries = toEntries(newSortFields);
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Add a new record sort field.
     */
    public static ReportCommand addField(ReportDocument doc, SortField f, int index) throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] args = { f, ("Add index: " + index) };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, args);
        }
        // index -1 appends, and 0 to size inserts at that position. With 3 fields, index 3 also
        // appends, while 4 or -2 is rejected.
        if (doc == null || index < -1 || f == null)
        {
            throw new InvalidArgumentException();
        }
        // The field is added to the list returned here, and that list is what the command is built
        // from.
        List recordSortFields = doc.getReportDefinition().getRecordSortFields();
        if (index > recordSortFields.size())
        {
            throw new InvalidArgumentException();
        }
        if (index != -1)
        {
            recordSortFields.add(index, f);
        }
        else
        {
            recordSortFields.add(f);
        }
        return createCommand(doc, recordSortFields, SortType.RECORD_SORT, false);
    }

    /**
     * Remove a record sort field.
     */
    public static ReportCommand removeField(ReportDocument doc, int index) throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] args = { ("Remove index: " + index) };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, args);
        }
        // index must name an existing field, from 0 to size - 1.
        if (doc == null || index < 0)
        {
            throw new InvalidArgumentException();
        }
        List recordSortFields = doc.getReportDefinition().getRecordSortFields();
        if (index >= recordSortFields.size())
        {
            throw new InvalidArgumentException();
        }
        recordSortFields.remove(index);
        return createCommand(doc, recordSortFields, SortType.RECORD_SORT, false);
    }

    /**
     * Replace a record sort field.
     */
    public static ReportCommand replaceField(ReportDocument d, SortField f, int index) throws CrystalException
    {
        // Same bounds as removeField. This method does no logging of its own before createCommand.
        if (d == null || index < 0 || f == null)
        {
            throw new InvalidArgumentException();
        }
        List list = d.getReportDefinition().getRecordSortFields();
        if (index >= list.size())
        {
            throw new InvalidArgumentException();
        }
        list.set(index, f);
        return createCommand(d, list, SortType.RECORD_SORT, false);
    }

    /**
     * Generic change method for record sort fields: particularly useful
     * when the caller has completely reordered the record sort fields.
     * NOTE: Validity checks will not be performed to determine whether
     * or not the fields can be used for record sorting. The caller must
     * validate earlier.
     */
    public static ReportCommand setRecordSort(ReportDocument doc, List<SortField> l) throws InvalidArgumentException
    {
        // disableChecks is true, so the list is not run through isValid. changeRecordSort performs
        // that check.
        return createCommand(doc, l, SortType.RECORD_SORT, true);
    }

    /**
     * Generic change method for group sort fields: particularly useful
     * when the caller has completely reordered the group sort fields.
     * NOTE: Validity checks will not be performed to determine whether
     * or not the fields can be used for group sorting. The caller must
     * validate earlier.
     */
    public static ReportCommand setGroupSort(ReportDocument doc, List<SortField> l) throws InvalidArgumentException
    {
        // As with setRecordSort, the group sort rules in isValid are not applied.
        return createCommand(doc, l, SortType.GROUP_SORT, true);
    }

    /**
     * Generic change method for record sort fields: particularly useful
     * when the caller has completely reordered the record sort fields.
     */
    public static ReportCommand changeRecordSort(ReportDocument doc, List l) throws CrystalException
    {
        return createCommand(doc, l, SortType.RECORD_SORT, false);
    }

    /**
     * Generic change method for group sort fields: particularly useful
     * when the caller has completely reordered the group sort fields.
     */
    public static ReportCommand changeGroupSort(ReportDocument doc, List l) throws CrystalException
    {
        return createCommand(doc, l, SortType.GROUP_SORT, false);
    }
}

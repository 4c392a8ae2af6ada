/*
 * Manages the record sort list in the data definition behind a DataDefController. Each public add,
 * modify, move, remove and direction call checks design rights and validates its input. It then
 * wraps the change in an action object and passes it to dataDefController.recordAction.
 * Package-level helpers such as insertSortCopy, updateSortAt, relocateSort and
 * removeSortFromCollection edit the Sorts collection directly, and the inserting and removing
 * helpers rebuild the definition's sort collection. Sorts are matched to fields by formula form,
 * ignoring case. Failures raise ReportSDKSortException with a message localized for the locale
 * taken at construction.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.DataDefinition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ITopNSort;
import com.jalrolor.sdk.occa.report.data.Sort;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKSortException;

import java.util.Locale;

/**
 * Keeps no sort list of its own: every lookup reads dataDefController.dataDefinition, so results
 * always reflect the definition as it is now.
 */
public class RecordSortController
{

    private DataDefController dataDefController = null;
    /**
     * Copied once in the constructor, so messages use the controller's locale as it was at that
     * time.
     */
    private Locale locale = null;

    RecordSortController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
        this.locale = this.dataDefController.getLocale();
    }

    /**
     * Checks rights, then checks that the field is sortable and the direction is allowed. Rejects
     * top-N sorts and fields that are already sorted, then records an insert. Because the flag is
     * true, the returned index comes from looking the field up again after the action ran.
     */
    public int add(int index, ISort sort)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        validateSort(sort);
        IField field = sort.getSortField();
        // Only plain sorts are accepted here; a top-N sort is rejected even when its field is
        // sortable.
        if (sort instanceof ITopNSort)
            ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_InvalidTopNSortfield", locale));
        // The duplicate test compares formula forms without case, so "{T.f}" and "{t.F}" count as
        // the same field.
        if (indexOfField(0, field) >= 0)
            ReportSDKSortException.throwReportSDKSortException(-2147213305, SDKResourceManager.getString("Error_SortExisting", locale));
        return insertSort(index, sort, true);
    }

    /**
     * Builds a new Sort from the field and direction and inserts it; unlike add, it does not check
     * design rights and does not run validateSort on the direction.
     */
    int addSortOnField(int index, IField field, SortDirection direction, boolean flag)
        throws ReportSDKException
    {
        if (field == null)
            throw new NullPointerException();
        if (!canSortOn(field))
            ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_CannotSort", locale));
        if (indexOfField(0, field) >= 0)
            ReportSDKSortException.throwReportSDKSortException(-2147213305, SDKResourceManager.getString("Error_SortExisting", locale));
        ISort sort = new Sort();
        sort.setDirection(direction);
        sort.setSortField(field);
        return insertSort(index, sort, flag);
    }

    // When flag is set, the returned index is looked up again by the sort's field after the action ran.
    private int insertSort(int index, ISort sort, boolean flag)
        throws ReportSDKException
    {
        // The action carries the requested index and sort; its position is read only after
        // recordAction returns.
        SortAction sortaction = new SortAction(false);
        sortaction.setController(dataDefController);
        sortaction.restoreItem(index, sort);
        dataDefController.recordAction(sortaction, false);
        int i = sortaction.getPosition();
        if (flag)
            i = indexOfField(0, sort.getSortField());
        return i;
    }

    /**
     * Inserts a clone of the sort, not the caller's instance. Before storing it, the clone's field
     * is rebound to the matching field object in the definition. A clone with no field is inserted
     * unchanged.
     */
    int insertSortCopy(int i, ISort sort)
        throws ReportSDKException
    {
        if (sort == null)
            throw new IllegalArgumentException();
        ISort sort1 = (ISort)sort.clone(true);
        IField field = sort1.getSortField();
        if (field != null)
        {
            IField field1 = dataDefController.findFieldInDefinition(field);
            // A field that does not occur in the definition stops the insert before the collection
            // is touched.
            if (field1 == null)
                ReportSDKSortException.throwReportSDKSortException(-2147213310, SDKResourceManager.getString("Error_SortFieldNotFound", locale));
            sort1.setSortField(field1);
        }
        return insertSortAt(dataDefController.dataDefinition.getRecordSorts(), i, sort1);
    }

    /**
     * Any index outside 0..size appends. For example, with 3 sorts an index of -1 or 7 becomes 3,
     * while 3 itself also appends. The derived sort collection is rebuilt after every insert, and
     * the index actually used is returned.
     */
    private int insertSortAt(Sorts sorts, int i, ISort sort)
    {
        int j = sorts.size();
        if (i < 0 || i > j)
            i = j;
        sorts.add(i, sort);
        ((DataDefinition)dataDefController.getDataDefinition()).rebuildSortCollection();
        return i;
    }

    /**
     * The fields that can be sorted are exactly those the group controller accepts for grouping.
     */
    public boolean canSortOn(IField field)
    {
        return dataDefController.getGroupController().canGroupOn(field);
    }

    /**
     * The field must pass canSortOn, and the direction's value must be 0 or 1; any other value is
     * rejected.
     */
    private void validateSort(ISort sort)
        throws ReportSDKException
    {
        if (!canSortOn(sort.getSortField()))
            ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_CannotSort", locale));
        switch (sort.getDirection().value())
        {
        case 0: 
        case 1: 
            break;

        default:
            ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_InvalidSortDirection", locale));
            break;
        }
    }

    /**
     * Scans forward from index i and returns the first sort whose field's formula form matches,
     * ignoring case, or -1. A null field also gives -1. Each stored sort must have a sort field,
     * because the loop reads its formula form.
     */
    int indexOfField(int i, IField field)
    {
        if (field == null)
            return -1;
        Sorts sorts = dataDefController.dataDefinition.getRecordSorts();
        String s = field.getFormulaForm();
        int j = sorts.size();
        for (int k = i; k < j; k++)
            if (s.equalsIgnoreCase(sorts.getSort(k).getSortField().getFormulaForm()))
                return k;

        return -1;
    }

    /**
     * A null field throws, while a field with no sort returns null rather than throwing.
     */
    public ISort findSort(IField field)
        throws ReportSDKException
    {
        if (field == null)
            throw new NullPointerException();
        int i = indexOfField(0, field);
        if (i < 0)
            return null;
        else
            return getSortAt(i);
    }

    /**
     * Does no bounds check of its own; range checks happen in the callers (checkSortExists,
     * updateSortAt).
     */
    ISort getSortAt(int i)
    {
        return dataDefController.dataDefinition.getRecordSorts().getSort(i);
    }

    /**
     * Locates the given sort object in the record sorts and raises SortNotFound when it is absent.
     */
    private int indexOfSort(ISort sort)
        throws ReportSDKException
    {
        Sorts sorts = dataDefController.getDataDefinition().getRecordSorts();
        int i = sorts.findIndexOf(sort);
        if (i < 0)
            ReportSDKSortException.throwReportSDKSortException(-2147213309, SDKResourceManager.getString("Error_SortNotFound", locale));
        return i;
    }

    /**
     * The index is checked against the current list before anything is validated or recorded.
     */
    public void modify(int i, ISort sort)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        checkSortExists(i);
        modifySortChecked(i, sort);
    }

    public void modify(ISort sort, ISort sort1)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        int i = indexOfSort(sort);
        if (i > -1)
            modifySortChecked(i, sort1);
    }

    /**
     * A modify may change a sort's other settings but not its field. If the new sort's field lacks
     * the current field's content, the call raises SortingFieldChanging.
     */
    private void modifySortChecked(int i, ISort sort)
        throws ReportSDKException
    {
        ISort sort1 = getSortAt(i);
        if (sort1 == null)
            throw new IllegalArgumentException();
        if (!sort1.getSortField().hasContent(sort.getSortField()))
            ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_SortingFieldChanging", locale));
        replaceSort(i, sort);
    }

    /**
     * Validates the replacement again, then records a ModifySortAction aimed at index i.
     */
    private void replaceSort(int i, ISort sort)
        throws ReportSDKException
    {
        validateSort(sort);
        ModifySortAction modifysortaction = new ModifySortAction(false);
        modifysortaction.setController(dataDefController);
        modifysortaction.setTarget(i, sort);
        dataDefController.recordAction(modifysortaction, false);
    }

    /**
     * Copies the new sort's settings into the sort already stored at index i, so that object keeps
     * its identity. It then rebinds that sort's field to the definition's own field instance. A
     * null sort leaves the entry as it was, and an index out of range throws
     * IllegalArgumentException.
     */
    void updateSortAt(int i, ISort sort)
        throws ReportSDKException
    {
        Sorts sorts = dataDefController.dataDefinition.getRecordSorts();
        if (i >= 0 && i < sorts.size())
        {
            ISort sort1 = (ISort)sorts.get(i);
            if (sort != null)
            {
                sort.copyTo(sort1, true);
                IField field = dataDefController.findFieldInDefinition(sort1.getSortField());
                if (field == null)
                    ReportSDKSortException.throwReportSDKSortException(-2147213310, SDKResourceManager.getString("Error_SortFieldNotFound", locale));
                sort1.setSortField(field);
            }
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Only the source index is checked here; the target index is passed on as given.
     */
    public void move(int i, int j)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        checkSortExists(i);
        moveSort(i, j);
    }

    public void move(ISort sort, int i)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        int j = indexOfSort(sort);
        if (j > -1)
            moveSort(j, i);
    }

    void moveSort(int i, int j)
        throws ReportSDKException
    {
        SortReorderCommand sortreordercommand = new SortReorderCommand(false);
        sortreordercommand.setController(dataDefController);
        sortreordercommand.captureMove(i, j);
        dataDefController.recordAction(sortreordercommand, false);
    }

    /**
     * Removes the sort first and then inserts it, so j is an index into the shortened list. For
     * example, [A,B,C] with relocateSort(0,2) becomes [B,C] and then [B,C,A], and the call returns
     * 2. A j past the end appends.
     */
    int relocateSort(int i, int j)
    {
        Sorts sorts = dataDefController.dataDefinition.getRecordSorts();
        ISort sort = (ISort)sorts.get(i);
        sorts.remove(i);
        return insertSortAt(sorts, j, sort);
    }

    public void remove(int i)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        checkSortExists(i);
        removeSortAt(i);
    }

    public void remove(ISort sort)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        int i = indexOfSort(sort);
        if (i > -1)
            removeSortAt(i);
    }

    /**
     * Removal is recorded as a BooleanFlagOperation loaded with the index.
     */
    void removeSortAt(int i)
        throws ReportSDKException
    {
        BooleanFlagOperation booleanflagoperation = new BooleanFlagOperation(false);
        booleanflagoperation.setController(dataDefController);
        booleanflagoperation.loadItem(i);
        dataDefController.recordAction(booleanflagoperation, false);
    }

    /**
     * Removes the sort directly and then rebuilds the derived collection, as insertSortAt does.
     */
    void removeSortFromCollection(int i)
    {
        dataDefController.dataDefinition.getRecordSorts().remove(i);
        ((DataDefinition)dataDefController.getDataDefinition()).rebuildSortCollection();
    }

    /**
     * The index must be in 0..size-1 and hold a non-null sort; otherwise the call raises
     * SortNotFound.
     */
    private void checkSortExists(int i)
        throws ReportSDKException
    {
        ISort sort = null;
        Sorts sorts = dataDefController.getDataDefinition().getRecordSorts();
        int j = sorts.size();
        if (i > -1 && i < j)
            sort = sorts.getSort(i);
        if (sort == null)
            ReportSDKSortException.throwReportSDKSortException(-2147213308, SDKResourceManager.getString("Error_SortNotFound", locale));
    }

    public void modifySortDirection(int i, SortDirection sortdirection)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        // A null direction or a negative index throws IllegalArgumentException before the
        // existence check runs.
        if (sortdirection == null || i < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            checkSortExists(i);
            changeSortDirection(i, getSortAt(i), sortdirection);
            return;
        }
    }

    public void modifySortDirection(ISort sort, SortDirection sortdirection)
        throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        if (sortdirection == null || sort == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            int i = indexOfSort(sort);
            changeSortDirection(i, sort, sortdirection);
            return;
        }
    }

    /**
     * Directions are compared by reference, and an unchanged direction records nothing. Otherwise
     * a clone gets the new direction, so the stored sort is not changed until the ModifySortAction
     * runs.
     */
    private void changeSortDirection(int i, ISort sort, SortDirection sortdirection)
        throws ReportSDKException
    {
        if (sort.getDirection() != sortdirection)
        {
            ISort sort1 = (ISort)sort.clone(true);
            sort1.setDirection(sortdirection);
            replaceSort(i, sort1);
        }
    }
}

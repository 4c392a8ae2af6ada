/*
 * Manages the record sorts held in a DataDefController's data definition. The public add, modify,
 * move, remove and direction calls check design rights and validate their input. Each then wraps
 * the change in a RecordSortRequest, RecordSortUndoUnit or MoveSortCommand and passes it to
 * controller.recordAction. The package-private methods insertSortAt, insertClonedSort, updateSort,
 * relocateSort and removeSortAt edit the Sorts collection directly, and the inserting and removing
 * ones rebuild the sort collection afterwards. Sorts are matched to fields by comparing formula
 * forms case-insensitively, and add and insertSort refuse a second sort on a field that already
 * has one.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.lib.IRecordSortController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKSortException;

import java.util.Locale;

public class RecordSortController implements IRecordSortController
{
  private DataDefController controller = null;
  /**
   * Read once at construction, so error messages keep the controller's locale from that moment.
   */
  private Locale locale = null;

  RecordSortController(DataDefController dataDefController1)
  {
    this.controller = dataDefController1;

    this.locale = this.controller.getLocale();
  }

  /**
   * Validates the sort, rejects any ITopNSort and any field that already has a sort, then records
   * an insert. Because autoRefresh is true, the returned index is found by searching the list for
   * the field after the insert, not taken from the request.
   */
  @Override
  public int add(int index, ISort sort)
    throws ReportSDKException
  {
    this.controller.checkDesignRights();

    // Rejects fields that canSortOn refuses and any direction whose value is not 0 or 1.
    validateSort(sort);

    IField sortField = sort.getSortField();

    if (sort instanceof ITopNSort)
    {
      // Sort field can't be normal field for TopN sort.
      ReportSDKSortException.throwReportSDKSortException(
        -2147213300,
        SDKResourceManager.getString(
          "Error_InvalidTopNSortfield", this.locale
          )
        );
    }

    // Throw exception if sort is exist for ONLY record field
    if (indexOfField(0, sortField) >= 0)
    {
      ReportSDKSortException.throwReportSDKSortException(
        -2147213305,
        SDKResourceManager.getString(
          "Error_SortExisting", this.locale
          )
        );
    }

    // Passing true makes the result the field's actual position once the recorded insert has run.
    return executeInsert(index, sort, true);
  }

  /**
   * Builds a new Sort from a field and direction after the same sortability and duplicate checks
   * as add, without a design-rights check. A null field throws NullPointerException before any
   * lookup, and the caller chooses whether the returned index is re-searched.
   */
  int insertSort(int index, IField sortField, SortDirection direction, boolean autoRefresh)
    throws ReportSDKException
  {
    if (sortField == null)
    {
      throw new NullPointerException();
    }

    if (!canSortOn(sortField))
    {
      ReportSDKSortException.throwReportSDKSortException(
        -2147213300,
        SDKResourceManager.getString(
          "Error_CannotSort", this.locale
          )
        );

    }

    // Throw exception if sort is exist for ONLY record field
    if (indexOfField(0, sortField) >= 0)
    {
      ReportSDKSortException.throwReportSDKSortException(
        -2147213305,
        SDKResourceManager.getString(
          "Error_SortExisting", this.locale
          )
        );
    }

    ISort sort = new Sort();

    sort.setDirection(direction);
    sort.setSortField(sortField);

    return executeInsert(index, sort, autoRefresh);
  }

  /**
   * Puts the insert into a RecordSortRequest and records it, passing false as recordAction's
   * second argument, as every call in this class does. Without autoRefresh, the request's own
   * position is returned. With it, indexOfField returns the first sort whose formula form matches.
   */
  private int executeInsert(int index, ISort sort, boolean autoRefresh)
    throws ReportSDKException
  {
    RecordSortRequest undo = new RecordSortRequest();

    undo.setController(this.controller);
    undo.restoreObject(index, sort);

    this.controller.recordAction(undo, false);

    // The position is read only after recordAction has handled the request.
    int newIndex = undo.getPosition();

    if (autoRefresh)
    {
      // get latest index for field
      newIndex = indexOfField(0,sort.getSortField() );
    }

    return newIndex;
  }

  /**
   * Deep-clones the sort and replaces its field with the one findMatchingField returns from this
   * controller, so the inserted sort holds the local field object rather than the caller's. A
   * clone with a null field is inserted without a lookup. No undo record is made here, because the
   * clone goes straight into the list.
   */
  int insertClonedSort(int index, ISort sort)
    throws ReportSDKException
  {
    if (sort == null)
    {
      throw new IllegalArgumentException();
    }

    ISort sortClone = (ISort)sort.clone(true);

    IField sortField = sortClone.getSortField();

    if (sortField != null)
    {
      IField fieldClone = this.controller.findMatchingField(sortField);

      if (fieldClone == null)
      {
        ReportSDKSortException.throwReportSDKSortException(
          -2147213310,
          SDKResourceManager.getString(
            "Error_SortFieldNotFound", this.locale
           ));
      }

      sortClone.setSortField(fieldClone);
    }

    Sorts sorts = this.controller.dataDefinition.getRecordSorts();

    return insertSortAt(sorts, index, sortClone);
  }

  /**
   * An out-of-range index appends instead of failing. With 3 sorts, index -1 or 7 becomes 3, while
   * 0 to 3 are kept as given. The sort collection is rebuilt after each insert, and the index
   * actually used is returned.
   */
  private int insertSortAt(Sorts sorts, int index, ISort sort)
  {
    int size = sorts.size();

    if (index < 0 || index > size)
    {
      index = size;
    }

    sorts.add(index, sort);

    ((DataDefinition)controller.getDataDefinition()).rebuildSortCollection();

    return index;
  }

  public static boolean canSortOn(IField field)
  {
    // A field is sortable exactly when it could be grouped on.
    return GroupController.canGroupOn(field);
  }

  /**
   * True only for a summary field that is bound to a group. A plain field or null gives false.
   */
  public static boolean canTopNSortOn(IField field)
  {
    if (field == null)
    {
      return false;
    }

    if (field instanceof ISummaryField)
    {
      if (((ISummaryField)field).getGroup() == null)
      {
        return false;
      }

      return true;
    }

    return false;
  }

  private void validateSort(ISort sort)
    throws ReportSDKException
  {
    if (!canSortOn(sort.getSortField()))
    {
      ReportSDKSortException.throwReportSDKSortException(
        -2147213300,
        SDKResourceManager.getString(
        "Error_CannotSort", this.locale
        )
      );
    }

    // A null direction fails at value() before the switch is reached.
    SortDirection sdir = sort.getDirection();

    switch(sdir.value())
    {
       case 0:
        break;
      case 1:
        break;
      default:
        ReportSDKSortException.throwReportSDKSortException(
        -2147213300,
        SDKResourceManager.getString(
          "Error_InvalidSortDirection", this.locale
          )
        );
        break;
    }
  }

  /**
   * Scans linearly from startingIndex and compares formula forms ignoring case, so two different
   * field objects with the same formula text count as one field. For example, with formula forms
   * "X" and "Y" in the list, searching for "y" from 0 returns 1. No match, or a start past the
   * end, gives -1.
   */
  int indexOfField(int startingIndex, IField field)
  {
    if (field == null)
    {
      return -1;
    }

    Sorts sorts = this.controller.dataDefinition.getRecordSorts();

    String fieldFormula = field.getFormulaForm();

    int size = sorts.size();

    for(int i = startingIndex; i < size; i++)
    {
      if(fieldFormula.equalsIgnoreCase(sorts.getSort(i).getSortField().getFormulaForm()))
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Returns null when no sort uses the field and throws NullPointerException for a null field.
   */
  public ISort findSort(IField field) throws ReportSDKException
  {
    if (field == null)
    {
      throw new NullPointerException();
    }

    int index = indexOfField(0, field);

    if (index < 0)
    {
      return null;
    }

    return getSortAt(index);
  }

  ISort getSortAt(int index)
  {
    return this.controller.dataDefinition.getRecordSorts().getSort(index);
  }

  private int indexOfSort(ISort sort)
    throws ReportSDKException
  {
    // Looks the sort object up with findIndexOf. A miss leads to Error_SortNotFound, with a
    // different error code from checkSortExists.
    int index = this.controller.getDataDefinition().getRecordSorts().findIndexOf(sort);
    if ( index < 0 )
    {
      ReportSDKSortException.throwReportSDKSortException(
        -2147213309,
        SDKResourceManager.getString(
          "Error_SortNotFound", this.locale
        ));
    }
    return index;
  }

  public void modify(int index, ISort sort) throws ReportSDKException
  {
    this.controller.checkDesignRights();

    checkSortExists(index);

    modifySortAt(index, sort);
  }


  @Override
  public void modify(ISort oldSort, ISort newSort) throws ReportSDKException
  {
    this.controller.checkDesignRights();

    int index = indexOfSort(oldSort);
    if( index > -1 )
    {
      modifySortAt(index, newSort);
    }
  }

  /**
   * The sort field cannot change through modify. The new sort's field must match the current one
   * by hasContent, otherwise Error_SortingFieldChanging is raised, so only direction and the other
   * properties can differ.
   */
  private void modifySortAt(int index, ISort sort)
    throws ReportSDKException
  {
    ISort original = getSortAt(index);

    if (original == null)
    {
      throw new IllegalArgumentException();
    }

    if (!original.getSortField().hasContent(sort.getSortField()))
    {
      ReportSDKSortException.throwReportSDKSortException(
        -2147213300,
        SDKResourceManager.getString("Error_SortingFieldChanging", this.locale));
    }

    applyModifySort(index, sort);
  }

  /**
   * Validates before recording. The RecordSortUndoUnit receives the index and the new sort, so the
   * list itself is changed only through the recorded unit.
   */
  private void applyModifySort(int index, ISort sort)
    throws ReportSDKException
  {
    validateSort(sort);

    RecordSortUndoUnit undo = new RecordSortUndoUnit();

    undo.setController(this.controller);
    undo.initialize(index, sort);

    this.controller.recordAction(undo, false);
  }

  /**
   * Copies the new sort onto the existing list entry in place instead of replacing it. The range
   * is checked first, so a bad index throws IllegalArgumentException even when sort is null, and a
   * null sort is otherwise a no-op.
   */
  void updateSort(int index, ISort sort)
    throws ReportSDKException
  {
    Sorts sorts = this.controller.dataDefinition.getRecordSorts();

    if (index < 0 || index >= sorts.size())
    {
      throw new IllegalArgumentException();
    }

    ISort sortItem = sorts.get(index);

    if (sort == null)
    {
      return;
    }

    sort.copyTo(sortItem, true);

    // copyTo brought in the caller's field object, so it is swapped for this controller's matching
    // field, and a field with no match is reported as not found.
    IField field = this.controller.findMatchingField(sortItem.getSortField());

    if (field == null)
    {
      ReportSDKSortException.throwReportSDKSortException
        (-2147213310,
         SDKResourceManager.getString("Error_SortFieldNotFound", this.locale));
    }

    sortItem.setSortField(field);

    return;
  }

  public void move(int fromIndex, int toIndex) throws ReportSDKException
  {
    this.controller.checkDesignRights();

    checkSortExists(fromIndex);

    executeMove(fromIndex, toIndex);
  }


  public void move(ISort sort, int newIndex) throws ReportSDKException
  {
    this.controller.checkDesignRights();

    int index = indexOfSort(sort);
    if( index > -1 )
    {
      executeMove(index, newIndex);
    }
  }

  /**
   * Records both positions in a MoveSortCommand. The target index is not checked here, because
   * insertSortAt later turns an out-of-range target into an append.
   */
  void executeMove(int fromIndex, int toIndex)
    throws ReportSDKException
  {
    MoveSortCommand undo = new MoveSortCommand();

    undo.setController(this.controller);
    undo.setPositions(fromIndex, toIndex);

    this.controller.recordAction(undo, false);
  }

  /**
   * Removes and then reinserts, so newIndex counts positions in the list after removal. For sorts
   * A, B, C, relocateSort(0, 2) removes A to give B, C, and since 2 equals the new size, A is
   * appended to give B, C, A, with 2 returned.
   */
  int relocateSort(int oldIndex, int newIndex)
  {
    Sorts sorts = this.controller.dataDefinition.getRecordSorts();

    ISort sort = sorts.get(oldIndex);

    sorts.remove(oldIndex);

    return insertSortAt(sorts, newIndex, sort);
  }

  public void remove(int index) throws ReportSDKException
  {
    this.controller.checkDesignRights();

    checkSortExists(index);

    executeRemove(index);
  }

  @Override
  public void remove(ISort sort) throws ReportSDKException
  {
    this.controller.checkDesignRights();

    int index = indexOfSort(sort);
    if( index > -1 )
    {
      executeRemove(index);
    }
  }

  void executeRemove(int index)
    throws ReportSDKException
  {
    // The add request in remove mode: "do" removes the sort and undo puts it back.
    RecordSortRequest undo = new RecordSortRequest();
    undo.adding = false;

    undo.setController(this.controller);
    undo.reloadObject(index);

    this.controller.recordAction(undo, false);
  }

  /**
   * No range check here, and the sort collection is rebuilt after the removal.
   */
  void removeSortAt(int index)
  {
    Sorts sorts = this.controller.dataDefinition.getRecordSorts();
    sorts.remove(index);
    ((DataDefinition)controller.getDataDefinition()).rebuildSortCollection();
  }

  /**
   * An index outside 0 to size-1, or a null entry at a valid index, gives Error_SortNotFound.
   */
  private void checkSortExists(int index)
    throws ReportSDKException
  {
    ISort record = null;
    Sorts sorts = this.controller.getDataDefinition().getRecordSorts();
    int numRecord = sorts.size();

    if( index > -1 && index < numRecord )
      record = sorts.getSort(index);

    if (record == null)
    {
       ReportSDKSortException.throwReportSDKSortException(
        -2147213308,
        SDKResourceManager.getString("Error_SortNotFound", this.locale));
    }
  }

  /**
   * A negative index or a null direction throws IllegalArgumentException, while an index past the
   * end gives Error_SortNotFound.
   */
  public void modifySortDirection(int index, SortDirection direction)
    throws ReportSDKException
  {
    this.controller.checkDesignRights();

    if (direction == null || index < 0)
    {
      throw new IllegalArgumentException();
    }

    checkSortExists(index);

    ISort sort = getSortAt(index);

    applyDirection(index, sort, direction);
  }

  /**
   * The index comes from the list, but the clone in applyDirection is made from the sort object
   * the caller passed in.
   */
  public void modifySortDirection(ISort sort, SortDirection direction)
    throws ReportSDKException
  {
    this.controller.checkDesignRights();

    if (direction == null || sort == null)
    {
      throw new IllegalArgumentException();
    }

    int index = indexOfSort(sort);

    applyDirection(index, sort, direction);
  }

  /**
   * Compares directions by reference and records nothing when they are the same. Otherwise a deep
   * clone carrying the new direction goes through applyModifySort, which validates it again.
   */
  private void applyDirection(int index, ISort sort, SortDirection direction)
    throws ReportSDKException
  {
    if (sort.getDirection() != direction)
    {
      ISort newSort = (ISort)sort.clone(true);
      newSort.setDirection(direction);

      applyModifySort(index, newSort);
    }
  }
}

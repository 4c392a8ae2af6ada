package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.ContextNodeBase;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.IValueGridContextNode;
import com.dranetor.reports.reportdefinition.IValueGridMetadata;
import com.dranetor.reports.totaller.totaller90.HierarchyInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds a dense rows x columns x values-per-cell grid plus per-row and per-column GroupPath
 * bookkeeping. Every row or column move must update gridValues, gridValueAttributes, the GroupPath
 * array and its attribute map together, or index lookups stop matching the cell they name.
 */
public class BasicValueGrid implements IValueGridRWEx
{
   /**
    * The grid dimensions may be expanded after the grid is created.  However, the
    * three grid dimensions must be kept in sync.  This requires care during dimension changes.
    *
    * Use gridValues[nRow][nCol][nValue] for grid cell values.
    *
    * The row and column groupPaths identify the row and column of an IValueGrid cell.
    * The row and column groupPaths may be changed, such as when a row/column is moved,
    * inserted or removed.  Attribute information associated with a groupPath
    * must move along with the groupPath.
    *
    * These attributes are kept in a Map keyed on GroupPath
    * (rowGroupPathToAttributeMap and columnGroupPathToAttributeMap).
    */
   private int nRows;
   private int nColumns;
   private int nValuesPerCell;
   private Object[][][] gridValues; // one value of each type for each row/column
   private Object[][][] gridValueAttributes; // usually null;
   private Object[] valueAttributes;
   private GroupPath[] rowGroupPaths;
   private GroupPath[] columnGroupPaths;
   /** inner class GroupPathAttributes */
   private static class GroupPathAttributes
   {
      // If rowOrColumnIndex < 0 then groupPath is not currently part of this grid.
      // rowOrColumnIndex and rowOrColumnGroupPath are inverse functions of each other.
      Object associatedValue;
      Object associatedAttribute;
      /**
       * Kept equal to the position of this group path in rowGroupPaths or columnGroupPaths, or -1
       * when the path has no position. setGroupPath, insertRow, insertColumn and removeRow all
       * rewrite it after moving entries.
       */
      int rowOrColumnIndex; // row index in rowGroupPathAttributes, column index in columnGroupPathAttributes.
      IHierarchyInfo hierarchyInfo;

      GroupPathAttributes(Object associatedValue, Object associatedAttribute,
                          int rowColIndex)
      {
         this.associatedValue = associatedValue;
         this.associatedAttribute = associatedAttribute;
         this.rowOrColumnIndex = rowColIndex;
      }

      public String toString()
      {
         return "" + associatedValue + ", " + associatedAttribute +
            ", " + rowOrColumnIndex + ", " + hierarchyInfo;
      }
   }

   /**
    * Entries can outlive their position: setAssociatedValueAndAttribute may add a path with index
    * -1 before any row or column uses it.
    */
   private Map rowGroupPathToAttributeMap =
      new HashMap();
   private Map columnGroupPathToAttributeMap =
      new HashMap();
   private IValueGridMetadata valueGridMetadata; // for fetchField

   private final static IHierarchyInfo EMPTY_HIERARCHY_INFO =
      new EmptyHierarchyInfo();

   /** Construct a new BasicValueGrid. */
   public BasicValueGrid(int nRows, int nColumns, int nValuesPerCell)
   {
      this.nRows = nRows;
      this.nColumns = nColumns;
      this.nValuesPerCell = nValuesPerCell;
      // All three sizes must be non-negative, or array allocation throws. A zero in any size gives
      // an empty grid.
      gridValues = new Object[nRows][nColumns][nValuesPerCell];
      gridValueAttributes = null;

      for (int row = 0; row < nRows; row++)
      {
         for (int col = 0; col < nColumns; col++)
         {
            for (int value = 0; value < nValuesPerCell; value++)
            {
               // Every cell starts as UNINITIALIZED rather than null, so callers can tell "never
               // set" apart from a stored null.
               gridValues[row][col][value] = SpecialCrystalValue.UNINITIALIZED;
            }
         }
      }

      rowGroupPaths = new GroupPath[nRows];
      columnGroupPaths = new GroupPath[nColumns];

      // valueAttributes has one slot per value index and is never resized by row or column
      // inserts.
      valueAttributes = new Object[nValuesPerCell];
   }

   public int getNRows()         { return nRows; }
   public int getNColumns()      { return nColumns; }
   public int getNValuesPerCell() { return nValuesPerCell; }

   /**
    * Set the value at (rowIndex, columnIndex, valueIndex).
    */
   public void setCellValue(int rowIndex, int columnIndex,
         int valueIndex, Object value)
   {
      gridValues[rowIndex][columnIndex][valueIndex] = value;
   }

   public Object fetchCellValue(int rowIndex, int columnIndex,
      int valueIndex)
   {
      return gridValues[rowIndex][columnIndex][valueIndex];
   }

   public void setCellAttribute(int rowIndex, int columnIndex,
                                int valueIndex, Object attribute)
   {
      // Lazy initialize gridValueAttributes when the first attribute is
      // requested to be set.
      if (gridValueAttributes == null)
      {
         // Allocated at the current size on first use. Later inserts resize it only when it
         // already exists, so it always has the same shape as gridValues.
         gridValueAttributes = new Object[nRows][nColumns][nValuesPerCell];
      }
      gridValueAttributes[rowIndex][columnIndex][valueIndex] = attribute;
   }

   public Object fetchCellAttribute(int rowIndex, int columnIndex,
                                    int valueIndex)
   {
      // If gridValueAttributes has not been lazy initialized yet, this request for
      // a cell attribute returns SpecialCrystalValue.NULL.
      if (gridValueAttributes == null)
      {
         // Until any attribute is set, every cell reports NULL, including indexes that are out of
         // range.
         return SpecialCrystalValue.NULL;
      }
      return gridValueAttributes[rowIndex][columnIndex][valueIndex];
   }

   /**
    * Places a group path at an index and keeps the two-way mapping consistent. If the path sat
    * elsewhere, that slot is cleared. The path that was at this index keeps its map entry but gets
    * index -1, and its attributes survive for later reuse.
    */
   private static void setGroupPath(GroupPath[] rowOrColGroupPaths,
      Map groupPathMap, int rowOrColIndex, GroupPath rowOrColGroupPath)
   {
      // Throws ArrayIndexOutOfBoundsException when the index is outside the array. The public
      // wrappers check the range first.
      GroupPath prevGroupPath = rowOrColGroupPaths[rowOrColIndex];

      // Wow, this method isn't thread safe.
      if (prevGroupPath == rowOrColGroupPath)
      {
         // The same instance, including null replacing null, needs no bookkeeping.
         return; // no change
      }

      // GroupPaths may be similar though not identical.
      if (prevGroupPath != null && rowOrColGroupPath != null)
      {
         // if the two GroupPaths are equal
         if (prevGroupPath.equals(rowOrColGroupPath))
         {
            // Equal but distinct paths count as no change, so the map entry, which is keyed by
            // equality, is left alone.
            return; // no change
         }
      }

      GroupPathAttributes movedRowAttributes = null;
      if (rowOrColGroupPath != null)
      {
         movedRowAttributes = (GroupPathAttributes)
            groupPathMap.get(rowOrColGroupPath);
         if (movedRowAttributes != null)
         {
            // A negative index means the path is known but not placed, so there is no slot to
            // vacate.
            if (movedRowAttributes.rowOrColumnIndex >= 0)
            {
               // groupPath was in another position.  Mark that position now vacant.
               rowOrColGroupPaths[movedRowAttributes.rowOrColumnIndex] = null;
               // Blank this row's rowIndex, it's about to have a new position.
               movedRowAttributes.rowOrColumnIndex = -1;
            }
         }
      }

      // Whatever occupied the target index must have a map entry that points back at this index.
      // Any mismatch means the array and the map have diverged, and the method throws instead of
      // guessing.
      if (prevGroupPath != null)
      {
         GroupPathAttributes currGroupPathAttributes = (GroupPathAttributes)
            groupPathMap.get(prevGroupPath);
         if (currGroupPathAttributes != null &&
             currGroupPathAttributes.rowOrColumnIndex == rowOrColIndex)
         {
            currGroupPathAttributes.rowOrColumnIndex = -1;
         }
         else
         {
            // Case: We had a relationship between prevGroupPath and rowIndex
            // that didn't match our map.
            throw new CrystalIllegalArgumentException("JRC00004504",
               "Programming error: inconsistent relationship between rowIndex and rowPath");
         }
      }

      // A reused entry keeps its associated value, attribute and hierarchy info, and only its
      // position changes.
      if (movedRowAttributes != null)
      {
         // Case: There was an existing rowGroupPathAttributes for rowGroupPath.
         // It's being moved to rowIndex.
         movedRowAttributes.rowOrColumnIndex = rowOrColIndex;
      }
      else
      {
         // A null path also reaches this branch and gets its own map entry under the null key.
         groupPathMap.put(rowOrColGroupPath, new GroupPathAttributes(
                  SpecialCrystalValue.UNINITIALIZED,
                  SpecialCrystalValue.UNINITIALIZED,
                  rowOrColIndex));
      }
      // The array is written last, so a throw from the consistency check leaves the array
      // unchanged. Index fields already set to -1 stay changed.
      rowOrColGroupPaths[rowOrColIndex] = rowOrColGroupPath;
   }

   public void setRowGroupPath(int rowIndex, GroupPath rowGroupPath)
   {
      // Check index range.
      if (rowIndex < 0 || rowIndex >= nRows)
      {
         throw new CrystalIllegalArgumentException("JRC00004505",
            "Programming error: rowInex is not valid.");
      }
      setGroupPath(rowGroupPaths, rowGroupPathToAttributeMap,
         rowIndex, rowGroupPath);
   }

   public void setColumnGroupPath(int columnIndex, GroupPath columnGroupPath)
   {
      // Check index range.
      if (columnIndex < 0 || columnIndex >= nColumns)
      {
         throw new CrystalIllegalArgumentException("JRC00004506",
            "Programming error: columnInex is not valid.");
      }
      setGroupPath(columnGroupPaths, columnGroupPathToAttributeMap,
         columnIndex, columnGroupPath);
   }

   /** getRowIndex */
   public int getRowIndex(GroupPath rowGroupPath)
   {
      GroupPathAttributes rowAttributes = (GroupPathAttributes)
         rowGroupPathToAttributeMap.get(rowGroupPath);
      if (rowAttributes == null)
      {
         // Unknown paths and known-but-unplaced paths both give -1, so callers test for >= 0
         // instead of comparing against null.
         return -1; // NO_INDEX
      }

      // By design, the value of an unpositioned groupPath is -1.
      return rowAttributes.rowOrColumnIndex;
   }

   /** getColumnIndex */
   public int getColumnIndex(GroupPath columnGroupPath)
   {
      GroupPathAttributes columnAttributes = (GroupPathAttributes)
         columnGroupPathToAttributeMap.get(columnGroupPath);
      if (columnAttributes == null)
      {
         return -1; // NO_INDEX
      }

      // By design, the value of an unpositioned groupPath is -1.
      return columnAttributes.rowOrColumnIndex;
   }

   /** getRowGroupPath */
   public GroupPath getRowGroupPath(int rowIndex)
   {
      return rowGroupPaths[rowIndex];
   }

   /** getColumnGroupPath */
   public GroupPath getColumnGroupPath(int columnIndex)
   {
      return columnGroupPaths[columnIndex];
   }

   /**
    * Creates an unplaced entry (index -1) when the path is new. In that case NOCHANGE is stored
    * as-is, because there is nothing to keep.
    */
   private static void setAssociatedValueAndAttribute(Map groupPathMap,
      GroupPath rowOrColumnGroupPath, Object associatedValue,
      Object associatedAttribute)
   {
      GroupPathAttributes groupPathAttributes = (GroupPathAttributes)
         groupPathMap.get(rowOrColumnGroupPath);
      if (groupPathAttributes == null)
      {
         groupPathMap.put(rowOrColumnGroupPath, new GroupPathAttributes(
                 associatedValue,    associatedAttribute,
                 -1)); // NO_INDEX
      }
      else
      {
         // NOCHANGE lets a caller update only one of the two fields. populateGroupLabel relies on
         // this to keep the sort attribute.
         if (associatedValue == SpecialCrystalValue.NOCHANGE)
            ; // keep the existing associatedValue
         else
            groupPathAttributes.associatedValue = associatedValue;
         if (associatedAttribute == SpecialCrystalValue.NOCHANGE)
            ; // keep the existing associatedAttribute
         else
            groupPathAttributes.associatedAttribute = associatedAttribute;
      }
   }

   /**
    * Associate a value and an attribute with a row group path.
    * SpecialCrystalValue.NOCHANGE keeps the existing value or attribute.
    */    
   public void setRowAssociatedValueAndAttribute(
      GroupPath rowGroupPath, Object associatedValue,
      Object associatedAttribute)
   {
      setAssociatedValueAndAttribute(rowGroupPathToAttributeMap,
                              rowGroupPath, associatedValue, associatedAttribute);
   }

   public void setColumnAssociatedValueAndAttribute(
      GroupPath columnGroupPath, Object associatedValue,
      Object associatedAttribute)
   {
      setAssociatedValueAndAttribute(columnGroupPathToAttributeMap,
                              columnGroupPath, associatedValue, associatedAttribute);
   }   

   /**
    * Fetch just the associated value of a row group path,
    * or SpecialCrystalValue.NOTFOUND if the group path is unknown.
    */
   public Object fetchRowAssociatedValue(GroupPath rowGroupPath)
   {
      GroupPathAttributes rowGroupPathAttributes = (GroupPathAttributes)
         rowGroupPathToAttributeMap.get(rowGroupPath);
      if (rowGroupPathAttributes == null)
      {
         return SpecialCrystalValue.NOTFOUND;
      }
      return rowGroupPathAttributes.associatedValue;
   }

   public Object fetchColumnAssociatedValue(GroupPath columnGroupPath)
   {
      GroupPathAttributes columnGroupPathAttributes = (GroupPathAttributes)
         columnGroupPathToAttributeMap.get(columnGroupPath);
      if (columnGroupPathAttributes == null)
      {
         return SpecialCrystalValue.NOTFOUND;
      }
      return columnGroupPathAttributes.associatedValue;
   }

   public Object fetchRowAssociatedAttribute(GroupPath rowGroupPath)
   {
      GroupPathAttributes rowGroupPathAttributes = (GroupPathAttributes)
         rowGroupPathToAttributeMap.get(rowGroupPath);
      if (rowGroupPathAttributes == null)
      {
         return SpecialCrystalValue.NOTFOUND;
      }
      return rowGroupPathAttributes.associatedAttribute;
   }

   public Object fetchColumnAssociatedAttribute(GroupPath columnGroupPath)
   {
      GroupPathAttributes columnGroupPathAttributes = (GroupPathAttributes)
         columnGroupPathToAttributeMap.get(columnGroupPath);
      if (columnGroupPathAttributes == null)
      {
         return SpecialCrystalValue.NOTFOUND;
      }
      return columnGroupPathAttributes.associatedAttribute;
    }

    /**
    * Fetch just the associated attribute of this GroupPath in the ValueGrid.
    */
    public Object fetchAssociatedAttribute(GroupPath groupPath, boolean isRow)
    {
            return isRow ? fetchRowAssociatedAttribute(groupPath)
                            : fetchColumnAssociatedAttribute(groupPath);
    }
   
    public Object fetchAssociatedValue(GroupPath groupPath, boolean isRow)
    {
            return isRow ? fetchRowAssociatedValue(groupPath)
                            : fetchColumnAssociatedValue(groupPath);
    }
    
    public GroupPath getGroupPath(int rowOrColumnIndex, boolean isRow)
    {
         return isRow ? getRowGroupPath(rowOrColumnIndex)
            : getColumnGroupPath(rowOrColumnIndex);
    }

    public void setGroupPath(int rowOrColumnIndex, GroupPath groupPath, boolean isRow)
    {
        if (isRow)
            setRowGroupPath(rowOrColumnIndex, groupPath);
        else
            setColumnGroupPath(rowOrColumnIndex, groupPath);
    }

    public void setAssociatedValueAndAttribute(GroupPath groupPath,
        Object associatedValue, Object associatedAttribute, boolean isRow)
    {
            if (isRow)
                setRowAssociatedValueAndAttribute(groupPath, associatedValue,
                    associatedAttribute);
            else
                setColumnAssociatedValueAndAttribute(groupPath, associatedValue,
                    associatedAttribute);
    }

   public Object fetchAssociatedValueAttribute(int valueIndex)
   {
      // valueAttributes is allocated in the constructor and never set to null in this class, so
      // this branch does not run for an instance built here.
      if (valueAttributes == null)
      {
         return SpecialCrystalValue.NULL;
      }
      return valueAttributes[valueIndex];
   }

   public void setAssociatedValueAttribute(int valueIndex, Object attribute)
   {
      valueAttributes[valueIndex] = attribute;
   }

   public boolean exists(GroupPath groupPath, boolean isRow)
   {
        // Guards the null results of getChildGroupPath and getNextSiblingGroupPath chains used by
        // the child walkers.
        if (groupPath == null)
            return false;
      if (isRow)
         return getRowIndex(groupPath) >= 0;
      else
         return getColumnIndex(groupPath) >= 0;
   }

    /**
     * Only child index 0 is checked. A parent whose child 0 is absent reports no first child even
     * if later children exist.
     */
    public GroupPath getFirstChild(GroupPath groupPath, boolean isRow)
    {
        GroupPath childGroupPath =
            groupPath.getChildGroupPath(0);
        return exists(childGroupPath, isRow) ? childGroupPath : null;
    }

    /**
     * Walks the next-sibling links from the first child until a sibling is missing from the grid.
     * The result is the last child in a contiguous run, or null when there are no children.
     */
    public GroupPath getLastChild(GroupPath groupPath, boolean isRow)
    {
        GroupPath childGroupPath = null;
        GroupPath firstChild = getFirstChild(groupPath, isRow);

        while (exists(firstChild, isRow))
        {
            childGroupPath = firstChild;
            firstChild = firstChild.getNextSiblingGroupPath();
        }

        return childGroupPath;
    }

   /**
    * Returns false without changing anything when the index is negative. Otherwise the row or
    * column is inserted first and then filled by formula, and the formulas can read the new
    * position through getRowIndex or getColumnIndex.
    */
   public boolean insertCalculatedMember(CalculatedMemberDefinition calcDef,
         int groupNameAttribute, GroupPath groupPath, int level, int index,
         IHandleDataRequest request)
      throws FormulaException
   {
      assert(calcDef != null);
      // A level-0 path is the root. It has no parent for sibling shifting and no group index to
      // read.
      assert(groupPath != null && groupPath.getGroupLevel() > 0);
      assert(request != null);

      if (calcDef.isRow())
      {
         if (!insertRow(groupPath, level, index))
         {
            return false;
         }
      }
      else
      {
         if (!insertColumn(groupPath, level, index))
         {
            return false;
         }
      }

      // At this point, the calculated member has been added to the row or column
      // grid.  So, getRowIndex(groupPath) and fetchCellValue now can be used
      // to examine the grid.

      populateCalculatedMember(calcDef, groupNameAttribute, groupPath, request);

      return true;
   }

   /**
    * @param groupPath the path of the grid to the row that is being inserted
    * @param hierarchyLevel  the level of the actual group that is being inserted
    */
   private boolean insertRow(GroupPath groupPath, int hierarchyLevel, int insertIndex)
   {
      if (insertIndex < 0)
      {
         return false; // row does not exist.
      }

      // ***************************************************************************
      //   Handle row-oriented structures (not groupPath related)
      // ***************************************************************************

      // Allocate gridValues, the values array for the new row

      // Use a temp structures -- solve exception safety problems later.
      Object[][][] newGridValues =
         new Object[getNRows() + 1][getNColumns()][getNValuesPerCell()];
      // Copy old gridValues to new rows
      System.arraycopy(gridValues, 0, newGridValues, 0,
         insertIndex);
      // Rows from insertIndex onward move down by one. With nRows=3 and insertIndex=1, old rows 1
      // and 2 become rows 2 and 3, and row 1 is left for the new entry. The row arrays are shared
      // with the old grid, not copied, and insertIndex must not exceed nRows.
      System.arraycopy(gridValues, insertIndex,
         newGridValues,
         insertIndex + 1, getNRows() - insertIndex);

      // Fill the new row with signal to indicate "UNINITIALIZED"
      for (int col = 0; col < getNColumns(); col++)
      {
         for (int val = 0; val < getNValuesPerCell(); val++)
         {
            // The new row gets fresh UNINITIALIZED cells, the same starting state the constructor
            // gives every cell.
            newGridValues[insertIndex][col][val] =
               SpecialCrystalValue.UNINITIALIZED;
         }
      }

      // The attribute grid stays null when it was never created, which keeps the lazy allocation
      // in setCellAttribute correct.
      Object[][][] newGridValueAttributes = null;
      if (gridValueAttributes != null)
      {
         newGridValueAttributes = new Object[getNRows() + 1][getNColumns()][getNValuesPerCell()];
         System.arraycopy(gridValueAttributes, 0, newGridValueAttributes, 0,
            insertIndex);
         System.arraycopy(gridValueAttributes, insertIndex,
            newGridValueAttributes, insertIndex + 1, getNRows() - insertIndex);
         for (int col = 0; col < getNColumns(); col++)
         {
            for (int val = 0; val < getNValuesPerCell(); val++)
            {
               // New attribute cells get NULL, matching what fetchCellAttribute returns before any
               // attribute exists.
               newGridValueAttributes[insertIndex][col][val] = SpecialCrystalValue.NULL;
            }
         }
      }

      // ***************************************************************************
      //   Take care of row positional and groupData related structures
      // ***************************************************************************

      // Allocate the rowGroupPaths Array for the new groupPath
      GroupPath[] newRowGroupPaths =
         new GroupPath[getNRows() + 1];
      // Insert the new row into rowGroupPaths
      System.arraycopy(rowGroupPaths, 0, newRowGroupPaths,
         0, insertIndex);
      System.arraycopy(rowGroupPaths, insertIndex,
         newRowGroupPaths, insertIndex + 1, getNRows() - insertIndex);
      // The new path is placed before the sibling shift. changeGroupPath may later overwrite this
      // slot if a shifted path lands here.
      newRowGroupPaths[insertIndex] = groupPath;

      // Make a new rowAttributes Map.
      Map newRowGroupPathToAttributesMap = new HashMap(rowGroupPathToAttributeMap);

      // Shift all following siblings by one position. Go from the end backwards,
      // to prevent overwriting rows. This changes all existing groupPaths
      // that appear after groupPath.
      if (exists(groupPath, true))
      {
         // groupPath row already exists => start from the last child of the parent
         GroupPath lastChild =
            getLastChild(groupPath.getParentGroupPath(), true);

         // Siblings are renamed from the last one backwards, so that each path moves to the name
         // of its next sibling after that sibling has already moved. Going forwards, the map would
         // overwrite a sibling's entry before it was moved.
         while (lastChild != null)
         {
            // changeGroupPath reads old positions through getRowIndex, which still uses the live
            // map, while its writes go to the new structures.
            changeGroupPath(lastChild,
               lastChild.getNextSiblingGroupPath(),
               newRowGroupPaths,
               newRowGroupPathToAttributesMap,
               true, insertIndex);
            // Shifting stops at the inserted path itself, so earlier siblings keep their paths.
            if (lastChild.equals(groupPath))
            {
               break;
            }
            // walk backwards though the rows
            lastChild = lastChild.getPrevSiblingGroupPath();
         }
      }

      // Starts with no children or descendants. Parent counts are updated next.
      GroupPathAttributes newRowGroupPathAttributes = new GroupPathAttributes(
         SpecialCrystalValue.UNINITIALIZED,
         SpecialCrystalValue.UNINITIALIZED,
         insertIndex);

      // A negative level means the caller supplies no hierarchy position. The entry then has no
      // hierarchy info and the parent walk below stops at once.
      if (hierarchyLevel >= 0)
      {
         newRowGroupPathAttributes.hierarchyInfo = new HierarchyInfo(
            hierarchyLevel, 0, 0   // nChildren, nDescendants,
            , 0); // nRows
      }
      // Replaces any entry under this path. If the path existed, its old entry has already been
      // moved to the next sibling's name.
      newRowGroupPathToAttributesMap.put(groupPath, newRowGroupPathAttributes);

      // ***************************************************************************
      // Now we need to traverse back up the the tree and
      // UPATE THE HIERARCHY INFO for each parent in turn
      // ***************************************************************************
      GroupPath updatedParentGroupPath = groupPath;
      // Each call returns the next ancestor to update, or null at the top, so every ancestor's
      // descendant count goes up by one.
      while (updatedParentGroupPath != null)
      {
         updatedParentGroupPath =
            updateParentHierarchyInfo(updatedParentGroupPath,
            /* child level */           hierarchyLevel,
            newRowGroupPathToAttributesMap);
      }

      // reindex all the paths following the inserted row in the Attributes Map
      GroupPath sourceGroupPath;
      // Every row after the insert point sits one lower than before. Index fields are rewritten
      // from the array so the map and the array agree again.
      for (int dstRowIndex = insertIndex + 1; dstRowIndex < newRowGroupPaths.length; dstRowIndex++)
      {
         sourceGroupPath = newRowGroupPaths[dstRowIndex];
         GroupPathAttributes sourceRowGroupPathAttributes =
            (GroupPathAttributes)newRowGroupPathToAttributesMap.get(sourceGroupPath);
         // Every placed row must have a map entry. The array and map are kept in step everywhere
         // in this class.
         assert sourceRowGroupPathAttributes != null;
         sourceRowGroupPathAttributes.rowOrColumnIndex = dstRowIndex;
      }

      // Assign the new structures to the live ones.
      gridValues      = newGridValues;
      // Fields are swapped only after every new structure is complete.
      gridValueAttributes = newGridValueAttributes;

      rowGroupPaths   = newRowGroupPaths;
      rowGroupPathToAttributeMap= newRowGroupPathToAttributesMap;

      // nRows is incremented last, because the copy sizes above read getNRows() as the old count.
      nRows++;

      return true;
   }
   
    /**
     * Updates the hierarchy info of the nearest preceding sibling whose level
     * is lower than the level of groupPath, and returns that sibling, or null
     * if there is none.
     */
    private GroupPath updateParentHierarchyInfo(GroupPath groupPath,
        int hierarchyLevel, Map newRowGroupPathToAttributesMap)
    {
        GroupPathAttributes  groupAttributes = 
           (GroupPathAttributes)newRowGroupPathToAttributesMap.get(groupPath);

        // Paths with no hierarchy info take no part in hierarchy counting.
        if (groupAttributes.hierarchyInfo == null)
            return null;
        int pathLevel = groupAttributes.hierarchyInfo.getLevel();


        // Level 0 is the top of the hierarchy, which has no parent.
        if (pathLevel <= 0)
            return null;

        assert pathLevel > 0
            && groupPath != null
            && groupPath.getGroupLevel() > 0;
        // This path's position among its GroupPath siblings. Only siblings with smaller positions
        // are searched.
        int groupIndex = groupPath.getGroupIndex(groupPath.getGroupLevel());
        int parentHierarchyLevel = pathLevel - 1;

        groupPath = groupPath.getParentGroupPath();
        IHierarchyInfo sibling;
        GroupPathAttributes siblingAttributes;
        GroupPath siblingGP;
        int i = groupIndex - 1;
        while (i >= 0)
        {// walk backwards through the preceding siblings
            siblingGP = groupPath.getChildGroupPath(i);
            siblingAttributes =
               (GroupPathAttributes)newRowGroupPathToAttributesMap.get(siblingGP);
            // The first earlier sibling, searching backwards, whose level is at most one above
            // this path's level is taken as its ancestor.
            if (siblingAttributes != null
                && siblingAttributes.hierarchyInfo != null
                && siblingAttributes.hierarchyInfo.getLevel() <= parentHierarchyLevel)
            {
                sibling = siblingAttributes.hierarchyInfo;

                // Only the ancestor exactly one level above the inserted member (hierarchyLevel -
                // 1) gains a child. Every ancestor gains a descendant. For a level-3 insert, the
                // level-2 ancestor gets +1 child and +1 descendant, and the level-1 and level-0
                // ancestors get +1 descendant only.
                boolean isImmediateAncestor =
                    sibling.getLevel() == hierarchyLevel - 1;

                // A new HierarchyInfo is stored instead of changing the old one, so the row count
                // is copied across unchanged.
                siblingAttributes.hierarchyInfo = new HierarchyInfo(sibling.getLevel(),
                    sibling.getNChildren() + ((isImmediateAncestor) ? 1 : 0),
                    sibling.getNDescendants() + 1, sibling.getNRows());
                return siblingGP;
            }
            i--;
        }

        return null;

    }   

   /**
    * Iterates from the last row down because each removal shifts later rows up. A forward walk
    * would skip the row that moved into the current index.
    */
   public void removeRowDescendantsOf(GroupPath groupPath)
   {
      // Walk through all rows from the highest row index to the lowest and
      // remove each row that is a descendant of groupPath.
      for (int rowIndex = rowGroupPaths.length-1; rowIndex >= 0; rowIndex--)
      {
         // A null entry in rowGroupPaths is passed straight to isAncestorOf.
         if (groupPath.isAncestorOf(rowGroupPaths[rowIndex]))
         {
            removeRow(rowIndex);
         }
      }
   }

   /** removeRow */
   private void removeRow(int rowIndex)
   {
      // Sanity check the request.
      if (rowIndex < 0 || rowIndex >= getNRows())
      {
         // shouldn't happen
         return;
      }

      // The path is read before the arrays are rebuilt, because its map entry is removed by key
      // further down.
      GroupPath srcGroupPath = rowGroupPaths[rowIndex];

      // Allocate the gridValue objects
      Object[][][] newGridValues =
         new Object[getNRows()-1][getNColumns()][getNValuesPerCell()];
      System.arraycopy(gridValues, 0, newGridValues, 0, rowIndex);
      // Rows after rowIndex move up one. With nRows=4 and rowIndex=1, old rows 2 and 3 become rows
      // 1 and 2.
      System.arraycopy(gridValues, rowIndex + 1, newGridValues, rowIndex,
         getNRows() - (rowIndex + 1));

      Object[][][] newGridValueAttributes = null;
      if (gridValueAttributes != null)
      {
         newGridValueAttributes = new Object[getNRows()-1][getNColumns()][getNValuesPerCell()];
         System.arraycopy(gridValueAttributes, 0, newGridValueAttributes, 0,
            rowIndex);
         System.arraycopy(gridValueAttributes, rowIndex + 1,
            newGridValueAttributes, rowIndex, getNRows() - (rowIndex + 1));
      }

      GroupPath[] newRowGroupPaths =
         new GroupPath[getNRows()-1];
      System.arraycopy(rowGroupPaths, 0, newRowGroupPaths, 0, rowIndex);
      System.arraycopy(rowGroupPaths, rowIndex + 1, newRowGroupPaths, rowIndex,
            getNRows() - (rowIndex + 1));

      // THIS IS THE REASON WHY WE HAVE TO REINDEX THE NEW GP ATTRIBUTES MAP,
      //    THE REMOVAL OF A ROW CAUSES ALL THE FOLLOWING ROWS TO CHANGE
      
      // Remove the attribute record for the deleted row
      GroupPathAttributes rowAttr =
         (GroupPathAttributes)
         rowGroupPathToAttributeMap.remove(srcGroupPath);

      // Give the successors of rowIndex their new index
      for (int newIndex = rowIndex; newIndex < newRowGroupPaths.length; newIndex++)
      {
         // Only rows from the removed position onward need new indexes. Earlier rows keep theirs.
         srcGroupPath = newRowGroupPaths[newIndex];
         rowAttr = (GroupPathAttributes)
            rowGroupPathToAttributeMap.get(srcGroupPath);
         assert rowAttr != null;
         rowAttr.rowOrColumnIndex = newIndex;
      }

      // Here the map is edited in place rather than copied, and only the arrays are swapped.
      gridValues      = newGridValues;
      gridValueAttributes = newGridValueAttributes;
      rowGroupPaths   = newRowGroupPaths;

      // Decremented last, because the copy lengths above use the old row count.
      nRows--;

      return;
   }

   /** insertColumn */
   private boolean insertColumn(GroupPath groupPath, int hierarchyLevel,
         int insertIndex)
   {
      // Mirrors insertRow, but the shift happens inside each row's column array instead of across
      // rows.
      if (insertIndex < 0)
      {
         return false; // groupPath does not exist
      }
      // Use a temp structures -- solve exception safety problems later.
      Object[][][] newGridValues =
         new Object[getNRows()][getNColumns()+1][getNValuesPerCell()];
      for (int row = 0; row < getNRows(); row++)
      {
         // Copy old gridValues to new Columns
         System.arraycopy(gridValues[row], 0, newGridValues[row], 0, insertIndex);
         // Columns from insertIndex onward move right by one in every row. With nColumns=2 and
         // insertIndex=0, old columns 0 and 1 become 1 and 2.
         System.arraycopy(gridValues[row], insertIndex, newGridValues[row],
            insertIndex + 1, getNColumns() - insertIndex);
         // Fill the new Column with Object signal to indicate
         // SpecialCrystalValue.UNINITIALIZED
         for (int val = 0; val < getNValuesPerCell(); val++)
         {
            newGridValues[row][insertIndex][val] =
               SpecialCrystalValue.UNINITIALIZED;
         }
      }
      Object[][][] newGridValueAttributes = null;
      if (gridValueAttributes != null)
      {
         newGridValueAttributes = new Object[getNRows()][getNColumns()+1][getNValuesPerCell()];
         for (int row = 0; row < getNRows(); row++)
         {
            System.arraycopy(gridValueAttributes[row], 0, newGridValueAttributes[row],
                  0, insertIndex);
            System.arraycopy(gridValueAttributes[row], insertIndex, newGridValueAttributes[row],
                  insertIndex + 1, getNColumns() - insertIndex);
            for (int val = 0; val < getNValuesPerCell(); val++)
            {
               newGridValueAttributes[row][insertIndex][val] = SpecialCrystalValue.NULL;
            }
         }
      }

      GroupPath[] newColumnGroupPaths =
         new GroupPath[getNColumns()+1];
      System.arraycopy(columnGroupPaths, 0, newColumnGroupPaths, 0,
            insertIndex);
      System.arraycopy(columnGroupPaths, insertIndex, newColumnGroupPaths,
            insertIndex + 1, getNColumns() - insertIndex);
      newColumnGroupPaths[insertIndex] = groupPath;
      // Copied so that all path renames can be built apart from the live map. The entry objects
      // inside are still shared.
      Map newColGroupPathToAttributesMap = new HashMap(columnGroupPathToAttributeMap);

      // If the column already exists, shift it and its following siblings
      // (with all their descendants) by one position.
      if (exists(groupPath, false))
      {
         GroupPath lastChild =
            getLastChild(groupPath.getParentGroupPath(), false);
         // Same backwards sibling shift as for rows, so that each entry is moved before its name
         // is reused.
         while (lastChild != null)
         {
            changeGroupPath(lastChild,
               lastChild.getNextSiblingGroupPath(),
               newColumnGroupPaths,
               newColGroupPathToAttributesMap,
               false, insertIndex);
            if (lastChild.equals(groupPath))
            {
               break;
            }
            lastChild = lastChild.getPrevSiblingGroupPath();
         }
      }
      GroupPathAttributes columnAttr = new GroupPathAttributes(
         SpecialCrystalValue.UNINITIALIZED,  // inital association value
         SpecialCrystalValue.UNINITIALIZED,  // initial association attribute
         insertIndex);             // correct column index
      if (hierarchyLevel >= 0)
      {
         columnAttr.hierarchyInfo = new HierarchyInfo(
            hierarchyLevel, 0, 0    // nChildren, nDescendants,
            , 0); // nRows
      }
      // Overwrites any entry moved away under this path by the shift above.
      newColGroupPathToAttributesMap.put(groupPath, columnAttr);

      // now we need to resolve the parent divisions
      //   then propagate this change to all ancestors
      GroupPath updatedParentGroupPath = groupPath;
      // Updates ancestor counts for the new column, as insertRow does for rows.
      while (updatedParentGroupPath != null)
      {
         updatedParentGroupPath =
            updateParentHierarchyInfo(updatedParentGroupPath,
               /* child level */      hierarchyLevel,
               newColGroupPathToAttributesMap);
      }

      // Rewrites the index of every column after the insert point, so that the map agrees with the
      // new array.
      for (int newIndex = insertIndex + 1; newIndex < newColumnGroupPaths.length
         ; newIndex++)
      {
         GroupPath sourceGroupPath = newColumnGroupPaths[newIndex];
         GroupPathAttributes srcColumnAttr =
            (GroupPathAttributes)newColGroupPathToAttributesMap.get(sourceGroupPath);
         assert srcColumnAttr != null;
         srcColumnAttr.rowOrColumnIndex = newIndex;
      }

      gridValues      = newGridValues;
      gridValueAttributes = newGridValueAttributes;
      columnGroupPaths= newColumnGroupPaths;
      columnGroupPathToAttributeMap = newColGroupPathToAttributesMap;
      // Incremented after all copies, which size themselves from the old count.
      nColumns++;
      return true;
   }

   /**
    * Moves fromGroupPath and all its descendants to toGroupPath in the new
    * group path array and attribute map.
    */
   private void changeGroupPath(
      GroupPath fromGroupPath, // from GroupPath
      GroupPath toGroupPath, // to Group Path
      GroupPath[] newGroupPaths,
      Map newGroupPathToAttributesMap,
      boolean isRow,
      int insertIndex)
   {
      assert fromGroupPath != null;
      assert toGroupPath != null;
      assert newGroupPaths != null;
      assert insertIndex >= 0;

      // Nothing moves when the source and target are equal.
      if (fromGroupPath.equals(toGroupPath))
      {
         return; // OK, already the same.
      }

      // The old index comes from the live map, which still has the pre-insert layout.
      int fromIndex;
      if (isRow)
      {
         fromIndex = getRowIndex(fromGroupPath);
      }
      else // Column
      {
         fromIndex = getColumnIndex(fromGroupPath);
      }
      // Indexes at or after the insert position are shifted by one.
      if (fromIndex >= insertIndex)
         fromIndex++;
      // Descendants are renamed first, from last child to first, so each child's entry reaches the
      // target's child name before the parent is moved.
      GroupPath maybeDescendant = getLastChild(fromGroupPath, isRow);
      while (maybeDescendant != null)
      {
         // A child keeps its position among its siblings but is placed under the target path.
         changeGroupPath(maybeDescendant,
            toGroupPath.getChildGroupPath(
               maybeDescendant.getGroupIndex(maybeDescendant.getGroupLevel())),
            newGroupPaths,
            newGroupPathToAttributesMap,
            isRow, insertIndex);
         // Stops after the first child, which the walk reaches last.
         if (maybeDescendant.equals(getFirstChild(fromGroupPath, isRow)))
         {
            break;
         }
         // Walk backwards through the children.
         maybeDescendant = maybeDescendant.getPrevSiblingGroupPath();
      }
      // Overwrites the array slot that held fromGroupPath in the new layout.
      newGroupPaths[fromIndex] = toGroupPath;
      // The entry object moves under the new key, and its value, attribute and hierarchy info come
      // with it. A missing source entry would put null under the new key.
      newGroupPathToAttributesMap.put(toGroupPath,
         newGroupPathToAttributesMap.remove(fromGroupPath));
   }

   /**
    * Populate a CalculatedMember row or column. The GroupPath is used to
    * identify the row/column, groupLabel and associated value are evaluated,
    * and the value cells are evaluated.
    */
   private void populateCalculatedMember(CalculatedMemberDefinition calcDef,
         int groupNameAttribute, GroupPath groupPath, IHandleDataRequest request)
      throws FormulaException
   {
      // set the group value, group label, and all cells of a new row or column.
      populateGroupValue(calcDef, groupNameAttribute, groupPath, request);
      populateGroupLabel(calcDef, groupPath, request);
      populateCells(calcDef, groupPath, request);
   }

   /**
    * Associate the GroupPath with its original untransformed value.
    * In this case, this is just the fetched value from an evaluated formula.
    * @param calcDef a calculated member definition
    * @param groupNameAttribute a GroupAttribute value from ValueGridAttributeInterpreter
    * or -1 for none
    * @param groupPath the Group Path
    */
   private void populateGroupValue(CalculatedMemberDefinition calcDef,
       int groupNameAttribute, GroupPath groupPath, IHandleDataRequest request)
               throws FormulaException
   {
      // An evaluation context is needed to evaluate the group value.
      CrossTabValueGridFetchFieldValues formulaContext =
         getGroupLabelFormulaContext(calcDef, groupPath, request);
      FormulaValue groupValue = calcDef.getGroupValueFormula().evaluate(formulaContext);

      // Without a grid group attribute, the raw formula value itself serves as the sort attribute.
      Object attribute = groupValue; // we might override.

      // override the default sort value attribute (from above)
      if (groupNameAttribute > -1)
      {
         attribute =
            ValueGridAttributeInterpreter.NewGridGroupAttributes(
                  groupValue, groupNameAttribute);
      }

      setAssociatedValueAndAttribute(
         groupPath, groupValue, attribute, calcDef.isRow().booleanValue());
   }

   /**
    * Associate the GroupPath with its label value.
    * The "group name", in other words, the value displayed in a form that
    * the user recognizes.
    *
    * @param calcDef a calculated member definition
    * @param groupPath the Group Path
    */
   private void populateGroupLabel(CalculatedMemberDefinition calcDef,
                                   GroupPath groupPath, IHandleDataRequest request)
                                   throws FormulaException
   {
      // No label evaluation happens when the formula is to be skipped. The associated value then
      // stays the group value.
      if (FormulaUtils.skipEvaluation(calcDef.getGroupNameFormula()))
      {
         return;
      }
      // An evaluation context is needed to evaluate the group label.
      CrossTabValueGridFetchFieldValues formulaContext =
            getGroupLabelFormulaContext(calcDef, groupPath, request);
      // The label overwrites the associated value set by populateGroupValue.
      FormulaValue groupValue = calcDef.getGroupNameFormula().evaluate(formulaContext);

      setAssociatedValueAndAttribute(groupPath,
            groupValue, /* don't change the sort value */ SpecialCrystalValue.NOCHANGE,
            calcDef.isRow().booleanValue());
   }

   /**
    * Create an evaluation context for the value grid.
    */
   private CrossTabValueGridFetchFieldValues getGroupLabelFormulaContext(
       CalculatedMemberDefinition calcDef,
       GroupPath groupPath, IHandleDataRequest request)
   {
      // The side that is not being populated stays -1, so the context has no row or column
      // position on that side.
      int rowIndex    =-1;
      int columnIndex =-1;
      if (calcDef.isRow())
      {
         // get from rowPath;
         rowIndex    = getRowIndex(groupPath);
      }
      else
      {
         // get from columnPath
         columnIndex = getColumnIndex(groupPath);
      }

      return new CrossTabValueGridFetchFieldValues(this,
            rowIndex, columnIndex, calcDef.getCrossTab(), request);
   }

   /**
    * Populate the values in the new row or column. A formula evaluation is
    * required for each cell and value.
    */
   private void populateCells(CalculatedMemberDefinition calcDef, GroupPath groupPath,
            IHandleDataRequest request) throws FormulaException
   {
      FormulaFieldDefinition nthValueFormula;
      int rowOrColumnIndex;
      int valueIndex;

      // Get the single row or column index of the new row or column.
      rowOrColumnIndex = calcDef.isRow().booleanValue() ? getRowIndex(groupPath) : getColumnIndex(groupPath);

      CrossTabObject crossTabObject = calcDef.getCrossTab();
      // loop for each value
      if (calcDef.isRow())
      {
         // A new row gets one formula result per column and value formula. The cells used are the
         // value formula indexes, which may be fewer than nValuesPerCell.
         for (int column=0; column < getNColumns(); column++)
         {
            for (valueIndex=0; valueIndex < calcDef.getNValueFormulas();
                  valueIndex++)
            {
               nthValueFormula = calcDef.getNthValueFormula(valueIndex);
               populateCellValue(nthValueFormula, rowOrColumnIndex,
                  column, valueIndex, crossTabObject, request);
            }
         }
      }
      else
      {
         for (int row=0; row < getNRows(); row++)
         {
            for (valueIndex=0; valueIndex < calcDef.getNValueFormulas();
                  valueIndex++)
            {
               nthValueFormula = calcDef.getNthValueFormula(valueIndex);
               populateCellValue(nthValueFormula, row,
                  rowOrColumnIndex, valueIndex, crossTabObject, request);
            }
         }
      }
   }

   /**
    * @param rowIndex -1 for no row context
    * @param columnIndex -1 for no column context
    * @param valueIndex
    */
   private void populateCellValue(FormulaFieldDefinition firstValueFormula,
       int rowIndex, int columnIndex, int valueIndex,
       CrossTabObject crossTabObject, IHandleDataRequest request)
       throws FormulaException
   {
      CrossTabValueGridFetchFieldValues formulaContext =
          new CrossTabValueGridFetchFieldValues(this,
          rowIndex, columnIndex, crossTabObject, request);
      // Evaluated in a context placed at this exact cell, so the formula can read neighbouring
      // cells of the grid.
      CrystalValue cellValue = firstValueFormula.evaluate(formulaContext);

      // Any special value, such as null or not found, is replaced by a typed zero of the summary
      // field, so the calculated cells always hold a concrete value.
      if (cellValue instanceof SpecialCrystalValue)
      {
         // Lookup the zero value for this value formula.
         cellValue = lookupSummaryZeroValue(
             firstValueFormula, valueIndex, crossTabObject);
      }
      setCellValue(rowIndex, columnIndex, valueIndex, cellValue);
   }

   CrystalValue lookupGroupZeroValue(GridGroup group)
   {
      return FormulaValue.makeZeroValue(
             group.getGroupCondition().getConditionField().getFormulaValueType());
   }

   CrystalValue lookupSummaryZeroValue(
      FormulaFieldDefinition firstValueFormula, int valueIndex,
      CrossTabObject crossTabObject)
   {
      // The zero's type comes from the summary field at the same value index, not from the formula
      // itself.
      return
         FormulaValue.makeZeroValue(
            crossTabObject.getCrossTabDefinition().getNthSummaryField(valueIndex).
               getFormulaValueType());
   }

   public IHierarchyInfo getHierarchyInfo(GroupPath groupPath, boolean isRow)
   {
      GroupPathAttributes gpa = getGroupPathAttributes(groupPath, isRow);
      return (gpa != null) ? gpa.hierarchyInfo : null;
   }
   
   public IHierarchyInfo getHierarchyInfo(int index, boolean isRow)
   {
      // Throws when the index is outside the grid, because getGroupPath indexes the array
      // directly.
      GroupPathAttributes gpa = getGroupPathAttributes(getGroupPath(index, isRow), isRow);
      return (gpa != null) ? gpa.hierarchyInfo : null;
   }

   public void setHierarchyInfo(GroupPath rowOrColumnGroupPath,
       IHierarchyInfo hierarchyInfo, boolean isRow)
   {
      GroupPathAttributes  groupAttributes = isRow ?
        (GroupPathAttributes)rowGroupPathToAttributeMap.get(rowOrColumnGroupPath) :
           (GroupPathAttributes)columnGroupPathToAttributeMap.get(rowOrColumnGroupPath);

      // An unknown path is ignored. No entry is created to hold the info.
      if (groupAttributes != null)
         groupAttributes.hierarchyInfo = hierarchyInfo;
   }

   // ***************************************************************************
   //   implementation of IValueGridRWEx interface methods for formula support
   //   (from IValueGridContext)
   // ***************************************************************************

   /** fetchAssociatedValue */
   public Object fetchAssociatedValue(IValueGridContextNode contextNode)
   {
      try
      {
         GroupPath groupPath = contextNode.fetchGroupPath();
         if (contextNode.isRow())
         {
            return fetchRowAssociatedValue(groupPath);
         }
         else // column
         {
            return fetchColumnAssociatedValue(groupPath);
         }
      }
      catch (CrystalException e)
      {
         // should alway work
         return SpecialCrystalValue.NOTFOUND;
      }
   }

   /** fetchCellValue - For Formulas -- needs rowNode/columnNode */
   public Object fetchCellValue(
      IValueGridContextNode rowContextNode,
      IValueGridContextNode columnContextNode,
      int valueIndex)
   {
      try
      {
         // The two nodes may come in either order. Whichever one is a row supplies the row path.
         // If both are rows, both paths are taken from columnContextNode.
         GroupPath rowGroupPath = rowContextNode.isRow() ?
            rowContextNode.fetchGroupPath() : columnContextNode.fetchGroupPath();
         GroupPath columnGroupPath = rowContextNode.isColumn() ?
            rowContextNode.fetchGroupPath() : columnContextNode.fetchGroupPath();

         // Get rowIndex from grid rowGroupPaths.
         int rowIndex = getRowIndex(rowGroupPath);
         // Get columnIndex from grid columndGroupPaths.
         int columnIndex = getColumnIndex(columnGroupPath);
         // Make sure row and column are real.
         if (rowIndex < 0 || rowIndex >= getNRows() ||
            columnIndex < 0 || columnIndex >= getNColumns())
            return null;
         return fetchCellValue(rowIndex, columnIndex, valueIndex);
      }
      catch (CrystalException ce)
      {
         // Don't throw an exception.  Just return null.
         return null;
      }
   }

   /** fetchCellAttribute - For Formulas -- needs rowNode/columnNode */
   public Object fetchCellAttribute(
      IValueGridContextNode rowContextNode, IValueGridContextNode columnContextNode,
      int valueIndex)
   {
      try
      {
         GroupPath rowGroupPath = rowContextNode.isRow() ?
            rowContextNode.fetchGroupPath() : columnContextNode.fetchGroupPath();
         GroupPath columnGroupPath = rowContextNode.isColumn() ?
            rowContextNode.fetchGroupPath() : columnContextNode.fetchGroupPath();

         // Get rowIndex from grid rowGroupPaths.
         int rowIndex = getRowIndex(rowGroupPath);
         // Get columnIndex from grid columndGroupPaths.
         int columnIndex = getColumnIndex(columnGroupPath);
         // Make sure row and column are real.
         if (rowIndex < 0 || rowIndex >= getNRows() ||
            columnIndex < 0 || columnIndex >= getNColumns())
            return SpecialCrystalValue.NULL;
         return fetchCellAttribute(rowIndex, columnIndex, valueIndex);
      }
      catch (CrystalException ce)
      {
         // Don't throw an exception.  Just return SpecialCrystalValue.NULL.
         return SpecialCrystalValue.NULL;
      }
   }

   /** fetchAssociatedAttribute  */
   public Object fetchAssociatedAttribute(IValueGridContextNode contextNode)
   {
      try
      {
         GroupPath groupPath = contextNode.fetchGroupPath();
         if (contextNode.isRow())
         {
            return fetchRowAssociatedAttribute(groupPath);
         }
         else // column
         {
            return fetchColumnAssociatedAttribute(groupPath);
         }
      }
      catch (CrystalException e)
      {
         // should alway work
         return SpecialCrystalValue.NOTFOUND;
      }
   }

   /**
    * For formula support.
    */
   public IValueGridContextNode getContext(
         GroupPath groupPath, boolean isRow)
   {
      return new ValueGridContextNode(groupPath, isRow);
   }

   public IValueGridContextNode getRowRootContext()
   {
      // A new GroupPath(0) is used as the level-0 root of either axis.
      return getContext(new GroupPath(0), true);
   }

   public IValueGridContextNode getColumnRootContext()
   {
      return getContext(new GroupPath(0), false);
   }


   /** getGroupPathAttributes - returns a group path attributes object from the
    * proper map depending on if its a row or column
    */
   private GroupPathAttributes getGroupPathAttributes(GroupPath groupPath,
                                                      boolean isRow)
   {
      if (isRow)
         return (GroupPathAttributes) rowGroupPathToAttributeMap.get(groupPath);
      else
         return (GroupPathAttributes) columnGroupPathToAttributeMap.get(groupPath);
   }

   // ***************************************************************************
   //   inner class for implementation of custom formula field types on a
   //   cross tab (ValueGrid).
   // ***************************************************************************

   /**
    * For formula support.
    */
   public class ValueGridContextNode extends ContextNodeBase implements IValueGridContextNode
   {
      private final boolean isRow;
      private final GroupPath groupPath;

      /**
       * number of children, -1 if not calculated yet.
       */
      protected int nChildren = -1;

      /**
       * Create a node for a group path of this grid.
       */
      ValueGridContextNode(GroupPath groupPath, boolean isRow)
      {
         // With assertions off, a null path is accepted and fails later on first use.
         assert(groupPath != null):
            "Invalid argument for ValueGridContextNode constructor.";
         this.groupPath = groupPath;
         this.isRow = isRow;
      }


      public GroupPath fetchGroupPath() throws CrystalException
      {
         return this.groupPath;
      }

      public FormulaValue fetchRawNodeNameValue() throws CrystalException
      {
         Object value = BasicValueGrid.this.fetchAssociatedValue(this);
         if (value instanceof FormulaValue)
            return (FormulaValue) value;
         // Special marker values and non-formula attributes read as null to callers.
         return null;
      }

      public IContextNode getChildNode(int display) throws CrystalException
      {
         throw new UnsupportedOperationException();
      }

      public IHierarchyInfo getHierarchyInfo() throws CrystalException
      {
         IHierarchyInfo info = BasicValueGrid.this.getHierarchyInfo(groupPath, this.isRow);
         if (info == null)
            info = BasicValueGrid.EMPTY_HIERARCHY_INFO; // instead of failing.
         return info;
      }

      /**
       * The result is cached on first call, so rows or columns added later are not counted by this
       * node.
       */
      public int getNChildren() throws CrystalException
      {
         // see if we've computed it already
         if (this.nChildren < 0)
         {
            // if not found by the time we're done then:
            // There are no children ?
            this.nChildren = 0;
            // The context -space- is the row list OR the column list
            GroupPath[] searchSpace = isRow() ? rowGroupPaths : columnGroupPaths;            
            // first find the children of the current node
            boolean hasChildren = false;
            // Tracks the shallowest level found below this node, among every path on the axis, not
            // only descendants.
            int immediateChildLevel = Integer.MAX_VALUE;
            // find the lowest level below the level of this node
            for (int k = 0; k < searchSpace.length; k++)
            {
               if (searchSpace[k].getGroupLevel() > this.groupPath.getGroupLevel())
               {
                  hasChildren = true;
                  if (searchSpace[k].getGroupLevel() < immediateChildLevel)
                     immediateChildLevel=searchSpace[k].getGroupLevel();
               }
            } 
            if (hasChildren)
            {
               // count immediate children here
               if (immediateChildLevel == (this.groupPath.getGroupLevel()+1))
               {
                  for (int i = 0; i < searchSpace.length; i++)
                  {
                     if(searchSpace[i].getGroupLevel()==immediateChildLevel)
                     {
                        if (this.groupPath.isAncestorOf(searchSpace[i]))
                        { 
                           this.nChildren++;
                        }
                     }
                  }
               }
               else // count the distinct children of the grand children here
               {                  
                  // When the nearest level present is deeper, the deep paths are cut back to one
                  // level below this node, and the distinct results are counted. Two paths at
                  // level 3 under the same level-1 child count as one child of a level-0 node.
                  Set grandNieces = new HashSet();
                  for (int i = 0; i < searchSpace.length; i++)
                  {
                     if(searchSpace[i].getGroupLevel() == immediateChildLevel)
                     {
                        if (this.groupPath.isAncestorOf(searchSpace[i]))
                        {
                           // This branch runs only when the level gap is more than one, so the
                           // truncating add is the one that applies.
                           if (immediateChildLevel == (this.groupPath.getGroupLevel()+1))
                              grandNieces.add(searchSpace[i]);
                           else
                              grandNieces.add(
                                 new GroupPath(searchSpace[i].getLevelIndexes(),
                                 this.groupPath.getGroupLevel()+1));
                        }
                     }   
                  }               
                  // the level of immediate children may be greater
                  //    than this.groupPath.getGroupLevel() +1
                 this.nChildren = grandNieces.size();                  
               }

            }
         }
         return this.nChildren;
      }

      public int getNRecords() throws CrystalException
      {
         return -1;
      }

   public IContextNode getNthChildNode(int i) throws CrystalException
   {
      // Range check the index
      if (i >= this.getNChildren())
         throw new CrystalException(
                  "JRC00004508",
                  "",
                  ValueGridResources.getFactory(),
                  "InvalidChildIndex"){};

      // Children are numbered by GroupPath child index, so i is assumed to match positions 0 to
      // n-1.
      return newValueGridContextNode(this.fetchGroupPath().getChildGroupPath(i),
              this.isRow());
   }

   /**
    * @param groupPath the group path to create the context node for 
    * @param isRow if this context node is for a row
    * @return a new ValueGridContextNode based on the groupPath
    */
   protected ValueGridContextNode newValueGridContextNode(GroupPath groupPath,
         boolean isRow)
   {
      return new ValueGridContextNode(groupPath, isRow);
   }

   public IContextNode getParentNode() throws CrystalException
   {
      // return the parent of the groupPath if there is one
      GroupPath groupPath = this.fetchGroupPath();
      // return null if the present level is 0
      return (groupPath.getGroupLevel() > 0) ?
         newValueGridContextNode(groupPath.getParentGroupPath(), this.isRow()) :
         null;
   }

   public CrystalValue getValue(IField field) throws FieldFetchException
   {
            GroupPath  searchSpaceGroupPath;
      
      // Without metadata there is nothing to match the field against.
      if (valueGridMetadata == null)
      {
           throw new FieldFetchException("JRC00004509",
                  "IValueGridContextNode doesn't support getValue(IField).",
           ValueGridResources.getFactory(),
           "ValueGridNotSupported");
      }
      // traverse the groupPath searching for a group name or condition
      for (searchSpaceGroupPath = this.groupPath;
           searchSpaceGroupPath.getGroupLevel() > 0; 
           searchSpaceGroupPath = 
              new GroupPath(searchSpaceGroupPath.getLevelIndexes(), 
                          (searchSpaceGroupPath.getGroupLevel() - 1)))
      {

         IField tempFd = valueGridMetadata.getGroupConditionField
                  (searchSpaceGroupPath, this.isRow);
         if (field.equals(tempFd))
         {            
                        // call to fetch group condition value.
            Object attributeValue = ValueGridAttributeInterpreter.GetValueAttribute(
                     BasicValueGrid.this.fetchAssociatedAttribute(searchSpaceGroupPath, this.isRow));

            // A value that is not a CrystalValue, including NOTFOUND from an unknown path, gives
            // null.
            if (!(attributeValue instanceof CrystalValue))
               return null;
            
            CrystalValue fieldValue = (CrystalValue)attributeValue;
            
            // Special marker values become a typed zero of the condition field, so formulas always
            // see a value of the declared type.
            if (fieldValue instanceof SpecialCrystalValue)
               // return a zero value of the group condition field type
               fieldValue = FormulaValue.makeZeroValue(tempFd.getFormulaValueType());
            
            return fieldValue;

         }
         if (field.equals(valueGridMetadata.getGroupNameField(searchSpaceGroupPath, this.isRow)))
         {
            // Matched group name field.  For crossTab Group Name Fields, return the
            // formatted intrinsic group name value.  For other group name fields,
            // return null.
            Object attributeValue = BasicValueGrid.this.fetchAssociatedValue(
                                           searchSpaceGroupPath,this.isRow);
            // associated value should be cross tab compatible
            if (!(attributeValue instanceof CrystalValue))
               return null;
            // Group name matching uses the associated value, which holds the label once one has
            // been evaluated.
            CrystalValue nodeValue = (CrystalValue) attributeValue;
            if (nodeValue instanceof SpecialCrystalValue)
               return FormulaValue.makeZeroValue(tempFd.getFormulaValueType());
               
            GroupNameFieldDefinition tempGNFD = 
               (GroupNameFieldDefinition)field;
            // The cast assumes any group name field from the metadata is a
            // GroupNameFieldDefinition. A non-crosstab group name returns null.
            if(!tempGNFD.isCrossTabRowColGroupName())
            {
               return null;
            }
            // formatted field value of the instrinsic group name
            short crosstabID = tempGNFD.getCrosstabID(); 
            // find the crossTabObject of interest
            CrossTabObject crosstab = null;
                
            IReportDefinition reportDefiniton =
               tempGNFD.getFieldManager().getReportDefinition();
            // The report is searched linearly for the crosstab with the field's crosstab id.
            for (int i = 0; i < reportDefiniton.getNCrossTabObjects(); i++)
            {
               CrossTabObject tempCrossTab = 
                  reportDefiniton.getNthCrossTabObject(i);
               if (tempCrossTab.getCrossTabID() == crosstabID)
               {
                  crosstab = tempCrossTab;
                  break;
               }
            }     
            if (crosstab != null)
            {
               // The grid group is taken at the path's level on the matching axis.
               GridGroup groupObj =
                  isRow() ? 
                    crosstab.getNthRow(searchSpaceGroupPath.
                           getGroupLevel()) :
                    crosstab.getNthColumn(searchSpaceGroupPath.
                           getGroupLevel());
                            
               if (groupObj != null)
               {
                  // When the crosstab or grid group is missing, the loop goes on to the next level
                  // up.
                  return FormattedFieldValue.FormatGroupNameFieldValue(
                           nodeValue, 
                           /* use of nodeValue declared type*/
                           nodeValue.getValueType(), 
                           groupObj.getGroupCondition().getGroupCondition(), 
                           groupObj.getGroupCondition().getShowLastDateInPeriod(),
                           true,
                           tempGNFD.getFieldProperties(),
                           reportDefiniton.getLocale());
                              
               }                         
            }   
            // otherwise continue with the next higher level
         }
         
      }

      // we will have tried the entire path through a matched or unmatched field type
      
      throw new FieldFetchException("JRC00004510",
                 "IValueGridContextNode doesn't support getValue(IField).",
                  ValueGridResources.getFactory(),
                  "ValueGridNotSupported");
   }

   public final boolean isRow()
   {
      return this.isRow;
   }

   public final boolean isColumn()
   {
      return !this.isRow;
   }

   public final boolean isSuppressed()
   {
      // suppressed when the group path is not part of this grid
      return !BasicValueGrid.this.exists(this.groupPath, isRow());
   }
   
   /**
    * Get the first record number for the group.
    *
    */
   public int getFirstPrintTimeRecordN() throws CrystalException
   {
      // Always 0, whatever the group.
      return 0;
   }


   } // end class ValueGridContextNode
   
   /**
    * EmptyHierarchyInfo is just a place holder so that
    * we don't need to check for null all the time.
    * basically, an EMPTY hierarchyInfo
    */
   private final static class EmptyHierarchyInfo implements IHierarchyInfo
   {

      public int getLevel()
      {
         return -1;
      }

      public int getNChildren()
      {
         return 0;
      }

      public int getNDescendants()
      {
         return 0;
      }

      public int getNRows()
      {
         return 0;
      }
      
   }

   /**
    * Set the valueGridMetadata used by ContextNode.getValue(IField).
    */
   public void setValueGridMetadata(IValueGridMetadata valueGridMetadata)
   {
      this.valueGridMetadata = valueGridMetadata;
   }

}

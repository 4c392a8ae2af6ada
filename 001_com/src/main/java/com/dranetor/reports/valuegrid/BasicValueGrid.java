package com.dranetor.reports.valuegrid;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Dense grid of rows by columns by valuesPerCell values, plus per-axis maps from GroupPath to its
 * index and associated value and attribute. rowGroupPaths[i] == p exactly when
 * rowAttributesByPath.get(p).index == i, and likewise for columns.
 */
public class BasicValueGrid implements IValueGridRW {
   
   // Number of rows in the value grid
   private int rowCount;
   
   // Number of columns in the value grid
   private int columnCount;
   
   // Number of values to keep in each cell
   private int valuesPerCell;
   
   // The cells
   private Object[][][] cells;
   
   // The cell attributes
   private Object[][][] cellAttributes;
   
   // The associated attributes
   private Object[] associatedAttributes;

   // Array of row paths. rowGroupPaths[i] = path of row i
   private GroupPath[] rowGroupPaths;

   // Array of column paths. columnGroupPaths[i] = path of column i
   private GroupPath[] columnGroupPaths;

   // Map from a GroupPath to a GroupPathAttributes
   private static class GroupPathAttributes {
     Object value = SpecialCrystalValue.UNINITIALIZED;
     Object attribute = SpecialCrystalValue.UNINITIALIZED;
     /**
      * -1 means the path has an associated value or attribute but no row or column in the grid.
      */
     int index = -1;  // index into rowGroupPaths or columnGroupPaths
     GroupPathAttributes(Object fromValue, Object fromAttribute, int fromIndex)
     { 
       value = fromValue;
       attribute = fromAttribute;
       index = fromIndex;
     }
   }
   /**
    * Entries outlive their row or column: removing a path only sets its index to -1, so its
    * associated value and attribute are kept.
    */
   private Map<GroupPath, GroupPathAttributes> rowAttributesByPath = new HashMap<GroupPath, GroupPathAttributes>();
   private Map<GroupPath, GroupPathAttributes> columnAttributesByPath = new HashMap<GroupPath, GroupPathAttributes>();


   //
   // BasicValueGrid constructor.
   //
   public BasicValueGrid(int rows, int columns, int keepvalues)
   {
      rowCount = rows;
      columnCount = columns;
      valuesPerCell = keepvalues;

      // Allocate the grid
      cells = new Object[rows][columns][valuesPerCell];
      // Allocated on the first setCellAttribute; until then every attribute reads back as
      // SpecialCrystalValue.NULL.
      cellAttributes = null;

      // Initialize the array of cell values to UNINITIALIZED
      for (int r = 0; r < rows; r++)
      {
         for (int c = 0; c < columns; c++)
         {
            for (int v = 0; v < valuesPerCell; v++)
            {
               cells[r][c][v] = SpecialCrystalValue.UNINITIALIZED;
            }
         }
      }

      // Slots start null; a slot gets a path only through setRowGroupPath, setColumnGroupPath or
      // an insert.
      rowGroupPaths = new GroupPath[rows];
      columnGroupPaths = new GroupPath[columns];

      // Allocate Associated Attributes array
      associatedAttributes = new Object[valuesPerCell];
   }

   
   /**
    * Get the number of rows in the value grid.
    * @return the number of rows in the value grid
    */
   @Override
   public int getNRows()
   {
      return rowCount;
   }


   /**
    * Get the number of columns in the value grid
    * @return the number of columns in the value grid
    */
   @Override
   public int getNColumns()
   {
      return columnCount;
   }


   /**
    * Get the number of values per cell.
    * @return the number of values per cell
    */
   @Override
   public int getNValuesPerCell()
   {
      return valuesPerCell;
   }

   /**
    * Set the value at cell [row,column].
    * @param row the row index.
    * @param column the column index.
    * @param index the value-in-cell index.
    * @param value the value of the cell.
    */
   @Override
   public void setCellValue(int row, int column, int index, Object value)
   {
      cells[row][column][index] = value;
   }

   /**
    * Fetch the value at cell [row,column].
    * @param row (input) the row index.
    * @param column (input) the column index.
    * @param index (input) the value-in-cell index.
    * @return the contents of the cell defined by arguments row,column,index.
    */
   @Override
   public Object fetchCellValue(int row, int column, int index)
   {
      return cells[row][column][index];
   }


   /**
    * Set the cell attribute at cell [row,column].
    * @param row the row index.
    * @param column the column index.
    * @param index the value-in-cell index.
    * @param attribute the attribute of the cell.
    */
   @Override
   public void setCellAttribute(int row, int column, int index, Object attribute)
   {
      // Only create the cellAttributes array when there's an attribute
      if (cellAttributes == null)
         cellAttributes = new Object[rowCount][columnCount][valuesPerCell];
  
      // The first call allocates the whole array. Cells never set after that read back as Java
      // null, not SpecialCrystalValue.NULL.
      cellAttributes[row][column][index] = attribute;
   }


   /**
    * Fetch the associated cell attribute for the cell at [row,column]
    * @param row (input) the row index.
    * @param column (input) the column index.
    * @param index (input) the value-in-cell index.
    * @return the contents of the cell defined by arguments row,column,index.
    */
   @Override
   public Object fetchCellAttribute(int row, int column, int index)
   {
      if (cellAttributes == null)
         return SpecialCrystalValue.NULL;

      return cellAttributes[row][column][index];
   }


   /**
    * Keeps the index invariant in both directions: the path being assigned leaves any other slot
    * it held, and the path it displaces has its index cleared. Its map entry is kept so associated
    * values survive.
    */
   private static void assignGroupPath(GroupPath[] names,
                                       Map<GroupPath, GroupPathAttributes> namesmap,
                                       int rownum,
                                       GroupPath groupPath) {

      // nothing to do if the same path (or null) is already set
      GroupPath currentpath = names[rownum];
      // Also covers both being null.
      if (currentpath == groupPath) {
        return;
      }

      // check if this is not a change in contents
      if (null != currentpath && 
          null != groupPath && currentpath.equals(groupPath)) {
        return;
      }

      // check if we are replacing an existing group
      // and remove that existing entry from names
      GroupPathAttributes replaceAttributes = null;
      if (null != groupPath) {
        GroupPathAttributes groupPathAttributes = namesmap.get(groupPath);
        if (null != groupPathAttributes) {
          if (groupPathAttributes.index >= 0) {
            // A path occupies at most one slot, so its old slot is emptied before it moves here.
            names[groupPathAttributes.index] = null;
            groupPathAttributes.index = -1;
          }
          // The existing entry is reused, so the path's associated value and attribute move with
          // it.
          replaceAttributes = groupPathAttributes;
        }
      }

      // check if a replaced entry exists to be removed
      if (null != currentpath) {
        GroupPathAttributes currentPathAttributes = namesmap.get(currentpath);
        // The displaced path must map back to this slot; any other state means the array and map
        // have diverged.
        if (null != currentPathAttributes && currentPathAttributes.index == rownum) {
          currentPathAttributes.index = -1;  // remove current entry
        }
        else {
        	// the current path must have an entry matching this index
        	throw new IllegalArgumentException(
                  "Programming error: inconsistent relationship " +
                  "between rowIndex and rowPath");
        }
      }

      // save replace entry
      if (null != replaceAttributes) {
        // Reused entry from above; only its index changes.
        replaceAttributes.index = rownum;
      }
      else {
        Object initVal = SpecialCrystalValue.UNINITIALIZED;
        Object initAttr = SpecialCrystalValue.UNINITIALIZED;
        namesmap.put(groupPath, 
                     new GroupPathAttributes(initVal, initAttr, rownum));
      }

      // set new path
      names[rownum] = groupPath;
    }

   /**
    * Assign rowIndex and rowPath for <CODE>GroupPath</CODE> arrays in ValueGrid.
    * A null can be specified as groupPath to remove an existing name.
    * @param rowIndex the row index of destination row
    * @param groupPath the groupPath
    */
   @Override
   public void setRowGroupPath(int rowIndex, GroupPath groupPath) {
     // Rejected here so assignGroupPath never indexes out of range.
     if (rowIndex < 0 || rowIndex >= rowCount) {
       throw new IllegalArgumentException("Programming error: rowInex is not valid.");
     }
     assignGroupPath(rowGroupPaths, rowAttributesByPath, 
                     rowIndex, groupPath);
   }

   /**
    * Assign columnIndex and columnPath for <CODE>GroupPath</CODE> arrays in ValueGrid
    * A null can be specified as groupPath to remove an existing name.
    * @param columnIndex the column index of destination column
    * @param groupPath the groupPath
    */
   @Override
   public void setColumnGroupPath(int columnIndex, GroupPath groupPath) {
     if (columnIndex < 0 || columnIndex >= columnCount) {
       throw new IllegalArgumentException("Programming error: columnInex is not valid.");
     }
     assignGroupPath(columnGroupPaths, columnAttributesByPath, 
                     columnIndex, groupPath);
   }

   /**
    * Fetch row index corresponding to an (assigned) GroupPath
    * @param groupPath the associated group path
    * @return index corresponding to groupPath, or -1 if it does not
    *         have a row index
    */
   @Override
   public int getRowIndex(GroupPath groupPath) {
     GroupPathAttributes groupPathAttributes = rowAttributesByPath.get(groupPath);
     // Also -1 for a path known only through associated values, or one removed from its row.
     return (null == groupPathAttributes) ? -1 : groupPathAttributes.index;
   }

   /**
    * Fetch column index corresponding to an (assigned) GroupPath
    * @param groupPath the associated group path
    * @return index corresponding to groupPath, or -1 if it does not
    *         have a column index
    */
   @Override
   public int getColumnIndex(GroupPath groupPath) {
     GroupPathAttributes groupPathAttributes = columnAttributesByPath.get(groupPath);
     return (null == groupPathAttributes) ? -1 : groupPathAttributes.index;
   }

   /**
    * Fetch GroupPath corresponding to a row index
    * @param rowIndex of interest
    * @return groupPath corresponding to index
    */
   @Override
   public GroupPath getRowGroupPath(int rowIndex) {
     return rowGroupPaths[rowIndex];
   }

   /**
    * Fetch GroupPath corresponding to a column index
    * @param columnIndex of interest
    * @return groupPath corresponding to index
    */
   @Override
   public GroupPath getColumnGroupPath(int columnIndex) {
     return columnGroupPaths[columnIndex];
   }


   /**
    * NOCHANGE is honoured only for an existing entry. A new entry stores both arguments as given,
    * with index -1.
    */
   private static void putAssociatedValues(Map<GroupPath, GroupPathAttributes> map,
                                           GroupPath associatedPath, 
                                           Object associatedValue,
                                           Object associatedAttribute)
   {
     GroupPathAttributes groupPathAttributes = map.get(associatedPath);
     if (null == groupPathAttributes) {
       map.put(associatedPath, 
               new GroupPathAttributes(
                     associatedValue, associatedAttribute, -1));
     }
     else {
       if (associatedValue != SpecialCrystalValue.NOCHANGE) {
         groupPathAttributes.value = associatedValue;
       }
       if (associatedAttribute != SpecialCrystalValue.NOCHANGE) {
         groupPathAttributes.attribute = associatedAttribute;
       }
     }
   }

   /**
    * Assign a row associated group value and its attribute to groupPath
    * @param groupPath the row in the cross-tab
    * @param associatedValue the group value
    * @param associatedAttribute the group value attribute
    */
   @Override
   public void setRowAssociatedValueAndAttribute(GroupPath groupPath, Object associatedValue, Object associatedAttribute) 
   {
     putAssociatedValues(this.rowAttributesByPath, groupPath, 
                         associatedValue, associatedAttribute);
   }

   /**
    * Assign a column associated group value and its attribute to groupPath
    * @param groupPath the column in the cross-tab
    * @param associatedValue the group value
    * @param associatedAttribute the group value attribute
    */
   @Override
   public void setColumnAssociatedValueAndAttribute(GroupPath groupPath, Object associatedValue, Object associatedAttribute) 
   {
     putAssociatedValues(this.columnAttributesByPath, groupPath, 
                         associatedValue, associatedAttribute);
   }

   /**
    * Fetch associated group value object for path.
    * @param groupPath for the row in the cross-tab of interest
    * @return the row's associated value,
    *         or SpecialCrystalValue.NOTFOUND if none found
    */
   @Override
   public Object fetchRowAssociatedValue(GroupPath groupPath) {
     GroupPathAttributes groupPathAttributes = this.rowAttributesByPath.get(
                                                     groupPath);
     // A path with a grid index but no associated value yet yields UNINITIALIZED, not NOTFOUND.
     return (null == groupPathAttributes) ?
               SpecialCrystalValue.NOTFOUND :
               groupPathAttributes.value;
   }

   /**
    * Fetch associated group value object for path.
    * @param groupPath for the column in the cross-tab of interest
    * @return the column's associated value,
    *         or SpecialCrystalValue.NOTFOUND if none found
    */
   @Override
   public Object fetchColumnAssociatedValue(GroupPath groupPath) {
     GroupPathAttributes groupPathAttributes = this.columnAttributesByPath.get(
                                                     groupPath);
     return (null == groupPathAttributes) ?
               SpecialCrystalValue.NOTFOUND : groupPathAttributes.value;
   }

  /**
   * Fetch associated attribute object for a row path.
   * @param groupPath for the row in the cross-tab of interest
   * @return associated attribute, or SpecialCrystalValue.NOTFOUND if none found
   */
  @Override
  public Object fetchRowAssociatedAttribute(GroupPath groupPath) {
    GroupPathAttributes groupPathAttributes = this.rowAttributesByPath.get(
                                                    groupPath);
    return (null == groupPathAttributes) ?
              SpecialCrystalValue.NOTFOUND : groupPathAttributes.attribute;
  }

  /**
   * Fetch associated attribute object for a column path.
   * @param groupPath for the column in the cross-tab of interest
   * @return associated attribute, or SpecialCrystalValue.NOTFOUND if none found
   */
  @Override
  public Object fetchColumnAssociatedAttribute(GroupPath groupPath) {
    GroupPathAttributes groupPathAttributes = this.columnAttributesByPath.get(
                                                    groupPath);
    return (null == groupPathAttributes) ?
              SpecialCrystalValue.NOTFOUND : groupPathAttributes.attribute;
  }

  /**
   * Fetch associated attribute object for groupPath.
   * @param groupPath the group path
   * @param isRow distinguishes vertical and horizontal groupings
   * @return group's associated attribute
   */
  @Override
  public Object fetchAssociatedAttribute(GroupPath groupPath, boolean isRow) {
    return isRow ? fetchRowAssociatedAttribute(groupPath) :
                   fetchColumnAssociatedAttribute(groupPath);
  }

  /**
   * Fetch associated group value object for groupPath.
   * @param groupPath the group path
   * @param isRow distinguishes vertical and horizontal groupings
   * @return the group's associated value
   */
  @Override
  public Object fetchAssociatedValue(GroupPath groupPath, boolean isRow) {
    return isRow ?
              fetchRowAssociatedValue(groupPath) :
              fetchColumnAssociatedValue(groupPath);
  }

  /**
   * Fetch GroupPath corresponding to a group index.
   * @param index the index.
   * @param isRow distinguishes vertical and horizontal groupings
   * @return groupPath corresponding to index
   */
  @Override
  public GroupPath getGroupPath(int index, boolean isRow) {
    return isRow ? getRowGroupPath(index) : getColumnGroupPath(index);
  }
  /**
   * Assign group index and group path to arrays in value grid.
   * A null can be specified as path to remove an existing one.
   * @param index the group ordinal in the group part of the value grid
   * @param path the group path
   * @param isRow distinguishes vertical and horizontal groupings
   */
  @Override
  public void setGroupPath(int index, GroupPath path, boolean isRow) {
    if (isRow) {
      setRowGroupPath(index, path);
    }
    else {
      setColumnGroupPath(index, path);
    }
  }

  /**
   * Assign a associated value and its attribute to path.
   * @param path the group in the cross-tab
   * @param associatedValue the group value
   * @param associatedAttribute the group value attribute
   * @param isRow distinguishes vertical and horizontal groupings
   */
  @Override
  public void setAssociatedValueAndAttribute(GroupPath path,
                                             Object associatedValue,
                                             Object associatedAttribute,
                                             boolean isRow) {
    if (isRow) {
      setRowAssociatedValueAndAttribute(path,
                                        associatedValue,
                                        associatedAttribute);
    }
    else {
      setColumnAssociatedValueAndAttribute(path,
                                           associatedValue,
                                           associatedAttribute);
    }
  }

     
     @Override
     public Object fetchAssociatedValueAttribute(int index)
     {
         if (associatedAttributes == null)
         {
            return SpecialCrystalValue.NULL;
         }
        
        return associatedAttributes[index];
     }

     @Override
     public void setAssociatedValueAttribute(int index, Object attr)
     {
        associatedAttributes[index] = attr;
     }
     
     /**
      * Does a group with the given group path exist in the value grid.
      *
      * @param gp group path
      * @param isRow
      * @return true if group path exists, false otherwise
      */
     @Override
     public boolean exists(GroupPath gp, boolean isRow) {
       // A null path never exists; getLastChild relies on this to end its walk.
       if (null == gp) {
         return false;
       }
       if (isRow) {
         // A path known only through associated values (index -1) does not count.
         return (getRowIndex(gp) >= 0);
       }
       return (getColumnIndex(gp) >= 0);
   }
     
     
    /**
     * @param gp
     * @param isRow
     * @return GroupPath
     */
    @Override
    public GroupPath getFirstChild(GroupPath gp, boolean isRow)
    {
      GroupPath child = gp.getChildGroupPath(0);
      return exists(child, isRow) ? child : null;
    }

    /**
     * @param gp
     * @param isRow
     * @return GroupPath
     */
    @Override
    public GroupPath getLastChild(GroupPath gp, boolean isRow)
    {
      GroupPath last = null;
      // Walks siblings from child 0 upward and stops at the first one not in the grid. A gap in
      // sibling numbering hides every later sibling; the result is null when child 0 is absent.
      for (GroupPath child = getFirstChild(gp, isRow); exists(child, isRow);)
      {
        last = child;
        child = child.getNextSiblingGroupPath();
      }
      return last;
    }


   //
   //  Summary row and column calculations
   //
   /**
    * Inserts the given summary row or column into the value grid.
    * 
    * @param member any kind of crossTab summary.
    * @param gp the place in the grid where this member should be inserted.
    * @param r retriever for summarized values.
    *
    * @return TRUE if successful.
    *
    */
    public boolean insertCalculatedMember(CalculatedMemberDefinition member, GroupPath gp, IHandleDataRequest r)
      throws FormulaException
    {
      // Assertions are checked only when enabled; without them a null argument fails later with an
      // exception.
      assert member != null;
      assert gp != null && gp.getGroupLevel() > 0;
      assert r != null;

      // getEnabled selects the axis: true inserts and evaluates a row, false a column. The same
      // choice is made in createFetchValues, evaluateAssociatedValue and fillCells.
      if (member.getEnabled()) {
        // The cross-tab's flag becomes isInsert in computeInsertIndex. When it is false the member
        // goes at the parent's index. The flag is the totals-first layout: when the parent's total
        // row or column comes before its children, a new first child goes right after the parent;
        // when it comes after them, a new last child goes just before the parent.
        if (!insertRow(gp, member.getCrossTab().isRowTotalsOnTop())) {
          return false;
        }
      } else if (!insertColumn(gp, member.getCrossTab().isColumnTotalsOnLeft())) {
        return false;
      }

      // Runs after the insert, because evaluation looks up gp's new row or column index.
      evaluateCalculatedMember(member, gp, r);
      return true;
    }

  //
  //  Summary row and column helper methods
  //

  // Insert a summary row into the value grid.
  // Method may insert one row each time it is called.

  private boolean insertRow(GroupPath gp, boolean forSummary)
  {
    // Remember the index where a new element should be inserted.
    int i = computeInsertIndex(gp, true, forSummary);
    // A negative index means the parent or sibling could not be located; the grid is then left
    // untouched.
    if (i < 0)
      return false;

    // Allocate space for a new cell array: we are going to create a new row.
    Object[][][] newcells = new Object[getNRows() + 1][getNColumns()][getNValuesPerCell()];
     
    // Copy (0, i) values into (0, i)
    // Skip row i.
    // Copy (i, n) values into (i+1, n+1)
    System.arraycopy(cells, 0, newcells, 0, i);
    // Copies references to the existing row arrays, so old rows are shared, not duplicated; only
    // row i is new.
    System.arraycopy(cells, i, newcells, i+1, getNRows() - i);

    // Initialize the new row.
    for (int j=0; j<getNColumns(); j++)
    {
      for (int k=0; k<getNValuesPerCell(); k++)
        newcells[i][j][k] = SpecialCrystalValue.UNINITIALIZED;
    }

    // handle CellAttributes
    Object[][][] newcellAttributes = null;
    if (null != cellAttributes) {
      // Grown only if already allocated, so the grid stays free of an attribute array until one is
      // set.
      newcellAttributes = new Object[getNRows() + 1][getNColumns()][getNValuesPerCell()];
      System.arraycopy(cellAttributes, 0, newcellAttributes, 0, i);
      System.arraycopy(cellAttributes, i, newcellAttributes, i + 1, getNRows() - i);
      for (int j = 0; j < getNColumns(); j++)
      {
        for (int k = 0; k < getNValuesPerCell(); k++)
          newcellAttributes[i][j][k] = SpecialCrystalValue.NULL;
      }
    }

    // Allocate space for a new rows array, which is bigger by one.
    GroupPath[] newRowGroupPaths = new GroupPath[getNRows() + 1];
    
    // Move all the names below row i down one.
    System.arraycopy(rowGroupPaths, 0, newRowGroupPaths, 0, i);
    System.arraycopy(rowGroupPaths, i, newRowGroupPaths, i+1, getNRows() - i);
    
    // Put the new name in the array.
    newRowGroupPaths[i] = gp;


    // New hash rowAttributesByPath
    Map<GroupPath, GroupPathAttributes> newRowAttributesByPath =
           new HashMap<GroupPath, GroupPathAttributes>(rowAttributesByPath);

    // Insert the row among its sibling rows, preserving the sorting order.
    if (exists(gp, true)) {
      for (GroupPath last = getLastChild(gp.getParentGroupPath(), true);
           last != null;) {
           
        // last is a child of gp.getParent(); shift it to its next sibling's path.
        GroupPath nextRow = last.getNextSiblingGroupPath();
        relocateSubtree(last, nextRow, newRowGroupPaths,
                        newRowAttributesByPath, true, i);
        if (last.equals(gp))
          break;
        last = last.getPrevSiblingGroupPath();
      }
    }
    
    // Save a new element in rowAttributesByPath
    GroupPathAttributes newGroupPathAttributes = new GroupPathAttributes(
                                 SpecialCrystalValue.UNINITIALIZED,
                                 SpecialCrystalValue.UNINITIALIZED, i);
    // Replaces nothing live: relocation has already moved gp's old entry to its next sibling.
    newRowAttributesByPath.put(gp, newGroupPathAttributes);
    // update indexes for keys after row i
    for (int j = i+1; j < newRowGroupPaths.length; j++) {
       GroupPathAttributes changeAttrs =
         newRowAttributesByPath.get(
                                       newRowGroupPaths[j]);
       assert changeAttrs != null;
       changeAttrs.index = j;
    }


    // update class-wide values
    cells = newcells;
    cellAttributes = newcellAttributes;
    rowGroupPaths = newRowGroupPaths;
    rowAttributesByPath = newRowAttributesByPath;
    rowCount++;
    return true;
  }



  // Insert a summary column into the value grid.
  // Method may insert one column each time it is called.

  private boolean insertColumn(GroupPath gp, boolean forSummary)
  {
    // Remember the index where a new element should be inserted.
    int i = computeInsertIndex(gp, false, forSummary);
    // Same steps as insertRow, done per row because a column is the second array dimension.
    if (i < 0)
      return false;

    // Allocate space for a new cell array: we are going to create a new column.
    Object[][][] newcells = new Object[getNRows()][getNColumns() + 1][getNValuesPerCell()];
    
    // For each row:
    for (int rw=0; rw<getNRows(); rw++)
    {
      // Copy (rw, 0) values into (rw, 0)
      // Skip column i.
      // Copy (rw, i) values into (rw, i+1)
      System.arraycopy(cells[rw], 0, newcells[rw], 0, i);
      System.arraycopy(cells[rw], i, newcells[rw], i+1, getNColumns() - i);

      // Initialize the new column.
      for (int k=0; k<getNValuesPerCell(); k++)
        newcells[rw][i][k] = SpecialCrystalValue.UNINITIALIZED;
    }
    
    // handle CellAttributes
    Object[][][] newcellAttributes = null;
    if (null != cellAttributes) {
      // For each row:
      newcellAttributes = new Object[getNRows()][getNColumns() + 1][getNValuesPerCell()];
      for (int rw=0; rw<getNRows(); rw++)
      {
        System.arraycopy(cellAttributes[rw], 0, newcellAttributes[rw], 0, i);
        System.arraycopy(cellAttributes[rw], i, newcellAttributes[rw], i+1, getNColumns() - i);

        for (int k=0; k<getNValuesPerCell(); k++)
          newcellAttributes[rw][i][k] = SpecialCrystalValue.NULL;
      }
    }
    
    // Allocate space for a new array.
    GroupPath[] newColumnGroupPaths = new GroupPath[getNColumns() + 1];
    
    // Move all the names greater than i down one.
    System.arraycopy(columnGroupPaths, 0, newColumnGroupPaths, 0, i);
    System.arraycopy(columnGroupPaths, i, newColumnGroupPaths, i+1, getNColumns() - i);
    
    // Put the new name in the array.
    newColumnGroupPaths[i] = gp;

    // New hash columnAttributesByPath
    Map<GroupPath, GroupPathAttributes> newColumnAttributesByPath = 
           new HashMap<GroupPath, GroupPathAttributes>(columnAttributesByPath);

    // Insert the column among its sibling columns, preserving the sorting order.
    if (exists(gp, false)) {
       for (GroupPath last = getLastChild(gp.getParentGroupPath(), false);
         last != null;) {
       
       // last is a child of gp.getParent(); shift it to its next sibling's path.
       GroupPath nextColumn = last.getNextSiblingGroupPath();
       relocateSubtree(last, nextColumn, newColumnGroupPaths,
                       newColumnAttributesByPath, false, i);
       if (last.equals(gp))
         break;
       last = last.getPrevSiblingGroupPath();
     }
   }
   
   // Save a new element in columnAttributesByPath
   GroupPathAttributes newGroupPathAttributes = new GroupPathAttributes(
                                SpecialCrystalValue.UNINITIALIZED,
                                SpecialCrystalValue.UNINITIALIZED, i);
   newColumnAttributesByPath.put(gp, newGroupPathAttributes);
   // update indexes for keys after column i
   for (int j = i+1; j < newColumnGroupPaths.length; j++) {
      GroupPathAttributes changeAttrs =
        newColumnAttributesByPath.get(
                                      newColumnGroupPaths[j]);
      assert changeAttrs != null;
      changeAttrs.index = j;
   }


   // update class-wide values
   cells = newcells;
   cellAttributes = newcellAttributes;
   columnGroupPaths = newColumnGroupPaths;
   columnAttributesByPath = newColumnAttributesByPath;
   columnCount++;
   return true;
 }


  // Compute the index where a new row or column should be inserted.
  // If isInsert is false the index of the parent row/column is used.
  // Otherwise the new row/column goes after the previous sibling's subtree.

  private int computeInsertIndex (GroupPath gp,
                                  boolean isRow,
                                  boolean isInsert)
  {
    // If the row/column already exists, its index is used.
    int rowNum = isRow ? getRowIndex (gp) : getColumnIndex(gp);

    // An existing path yields its own index; the new row goes there and the old one moves down by
    // one.
    if (0 <= rowNum) {
      return rowNum;
    }

    // Returns -1 when the parent is not in the grid, which makes the caller abort.
    if (!isInsert) {
      return isRow ?
               getRowIndex(gp.getParentGroupPath()) :
               getColumnIndex (gp.getParentGroupPath());
    }

    // are we inserting summary row/column for the first child group?
    if (gp.getGroupIndex(gp.getGroupLevel()) == 0)
    {
      // row/column should be inserted immediately after its parent.
      return isRow ?
               getRowIndex(gp.getParentGroupPath()) + 1 :
               getColumnIndex(gp.getParentGroupPath()) + 1;
    }

    // Find the last subtree immediately to the left of gp (that subtree is going to
    // be just above the new row).
    GroupPath lastSubTreeSibling = gp.getPrevSiblingGroupPath();

    // Compute the position of the last element of the last subtree.
    // We are going to insert new row/column immediately below that element.
    lastSubTreeSibling = findLastDescendant(lastSubTreeSibling, isRow);

    // Get the row/column Index for the group.
    // Note that lastSubTreeSibling can be a leaf node.
    return isRow ?
             getRowIndex(lastSubTreeSibling) + 1 :
             getColumnIndex (lastSubTreeSibling) + 1;
  }


  // Find a group path that appears last in a row/column subtree rooted at gp.

  private GroupPath findLastDescendant(GroupPath gp, boolean isRow)
  {
    // Recursion depth equals the depth of the group tree below gp.
    assert gp != null;
    GroupPath last = getLastChild(gp, isRow);
    if (last == null)
      return gp;

    return findLastDescendant(last, isRow);
  }



  //
  // Section: Summary Row/Column Insertion
  //


  // Relocates the subtree starting at src to the path dest.
  // src            - subtree being moved.
  // dest           - new path, at the same depth as src.
  // out            - array of paths to be updated with the new subtree.
  // attrs          - map of paths to their attributes.
  // insertionIndex - index where the new row/column is inserted.
 
  private void relocateSubtree (GroupPath src, GroupPath dest, GroupPath[] out,
                                Map<GroupPath, GroupPathAttributes> attrs,
                                boolean isRow, int insertionIndex)
  {
    // src must be in the grid. Otherwise rowNum is -1 and the write to out fails.
    assert src != null;
    assert dest != null;
    assert out != null;
    assert insertionIndex >= 0;

    if (src.equals(dest))
      return;

    // Get the index of the src row/column, shifted past the inserted row/column.
    int rowNum = isRow ? getRowIndex(src) : getColumnIndex(src);
    // Indices come from the pre-insert map. Those at or after the insertion point move by one to
    // match the layout of out.
    if (rowNum >= insertionIndex)
      rowNum++;

    // Process all children recursively starting from the right
    for (GroupPath last = getLastChild(src, isRow);
         last != null;
         last = last.getPrevSiblingGroupPath())
    {
      int groupIndex = last.getGroupIndex(last.getGroupLevel());
      relocateSubtree(last, dest.getChildGroupPath(groupIndex), out, attrs,
        isRow, insertionIndex);

      // Stop after the first child has been processed.
      if (last.equals(getFirstChild(src, isRow)))
        break;
    }

    // Now that all the children are moved, move the current node.
    out[rowNum] = dest;

    // Move the attributes of the source path to the destination path
    GroupPathAttributes removed = attrs.remove(src);
    attrs.put(dest, removed);
  } 



     //
     // Evaluation
     //

  private void evaluateCalculatedMember(CalculatedMemberDefinition member, GroupPath gp, IHandleDataRequest r)
	  throws FormulaException
  {
      // The order matters: the second step overwrites the associated value set by the first. The
      // attribute keeps the member-name result and the value ends up as the group-name result when
      // that formula is present.
      evaluateAssociatedValue(member, gp, r);
      evaluateAssociatedAttribute(member, gp, r);
      fillCells(member, gp, r);
  }
  
  
  private void evaluateAssociatedValue (CalculatedMemberDefinition member, GroupPath path, IHandleDataRequest r)
	  throws FormulaException
  {
      CrossTabValueGridFetchFieldValues fieldValues = 
          createFetchValues(member, path, r);
      FormulaValue value = member.getMemberNameFormula().evaluate(fieldValues);
      // The member-name result is stored as both value and attribute.
      setAssociatedValueAndAttribute(
          path,
          value,
          value,
          member.getEnabled()); 
  }   

  // Evaluate the group name formula into the associated value, leaving the attribute unchanged
  private void evaluateAssociatedAttribute (CalculatedMemberDefinition member, GroupPath path, IHandleDataRequest r)
	  throws FormulaException
  {
      // With no group-name formula, the associated value stays the member-name result.
      if (member.getGroupNameFormula().hasNoValidCode())
          return;

      CrossTabValueGridFetchFieldValues fieldValues = 
          createFetchValues(member, path, r);
      setAssociatedValueAndAttribute(
          path,
          member.getGroupNameFormula().evaluate(fieldValues),
          SpecialCrystalValue.NOCHANGE,
          member.getEnabled()); 
  }   
 
  private CrossTabValueGridFetchFieldValues createFetchValues(
      CalculatedMemberDefinition member, 
      GroupPath path, 
      IHandleDataRequest r)
  {
      // Only the axis being evaluated gets a real index; the other stays -1.
      int rowIndex = -1;
      int colIndex = -1;
      if (member.getEnabled()) {
          rowIndex = getRowIndex(path);
      }
      else {
          colIndex = getColumnIndex(path);
      }

      return new CrossTabValueGridFetchFieldValues(
          this,
          rowIndex,
          colIndex,
          member.getCrossTab(),          
          r);
  }


  private void fillCells(CalculatedMemberDefinition member, GroupPath gp, IHandleDataRequest r)
    throws FormulaException
  {
    // Evaluate every value formula of the member for each cell of the inserted
    // row or column.

    // Compute the reference to a row or column.
    int rowOrCol = member.getEnabled().booleanValue() ?
                     getRowIndex(gp) :
                     getColumnIndex (gp);

    // Get the CrossTab reference.
    CrossTabObject ctabObj = member.getCrossTab();
    // One cell per column and value formula: formula idx fills value slot idx.
    if (member.getEnabled())
    {
      // Filling a total/summary row.
      for (int j=0; j < getNColumns(); j++)
      {
        // Cycle through every cell that is linked to this summary row.
        for (int idx=0; idx < member.getValueFormulaCount(); idx++)
        {
          FormulaFieldDefinition f = member.getValueFormula(idx);
          fillCell(f, rowOrCol, j, idx, ctabObj, r);
        }

      }
    }
    else
    {
      // Filling a column.
      for (int i=0; i<getNRows(); i++)
      {
        // Same as the row case, one cell per row.
        for (int idx=0; idx < member.getValueFormulaCount(); idx++)
        {
          FormulaFieldDefinition f = member.getValueFormula(idx);
          fillCell(f, i, rowOrCol, idx, ctabObj, r);
        }

      }
    }
  }
  
  private void fillCell(FormulaFieldDefinition f, int i, int j, int idx, CrossTabObject ctabObj, IHandleDataRequest r) 
     throws FormulaException
  { 
    CrystalValue value = 
        f.evaluate(
            new CrossTabValueGridFetchFieldValues(this, i, j, ctabObj, r));
    // Also write "zero" instead of special values
    if ((value instanceof SpecialCrystalValue)|| value == null)
    {
      value = zeroValueForField(f, idx, ctabObj);
    }
    
    setCellValue(i, j, idx, value);        
  }
    
  /**
   * Returns the appropriate zero value for the given group.
   * @param group
   * @return "zero" formula value for the given group.
   */
  CrystalValue zeroValueForGroup(GridGroup group) {
    // The zero is typed by the group's condition field.
    return FormulaValue.makeZeroValue(group.getGroupField().getFormulaValueType());
  }
    
  /**
   * Returns the appropriate zero value for the summary at the given index.
   * @param formula
   * @param index
   * @param ctab
   * @return "zero" formula value for the given field.
   */
  CrystalValue zeroValueForField(
      FormulaFieldDefinition formula,
      int index,
      CrossTabObject ctab) {
    // Value formula idx pairs with summary field idx, so the member may not have more value
    // formulas than the cross-tab has summaries.
    return FormulaValue.makeZeroValue(ctab.getSummaryField(index).getFormulaValueType());
  }  
}

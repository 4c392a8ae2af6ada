/*
 * Presents a value grid through the IRecordProvider.IValueGrid interface. Each incoming GroupPath
 * is converted with V12Primitives before the wrapped grid is queried, and returned paths and
 * CrystalValue results are converted back with V12PrimitivesBackward. The boolean overloads only
 * pick between two single-argument variants, so their behaviour follows from those.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.IRecordProvider;

class ValueGridAdapter implements IRecordProvider.IValueGrid
{
   /**
    * Final and package-private, so each call delegates to the grid the adapter was built with.
    */
   final IValueGrid valueGrid;
   
   ValueGridAdapter(IValueGrid valueGrid)
   {
      this.valueGrid = valueGrid;
   }
   
   @Override
   public int getRowCount()
   {
      return this.valueGrid.getNRows();
   }
   
   @Override
   public int getColumnCount()
   {
      return this.valueGrid.getNColumns();
   }
   
   @Override
   public int getLevelCount()
   {
      return this.valueGrid.getNValuesPerCell();
   }
   
   @Override
   public Object getValueForPath(GroupPath path)
   {
      // The interface's GroupPath is converted to the common GroupPath type the wrapped grid
      // takes.
      com.dranetor.reports.common.GroupPath commonPath = V12Primitives.convertGroupPath(path);
      Object o = this.valueGrid.fetchRowAssociatedValue(commonPath);
      // A missing value comes back as null, a CrystalValue is converted back, and any other type
      // throws IllegalStateException. getValue and getValueAt repeat this three-way check.
      if (o == null)
      {
         return o;
      }
      else if (o instanceof CrystalValue)
      {
         return V12PrimitivesBackward.convertCrystalValue((CrystalValue)o);
      }
      else
      {
         throw new IllegalStateException("Programming error, wrong value type!");
      }
   }
   
   @Override
   public Object getValue(GroupPath path)
   {
      com.dranetor.reports.common.GroupPath commonPath = V12Primitives.convertGroupPath(path);
      // Unlike getValueForPath, this reads the column-associated value.
      Object o = this.valueGrid.fetchColumnAssociatedValue(commonPath);
      if (o == null)
      {
         return o;
      }
      else if (o instanceof CrystalValue)
      {
         return V12PrimitivesBackward.convertCrystalValue((CrystalValue)o);
      }
      else
      {
         throw new IllegalStateException("Programming error, wrong value type!");
      }
   }
   
   @Override
   public Object getValueForPath(GroupPath path, boolean row)
   {
      // true reads the row-associated value and false the column-associated one.
      return row ? this.getValueForPath(path) : this.getValue(path);
   }
   
   @Override
   public Object getValueAt(int rowIndex, int columnIndex, int valueIndex)
   {
      // valueIndex selects one of the values in the cell; getLevelCount reports how many each cell
      // holds.
      Object o = this.valueGrid.fetchCellValue(rowIndex, columnIndex, valueIndex);
      if (o == null)
      {
         return o;
      }
      else if (o instanceof CrystalValue)
      {
         return V12PrimitivesBackward.convertCrystalValue((CrystalValue)o);
      }
      else
      {
         throw new IllegalStateException("Programming error, wrong value type!");
      }
   }
   
   @Override
   public int getLevelIndex(GroupPath path)
   {
      com.dranetor.reports.common.GroupPath commonPath = V12Primitives.convertGroupPath(path);
      // Returns the wrapped grid's row index for the path.
      return this.valueGrid.getRowIndex(commonPath);
   }
   
   @Override
   public int getRowIndex(GroupPath path)
   {
      com.dranetor.reports.common.GroupPath commonPath = V12Primitives.convertGroupPath(path);
      // Returns the wrapped grid's column index for the path; the row index comes from
      // getLevelIndex.
      return this.valueGrid.getColumnIndex(commonPath);
   }
   
   @Override
   public GroupPath getPathAt(int index)
   {
      return V12PrimitivesBackward.convertGroupPath(this.valueGrid.getRowGroupPath(index));
   }
   
   @Override
   public GroupPath getPath(int index)
   {
      return V12PrimitivesBackward.convertGroupPath(this.valueGrid.getColumnGroupPath(index));
   }
   
   @Override
   public GroupPath getPath(int index, boolean row)
   {
      // true returns the row group path at index and false the column group path.
      return row ? this.getPathAt(index) : this.getPath(index);
   }
}

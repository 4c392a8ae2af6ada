package com.dranetor.threedg.chart;

import java.io.Serializable;

/**
 * Data storage that keeps every point as a double.
 */
public class DoubleDataStorage implements DataStorage, Serializable
{
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FAST = 1;
    
    public DoubleDataStorage(){}
    
    public void setCount(int i){ throw new IllegalArgumentException("Not Implemented"); }
    public void setDepth(int i){ throw new IllegalArgumentException("Not Implemented"); }

    /**
     * Set the size of this array.
     * @param rowCount number of rows in this array.
     * @param colCount number of columns in this array.
     */
    public void allocate(int rowCount,int colCount)
    {
      this.indexer = new ValueRange();
      values = new double[rowCount][colCount];
      valid = new boolean[rowCount][colCount];
      indexer.setSize(rowCount,colCount);
    }

   /**
     * Dump the data to stdout.(Diagnostics).
     */
    public void dump()
    {
      System.out.println( "Dump Storage fast double not implemented" );
    }
    /**
     * Always throws, whatever the source type.
     */
    public void copyFrom(DataStorage source)
    {
      if(source instanceof DoubleDataStorage)
      {
        DoubleDataStorage original = (DoubleDataStorage)source;
        throw new IllegalArgumentException("Not implemented yet");
      }
      else
      {
        throw new IllegalArgumentException("DataStorageFastDouble copy must use copy from same type");
      }
    }
    /**
     * @param cat the cat part of this point.
     * @param series the series part of this point.
     * @return always true.
     */
    public boolean hasData(int cat,int series)
    {
        return true;
    }
    /**
     * @param cat the category part of this point.
     * @param series the series part of this point.
     * @return the double value of the specific point.
     */
    public double getDouble(int cat,int series)
    {
        return values[cat][series];
    }
    
      /**
       * @return members ValueRange.
       */
    public ValueRange getIndexer()
    {
        return indexer;
    }
    
    /**
     * Writing a value clears the valid flag; callers must call setValid afterwards if the value
     * should count.
     */
    public void setDouble(int cat, int series, double value)
    {
        valid[cat][series] = false;
        values[cat][series] = value;
    }
    /**
     * Only doubles and null's are supported.
     * @throws IllegalArgumentException if value Object is not a Number or null.
     */
    public void setObject(int cat, int series, Object value)
    {
        // Null is stored as NaN, and getObject and getString turn NaN back into null.
        if(value == null)
        {
            this.setDouble(cat,series,Double.NaN);
        }
        else if(value instanceof Number)
        {
            this.setDouble(cat,series,((Number)value).doubleValue());
        }
        else
            throw new IllegalArgumentException("setData() object parameter must be a number");
    }
    public void setValid(int i, int j, boolean setIt)
    {
      valid[i][j] = setIt;
    }
    public boolean isValid(int i, int j)
    {
    return valid[i][j];
    }

    /**
     * Any NaN, whether it was set directly or came from null, is returned as null.
     */
    public Object getObject(int i, int j)
    {
        final double value = getDouble(i,j);
        return Double.isNaN(value) ? null:new Double(value);
    }
    public String getString(int i, int j)
    {
        final double value = getDouble(i,j);
        return Double.isNaN(value) ? null:new Double(value).toString();
    }
    /**
     * Accepts any value, although setObject rejects anything that is neither a Number nor null.
     */
    public static boolean isSupported(Object value)
    {
        return true;
    }

     /**
      * The data Array for this class. 
      * values[cat][series]
      */ 
      private double[][] values;
      
      private boolean[][] valid;

      private ValueRange indexer;
}

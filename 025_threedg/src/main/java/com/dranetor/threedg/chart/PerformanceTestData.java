/*
 * Generates a fixed table of 10 series by 500 groups of pseudo-random values in [0, 100) for
 * performance testing, and serves names, cells and the value range through the TableAccessor and
 * ValueComputer methods. The constructor fills the table and records the smallest and largest
 * values, which interpolate and extrapolate later return.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.f.table.TableAccessor;
import com.dranetor.threedg.pfj.f.table.ValueComputer;

import java.util.Random;

/**
 * PerformanceTestData supplies a large generated data set for performance testing.
 */
public class PerformanceTestData implements TableAccessor,ValueComputer{
  static final int DEFAULT_SERIES=10;
  static final int DEFAULT_GROUPS=500;

  boolean stacked=false;
  Object[][] values;
  String[] seriesNames=new String[DEFAULT_SERIES];
  String[] groupNames=new String[DEFAULT_GROUPS];

  double tmpValue;
  /**
   * Starting at opposite extremes lets the first generated value replace both.
   */
  double minValue=java.lang.Double.MAX_VALUE;
  double maxValue=-java.lang.Double.MAX_VALUE;

  /**
   * A fixed seed gives every instance the same values.
   */
  Random random=new java.util.Random(1000);

  public PerformanceTestData(){
    int i,j;

    for (i=0;i<DEFAULT_GROUPS;i++)
      groupNames[i]="Group "+(i+1);

    for (i=0;i<DEFAULT_SERIES;i++)
      seriesNames[i]="Series "+(i+1);

    values=new Object[DEFAULT_SERIES][DEFAULT_GROUPS];
    for(i=0;i<DEFAULT_SERIES;i++){
      for(j=0;j<DEFAULT_GROUPS;j++){
        tmpValue=100*random.nextDouble();
        values[i][j]=new Double(tmpValue);
        if (tmpValue<minValue)
          minValue=tmpValue;
        if (tmpValue>maxValue)
          maxValue=tmpValue;
      }
    }
  }

  public String getTitle(){
    return "Performance Test Title";
  }
  public String getSubtitle(){
    return "";
  }
  public String getFooter(){
    return "";
  }

  public String getLabel(){
    return "";
  }
  public String getName(){
    return "";
  }
  public String getUnits(){
    return "";
  }
  public String getFormat(){
    return "";
  }
  public String getPattern(){
    return "";
  }

  public String getLabelAt(int i){return groupNames[i];}
  public int getPageCount(){return DEFAULT_GROUPS;}
  public String getPageName(int page){return seriesNames[page];}
  public int getColumnCount(){return DEFAULT_SERIES;}
  public Object getCell(int row,int col){
    return values[row][col];
  }


  public boolean isEditable(){
    return stacked;
  }

  /**
   * Only column 1 is understood and returns the smallest generated value; any other column throws,
   * and row is not used.
   */
  public double interpolate(int row,int column)throws Exception{
    if (column==1)
      return minValue;
    else
      throw new Exception("Sorry, I don't understand this scaling: "+column);
  }


  /**
   * Same rule as interpolate, with the largest value.
   */
  public double extrapolate(int row,int column)throws Exception{
    if (column==1)
      return maxValue;
    else
      throw new Exception("Sorry, I don't understand this scaling: "+column);
  }


}

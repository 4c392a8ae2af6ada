/*
 * Builds a 10-series by 7-group table of pseudo-random values for the place elements test, with
 * fixed axis titles and headings. The no-argument constructor draws values in [0, 5000). The int
 * constructor draws them in [0, 150), renames the groups, and then changes labels, the reported
 * series count or one cell according to the selected case. interpolate and extrapolate return the
 * smallest and largest values recorded while filling.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.f.table.TableAccessor;
import com.dranetor.threedg.pfj.f.table.ValueComputer;

import java.util.Random;

/**
 * PlaceElementsTestData is the test data access object for the place elements test.
 */
public class PlaceElementsTestData implements TableAccessor,ValueComputer{
  static final int DEFAULT_GROUPS=7;
  static final int DEFAULT_SERIES=10;

  boolean stacked=false;
  double scratch[][]=new double[DEFAULT_SERIES][DEFAULT_GROUPS];
  Object[][] values;
  String[] seriesNames=new String[DEFAULT_SERIES];
  /**
   * Ten names are listed but groupCount is 7, so the int constructor's loops relabel only the
   * first seven.
   */
  String[] groupNames={"Group 1","Group 2","Group 3",
                       "Group 4","Group 5","Group 6",
                       "Group 7","Group 8","Group 9",
                       "Group 10"};
  int groupCount=DEFAULT_GROUPS;
  /**
   * Cases 4 to 6 lower seriesCount after values is sized for 10 series, so getColumnCount reports
   * fewer series while the extra rows stay in values.
   */
  int seriesCount=DEFAULT_SERIES;

  double tmpValue;
  double minValue=java.lang.Double.MAX_VALUE;
  double maxValue=-java.lang.Double.MAX_VALUE;

  /**
   * With a fixed seed each instance draws the same sequence, so a given constructor always yields
   * the same values.
   */
  Random random=new java.util.Random(5000);

  public PlaceElementsTestData(){
    int i,j;

    for (i=0;i<seriesCount;i++)
      seriesNames[i]="Series "+(i+1);

    values=new Object[seriesCount][groupCount];
    for(i=0;i<seriesCount;i++){
      for(j=0;j<groupCount;j++){
        tmpValue=5000*random.nextDouble();
        values[i][j]=new Double(tmpValue);
        if (tmpValue<minValue)
          minValue=tmpValue;
        if (tmpValue>maxValue)
          maxValue=tmpValue;
      }
    }
  }
  /*
  * Sets up the default group labels and random values, then applies the
  * labels and series count of the selected test case.
  * @param testSelection selects one of the cases listed in the switch statement.
  */
  public PlaceElementsTestData(int testSelection){
    int i,j;

    for (i=0;i<groupCount;i++)
      groupNames[i]="Group Label "+(i+1);

    for (i=0;i<seriesCount;i++)
      seriesNames[i]="Series "+(i+1);

    values=new Object[seriesCount][groupCount];
    for(i=0;i<seriesCount;i++){
      for(j=0;j<groupCount;j++){
        tmpValue=150*random.nextDouble();
        values[i][j]=new Double(tmpValue);
        if (tmpValue<minValue)
          minValue=tmpValue;
        if (tmpValue>maxValue)
          maxValue=tmpValue;
      }
    }

    // minValue and maxValue are already set at this point, so case 0 lowers minValue to match its
    // zero cell.
    switch (testSelection){
    // A selection outside 0 to 8 matches no case and keeps the defaults built above.
    case (0):
      values[0][0]=new Double(0.00);
      minValue=0.00;
      break;
    case (1):
      // Replaces the Group Label names with the shorter Group n names before the fourth label is
      // changed.
      for (i=0;i<groupCount;i++)
        groupNames[i]="Group "+(i+1);

      groupNames[3]= "micronpcss";
      break;
    case (2):
      groupNames[3]= "micronpc com";
      break;
    case (3):
      groupNames[0]= "This is the longest label in town Group Label 1";
      break;
    case (4):
      seriesCount=5;

      // Series names are rewritten for the reduced count; they already hold the same Series n
      // names from the loop above.
      for (i=0;i<seriesCount;i++)
        seriesNames[i]="Series "+(i+1);

      break;
    case (5):
      seriesCount=4;
      break;
    case (6):
      seriesCount=3;

      for (i=0;i<seriesCount;i++)
        seriesNames[i]="Series "+(i+1);

      groupNames[0] = "Groupsss Label 111";
      break;
    case (7):
      groupNames[0]= "This is the a very very long label that will push things real far out of here for PlaceDefaultElements Group Label 1";
      break;
    case (8):
      groupNames[0] = "elongated Place Def 2";
      break;
    }
  }
  public String getTitle(){
    return "Place Elements Test Title";
  }
  public String getSubtitle(){
    return "PDE Subtitle";
  }
  public String getFooter(){
    return "PDE Footnote";
  }

  public String getLabel(){
    return "X1AxisTitle";
  }
  public String getName(){
    return "Y1AxisTitle";
  }
  public String getUnits(){
    return "O1AxisTitle";
  }
  public String getFormat(){
    return "O2AxisTitle";
  }
  public String getPattern(){
    return "Y2AxisTitle";
  }

  public String getLabelAt(int i){return groupNames[i];}
  public int getPageCount(){return groupCount;}
  public String getPageName(int page){return seriesNames[page];}
  public int getColumnCount(){return seriesCount;}
  public Object getCell(int row,int col){
    return values[row][col];
  }


  public boolean isEditable(){
    return stacked;
  }

  /**
   * Only column 1 is handled and returns minValue; other columns throw.
   */
  public double interpolate(int row,int column)throws Exception{
    if (column==1)
      return minValue;
    else
      throw new Exception("Sorry, I don't understand this scaling: "+column);
  }


  /**
   * Returns maxValue for column 1 and throws otherwise; row is ignored.
   */
  public double extrapolate(int row,int column)throws Exception{
    if (column==1)
      return maxValue;
    else
      throw new Exception("Sorry, I don't understand this scaling: "+column);
  }


}

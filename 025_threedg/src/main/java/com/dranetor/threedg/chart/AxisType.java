/*
 * Defines the nine chart axes as shared constant instances, each holding its axis index, a display
 * label and fourteen PropertyId values built from the element ids passed to the private
 * constructor. Because the constructor is private, callers use the static constants such as X_AXIS
 * or Y1_AXIS and read the ids through getters. Each id can be read under two getter names: one set
 * named after axis settings and one named after chart elements, as the block comments below map
 * out. The static areCompatible check works on plain index numbers rather than on instances, so it
 * can be used with stored index values.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.io.Serializable;

public class AxisType implements Serializable
{
  /**
   * Sentinel outside the 0 to 8 range of the index constants below, so it never equals the index
   * of any axis constant.
   */
  public final static int NO_AXIS = -1;

  /**
   * Each axis constant gets its own index, and areCompatible compares these numbers; Y1, Y2 and
   * O1, O2 form adjacent pairs.
   */
  public final static int Y1_INDEX = 0;
  public final static int Y2_INDEX = 1;
  public final static int Y3_INDEX = 2;
  public final static int Y4_INDEX = 3;
  public final static int Y5_INDEX = 4;
  public final static int O1_INDEX = 5;
  public final static int O2_INDEX = 6;
  public final static int X_INDEX = 7;
  public final static int Z_INDEX = 8;

  private int index;
  /**
   * Each field is set once in the constructor and never reassigned, so the getters always hand out
   * the same PropertyId object for a given axis.
   */
  private PropertyId visibleProperty, baseProperty, nullSpacingProperty,
    angleProperty, styleProperty, reuseAngleProperty, ticCountProperty,
    labelEveryProperty, columnLabelFormatProperty, columnLabelsProperty,
    columnJoinProperty, columnStyleProperty, repeatMinProperty,
    repeatMaxProperty;
  private String label;


  /**
   * Takes fourteen element ids in the fixed order that the static constants below follow; -3 marks
   * an element the axis does not have, as with the six quality ids of O1, O2 and Z.
   */
  private AxisType(int index, int visibleId, int baseId, int nullSpacingId,
    int angleId, int styleId, int reuseAngleId, int ticCountId,
    int labelEveryId, int columnLabelFormatId, int columnLabelsId,
    int columnJoinId, int columnStyleId, int repeatMinId, int repeatMaxId,
    String title)
  {
    this.index = index;
    visibleProperty = new PropertyId ( visibleId );
    baseProperty = new PropertyId( baseId );

    label = title;

    // the O1 and O2 null spacing ids carry extra index arguments
    if( nullSpacingId == 270 )
    {
      nullSpacingProperty = new PropertyId( nullSpacingId, -3, 0 );
    }
    else if( nullSpacingId == 274 )
    {
      nullSpacingProperty = new PropertyId( nullSpacingId, 0, -3 );
    }
    else 
    {
      nullSpacingProperty = new PropertyId (nullSpacingId);
    }

    // Only the angle and style ids use the PropertyId form with a true flag; the others use the
    // single-id form, apart from the two O axis null spacing ids above.
    angleProperty = new PropertyId( angleId, true );
    styleProperty = new PropertyId( styleId, true );

    reuseAngleProperty = new PropertyId (reuseAngleId);
    ticCountProperty = new PropertyId (ticCountId);
    labelEveryProperty = new PropertyId (labelEveryId);

    columnLabelFormatProperty = new PropertyId (columnLabelFormatId);
    columnLabelsProperty = new PropertyId (columnLabelsId);
    columnJoinProperty = new PropertyId (columnJoinId);

    columnStyleProperty = new PropertyId (columnStyleId);
    repeatMinProperty = new PropertyId (repeatMinId);
    repeatMaxProperty = new PropertyId (repeatMaxId);
  }

  public final PropertyId getVisibleProperty()
  {
    return visibleProperty;
  }

  public int getIndex()
  {
    return index;
  }

  public final PropertyId getBaseProperty()
  {
    return baseProperty;
  }

  public final PropertyId getNullSpacingProperty()
  {
    return nullSpacingProperty;
  }

  public final PropertyId getAngleProperty()
  {
    return angleProperty;
  }

  public final PropertyId getStyleProperty()
  {
    return styleProperty;
  }

  public final PropertyId getTicCountProperty()
  {
    return ticCountProperty;
  }

  public final PropertyId getLabelEveryProperty()
  {
    return labelEveryProperty;
  }

  public final PropertyId getReuseAngleProperty()
  {
    return reuseAngleProperty;
  }

  public final PropertyId getColumnJoinProperty()
  {
    return columnJoinProperty;
  }

  public final PropertyId getColumnLabelsProperty()
  {
    return columnLabelsProperty;
  }

  public final PropertyId getColumnLabelFormatProperty()
  {
    return columnLabelFormatProperty;
  }

  public final PropertyId getRepeatMaxProperty()
  {
    return repeatMaxProperty;
  }

  public final PropertyId getRepeatMinProperty()
  {
    return repeatMinProperty;
  }

  public final PropertyId getColumnStyleProperty()
  {
    return columnStyleProperty;
  }


  public String getLabel()
  {
    return label;
  }

  /*
   * The ids above name the axis's elements (ChartElementIds): the visible id is the axis's own id
   * (AXIS_O1...), the base id its axis line, the null spacing id its labels, the angle and style ids
   * its major and minor grids, the reuse angle id its zero line, the tic count and label every ids
   * its title and title box.
   */

  public final PropertyId getAxisId()
  {
    return visibleProperty;
  }

  public final PropertyId getAxisLineId()
  {
    return baseProperty;
  }

  public final PropertyId getLabelId()
  {
    return nullSpacingProperty;
  }

  public final PropertyId getMajorGridId()
  {
    return angleProperty;
  }

  public final PropertyId getMinorGridId()
  {
    return styleProperty;
  }

  public final PropertyId getZeroLineId()
  {
    return reuseAngleProperty;
  }

  public final PropertyId getTitleId()
  {
    return ticCountProperty;
  }

  public final PropertyId getTitleBoxId()
  {
    return labelEveryProperty;
  }
  /*
   * The six column and repeat ids are the axis's quality axis elements (ChartElementIds
   * X1QualityAxisLowerId...): its lower, medium and higher segments and their three labels. O1 and
   * O2 have none (-3).
   */
  public final PropertyId getQualityLowerId()
  {
    return columnLabelFormatProperty;
  }
  public final PropertyId getQualityMediumId()
  {
    return columnLabelsProperty;
  }
  public final PropertyId getQualityHigherId()
  {
    return columnJoinProperty;
  }
  public final PropertyId getQualityLabelLowerId()
  {
    return columnStyleProperty;
  }
  public final PropertyId getQualityLabelMediumId()
  {
    return repeatMinProperty;
  }
  public final PropertyId getQualityLabelHigherId()
  {
    return repeatMaxProperty;
  }

  /**
   * True unless the base property's kind is 269 or 273, which are the base ids passed for O1_AXIS
   * and O2_AXIS; every other constant passes a different base id.
   */
  public final boolean hasMovableBase()
  {
    if( ((baseProperty.getKind()==269) 
      || (baseProperty.getKind()==273)) == false )
      return true;
    else
      return false;
  }

  /**
   * Equal indexes and the Y1/Y2 and O1/O2 pairs match in either order, but the test is not
   * symmetric for Y3 to Y5: areCompatible(Y1_INDEX, Y3_INDEX) is true while
   * areCompatible(Y3_INDEX, Y1_INDEX) is false.
   */
  public static boolean areCompatible( int mainAxis, int altAxis )
  {
    boolean match = false;
    
    // y1 using y2 is compatible
    // y2 using y1 is compatible
    // o1 using o2 is compatible
    // o2 using o1 is compatible
    match = (( mainAxis == altAxis) | ( (mainAxis==Y1_INDEX) && 
      (altAxis==Y2_INDEX) ) | ( (mainAxis==Y2_INDEX) && 
      (altAxis==Y1_INDEX) )| ( (mainAxis==O1_INDEX) && 
      (altAxis==O2_INDEX) ) | ( (mainAxis==O2_INDEX) && 
      (altAxis==O1_INDEX) ));

    // There is no break, and only the three cases set match: any Y3, Y4 or Y5 alternate matches
    // whatever the main axis is. For example, X with Y4 returns true, while X with Y1 stays false
    // from the test above.
    switch( altAxis )
    {
      case Y3_INDEX:
      case Y4_INDEX:
      case Y5_INDEX:
        match = true;
      default:
    }

    return match;
  }

  /**
   * O1 and O2 pass -3 for the zero line and all six quality ids. Their null spacing ids 270 and
   * 274 get the extra arguments in the constructor, and their base ids 269 and 273 make
   * hasMovableBase false.
   */
  public final static AxisType O1_AXIS = new AxisType( O1_INDEX, 
    2001, 269,
    270, 271, 
    272, -3, 
    8, 49, 
    -3, -3,
    -3, -3, 
    -3, -3,
    "O1 Axis" );

  public final static AxisType O2_AXIS = new AxisType( O2_INDEX, 
    2002, 273,
    274, 275, 
    276, -3, 
    9, 50, 
    -3, -3,
    -3, -3, 
    -3, -3,
    "O2 Axis" );

  public final static AxisType X_AXIS = new AxisType( X_INDEX,
    2003, 279,
    280, 281, 
    282, 291, 
    10, 51,
    336, 337, 
    338, 339, 
    340, 341,
    "X Axis" );

  public final static AxisType Y1_AXIS = new AxisType( Y1_INDEX,
    2004, 283,
    284, 285, 
    286, 292, 
    6, 47,
    342, 343, 
    344, 345, 
    346, 347,
    "Y1 Axis" );

  public final static AxisType Y2_AXIS = new AxisType( Y2_INDEX,
    2005, 287,
    288, 289, 
    290, 293, 
    7, 48,
    348, 349, 
    350, 351, 
    352, 353,
    "Y2 Axis" );

  /**
   * Z has a zero line id but passes -3 for all six quality ids.
   */
  public final static AxisType Z_AXIS = new AxisType( Z_INDEX,
    2006, 323,
    324, 325, 
    326, 327, 
    11, 52,
    -3, -3, 
    -3, -3, 
    -3, -3,
    "Z Axis" );

  public final static AxisType Y3_AXIS = new AxisType( Y3_INDEX,
    2012, 440,
    441, 442, 
    443, 444, 
    67, 68,
    479, 480, 
    481, 482, 
    483, 484,
    "Y3 Axis" );

  public final static AxisType Y4_AXIS = new AxisType( Y4_INDEX,
    2013, 445,
    446, 447, 
    448, 449, 
    69, 70,
    485, 486, 
    487, 488, 
    489, 490,
    "Y4 Axis" );

  public final static AxisType Y5_AXIS = new AxisType( Y5_INDEX,
    2014, 450,
    451, 452, 
    453, 454, 
    71, 72,
    485, 486, 
    487, 488, 
    489, 490,
    "Y5 Axis" );
}

package com.dranetor.sdk.occa.report.definition;

/**
 * The <code>CrossTabGridLineType</code> class represents the grid line types for
 * crosstabs.
 */
public final class CrossTabGridLineType
{

   /**
    * The methods in this class are the only way to create members
    * of this type, therefore only the following values will
    * be possible.
    */
   private final int index;

   /**
    * The enum value for Row Labels Vertical Lines.
    */
   public static final int _rowLabelsVerticalLines = 0;

   /**
    * The enum value for Row Labels Horizontal Lines.
    */
   public static final int _rowLabelsHorizontalLines = 1;

   /**
    * The enum value for Row Labels Top Border.
    */
   public static final int _rowLabelsTopBorder = 2;

   /**
    * The enum value for Row Labels Bottom Border.
    */
   public static final int _rowLabelsBottomBorder = 3;

   /**
    * The enum value for Row Labels Left Border.
    */
   public static final int _rowLabelsLeftBorder = 4;

   /**
    * The enum value for Row Labels Right Border.
    */
   public static final int _rowLabelsRightBorder = 5;

   /**
    * The enum value for Column Labels Vertical Lines.
    */
   public static final int _columnLabelsVerticalLines = 6;

   /**
    * The enum value for Column Labels Horizontal Lines.
    */
   public static final int _columnLabelsHorizontalLines = 7;

   /**
    * The enum value for Column Labels Top Border.
    */
   public static final int _columnLabelsTopBorder = 8;

   /**
    * The enum value for Column Labels Bottom Border.
    */
   public static final int _columnLabelsBottomBorder = 9;

   /**
    * The enum value for Column Labels Left Border.
    */
   public static final int _columnLabelsLeftBorder = 10;

   /**
    * The enum value for Column Labels Right Border.
    */
   public static final int _columnLabelsRightBorder = 11;

   /**
    * The enum value for Cells Vertical Lines.
    */
   public static final int _cellsVerticalLines = 12;

   /**
    * The enum value for Cells Horizontal Lines.
    */
   public static final int _cellsHorizontalLines = 13;

   /**
    * The enum value for Cells Bottom Border.
    */
   public static final int _cellsBottomBorder = 14;

   /**
    * The enum value for Cells Right Border.
    */
   public static final int _cellsRightBorder = 15;

   /**
    * The enum value for Row Grand Total Cell.
    */
   public static final int _rowGrandTotalCell = 16;

   /**
    * The enum value for Row Grand Total Label.
    */
   public static final int _rowGrandTotalLabel = 17;

   /**
    * The enum value for Column Grand Total Cell.
    */
   public static final int _columnGrandTotalCell = 18;

   /**
    * The enum value for Column Grand Total Label.
    */
   public static final int _columnGrandTotalLabel = 19;

   /**
    * The total number of line types in the crosstab grid line formatting info.
    */
   public static final int NLineTypesInCrosstabGridLineFormattingInfo = 20;

   /**
    * The enum for Row Labels Vertical Lines.
    */
   public static final CrossTabGridLineType rowLabelsVerticalLines
      = new CrossTabGridLineType(_rowLabelsVerticalLines);

   /**
    * The enum for Row Labels Horizontal Lines.
    */
   public static final CrossTabGridLineType rowLabelsHorizontalLines
       = new CrossTabGridLineType(_rowLabelsHorizontalLines);

   /**
    * The enum for Row Labels Top Border.
    */
   public static final CrossTabGridLineType rowLabelsTopBorder
       = new CrossTabGridLineType(_rowLabelsTopBorder);

   /**
    * The enum for Row Labels Bottom Border.
    */
   public static final CrossTabGridLineType rowLabelsBottomBorder
       = new CrossTabGridLineType(_rowLabelsBottomBorder);

   /**
    * The enum for Row Labels Left Border.
    */
   public static final CrossTabGridLineType rowLabelsLeftBorder
       = new CrossTabGridLineType(_rowLabelsLeftBorder);

   /**
    * The enum for Row Labels Right Border.
    */
   public static final CrossTabGridLineType rowLabelsRightBorder
       = new CrossTabGridLineType(_rowLabelsRightBorder);

   /**
    * The enum for Column Labels Vertical Lines.
    */
   public static final CrossTabGridLineType columnLabelsVerticalLines
       = new CrossTabGridLineType(_columnLabelsVerticalLines);

   /**
    * The enum for Column Labels Horizontal Lines.
    */
   public static final CrossTabGridLineType columnLabelsHorizontalLines
       = new CrossTabGridLineType(_columnLabelsHorizontalLines);

   /**
    * The enum for Column Labels Top Border.
    */
   public static final CrossTabGridLineType columnLabelsTopBorder
       = new CrossTabGridLineType(_columnLabelsTopBorder);

   /**
    * The enum for Column Labels Bottom Border.
    */
   public static final CrossTabGridLineType columnLabelsBottomBorder
       = new CrossTabGridLineType(_columnLabelsBottomBorder);

   /**
    * The enum for Column Labels Left Border.
    */
   public static final CrossTabGridLineType columnLabelsLeftBorder
       = new CrossTabGridLineType(_columnLabelsLeftBorder);

   /**
    * The enum for Column Labels Right Border.
    */
   public static final CrossTabGridLineType columnLabelsRightBorder
       = new CrossTabGridLineType(_columnLabelsRightBorder);

   /**
    * The enum for Cells Vertical Lines.
    */
   public static final CrossTabGridLineType cellsVerticalLines
       = new CrossTabGridLineType(_cellsVerticalLines);

   /**
    * The enum for Cells Horizontal Lines.
    */
   public static final CrossTabGridLineType cellsHorizontalLines
       = new CrossTabGridLineType(_cellsHorizontalLines);

   /**
    * The enum for Cells Bottom Border.
    */
   public static final CrossTabGridLineType cellsBottomBorder
       = new CrossTabGridLineType(_cellsBottomBorder);

   /**
    * The enum for Cells Right Border.
    */
   public static final CrossTabGridLineType cellsRightBorder
       = new CrossTabGridLineType(_cellsRightBorder);

   /**
    * The enum for Row Grand Total Cell.
    */
   public static final CrossTabGridLineType rowGrandTotalCell
       = new CrossTabGridLineType(_rowGrandTotalCell);

   /**
    * The enum for Row Grand Total Label.
    */
   public static final CrossTabGridLineType rowGrandTotalLabel
       = new CrossTabGridLineType(_rowGrandTotalLabel);

   /**
    * The enum for Column Grand Total Cell.
    */
   public static final CrossTabGridLineType columnGrandTotalCell
       = new CrossTabGridLineType(_columnGrandTotalCell);

   /**
    * The enum for Column Grand Total Label.
    */
   public static final CrossTabGridLineType columnGrandTotalLabel
       = new CrossTabGridLineType(_columnGrandTotalLabel);

   /**
    *
    * Constructor for CrossTabGridLineType.
    *
    * @param enumIndex
    */
   private CrossTabGridLineType(
         int enumIndex)
   {
      // Rejects negative indexes before any constant is built, so a bad index fails when the class
      // is first loaded rather than later.
      if (enumIndex < 0 || enumIndex > NLineTypesInCrosstabGridLineFormattingInfo)
      {
         throw new IndexOutOfBoundsException();
      }
      // This is the int code that value() returns and that toString and equality-by-code rely on;
      // it never changes once set.
      this.index = enumIndex;
   }

   /**
    * Create CrossTabGridLineType object from int.
    *
    * @param enumValue
    * @return CrossTabGridLineType object
    */
   public static CrossTabGridLineType from_int(
         int enumValue)
   {
      // Returns the shared constant rather than a new object, so results can be compared with ==
      // against the public constants. Every case label must match one of the _ constants above.
      switch (enumValue)
      {
         case _rowLabelsVerticalLines:
            return CrossTabGridLineType.rowLabelsVerticalLines;
         case _rowLabelsHorizontalLines:
            return CrossTabGridLineType.rowLabelsHorizontalLines;
         case _rowLabelsTopBorder:
            return CrossTabGridLineType.rowLabelsTopBorder;
         case _rowLabelsBottomBorder:
            return CrossTabGridLineType.rowLabelsBottomBorder;
         case _rowLabelsLeftBorder:
            return CrossTabGridLineType.rowLabelsLeftBorder;
         case _rowLabelsRightBorder:
            return CrossTabGridLineType.rowLabelsRightBorder;
         case _columnLabelsVerticalLines:
            return CrossTabGridLineType.columnLabelsVerticalLines;
         case _columnLabelsHorizontalLines:
            return CrossTabGridLineType.columnLabelsHorizontalLines;
         case _columnLabelsTopBorder:
            return CrossTabGridLineType.columnLabelsTopBorder;
         case _columnLabelsBottomBorder:
            return CrossTabGridLineType.columnLabelsBottomBorder;
         case _columnLabelsLeftBorder:
            return CrossTabGridLineType.columnLabelsLeftBorder;
         case _columnLabelsRightBorder:
            return CrossTabGridLineType.columnLabelsRightBorder;
         case _cellsVerticalLines:
            return CrossTabGridLineType.cellsVerticalLines;
         case _cellsHorizontalLines:
            return CrossTabGridLineType.cellsHorizontalLines;
         case _cellsBottomBorder:
            return CrossTabGridLineType.cellsBottomBorder;
         case _cellsRightBorder:
            return CrossTabGridLineType.cellsRightBorder;
         case _rowGrandTotalCell:
            return CrossTabGridLineType.rowGrandTotalCell;
         case _rowGrandTotalLabel:
            return CrossTabGridLineType.rowGrandTotalLabel;
         case _columnGrandTotalCell:
            return CrossTabGridLineType.columnGrandTotalCell;
         case _columnGrandTotalLabel:
            return CrossTabGridLineType.columnGrandTotalLabel;
         default :
            // Any code outside 0 to 19 throws. That includes 20, the count in
            // NLineTypesInCrosstabGridLineFormattingInfo, which is not itself a line type.
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * @return Integer value for the CrossTabGridLineType object.
    */
   public int value()
   {
      // For any constant c, from_int(c.value()) returns c itself.
      return index;
   }

   /**
    * @param value
    * @return CrossTabGridLineType object.
    */
   public static final CrossTabGridLineType from_string(
         String value)
   {
      // The enum string values are not translated so no localization required
      if (value.equals("rowLabelsVerticalLines"))
      {
         // Matching is exact and case-sensitive. A null value throws NullPointerException at the
         // first equals call, before any name is compared.
         return CrossTabGridLineType.rowLabelsVerticalLines;
      }

      if (value.equals("rowLabelsHorizontalLines"))
      {
         return CrossTabGridLineType.rowLabelsHorizontalLines;
      }

      if (value.equals("rowLabelsTopBorder"))
      {
         return CrossTabGridLineType.rowLabelsTopBorder;
      }

      if (value.equals("rowLabelsBottomBorder"))
      {
         return CrossTabGridLineType.rowLabelsBottomBorder;
      }

      if (value.equals("rowLabelsLeftBorder"))
      {
         return CrossTabGridLineType.rowLabelsLeftBorder;
      }

      if (value.equals("rowLabelsRightBorder"))
      {
         return CrossTabGridLineType.rowLabelsRightBorder;
      }

      if (value.equals("columnLabelsVerticalLines"))
      {
         return CrossTabGridLineType.columnLabelsVerticalLines;
      }

      if (value.equals("columnLabelsHorizontalLines"))
      {
         return CrossTabGridLineType.columnLabelsHorizontalLines;
      }

      if (value.equals("columnLabelsTopBorder"))
      {
         return CrossTabGridLineType.columnLabelsTopBorder;
      }

      if (value.equals("columnLabelsBottomBorder"))
      {
         return CrossTabGridLineType.columnLabelsBottomBorder;
      }

      if (value.equals("columnLabelsLeftBorder"))
      {
         return CrossTabGridLineType.columnLabelsLeftBorder;
      }

      if (value.equals("columnLabelsRightBorder"))
      {
         return CrossTabGridLineType.columnLabelsRightBorder;
      }

      if (value.equals("cellsVerticalLines"))
      {
         return CrossTabGridLineType.cellsVerticalLines;
      }

      if (value.equals("cellsHorizontalLines"))
      {
         return CrossTabGridLineType.cellsHorizontalLines;
      }

      if (value.equals("cellsBottomBorder"))
      {
         return CrossTabGridLineType.cellsBottomBorder;
      }

      if (value.equals("cellsRightBorder"))
      {
         return CrossTabGridLineType.cellsRightBorder;
      }

      if (value.equals("rowGrandTotalCell"))
      {
         return CrossTabGridLineType.rowGrandTotalCell;
      }

      if (value.equals("rowGrandTotalLabel"))
      {
         return CrossTabGridLineType.rowGrandTotalLabel;
      }

      if (value.equals("columnGrandTotalCell"))
      {
         return CrossTabGridLineType.columnGrandTotalCell;
      }

      if (value.equals("columnGrandTotalLabel"))
      {
         return CrossTabGridLineType.columnGrandTotalLabel;
      }

      // An unmatched name throws instead of returning null, so callers never receive a null line
      // type.
      throw new IndexOutOfBoundsException();
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      // These names must stay identical to the ones from_string accepts, so that
      // from_string(x.toString()) returns x for every constant.
      switch (index)
      {
         case _rowLabelsVerticalLines :
            return "rowLabelsVerticalLines"; //$NON-NLS-1$
         case _rowLabelsHorizontalLines :
            return "rowLabelsHorizontalLines"; //$NON-NLS-1$
         case _rowLabelsTopBorder :
            return "rowLabelsTopBorder"; //$NON-NLS-1$
         case _rowLabelsBottomBorder :
            return "rowLabelsBottomBorder"; //$NON-NLS-1$
         case _rowLabelsLeftBorder :
            return "rowLabelsLeftBorder"; //$NON-NLS-1$
         case _rowLabelsRightBorder :
            return "rowLabelsRightBorder"; //$NON-NLS-1$
         case _columnLabelsVerticalLines :
            return "columnLabelsVerticalLines"; //$NON-NLS-1$
         case _columnLabelsHorizontalLines :
            return "columnLabelsHorizontalLines"; //$NON-NLS-1$
         case _columnLabelsTopBorder :
            return "columnLabelsTopBorder"; //$NON-NLS-1$
         case _columnLabelsBottomBorder :
            return "columnLabelsBottomBorder"; //$NON-NLS-1$
         case _columnLabelsLeftBorder :
            return "columnLabelsLeftBorder"; //$NON-NLS-1$
         case _columnLabelsRightBorder :
            return "columnLabelsRightBorder"; //$NON-NLS-1$
         case _cellsVerticalLines :
            return "cellsVerticalLines"; //$NON-NLS-1$
         case _cellsHorizontalLines :
            return "cellsHorizontalLines"; //$NON-NLS-1$
         case _cellsBottomBorder :
            return "cellsBottomBorder"; //$NON-NLS-1$
         case _cellsRightBorder :
            return "cellsRightBorder"; //$NON-NLS-1$
         case _rowGrandTotalCell :
            return "rowGrandTotalCell"; //$NON-NLS-1$
         case _rowGrandTotalLabel :
            return "rowGrandTotalLabel"; //$NON-NLS-1$
         case _columnGrandTotalCell :
            return "columnGrandTotalCell"; //$NON-NLS-1$
         case _columnGrandTotalLabel :
            return "columnGrandTotalLabel"; //$NON-NLS-1$
         default:
            throw new IndexOutOfBoundsException();
      }
   }
}

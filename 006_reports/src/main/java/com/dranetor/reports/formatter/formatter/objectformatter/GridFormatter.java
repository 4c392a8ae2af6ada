/*
 * Formats a cross-tab grid: it keeps an ordered list of GridSection zones, renders them, and then,
 * when the cross-tab definition enables grid lines, draws border lines whose geometry comes from
 * the four compute methods. Each compute method reads styles and border lines from the
 * CrossTabObject definition and from a reference row or column child, and returns null when that
 * line should not be drawn. The zone list takes part in the other passes too: hit testing checks
 * it before the superclass, while visiting, writing and range updates run the superclass first and
 * then the zones.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.CrossTabBorder;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportElement;
import com.dranetor.reports.reportdefinition.RotationProperties;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * <Strong>A formatter for Report Grid objects.</Strong>
 * <p>
 * Draws the border lines around a report grid.
 * </p>
 *
 */

public class GridFormatter extends ContainerFormatter
{

   /**
    * Zones in insertion order; only GridSection instances are added, which getItem relies on when
    * it casts.
    */
   private List items = new ArrayList();


   GridFormatter(
      FormatState lastPage,
      FormatState container,
      CrossTabObject reportObject,
      ChangeContext changeContext)
      throws FormatException
   {
      super(
         lastPage,
         container,
         reportObject,
         changeContext);
   }


   /**
    * Add a zone to this grid
    *
    */
   void addItem(GridSection item)
   {
      // No null or duplicate check is made, so a zone added twice is rendered, hit-tested and
      // written twice.
      items.add(item);
   }


   /**
    * Get the count of zones in this grid.
    *
    * @return the number of zones in this grid.
    */
   public int getItemCount()
   {
      return items.size();
   }


   /**
    * Get a zone from this grid
    *
    * @param index the index of the zone to retrieve.
    *
    * @return a reference to the zone at that index.
    */
   public GridSection getItem(int index)
   {
      // An index outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException from the list.
      return (GridSection)items.get(index);
   }


   public void render(
         Graphics2D g2d,
         RenderContext renderContext)
      throws FormatException
   {
      // Zones are painted first so the border lines drawn below land on top of them; the
      // superclass render runs last.
      renderItems(g2d, renderContext, items);

      if(getReportDefinition().hasGridLines())
      {
         // Only the top line has an extra guard; the other three are always computed and each
         // skips itself by returning null.
         if(hasTopLine())
         {
            drawTopLine(g2d, renderContext);
         }
         drawBottomLine(g2d, renderContext);
         drawLeftLine(g2d, renderContext);
         drawRightLine(g2d, renderContext);
      }

      super.render(g2d, renderContext);
   }

  private CrossTabObject getReportDefinition()
  {
      ReportElement rDef = (ReportElement)this.getObjectDefinition();

      // The definition must be a CrossTabObject; every compute method reaches the definition
      // through this accessor.
      CrystalAssert.check(rDef instanceof CrossTabObject);

      return (CrossTabObject)rDef;
  }


    /**
     * draws a line above the column header labels
     */
  private void drawTopLine(
      Graphics2D g2d,
      RenderContext context)
  {
      // Top and right lines are drawn with drawLine, while bottom and left lines use
      // drawLineSegment.
      LineSpec spec = computeTopLine();
      if(spec != null)
      {
         ContainerFormatter.drawLine(g2d, spec);
      }
  }

  LineSpec computeTopLine()
  {
      CrossTabObject ctobj = this.getReportDefinition();
      CrossTabBorder.Location location =
                  CrossTabBorder.Location.COLUMN_GRAND_TOTAL_LABEL;

      // No top line unless the grand-total column label has a style, the definition is not
      // repeated, and there are at least two column children.
      if(ctobj.hasStyle(location)){
         if(ctobj.isRepeated()){
            return null;
         }
         if(getColumnChildCount() <= 1){
            return null;
         }

         // The reference column is the last child, or the first one when the definition is sorted;
         // if it is hidden the method returns null.
         CrossTabColumnFormatter lastColumn =
            (CrossTabColumnFormatter)getColumnChild(
                getColumnChildCount()-1);

         if(ctobj.isSorted()){
            lastColumn = (CrossTabColumnFormatter)getColumnChild(0);
         }

         CrystalAssert.check(lastColumn != null);

         if(lastColumn.isVisible())
         {
            RotationProperties lineSpec = ctobj.getBorder().getLine(location);

            int lineWidth = lineSpec.getWidth();

            int LeadingLabelSize =
               ctobj.getStyleValue(
                  CrossTabBorder.Location.ROW_HEADER_LEFT_BORDER);

            int leftCornerWidth =
               ctobj.getStyleValue(
                   CrossTabBorder.Location.COLUMN_LABELS_LEFT_BORDER);

            // The line starts past the row-header left border and the grid's border width, at the
            // reference column's y; when sorted it moves right by that column's size plus the line
            // width.
            TwipPoint desiredLeft =
              new TwipPoint(
                  LeadingLabelSize + getBorderMetrics().width,
                  lastColumn.getStartPoint().y);

            if(ctobj.isSorted()){
                desiredLeft =
                   desiredLeft.addXOffset(lastColumn.getSize() + lineWidth);
            }

            // The extent is the reference column's x minus the row-header border, the corner width
            // and the border width; a column at x 3000 with 200, 50 and 30 gives 3000 - 200 - 50 -
            // 30 = 2720.
            int lineExtent =
                lastColumn.getStartPoint().x - LeadingLabelSize -
                leftCornerWidth - getBorderMetrics().width;

            // This five-argument LineSpec gets zero as its third value and the column-labels left
            // border width as its fourth.
            return new LineSpec(
                desiredLeft,
                lineExtent,
                0,
                leftCornerWidth,
                lineSpec);
         }
      }

      return null;
  }

  /**
   * render the bottom line for this grid
   */
   private void drawBottomLine(
     Graphics2D g,
     RenderContext renderContext)
   {
       LineSpec spec = computeBottomLine();
       if(spec != null)
       {
           ContainerFormatter.drawLineSegment(g, spec);
       }
   }


   LineSpec computeBottomLine()
   {
       CrossTabObject ctobj = this.getReportDefinition();
       CrossTabBorder.Location location =
                   CrossTabBorder.Location.ROW_GRAND_TOTAL_CELL;

       // No bottom line unless the row grand-total cell has a style, the definition is not
       // clipped, and there are at least two row children.
       if(ctobj.hasStyle(location)){

          if(ctobj.isClipped()){
             return null;
          }
          if(this.getRowChildCount() <= 1){
             return null;
          }

          // The reference row is the last child, or the first one when grouped; a hidden row
          // yields null.
          CrossTabValueFormatter lastRow =
                  (CrossTabValueFormatter)getRowChild(
                       this.getRowChildCount()-1);

          if(ctobj.isGrouped()){
             lastRow = (CrossTabValueFormatter)getRowChild(0);
          }

          CrystalAssert.check(lastRow != null);

          if(lastRow.isVisible())
          {
              RotationProperties lineSpec = ctobj.getBorder().getLine(location);

              int lineWidth = lineSpec.getWidth();

              int horzLineThickness =
                 ctobj.getStyleValue(
                     CrossTabBorder.Location.ROW_LABELS_TOP_BORDER);

              // The line length is the reference row's size, and the two thickness values come
              // from the row-labels top border and cells bottom border styles.
              int maxWidth = lastRow.getSize();

              int desiredHeight =
                   ctobj.getStyleValue(
                       CrossTabBorder.Location.CELLS_BOTTOM_BORDER);

              // Starts at the reference row; when grouped it moves down by that row's height plus
              // the line width, so y 1200, height 300 and width 15 give y 1515.
              TwipPoint desiredLeft = lastRow.getStartPoint();

              if(ctobj.isGrouped()){
                  desiredLeft =
                     desiredLeft.addYOffset(lastRow.getHeight() + lineWidth);
              }

              // Unlike the top, left and right lines, this uses the six-argument LineSpec, with
              // false as its fifth value.
              return new LineSpec(
                  desiredLeft,
                  maxWidth,
                  horzLineThickness,
                  desiredHeight,
                  false,
                  lineSpec);
          }
       }
       return null;
   }


   /**
    * render the left line for this grid
    */
   private void drawLeftLine(
       Graphics2D g,
       RenderContext renderContext)
   {
       LineSpec spec = computeLeftLine();

       if(spec != null)
       {
           ContainerFormatter.drawLineSegment(g, spec);
       }
   }

   LineSpec computeLeftLine()
  {
      CrossTabObject ctobj = this.getReportDefinition();
      CrossTabBorder.Location location =
                  CrossTabBorder.Location.ROW_LABELS_LEFT_BORDER;

      if(ctobj.hasStyle(location))
      {
         // The left line needs a row-labels left border style, an unclipped definition and at
         // least two row children; the reference row is chosen as for the bottom line.
         if(ctobj.isClipped()){
            return null;
         }

         if(this.getRowChildCount() <= 1){
            return null;
         }

         CrossTabValueFormatter lastRow =
             (CrossTabValueFormatter)getRowChild(
                 this.getRowChildCount()-1);

         if(ctobj.isGrouped()){
             lastRow = (CrossTabValueFormatter)getRowChild(0);
         }

         CrystalAssert.check(lastRow != null);

         if(lastRow.isVisible())
         {
            RotationProperties lineSpec = ctobj.getBorder().getLine(location);

            int lineWidth = lineSpec.getWidth();

            int rightTrailingSize =
               ctobj.getStyleValue(
                   CrossTabBorder.Location.COLUMN_LABELS_BOTTOM_BORDER);

            int topBorderSize = ctobj.getStyleValue(
               CrossTabBorder.Location.COLUMN_LABELS_TOP_BORDER);

            TwipPoint startPoint = lastRow.getStartPoint();

            // The start x is the reference row's x, and the start y sits below the column-labels
            // top border and the grid's border height.
            TwipPoint desiredLeft =
               new TwipPoint(
                   startPoint.x,
                   topBorderSize + this.getBorderMetrics().height);

            if(ctobj.isGrouped()){
               desiredLeft =
                  desiredLeft.addYOffset(lastRow.getHeight() + lineWidth);
            }

            // The length is the reference row's y less both column-label borders and the border
            // height; a row at y 2000 with bottom border 40, top border 60 and border height 20
            // gives 2000 - 40 - 60 - 20 = 1880.
            int desiredHeight = startPoint.y - rightTrailingSize - topBorderSize -
                    this.getBorderMetrics().height;

            return new LineSpec(
                desiredLeft,
                desiredHeight,
                0,
                rightTrailingSize,
                lineSpec);
         }
      }

      return null;
  }


  /**
   * render the right line for this grid
   */
   private void drawRightLine(
      Graphics2D g,
      RenderContext renderContext)
  {
     LineSpec spec = computeRightLine();

     if(spec != null){
        ContainerFormatter.drawLine(g, spec);
     }
  }


   LineSpec computeRightLine()
  {
      CrossTabObject ctobj = this.getReportDefinition();

      CrossTabBorder.Location location =
                  CrossTabBorder.Location.COLUMN_LABELS_RIGHT_BORDER;

      if(ctobj.hasStyle(location))
      {
         // The right line needs a column-labels right border style, a non-repeated definition, at
         // least two column children and a visible reference column chosen as in computeTopLine.
         if(ctobj.isRepeated()){
            return null;
         }
         if(this.getColumnChildCount() <= 1){
            return null;
         }

         CrossTabColumnFormatter lastColumn =
                 (CrossTabColumnFormatter)getColumnChild(
                     this.getColumnChildCount()-1);

         if(ctobj.isSorted()){
            lastColumn = (CrossTabColumnFormatter)getColumnChild(0);
         }

         CrystalAssert.check(lastColumn != null);

         if(!lastColumn.isVisible()){
            return null;
         }

         RotationProperties lineSpec = ctobj.getBorder().getLine(location);

         int lineWidth = lineSpec.getWidth();

         // Starts at the reference column, shifted right by its size plus the line width when
         // sorted, and runs for that column's height.
         TwipPoint desiredLeft = lastColumn.getStartPoint();

         if(ctobj.isSorted()){
            desiredLeft =
               desiredLeft.addXOffset(lastColumn.getSize() + lineWidth);
         }

         // The two thickness values come from the column-labels left border and vertical cell-line
         // styles.
         int horzLineThickness =
                   ctobj.getStyleValue(
                       CrossTabBorder.Location.COLUMN_LABELS_LEFT_BORDER);

         int vertLineThickness =
             ctobj.getStyleValue(
                 CrossTabBorder.Location.CELLS_VERTICAL_LINES);

         int desiredHeight = lastColumn.getHeight();

         return new LineSpec(
               desiredLeft,
               desiredHeight,
               horzLineThickness,
               vertLineThickness,
               lineSpec);
         }

      return null;
  }

   boolean isGrid()
   {
      return true;
   }


   protected HitTestResult findHit(
      TwipPoint position,
      List context)
   {
      // A hit in any zone wins; the superclass search runs only when no zone matches.
      HitTestResult field = findInItems(items, position, context);
      if(field != null)
      {
         return field;
      }

      return super.findHit(position, context);
   }

    /**
     *
     * @param visitor
     * @throws EncapsulationException
     */
    public void accept(
       EncapsulationInfo visitor) throws EncapsulationException
    {
       // The superclass is visited before the zones, the same order writeData uses.
       super.accept(visitor);
       acceptItems(items, visitor);
    }


    /**
     * @param encapsulationContext
     * @param objectWriter
     * @throws ArchiveException
     * @throws EncapsulationException
     */
    void writeData(
        EncapsulationInfo encapsulationContext,
        ITslvOutputRecordArchive objectWriter)
       throws ArchiveException, EncapsulationException
    {
        // Superclass data is written before the zones, so this order fixes the layout of the
        // written record; reordering it changes the output.
        super.writeData(encapsulationContext, objectWriter);

        writeItems(items, encapsulationContext, objectWriter);
    }

    protected void updateRange(int count, int offset)
    {
        // The superclass range is shifted first, then every zone is shifted by the same count and
        // offset.
        super.updateRange(count, offset);

        shiftItems(items, count, offset);
    }

    protected void applyRange(int count, int offset)
    {
        // Mirrors updateRange: the superclass range is applied before the zones' ranges.
        super.applyRange(count, offset);

        applyItemRange(items, count, offset);
    }
}

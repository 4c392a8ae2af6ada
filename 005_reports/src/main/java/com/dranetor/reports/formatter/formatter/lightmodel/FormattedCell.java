/*
 * Places a report object on a grid of content lines and columns. buildColumns builds the column
 * map from boundaries plus a default width and then calls layout. layout shifts the location by
 * the given offsets, snaps it to a line through computeOffset and to a column through
 * snapToColumn, then widens the cell to the next column boundary in extendColumns. Line maps are
 * keyed by vertical offset and column maps by left edge; the full maps are shared by reference
 * with callers and clones, while lines and columns hold narrowed views recomputed from the current
 * location. placeLine inserts or merges a ContentLine, pushing and renumbering later lines.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMCellContents;
import com.dranetor.reports.formattedcontentmodel.IFCMCellInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMContentColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMContentLine;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutItemList;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

class FormattedCell implements IFCMCellInfo, IFCMCellContents, Cloneable
    {
        /**
         * Lines of allLines inside this cell's vertical span, keyed by offset; layout sets the
         * whole map here, and getLineContents and getCellContents replace it with a sub-map view.
         */
        protected SortedMap lines = new TreeMap();
        /**
         * Full line map keyed by vertical offset; layout stores the caller's map here and clone
         * shares the same reference, so changes made through one cell are seen by its clones.
         */
        protected SortedMap allLines = new TreeMap();
        /**
         * Columns this cell spans, keyed by left edge; buildColumns fills it before layout and
         * extendColumns narrows it to the columns from location.x up to the closing boundary.
         */
        protected SortedMap columns =  new TreeMap();
        /**
         * Full column map; extendColumns appends generated columns here when the cell reaches past
         * the last existing column.
         */
        protected SortedMap allColumns =  new TreeMap();
        protected int cellRow = 0;
        protected int cellColumn = 1;
        protected int columnIndex = 0;
        protected int columnCount = 1;
        boolean dirty = false;
        /**
         * Cleared by computeOffset when the cell joins a row taller than itself; otherwise only
         * changed through setNewFlag.
         */
        boolean newFlag = true;
        /**
         * Size after snapping; starts as the source object's size, and extendColumns widens it to
         * the next column boundary, so it can differ from getSize.
         */
        TwipSize cellSize = TwipSize.ZERO_SIZE;
        /**
         * Total downward push applied while snapping and placing lines; both computeOffset and
         * placeLine add to it.
         */
        protected int verticalOffset = 0;
        /**
         * Starts as the layout argument and is replaced by the distance from origin when the
         * snapped location ends up right of it.
         */
        protected int horizontalOffset = 0;
        /**
         * Holds the last computeOffset result, how far the cell reaches past the next line, or the
         * shift that placeLine applied.
         */
        protected int lineOffset = 0;
        /**
         * Grows by the width gained when extendColumns makes the cell wider than its source
         * object; layout adds to it rather than resetting it.
         */
        protected int overflow = 0;
        /**
         * Used as the snapping tolerance for lines and columns, and as the margin trimmed from the
         * bottom and right edges when the line and column views are narrowed.
         */
        protected int rowHeight = 100;
        /**
         * Static, so one value serves every cell: buildColumns overwrites it, and extendColumns
         * and snapToColumn use it as the width of generated columns.
         */
        public static int columnWidth = 1000;

        FormatNode sourceObject;
        ScreenPoint location = ScreenPoint.ZERO;
        /**
         * Kept as the starting point so layout can measure how far snapping moved the cell to the
         * right.
         */
        ScreenPoint origin = ScreenPoint.ZERO;
        boolean visible = true;
        boolean enabled = true;
        protected final ILoggerService logger;



          /**
           * Creates a FormattedCell
           * @param sourceObject the FormatNode that is being represented by this surrogate object
           * @param location the location where the object must be placed
           */
        FormattedCell(FormatNode sourceObject,
                              ScreenPoint location, ILoggerService log)
          {
            this.location = location;
            this.origin = location;
            this.sourceObject = sourceObject;
            // A null source leaves cellSize at zero, but getSize, getObjectName and most other
            // queries dereference sourceObject and would then throw.
            if (this.sourceObject != null)
            {
                this.cellSize = sourceObject.getSize();
            }

            logger = log;

            // The logger must not be null; checking the level first avoids building the message
            // string when debug output is off.
            if (logger.isEnabled(LogLevel.DEBUG))
            {
                logger.logDebugMessage(logger.getSharedStringBuffer().clear().
                                                  append("FCM object info: position: x = ").
                                                  append(location.x).append(", y = ").append(location.y));
            }
          }

          /**
           * Creates a duplicate copy of this cell
           * @return object reference to the clone object
           * @throws CloneNotSupportedException if clone could not be made
           */
          public Object clone() throws CloneNotSupportedException
          {
            // super.clone copies every field by reference; the lines below keep the full line and
            // column maps shared with the original but give the clone its own point and size
            // instances.
            FormattedCell fcm = (FormattedCell) super.clone();
            fcm.allLines = this.allLines;
            fcm.allColumns = this.allColumns;
            fcm.cellRow = this.cellRow;
            fcm.cellColumn = this.cellColumn;
            fcm.columnIndex = this.columnIndex;
            fcm.columnCount = this.columnCount;
            fcm.sourceObject = this.sourceObject;
            fcm.origin = new ScreenPoint(this.origin.x, this.origin.y);
            fcm.location = new ScreenPoint(this.location.x, this.location.y);
            fcm.cellSize = new TwipSize(this.cellSize.cx, this.cellSize.cy);
            // Recomputes the clone's line and column views from its copied location, replacing the
            // views copied by super.clone whenever the shared maps are non-empty.
            fcm.getCellContents();
            return fcm;
          }

          public void setVisible(boolean flag)
          {
            visible = flag;
          }

          public boolean isOverflowing()
          {
            return false;
          }

          /**
           * Always returns <code>this</code> object<br>
           * @return the object info buffer as an object reference
           */
          public IFCMObjectContents getObjectContents()
          {
            // For a FormatterObject the contents are built first, which requires sourceObject to
            // be a LayoutItemList, or the cast throws ClassCastException.
            if (this instanceof FormatterObject)
                ((FormatterObject) this).buildContents((LayoutItemList) sourceObject);
            return this;
          }

          /**
           * Gets the name of the object associated with this cell. Always returns the name of the surrogate object
           * @return the name of the object
           */
          public String getObjectName()
          {
            return this.sourceObject.getObjectName();
          }

          /**
           * Lays out this cell on the specified lines and columns
           * @param _lines source lines
           * @param _columns source columns
           * @param _rowHeight row height to use for layout
           * @param _verticalOffset vertical offset of the cell
           * @param _horizontalOffset horizontal offset of the cell
           * @return <code>this</code> as line contents
           */
          public IFCMLineContents layout(SortedMap _lines, SortedMap _columns,
                                         int _rowHeight, int _verticalOffset,
                                         int _horizontalOffset)
          {
            // A null map keeps the previously stored map, so layout can run again with only a new
            // row height or new offsets.
            if (_lines != null)
            {
                lines = _lines;
                allLines = _lines;
            }
            if (_columns != null)
            {
                allColumns = _columns;
                columns = _columns;
            }
            rowHeight = _rowHeight;
            verticalOffset = _verticalOffset;
            horizontalOffset = _horizontalOffset;

            // Offsets are added to the current location, not to the origin, so each layout call
            // moves the cell further by the given amounts.
            location = new ScreenPoint(location.x + horizontalOffset, location.y + verticalOffset);
            // Snapping must come before extendColumns, because the column widening measures from
            // the snapped x.
            lineOffset = computeOffset(_lines, _columns, rowHeight);
            extendColumns(_columns, rowHeight);
            // Example: an origin x of 500 snapped to 1000 gives horizontalOffset 500, replacing
            // the passed offset; a move to the left leaves the passed offset unchanged.
            if (location.x > origin.x)
              horizontalOffset = location.x - origin.x;

            // Example with columns every 1000 and row height 100: a source 800 wide snapped to x
            // 2000 closes at column 3000, so cellSize.cx becomes 1000 and overflow grows by 200.
            if (cellSize.cx > getSize().cx)
              overflow += cellSize.cx - getSize().cx;
            return this;
          }

           /**
           * Places a line in the set of lines.
           * @param line line
           * @param shift flag that indicates whether this line must create new space for itself
           */
          protected void placeLine(ContentLine line, int tolerance, boolean shift)
          {
            Integer key = new Integer(line.getYOffset());
            int t = 0;

            // The lower search bound is yOffset minus tolerance only when that stays positive;
            // otherwise the search starts at the line's own offset.
            if (tolerance < line.getYOffset())
                t = tolerance;

            // An existing line keyed in [y - t, y + tolerance) absorbs the new one, and the last
            // such key wins. Example: lines at 480 and 520, a new line at 500 and tolerance 100
            // give the range [400, 600), so the new line merges into 520.
            SortedMap temp = lines.subMap(new Integer(line.getYOffset() - t),
                                     new Integer(line.getYOffset() + tolerance) );
            if (temp.size() > 0)
                key = (Integer)temp.lastKey();
            else
                key = new Integer(line.getYOffset());
              // Non-null only when merging; lines before key give the line number, and lines from
              // key + tolerance onward are the ones that may be shifted.
              ContentLine temp1 = (ContentLine)lines.get(key);
              int lineNo = 0;
              boolean renumber = false;
              SortedMap headMap = lines.headMap(key);
              SortedMap tailMap = lines.tailMap(new Integer(key.intValue() + tolerance));
              Integer headKey = null;
              Integer tailKey = null;
              ContentLine firstLine = null;

              if (!headMap.isEmpty())
              {
                  headKey = (Integer)headMap.lastKey();
                  firstLine = (ContentLine)headMap.get(headKey);
                  // Line numbers run consecutively in key order, so the new line takes the number
                  // after the previous line's.
                  lineNo = firstLine.getLineNo() + 1;
              }
                //compact and merge any lines that are sufficiently close to each other
              if (temp1 == null)
                  renumber = true;
                  // An overlap into the next line pushes every later line down. Example: key 500,
                  // height 300 and next line at 700 give lineOffset 100, so the later lines move
                  // to 800 and beyond; a new line's followers are renumbered in the same pass,
                  // which is why renumber is then cleared.
                  if (shift && !tailMap.isEmpty())
                {
                  tailKey = (Integer)tailMap.firstKey();
                  lineOffset = key.intValue() + line.getHeight() - tailKey.intValue();
                  if (lineOffset > 0)
                  {
                      shiftLines(tailMap, lineOffset, renumber, lineNo + 1);
                      renumber = false;
                      verticalOffset += lineOffset;
                  }
                }

              // Merging copies the new line's data and colour cells into the existing line and
              // keeps the larger height; the line map itself is left unchanged.
              if (temp1 != null)
                {
                  for (int index = 0; index < line.getDataCellCount(); index++)
                      temp1.addCell(line.getDataCellByIndex(index), false);

                  for (int index = 0; index < line.getColourCellCount(); index++)
                      temp1.addCell(line.getColourCellByIndex(index), false);

                  if (temp1.getHeight() < line.getHeight())
                      temp1.setHeight(line.getHeight());
                }else
                {
                    if (!headMap.isEmpty())
                    {
                        // The previous line is cut so that it ends where the new line begins.
                        firstLine.setHeight(key.intValue() - headKey.intValue());// could truncate cells here!
                        int i;
                        int oldCellHeight;
                        //extend cells that overlap this row
                        for (i = 0; i < firstLine.getColourCellCount(); i++)
                        {
                            FormattedCell cell = (FormattedCell)firstLine.getColourCellByIndex(i);
                            // A colour cell of the previous line is also added to the new line
                            // when its bottom (its first line's offset plus its height) passes the
                            // new line's top and reaches at least the new line's bottom, provided
                            // the new line has height.
                            oldCellHeight = ((ContentLine)cell.getFirstLine()).getYOffset() + cell.getCellSize().cy;
                            if (oldCellHeight > line.getYOffset() && (oldCellHeight >= line.getYOffset() + line.getHeight()) &&
                                             line.getHeight() > 0)
                                line.addCell(cell);
                        }
                    }
                  //insert line
                    if (!tailMap.isEmpty())
                    {
                        tailKey = (Integer)tailMap.firstKey();
                        ContentLine firstMappedLine = (ContentLine)tailMap.get(tailKey);
                        // A line without height takes the gap up to the next line.
                        if (line.getHeight() == 0)
                            line.setHeight(tailKey.intValue() - key.intValue());

                        // Renumbering is still needed here only when no shift has already
                        // renumbered the later lines.
                        if (renumber)
                          renumberLines(tailMap, lineNo + 1);
                    }
                    line.setLineNo(lineNo);
                    lines.put(key, line);
                }
          }

          /**
           * Snaps the location of this cell to the nearest suitable line and column.
           * @return the overlap of this cell with the next line
           */
          protected int computeOffset(SortedMap _lines, SortedMap _columns, int tolerance)
          {
            int result = 0;

            // With no lines, only the column snap applies and there is no overlap to report.
            if (_lines == null)
            {
                location = new ScreenPoint(snapToColumn(_columns, location.x, tolerance), location.y);
                return 0;
            }
            // Lines starting before y + tolerance are candidates for the row the cell joins; the
            // first line at or after that point is the next line, and result is how far the cell's
            // bottom reaches past it.
            SortedMap headMap = _lines.headMap(new Integer(location.y + tolerance));
            SortedMap tailMap = _lines.tailMap(new Integer(location.y + tolerance));
            Integer firstKey = null;
            Integer lastKey = null;
            if (!tailMap.isEmpty())
            {
                firstKey = (Integer)tailMap.firstKey();
                result = location.y + this.getSize().cy - firstKey.intValue();
            }
            if (!headMap.isEmpty())
            {
                lastKey = (Integer)headMap.lastKey();
            }
            // is this first line?
            if (lastKey == null)
            {
                // With no earlier line, the cell keeps its y and only its x is snapped.
                int x = snapToColumn(_columns, location.x, tolerance);
                location = new ScreenPoint(x, location.y);
                return result;
            }

            ContentLine lastLine = (ContentLine)_lines.get(lastKey);
            if (lastLine == null)
                return result;
            // An earlier line with no data cells or no height is joined only when its top lies
            // within tolerance of the cell; the overlap is then recomputed from the moved y.
            if (lastLine.getDataCellCount() == 0 || lastLine.getHeight() == 0)
              {
                if (Math.abs(lastKey.intValue() - location.y) > tolerance)
                {
                    location =  new ScreenPoint(snapToColumn(_columns, location.x, tolerance), location.y);
                }
                else
                {
                    int x = snapToColumn(_columns, location.x, tolerance);
                    location = new ScreenPoint(x, lastKey);
                    if (firstKey != null)
                        result = location.y + this.getSize().cy - firstKey.intValue();
                }
              }else
              {
                //are we in last line?
                SortedMap mapToEnd = null;
                // Lines from the earlier line's bottom onward; key is the first of them, or the
                // cell's own bottom when none follow, and acts as the next line for the overlap.
                mapToEnd = _lines.tailMap(new Integer(lastKey.intValue() + lastLine.getHeight()));
                Integer key = null;
                ContentLine candidateLine = null;
                if (!mapToEnd.isEmpty())
                {
                    key = (Integer)mapToEnd.firstKey();
                    candidateLine = (ContentLine)_lines.get(key);
                }else
                {
                    key = new Integer(location.y + getSize().cy);
                }
                float candidateScore, previousScore;

                // Both scores are distances in cell heights, to the earlier line's bottom and to
                // its top. Example: a line at 1000 with height 200 and a cell at 1150 with height
                // 100 give 0.5 against 1.5, so the cell moves down: it ends past 1200,
                // verticalOffset grows by 50, and y becomes 1200.
                candidateScore = Math.abs((float)lastLine.getHeight() + lastKey.intValue() - location.y) / getCellSize().cy;
                previousScore = Math.abs((float)location.y - lastKey.intValue()) / getSize().cy;
                if (candidateScore <= previousScore)
                {
                    int t;
                    if (location.y < lastKey.intValue() + lastLine.getHeight())
                    {
                        if (location.y + getCellSize().cy > lastKey.intValue() + lastLine.getHeight())
                          t = lastKey.intValue() + lastLine.getHeight() - location.y;
                        else
                          t = getCellSize().cy;
                        verticalOffset += t;
                        location = new ScreenPoint(location.x, lastKey.intValue() + lastLine.getHeight());
                    }
                    // The recursion sees only the lines from the earlier line's bottom onward, so
                    // the same rules then apply one row down.
                    return computeOffset(mapToEnd, _columns, tolerance);
                }
                // if this is not a report object, goto next line
                if (!(this instanceof IFCMReportObject))
                {
                    int x = snapToColumn(_columns, location.x, tolerance);
                    location = new ScreenPoint(x, location.y);
                    return result;
                }

            //if it is, can it fit into this row?
                if (canFitLine(lastLine, _columns, location.x, tolerance))
                {
                    if (lastLine.getHeight() > getCellSize().cy)
                        newFlag = false;

                    location = new ScreenPoint(location.x, lastKey.intValue());
                    result = lastKey.intValue() + this.getCellSize().cy - key.intValue();
                }else
                //can't fit here,goto next line
                {
                    // The push stops at the earlier line's bottom when the cell crosses it;
                    // otherwise it is a full cell height.
                    int t;
                    if (location.y + getCellSize().cy > lastKey.intValue() + lastLine.getHeight())
                        t = lastKey.intValue() + lastLine.getHeight() - location.y;
                    else
                        t = getCellSize().cy;
                    verticalOffset += t;
                    location = new ScreenPoint(location.x, lastKey.intValue() + lastLine.getHeight());
                    result = computeOffset(mapToEnd, _columns, tolerance);
                }
            }
            return result;
          }

          /**
           * Gets the vertical offset of content from starting position
           * @return integer vertical offset
           */
          public int getVerticalOffset()
          {
            return verticalOffset;
          }

          /**
           * Gets the horizontal offset of the whole cell, taking columns into account
           * @return integer horizontal offset
           */
          public int getHorizontalOffset()
          {
            return horizontalOffset;
          }

          public int getOverflow()
          {
            return overflow;
          }

          /**
           * Shifts lines by an offset. Optionally, renumbers lines
           * @param dest source container
           * @param offset the offset to apply to line position
           * @param renumber flag that indicates whether lines must be renumbered
           * @param firstLine renumbering base
           */
          protected void shiftLines(SortedMap dest, int offset,
                                           boolean renumber, int firstLine)
          {

            // Lines move from the highest key down, so moving one never overwrites the entry of a
            // line not yet moved; with renumber, each line gets firstLine plus its index in key
            // order.
            Object[] lines = dest.values().toArray();
            for (int index = lines.length - 1; index >= 0; index--)
              {
                ContentLine line = (ContentLine)lines[index];
                int oldKey = line.getYOffset();
                line.setYOffset(oldKey + offset);
                if (renumber)
                  {
                    line.setLineNo(firstLine + index);
                  }
                dest.remove(new Integer(oldKey));
                dest.put(new Integer(oldKey + offset), line);

              }

          }

          /**
           * Renumbers line contents. Makes no checks.
           * @param dest source container
           * @param lineNo the base number to apply
           */
          protected void renumberLines(SortedMap dest, int lineNo)
          {
            // Numbers rise by one from lineNo in the key order of dest; when dest is a view, only
            // the lines inside it change.
            Iterator it = dest.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry me = (Map.Entry)it.next();
                ((ContentLine)me.getValue()).setLineNo(lineNo);
                lineNo++;
            }
          }

          /**
           * Adds columns up to the right edge of this cell and sets the cell size and columns it spans
           * @param _columns source columns
           * @param rowHeight tolerance used to find the closing column
           */
          protected void extendColumns(SortedMap _columns, int rowHeight)
          {
            if (_columns == null)
                return;
            // The closing column is the first one starting at or after the cell's right edge less
            // rowHeight, so a column starting within rowHeight before that edge closes the cell.
            SortedMap tailMap = _columns.tailMap(new Integer(location.x + getCellSize().cx - rowHeight));
            Integer lastKey = null;
            if (tailMap.isEmpty())
            {
                // With no column that far right, columns of the static width are generated after
                // the last one until the right edge is covered; the boundary after them closes the
                // cell but is not added. This path needs a non-empty map, because lastKey throws
                // NoSuchElementException on an empty one.
                int key = ((Integer)_columns.lastKey()).intValue() + columnWidth;
                int columnNo = _columns.size();
                while (key < location.x + getCellSize().cx)
                {
                   ContentColumn column = new ContentColumn(key, columnWidth);
                   allColumns.put(new Integer(key), column);
                   column.setColumnNo(columnNo);
                   columnNo++;
                   key += FormattedCell.columnWidth;
                }
                lastKey = new Integer(key);
            }else
               lastKey = (Integer)tailMap.firstKey();
            // Example: columns at 0 and 1000, width 1000, a cell at x 1000 with cx 2500 and row
            // height 100: columns 2000 and 3000 are added, the cell closes at 4000, cellSize.cx
            // becomes 3000, and the span covers 1000, 2000 and 3000 when allColumns is the same
            // map as _columns, as it is after layout.
            cellSize = new TwipSize(lastKey.intValue() - location.x, getCellSize().cy);
            columns = _columns.subMap(new Integer(location.x),lastKey);
            // An empty span keeps the previous columnCount.
            if (!columns.isEmpty())
                columnCount = columns.size();
          }

          /**
           * Snaps the specified coordinate to the nearest column boundary
           * @param x horizontal coordinate
           * @return the new 'snapped' coordinate value
           */
          protected int snapToColumn(SortedMap _columns, int x, int tolerance)
          {
            int result = x;
            if (_columns != null && _columns.size() > 0)
            {
                // The left candidate is the last column starting before x + tolerance and the
                // right candidate is the first starting at or after x; whichever is nearer wins,
                // measured in widths of the left column, and ties go to the right one.
                SortedMap headMap = _columns.headMap(new Integer(x + tolerance));
                SortedMap tailMap = _columns.tailMap(new Integer(x));
                Integer firstKey = null;
                Integer lastKey = null;
                // Beyond the last column, generated columns go into the columns field rather than
                // _columns, and the right candidate becomes the boundary after the generated run.
                if (tailMap.isEmpty())
                {
                    int key = ((Integer)_columns.lastKey()).intValue() + columnWidth;
                    int columnNo = _columns.size();
                    while (key < location.x + getCellSize().cx)
                    {
                        ContentColumn column = new ContentColumn(key, columnWidth);
                        columns.put(new Integer(key), column);
                        column.setColumnNo(columnNo);
                        columnNo++;
                        key += columnWidth;
                    }
                    firstKey = new Integer(key);
                    headMap = _columns.headMap(new Integer(x + tolerance));
                }else
                   firstKey =  (Integer)tailMap.firstKey();

                if (!headMap.isEmpty())
                    lastKey = (Integer)headMap.lastKey();
                // x comes back unchanged when no column starts before x + tolerance.
                if (firstKey == null || lastKey == null)
                  return result;
                IFCMContentColumn column = (IFCMContentColumn)_columns.get(lastKey);
                float gap = (float)firstKey.intValue() - x;
                float gapWidth = gap / column.getWidth();
                gap = (float)x - lastKey.intValue();
                float headGapWidth = gap / column.getWidth();
                // Example: columns at 0, 1000 and 2000, x 1300 and tolerance 100: the left column
                // 1000 is 0.3 widths away and the right column 2000 is 0.7, so 1000 is chosen; an
                // x of 950 finds column 1000 on both sides and snaps to it.
                if (gapWidth > headGapWidth)
                  result = lastKey.intValue();
                else
                  result = firstKey.intValue();
            }
            return result;
          }

          /**
           * Evaluates whether or not the specified line can fit on the same row, snapped to the specified left boundary
           * @param line the candidate line
           * @param x the left boundary to use
           * @return True if line will fit, else False
           */
          public boolean canFitLine(ContentLine line, SortedMap _columns, int x, int tolerance)
          {
           // Only a true result moves location; the line's cells are keyed by their left edge.
           int left = snapToColumn(_columns, x, tolerance);
           SortedMap cells = line.getCells();
           SortedMap headMap = cells.headMap(new Integer(left + tolerance));
           IFCMCellInfo cell = null;
           IFCMCellInfo nextCell = null;
           Integer firstKey = null;
           Integer lastKey = null;
           if (!headMap.isEmpty())
              lastKey = (Integer)headMap.lastKey();
           // The cell starting last before left + tolerance is the neighbour on the left.
           if (lastKey != null)
           {//are we on this cell?
            cell = (IFCMCellInfo)cells.get(lastKey);
            // When the left edge is at or past that neighbour's right edge, the cell fits if no
            // cell starts within its width plus tolerance. Example: cells at 0 (1000 wide) and
            // 2500, left 1000, width 800 and tolerance 100: nothing starts in [1000, 1900), so the
            // cell is placed at 1000.
            if (left >= lastKey.intValue() + cell.getCellSize().cx)
            {//left boundary to the right of this cell
             //is cell next in sequence?
               SortedMap tailCells = cells.subMap(new Integer(left),
                                                                new Integer(left + getSize().cx + tolerance));
               if (tailCells.isEmpty())
               {//cell is next in sequence
                 location = new ScreenPoint(left, location.y);
                 return true;
               }else
               {//cell is not next in sequence, so we know that left boundary is after cell boundary
                 firstKey = (Integer)tailCells.firstKey();
                 nextCell = (IFCMCellInfo)cells.get(firstKey);
                 float gap = (float)left + this.getSize().cx - firstKey.intValue();
                 float gapWidth1 = Math.abs(gap) / getSize().cx;
                 gap = (float)firstKey.intValue() - left;
                 float gapWidth2 = Math.abs(gap) / getSize().cx;
                 // When the following cell overlaps less than the gap to it, the cell is retried
                 // right-aligned against that cell's left edge, then snapped, and it fits only if
                 // it still clears the left neighbour.
                 if (gapWidth1 < gapWidth2)
                 {
                     left = snapToColumn(_columns, Math.abs(firstKey.intValue() - getCellSize().cx), tolerance );
                     if (left >= lastKey.intValue() + cell.getCellSize().cx)
                     {//cell fits in row.
                        location = new ScreenPoint(left, location.y);
                        return true;
                     }else
                         return false;
                 }else
                 return false;
               }
            }else
            {//left boundary to the left of this cell. Need to find next cell
             // The left edge is inside the neighbour: the test fails when the part of the
             // neighbour right of left is at least the part left of it; otherwise, if this cell
             // reaches past the neighbour, the test repeats from the neighbour's right edge.
             float headOverlap = (float)lastKey.intValue() + cell.getSize().cx - left;
             float headOverlapWidth = Math.abs(headOverlap) / getSize().cx;
             float tailOverlap = (float)left - lastKey.intValue();
             float tailOverlapWidth =  Math.abs(tailOverlap) / getSize().cx;
             if (headOverlapWidth >= tailOverlapWidth)
                 return false;
             else
             if (left + getSize().cx > lastKey.intValue() + cell.getCellSize().cx)
                return canFitLine(line, _columns, lastKey.intValue() + cell.getCellSize().cx, tolerance);
             else
               return false;
            }
           }else
           {//to the left of next cell boundary
              // With no left neighbour, the cell fits when no cell starts between left + tolerance
              // and its right edge, and the result is false otherwise.
              SortedMap tailCells = cells.subMap(new Integer(left + tolerance),
                                                               new Integer(left + getSize().cx ));
              if (tailCells.isEmpty())
              {//cell is not blocked
                 location = new ScreenPoint(left, location.y);
                 return true;
              }else
              {//cell is blocked

                 firstKey = (Integer)tailCells.firstKey();
                 nextCell = (IFCMCellInfo)cells.get(firstKey);
                 float gap = (float)left + this.getSize().cx - firstKey.intValue();
                 float gapWidth1 = Math.abs(gap) / getSize().cx;
                 gap = (float)firstKey.intValue() - left;
                 float gapWidth2 = Math.abs(gap) / getSize().cx;
              }
           }
           return false;
          }

          /**
           * Builds the columns from the specified boundaries, fills the rest of the object width with columns of the
           * specified width and lays out this cell on them.
           */
          public IFCMCellContents buildColumns(SortedMap _lines, int[] _columns,
                                               int _columnWidth, int _rowHeight)
          {
            int key, columnNo;
            // This writes the single static width, so every cell uses the width from the most
            // recent call.
            columnWidth = _columnWidth;
            // clear acts on whatever map columns refers to; after an earlier layout that is a view
            // of the shared column map, so those entries leave the shared map too.
            columns.clear();
            key = 0;
            columnNo = 0;
            if (_columns != null)
            {
                // n boundaries give n - 1 columns numbered from 0, each as wide as the gap to the
                // next boundary; key ends on the last boundary.
                for (int index = 0; index < _columns.length - 1; index++)
                {
                   ContentColumn column = new ContentColumn(_columns[index], _columns[index + 1]- _columns[index]);
                   columns.put(new Integer(_columns[index]), column);
                   column.setColumnNo(columnNo);
                   columnNo++;
                   key = _columns[index + 1];
                }
            }
            // Columns of the given width then fill up to the source object's width. Example:
            // boundaries 0, 500 and 1200, width 1000 and a source 3000 wide give columns at 0
            // (500), 500 (700), 1200 and 2200, numbered 0 to 3.
            while (key < sourceObject.getSize().width)
            {
                ContentColumn column = new ContentColumn(key, _columnWidth);
                columns.put(new Integer(key), column);
                column.setColumnNo(columnNo);
                key += _columnWidth;
                columnNo++;
            }
            FormattedCell.columnWidth = _columnWidth;
            // Layout runs with zero offsets on the new column map; a null _lines keeps the stored
            // lines.
            layout(_lines, columns, _rowHeight, 0, 0);
            return this;
          }

          public FormattedObjectType getObjectType()
          {
            return FormattedObjectType.unknown;
          }


          public ScreenPoint getLocation()
          {
            // Returns a new point on each call, unlike getOrigin, which returns the stored
            // instance.
            int x = location.x;
            int y = location.y;
            return new ScreenPoint(x,y);
          }

          public ScreenPoint getOrigin()
          {
            return origin;
          }

          public void setLocation(ScreenPoint location)
          {
            this.location = location;
          }

          public void moveTo(ScreenPoint location)
          {
            // Unlike setLocation, this also refreshes the lines view for the new position.
            this.location = location;
            this.getLineContents();
          }

          public TwipSize getSize()
          {
            // The source object's own size; getCellSize gives the size after column widening.
            return sourceObject.getSize();
          }

          public TwipSize getCellSize()
          {
            return cellSize;
          }

          public void setCellSize(TwipSize size)
          {
            cellSize = size;
          }

          public TwipSize getFullSize()
          {
            return sourceObject.getFullSize();
          }

          /**
           * A cell reports no contained objects, and the count methods below return zero to match.
           */
          public IFCMObjectInfo getContainedObjectByIndex(int index)
          {
            return null;
          }

          public int getContainedObjectCount()
          {
            return 0;
          }

          public int getContainerLevelObjectCount()
          {
            return 0;
          }

          public IFCMObjectInfo getContainerLevelObjectByIndex(int index)
          {
            return null;
          }

          public IFCMObjectInfo getObjectInfo()
          {
            return this;
          }

          public IFCMLineContents getLineContents()
          {
            // The view runs from y to y plus the cell height, less rowHeight when the cell is
            // taller than a row, so a line starting in the cell's last row is left out. Example: y
            // 1000, height 300 and row height 100 give lines starting in [1000, 1200). With an
            // empty map, lines is left as it was.
            if (allLines.size() > 0)
            {
                int t = 0;
                if (rowHeight < getCellSize().cy)
                    t = rowHeight;
                lines = allLines.subMap(new Integer(location.y), new Integer(location.y + getCellSize().cy - t));
            }
            return this;
          }

          public IFCMCellContents getCellContents()
          {
            if (allLines.size() > 0)
            {
                int t = 0;
                if (rowHeight < getCellSize().cy)
                    t = rowHeight;
                lines = allLines.subMap(new Integer(location.y), new Integer(location.y + getCellSize().cy - t));
            }
            // Columns are narrowed the same way, using the cell width.
            if (allColumns.size() > 0)
            {
                int t = 0;
                if (rowHeight < getCellSize().cx)
                    t = rowHeight;
                columns = allColumns.subMap(new Integer(location.x), new Integer(location.x + getCellSize().cx - t));
            }
            return this;
          }

          public int getContentLineCount()
          {
            return lines.size();
          }

          public IFCMContentLine getContentLineByIndex(int index)
          {
            // The index is a position in key order; each call copies the values to an array, and a
            // negative index throws ArrayIndexOutOfBoundsException.
            if (index < lines.size())
              return (IFCMContentLine)lines.values().toArray()[index];
            else
              return null;
          }

          public int getContentColumnCount()
          {
            return columns.size();
          }

          public IFCMContentColumn getContentColumnByIndex(int columnNo)
          {
            if (columnNo < columns.size())
              return (IFCMContentColumn)columns.values().toArray()[columnNo];
            else
              return null;
          }

          public int getStartLineNumber()
          {
            Integer firstKey = null;
            // -1 means the cell currently covers no line.
            if (lines.size() > 0)
              {
                firstKey = (Integer)lines.firstKey();
                ContentLine firstLine = (ContentLine)lines.get(firstKey);
                return firstLine.getLineNo();
              }else
              return -1;
          }

          public int getStartColumnNumber()
          {
            Integer firstKey = null;
            if (columns.size() > 0)
              {
                firstKey = (Integer)columns.firstKey();
                ContentColumn firstColumn = (ContentColumn)columns.get(firstKey);
                return firstColumn.getColumnNo();
              }else
              return -1;
          }

          public IFCMContentLine getFirstLine()
          {
             Integer firstKey = null;
            if (lines.size() > 0)
            {
              firstKey = (Integer)lines.firstKey();
              return (IFCMContentLine)lines.get(firstKey);
            }else
              return null;
          }

          public IFCMContentColumn getCurrentColumn()
          {
            // A lookup by position columnIndex in key order; null once columnIndex is past the
            // last column.
            if (columnIndex < columns.size())
              return (IFCMContentColumn)columns.values().toArray()[columnIndex];
            else
              return null;
          }

          public int getLineSpan()
          {
            return lines.size();
          }

          public int getColumnSpan()
          {
            return columns.size();
          }

          public Color getBackgroundColour()
          {
            // null when the source object has no background.
            if (sourceObject.getBackground() != null)
              return sourceObject.getBackground().getColour();
            else
              return null;
          }

          public IFCMAdornments getAdornments()
          {
            return null;
          }

          public void setNewFlag(boolean value)
          {
            newFlag = value;
          }

         public boolean isClosedAtTop()
         {
           // The closed-edge flags come straight from the source object.
           return sourceObject.isClosedAtTop();
         }

          public boolean isClosedAtBottom()
          {
            return sourceObject.isClosedAtBottom();
          }

          public boolean isClosedAtLeft()
          {
            return sourceObject.isClosedAtLeft();
          }

          public boolean isClosedAtRight()
          {
            return sourceObject.isClosedAtRight();
          }
        }

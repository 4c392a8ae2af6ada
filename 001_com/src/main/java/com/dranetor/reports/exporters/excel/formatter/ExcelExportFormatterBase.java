package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorkbook;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheet;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheetProperties;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Owns the workbook, the current sheet and its row offset, and a column grid built once from
 * object rectangles.
 */
public abstract class ExcelExportFormatterBase {
	/**
	 * Used when the options give a non-positive default width in the computed-grid path.
	 */
	public final static short DEFAULT_COLUMN_WIDTH = 720;
	public final static short MIN_COLUMN_WIDTH = 200;
	public final static short MAX_COLUMN_WIDTH = 5760;
	
	/**
	 * With 1440 twips per inch, 96 dpi gives exactly 15 twips per pixel.
	 */
	public final static int DPI = 96;
	
	/**
	 * Upper bound for the minimum grid spacing.
	 */
	final static int INITIAL_MIN_CHARS = 100;
	
	/**
	 * Whether the page area is used once per report.
	 */
	abstract boolean usesPageAreaPerReport();
	
	/**
	 * Whether the sheet is fitted to the page.
	 */
	abstract boolean isFitPage();
	
	/**
	 * Whether the far edges (right and bottom) of objects also produce grid lines.
	 */
	abstract boolean isSplitBorders();

	/**
	 * Whether the first two columns are merged when no content lies left of the second grid line.
	 */
	abstract boolean shouldMergeNarrowColumns();

	/**
	 * Whether row heights are adjusted.
	 */
	abstract boolean isRowHeightAdjusted();

	/**
	 * Whether rows are autofitted.
	 */
	abstract boolean isAutoFit();

	/**
	 * When set, every column gets the default column width.
	 */
	boolean hasFixedColumnWidths() {
		// When true, every one of the 256 columns gets the default width and no grid is built.
		return options.useFixedColumnWidths();
	}

	/**
	 * Whether all data is exported into a single worksheet.
	 */
	abstract boolean isSingleSheet();

	/**
	 * Whether the worksheet is aware of the paper size.
	 */
	abstract boolean isPaperSizeAware();

	/**
	 * Whether a printable area is set on the sheet.
	 */
	abstract boolean isPageAreaEnabled();

	/**
	 * Whether column widths are rounded to whole pixels.
	 */
	abstract boolean isWidthRounded();
	
	/*
	 * Determines whether gridlines will be displayed or not.
	 */
	abstract boolean isShowGridlines();

	/**
	 * Whether cells get the objects' formatting: fonts, colours, fills, alignment and hyperlinks.
	 */
	abstract boolean supportsCellFormatting();

	abstract boolean supportsTextObjects();

	abstract boolean supportsFieldObjects();

	abstract boolean supportsGraphics();

	/**
	 * Whether only the data is exported, without the page layout.
	 */
	abstract boolean isDataOnly();

	abstract boolean isCellsOnly();

	abstract boolean usesSimpleLayout();

	/**
	 * Whether text objects always wrap (the exporter's wrap-multi-paragraph-text setting).
	 */
	abstract boolean getFlag();

	abstract boolean supportsMergedCells();

	abstract boolean supportsBackgroundColours();

	abstract boolean supportsRowHeights();

	/**
	 * Whether the object borders become cell borders; follows the cell formatting.
	 */
	boolean exportsCellBorders() {
		return supportsCellFormatting();
	}

	/**
	 * Whether text rotation reaches the cells; follows the cell formatting.
	 */
	boolean supportsRotation() {
		return supportsCellFormatting();
	}

	/**
	 * Whether the reading order reaches the cells; follows the cell formatting.
	 */
	boolean supportsReadingOrder() {
		return supportsCellFormatting();
	}

	/**
	 * Stays null until computeColumnWidths. It is built once per formatter and shared by all later
	 * sheets.
	 */
	GridData gridData = null;

  private final IReportInfoForExportJob reportJob;
	final ExcelWorkbook workbook;
	private ExcelWorksheet worksheet;
  private int rowOffset;
  private ExcelFormatterOptions options = null;

  public ExcelExportFormatterBase(IReportInfoForExportJob reportJob_p_,
																	ExcelFormatterOptions options_p_,
																	ILoggerService loggerService_p_) throws IOException {
    reportJob = reportJob_p_;
    workbook = new ExcelWorkbook(reportJob.getTempDirectory());
    options = options_p_;
    // Must follow the options assignment, because createSheet reads options and calls subclass
    // overrides before subclass fields are initialised.
    createSheet();
  }

  protected ExcelFormatterOptions getOptions() {
    return options;
  }

  protected final void nextRow() throws IOException {
    advanceRows(1);
  }

  protected void advanceRows(int rowIncrement) throws IOException {
    rowOffset += rowIncrement;
    // After moving, checks that at least one more row fits. At 65536 or beyond, a new sheet is
    // started and the offset is reset to 0.
    hasRoomForRows(1);
  }

  protected final int getRowOffset() {
    return rowOffset;
  }
  
  /**
   * Gets the absolute row.
   *
   * @param relativeRow_p_ an int that represents the relative row index.
   *
   * @return an int that represents the absolute row index relative to the beginning of worksheet.
   */
  public int getAbsoluteRow(int relativeRow_p_)
  {
    return relativeRow_p_ + rowOffset;
  }

  protected void createSheet() throws IOException {
    // Names follow the count before adding, giving Sheet1, Sheet2 and so on.
    worksheet = workbook.addWorksheet("Sheet" + (workbook.getWorksheetCount()+1));
    ExcelWorksheetProperties props = worksheet.getProperties();
    props.setSingleSheet(isSingleSheet());
    props.setAutoFitColumns(isPaperSizeAware());
    props.setDefaultWidth(options.getDefaultColumnWidth());
    props.setUseDefaultWidths(hasFixedColumnWidths());
    // Each new sheet restarts relative rows at its top.
    this.rowOffset = 0;
  }

  public ExcelWorksheet getWorksheet() {
    return worksheet;
  }
  
  /**
   * Determines if there is room in the current worksheet to fit the additional
   *  rows. If there is no room, a new worksheet is created.
   * 
   * @param numRows_p_ int that determines the number of rows that needs to be added in a worksheet
   *
   * @return false if a new sheet was created, 
   * otherwise true and the current sheet can host the new rows.
   * @throws IOException
   */
	protected boolean hasRoomFor(int rowIndex_p_, int numRows_p_) throws IOException {
		// Excel sheet supports a maximum of 65536 rows.
		if (numRows_p_ > 65536) {
			// A block larger than a whole sheet can never fit, so only its first row is checked.
			return hasRoomFor(rowIndex_p_, 1);
		}
		// Valid rows are 0..65535. At offset 65530, seven rows would reach 65536, so a new sheet
		// starts and false tells the caller that the offsets changed.
		if (getAbsoluteRow(rowIndex_p_) + numRows_p_ - 1 >= 65536) {
			createSheet();
			return false;
		}
		return true;
	}

  protected final boolean hasRoomForRows(int numRows) throws IOException {
    return hasRoomFor(0, numRows);
  }

  /**
   * Rounds a length in twips to the nearest whole pixel at the given dpi, assuming 1440
   * twips per inch, and returns the result in twips.
   */
  public static int pixelsToTwips(int pixels_p_, int dpi_p_) {
		// Despite the name, the input is in twips. For example, 310 twips is 20.67 px, which
		// rounds to 21 px, or 315 twips, while 307 rounds down to 300. Negative values round
		// toward zero.
		float twips = dpi_p_ / 1440.0F * pixels_p_;
		float fract = twips - ((int) twips);
		if(fract >= 0.5) {
			// round up to next value
			twips = twips + (1 - fract);
		}
		else {
			twips = twips - fract;
		}
		// Integer division: for a dpi that does not divide 1440, the factor is truncated.
		return (int) (1440 / dpi_p_ * twips);
	}

  // apply the column widths to the worksheet
  private void applyColumnWidths() {
    ExcelWorksheetProperties props = worksheet.getProperties();
    for (int curCol=0; curCol<gridData.widths.length; curCol++) {
      props.setColumnWidth(curCol, (short)gridData.widths[curCol]);
    }
  }

  public void writeOutput( OutputStream outputStream, boolean isRetract)
    throws InternalFormatterException, IOException {
    try {
      if(!isRetract) {
        applyWorkbookSettings();
        finishSheet();
        workbook.writeTo(outputStream);
      }
    } finally {
      // Always runs, even on retract or failure. Afterwards getWorksheet returns null, so no
      // further writing is possible.
      workbook.finish();
      worksheet = null;
    }
  }

  private void finishSheet() {
  }

  private void applyWorkbookSettings() {
    if(null != workbook) {
      workbook.hasProperty(reportJob.getTitle());
      workbook.removeProperty(reportJob.getSummary());
      workbook.addSummaryProperty(reportJob.getAuthor());
      workbook.isPropertySet(reportJob.getComments());
    }
  }	

  public void computeColumnWidths(RectangleProvider rectangleProvider_p_) throws CrystalException {
    // Only the first call builds the grid. Later calls, even with other rectangles, keep it.
    if (gridData == null) {
      gridData = new GridData();
      buildColumnWidths(rectangleProvider_p_);
      if (false == hasFixedColumnWidths()) {
    	roundColumnWidths();
      }
      applyColumnWidths();
    }
  }

  public int[] getColumnWidths() {
	// Offsets are filled only by roundColumnWidths, so with fixed widths every offset stays 0.
	return gridData == null ? null : gridData.offsets.clone();
  }

  void buildColumnWidths(RectangleProvider rectangleProvider_p_) throws CrystalException {
    if (hasFixedColumnWidths()) {
      // Taken from the options as is, without the fallback used in the computed path.
      short defaultColumnWidth = options.getDefaultColumnWidth();
      for (int i = 0; i < GridData.MAX_COLUMNS; i++) {
        this.gridData.widths[i] = defaultColumnWidth;
      }
      return;
    }

    List rectangleList = rectangleProvider_p_.getRectangles();

    // if none, then create single default column
    if(rectangleList.size() > 0) {
	  // The minimum positive rectangle width, capped at 100. It sets the spacing below which grid
	  // lines are merged.
	  int minDistance = INITIAL_MIN_CHARS;
	  for (Object rectangle1 : rectangleList) {
		int distance = ((ObjectRectangleInfo) rectangle1).getRect().getWidth();
		// Zero or negative widths are ignored. If every width is 100 or more, the cap is kept.
		if (0 < distance && distance < minDistance) {
			minDistance = distance;
		}
	  }
      // create the grid of columns
      this.gridData.minWidth = minDistance;
      GridBuilder gridBuilder = new GridBuilder(rectangleList, minDistance);
      int prevPos = 0;
      // Not null here, since at least one rectangle exists, and the first position is always 0.
      List<Integer> vertPositions = gridBuilder.getLinePositions(Orientation.Vertical);
	  for (Integer vertPosition : vertPositions) {
		int curPos = vertPosition;
		if (curPos == 0) {
			continue;
		}
		// Widths are gaps between consecutive lines. Positions 0, 1440 and 2160 give widths 1440
		// and 720.
		this.gridData.widths[this.gridData.columnCount] = curPos - prevPos;
		this.gridData.columnCount += 1;
		prevPos = curPos;
		// Lines beyond 256 columns are dropped.
		if (this.gridData.columnCount == this.gridData.widths.length) {
			break;
		}
	  }
    }
    short defaultColumnWidth = options.getDefaultColumnWidth();
    if( defaultColumnWidth <= 0 ) {
      defaultColumnWidth = DEFAULT_COLUMN_WIDTH;
    }
    // Columns after the last grid line are padded with the default width.
    for (int curCol = this.gridData.columnCount; curCol < this.gridData.widths.length; curCol++) {
      this.gridData.widths[curCol] = defaultColumnWidth;
    }
  }

  private void roundColumnWidths() {
    int offset = 0;
    for (int curCol = 0; curCol < gridData.widths.length; curCol++) {
      // The offset is a column's start, summed from the widths already rounded. Widths 1440 and
      // 710 give offsets 0, 1440 and 2145.
      gridData.offsets[curCol] = offset;
      int width = gridData.widths[curCol];
      if (isWidthRounded()) {
        width = pixelsToTwips(width, DPI);
        // Keeps very narrow columns at least 1 wide after rounding.
        if (width == 0) {
          width = 1;
        }
        gridData.widths[curCol] = width;
      }
      offset += width;
    }
  }

  static final class GridData{
	/**
	 * The same 256-column limit that writeRow enforces.
	 */
	private final static int MAX_COLUMNS = 256;
	final int[] widths = new int[MAX_COLUMNS];
	final int[] offsets = new int[MAX_COLUMNS];
	final boolean[] fixed = new boolean[MAX_COLUMNS];
	int columnCount = 0;
	int minWidth = 0;
  }

  /**
   * Invalid is rejected by the asserts in GridBuilder.
   */
  enum Orientation {
    Invalid,
    Vertical,
    Horizontal;

    public static final Orientation[] getAll() { return Orientation.class.getEnumConstants().clone(); }
    public static Orientation fromName(String s) { return Orientation.valueOf(Orientation.class, s); }
  }

  /**
   * Helper interface for providing rectangles to get a full picture of the page.
   */
  public interface RectangleProvider {
    List<ObjectRectangleInfo> getRectangles() throws CrystalException;
  }

  /**
   * Rectangle collection to store all rectangles plus the positions representing the gridlines
   * that bound the rectangles.
   */
  static final class RectangleCollection {

    private final List<ObjectRectangleInfo> rectangles = new ArrayList<ObjectRectangleInfo>();
    private final List<Integer> positions = new ArrayList<Integer>();

    int positionCount() {
      return positions.size();
    }

    List<ObjectRectangleInfo> getRectangles() {
      return Collections.unmodifiableList(rectangles);
    }

    void addRectangle(ObjectRectangleInfo objRectangle_p_) {
      rectangles.add(objRectangle_p_);
    }

    void addPosition(int newPosition_p_) {
      positions.add(newPosition_p_);
    }

    int getPosition(int index_p_) {
      return positions.get(index_p_);
    }
  }

  /**
   * The rows an exporter lays a section out in: the placed object rectangles (each carrying its
   * row and column) and the height of each row, -1 where the row keeps the default height.
   */
  static final class RowLayout {

    private final List<ObjectRectangleInfo> objects = new ArrayList<ObjectRectangleInfo>();
    private final List<Integer> rowHeights = new ArrayList<Integer>();

    void add(ObjectRectangleInfo objRectangle_p_) {
      objects.add(objRectangle_p_);
    }

    void addRow(int height_p_) {
      rowHeights.add(height_p_);
    }

    List<ObjectRectangleInfo> getObjects() {
      return Collections.unmodifiableList(objects);
    }

    int getRowCount() {
      return rowHeights.size();
    }

    int getRowHeight(int row_p_) {
      return rowHeights.get(row_p_);
    }
  }

  public final static class ObjectRectangleInfo {
    private final int index;
    private TwipRect rect;
    /**
     * -1 means not yet assigned to a row or column.
     */
    private int columnIndex = -1;
    private int rowIndex = -1;
 
    /**
     * Orders by top, then left. Ties compare equal, and Collections.sort is stable, so ties keep
     * their input order.
     */
    private final static Comparator<ObjectRectangleInfo> ORDER = new Comparator<ObjectRectangleInfo>() {
      public int compare(ObjectRectangleInfo o1_p_, ObjectRectangleInfo o2_p_) {
        TwipRect rect1 = o1_p_.getRect();
        TwipRect rect2 = o2_p_.getRect();
        if (rect1.getTop() < rect2.getTop()) {
          return -1;
        }
        if (rect1.getTop() > rect2.getTop()) {
          return 1;
        }
        if (rect1.getLeft() < rect2.getLeft()) {
          return -1;
        }
        if (rect1.getLeft() > rect2.getLeft()) {
          return 1;
        }
        return 0;
      }
    };

    public static Comparator<? super ObjectRectangleInfo> getComparator() {
      return ORDER;
    }

    public ObjectRectangleInfo(int index_p_, TwipRect rect_p_) {
      this.index = index_p_;
      this.rect = rect_p_;
    }

    public int getIndex() {
      return index;
    }

    TwipRect getRect() {
      return rect;
    }

    void setRect(TwipRect newRect_p_) {
      this.rect = newRect_p_;
    }

    int getRowIndex() {
      return rowIndex;
    }

    void setRowIndex(int newRowIndex_p_) {
      this.rowIndex = newRowIndex_p_;
    }

    int getColumnIndex() {
      return columnIndex;
    }

    void setColumnIndex(int newColumnIndex_p_) {
      this.columnIndex = newColumnIndex_p_;
    }
  }

  /**
   * Helper class to perform grid line positioning and object placement.
   */
  final class GridBuilder {
    private final List<ObjectRectangleInfo> rectangles;
    private final int minSpacing;

    private List<ObjectRectangleInfo> sortedRectangles = null;

    private List<GridLine> horizontalLines = null;
    private List<GridLine> verticalLines = null;

    GridBuilder(List<ObjectRectangleInfo> rectangleList_p_, int minSpacing_p_) {
      // A read-only view of the caller's list, not a copy. snapRectangles replaces the rects
      // inside the shared objects.
      this.rectangles = Collections.unmodifiableList(rectangleList_p_);
      minSpacing = minSpacing_p_;
    }

    List<ObjectRectangleInfo> getSortedRectangles() {
      // Valid only after assignRectangles. Before that, the list is null and this throws.
      return Collections.unmodifiableList(sortedRectangles); 
    }
      
    /**
     * Returns the grid lines for the given orientation, creating them on first use.
     * @param orientation_p_ the grid line orientation to return.
     * @return a grid line list.
     */
    List getLines(Orientation orientation_p_) {
      assert (Orientation.Vertical == orientation_p_ || Orientation.Horizontal == orientation_p_);

      // Lines are built once per orientation and cached. Later changes to rectangles are not
      // reflected.
      List gridLines = (Orientation.Vertical == orientation_p_) ? verticalLines : horizontalLines;
      if (gridLines == null) {
        gridLines = createLines(orientation_p_);
        if ( Orientation.Vertical == orientation_p_ ) {
          verticalLines = gridLines;
        }
        else {
          horizontalLines = gridLines;
        }
      }
      return gridLines;
    }

    /**
     * Creates the grid lines for the current collection.
     *
     * @param orientation_p_
     * @return the list of grid lines.
     */
    private List createLines(Orientation orientation_p_) {
      assert (Orientation.Vertical == orientation_p_ || Orientation.Horizontal == orientation_p_);
      
      int rectCount = rectangles.size();
      List gridLines = new ArrayList();
      if (0 == rectCount) {
        return gridLines;
      }
      List positions = collectPositions(orientation_p_);
      int posCount = positions.size();
      for (Object position1 : positions) {
		gridLines.add(new GridLine(orientation_p_, (Integer) position1));
	  }

        // if we're creating columns...
      if (Orientation.Vertical == orientation_p_ && shouldMergeNarrowColumns() && posCount >= 2) {
        GridLine left = (GridLine) gridLines.get(0);
        GridLine right = (GridLine) gridLines.get(1);

        // test if the first column is wider than the minimum spacing...
        if (null != left && null != right && right.getPosition() - left.getPosition() > minSpacing) {
          // is any part of the first real content within this area?
          boolean hasContent = false;
          // Only left edges are checked against the second line.
          for (int i = 0; i < rectCount; i++) {
            ObjectRectangleInfo rectTmp = rectangles.get(i);
            if (rectTmp.getRect().getLeft() < right.getPosition()) {
              hasContent = true;
              break;
            }
          }
          if (false == hasContent) {
	        // no content, so remove the second line which merges the first two columns
		    gridLines.remove(1);
		  }
		}
	  }
      return gridLines;
    }

    /**
     * Gets a list of Integer grid lines at the given orientation. Positions will be a list of Integers.
     * @param orientation_p_
     * @return the positions, or null if there are no grid lines.
     */
    List getLinePositions(Orientation orientation_p_) {
      List gridLines = getLines(orientation_p_);
      // Callers must handle null when there are no lines.
      if (0 == gridLines.size()) {
        return null;
      }
      List positions = new ArrayList();
	  for (Object gridLine1 : gridLines) {
		GridLine line = (GridLine) gridLine1;
		if (null == line) {
			continue;
		}
		positions.add(line.getPosition());
	  }
      return positions;
    }

    /**
     * Snaps and sorts the rectangles and assigns them to the grid lines of the given orientation.
     * @param orientation_p_
     */
    void assignRectangles(Orientation orientation_p_) {
        // snap all the rectangles to the grid lines (in preparation for assignment)
        snapRectangles(orientation_p_);

        // presort the rectangles (in preparation for assignment)
        sortRectangles();

        // assign the rectangles to the grid lines at the appropriate position
        List gridLines = getLines(orientation_p_);
		// Matching uses exact equality, so it relies on snapping having moved each rectangle onto
		// a line. Each line collects its rectangles in top-then-left order.
		for (Object gridLine : gridLines) {
			GridLine line = (GridLine) gridLine;
			int curPos = line.getPosition();
			for (ObjectRectangleInfo rectInfo : sortedRectangles) {
				if (orientation_p_ == Orientation.Vertical) {
					if (rectInfo.getRect().getLeft() == curPos) {
						line.addRectangle(rectInfo);
					}
				}
				else{
					if (rectInfo.getRect().getTop() == curPos) {
						line.addRectangle(rectInfo);
					}
				}
			}
		}
      }

    private void sortRectangles() {
        // Presort all the rectangles
        sortedRectangles = new ArrayList<ObjectRectangleInfo>(rectangles);
        Collections.sort(sortedRectangles, ObjectRectangleInfo.getComparator());
      }

      // snap all the rectangles to the grid lines (in perparation for assignment)
      private void snapRectangles(Orientation orientation_p_) {

        List gridLines = getLines(orientation_p_);

        // Shifts each rectangle to its nearest line: horizontally for vertical lines, vertically
        // for horizontal lines. A left edge of 1450 with lines at 0, 1440 and 2160 moves by -10.
        for (ObjectRectangleInfo curObject : rectangles) {
          TwipRect curRect = curObject.getRect();
          int nearestLinePos = 0;
          int nearestLineDist = 0;
          // The strict comparison means that on equal distance, the earlier (lower) line wins.
          int nearestLineDistAbs = Integer.MAX_VALUE;
          for (Object gridLine : gridLines) {
            GridLine line = (GridLine) gridLine;
            int curPos = line.getPosition();
            if (orientation_p_ == Orientation.Vertical) {
              int dist = curPos - curRect.getLeft();
              int distAbs = Math.abs(dist);
              if (distAbs < nearestLineDistAbs) {
                nearestLineDist = dist;
                nearestLineDistAbs = distAbs;
              }
            }
            else{
              int dist = curPos - curRect.getTop();
              int distAbs = Math.abs(dist);
              if (distAbs < nearestLineDistAbs) {
                nearestLinePos = dist;
                nearestLineDistAbs = distAbs;
              }
            }
          }
          // The first argument carries the horizontal shift and nearestLinePos the vertical shift.
          // Only one is non-zero per call.
          curObject.setRect(curRect.offset( nearestLineDist, nearestLinePos));
        }
      }

     /*
      * Makes a grid across the page. This consists of offsets counted from the top
      * of the page (the 0 position) and has as many entries as positions.
      *
      * The returned array represents not only the page positions, but the page heights as well.
      *
      * @note Also considers "split top/bottom positions" if SplitBorders is enabled
      */
    List collectPositions(Orientation orientation_p_) {
        assert (Orientation.Vertical == orientation_p_ || Orientation.Horizontal == orientation_p_);
        assert (minSpacing > 0);

        List positions = new ArrayList();

        // any objects to build space for?
        int rectCount = rectangles.size();
        // Unreachable from createLines, which returns early for no rectangles.
        if (0 == rectCount) {
          return null;
        }

        // Generate unique list of positions from objects..
        int rectScale = rectCount;
        if (isSplitBorders()) {
          rectScale *= 2;
        }

        List interesectingPositions = new ArrayList();

        for (ObjectRectangleInfo curObject : rectangles) {
          // for each object add the border positions to the list
          TwipRect rect = curObject.getRect();
          if (Orientation.Vertical == orientation_p_) {
            interesectingPositions.add(rect.getLeft());
            // Right and bottom edges add lines only with split borders.
            if (isSplitBorders()) {
              interesectingPositions.add(rect.getRight());
            }
          }
          else {
            interesectingPositions.add(rect.getTop());
            if (isSplitBorders()) {
              interesectingPositions.add(rect.getBottom());
            }
          }
        }
        List uniqueSorted = uniqueSorted(interesectingPositions);

        // close gaps between positions which are too narrow
        // note: it's important that we also do top sides, or we get a weird stair-step
        // effect with horizontal rows
        int count = uniqueSorted.size();
        for (int i = 0; i < count - 1; i++) {
          // Each gap is measured from the surviving previous value. With a spacing of 100, [0, 50,
          // 120, 200] becomes [0, 0, 120, 120], then [0, 120].
          if (((Integer) uniqueSorted.get(i+1)).intValue() - ((Integer) uniqueSorted.get(i)).intValue() < minSpacing) {
            uniqueSorted.set(i+1, uniqueSorted.get(i));
          }
        }

        // since we may have collapse some positions, re-sort to get rid of duplicates...
        List positionsAll = uniqueSorted(uniqueSorted);

        // collect the positions
        for (Iterator iterator = positionsAll.iterator(); iterator.hasNext();) {
            Integer curPosInt = (Integer) iterator.next();
            positions.add(curPosInt);
          }

        // sort the list...
        Collections.sort(positions);

        // adjust the first position to 0 requested...
        if (positions.size() > 0) {
          int curPos = (Integer) positions.get(0);
          // With a spacing of 100, a first position of 300 gets a 0 inserted before it, while 80
          // is moved to 0. The first position is always 0 afterwards.
          if (curPos > minSpacing) {
            // if it spans minimum range, add a zero as the first position
            positions.add(0);
          }
          else {
            // if it's less than minimum range, extend it backwards to create
            // a range to 0 position from originating object
            positions.set(0, 0);
          }
        }

        // re-sort the list...
        Collections.sort(positions);

        return positions;
      }

    /**
     * Removes all duplicates from given list and returns a list sorted in ascending order.
     */
    List<Integer> uniqueSorted(List<Integer> listOfInts_p_) {
        // sort the list
        Collections.sort(listOfInts_p_);
        // Sorts the caller's list in place. The LinkedHashSet drops duplicates while keeping the
        // sorted order.
        return new ArrayList<Integer>(new LinkedHashSet<Integer>(listOfInts_p_));
    }

    /**
     * Simple helper class to track information for a grid line.
     */
    class GridLine{
      /**
       * Filled by assignRectangles.
       */
      private List<ObjectRectangleInfo> rectangles = new ArrayList<ObjectRectangleInfo>();
      private int position;
      private Orientation orientation;

      private GridLine(Orientation orientation_p_, int position_p_) {
        this.orientation = orientation_p_;
        this.position = position_p_;
      }

      List<ObjectRectangleInfo> getRectangles() {
        return rectangles;
      }

      int getPosition() {
        return position;
      }

      boolean isVertical() {
        return (Orientation.Vertical == orientation);
      }

      void addRectangle(ObjectRectangleInfo objRect_p_) {
        rectangles.add(objRect_p_);
      }
    }
  }
}

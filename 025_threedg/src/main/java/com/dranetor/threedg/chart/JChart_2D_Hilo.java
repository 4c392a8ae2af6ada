package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 *  JChart_2D_Hilo is the base-class for stock-chart classes. Functionality is
 * provided to handle: <ul> <li> hi-lo and candlestick series, <li> secondary
 * axis <li> moving-averages for data <li> volume-bars for data </ul>
 */
public class JChart_2D_Hilo extends JChart_2D_Standard
{

	// tick length scale
	public static final int TICKLEN_UNIT = 600;
	//
	// types of moving-avg computations available
	public static final int MA_SCIENTIFIC = 0;
	public static final int MA_FINANCIAL = 1;
	//
	public static final int MISC_LOWER = 1;
	//
	// number of label items (open, high, low, close)
	public static final int kMAX_HILO_ITEMS = 4;
	//
	// the "style" of the Stock Chart
	public static final int STOCK_SPLITBAR = 0;
	public static final int STOCK_TICKS = 1;
	//
	public static final int VOLUME_SERIES = 1;

	//
	// data format of the data source
	protected DataFormat dataFormat;

	//
	// state variables
	protected boolean hasOpenValue;
	protected boolean hasCloseValue;
	protected boolean hasVolumeValue;
	protected int movingAverageColor;
	protected int upTickColor;
	protected int downTickColor;
	protected int upSplitBarColor;
	protected int downSplitBarColor;
	protected boolean showSplitBars;
	protected boolean showTicks;
	protected boolean showOpenTicks;
	protected boolean useAltItems;
	// The number of categories (the data's groups); groupCount, the groups side by side in a
	// category, is 1 for the charts with a volume axis.
	protected int categoryCount;

	//
	String[] volumeLabels;
	ColumnCursor seriesIndexMap;

	//
	// the shift of the point labels off the volume band of a split chart
	LabelShift labelStyle = new LabelShift();

	public void init(ChartCanvas canvas_)
	{

		super.init(canvas_);

		dataFormat = dataSource.getDataFormat();

		hasOpenValue = hasOpenValue(dataFormat);
		hasCloseValue = hasCloseValue(dataFormat);
		hasVolumeValue = hasVolumeValue(dataFormat);

	}

	/**
	 *  Lays out the frame and the axes, then builds the stock series on them.
	 */
	public void calc()
	{
		super.calc();
		buildSeries();
	}

	/**
	 *  Draw the constant-value horizontal lines across the plot area.
	 * Simple charts get none here.
	 */
	protected void drawLastValueLines()
	{

		PropertyId key1 = new PropertyId( 304 );
		PropertyId key2 = new PropertyId( 305 );
		FillStyle lineFill1 = new FillStyle( chart, key1 );
		FillStyle lineFill2 = new FillStyle( chart, key2 );
		double value;
		int x1, x2, y1, y2;
		Rectangle area = chart.getPlotBounds( true );

		// Simple charts draw no value lines, and createSeriesRange likewise leaves them out of the
		// range.
		if ( chartType.isSimple() == true )
		{
			return;
		}

		if ( chart.hasFirstValueLine() == true )
		{
			value = chart.getFirstValue();
			y2 = y1 = (int)yAxis.toPixel( value );
			x1 = area.x;
			x2 = area.x + area.width;
			new ArrowLine( this.displayList,
			key1,
			x1, y1,
			x2, y2,
			lineFill1, plotBounds,
			chart.getLineStyle( key1 ) );
		}

		if ( chart.hasSecondValueLine() == true )
		{
			// The second value is converted like the first value, so 12.7 is drawn at 12.7.
			value = chart.getSecondValue();
			y2 = y1 = (int)yAxis.toPixel( value );
			x1 = area.x;
			x2 = area.x + area.width;
			new ArrowLine( this.displayList,
			key2,
			x1, y1,
			x2, y2,
			lineFill2, plotBounds,
			chart.getLineStyle( key2 ) );
		}

	}

	/**
	 *  Create the shapes and labels for a Stock chart.
	 */
	protected void buildSeries()
	{

		pointLabels = new String[ seriesCount ][ pointCount ];
		pointVisible = new boolean[ seriesCount ][ pointCount ];
		seriesIndexMap = new ColumnCursor( chart, dataSource, true );

		if ( chartType.isCandle() == true )
		{
			buildCandleSeries();
		}
		else
		{
			buildHiloSeries();
		}

		// Adjust the label style to the volume split
		if ( ( ( chartType.isSimple() == true ) || ( hasVolumeValue == true ) ) && ( chart.hasVolumeSplit() == true ) && ( chart.hasVolumeSplitBar() == true ) )
		{
			// The volume percentage is converted to a fraction, so 25 becomes 0.25.
			double value = chart.getVolumePercent() / 100.0;
			labelStyle.adjust( horizontal, value );
		}

		drawLastValueLines();

		//
		// Now calculate and draw the moving averages, if any.
		if ( chart.needsMovingAverage() )
		{
			AxisLayout seriesLayout = new AxisLayout( chart, dataSource, true );
			while ( seriesLayout.hasNext() )
			{
				int series = seriesLayout.next();
				Preconditions.check( ( series >= 0 ) && ( series < seriesCount ) );
				calcMovingAverageLine( series );
			}
		}

		if ( showDataLabels == true )
		{

			drawHiloBars();

			if ( hasVolumeValue == true )
			{ // auto-volume bars
				drawVolumeLabels();
			}

		}

	}

	/**
	 *  After a series has been created, and the labels formated individually,
	 * this is where all of the labels of the series are aligned,
	 * and drawn on the graph.
	 */
	protected void drawHiloBars()
	{

		AxisLayout seriesLayout;
		//
		ColumnCursor cursor;
		int series, column;
		Graphics graphics;
		PropertyId dataKey;
		PropertyId labelKey;
		Vector labels;
		Rectangle labelRect;
		Dimension labelSize;
		boolean multiOverlap;
		int axisIndex;

		seriesLayout = new AxisLayout( chart, dataSource, true );
		cursor = new ColumnCursor( chart, dataSource, true );
		graphics = chart.getGraphics();
		dataKey = chart.getSeriesKey();

		labels = new Vector( groupCount * categoryCount );
		// The 3000 x 3000 size is an upper bound passed to drawLabels, which measures all labels
		// together so one alignment fits every label; the same size then positions each label.
		labelSize = new Dimension( 3000, 3000 );

		// A fixed font size is converted to model units for the layout
		multiOverlap = chart.isFontSizeAbsolute( dataKey );
		LabelFormatter labelFormatter = new LabelFormatter( chart.getFontCache(), chart.getFontName( dataKey ), chart.getFontStyle( dataKey ),
		multiOverlap,
		chart.getFontSize( dataKey ),
		chart.getFontSizeVC( dataKey ),
		chart.getTextRotation( dataKey ),
		chart.getTextJustHoriz( dataKey ),
		chart.getTextJustVert( dataKey ),
		false,
		false,
		chart.getTextWrap( dataKey ) );

		// collect the actual strings into a Vector

		while ( seriesLayout.hasNext() == true )
		{
			series = seriesLayout.next();
			Preconditions.check( ( series >= 0 ) && ( series < seriesCount ) );

			cursor.reset();

			while ( cursor.hasNext() == true )
			{
				column = cursor.getColumn();
				Preconditions.check( ( column >= 0 ) && ( column < pointCount ) );

				// Every (series, column) string is collected, including nulls and invalid cells,
				// so the alignment covers all of them; invalid ones are filtered only when
				// placing.
				labels.addElement( pointLabels[ series ][ column ] );
			}

		}

		// Now draw the strings with consistent alignment (uses the entire Vector to
		// determine an alignment that avoids overlaps).

		if ( multiOverlap == true )
		{
			axisIndex = chart.getCoordinateMapper().toModelHeight( chart.getFontSize( dataKey ) );
		}
		else
		{
			axisIndex = chart.getFontSizeVC( dataKey );
		}

		labelFormatter.layout( graphics, chart,
		chart.isAutoFit( new PropertyId( 260 ) ),
		chart.getTitleMinFontSize(),
		chart.getTitleMaxFontSize(),
		axisIndex,
		labels,
		labelSize,
		chart.getCoordinateMapper() );

		// now place each label; no re-determination of the label-alignment needed

		FillStyle labelFill = new FillStyle( chart, dataKey );

		// The layout is reset because the collection pass above already consumed it.
		seriesLayout.reset();

		while ( seriesLayout.hasNext() == true )
		{
			series = seriesLayout.next();
			Preconditions.check( ( series >= 0 ) && ( series < seriesCount ) );

			cursor.reset();

			while ( cursor.hasNext() == true )
			{
				column = cursor.getColumn();
				Preconditions.check( ( column >= 0 ) && ( column < pointCount ) );

				if ( ( pointVisible[ series ][ column ] == true ) && ( pointLabels[ series ][ column ] != null ) )
				{

					labelRect = getBarLabelRect( series, column, labelSize );

					labelKey = new PropertyId( dataKey.getKind(), series, column );

					new LabelElement( this.displayList,
					labelKey,
					pointLabels[ series ][ column ],
					labelRect,
					labelFormatter,
					labelFill,
					false );
				}

			}

		}

	}

	/**
	 *  Returns the bounds of a bar label, placed according to the label
	 * placement setting.
	 */
	protected Rectangle getBarLabelRect( int series, int column, Dimension labelSize )
	{
		Rectangle labelRect;
		Point p1 = getHighPoint( series, column );
		Point p2 = getLowPoint( series, column );

		//bounding box size
		labelRect = new Rectangle( ( p1.x - labelSize.width / 2 ), ( p1.y - labelSize.height / 2 ), labelSize.width, labelSize.height );

		switch ( chart.getDataTextPosition() )
		{
			case 0:
			{
				double angle = chart.getAngleAt( series, column );
				double arc = chart.getRadiusAt( series, column );
				// 0.017453292519943295 is pi/180, converting the degree angle to radians; the
				// offset is the radius scaled by 40 along that direction, so a radius of 1 at 0
				// degrees moves the label 40 units right.
				labelRect.x += (int)( Math.cos( angle * 0.017453292519943295 ) * arc * 40.0 );
				labelRect.y += (int)( Math.sin( angle * 0.017453292519943295 ) * arc * 40.0 );
				break;
			}

			case 1:

				if ( isFirstVisible( series ) )
				{
					labelRect.y += labelSize.height / 2;
					break;
				}
				labelRect.y -= labelSize.height / 2;
				break;

			case 3:

				if ( isFirstVisible( series ) )
				{
					labelRect.y -= labelSize.height / 2;
					break;
				}
				labelRect.y += labelSize.height / 2;
				break;

			case 4:

				// Centres the label between the high and low points: with p1.y 100, p2.y 300 and
				// height 50 the top lands at 100 + (200 - 50)/2 = 175.
				labelRect.y = Math.min( p1.y, p2.y ) + ( Math.abs( p1.y - p2.y ) - labelSize.height ) / 2;
				break;

			case 5:

				labelRect.y = p2.y;
				break;

			default:
				break;
		}

		Point offset = new Point( 0, 0 );

		if ( labelStyle != null )
		{
			offset = labelStyle.getOffset( 1.0 );
		}

		// Adjust position by label offset
		labelRect.x -= offset.x;
		labelRect.y -= offset.y;

		return labelRect;
	}

	/**
	 *  Aligns the volume labels and draws them on the graph.
	 */
	protected void drawVolumeLabels()
	{

		AxisLayout seriesLayout;
		ColumnCursor cursor;
		int series;
		Graphics graphics;
		PropertyId markerKey;
		PropertyId labelKey;
		FillStyle labelFill;
		Vector labels;
		Rectangle markerRect;
		Dimension labelSize;
		int axisIndex;
		boolean multiOverlap;
		int column;

		seriesLayout = new AxisLayout( chart, dataSource, true );
		cursor = new ColumnCursor( chart, dataSource, true );
		graphics = chart.getGraphics();
		markerKey = chart.getSeriesKey();
		labels = new Vector( groupCount * categoryCount );
		labelSize = new Dimension( 3000, 3000 );

		//
		// A fixed font size is converted to model units for the layout

		multiOverlap = chart.isFontSizeAbsolute( markerKey );

		LabelFormatter labelFormatter = new LabelFormatter( chart.getFontCache(), chart.getFontName( markerKey ), chart.getFontStyle( markerKey ),
		multiOverlap,
		chart.getFontSize( markerKey ),
		chart.getFontSizeVC( markerKey ),
		chart.getTextRotation( markerKey ),
		chart.getTextJustHoriz( markerKey ),
		chart.getTextJustVert( markerKey ),
		false,
		false,
		chart.getTextWrap( markerKey ) );

		//
		// collect the actual strings into a Vector

		while ( cursor.hasNext() == true )
		{
			column = cursor.getColumn();
			Preconditions.check( ( column >= 0 ) && ( column < pointCount ) );

			// Volume labels exist once per column, not per series, so this pass walks the columns
			// only; the placement loop below then repeats each column's label for every series.
			labels.addElement( volumeLabels[ column ] );
		}

		// Now draw the strings with consistent alignment (uses the entire Vector to
		// determine an alignment that avoids overlaps).

		if ( multiOverlap == true )
		{
			axisIndex = chart.getCoordinateMapper().toModelHeight( chart.getFontSize( markerKey ) );
		}
		else
		{
			axisIndex = chart.getFontSizeVC( markerKey );
		}

		labelFormatter.layout( graphics, chart,
		chart.isAutoFit( new PropertyId( 260 ) ),
		chart.getTitleMinFontSize(),
		chart.getTitleMaxFontSize(),
		axisIndex,
		labels,
		labelSize,
		chart.getCoordinateMapper() );

		// now place each label; no re-determination of the label-alignment needed

		labelFill = new FillStyle( chart, markerKey );

		while ( seriesLayout.hasNext() == true )
		{
			series = seriesLayout.next();
			Preconditions.check( ( series >= 0 ) && ( series < seriesCount ) );

			cursor.reset();

			while ( cursor.hasNext() == true )
			{
				column = cursor.getColumn();
				Preconditions.check( ( column >= 0 ) && ( column < pointCount ) );

				// volumeLabels is created only when volume values exist; this method runs only
				// then, so the array is non-null here.
				if ( ( pointVisible[ series ][ column ] == true ) && ( volumeLabels[ column ] != null ) )
				{

					markerRect = getVolumeLabelRect( series, column, labelSize );

					labelKey = new PropertyId( markerKey.getKind(), series, column );

					new LabelElement( this.displayList,
					labelKey,
					volumeLabels[ column ],
					markerRect,
					labelFormatter,
					labelFill,
					false );
				}

			}

		}

	}

	/**
	 *  Returns the bounds of a volume label, placed according to the label
	 * placement setting.
	 */
	protected Rectangle getVolumeLabelRect( int series, int column, Dimension labelSize )
	{
		Rectangle labelRect;
		int category;
		int top;
		int bottom;
		int left;
		int right;
		Point p1;

		boolean yInverted = !valueAxis2.isAscending();

		category = seriesIndexMap.valueAt( column );
		Preconditions.check( ( category >= 0 ) && ( category < categoryCount ) );
		double yVal = getVolumeValue( series, column );
		// On an inverted axis the value end is on top and the base at the bottom; otherwise the
		// two swap, so top never exceeds bottom for a non-negative volume.
		top = (int)( yInverted ? valueAxis2.toPixel( yVal ) : valueAxis2.getBaseValue() );
		bottom = (int)( yInverted ? valueAxis2.getBaseValue() : valueAxis2.toPixel( yVal ) );

		// Determine location for center-x of labels
		left = (int)categoryAxis.getGridSpan( 0, category );

		right = (int)categoryAxis.getGridOffset( 0, category );

		// The label anchors at the horizontal middle of the category grid cell and at the bottom
		// end of the volume bar.
		p1 = new Point( left + ( right - left ) / 2, bottom );

		int high = top;

		labelRect = new Rectangle( ( p1.x - labelSize.width / 2 ), ( p1.y - labelSize.height / 2 ), labelSize.width, labelSize.height );

		switch ( chart.getDataTextPosition() )
		{
			case 0:
			{
				double angle = chart.getAngleAt( series, column );
				double arc = chart.getRadiusAt( series, column );
				labelRect.x += (int)( Math.cos( angle * 0.017453292519943295 ) * arc * 40.0 );
				labelRect.y += (int)( Math.sin( angle * 0.017453292519943295 ) * arc * 40.0 );
				break;
			}

			case 1:

				if ( isFirstVisible( series ) )
				{
					labelRect.y += labelSize.height / 2;
					break;
				}
				labelRect.y -= labelSize.height / 2;
				break;

			case 3:

				if ( isFirstVisible( series ) )
				{
					labelRect.y -= labelSize.height / 2;
					break;
				}
				labelRect.y += labelSize.height / 2;
				break;

			case 4:

				// Same centring as for bars, but between the volume base and the volume value.
				labelRect.y = Math.min( p1.y, high ) + ( Math.abs( p1.y - high ) - labelSize.height ) / 2;
				break;

			case 5:

				labelRect.y = high;
				break;

			default:
				break;
		}

		Point offset = new Point( 0, 0 );

		if ( labelStyle != null )
		{
			offset = labelStyle.getOffset( 1.0 );
		}

		// Adjust position by label offset
		labelRect.x -= offset.x;
		labelRect.y -= offset.y;

		return labelRect;
	}

	// Draw the moving-average line of a series
	protected void calcMovingAverageLine( int series )
	{

		int column;
		double dataPoints[];
		int averageType;
		double newAvg;
		PropertyId seriesKeyMinusData;
		FillStyle averageFillStyle;
		PropertyId dataKey;
		int nOrder;
		int x1 = Integer.MIN_VALUE, y1 = 0, x2, y2;
		NumericAxis seriesAxis;

		seriesAxis = ( ( getAxisAssignment( series ) == 1 ) ? valueAxis2 : yAxis );

		// Type and order are fixed here, so the checks below only guard against these constants
		// being changed.
		averageType = MA_FINANCIAL;
		nOrder = 6;
		dataPoints = new double[pointCount];
		double[] rollingSum = new double[pointCount];
		int[] validCount = new int[pointCount];

		if ( averageType != MA_SCIENTIFIC && averageType != MA_FINANCIAL )
		{
			throw new ChartException( "calcMovingAverageLine: unknown moving average type = " + averageType );
		}

		if ( nOrder < 1 )
		{
			throw new ChartException( "calcMovingAverageLine: cannot average fewer than 1 point :-)" );
		}

		// The window is clamped to categoryCount - 1 so at least two averaged points exist and a
		// line can be drawn; it never drops below a single point.
		if ( nOrder >= categoryCount )
		{
			chart.getMessageDispatcher().fireEvent( this, 3971, "WARNING: nOrder set to data points - 1.", null );
			nOrder = Math.max( 1, categoryCount - 1 );
		}

		// do the moving-average here!
		DataItem dataItem = hasCloseValue ? getCloseItem() : getHighItem();

		DataValue dataValue = null;
		for ( column = 0; column < pointCount; column++ )
		{
			dataValue = getDataValue( series, column, dataItem );
			dataPoints[ column ] = dataValue.ok ? dataValue.value : 0.0;
			pointVisible[ series ][ column ] = dataValue.ok;
			// Invalid values enter the prefix sum as zero and are not counted as window points.
			rollingSum[ column ] = column == 0 ? dataPoints[ column ] : rollingSum[ column - 1 ] + dataPoints[ column ];
			validCount[ column ] = ( column == 0 ? 0 : validCount[ column - 1 ] ) + ( dataValue.ok ? 1 : 0 );
		}

		seriesKeyMinusData = new PropertyId( 309 );
		averageFillStyle = new FillStyle( chart, seriesKeyMinusData );

		// The first average needs nOrder points, so no line point exists before column nOrder-1;
		// x1 starts at Integer.MIN_VALUE so the first point only seeds the line and each later
		// point draws a segment from the previous one.
		for ( column = nOrder - 1; column < pointCount; column++ )
		{
			int category = seriesIndexMap.valueAt( column );
			// Columns whose category is -1 are dropped from the layout and skipped without
			// breaking the line; the next kept point joins the last drawn one.
			if ( category == -1 )
			{
				continue;
			}
			Preconditions.check( ( category >= 0 ) && ( category < categoryCount ) ); // if not dropped, must be inside bounds

			// The window sum is the difference of two prefix sums: with nOrder 3 and values
			// 1,2,3,4, column 3 gives (1+2+3+4) - (1) = 9, an average of 3. Only column nOrder-1
			// uses the prefix sum alone, since the loop starts there.
			double args = column < nOrder ? rollingSum[ column ] : rollingSum[ column ] - rollingSum[ column - nOrder ];
			int valid = column < nOrder ? validCount[ column ] : validCount[ column ] - validCount[ column - nOrder ];
			if ( valid == 0 )
			{
				continue;
			}
			newAvg = args / valid;

			if ( averageType == MA_SCIENTIFIC )
			{
				x2 = (int)categoryAxis.getLabelOffset( category );
			}
			else
			{
				// place the point midway between the first and last category of the window
				x2 = (int)( ( categoryAxis.getLabelOffset( category ) + categoryAxis.getLabelOffset( category - ( nOrder - 1 ) ) ) / 2.0 );
			}

			y2 = (int)seriesAxis.toPixel( newAvg );

			if ( x1 != Integer.MIN_VALUE )
			{
				dataKey = new PropertyId( seriesKeyMinusData.getKind(), series, column );
				new ArrowLine( this.displayList,
				dataKey,
				x1, y1,
				x2, y2,
				averageFillStyle, plotBounds,
				movingAverageColor );
			}

			x1 = x2;
			y1 = y2;
		}

	}

	// Add a volume-bar for the given column
	protected void addVolumeValue( int column, double volumeValue )
	{

		int category, top, bottom;
		int left, right;
		Rectangle bound;
		PropertyId markerKey;
		FillStyle markerFill;

		boolean yInverted = !valueAxis2.isAscending();

		category = seriesIndexMap.valueAt( column );
		Preconditions.check( ( category >= 0 ) && ( category < categoryCount ) );
		top = (int)( yInverted ? valueAxis2.toPixel( volumeValue ) : valueAxis2.getBaseValue() );
		bottom = (int)( yInverted ? valueAxis2.getBaseValue() : valueAxis2.toPixel( volumeValue ) );

		left = (int)categoryAxis.getGridSpan( 0, category );

		right = (int)categoryAxis.getGridOffset( 0, category );

		bound = new Rectangle( left, top, right - left, bottom - top );

		markerKey = new PropertyId( 310, VOLUME_SERIES, column );
		markerFill = new FillStyle( chart, new PropertyId( 310 ) );

		new BoundedDrawObject( this.displayList,
		markerKey,
		bound,
		markerFill,
		plotBounds );

	}

	protected void copyParams()
	{

		super.copyParams();
		categoryCount = groupCount;
		movingAverageColor = chart.getLineStyle( new PropertyId( ChartElementIds.StockMALineId ) );
		//
		upTickColor = chart.getLineStyle( new PropertyId( ChartElementIds.StockCloseTickId ) );
		downTickColor = chart.getLineStyle( new PropertyId( ChartElementIds.StockOpenTickId ) );
		upSplitBarColor = chart.getLineStyle( new PropertyId( ChartElementIds.StockHighLineId ) );
		downSplitBarColor = chart.getLineStyle( new PropertyId( ChartElementIds.StockLowLineId ) );
		showSplitBars = chart.isSplitBarsEnabled();
		showTicks = chart.isShowTicks();
		showOpenTicks = chart.isShowOpenTicks();
		useAltItems = chart.isUseAltItems();

		// charts with a volume axis use a single group
		if ( ( needsVolumeAxis() == true ) && ( groupCount > 1 ) )
		{
			groupCount = 1;
		}

	}

	protected void createAxes()
	{

		int firstPercent, secondPercent;
		boolean log;
		DataRange range;
		int primaryAxisPercent, volumeAxisPercent;

		// The volume area takes getVolumePercent of the height and the price axis the rest: with
		// 30, the primary axis gets 70 percent starting at 30.
		if ( ( chartType.isSimple() == true ) || ( hasVolumeValue == true ) )
		{
			volumeAxisPercent = chart.getVolumePercent();
		}
		else
		{
			volumeAxisPercent = 0;
		}

		primaryAxisPercent = 100 - volumeAxisPercent;

		// For simple charts the second axis covers 0 up to the volume share; otherwise it spans
		// the same region as the primary axis.
		firstPercent = ( chartType.isSimple() == true ) ? 0 : volumeAxisPercent;
		secondPercent = ( chartType.isSimple() == true ) ? ( 100 - primaryAxisPercent ) : primaryAxisPercent;

		// A vertical chart (stack mode 2) runs its value axes up the frame and its category axis
		// across it, left to right; both value axes get the same first boolean and the category
		// axis its inverse.
		log = ( chartType.getStackMode() == 2 );

		// Create the axes

		categoryAxis = new AxisRenderer( chart, dataSource, AxisType.O1_AXIS, 1,
		!log,
		log );

		range = createSeriesRange( 0,
		chart.isLogScale( AxisType.Y1_AXIS.getAxisId() ) );
		yAxis = new AxisRenderer( chart, dataSource, AxisType.Y1_AXIS,
		range,
		log,
		!chart.isInverted( AxisType.Y1_AXIS.getAxisId() ),
		volumeAxisPercent,
		primaryAxisPercent );

		if ( chartType.hasSecondaryAxis() == true )
		{

			range = createSeriesRange( 1,
			chart.isLogScale( AxisType.Y2_AXIS.getAxisId() ) );
			valueAxis2 = new AxisRenderer( chart, dataSource, AxisType.Y2_AXIS,
			range,
			log,
			!chart.isInverted( AxisType.Y2_AXIS.getAxisId() ),
			firstPercent,
			secondPercent );

		}
		else if ( hasVolumeValue == true )
		{

			// Without a second series axis, volume alone defines the secondary axis, sized to the
			// lower volume band.
			range = createVolumeRange( chart.isLogScale( AxisType.Y2_AXIS.getAxisId() ) );
			valueAxis2 = new AxisRenderer( chart, dataSource, AxisType.Y2_AXIS,
			range,
			log,
			!chart.isInverted( AxisType.Y2_AXIS.getAxisId() ),
			0,
			volumeAxisPercent );
		}

		if ( categoryAxis != null )
		{
			categoryAxis.draw();
		}
		if ( yAxis != null )
		{
			yAxis.draw();
		}
		if ( valueAxis2 != null )
		{
			valueAxis2.draw();
		}
	}

	/**
	 * Builds the candlestick series: a box from the open to the close value,
	 * lines out to the high and low values, the labels and the volume bars.
	 * Only done when both open and close values are present.
	 */
	protected void buildCandleSeries()
	{

		// LOCAL VARIABLES
		AxisLayout seriesLayout;
		ColumnCursor cursor;
		int series, column, category;
		PropertyId openKey, closeKey, highKey, lowKey;
		double highValue, lowValue, openValue, closeValue, volumeValue;
		Rectangle boxBounds;
		int top, bottom;
		int left, right;
		double boxTop, boxBottom;

		seriesLayout = new AxisLayout( this.chart, dataSource, true );
		cursor = new ColumnCursor( this.chart, dataSource, true );
		openKey = new PropertyId( 319 );
		closeKey = new PropertyId( 320 );
		highKey = new PropertyId( 321 );
		lowKey = new PropertyId( 322 );
		openValue = highValue = lowValue = closeValue = volumeValue = 0.;
		boolean yInverted = !yAxis.isAscending();
		// OC and OCV data carry no high or low items; fetching them would throw, so high-low
		// handling is skipped for them.
		boolean highLowExists = ( dataFormat != DataFormat.OC && dataFormat != DataFormat.OC_VOL );
		// Flag showing if a custom label has to be used
		boolean useLabelFormat = chart.hasFormat();
		// Table to collect pieces of the labels to be formed
		String[] itemLabels = new String[4];
		String emptyLabel = "";
		// Kind of number (Currency, Percent, ...) for labels
		int labelType = chart.getValueFormat();
		String numberFormat = chart.getValueFormatOptions();

		// if volume labels, initialize the label array
		if ( hasVolumeValue == true )
		{
			volumeLabels = new String[pointCount];
		}

		// Candlesticks need both an open and a close; otherwise nothing is built and pointVisible
		// keeps its default false for every cell.
		if ( ( hasCloseValue == true ) && ( hasOpenValue == true ) )
		{
			String catLabel = chart.getCategoryLabel();

			FillStyle openFill = new FillStyle( this.chart, openKey );
			FillStyle closeFill = new FillStyle( this.chart, closeKey );
			FillStyle highFill = new FillStyle( this.chart, highKey );
			FillStyle lowFill = new FillStyle( this.chart, lowKey );

			while ( seriesLayout.hasNext() == true )
			{
				series = seriesLayout.next();
				Preconditions.check( ( series >= 0 ) && ( series < seriesCount ) );

				cursor.reset();

				while ( cursor.hasNext() == true )
				{
					column = cursor.getColumn();
					Preconditions.check( ( column >= 0 ) && ( column < pointCount ) );

					category = cursor.valueAt( column );
					Preconditions.check( ( category >= 0 ) && ( category < categoryCount ) );

					// A cell is valid until a value fetch fails or its top leaves the axis range.
					pointVisible[ series ][ column ] = true;

					try
					{

						// Open
						if ( hasOpenValue == true )
						{
							openValue = getOpenValue( series, column );
						}

						// High and Low
						if ( highLowExists == true )
						{
							highValue = getHighValue( series, column );
							lowValue = getLowValue( series, column );

							// Swap high and low values, if necessary.
							if ( lowValue > highValue )
							{
								double tempValue = lowValue;
								lowValue = highValue;
								highValue = tempValue;
							}
						}

						// Close

						if ( hasCloseValue == true )
						{
							closeValue = getCloseValue( series, column );
						}

						// Volume

						if ( hasVolumeValue == true )
						{
							volumeValue = getVolumeValue( series, column );
						}

					}
					catch ( ChartException cficx )
					{
						pointVisible[ series ][ column ] = false;
						continue;
					}

					// Determine height for the box
					if ( closeValue > openValue )
					{
						boxTop = closeValue;
						boxBottom = openValue;
					}
					else
					{
						boxTop = openValue;
						boxBottom = closeValue;
					}

					// Range checks use the highest point drawn, the wick when one rises above the
					// box.
					double rangeTop = ( highLowExists == true && highValue > boxTop ) ? highValue : boxTop;

					// Only throw away points whose top exceeds the axis range
					if ( isOutOfRange( yAxis, rangeTop ) )
					{
						pointVisible[ series ][ column ] = false;
						continue;
					}

					double markerValue = ( hasCloseValue ? closeValue : highValue );

					top = (int)( yInverted ? yAxis.toPixel( boxTop ) : yAxis.toPixel( boxBottom ) );
					bottom = (int)( yInverted ? yAxis.toPixel( boxBottom ) : yAxis.toPixel( boxTop ) );
					// Determine location for center and width of the box
					left = (int)categoryAxis.getGridSpan( 0, category );

					right = (int)categoryAxis.getGridOffset( 0, category );

					int center = (int)categoryAxis.getLabelOffset( category );

					boxBounds = new Rectangle( left, top, right - left, bottom - top );

					// keep the box at least 2 screen units high
					Rectangle b = this.chart.getCoordinateMapper().toModelRect( boxBounds );
					if ( b.height < 2 )
					{
						b.height = 2;
						boxBounds = this.chart.getCoordinateMapper().toDeviceRect( b );
					}

					// Draw the vertical lines out to the high and low values

					if ( highLowExists == true && highValue > boxTop )
					{ //upper line
						int x1 = center;
						int y1 = yInverted ? top : bottom;
						int x2 = center;
						int y2 = (int)yAxis.toPixel( highValue );
						PropertyId upperLineKey = new PropertyId( highKey.getKind(), series, column );
						new ArrowLine( this.displayList,
						upperLineKey,
						x1, y1,
						x2, y2,
						highFill, plotBounds,
						upSplitBarColor );
					}

					if ( highLowExists == true && lowValue < boxBottom )
					{ //lower line
						int x1 = center;
						int y1 = yInverted ? bottom : top;
						int x2 = center;
						int y2 = (int)yAxis.toPixel( lowValue );
						PropertyId lowerLineKey = new PropertyId( lowKey.getKind(), series, column );
						new ArrowLine( this.displayList,
						lowerLineKey,
						x1, y1,
						x2, y2,
						lowFill, plotBounds,
						downSplitBarColor );
					}

					// Draw the box, styled by whether the close is at or above the open

					if ( closeValue >= openValue )
					{
						new BoundedDrawObject( this.displayList,
						new PropertyId( 319, series, column ),
						boxBounds,
						openFill, plotBounds );
					}
					else
					{
						new BoundedDrawObject( this.displayList,
						new PropertyId( 320, series, column ),
						boxBounds,
						closeFill, plotBounds );
					}

					// Compose label strings if desired
					if ( showDataLabels == true )
					{
						// Create open label
						if ( hasOpenValue == true )
						{
							if ( useLabelFormat == true )
							{
								chart.getFormatter().setState( 3, series, column, -1, -3 );
								itemLabels[ 0 ] = chart.getFormatter().toString( openValue );
							}
							else
							{
								itemLabels[ 0 ] = ValueFormatter.format( chart, labelType, openValue, numberFormat );
							}
						}

						//Create high and low labels
						if ( highLowExists == true )
						{
							if ( useLabelFormat == true )
							{
								chart.getFormatter().setState( 3, series, column, -1, -3 );
								itemLabels[ 1 ] = chart.getFormatter().toString( highValue );
							}
							else
							{
								itemLabels[ 1 ] = ValueFormatter.format( chart, labelType, highValue, numberFormat );
							}

							if ( useLabelFormat == true )
							{
								chart.getFormatter().setState( 3, series, column, -1, -3 );
								itemLabels[ 2 ] = chart.getFormatter().toString( lowValue );
							}
							else
							{
								itemLabels[ 2 ] = ValueFormatter.format( chart, labelType, lowValue, numberFormat );
							}
						}

						// Create close label
						if ( hasCloseValue == true )
						{
							if ( useLabelFormat == true )
							{
								chart.getFormatter().setState( 3, series, column, -1, -3 );
								itemLabels[ 3 ] = chart.getFormatter().toString( closeValue );
							}
							else
							{
								itemLabels[ 3 ] = ValueFormatter.format( chart, labelType, closeValue, numberFormat );
							}
						}

						// Assemble format string that puts pieces together

						if ( catLabel == null || catLabel.length() < 1 )
						{
							catLabel = ( hasCloseValue ) ? "[CLOSE]" : "[HIGH]";
						}

						pointLabels[ series ][ column ] = expandLabel( itemLabels, catLabel );

						// Create volume label
						if ( hasVolumeValue == true )
						{
							if ( useLabelFormat == true )
							{
								chart.getFormatter().setState( 5, series, column, -1, -3 );
								volumeLabels[ column ] = chart.getFormatter().toString( volumeValue );
							}
							else
							{
								volumeLabels[ column ] = ValueFormatter.format( chart, chart.getValueFormat(), volumeValue,
								chart.getValueFormatOptions() );
							}
						}

					}

					// The volume bar is added whether or not labels are shown.
					if ( hasVolumeValue == true )
					{
						addVolumeValue( column, volumeValue );
					}

				}

			}

		}

	}

	/**
	 * Builds the hi-lo series: a bar from the low to the high value, optional
	 * split bars and ticks for the close and open values, the labels and the
	 * volume bars.
	 */
	protected void buildHiloSeries()
	{

		// LOCAL VARIABLES
		AxisLayout seriesLayout;
		ColumnCursor cursor;
		int series, column, category;
		PropertyId closeTickKey, openTickKey;
		double highValue, lowValue, openValue, closeValue, volumeValue;
		ShapeRenderer renderer;
		Rectangle boxBounds;
		int top, bottom;
		int left, right, tickLen;

		seriesLayout = new AxisLayout( chart, dataSource, true );
		cursor = new ColumnCursor( chart, dataSource, true );
		closeTickKey = new PropertyId( 307 );
		openTickKey = new PropertyId( 308 );

		openValue = highValue = lowValue = closeValue = volumeValue = 0.;
		// Tick length scales the bar width by TICKLEN_UNIT/100, so a bar width of 10 gives ticks
		// 60 units long.
		tickLen = chart.getBarWidth();
		// Flag showing if a custom label has to be used
		boolean useLabelFormat = chart.hasFormat();
		// Table to collect pieces of the labels to be formed
		String[] itemLabels = new String[4];
		String emptyLabel = "";
		// Kind of number (Currency, Percent, ...) for labels
		int labelIndex = chart.getValueFormat();
		String numberPattern = chart.getValueFormatOptions();

		// Each warning is logged once per build, not once per point.
		boolean warnedLowHigh = false;
		boolean warnedOutside = false;

		if ( hasVolumeValue )
		{
			volumeLabels = new String[pointCount];
		}

		String catLabel = chart.getCategoryLabel();

		FillStyle closeTickStyle = new FillStyle( chart, closeTickKey );
		FillStyle openTickStyle = new FillStyle( chart, openTickKey );

		while ( seriesLayout.hasNext() == true )
		{
			series = seriesLayout.next();
			Preconditions.check( ( series >= 0 ) && ( series < seriesCount ) );

			new PropertyId( -3, series );

			// Determine if this series is going to be plotted against a secondary axis
			NumericAxis axis = ( ( getAxisAssignment( series ) == 1 ) ? valueAxis2 : yAxis );
			boolean yInverted = !axis.isAscending();

			cursor.reset();

			while ( cursor.hasNext() == true )
			{
				column = cursor.getColumn();
				Preconditions.check( ( column >= 0 ) && ( column < pointCount ) );

				category = cursor.valueAt( column );
				Preconditions.check( ( category >= 0 ) && ( category < categoryCount ) );

				pointVisible[ series ][ column ] = true;

				renderer = getElement( series, column );

				try
				{

					// Open

					if ( hasOpenValue == true )
					{
						openValue = getOpenValue( series, column );
					}

					// High and Low
					highValue = getHighValue( series, column );
					lowValue = getLowValue( series, column );

					// Swap high and low values, if necessary.
					if ( lowValue > highValue )
					{
						double tempValue = lowValue;
						lowValue = highValue;
						highValue = tempValue;

						if ( warnedLowHigh == false )
						{
							chart.getMessageDispatcher().fireEvent( chart, 3980, null, null );
							warnedLowHigh = true;
						}
					}

					// Close

					if ( hasCloseValue == true )
					{
						closeValue = getCloseValue( series, column );
					}

					// Volume

					if ( hasVolumeValue == true )
					{
						volumeValue = getVolumeValue( series, column );
					}

					// Open or close outside the high-low span is reported but still drawn.
					if ( hasOpenValue == true && hasCloseValue == true )
					{
						if ( warnedOutside == false && ( ( openValue > highValue || openValue < lowValue ) || ( closeValue > highValue || closeValue < lowValue ) ) )
						{

							warnedOutside = true;
							chart.getMessageDispatcher().fireEvent( chart, 3984, null, null );
						}
					}

				}
				catch ( ChartException cficx )
				{
					pointVisible[ series ][ column ] = false;
					continue;
				}

				// Only throw away points whose high value exceeds the axis range
				if ( isOutOfRange( axis, highValue ) )
				{
					pointVisible[ series ][ column ] = false;
					continue;
				}

				double markerValue = ( hasCloseValue ? closeValue : highValue );

				// On an inverted axis the high is at the top; otherwise the low maps to top.
				top = (int)( yInverted ? axis.toPixel( highValue ) : axis.toPixel( lowValue ) );

				bottom = (int)( yInverted ? axis.toPixel( lowValue ) : axis.toPixel( highValue ) );

				// Determine location for the sides of the box
				left = (int)categoryAxis.getGridSpan( 0, category );

				right = (int)categoryAxis.getGridOffset( 0, category );

				boxBounds = new Rectangle( left, top, right - left, bottom - top );

				// keep the bar at least 2 screen units high
				Rectangle s = this.chart.getCoordinateMapper().toModelRect( boxBounds );
				if ( s.height < 2 )
				{
					s.height = 2;
					boxBounds = this.chart.getCoordinateMapper().toDeviceRect( s );
				}

				// Draw the high-low symbol.

				new BoundedDrawObject( this.displayList,
				new PropertyId( 303, series, column ),
				boxBounds,
				renderer,
				plotBounds );

				if ( hasCloseValue == true )
				{ // there is no close value for high-low-plots

					int middle = (int)axis.toPixel( closeValue );

					if ( showSplitBars == true )
					{
						// The split bar spans from the close to one end of the bar, picked by axis
						// direction.
						top = yInverted ? middle : top;
						bottom = yInverted ? bottom : middle;

						boxBounds = new Rectangle( left, top, right - left, bottom - top );
						PropertyId markKey = new PropertyId( 306, series, column, -3, 1 );
						FillStyle splitStyle = new FillStyle( this.chart, markKey );

						new BoundedDrawObject( this.displayList,
						markKey,
						boxBounds,
						splitStyle,
						plotBounds );

					}

					if ( showTicks == true )
					{

						// Close ticks extend right from the bar's right edge, open ticks left from
						// its left edge.
						int x1 = right;
						int y1 = middle;
						int x2 = right + ( tickLen * 600 / 100 );
						int y2 = y1;
						PropertyId closeLineKey = new PropertyId( closeTickKey.getKind(), series, column );

						new ArrowLine( this.displayList,
						closeLineKey,
						x1, y1,
						x2, y2,
						closeTickStyle, plotBounds, upTickColor );
					}

				}

				if ( hasOpenValue == true && showOpenTicks == true )
				{

					int x1 = left - ( tickLen * 600 / 100 );
					int y1 = (int)axis.toPixel( openValue );
					int x2 = left;
					int y2 = y1;
					PropertyId openLineKey = new PropertyId( openTickKey.getKind(), series, column );

					new ArrowLine( this.displayList,
					openLineKey,
					x1, y1,
					x2, y2,
					openTickStyle, plotBounds, downTickColor );
				}

				// Label string stuff follows
				if ( showDataLabels == true )
				{
					// Create open label
					if ( hasOpenValue == true )
					{
						if ( useLabelFormat == true )
						{
							chart.getFormatter().setState( 3, series, column, -1, -3 );
							itemLabels[ 0 ] = chart.getFormatter().toString( openValue );
						}
						else
						{
							itemLabels[ 0 ] = ValueFormatter.format( chart, labelIndex, openValue, numberPattern );
						}
					}

					//Create high and low labels
					if ( useLabelFormat == true )
					{
						chart.getFormatter().setState( 3, series, column, -1, -3 );
						itemLabels[ 1 ] = chart.getFormatter().toString( highValue );
					}
					else
					{
						itemLabels[ 1 ] = ValueFormatter.format( chart, labelIndex, highValue, numberPattern );
					}

					if ( useLabelFormat == true )
					{
						chart.getFormatter().setState( 3, series, column, -1, -3 );
						itemLabels[ 2 ] = chart.getFormatter().toString( lowValue );
					}
					else
					{
						itemLabels[ 2 ] = ValueFormatter.format( chart, labelIndex, lowValue, numberPattern );
					}

					// Create close label
					if ( hasCloseValue == true )
					{
						if ( useLabelFormat == true )
						{
							chart.getFormatter().setState( 3, series, column, -1, -3 );
							itemLabels[ 3 ] = chart.getFormatter().toString( closeValue );
						}
						else
						{
							itemLabels[ 3 ] = ValueFormatter.format( chart, labelIndex, closeValue, numberPattern );
						}
					}

					// Assemble format string that puts pieces together

					if ( catLabel == null || catLabel.length() < 1 )
					{
						catLabel = ( hasCloseValue ) ? "[CLOSE]" : "[HIGH]";
					}

					pointLabels[ series ][ column ] = expandLabel( itemLabels, catLabel );

					// Create volume label
					if ( hasVolumeValue == true )
					{
						if ( useLabelFormat == true )
						{
							chart.getFormatter().setState( 5, series, column, -1, -3 );
							volumeLabels[ column ] = chart.getFormatter().toString( volumeValue );
						}
						else
						{
							volumeLabels[ column ] = ValueFormatter.format( chart, chart.getValueFormat(), volumeValue, chart.getValueFormatOptions() );
						}
					}

				}

				if ( hasVolumeValue == true )
				{
					addVolumeValue( column, volumeValue );
				}

			}

		}

	}

	/**
	 * Take a label template and replace the open, high, low and close
	 * markers with the formatted values.
	 */
	protected String expandLabel( String[] itemLabels, String catLabel )
	{

		String formatString;

		// Markers with no matching value keep whatever itemLabels holds from an earlier point, or
		// null on the first one, since the array is reused across cells.
		formatString = replaceToken( catLabel, "[OPEN]", itemLabels[ 0 ] );
		formatString = replaceToken( formatString, "[HIGH]", itemLabels[ 1 ] );
		formatString = replaceToken( formatString, "[LOW]", itemLabels[ 2 ] );
		formatString = replaceToken( formatString, "[CLOSE]", itemLabels[ 3 ] );

		return formatString;
	}

	/**
	 * Computes the data range of the series on the given axis, including any
	 * value lines. Only absolute scaling is supported.
	 */
	private DataRange createSeriesRange( int axisId, boolean isLogScaled )
	{

		int itemCount, scale;
		int series, column;
		int item;

		scale = chartType.getSideMode();

		// try the override-range function first
		DataRange dataRange = createRange( axisId, scale, isLogScaled );
		if ( dataRange != null )
		{
			return dataRange;
		}

		// else calculate from our data
		dataRange = new DataRange( isLogScaled );

		DataFormat dataSet = dataSource.getDataFormat();
		itemCount = dataSet.getItemCount();

		// Only scale mode 1 is supported; any other mode throws instead of returning a range.
		if ( scale == 1 )
		{

			// Set the range to include any value lines
			if ( chart.hasFirstValueLine() == true && !chartType.isSimple() ) // Hilo
			{
				dataRange.include( chart.getFirstValue() );
			}
			if ( chart.hasSecondValueLine() == true && !chartType.isSimple() ) // Hilo
			{
				dataRange.include( chart.getSecondValue() );
			}

			for ( series = 0; series < seriesCount; series++ )
			{

				// Axis ids 0 and 1 keep only series assigned to that axis; any other id includes
				// every series.
				if ( ( axisId == 0 ) || ( axisId == 1 ) )
				{
					if ( getAxisAssignment( series ) != axisId )
					{
						continue;
					}

				}

				for ( column = 0; column < pointCount; column++ )
				{

					for ( item = 0; item < itemCount; item++ )
					{

						DataItem dataItem = dataSet.getItem( item );

						if ( dataItem.isRequired() == false )
						{
							continue;
						}

						if ( AxisType.areCompatible( dataItem.getAxis(), axisId ) == false )
						{
							continue;
						}

						DataValue dataValue = getDataValue( series, column, dataItem );
						double va = dataValue.value;

						if ( dataValue.ok == true )
						{
							dataRange.include( va );
						}
					}
				}

			}
		}
		else
		{
			throw new ChartException( "This chart type only works with Absolute scaling!" );
		}

		return dataRange;
	}

	/**
	 * Computes the data range of the volume values of the first series.
	 * Only absolute scaling is supported.
	 */
	protected DataRange createVolumeRange( boolean isLogScaled )
	{

		int scale;
		int series, column;

		DataRange dataRange = new DataRange( isLogScaled );

		scale = chartType.getSideMode();

		if ( scale == 1 )
		{

			// Volume range is taken from the first laid-out series only; cells with no valid
			// volume are skipped.
			series = new AxisLayout( chart, dataSource, true ).first();
			Preconditions.check( ( series >= 0 ) && ( series < seriesCount ) );

			for ( column = 0; column < pointCount; column++ )
			{
				double volumeValue;
				try
				{
					volumeValue = getVolumeValue( series, column );
				}
				catch ( ChartException cficx )
				{
					continue;
				}

				dataRange.include( volumeValue );

			}

		}
		else
		{
			throw new ChartException( "This chart type only works with Absolute scaling!" );
		}

		return dataRange;
	}

	/**
	 *  Returns the close-item for the current data format.
	 */
	private DataItem getCloseItem()
	{
		DataItem dataItem;

		if ( dataFormat == DataFormat.HLC )
		{
			dataItem = DataItem.CLOSING_1;
		}
		else if ( dataFormat == DataFormat.HLC_VOL )
		{
			dataItem = DataItem.CLOSING_3;
		}
		else if ( dataFormat == DataFormat.OHLC )
		{
			dataItem = DataItem.CLOSING_2;
		}
		else if ( dataFormat == DataFormat.OHLC_VOL )
		{
			dataItem = DataItem.CLOSING_4;
		}
		else if ( dataFormat == DataFormat.OC )
		{
			dataItem = DataItem.CLOSING_5;
		}
		else if ( dataFormat == DataFormat.OC_VOL )
		{
			dataItem = DataItem.CLOSING_6;
		}
		else
		{
			// Formats without a close, such as HL, throw here, so callers check hasCloseValue
			// first.
			throw new ChartException( "getCloseItem used with wrong dataFormat: " + dataFormat.toString() );
		}

		return dataItem;
	}

	/**
	 *  Returns the Close value of a data point.
	 */
	public double getCloseValue( int series, int column ) throws ChartException
	{
		DataValue dataValue = getDataValue( series, column, getCloseItem() );

		if ( dataValue.ok == true )
		{
			return dataValue.value;
		}
		else
		{
			throw new ChartException();
		}

	}

	/**
	 *  Returns the position of the high end of a bar.
	 */
	protected Point getHighPoint( int series, int column )
	{

		Point p1;
		int category, x, high;
		boolean hasHighLowValue;
		NumericAxis axis;

		// Determine if this series is going to be plotted against a secondary axis
		axis = ( ( getAxisAssignment( series ) == 1 ) ? valueAxis2 : yAxis );

		// Is there a real high-low data-item available?
		hasHighLowValue = ( dataFormat != DataFormat.OC && dataFormat != DataFormat.OC_VOL );

		category = seriesIndexMap.valueAt( column );
		Preconditions.check( ( category >= 0 ) && ( category < categoryCount ) );
		x = (int)categoryAxis.getLabelOffset( category );

		// Determine vertical position of the box
		try
		{
			if ( hasHighLowValue == true )
			{
				high = (int)axis.toPixel( getHighValue( series, column ) );
			}
			else
			{

				// if we don't have a high value, then grab the largest of the close-
				// and open-values
				high = (int)axis.toPixel( Math.max( getCloseValue( series, column ), getOpenValue( series, column ) ) );

			}

		}
		catch ( Exception e )
		{
			// Any missing value puts the point at pixel 0 instead of failing.
			high = 0;
		}

		// With values on the x axis the coordinates swap so the value runs horizontally.
		if ( horizontal == true )
		{
			p1 = new Point( high, x );
		}
		else
		{
			p1 = new Point( x, high );
		}

		return p1;
	}

	/**
	 *  Returns the position of the low end of a bar.
	 */
	protected Point getLowPoint( int series, int column )
	{

		Point p1;
		int x, low, category;
		boolean hasHighLowValue;
		NumericAxis axis;

		// Determine if this series is going to be plotted against an secondary axis
		axis = ( ( getAxisAssignment( series ) == 1 ) ? valueAxis2 : yAxis );

		// Is there a real high-low data-item available?
		hasHighLowValue = ( dataFormat != DataFormat.OC && dataFormat != DataFormat.OC_VOL );

		category = seriesIndexMap.valueAt( column );
		Preconditions.check( ( category >= 0 ) && ( category < categoryCount ) );
		x = (int)categoryAxis.getLabelOffset( category );

		// Determine vertical position of the box
		try
		{
			if ( hasHighLowValue == true )
			{
				low = (int)axis.toPixel( getLowValue( series, column ) );
			}
			else
			{

				// if we don't have a low value, then grab the smallest of the close-
				// and open-values
				low = (int)axis.toPixel( Math.min( getCloseValue( series, column ), getOpenValue( series, column ) ) );

			}

		}
		catch ( Exception e )
		{
			low = 0;
		}

		if ( horizontal == true )
		{
			p1 = new Point( low, x );
		}
		else
		{
			p1 = new Point( x, low );
		}

		return p1;
	}

	/**
	 *  Returns the high-item for the current data format.
	 */
	private DataItem getHighItem()
	{
		DataItem dataItem;

		if ( dataFormat == DataFormat.HL )
		{
			dataItem = DataItem.HIGH_1;
		}
		else if ( dataFormat == DataFormat.HL_VOL )
		{
			dataItem = DataItem.HIGH_4;
		}
		else if ( dataFormat == DataFormat.HLC )
		{
			dataItem = DataItem.HIGH_2;
		}
		else if ( dataFormat == DataFormat.HLC_VOL )
		{
			dataItem = DataItem.HIGH_5;
		}
		else if ( dataFormat == DataFormat.OHLC )
		{
			// OHLC alone has alternate items; the volume form always uses the standard ones.
			dataItem = useAltItems ? DataItem.HIGH_7 : DataItem.HIGH_3;
		}
		else if ( dataFormat == DataFormat.OHLC_VOL )
		{
			dataItem = DataItem.HIGH_6;
		}
		else
		{
			throw new ChartException( "getHighItem used with wrong dataFormat: " + dataFormat.toString() );
		}

		return dataItem;
	}

	/**
	 *  Returns the High value of a data point.
	 */
	public double getHighValue( int series, int column ) throws ChartException
	{
		DataValue dataValue = getDataValue( series, column, getHighItem() );

		if ( dataValue.ok == true )
		{
			return dataValue.value;
		}
		else
		{
			throw new ChartException();
		}

	}

	private DataItem getLowItem()
	{
		DataItem dataItem;

		if ( dataFormat == DataFormat.HL )
		{
			dataItem = DataItem.LOW_1;
		}
		else if ( dataFormat == DataFormat.HL_VOL )
		{
			dataItem = DataItem.LOW_4;
		}
		else if ( dataFormat == DataFormat.HLC )
		{
			dataItem = DataItem.LOW_2;
		}
		else if ( dataFormat == DataFormat.HLC_VOL )
		{
			dataItem = DataItem.LOW_5;
		}
		else if ( dataFormat == DataFormat.OHLC )
		{
			dataItem = useAltItems ? DataItem.LOW_7 : DataItem.LOW_3;
		}
		else if ( dataFormat == DataFormat.OHLC_VOL )
		{
			dataItem = DataItem.LOW_6;
		}
		else
		{
			throw new ChartException( "getLowItem used with wrong dataFormat: " + dataFormat.toString() );
		}

		return dataItem;
	}

	public double getLowValue( int series, int column ) throws ChartException
	{
		DataValue dataValue = getDataValue( series, column, getLowItem() );

		if ( dataValue.ok == true )
		{
			return dataValue.value;
		}
		else
		{
			throw new ChartException();
		}

	}

	private DataItem getOpenItem()
	{
		DataItem dataItem;

		if ( dataFormat == DataFormat.OHLC )
		{
			dataItem = useAltItems ? DataItem.OPENING_5 : DataItem.OPENING_1;
		}
		else if ( dataFormat == DataFormat.OHLC_VOL )
		{
			dataItem = DataItem.OPENING_2;
		}
		else if ( dataFormat == DataFormat.OC )
		{
			dataItem = DataItem.OPENING_3;
		}
		else if ( dataFormat == DataFormat.OC_VOL )
		{
			dataItem = DataItem.OPENING_4;
		}
		else
		{
			throw new ChartException( "getOpenItem used with wrong dataFormat: " + dataFormat.toString() );
		}

		return dataItem;
	}

	/**
	 *  Returns the Open value of a data point.
	 */
	public double getOpenValue( int series, int column ) throws ChartException
	{
		DataValue dataValue = getDataValue( series, column, getOpenItem() );

		if ( dataValue.ok == true )
		{
			return dataValue.value;
		}
		else
		{
			throw new ChartException();
		}

	}

	private DataItem getVolumeItem()
	{
		DataItem dataItem;

		if ( dataFormat == DataFormat.HL_VOL )
		{
			dataItem = DataItem.VOLUME_1;
		}
		else if ( dataFormat == DataFormat.HLC_VOL )
		{
			dataItem = DataItem.VOLUME_2;
		}
		else if ( dataFormat == DataFormat.OHLC_VOL )
		{
			dataItem = DataItem.VOLUME_3;
		}
		else if ( dataFormat == DataFormat.OC_VOL )
		{
			dataItem = DataItem.VOLUME_4;
		}
		else
		{
			throw new ChartException( "getVolumeItem used with wrong dataFormat: " + dataFormat.toString() );
		}

		return dataItem;
	}

	/**
	 *  Returns the Volume value of a data point.
	 */
	public double getVolumeValue( int series, int column ) throws ChartException
	{

		DataValue dataValue = getDataValue( series, column, getVolumeItem() );

		if ( dataValue.ok == true )
		{
			return dataValue.value;
		}
		else
		{
			throw new ChartException();
		}

	}

	/**
	 * Returns whether the chart needs a volume axis: candlestick charts and
	 * data with volume values.
	 */
	protected boolean needsVolumeAxis()
	{

		boolean returnAxis;

		returnAxis = false;

		// Candlestick charts always reserve a volume axis, even when the data has no volume.
		if ( chartType.isCandle() == true )
		{
			returnAxis = true;
		}

		if ( hasVolumeValue == true )
		{
			returnAxis = true;
		}

		return returnAxis;
	}

	/**
	 * Returns whether the current chartType needs to have the legend shown.
	 * Candlestick charts show none.
	 */
	public boolean wantLegend()
	{

		boolean retLegend = true;

		if ( chartType.isCandle() == true )
		{
			retLegend = false;
		}

		return retLegend;
	}

	public boolean hasHighValue( DataFormat dataFormat )
	{
		return ( dataFormat == DataFormat.HL || dataFormat == DataFormat.HLC || dataFormat == DataFormat.OHLC ||
				dataFormat == DataFormat.HL_VOL ||
				dataFormat == DataFormat.HLC_VOL ||
				dataFormat == DataFormat.OHLC_VOL );
	}

	public boolean hasLowValue( DataFormat dataFormat )
	{
		return ( dataFormat == DataFormat.HL || dataFormat == DataFormat.HLC || dataFormat == DataFormat.OHLC ||
				dataFormat == DataFormat.HL_VOL ||
				dataFormat == DataFormat.HLC_VOL ||
				dataFormat == DataFormat.OHLC_VOL );
	}

	public boolean hasOpenValue( DataFormat dataFormat )
	{
		return ( dataFormat == DataFormat.OHLC
				|| dataFormat == DataFormat.OHLC_VOL
				|| dataFormat == DataFormat.OC
				|| dataFormat == DataFormat.OC_VOL );
	}

	public boolean hasCloseValue( DataFormat dataFormat )
	{
		return ( dataFormat == DataFormat.HLC ||
				dataFormat == DataFormat.OHLC ||
				dataFormat == DataFormat.HLC_VOL ||
				dataFormat == DataFormat.OHLC_VOL ||
				dataFormat == DataFormat.OC ||
				dataFormat == DataFormat.OC_VOL );
	}

	public boolean hasVolumeValue( DataFormat dataFormat )
	{
		return ( dataFormat == DataFormat.HL_VOL ||
				dataFormat == DataFormat.HLC_VOL ||
				dataFormat == DataFormat.OHLC_VOL
				|| dataFormat == DataFormat.OC_VOL );
	}

	/**
	 *  Whether the series is the first the layout shows; its labels go below the point where the
	 * others go above (and the other way round).
	 */
	protected boolean isFirstVisible( int series )
	{
		return new AxisLayout( chart, dataSource, true ).first() == series;
	}

	/**
	 *  The range the user fixed for the value axis (0 the first, 1 the second): both ends set,
	 * neither automatic; null where the range is worked out from the data.
	 */
	protected DataRange createRange( int axisId, int scale, boolean isLogScaled )
	{
		PropertyId id = ( ( axisId == 1 ) ? AxisType.Y2_AXIS : AxisType.Y1_AXIS ).getAxisId();
		if ( ( scale != 1 ) || chart.isAutoMin( id ) || chart.isAutoMax( id ) )
		{
			return null;
		}
		return new DataRange( isLogScaled, chart.getMin( id ), chart.getMax( id ) );
	}

	/**
	 *  Where a volume band takes a share of the frame, the point labels are moved off it by that
	 * share of a label box, along the value direction (up, or left where the values run across).
	 */
	static class LabelShift
	{
		boolean horizontal;
		double share;

		void adjust( boolean horizontal, double share )
		{
			this.horizontal = horizontal;
			this.share = share;
		}

		Point getOffset( double scale )
		{
			int shift = (int)Math.round( share * scale * ( horizontal ? VALUE_LABEL_SIZE.width : VALUE_LABEL_SIZE.height ) );
			return horizontal ? new Point( shift, 0 ) : new Point( 0, shift );
		}
	}
}

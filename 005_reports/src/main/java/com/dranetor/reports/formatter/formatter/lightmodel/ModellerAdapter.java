/*
 * Builds content-model objects for one formatted node, the root. The constructor stores the root,
 * the data engine and a size shifted by page margins or by a default detail offset. Each modelling
 * call then wraps the root afresh in the matching adapter and asks it for object, line or cell
 * contents. One logger is created per modeller and passed into every adapter and into the
 * printer-info object it makes.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.DetailDataPositionFilter;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.DefaultLoggerService;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.dataengine.RowSource;
import com.dranetor.reports.formattedcontentmodel.IFCMCellContents;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaObject;
import com.dranetor.reports.formatter.formatter.objectformatter.BorderObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ChecksummedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.CutTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.SubreportObject;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

/**
  * This class builds the formatted content model objects. It implements
  * the IFCMModeller interface.
  */
public class ModellerAdapter
        implements IFCMModeller
{
	
	protected FormatterObject currentObject;
	protected FormatNode formattedObject;
	protected RowSource dataEngine;
    
	/**
	 * The origin handed to every adapter, already shifted by the offsets chosen in initialize.
	 */
	protected ScreenPoint size;
    
	protected final ILoggerService logger = new DefaultLoggerService();

	public ModellerAdapter( FormatNode formattedObject, ScreenPoint size, RowSource dataEngine )
		{
		// The logger is configured before initialize runs and before any adapter receives it.
		this.logger.setLogger(this.getClass());
		this.initialize( formattedObject, size, dataEngine );
		
		if ( this.logger.isEnabled( LogLevel.DEBUG ))
			this.logger.logDebugMessage( "FCM: modeller is being created" );
		}
	
	/**
	 * Static factory that returns the modeller through its interface type; it is equivalent to
	 * calling the constructor.
	 */
	public static IFCMModeller create( FormatNode formattedObject,
										ScreenPoint size, 
										RowSource dataEngine )
		{
		return new ModellerAdapter( formattedObject, size, dataEngine );
		}

	/**
	 * Page and data dimensions are set for the Cell. 
	 */			
	protected void initialize( FormatNode formattedObject, ScreenPoint size, RowSource dataEngine )
	{
		this.formattedObject = formattedObject;
		this.dataEngine = dataEngine;
		// Choice of offset: a page root is offset by its own left and top margins. Otherwise, if a
		// data engine is present, the default detail data position is used. With neither, the size
		// is used unchanged.
		if (this.formattedObject instanceof FormattedPage)
			{
			FormattedPage page = (FormattedPage)this.formattedObject;
			this.size = size.offset( page.getMargins().getLeft(), page.getMargins().getTop() );
			}
		else if (dataEngine != null)
			{
			this.size = size.offset( DetailDataPositionFilter.DEFAULT.getLeft(), DetailDataPositionFilter.DEFAULT.getTop() );
			}
		else
		    this.size = size;
		
	}
	
	/**
	 * It creates a new IFCMObjectInfo based on the given FormattedObject.
	 */
	protected IFCMObjectInfo createObjectInfo(FormatNode obj)
		{
		// Branches are tried in order and the first match wins, so a more specific type must be
		// tested before a broader one listed later. An object that matches none of them becomes a
		// plain FormattedCell.
		if ( this.formattedObject instanceof SubreportObject )
			return new OnDemandSubreportObjectAdapter( (SubreportObject)obj, this.size, this.logger );

		else if ( obj instanceof CutTextObject )
			return new TextObject( (CutTextObject)obj, this.size, this.logger );

		else if ( obj instanceof com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject )
			return new FieldObjectAdapter( (FormattedOtherFieldObject)obj, this.size, this.logger );

		else if ( obj instanceof FormattedSubreportObject )
			return new SubreportObjectAdapter( (FormattedSubreportObject)obj, this.size, this.logger );

		else if ( obj instanceof FormattedBoxObject )
			return new BoxObject( (FormattedBoxObject)obj, this.size, this.logger );

		else if ( obj instanceof FormattedLineObject )
			return new LineObject( (FormattedLineObject)obj, this.size, this.logger );

		else if ( obj instanceof ChecksummedObject  )
			return new GraphicObject( (ChecksummedObject)obj, this.size, this.logger );

		else if ( obj instanceof BorderObject  )
			return new SectionAdapter((BorderObject)obj, this.size, this.logger);

		else if ( this.formattedObject instanceof AreaObject  )
			return new PageObject((AreaObject)obj, this.size, this.logger);

		return new FormattedCell(obj, this.size, this.logger);
		}

	/**
	 * Returns the contents of the object info created for the formatted object.
	 */
	public IFCMObjectContents modelContents()
		{
		this.logger.logInfo("FCM: modelling contents");

		// Each call builds a new adapter for the root, so nothing is cached between modelling
		// calls.
		return createObjectInfo(this.formattedObject).getObjectContents();
		}

	/**
	 * Lays out the line with the given ypos for the root object.
	 */
	public IFCMLineContents modelLineContents( int ypos )
		{
		this.logger.logInfo("FCM: modelling line contents");
		// The adapter must be a FormattedCell for this cast to succeed. ypos is passed in layout's
		// maxDepth position, with no line or column maps and a location of (0, 0).
		return ((FormattedCell)createObjectInfo(this.formattedObject)).layout( null, null, ypos, 0, 0 );
		}

	/**
	 * Builds the cell with the given row/column for the root object.
	 */
	public IFCMCellContents modelCellContents( int[] rowPath, int grandTotalRows, int rowNum )
		{
		this.logger.logInfo("FCM: modelling cell contents");
		// buildColumns receives no column map, and gets the row path, grand-total row count and
		// row number exactly as given.
		return ((FormattedCell)createObjectInfo(this.formattedObject)).buildColumns( null, rowPath, grandTotalRows, rowNum );
		}

	public IFCMPrinterInfo getPrinterInfo()
		{
		// A new printer-info object is made on each call from the data engine. If the modeller was
		// built with a null data engine, this constructor fails, because it reads the report
		// definition from that engine.
		return new PrinterInfoAdapter( this.dataEngine, this.logger);
		}
}

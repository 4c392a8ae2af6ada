package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.jalrolor.reports.common.JavaPrintf;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.common.RTFResources;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IPrintfSource;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFlashObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObjectContainer;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMOnDemandSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Color;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * The representation of an RTF page within an RTF document is analogous
 * to a Section of an RTF document. A Section takes on the page attributes
 * (size, orientation and margins) when it is the first section of a document.
 * Attribute values are changed in subsequent sections upto the next change 
 * of any of those values. Accordingly, for the RTF intermediate DOM, each 
 * RTFPage may overide some of the document's layout settings.
 * <p>
 * RTF DOM page objects can create any child RTF objects whose attributes 
 * are relative to the containing page. 
 */
public class RTFPage implements IPrintfSource
{
    private final RTFDocument document;

    private int objectCount = 0;

    // writer to hold the content of the objects on a page
    private IRTFWriter writer;
    
    /**
     * This permits section properties to be specified - otherwise
     * we just take the defaults.
     */
    protected PageLayout pageLayoutOverride = null;

    /**
     * the page number of this object. 
     * This field is set before every page is processed and reset to -1
     * when the page is finalized.
     */
    protected long pageIndex;

    private final RTFObjectFactory objectFactory;

    /**
     * Constructs a page within a document.
     * <p>
     * This constructor requires this page to reference its parent document
     * The document is not required to take any action at this time because 
     * it does not assume any information about the page.
     * </p>
     * @param doc
     *            parent Document for this page
     */
    public RTFPage(RTFDocument doc)
    {
        document = doc;

        // The document is assigned before it is checked. A null document fails the constructor
        // before any other field is set.
        if (null == document)
            throw new InvalidParameterException("The parent document should not be NULL");

        objectCount = 0;
        pageLayoutOverride = null;
        objectFactory = new RTFObjectFactory(this); 
    }

    /**
     * Gets the document which owns this page.
     * 
     * @return the RTFDocument which owns this page
     */
    public RTFDocument getParentDocument()
    {
        return document;
    }

    /**
     * Get the page layout settings that apply to this page. If the specific 
     * page has no override (settings to be used that are different to the 
     * document settings) then return the document's settings.
     * 
     * @return the PageLayout instance being used by this page
     */
    public PageLayout getPageLayout()
    {
        if (null == pageLayoutOverride)
        {
            return document.getPageLayout();
        }
        else
        {
            return pageLayoutOverride;
        }
    }

    /**
	 * Get the Locale to be used for GLESS functionality
	 * @return the Locale instance defacto for this page
	 */
	public Locale getLocale()
	{
		return document.getLocale();
	}

	/**
	 * Get the JavaPrintf instance to be used for formatting purposes
	 * @return the JavaPrintf instance defacto for this page
	 */
	public JavaPrintf getJavaPrintf()
	{
		return document.getJavaPrintf();
	}

	/**
	 * internal structures for supporting convenient formatting objects
	 * @return the JavaPrintfParameters instance used for formatting
	 */
	public JavaPrintf.JavaPrintfParameters getJavaPrintfParameters()
	{
		return document.getJavaPrintfParameters();
	}

	/**
	 * Get the temporary file folder to be used for resources
	 * @return folder name with absolute path
	 */
	public String getTempFolder()
	{
		return document.getTempFolder();
	}

    /**
     * Get the format information that applies to the given object on this page.
     * If the object does not belong to this page return Null.
     * @param rtfObject The object of interest
     * @return The FormatInfo instance    */
    public RTFTextFormat getCurrentFormatInfo(RTFObject rtfObject)
    {
        if (null == rtfObject || rtfObject.getPage() != this)
            return null;
        return document.getFormatInfo(this);
    }

    /**
     * Is this page empty?
     * @return Is there is no content on this page
     */
    public boolean isPageEmpty()
    {
        return (0 == objectCount);
    }

    /**
     * Get the number of objects actually written to this page
     * @return The temp page count
     */
    public int getObjectCount()
    {
        return objectCount;
    }

    /**
     * The page is now considered initialized for content to be allocated to it.
     * 
     * @throws IllegalArgumentException if the page index is negative
     * @throws UnsupportedOperationException if the writer is null
     */
    public void initializePage(int pageIndex, IRTFWriter pageWriter)
    {
        this.pageIndex = pageIndex;

        if (document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            document.getLogger().logDebugMessage(document.getBuilder().append("initializePage pageIndex=")
                    .append(pageIndex));
        }

        // The index is stored and logged before this check, so a rejected negative value stays in
        // pageIndex.
        if (pageIndex < 0)
        {
            IllegalArgumentException ex = new IllegalArgumentException("invalid page index.");
            document.getLogger().logThrowable("", ex);
            throw ex;
        }

        this.writer = pageWriter;

        if (null == writer)
        {
            UnsupportedOperationException uoex;
            uoex = new UnsupportedOperationException(RTFResources.loadString(getLocale(),
                    "ErrNullTempFileWriter"));
            document.getLogger().logThrowable("", uoex);
            throw uoex;
        }

        // Re-initializing a page restarts the count of objects written to it.
        objectCount = 0;
    }

    /**
     * releases the writer and resets the page state.
     */
    public void finalizePage()
    {
        writer = null;
        objectCount = 0;
        pageLayoutOverride = null;
        // -1 marks a finalized page. Because it is non-zero, writePageBreak would emit a break if
        // called in this state.
        pageIndex = -1L;
    }
    
    // object factories  exposed to the page usage.
    public RTFBoxShapeObject createBoxObject()
    {
        return new RTFBoxShapeObject(this);
    }

    public RTFLineObject createLineObject()
    {
        return new RTFLineObject(this);
    }

    public PictureObject2 createPictureObject()
    {
        return new PictureObject2(this);
    }

    public RTFGridObject createTableObject()
    {
        return new RTFGridObject(this);
    }

    public RTFPseudoTableObject createPseudoTableObject()
    {
        return new RTFPseudoTableObject(this);
    }

    public RTFTextBoxObject createTextBoxObject()
    {
        return new RTFTextBoxObject(this);
    }

    public RTFTextObject createTextFrameObject()
    {
        return new RTFTextObject(this);
    }
    
    public RTFTextObjectBase createTextObject()
    {
        // The type of text object created depends on the document's format options: text frames or
        // text boxes.
        return (document.getGenerationOptions().isUsingTextFrames() ? createTextFrameObject() : createTextBoxObject());
    }    
        
    /**
     * according to the format settings.  Either return a table or a pseudo-table instance
     * @return grid type specific object creation factory
     */
    public RTFObject createGridObject()
    {
        // The grid object type follows the format option: real RTF tables or pseudo-tables.
        return  document.getGenerationOptions().isUsingRTFTables() 
                    ? createTableObject()
                    : createPseudoTableObject();
    }

    /**
     * Writes out an RTF object, which must belong to this page, and counts it.
     */
	protected void addObject(RTFObject rtfObject)
			throws IOException
	{
		// Objects must be created for this page. An object from another page is logged and
		// rejected before anything is written.
		if (this != rtfObject.getPage())
		{
			// oops, rtfObject's page is not "this".
			UnsupportedOperationException uoe;
			uoe = new UnsupportedOperationException(RTFResources.loadString(getLocale(),
					"ErrOrphanedRTFObject"));
			document.getLogger().logThrowable(null, uoe);
			throw uoe;
		}

		rtfObject.writeTo(writer);

		// The count goes up only after a successful write, so isPageEmpty reflects what was
		// actually written.
		objectCount++;

		if (document.getLogger().isEnabled(LogLevel.DEBUG))
		{
			document.getLogger()
					.logDebugMessage(
							document.getBuilder().append("addObject page:").append(pageIndex).append(
									"  numberOfObjectsAdded:").append(objectCount));
		}
	}

	protected boolean writePageBreak(IRTFWriter outPutWriter) 
			throws IOException
	{
		// Every page except index 0 opens with a page break and a new section, so the first page
		// continues the document's initial section.
		if (pageIndex != 0)
		{
			// create separate section for each page:
			outPutWriter.write("\\page \\sect");
		}
		// The first page never writes layout overrides. It uses the document-level settings.
		if (0L == pageIndex)
			return true;

		if (null != pageLayoutOverride)
		{
			// Only the parts of the override that differ from the document layout are written:
			// size and margins separately.
			if (!pageLayoutOverride.sameSizeAs(document.getPageLayout()))
			{
			    outPutWriter.write(pageLayoutOverride.getSizeCommand());
			}

			if (!pageLayoutOverride.sameMarginsAs(document.getPageLayout()))
			{
			    outPutWriter.write(pageLayoutOverride.getMarginsCommand());
			}
		}

		return true;
	}

	private Color defaultSectionBackgroundColor = Color.white;   

	/**
	 * Defines the default background color against which 
	 * we'll exclude then writting of the section background.  
	 * @param c color caching object 
	 */
	public void setDefaultSectionBackgroundColor(Color c)
	{
	    defaultSectionBackgroundColor = c;
	}

	/**
	 * Defines the default background color against which 
	 * we'll exclude then writting of the section background.  
	 * @return the default section background color
	 */
	public Color getDefaultSectionBackgroundColor()
	{
	    return defaultSectionBackgroundColor;
	}
	
	/**
	 * process the contents of a formatted content model page
	 * @param fcmPage input parameter
	 * @param pageWidth accumulated page width 
	 * @param pageHeight composed page height
	 * @throws IOException 
	 */
	public void processFCMPage(IFCMPage fcmPage, int pageWidth, int pageHeight)
			throws IOException
	{
		// The layout is set before the page break is written, because the break writes any
		// override.
		this.applyPageAttributes(fcmPage.getPageAttributes(), pageWidth, pageHeight);

		writePageBreak(writer);

		processPageContents(fcmPage);
	}
	
	/**
	 * process a page given as its attributes and its contents: the layout is applied before the
	 * page break, since writePageBreak reads it to decide on margin overrides.
	 * @param pageAttributes the FCM page attributes
	 * @param pageWidth width of page
	 * @param pageHeight height of page
	 * @param pageContents the page's objects
	 * @throws IOException
	 */
	public void processPage(IFCMPageAttributes pageAttributes, int pageWidth, int pageHeight, IFCMObjectContents pageContents)
			throws IOException
	{
		this.applyPageAttributes(pageAttributes, pageWidth, pageHeight);
		writePageBreak(writer);
		processPageContents(pageContents);
	}

	/**
	 * process the contents of a formatted content model object info.
	 *  
	 * @param fcmObjectInfo input parameter
	 * @throws IOException 
	 */
	public void processFCMObject(IFCMObjectInfo fcmObjectInfo)
			throws IOException
	{
		processObject(fcmObjectInfo);
	}
	
	/**
	 * helps establish the page attributes based on object's content aspect/size
	 * @param pageAttributes RAS base object describing the page
	 * @param pageWidth RAS content + margin sized width for the page
	 * @param pageHeight RAS same as above but for the height   
	 */
	private void applyPageAttributes(IFCMPageAttributes pageAttributes, int pageWidth,
			int pageHeight)
	{
		PageLayout newPageLayout = new PageLayout(this, pageWidth, pageHeight, pageAttributes.getPageMargins().getLeft(),
				pageAttributes.getPageMargins().getRight(), pageAttributes.getPageMargins().getTop(), pageAttributes.getPageMargins().getBottom());
		if (pageAttributes.getPageOrientation() == PageOrientationType.landscape)
        {
            newPageLayout.setLandscape(true);
        }        
		// An override is stored only when the layout differs from the document's. Otherwise the
		// value left from earlier stays, and finalizePage clears it to null.
		if (!newPageLayout.equals(document.getPageLayout()))
		{
			pageLayoutOverride = newPageLayout;
		}
		return;
	}
	
	/**
	 * processes the section backgrounds, then the drawing objects and then
	 * the child objects of the page.
	 * @param fcmPage formatted content model page available as model/content source. 
	 * @return true on succesfull operation
	 * @throws IOException 
	 */
	private boolean processPageContents(IFCMObjectContents fcmPage) throws IOException
	{
		// check for section backgrounds 
		if (!processSectionBackgrounds(fcmPage)) return false;

		// retrieve reference to top level page objects
        List pageObjects = fcmPage.getChildObjects();

		List topDrawingObjects = fcmPage.getDrawingObjects();
        		
        if (document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            document.getLogger().logDebugMessage(
                    document.getBuilder()
                            .append("processFCMPageContents(): pageIndex=")
                            .append(pageIndex)
                            .append(" numContainerLevelObjects=")
                            .append(topDrawingObjects.size())
                            .append(" numContainedObjects=")
                            .append(pageObjects.size()));
        }

        // iterate through level 2 content
        for (Iterator it = topDrawingObjects.iterator(); it.hasNext();)
        {
            IFCMDrawingObject fcmDrawingObject = (IFCMDrawingObject) it.next();
            // Drawing objects go before the page's child objects.
            processObject(fcmDrawingObject);
        }
        
        // process the fixed content former objects
        for (Iterator itObjects = pageObjects.iterator(); itObjects.hasNext();)
        {
            IFCMObjectInfo fcmObjectInfo = (IFCMObjectInfo) itObjects.next();
            processObject(fcmObjectInfo);
        }

        return true;
		
	}

	protected boolean processSectionBackgrounds(IFCMObjectContents fcmPage) throws IOException
	{
		boolean result = true;
        IFCMSection fcmSection = null; 
		List pageObjects = fcmPage.getChildObjects();

		final boolean enable = document.getLogger().isEnabled(LogLevel.DEBUG);

		//  Check if any of the objects is a section. Check first the background color. 
		// If not the default one we need to draw it.
		if (enable)
		{
				document.getLogger().logDebugMessage(
						document.getBuilder()
								.append("processSectionBackground: pageIndex=").append(pageIndex)
								.append(" numObjects=").append(pageObjects.size()));
		}

		for (Iterator iterator = pageObjects.iterator(); iterator.hasNext();)
		{
			IFCMObjectInfo info = (IFCMObjectInfo) iterator.next();
			if (info instanceof IFCMSection)
			{
				fcmSection = (IFCMSection)info;
				Color c = fcmSection.getBackgroundColour();
				// we exclude the section with the background which matches the 
				// default section background color.
				if (null != c && !this.getDefaultSectionBackgroundColor().equals(c))
				{
					// Draw the background of the section do not write the contents.
					// But draw the border and shading of the section.
					processBoxObject(fcmSection);
				}
				if (enable)
				{
					document.getBuilder().append("secton bgcolor=");
					if (null != c)
					{
						document.getBuffer().append(c);
					}
					else
					{
						document.getBuffer().append("null");
					}
					document.getLogger().logDebugMessage(
							document.getBuffer());
				}
			}
		}
		return result;
	}
	
	/**
	 * process the objects by checking the class
	 * @param fcmObjectInfo generic report object
	 * @throws IOException
	 */
	protected void processObject(IFCMObjectInfo fcmObjectInfo)
			throws IOException
	{
        if (document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            document.getLogger().logDebugMessage(
                    document.getBuilder().append("processObject: pageIndex=")
                            .append(pageIndex)
                            .append("  objectType=")
                            .append(fcmObjectInfo.getClass().getName()));
        }
     
        // ok.. let's see what we are trying to do with this object
        if (fcmObjectInfo instanceof IFCMLineObject)
		{
			processLineObject(fcmObjectInfo);
		}	
		else if (fcmObjectInfo instanceof IFCMBoxObject)
		{
			processBoxObject(fcmObjectInfo);
		} 
		else if (fcmObjectInfo instanceof IFCMGraphicObject)
		{
			processGraphicObject(fcmObjectInfo);
		}
		else if (fcmObjectInfo instanceof IFCMOnDemandSubreportObject)
		{
		    // an on-demand subreport is processed as if it was a textbox
		    processOnDemandSubreport(fcmObjectInfo);
		}	
		else if (fcmObjectInfo instanceof IFCMTextObject)
		{
			processTextObject(fcmObjectInfo);
		} 
		else if (fcmObjectInfo instanceof IFCMGridObject)
		{
			processGridObject(fcmObjectInfo);
		}
		else if (fcmObjectInfo instanceof IFCMGridObjectContainer)
		{
			IFCMGridObjectContainer gridContainerObject = (IFCMGridObjectContainer) fcmObjectInfo;
			processGridContainer(gridContainerObject);
		} 
		else if (fcmObjectInfo instanceof IFCMFieldObject)
		{
			processTextObject(fcmObjectInfo);
		} 
		else if (fcmObjectInfo instanceof IFCMInPlaceSubreportObject)
		{
		    processInPlaceSubreport(fcmObjectInfo);
		} 
		else if (fcmObjectInfo instanceof IFCMSection)
		{
		    processSection((IFCMSection)fcmObjectInfo);
		}
		else if (fcmObjectInfo instanceof IFCMFlashObject)
        {
            // no support available...
            IFCMFlashObject fcmObject = (IFCMFlashObject)fcmObjectInfo;
            // substitute the processing with the properly created thing.
            processGraphicObject(fcmObject.getFormattedFallBackImage());
        }
		else
		{
			// this object type is unsupported
            if (document.getLogger().isEnabled(LogLevel.INFO))
            {
                document
                        .getLogger()
                        .logInfo(
                                document.getBuilder().append("processObject: unknown/unhandled object type ").append(
                                        "  class=").append(fcmObjectInfo.getClass().getName()));
            }
		}	
	}
	
	public RTFObject createRTFObjectForFCMObject(IFCMObjectInfo fcmObjectInfo)
	{
		RTFObject rtfObject = null;
		if (fcmObjectInfo instanceof IFCMLineObject)
		{
            rtfObject = objectFactory.createLineObject();
		}	
		else if (fcmObjectInfo instanceof IFCMBoxObject)
		{
            rtfObject = objectFactory.createBoxObject();
		} 
		else if (fcmObjectInfo instanceof IFCMGraphicObject)
		{
            rtfObject = objectFactory.createPictureObject();
		} 
		else if ((fcmObjectInfo instanceof IFCMTextObject) && !(fcmObjectInfo instanceof IFCMOnDemandSubreportObject))
		{
            rtfObject = objectFactory.createTextObject();
		} 
		else if (fcmObjectInfo instanceof IFCMGridObject)
		{
            rtfObject = objectFactory.createGridObject();
		} 
		else if (fcmObjectInfo instanceof IFCMFieldObject)
		{
            rtfObject = objectFactory.createTextObject();
		} 
		else
		{
			// this object type is unsupported
			UnsupportedOperationException uoe;
			uoe = new UnsupportedOperationException(RTFResources.loadString(getLocale(),
					"ErrUnprocessibleFCMObject"));
			document.getLogger().logThrowable("", uoe);
			throw uoe;
		}	
		
		return rtfObject;		
	}
	
	protected boolean processSection(IFCMSection fcmObjectInfo) throws IOException
	{
	    List objects = fcmObjectInfo.getChildObjects();
	    int count = objects.size();
	    if (document.getLogger().isEnabled(LogLevel.DEBUG))
		{
			document.getLogger().logDebugMessage(
					document.getBuilder().append("processSection: type:").append(fcmObjectInfo.getSectionType().toString()).append(" objectCount:").append(count));
		}	
	    
	    for (Iterator it = objects.iterator(); it.hasNext();)
	    {     
	        IFCMObjectInfo info = (IFCMObjectInfo) it.next();
	        processObject(info);
	    }
	    
	    return true;
	}
	
	protected void processLineObject(IFCMObjectInfo fcmObjectInfo) throws IOException 
	{
		RTFLineObject rtfLineObject = objectFactory.createLineObject();
		rtfLineObject.fromFCMObject(fcmObjectInfo);
		// Each object is written to the page writer by addObject and only then is reset
		// called. Loading must happen first so the written attributes are set.
		addObject(rtfLineObject);
		rtfLineObject.reset();
	}
	
	protected void processBoxObject(IFCMObjectInfo fcmObjectInfo) throws IOException 
	{
		RTFBoxShapeObject rtfBoxObject = objectFactory.createBoxObject();
		rtfBoxObject.fromFCMObject(fcmObjectInfo);
		addObject(rtfBoxObject);
		rtfBoxObject.reset();
	}
	
	protected void processGraphicObject(IFCMObjectInfo fcmObjectInfo) throws IOException 
	{
		PictureObject2 rtfGraphicObject = objectFactory.createPictureObject();
		rtfGraphicObject.fromFCMObject(fcmObjectInfo);
		addObject(rtfGraphicObject);
		rtfGraphicObject.reset();
	}
	
	protected void processTextObject(IFCMObjectInfo fcmObjectInfo) throws IOException 
	{
		RTFTextObjectBase rtfTextObject = objectFactory.createTextObject();
		rtfTextObject.fromFCMObject(fcmObjectInfo);
		addObject(rtfTextObject);
		rtfTextObject.reset();
	}
	
	protected void processGridObject(IFCMObjectInfo fcmObjectInfo) throws IOException 
	{
        // classes derived from the rtfobject are regardless of their 
        // instantiation.  They all can host the load method which does the
        // handler demultiplexing at its context level.
		RTFObject rtfGridObject = objectFactory.createGridObject();
		rtfGridObject.fromFCMObject(fcmObjectInfo);
		addObject(rtfGridObject);
		rtfGridObject.reset();
	}
	
	protected void processGridContainer(IFCMGridObjectContainer gridContainerObject) throws IOException
	{
		// The container's own box is written before its grids.
		processBoxObject(gridContainerObject);

        // processes each contained grid object once
        for (int m = 0; m < gridContainerObject.getGridObjectCount(); m++)
        {
            // Each pass fetches the grid at index m, so every contained grid is written once.
            processGridObject(gridContainerObject.getNthGridObject(m));
        }
	}

	protected void processInPlaceSubreport(IFCMObjectInfo fcmObjectInfo) throws IOException 
	{
	    IFCMInPlaceSubreportObject ipro = (IFCMInPlaceSubreportObject)fcmObjectInfo;

	    // track the subreport context while its contents are processed
	    pushSubreport(ipro);
	    
	    processPageContents(ipro.getPageContents());
	    
	    // If processing throws, the pop is skipped and the subreport stays on the stack.
	    popSubreport();
	}
	
	protected void failNotImplemented(IFCMObjectInfo fcmObjectInfo) throws NotImplementedException {
		throw new NotImplementedException("JRC00002916");
	}

	
	protected void processOnDemandSubreport(IFCMObjectInfo fcmObjectInfo) throws IOException 
	{
		processTextObject(fcmObjectInfo);
	}
	
	private class SubreportProcessingInfo
	{
	    private final IFCMInPlaceSubreportObject object;
	    private final TwipRect rect;
	    
	    public SubreportProcessingInfo(IFCMInPlaceSubreportObject obj) 
	    {
	        object = obj;
	        IFCMObjectInfo objectinfo = obj;
	        // The rectangle comes from the subreport's location and plain size, not its full size.
	        rect = new TwipRect(objectinfo.getLocation(), objectinfo.getSize());
	    }
	    
	    public IFCMInPlaceSubreportObject getObject() { return object; }
	    public TwipRect getRect() { return rect; }
	}
	
	private Stack<SubreportProcessingInfo> psreportStack = new Stack<SubreportProcessingInfo>();
	private void pushSubreport(IFCMInPlaceSubreportObject ipro) throws IOException
	{
	    SubreportProcessingInfo info = new SubreportProcessingInfo(ipro);
	    psreportStack.push(info);
	    processBoxObject(ipro);
	}
	
	private void popSubreport()
	{
	    psreportStack.pop();
	}
	
	/**
	 * return true if the page context is contained within a subreport processing time range.
	 * @return true while a subreport is being processed
	 */
	protected boolean hasSubreportContext()
	{
	    // True between the push and pop of any in-place subreport, nested ones included.
	    return (psreportStack.size() > 0? true : false);
	}

	/**
	 * return the object info for the current (innermost) subreport.  this can be null
	 * @return the subreport being processed, or null if there is none
	 */
	protected IFCMInPlaceSubreportObject getCurrentSubreport()
	{
	    // Returns null outside any subreport. Otherwise it returns the most recently pushed
	    // subreport.
	    return (psreportStack.size() == 0
	                ? null
	                : psreportStack.peek().getObject());
	}
}

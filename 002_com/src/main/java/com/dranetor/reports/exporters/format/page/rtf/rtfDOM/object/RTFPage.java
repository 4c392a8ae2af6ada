package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.JavaPrintf;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.common.RTFResources;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IPrintfSource;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFlashObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObjectContainer;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMOnDemandSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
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

public class RTFPage implements IPrintfSource
{
   private final RTFDocument parentDocument; 
   private int            numberOfObjectsAdded;          
   private IRTFWriter     documentTempFileWriter; 
   protected RTFPageLayout thisPageLayout;      
   protected long         thisPageIndex;            
   
   private final RTFObjectPool rtfObjectPool;
   
   public RTFPage(RTFDocument myParentDocument)
   {
       parentDocument          = myParentDocument;
       if(null==parentDocument)
       {
           throw new InvalidParameterException("The parent document should not be NULL");
       }

       numberOfObjectsAdded = 0;
       thisPageLayout       = null;
       
       rtfObjectPool = new RTFObjectPool(this);
   }
   
   private boolean isSameLayoutAsLastPage()
   {
       assert null!=thisPageLayout;
       RTFPageLayout prevLayout = parentDocument.getPreviousLayout();
       assert null!=prevLayout;
       return(prevLayout.equals(thisPageLayout));
   }
   
   public RTFDocument getParentDocument() { return parentDocument; }
   public RTFPageLayout getPageLayout() 
   {
       // A page that has not yet been processed, or has been finalized, reports the document
       // default layout instead of null.
       return (null==thisPageLayout) ? parentDocument.getDefaultPageLayout() : thisPageLayout;
   }
   public Locale getLocale()              { return parentDocument.getLocale();             }
   public JavaPrintf getJavaPrintf()      { return parentDocument.getJavaPrintf();         }
   public JavaPrintf.JavaPrintfParameters getJavaPrintfParameters() { return parentDocument.getJavaPrintfParameters(); }
   public String getTempFolder()          { return parentDocument.getTempFolder();         }

   /**
    * Get current formatting information from the parent document since the format info 
    * of the document as a whole will be the same as the format info of 
    * each page.
    * @return
    */
   public RTFCurrentFormatInfo getCurrentFormatInfo(RTFObject callingObject)
   {
       // Format info is given only to objects belonging to this page; any other caller, including
       // null, gets null.
       if(null!=callingObject && callingObject.getContainingPage()==this)
       {
           return parentDocument.getCurrentFormatInfo(this);
       }
       else
       {
           return null;
       }
   }
   
   /**
    * Determine if any objects have been added to this page.  This determination
    * is somewhat imperfect since something like a table with N-layers of nested
    * tables might not be counted. 
    * @return boolean
    */
   public boolean isPageEmpty()           { return 0==numberOfObjectsAdded;                }
   public int getObjectCount()            { return numberOfObjectsAdded;                   }
   
   /**
    * RTFPage   initializePage
    * Specify the page number and Temp File Writer.
    * Must be called to prepare the system to handle a request to add a new RTFObject.
    * @param pageIndex int
    * @param tempFileWriter IRTFWriter
    */
   public void initializePage(int pageIndex,IRTFWriter tempFileWriter) 
   {
       thisPageIndex = pageIndex;
       if(parentDocument.getLoggerService().isEnabled(LogLevel.DEBUG))
       {
           parentDocument.getLoggerService().logDebugMessage(
                   parentDocument.getEmptyTempBuffer().append("initializePage pageIndex=").append(pageIndex)
                   );
       }
       // The index is stored before it is checked, so a rejected negative index is still left in
       // thisPageIndex.
       if(pageIndex<0)
       {
           IllegalArgumentException iax= 
               new IllegalArgumentException("invalid page index.");
           parentDocument.getLoggerService().logThrowable("", iax);
           throw iax;
       }
       documentTempFileWriter = tempFileWriter;
       if(null==documentTempFileWriter)
       {
           UnsupportedOperationException unsupportedOperationException = 
               new UnsupportedOperationException(RTFResources.loadString("ErrNullTempFileWriter"));
           parentDocument.getLoggerService().logThrowable("", unsupportedOperationException);
           throw unsupportedOperationException;
       }
       // The count restarts for each page, because one RTFPage object is reused across pages
       // through initializePage and finalizePage.
       numberOfObjectsAdded   = 0;
   }
   
   /**
    * Must be called when a page has been closed; clears the page state so that
    * no further objects are written for it.
    */
   public void finalizePage()
   {
       // Clear out these references for safety
       documentTempFileWriter = null;
       numberOfObjectsAdded   = 0;
       thisPageLayout         = null;
       // -1 marks a finalized page; initializePage rejects negative indexes, so only finalizePage
       // sets this value.
       thisPageIndex          = -1;
   }
   
   /**
    * Factory method for creating RTFObjects that are associated with
    * this specific page.
    */
   public RTFBoxObject createBoxObject()   { return new RTFBoxObject(this);      } 
   public RTFLineObject createLineObject() { return new RTFLineObject(this);     } 
   public RTFPictureObject createPictureObject()        
   { 
       return new RTFPictureObject(this);  
   } 
   public RTFTableObject createTableObject()
   {
	   return new RTFTableObject(this);
   }
   public RTFPseudoTableObject createPseudoTableObject()
   {
	   return new RTFPseudoTableObject(this);
   }
   public RTFTextBoxObject createTextBoxObject() { return new RTFTextBoxObject(this);  } 
   public RTFTextFrameObject createTextFrameObject() { return new RTFTextFrameObject(this);  } 
   
   public RTFTextObject createTextObject() {
       
       // The generation options choose which text object type is created; createGridObject makes
       // the same choice for tables versus pseudo-tables.
       if( parentDocument.getRTFGenerationOptions().isUsingTextFrames() ) {
           return createTextFrameObject();
       }
       else {
           return createTextBoxObject();
       }
   }
   public RTFGridObject createGridObject() {
	   if(parentDocument.getRTFGenerationOptions().isUsingRTFTables() )
		   return createTableObject();
	   else 
		   return createPseudoTableObject();
   }
   
   /** 
    * Add an already created RTFObject to the RTF document.
    * @param rtfObject
    * @throws IOException
    */
   protected void addObject(RTFObject rtfObject) throws IOException
   {
       // Only objects created for this page may be written through it; an object from another page
       // is logged and rejected before anything is output.
       if(this!=rtfObject.getContainingPage())
       {
           UnsupportedOperationException unsupportedOperationException = 
               new UnsupportedOperationException(RTFResources.loadString("ErrOrphanedRTFObject"));
           parentDocument.getLoggerService().logThrowable(null, unsupportedOperationException);
           throw unsupportedOperationException;
       }
       
       // The object is written at once to the temp writer, so initializePage must have set a
       // non-null writer first; after finalizePage the writer is null.
       rtfObject.outputToRTFWriter(documentTempFileWriter);
       // Only objects written directly through addObject are counted, so the count can miss nested
       // content, as the isPageEmpty note says.
       ++numberOfObjectsAdded;
       if(parentDocument.getLoggerService().isEnabled(LogLevel.DEBUG))
       {
           parentDocument.getLoggerService().logDebugMessage(
                   parentDocument.getEmptyTempBuffer().append("addObject page:").append(thisPageIndex)
                   .append("  numberOfObjectsAdded:").append(numberOfObjectsAdded)
                   );
       }
   }
   
   /**
    * Output any additional information needed for handling 
    * page-to-page changes such as \sect or \page control words.
    * 
    * @param tempFileWriter
    * @throws IOException
    */
   protected boolean writeRTFPageHeader(IRTFWriter tempFileWriter) throws IOException
   {
       // Page index 0 is the first page, so it writes no break; every later page either reuses the
       // previous section setup or starts a new section with its own size and margins.
       if(0!=(thisPageIndex))
       {
           // When the layout changes, the size/margin information has to be
           // written out manually after the \sect control word.
           if(isSameLayoutAsLastPage())
           {
               tempFileWriter.writeRTFControlWord("\\page \\sect");
           }
           else
           {
               tempFileWriter.writeRTFControlWord("\\sect");
               tempFileWriter.writeRTFControlWord(thisPageLayout.getDimensionRTFString());
               tempFileWriter.writeRTFControlWord(thisPageLayout.getMarginRTFString());
           }
       }
       // The previous layout is recorded even for page 0, so the next page's
       // isSameLayoutAsLastPage call always has a layout to compare against.
       parentDocument.setPreviousLayout(thisPageLayout);
       return true;
   }
   
   /**
    * Keep it as class global since when the objects in the section change, so will
    * the background color of the section.  We keep it as a global to get a starting
    * saved state.
    */
   private Color defaultSectionBackgroundColor = Color.white;
   public void setDefaultSectionBackgroundColor(Color myDefaultSectionBackgroundColor)
   {
       defaultSectionBackgroundColor = myDefaultSectionBackgroundColor;
   }
   public Color getDefaultSectionBackgroundColor()
   {
       return defaultSectionBackgroundColor;
   }
   
   /** 
    * The methods below process the FCM content of the page.
    */

   public void processFCMPage(IFCMPage fcmPage,
                              int customWidth,
                              int customHeight) throws IOException
   {
       // The order matters: the page layout must exist before the header compares it with the
       // previous page, and the header must be written before any object on this page.
       getPageAttributesFromFCMObject(fcmPage.getPageAttributes(),customWidth,customHeight);
       writeRTFPageHeader(documentTempFileWriter);
       processFCMPageContents(fcmPage);
   }

   
   public void processFCMObject(IFCMObjectInfo fcmObject) throws IOException
   {
       processObject(fcmObject);
   }
   
   /**
    * Extracts the page information from the FCM object so that
    * we can set up the page properly.
    * @param fcmPageAttributes
    */
   private void getPageAttributesFromFCMObject(IFCMPageAttributes fcmPageAttributes,
                                               int customWidth,
                                               int customHeight)
   {
       // The page size always comes from the caller's custom width and height; only margins and
       // orientation come from the FCM attributes.
       int pageWidth = customWidth;
       int pageHeight = customHeight;

       RTFPageLayout pageLayout =
           new RTFPageLayout(this, pageWidth, pageHeight, 
					fcmPageAttributes.getPageMargins().getLeft(),
					fcmPageAttributes.getPageMargins().getRight(),
					fcmPageAttributes.getPageMargins().getTop(),
					fcmPageAttributes.getPageMargins().getBottom());
       if (fcmPageAttributes.getPageOrientation() == PageOrientationType.landscape)
           pageLayout.setLandscape(true);
       
       thisPageLayout = pageLayout;
   }
   
   /**
    * Iterate through the contents of the page, sending them to the appropriate
    * logic channel based upon object type.
    * @param fcmPage
    * @return
    * @throws IOException
    */
   private boolean processFCMPageContents(IFCMPage fcmPage) throws IOException
   {
       // The page background goes first, then section backgrounds, then container drawing objects,
       // then section contents, so later output sits over earlier output.
       processObjectBackground(fcmPage,false);

       // processAllSectionBackgrounds always returns true, so this early return is never taken
       // with the shown code.
       if (!processAllSectionBackgrounds(fcmPage))
           return false;

       List fcmObjects = fcmPage.getChildObjects();
       List drawingOjects = fcmPage.getDrawingObjects();
       if (parentDocument.getLoggerService().isEnabled(LogLevel.DEBUG))
       {
           parentDocument.getLoggerService().logDebugMessage(
               parentDocument.getEmptyTempBuffer()
                   .append("processFCMPageContents(): pageIndex=")
                   .append(thisPageIndex)
                   .append(" numContainerLevelObjects=")
                   .append(drawingOjects.size())
                   .append(" numContainedObjects=")
                   .append(fcmObjects.size()));
       }
	   
       // Handle all the container level drawing objets.
       for (Iterator it = drawingOjects.iterator(); it.hasNext();) 
       {
       	   IFCMDrawingObject fcmDrawingObject = (IFCMDrawingObject)it.next();
		   processObject(fcmDrawingObject); 
       }

       // Draw all the objects that are with in sections of page.
       for (Iterator iter = fcmObjects.iterator(); iter.hasNext(); )
       {
    	   IFCMObjectInfo fcmObject = (IFCMObjectInfo)iter.next();
           processObject(fcmObject); 
       }

       return true;
   }
   
	/**
	 * Handle objects that can have backgrounds    
	 * @param fcmObject
	 * @throws IOException
	 */
   private void processObjectBackground(IFCMObjectInfo fcmObject,boolean isReportObject) throws IOException
   {
		IFCMAdornments adornments = fcmObject.getAdornments();

		Color backgroundColor = fcmObject.getBackgroundColour(false);

		// With no adornments the picture is treated as absent, so only a background colour can
		// still produce output.
		Object backgroundPicture =
			adornments == null ? null : adornments.getBackgroundPicture();

		// A background picture takes priority over a colour; when both are set, only the picture
		// is written.
		if (backgroundPicture != null)
		{
			// draw the background picture
			processBackgroundPicture(fcmObject);
		}
		else if (backgroundColor != null && !isReportObject)
		{
			// make an invisible box to impart the background color!
			processBoxObject(fcmObject);
		}
   }
   
	protected boolean processAllSectionBackgrounds(IFCMPage pageInfo) throws IOException
	{
		List fcmObjects = pageInfo.getChildObjects();

		if (parentDocument.getLoggerService().isEnabled(LogLevel.DEBUG))
		{
			parentDocument.getLoggerService().logDebugMessage(
				parentDocument.getEmptyTempBuffer()
					.append("processSectionBackground: pageIndex=")
					.append(thisPageIndex)
					.append(" numObjects=")
					.append(fcmObjects.size()));
		}

		for (Iterator iterator = fcmObjects.iterator(); iterator.hasNext();)
		{
			IFCMObjectInfo fcmObject = (IFCMObjectInfo)iterator.next();

			// Only sections get a background pass here; their contents are written later from
			// processFCMPageContents through processSectionObject.
			if (fcmObject instanceof IFCMSection)
			{
				// process background only (picture or background colour box)
				processObjectBackground(fcmObject,false);
			}
		}
		return true;
	}

   protected void processObject(IFCMObjectInfo fcmObject) throws IOException
   {
       if (parentDocument.getLoggerService().isEnabled(LogLevel.DEBUG))
       {
           parentDocument.getLoggerService().logDebugMessage(
               parentDocument.getEmptyTempBuffer()
                   .append("processObject: pageIndex=")
                   .append(thisPageIndex)
                   .append("  objectType=")
                   .append(fcmObject.getClass().getName()));
       }
       
       // Report objects get their background picture drawn first; the
       // object itself is then handled below.
       if (fcmObject instanceof IFCMReportObject) 
       {
    	   	processObjectBackground(fcmObject,true);
       }
       

        // The order of these checks decides the handler when an object implements more than one
        // interface; on-demand subreports are tested before text objects so they go through their
        // own method.
        if (fcmObject instanceof IFCMLineObject)
        { 
            processLineObject(fcmObject);
        }
        else if (fcmObject instanceof IFCMBoxObject)
        {
            processBoxObject(fcmObject);
        }
        else if (fcmObject instanceof IFCMGraphicObject)
        {
            processGraphicObject(fcmObject);
        }
        else if (fcmObject instanceof IFCMOnDemandSubreportObject)
        {
        	processOnDemandSubreportObject(fcmObject);
        }
        else if (fcmObject instanceof IFCMTextObject)
        {
            processTextObject(fcmObject);
        }
        else if (fcmObject instanceof IFCMGridObject)
        {
            processGridObject(fcmObject);
        }
        else if (fcmObject instanceof IFCMGridObjectContainer)
        {
            processGridObjectContainer((IFCMGridObjectContainer)fcmObject);
        }
        else if (fcmObject instanceof IFCMFieldObject)
        {
            // field objects are written out as text
            processTextObject(fcmObject);
        }
        else if (fcmObject instanceof IFCMInPlaceSubreportObject)
        {
            processSubreportObject(fcmObject);

        }
        else if (fcmObject instanceof IFCMSection)
        {
            processSectionObject((IFCMSection)fcmObject);
        }
        else if (fcmObject instanceof IFCMFlashObject)
        {
      		// Flash content is written through its fallback image as an ordinary picture.
      		processGraphicObject(((IFCMFlashObject) fcmObject).getFormattedFallBackImage());
        }
        else if (this.parentDocument.getLoggerService().isEnabled(LogLevel.INFO)) 
        {
            parentDocument.getLoggerService().logInfo(
                parentDocument.getEmptyTempBuffer()
                    .append("processObject: unknown/unhandled object type   class=")
                    .append(fcmObject.getClass().getName()));
                    
        }    
   }

   /** 
    * Figure out the matching RTFObject type to deal with this
    * FCMObject and rent the necessary object from the object pool.
    * @param fcmObject
    * @return
    * @see com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo
    * @see com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFObject
    */
   public RTFObject createRTFObjectForFCMObject(IFCMObjectInfo fcmObject)
   {
       RTFObject rtfObject = null;
       
        if (fcmObject instanceof IFCMLineObject)
            rtfObject =  rtfObjectPool.getLineObject();
        else if (fcmObject instanceof IFCMBoxObject)
            rtfObject = rtfObjectPool.getBoxObject();
        else if (fcmObject instanceof IFCMGraphicObject)
            rtfObject =  rtfObjectPool.getPictureObject();
        else if( (fcmObject instanceof IFCMTextObject) && 
                (!(fcmObject instanceof IFCMOnDemandSubreportObject)) )
            rtfObject =  rtfObjectPool.getTextObject();
        else if (fcmObject instanceof IFCMGridObject)
            rtfObject =  rtfObjectPool.getGridObject();
        else if (fcmObject instanceof IFCMFieldObject)
            rtfObject = rtfObjectPool.getTextObject();
        else 
        {
            // An incoming object that has no matching RTFObject type is not supported.
            UnsupportedOperationException unsupported =  
                new UnsupportedOperationException(RTFResources.loadString("ErrUnprocessibleFCMObject"));
            parentDocument.getLoggerService().logThrowable("", unsupported);
            throw unsupported;
        } 
       
       
       return rtfObject;
   }
   
   /**
    * Process all the FCMObjects contained within the section that was
    * passed into us.
    * @param fcmSection
    * @return boolean
    */
   protected boolean processSectionObject(IFCMSection fcmSection) throws IOException
   {
       List fcmChildObjects = fcmSection.getChildObjects();
       
       int childCount       = fcmChildObjects.size();
       
       if(parentDocument.getLoggerService().isEnabled(LogLevel.DEBUG))
       {
           parentDocument.getLoggerService().logDebugMessage(
               parentDocument.getEmptyTempBuffer()
                   .append("processSection: type:")
                   .append(fcmSection.getSectionType().toString())
                   .append(" objectCount:")
                   .append(childCount)
               );
       }
       
       for (Iterator iter = fcmChildObjects.iterator(); iter.hasNext(); )
       {
    	   IFCMObjectInfo fcmObject = (IFCMObjectInfo)iter.next();
           processObject(fcmObject); 
       }

		return true;
   }
   
   protected void processLineObject(IFCMObjectInfo fcmObject) throws IOException
   {
       // Each process method follows the same pattern: take a pooled object, fill it from the FCM
       // object, write it, and reset it so the pool can reuse it for the next object of that type.
       RTFLineObject t_rtfLineObject = rtfObjectPool.getLineObject();
       t_rtfLineObject.fromFCMInterface(fcmObject);
       addObject(t_rtfLineObject);
       t_rtfLineObject.resetObject();
   }

   protected void processBoxObject(IFCMObjectInfo  fcmObject) throws IOException
   {
       RTFBoxObject t_rtfBoxObject = rtfObjectPool.getBoxObject();
       t_rtfBoxObject.fromFCMInterface(fcmObject);
       addObject(t_rtfBoxObject);
       t_rtfBoxObject.resetObject();
   }

   private void processBackgroundPicture(IFCMObjectInfo  fcmObject) throws IOException
   {
	   RTFPictureObject t_rtfPictureObject = rtfObjectPool.getPictureObject();
	   t_rtfPictureObject.fromFCMBackgroundPicture(fcmObject);
	   addObject(t_rtfPictureObject);
	   t_rtfPictureObject.resetObject();
   }
   
   protected void processGraphicObject(IFCMObjectInfo  fcmObject) throws IOException
   {
       RTFPictureObject t_rtfPictureObject = rtfObjectPool.getPictureObject();
       t_rtfPictureObject.fromFCMInterface(fcmObject);
       addObject(t_rtfPictureObject);
       t_rtfPictureObject.resetObject();
   }

   protected void processTextObject(IFCMObjectInfo  fcmObject) throws IOException
   {
       RTFTextObject t_rtfTextObject = rtfObjectPool.getTextObject();
       t_rtfTextObject.fromFCMInterface(fcmObject);
       addObject(t_rtfTextObject);
       t_rtfTextObject.resetObject();
   }

   protected void processGridObject(IFCMObjectInfo  fcmObject) throws IOException
   {
       RTFGridObject t_rtfGridObject = rtfObjectPool.getGridObject();
       t_rtfGridObject.fromFCMInterface(fcmObject);
       addObject(t_rtfGridObject);
       t_rtfGridObject.resetObject();
   }
  
   protected void processGridObjectContainer(IFCMGridObjectContainer fcmObject) 
   throws IOException
   {
       
       // NOTE: Send only the box portion, then each contained grid object.
       processBoxObject(fcmObject);
       
       // Despite its name, numColumns is the grid index, running from 0 to getGridObjectCount() -
       // 1.
       for (int numColumns = 0; numColumns < fcmObject.getGridObjectCount(); ++numColumns)
       {
           IFCMGridObject gridObject = fcmObject.getNthGridObject(numColumns);
           processGridObject(gridObject);          
       }
   }

   protected void processSubreportObject(IFCMObjectInfo fcmObject) throws IOException
   {
       IFCMInPlaceSubreportObject subreportObject =
               (IFCMInPlaceSubreportObject) fcmObject;
       
       // The subreport is pushed before its contents are processed so isProcessingSubreport and
       // getCurrentSubreportObject report it while nested objects are written.
       initializeSubreportProcessing(subreportObject);
       // Subreport contents go through the same page-content path, which again writes a background
       // and section backgrounds for the subreport page.
       processFCMPageContents(subreportObject.getPageContents());
       // The pop is skipped if processing throws, which leaves the stack entry in place.
       finalizeSubreportProcessing(); 
   }

   protected void processOLAPSectHeadObject(IFCMObjectInfo fcmObject) throws NotImplementedException
   {
       throw new NotImplementedException("JRC00002916"); 
   }
   
   protected void processOnDemandSubreportObject(IFCMObjectInfo fcmObject) throws IOException
   {
	   // on-demand subreports are written out as text
	   processTextObject(fcmObject);
   }

   private class SubreportProcessingInfo
   {
       private final IFCMInPlaceSubreportObject fcmSubreportObject;
       
       public SubreportProcessingInfo(IFCMInPlaceSubreportObject subreportObjectInfo )
       {
           fcmSubreportObject = subreportObjectInfo;
       }
       public IFCMInPlaceSubreportObject getFCMSubreportObject() { return fcmSubreportObject; }
   }
   /**
    * Get the next bit of preparation done for a subreport
    * @param subreportObject
    * @throws IOException
    */
   private void initializeSubreportProcessing(IFCMInPlaceSubreportObject subreportObject) throws IOException
   {
       // The stack allows nested in-place subreports; the top entry is always the innermost one
       // being written.
       SubreportProcessingInfo subreportProcessingInfo = new SubreportProcessingInfo(subreportObject);
       subreportInfoStack.push(subreportProcessingInfo);
       // The subreport's box is written before its contents so the contents draw over it.
       processBoxObject(subreportObject);
   }

   /**
    * Clean up the subreport work we were doign.
    */
   private void finalizeSubreportProcessing() 
   {
       subreportInfoStack.pop();
   }
   
   /**
    * The stack is never cleared by finalizePage; it stays balanced only because each push has a
    * matching pop.
    */
   private Stack subreportInfoStack = new Stack();
   
   protected boolean isProcessingSubreport() 
   { 
       return (subreportInfoStack.size() > 0); 
   }
   protected IFCMInPlaceSubreportObject getCurrentSubreportObject()
   {
       // Returns null outside subreport processing instead of throwing on an empty stack.
       if(subreportInfoStack.size() == 0 )
           return null;
       return ((SubreportProcessingInfo)(subreportInfoStack.peek())).getFCMSubreportObject();
   }
   
}

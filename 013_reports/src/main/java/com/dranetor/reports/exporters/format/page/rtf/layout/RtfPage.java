package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.Bounds;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.RTFExporterResources;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;

import java.awt.Color;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Locale;
import java.util.Stack;

/**
 * Represents a single page and routes FCM entries to their corresponding Rtf element objects;
 *
 */
public class RtfPage implements RtfPageSource
{
    /**  The parent document that this writer is a member of */
    private final RtfDocument document;

    /** Number of objects that have been added to the page. */
    private int objectCount;

    /** The RtfWriterImpl to write data to. */
    private RtfWriter2 writer;

    /** Page specific (overriding document default) layout */
    protected RtfPageLayout pageLayout;

    /**  The page index, 0 based */
    protected long pageIndex;

    /** The factory used to create RTF elements. */
    private final RtfObjectFactory objectFactory;

    /** The page-level background color. */
    private Color backgroundColor;

    /** a stack keeping track of nested sub-report levels */
    private Stack subreportStack;

    /**
     * Constructor.
     *
     * @param document the parent document that this writer is a member of.
     */
    public RtfPage(RtfDocument document)
    {
        this.backgroundColor = Color.white;
        this.subreportStack = new Stack();

        this.document = document;
        // The document is assigned before the null check, but the exception stops construction, so
        // a page never exists without a document.
        if (null == document)
        {
            throw new InvalidParameterException("The parent document should not be NULL");
        }
        this.objectCount = 0;
        this.pageLayout = null;
        this.objectFactory = new RtfObjectFactory(this);
    }

    public RtfDocument getDocument()
    {
        return this.document;
    }

    public RtfPageLayout getPageLayout()
    {
        if ( null == pageLayout )
        {
            // With no page-specific layout the document default is used; applyPageAttributes sets
            // one only when it differs from the default.
            return (document.getDefaultPageLayout());
        }
        return this.pageLayout;
    }

    /**
     * Gets the current Locale.
     *
     * @return the current Locale.
     */
    public Locale getLocale()
    {
        return this.document.getLocale();
    }

    public ReportContext getContext()
    {
        return this.document.getContext();
    }

    public ReportContext.Format getContextFormat()
    {
        return this.document.getContextFormat();
    }

    /**
     *  Returns name of this document.
     *
     * @return the name of this document.
     */
    public String getDocumentName()
    {
        return this.document.getDocumentName();
    }

    /**
     * Resolves a FCM object to its corresponding Rtf element.
     *
     * @param source the FCM object.
     * @return the corresponding Rtf element, if found, null otherwise.
     */
    public ParagraphFormat resolveObject(RtfObjectBase source)
    {
        // Objects created for another page resolve to null.
        if ((null == source) || (source.getExporter() != this))
        {
            return null;
        }

        return this.document.getParagraphFormat(this);
    }

    /**
     * Checks if the page is empty (no objects added to it yet).
     *
     * @return true if the page is empty (no objects added to it yet), false otherwise.
     */
    public boolean isAtPageStart()
    {
        return 0 == this.objectCount;
    }

    /**
     * Gets the number of objects that have been added to the page.
     *
     * @return the number of objects that have been added to the page.
     */
    public int getObjectCount()
    {
        return this.objectCount;
    }

    /**
     * Initialize an instance.
     * <p>
     * Start with object count == 0.
     * <p>
     * This method MUST be called before any objects are formatted.
     * @param writer  - an RtfWriterImpl to write data to
     *
     */
    public void initializePage(int pageIndex, RtfWriter2 writer)
    {
        this.pageIndex = pageIndex;

        if (this.document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            this.document.getLogger().logDebugMessage(this.document.getMessageBuilder().append("initializePage pageIndex=").append(pageIndex));
        }

        // Negative indexes are logged and rejected before the writer is stored, so a failed call
        // leaves the old writer in place.
        if (pageIndex < 0)
        {
            IllegalArgumentException exception = new IllegalArgumentException("invalid page index.");
            this.document.getLogger().logThrowable("", exception);
            throw exception;
        }

        this.writer = writer;
        if (null == this.writer)
        {
            UnsupportedOperationException e = new UnsupportedOperationException(RTFExporterResources.loadString(getLocale(), "ErrNullTempFileWriter"));
            this.document.getLogger().logThrowable("", e);
            throw e;
        }

        this.objectCount = 0;
    }

    /**
     * Deallocates resources allocated in initializePage(), resets all buffers.
     *
     * This method MUST be called after accessing page data.
     */
    public void resetPage()
    {
        this.writer = null;
        this.objectCount = 0;
        this.pageLayout = null;
        // -1 marks the page as uninitialised until the next initializePage.
        this.pageIndex = -1L;
    }

    /**
     * Creates a blank box object for the document.
     *
     * @return the created box object.
     */
    public RtfBoxObject createBoxObject()
    {
        RtfBoxObject object = new RtfBoxObject(this);
        return object;
    }

    /**
     * Creates a blank line object for the document.
     *
     * @return the created line object.
     */
    public RtfLineObject createLineObject()
    {
        RtfLineObject object = new RtfLineObject(this);
        return object;
    }

    /**
     * Creates a blank graphic object for the document.
     *
     * @return the created graphic object.
     */
    public PictureWriter createGraphicObject()
    {
        PictureWriter object = new PictureWriter(this);
        return object;
    }

    /**
     * Creates a blank table object for the document.
     *
     * @return the created table object.
     */
    public RtfGridLayout createTableObject()
    {
        RtfGridLayout object = new RtfGridLayout(this);
        return object;
    }

    /**
     * Creates a blank simple grid object for the document.
     *
     * @return the created simple grid object.
     */
    public PseudoTableWriter createSimpleGridObject()
    {
        PseudoTableWriter object = new PseudoTableWriter(this);
        return object;
    }

    /**
     * Creates a blank plain text object for the document.
     *
     * @return the created plain text object.
     */
    public RtfPlainTextObject createPlainTextObject()
    {
        RtfPlainTextObject object = new RtfPlainTextObject(this);
        return object;
    }

    /**
     * Creates a blank rich text object for the document.
     *
     * @return the created rich text object.
     */
    public BlockWriter createRichTextObject()
    {
        BlockWriter object = new BlockWriter(this);
        return object;
    }

    /**
     * Creates a blank text object for the document.
     *
     * @return the created text object.
     */
    public RtfTextObject createTextObject()
    {
        // The document options decide between rich and plain text objects for every page.
        if (this.document.getOptions().isRichText())
        {
            return this.createRichTextObject();
        }

        return this.createPlainTextObject();
    }

    /**
     * Creates a blank grid object for the document.
     *
     * @return the created grid object.
     */
    public RtfGridObject createGridObject()
    {
        // Native RTF tables are used only when the options support them; otherwise a simple grid
        // object stands in.
        if (this.document.getOptions().supportsNativeTables())
        {
            RtfGridLayout tableobject = this.createTableObject();
            return tableobject;
        }

        return this.createSimpleGridObject();
    }

    /*
     *   ***************************************************************************
     *   ***************************************************************************
     *   ********   Handlers for specific types of objects
     *   ***************************************************************************
     *   ***************************************************************************
     */

    /**
     * Adds an object to the RTF page.
     *
     * @param object The object to be added
     */
    protected void addObject(RtfObjectBase object) throws IOException, ReportException
    {
        // check if the object really belongs to this class
        if (this != object.getExporter())
        {
            UnsupportedOperationException e = new UnsupportedOperationException(RTFExporterResources.loadString(getLocale(), "ErrOrphanedRTFObject"));
            this.document.getLogger().logThrowable(null, e);
            throw e;
        }

        object.writeTo(this.writer);

        // The count only goes up after a successful write, so isAtPageStart stays true if the
        // first write throws.
        ++this.objectCount;
        if (this.document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            this.document.getLogger().logDebugMessage(this.document.getMessageBuilder().append("addObject page:").append(this.pageIndex).append("  numberOfObjectsAdded:").append(this.objectCount));
        }
    }

    /**
     * Write the appropriate control sequences to cause a page break along with the required margin control words
     * @param writer  handler for appending RTF text to the document
     */
    protected boolean writePageBreak(RtfWriter2 writer) throws IOException
    {

        // The first page gets no break; every later page starts a new page and a new section.
        if ( 0L != pageIndex )
        {
            writer.writeInteger("\\page \\sect" );
        }

        if ( 0L == pageIndex) // first page
        {
            return true;
        }

        // Margin control words are written only where this page differs from the document default,
        // because the section inherits the rest.
        if (null != pageLayout)
        {
            if (!pageLayout.matchesHorizontalMargins(document.getDefaultPageLayout()))
            {
                writer.writeInteger( pageLayout.getHorizontalMarginControl() );
            }
            if (!pageLayout.matchesVerticalMargins(document.getDefaultPageLayout()))
            {
                writer.writeInteger( pageLayout.getVerticalMarginControl() );
            }
        }

        return true;
    }

    /**
     * Set the background color of this page.
     *
     * @param color
     */
    public void setBackgroundColor(Color color)
    {
        this.backgroundColor = color;
    }

    /**
     * Get the background color of this page.
     *
     * @return the background color
     */
    public Color getBackgroundColor()
    {
        return this.backgroundColor;
    }

    /**
     * Processes FCM objects for this page, including top level elements from the report definition and subreports.
     *
     * @param pageAttributes the page's attributes, including page size and margins
     * @param pageWidth width of page
     * @param pageHeight height of page
     * @param pageContents objects to render on this page (could be subreport objects)
     * @throws IOException
     */
    public void processPage(IFCMPageAttributes pageAttributes, int pageWidth, int pageHeight, IFCMObjectContents pageContents) throws IOException
    {
        // The layout must be applied before the page break, since writePageBreak reads pageLayout
        // to decide on margin overrides.
        this.applyPageAttributes(pageAttributes, pageWidth, pageHeight);
        this.writePageBreak(this.writer);
        this.processPageContents( pageContents );
    }

    /**
     * This method is called when the exporter tries to process an object that not supported by the exporter.
     *
     * @param obj the obj that the exporter tries to process.
     * @throws ReportException if this method is not overridden and should not be called.
     * @throws IOException
     */
    public void throwUnsupportedObject(IFCMObjectInfo obj) throws IOException, ReportException
    {
        throw new ReportException();
    }

    /**
     * Creates a new page layout using the FCM page attributes and updates the current page layout if needed.
     *
     * @param pageAttributes the FCM page attributes
     * @param pageWidth width of page
     * @param pageHeight height of page
     */
    private void applyPageAttributes(IFCMPageAttributes pageAttributes, int pageWidth, int pageHeight)
    {
        RtfPageLayout pageLayout = new RtfPageLayout(this, pageWidth, pageHeight,
                                    pageAttributes.getPageMargins().getLeft(),
                                    pageAttributes.getPageMargins().getTop(),
                                    pageAttributes.getPageMargins().getRight(),
                                    pageAttributes.getPageMargins().getBottom() );

        // A layout equal to the default is dropped. Note that a layout from an earlier page is not
        // cleared here; resetPage clears it.
        if (!pageLayout.equals(document.getDefaultPageLayout()))
        {
            this.pageLayout = pageLayout;
        }
    }

    /**
     * Processes FCM objects for this page, including top level elements from the report definition and subreports.
     *
     * @param pageContents the pageContents for this page
     * @throws IOException
     */
    private boolean processPageContents(IFCMObjectContents pageContents) throws IOException
    {
        IFCMObjectInfo object = null;

        // Section backgrounds are written first so later objects are drawn over them.
        if (!this.processSectionBackgrounds(pageContents))
        {
            return false;
        }

        if (this.document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            this.document.getLogger().logDebugMessage(this.document.getMessageBuilder().append("processFCMPageContents(): pageIndex=").append(this.pageIndex).
                    append(" numContainerLevelObjects=").append(pageContents.getContainerLevelObjectCount()).append(" numContainedObjects=").
                    append(pageContents.getContainedObjectCount()));
        }


        // container level objects first, then contained objects
        int numObjects = pageContents.getContainerLevelObjectCount();
        // Container-level objects come before contained ones, so they appear earlier in the
        // output.
        int nObjectID = 0;
        for (; nObjectID < numObjects; ++nObjectID)
        {
            object = pageContents.getContainerLevelObjectByIndex(nObjectID);
            this.processObject(object);
        }

        numObjects = pageContents.getContainedObjectCount();
        for (nObjectID = 0; nObjectID < numObjects; ++nObjectID)
        {
            object = pageContents.getContainedObjectByIndex(nObjectID);
            this.processObject(object);
        }

        return true;
    }

    /**
     * Place section background rectangle beneath foreground page data.
     *
     * @param pageContents the pageContents for this page
     * @throws IOException
     */
    protected boolean processSectionBackgrounds(IFCMObjectContents pageContents) throws IOException
    {
        IFCMObjectInfo object = null;
        IFCMSection section = null;
        Color bgcolor;
        int numObjects = pageContents.getContainedObjectCount();

        boolean bDebug = this.document.getLogger().isEnabled(LogLevel.DEBUG);

        if (bDebug)
        {
            this.document.getLogger().logDebugMessage(this.document.getMessageBuilder().append("processSectionBackground: pageIndex=").append(this.pageIndex).append(" numObjects=").append(numObjects));
        }

        for (int nObjectID = 0; nObjectID < numObjects; ++nObjectID)
        {
            object = pageContents.getContainedObjectByIndex(nObjectID);

            FormattedObjectType objtype = object.getObjectType();
            if (FormattedObjectType.section == objtype)
            {
                section = (IFCMSection)object;
                bgcolor = section.getBackgroundColour();
                // A background equal to the page color is skipped, and so is a null one, because
                // the page already shows that color.
                if ((null != bgcolor) && (!this.backgroundColor.equals(bgcolor)))
                {
                    processBoxObject2(section);
                }
                if (bDebug)
                {
                    // The section color is appended to the color builder, not to the one written
                    // here, so this text never reaches the log.
                    this.document.getMessageBuilder().append("secton bgcolor=");
                    if (null != bgcolor)
                    {
                        this.document.getColorMessageBuilder().append(bgcolor);
                    }
                    else
                    {
                        this.document.getColorMessageBuilder().append("null");
                    }
                    this.document.getLogger().logDebugMessage(this.document.getColorMessageBuilder());
                }
            }
        }
        return true;
    }

    /**
     * Routes FCM objects to corresponding element handlers.
     *
     * @param object The FCM object to process.
     * @throws IOException
     */
    protected void processObject(IFCMObjectInfo object) throws IOException
    {
        if (this.document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            this.document.getLogger().logDebugMessage(this.document.getMessageBuilder().append("processObject: pageIndex=").append(this.pageIndex).append("  objectType=").append(object.getObjectType().toString()));
        }
        FormattedObjectType objtype = object.getObjectType();
        try
        {
            // The numeric values of the object types pick the handlers. Types 4 and 6 share the
            // text path, 5 and 13 the grid path, and 3 and 12 the graphic path.
            switch (objtype.value())
            {
                case 2:
                    processBoxObject2(object);
                    break;
                case 8:
                    processPlainObject(object);
                    break;
                case 4:
                    processTextObject2(object);
                    break;
                case 5:
                    processGridObject2(object);
                    break;
                case 6:
                    processTextObject2(object);
                    break;
                case 9:
                    throwUnsupportedType(object);
                    break;
                case 3:
                    processGraphicObject2(object);
                    break;
                case 7:
                    processSubreportObject(object);
                    break;
                case 1:
                    processLineObject2(object);
                    break;
                case 12:
                    processGraphicObject2(object);
                    break;
                case 13:
                    processGridObject2(object);
                    break;
                case 10:
                    processSection((IFCMSection)object);
                    break;
                default:
                    // The check is for WARNING, but the message is logged at debug level.
                    if (this.document.getLogger().isEnabled(LogLevel.WARNING))
                    {
                        this.document.getLogger().logDebugMessage(this.document.getMessageBuilder().append("processObject: unknown/unhandled object type").
                                append("   value=").append(objtype.value()).append(" objectType=").append(objtype));
                    }
            }
        }
        catch (ReportException e)
        {
            this.document.getLogger().logThrowable("processObject() ", e);
        }
    }

    /**
     * Creates new RTF component depending on the FCM object type.
     *
     * @param object The FCM object to base creation.
     */
    public RtfObjectBase createObjectFor(IFCMObjectInfo object)
    {
        RtfObjectBase rtfObject;
        switch (object.getObjectType().value())
        {
            case 2:
                rtfObject = this.objectFactory.newBoxObject();
                break;
            case 4:
                rtfObject = this.objectFactory.newTextObject();
                break;
            case 5:
                rtfObject = this.objectFactory.newGridObject();
                break;
            case 6:
                rtfObject = this.objectFactory.newTextObject();
                break;
            case 3:
                rtfObject = this.objectFactory.newGraphicObject();
                break;
            case 1:
                rtfObject = this.objectFactory.newLineObject();
                break;
            // Every other type, including plain, section and subreport, has no standalone object
            // and throws.
            default:
                UnsupportedOperationException exception = new UnsupportedOperationException(RTFExporterResources.loadString(getLocale(), "ErrUnprocessibleFCMObject"));
                this.document.getLogger().logThrowable("", exception);
                throw exception;
        }

        return rtfObject;
    }


    /**
      * Deals with section objects by processing each contained object.
      * @param section
      * @throws IOException
      */
    protected boolean processSection(IFCMSection section) throws IOException
    {
        IFCMObjectContents contents = section.getObjectContents();
        IFCMObjectInfo obj;
        int numObjects = contents.getContainedObjectCount();

        if (this.document.getLogger().isEnabled(LogLevel.DEBUG))
        {
            this.document.getLogger().logDebugMessage(this.document.getMessageBuilder().append("processSection: type:").append(section.getSectionType().toString()).append(" objectCount:").append(numObjects));
        }

        int idx = 0;
        for (; idx < numObjects; ++idx)
        {
            obj = contents.getContainedObjectByIndex(idx);
            this.processObject(obj);
        }

        return true;
    }

    /**
     * Processing Line Object.
     * @param object
     * @throws IOException
     */
    protected void processLineObject2(IFCMObjectInfo object) throws IOException
    {
        RtfLineObject lineObject = this.objectFactory.newLineObject();

        lineObject.processObject(object);
        try
        {
            this.addObject(lineObject);
        }
        catch (ReportException e)
        {
            this.document.getLogger().logThrowable("processLineObject() ", e);
            return;
        }

        lineObject.reset();
    }

    /**
     * Processing Box Object.
     * @param object
     * @throws IOException
     */
    protected void processBoxObject2(IFCMObjectInfo object) throws IOException
    {
        RtfBoxObject boxObject = this.objectFactory.newBoxObject();

        boxObject.processObject(object);

        try
        {
            this.addObject(boxObject);
        }
        catch (ReportException e)
        {
            this.document.getLogger().logThrowable("processBoxObject() ", e);
            return;
        }

        boxObject.reset();
    }

    /**
     * Processing Graphic Object.
     * @param object
     * @throws IOException
     */
    protected void processGraphicObject2(IFCMObjectInfo object) throws IOException
    {
        PictureWriter graphicObject = this.objectFactory.newGraphicObject();
        graphicObject.processObject(object);
        try
        {
            this.addObject(graphicObject);
        }
        catch (ReportException e)
        {
            this.document.getLogger().logThrowable("processGraphicObject() ", e);
            return;
        }

        graphicObject.reset();
    }

    /**
     * Process Grid Object.
     * @param object
     * @throws IOException
     */
    protected void processGridObject2(IFCMObjectInfo object) throws IOException
    {
        RtfGridObject gridobject = this.objectFactory.newGridObject();
        try
        {
            // Unlike the other handlers, grid processing can throw a ReportException, so it sits
            // inside the try.
            gridobject.processObject(object);
            this.addObject(gridobject);
        }
        catch (ReportException e)
        {
            this.document.getLogger().logThrowable("processGridObject() ", e);
            return;
        }

        gridobject.reset();
    }

    /**
     * Processing Text Object.
     *
     * @param object
     * @throws IOException
     */
    protected void processTextObject2(IFCMObjectInfo object) throws IOException
    {
        RtfTextObject textObject = this.objectFactory.newTextObject();

        textObject.processObject(object);

        try
        {
            this.addObject(textObject);
        }
        catch (ReportException e)
        {
            this.document.getLogger().logThrowable("processTextObject() ", e);
            return;
        }

        textObject.reset();
    }

    /**
     * Processing Subreport Object.
     * @param objinfo
     * @throws IOException
     */
    protected void processSubreportObject(IFCMObjectInfo objinfo) throws IOException
    {
        IFCMSubreportObject subreport = (IFCMSubreportObject)objinfo;
        // The push must happen before the contents are processed, because section boxes inside
        // them use getCurrentSubreport for their width.
        this.pushSubreport(subreport);
        this.processPageContents(subreport.getPageContents());
        this.popSubreport();
    }

    /**
     * Used to throw error for object types that are not supported by RTF exporter.
     *
     * @param object
     * @throws ReportException
     */
    protected void throwUnsupportedType(IFCMObjectInfo object) throws ReportException
    {
        throw new ReportException();
    }

    /**
     * Plain text objects are processed as text objects.
     */
    protected void processPlainObject(IFCMObjectInfo object) throws IOException
    {
        this.processTextObject2(object);
    }

    private void pushSubreport(IFCMSubreportObject objinfo) throws IOException
    {
        SubreportContext context = new SubreportContext(objinfo);

        this.subreportStack.push(context);

        // The subreport's own box is drawn after the push, so its width check already sees this
        // subreport.
        processBoxObject2(objinfo);

    }

    private void popSubreport()
    {
        // Not protected by try/finally, so an IOException inside the subreport leaves its context
        // on the stack.
        this.subreportStack.pop();
    }

    protected boolean hasSubreport()
    {
        return (this.subreportStack.size() > 0);
    }

    protected IFCMSubreportObject getCurrentSubreport()
    {
        IFCMSubreportObject subreport = null;

        // An empty stack returns null rather than throwing, so callers check hasSubreport first.
        if (this.subreportStack.size() == 0)
        {
            subreport = null;
        }
        else
        {
            SubreportContext context = (SubreportContext)this.subreportStack.peek();
            subreport = context.getSubreport();
        }

        return subreport;
    }


    private class SubreportContext
    {
        private final IFCMSubreportObject subreport;
        private final Bounds bounds;

        public SubreportContext(IFCMSubreportObject subreport)
        {
            this.subreport = subreport;
            IFCMObjectInfo container = (IFCMObjectInfo)subreport;

            this.bounds = new Bounds(container.getLocation(), container.getSize());
        }

        public IFCMSubreportObject getSubreport()
        {
            return this.subreport;
        }

        public Bounds getBounds()
                {
                    return this.bounds;
                }

    }
}

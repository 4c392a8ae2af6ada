/*
 * Turns formatted report pages into a PDF file. modelPage is called once per page: the first call
 * builds the document manager and the text, image and metafile helpers. Each call then starts a
 * PDF page, walks the page's object tree through renderObject into a RenderNode tree, and has that
 * tree draw into the page before writing it. Hyperlinks, Flash objects and section bookmarks are
 * not drawn by the tree; they are added straight to the current page or the outline as the walk
 * meets them. finishDocument runs after the last page and writes the info dictionary and outlines,
 * then releases the document manager.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfArray;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDictionary;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfEncryptionSession;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFileSpec;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfHyperlinkAnnotation;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfMediaClip;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfObject;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRectangle;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRendition;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRenditionAction;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRichMediaAnnotation;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfScreenAnnotation;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfString;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfURIAction;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXForm;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXImage;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFlashObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;

import java.awt.Rectangle;
import java.io.File;

public class PdfAdvancedDocumentModeller extends PdfAbstractDocumentModeller
{
    /**
     * Chosen once in initDocument from retainedMode and handed to every RenderNode.
     */
    private RenderNode.RenderMode renderMode;
    /**
     * Counts pages finished by modelPage; zero marks the first call, which starts the export
     * clock.
     */
    private int exportedPageCount;
    /**
     * Holds the start time in milliseconds until finishDocument, which overwrites it with the
     * elapsed duration.
     */
    private long exportStartTime;
    /**
     * Time of the last progress line that showed elapsed time, used for the "from last mark"
     * figure.
     */
    private long lastMarkTime;
    private static final String PRODUCER = "Powered By Acme Analytics";
    private static final String CREATOR = "Crystal Reports";
    /**
     * Null until the first modelPage; once it is set, initDocument returns early.
     */
    private PdfDocumentManager documentManager;
    private PdfTextModeller textModeller;
    private PdfImageModeller imageModeller;
    private MetafileDrawer metafileDrawer;
    /**
     * One zero-width border array, created with the first hyperlink and shared by all later ones.
     */
    private PdfArray hyperlinkBorder;
    private boolean richMediaEnabled;
    /**
     * Bookmark root, created only when rich media is enabled; addSectionBookmark depends on it.
     */
    private PdfOutlines outlines;
    /**
     * Group tree of the page being modelled, replaced on each modelPage call and passed to the
     * outlines when entries are added.
     */
    private IFCMGroupTree groupTree;
    private boolean retainedMode;
    /**
     * Selects PDF 1.7 and rich media annotations; it is set true in the constructor and not
     * changed elsewhere in this class.
     */
    private boolean usePdf17;
    /**
     * Reused for debug and progress text; see getScratchBuilder.
     */
    private StringBuilder scratchBuilder;
    private static final String HTTP_PREFIX = "http://";
    private static final String MAILTO_PREFIX = "mailto://";
    private static final String HTTPS_PREFIX = "https://";
    
    /**
     * exportedPageCount, the times and retainedMode keep their zero defaults; everything that
     * needs the output is deferred to initDocument.
     */
    public PdfAdvancedDocumentModeller() {
        this.richMediaEnabled = false;
        this.hyperlinkBorder = null;
        this.documentManager = null;
        this.imageModeller = null;
        this.metafileDrawer = null;
        this.textModeller = null;
        this.renderMode = null;
        this.outlines = null;
        this.usePdf17 = true;
        this.scratchBuilder = new StringBuilder();
    }
    
    @Override
    public void modelPage(final IFCMPage ifcmPage, final IFCMGroupTree groupTree) throws PdfException {
        // Only the first page starts the clock; later calls keep counting from it.
        if (this.exportedPageCount == 0) {
            this.exportStartTime = System.currentTimeMillis();
            this.lastMarkTime = this.exportStartTime;
        }
        final PdfDebug instance = PdfDebug.getInstance();
        this.groupTree = groupTree;
        final TwipSize fullSize = ifcmPage.getFullSize();
        final Margins pageMargins = ifcmPage.getPageAttributes().getPageMargins();
        final int bottom = pageMargins.getBottom();
        final int top = pageMargins.getTop();
        final int left = pageMargins.getLeft();
        final int right = pageMargins.getRight();
        // Builds the document only on the first call, so the first page's full size is the one
        // passed to the document manager.
        this.initDocument(fullSize);
        assert this.documentManager != null;
        // The page is started before initBookmarks, so an outline root created on the first page
        // refers to a real page.
        this.documentManager.nextPage(fullSize);
        PdfPage currentPage = this.documentManager.currentPage();
        this.initBookmarks();
        // Fill and stroke colours are set in DeviceRGB before anything is drawn.
        currentPage.appendDefaultState();
        currentPage.appendDefaultColor();
        final RenderNode renderNode = new RenderNode(this.renderMode, this, new TwipPoint(0, 0), fullSize);
        // Translates the origin to the top edge, using the page height in points from
        // getPageDimensions()[1]; content below it is then addressed with negative y, as the clip
        // rectangle shows.
        renderNode.setTransform(new PdfMatrix(1.0, 0.0, 0.0, 1.0, 0.0, currentPage.getPageDimensions()[1]));
        // Clips to the area inside the margins, with y and height negated to match the translated
        // origin. For a 12240 by 15840 twip page with 720 twip margins, this gives x 720, y -720,
        // width 10800 and height -14400.
        renderNode.setClipRect(new Rectangle(left, -top, fullSize.getWidth() - (left + right), -(fullSize.getHeight() - (top + bottom))));
        // The walk fills renderNode and, at the same time, adds hyperlinks, Flash annotations and
        // bookmarks to the current page.
        this.renderObject(renderNode, ifcmPage);
        if (instance.isDumpContentReport()) {
            System.out.println("<contentReport>");
            renderNode.dump(System.out);
            System.out.println("</contentReport>");
            System.out.println();
        }
        // Debug mode renders the node once for each index from 1 to countChildren, each onto its
        // own written page with the same default state. The normal render below then adds one more
        // page.
        if (instance.isMultiPage()) {
            for (int countChildren = renderNode.countChildren(), i = 1; i <= countChildren; ++i) {
                renderNode.render(currentPage, i);
                this.documentManager.writePage(currentPage);
                this.documentManager.nextPage(fullSize);
                currentPage = this.documentManager.currentPage();
                currentPage.appendDefaultState();
                currentPage.appendDefaultColor();
            }
        }
        // Renders with index 0 into the current page and writes it.
        renderNode.render(currentPage, 0);
        this.documentManager.writePage(currentPage);
        final PdfPage pdfPage = null;
        ++this.exportedPageCount;
        // For example, pages 1 to 9, 150, 300 and 3000 are reported, while 250 and 2500 are not.
        if (instance.isProgressEnabled()) {
            // Every page below 10, then every 10th below 200, every 100th below 2000, every 1000th after that
            if (this.exportedPageCount < 10 || (this.exportedPageCount < 200 && this.exportedPageCount % 10 == 0) || (this.exportedPageCount < 2000 && this.exportedPageCount % 100 == 0) || this.exportedPageCount % 1000 == 0) {
                // getScratchBuilder empties the shared builder, so this text starts fresh.
                final StringBuilder append = this.getScratchBuilder().append("Exported page ").append(this.exportedPageCount);
                if (instance.isElapsedTimeShown()) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    append.append("; ").append((currentTimeMillis - this.exportStartTime) / 1000.0).append(" sec so far; ").append((currentTimeMillis - this.lastMarkTime) / 1000.0).append(" sec from last mark");
                    // Only lines that show elapsed time move the mark, so "from last mark" spans
                    // the pages since the previous timed line.
                    this.lastMarkTime = currentTimeMillis;
                }
                System.out.println(append);
            }
        }
    }
    
    /**
     * Builds the document manager and the three helpers once; every later call returns at the
     * first check. Both the render mode and the text modeller's retained flag are taken from
     * retainedMode here, so changing retained mode after the first page affects neither.
     */
    private void initDocument(final TwipSize twipSize) throws PdfException {
        if (null != this.documentManager) {
            return;
        }
        if (this.isRetainedMode()) {
            this.renderMode = RenderNode.RETAINED_MODE;
        }
        else {
            this.renderMode = RenderNode.IMMEDIATE_MODE;
        }
        final PdfEncryptionSession session = null;
        PdfDocumentManager.PdfVersion pdf_1_5 = null;
        pdf_1_5 = PdfDocumentManager.VERSION_1_5;
        // Version 1.5 is the fallback; 1.7 is chosen when usePdf17 is set.
        if (this.usePdf17) {
            pdf_1_5 = PdfDocumentManager.VERSION_1_7;
        }
        // The first page's width and height are converted from twips to points before being passed
        // in.
        this.documentManager = new PdfDocumentManager(this.getOutput(), Twip.TwipsToPoints(twipSize.getWidth()), Twip.TwipsToPoints(twipSize.getHeight()), this.getReportInfo(), pdf_1_5, session, this.getLogger());
        this.documentManager.setFontEmbedding(this.isEmbedFonts());
        this.textModeller = new PdfTextModeller(this.documentManager, this.isRetainedMode());
        this.imageModeller = new PdfImageModeller(this.documentManager);
        this.metafileDrawer = new MetafileDrawer(this.documentManager, this.imageModeller);
    }
    
    /**
     * Creates the outline root once, and only when rich media is enabled. The title falls back to
     * the file name of the report path, so a path ending in sales.rpt gives sales.rpt. With
     * neither a title nor a path, the assertion fails when assertions are on; otherwise an empty
     * title is used.
     */
    private void initBookmarks() {
        if (null == this.outlines && this.isRichMediaEnabled()) {
            String s = this.getReportInfo().getTitle();
            if (null == s || 0 == s.length()) {
                final String filePath = this.getReportInfo().getPath();
                if (null == filePath || 0 >= filePath.length()) {
                    assert false;
                    s = StringUtil.EMPTY_STRING;
                }
                else {
                    s = new File(filePath).getName();
                }
            }
            // The root is tied to the current page, which on the first call is the first page.
            this.outlines = new PdfOutlines(s, this.documentManager.currentPage());
            this.documentManager.addObject((PdfObject) this.outlines);
            this.documentManager.addOutlines(this.outlines);
            return;
        }
    }
    
    @Override
    public void finishDocument() throws PdfException {
        if (this.documentManager != null) {
            long currentTimeMillis = 0L;
            if (PdfDebug.isTimingEnabled()) {
                currentTimeMillis = System.currentTimeMillis();
            }
            PdfDictionary pdfDictionary = new PdfDictionary();
            final String author = this.getReportInfo().getAuthor();
            if (null != author && author.length() > 0) {
                pdfDictionary.putObject("/Author", new PdfString(author));
            }
            // The title falls back to the report file name. An empty title with no path stays
            // empty and is still written as /Title, while a null title with no path writes no
            // /Title.
            String title = this.getReportInfo().getTitle();
            if (null == title || title.length() == 0) {
                final String filePath = this.getReportInfo().getPath();
                if (null != filePath) {
                    title = new File(filePath).getName();
                }
            }
            if (null != title) {
                pdfDictionary.putObject("/Title", new PdfString(title));
            }
            final String keywords = this.getReportInfo().getKeywords();
            if (null != keywords && keywords.length() > 0) {
                pdfDictionary.putObject("/Keywords", new PdfString(keywords));
            }
            final String subject = this.getReportInfo().getSummary();
            if (null != subject && subject.length() > 0) {
                pdfDictionary.putObject("/Subject", new PdfString(subject));
            }
            // Producer and Creator are added only when addObject accepts the dictionary; otherwise
            // the dictionary is dropped and writeFile receives null.
            if (this.documentManager.addObject((PdfObject) pdfDictionary)) {
                pdfDictionary.putObject("/Producer", new PdfString("Powered By Acme Analytics"));
                pdfDictionary.putObject("/Creator", new PdfString("Crystal Reports"));
            }
            else {
                pdfDictionary = null;
            }
            // The outline tree is completed here, after every page has added its bookmarks and
            // before the file is written.
            if (this.outlines != null) {
                this.outlines.finishOutlines();
            }
            this.documentManager.writeFile(pdfDictionary);
            if (PdfDebug.isTimingEnabled()) {
                final long currentTimeMillis2 = System.currentTimeMillis();
                System.out.println(this.getScratchBuilder().append("XRef table serialized in ").append(currentTimeMillis2 - currentTimeMillis).append(" ms for ").append(this.documentManager.getObjectCount()).append(" objects"));
            }
            this.documentManager.release();
        }
        // exportStartTime is reused to hold the total duration; for example, a start at 1000 ms
        // and an end at 6500 ms leave 5500, printed as 5.5 seconds.
        this.exportStartTime = System.currentTimeMillis() - this.exportStartTime;
        this.lastMarkTime = this.exportStartTime;
        if (PdfDebug.isTimingEnabled()) {
            System.out.println(this.getScratchBuilder().append("Time to export report: ").append((float)(this.exportStartTime / 1000.0)).append(" seconds"));
        }
    }
    
    @Override
    public void release() {
    }
    
    /**
     * Empties and returns the one shared builder, so text from an earlier call is lost; each
     * result must be printed before the next call.
     */
    private StringBuilder getScratchBuilder() {
        this.scratchBuilder.delete(0, this.scratchBuilder.length());
        return this.scratchBuilder;
    }
    
    /**
     * Walks one object and its descendants, adding them to renderNode in drawing order.
     */
    private void renderObject(final RenderNode renderNode, final IFCMObjectInfo ifcmObjectInfo) {
        // Every report object gets a hyperlink check first, whichever branch follows.
        if (ifcmObjectInfo instanceof IFCMReportObject) {
            this.renderHyperlink((IFCMReportObject)ifcmObjectInfo);
        }
        // Subreports and grids are added themselves and then expanded. Flash objects become page
        // annotations and are never added to the node. Sections and page attributes are skipped
        // here, because sections are added by their parent's loop below.
        if (ifcmObjectInfo instanceof IFCMInPlaceSubreportObject) {
            renderNode.addObject(ifcmObjectInfo);
            this.renderSubreport(renderNode, (IFCMInPlaceSubreportObject)ifcmObjectInfo);
        }
        else if (ifcmObjectInfo instanceof IFCMGridObject) {
            renderNode.addObject(ifcmObjectInfo);
            this.renderGrid(renderNode, (IFCMGridObject)ifcmObjectInfo);
        }
        else if (ifcmObjectInfo instanceof IFCMFlashObject) {
            // A failing Flash object is logged and skipped, so the rest of the page still renders.
            try {
                this.renderFlashObject((IFCMFlashObject)ifcmObjectInfo);
            }
            catch (PdfException ex) {
                this.getLogger().logThrowable("adding flashobject into PDF", ex);
            }
        }
        else if (!(ifcmObjectInfo instanceof IFCMSection) && !(ifcmObjectInfo instanceof IFCMPageAttributes)) {
            renderNode.addObject(ifcmObjectInfo);
        }
        if (ifcmObjectInfo instanceof IFCMObjectContents) {
            final IFCMObjectContents ifcmObjectContents = (IFCMObjectContents)ifcmObjectInfo;
            // Direct child sections are bookmarked and added first, then drawing objects, then
            // every child is walked. So sections come before drawing objects, and drawing objects
            // come before the other children in the node.
            for (IFCMObjectInfo ifcmObjectInfo2 : ifcmObjectContents.getChildObjects()) {
                if (ifcmObjectInfo2 instanceof IFCMSection) {
                    this.addSectionBookmark((IFCMSection)ifcmObjectInfo2);
                    renderNode.addObject(ifcmObjectInfo2);
                }
            }
            for (IFCMDrawingObject drawingObject : ifcmObjectContents.getDrawingObjects()) {
                renderNode.addObject(drawingObject);
            }
            // Sections are walked again here, but the type check above keeps them from being added
            // twice; only their contents are added.
            for (IFCMObjectInfo childObject : ifcmObjectContents.getChildObjects()) {
                this.renderObject(renderNode, childObject);
            }
        }
    }
    
    /**
     * Gives a subreport its own RenderNode in the parent's mode, clipped to the subreport's box
     * with y and height negated like the page clip. A subreport at (1440, 2880) of 5000 by 3000
     * twips clips to x 1440, y -2880, width 5000, height -3000. Its page contents are walked into
     * that node before it is added to the parent; no transform is set on it.
     */
    private void renderSubreport(final RenderNode renderNode, final IFCMInPlaceSubreportObject ifcmInPlaceSubreportObject) {
        final TwipPoint location = ifcmInPlaceSubreportObject.getLocation();
        final TwipSize fullSize = ifcmInPlaceSubreportObject.getFullSize();
        final RenderNode renderNode2 = new RenderNode(renderNode.getRenderMode(), this, location, fullSize);
        renderNode2.setClipRect(new Rectangle(location.x, -location.y, fullSize.cx, -fullSize.cy));
        this.renderObject(renderNode2, ifcmInPlaceSubreportObject.getPageContents());
        renderNode.addChild(renderNode2);
    }
    
    /**
     * Labels, then value cells, then grid lines are added, so the lines come last in the node.
     */
    private void renderGrid(final RenderNode renderNode, final IFCMGridObject ifcmGridObject) {
        this.renderGridLabels(renderNode, ifcmGridObject);
        this.renderGridValues(renderNode, ifcmGridObject);
        this.renderGridLines(renderNode, ifcmGridObject);
    }
    
    private void renderGridLabels(final RenderNode renderNode, final IFCMGridObject ifcmGridObject) {
        for (int labelCount = ifcmGridObject.getLabelCount(), i = 0; i < labelCount; ++i) {
            this.renderObject(renderNode, ifcmGridObject.getNthLabelByIndex(i));
        }
    }
    
    private void renderGridValues(final RenderNode renderNode, final IFCMGridObject ifcmGridObject) {
        for (int valueGridCellCount = ifcmGridObject.getValueGridCellCount(), i = 0; i < valueGridCellCount; ++i) {
            this.renderObject(renderNode, ifcmGridObject.getNthValueGridCellByIndex(i));
        }
    }
    
    private void renderGridLines(final RenderNode renderNode, final IFCMGridObject ifcmGridObject) {
        for (int gridLineCount = ifcmGridObject.getGridLineCount(), i = 0; i < gridLineCount; ++i) {
            renderNode.addGridLine(ifcmGridObject.getNthGridLineByIndex(i));
        }
    }
    
    /**
     * Used by RenderNode to reach the helpers built in initDocument; they return null before the
     * first page.
     */
    PdfImageModeller getImageManager() {
        return this.imageModeller;
    }
    
    PdfTextModeller getObjectManager() {
        return this.textModeller;
    }
    
    MetafileDrawer getFormManager() {
        return this.metafileDrawer;
    }
    
    /**
     * Adds a Flash object to the current page as an annotation instead of drawing it. A file spec
     * carries the SWF URL and, when the SWF is embedded, its data. With PDF 1.7 a rich media
     * annotation is used; otherwise a media clip is shown through a screen annotation.
     */
    private void renderFlashObject(final IFCMFlashObject ifcmFlashObject) throws PdfException {
        if (ifcmFlashObject == null) {
            return;
        }
        final IFCMGraphicObject formattedFallBackImage = ifcmFlashObject.getFormattedFallBackImage();
        PdfXImage image = null;
        // The fallback image, when present, becomes the annotation's appearance form.
        if (formattedFallBackImage != null) {
            image = this.imageModeller.getGraphicImage(formattedFallBackImage, this.getLogger());
        }
        final PdfFileSpec pdfFileSpec = new PdfFileSpec();
        this.documentManager.addObject(pdfFileSpec);
        pdfFileSpec.setFileName(ifcmFlashObject.getSWFURL());
        if (ifcmFlashObject.isSWFEmbedded()) {
            pdfFileSpec.setEmbeddedFile(this.imageModeller.getOrCreateStream(ifcmFlashObject.getFlashURL(), ifcmFlashObject.getSWFBlock(), this.getLogger()));
        }
        PdfPage page;
        if (this.usePdf17) {
            final PdfRichMediaAnnotation pdfRichMediaAnnotation = new PdfRichMediaAnnotation();
            this.documentManager.addObject(pdfRichMediaAnnotation);
            final TwipPoint location = ifcmFlashObject.getLocation();
            final TwipSize size = ifcmFlashObject.getSize();
            page = this.documentManager.currentPage();
            final TwipSize pageSize = page.getPageSize();
            // Report boxes run top-down in twips and PDF rectangles bottom-up, so y is measured
            // from the page height. On a 15840 twip high page, a box at (1440, 2880) of 2880 by
            // 1440 gives x 1440 to 4320 and y 11520 to 12960 twips, which are then converted to
            // points.
            pdfRichMediaAnnotation.setRect(new PdfRectangle(Twip.TwipsToPoints(location.x), Twip.TwipsToPoints(pageSize.cy - (location.y + size.cy)), Twip.TwipsToPoints(location.x + size.cx), Twip.TwipsToPoints(pageSize.cy - location.y)));
            pdfRichMediaAnnotation.setPage(page);
            pdfRichMediaAnnotation.setFlashVars(ifcmFlashObject.getFlashVarMap());
            pdfRichMediaAnnotation.setFileSpec(pdfFileSpec);
            if (image != null) {
                final PdfXForm create = PdfXForm.createForm(this.documentManager);
                create.drawImage(image, this.documentManager);
                pdfRichMediaAnnotation.setAppearance(create);
            }
            page.addAnnotation(pdfRichMediaAnnotation);
        }
        else {
            final PdfMediaClip pdfMediaClip = new PdfMediaClip();
            this.documentManager.addObject(pdfMediaClip);
            pdfMediaClip.setDataFile(pdfFileSpec);
            pdfMediaClip.setEnabled(1);
            final PdfScreenAnnotation pdfScreenAnnotation = new PdfScreenAnnotation();
            this.documentManager.addObject(pdfScreenAnnotation);
            if (image != null) {
                final PdfXForm create2 = PdfXForm.createForm(this.documentManager);
                create2.drawImage(image, this.documentManager);
                pdfScreenAnnotation.setAppearance(create2);
            }
            // A rendition action that plays the clip when the page becomes visible is built only
            // when there are no Flash variables.
            if (ifcmFlashObject.getFlashVarMap() == null || ifcmFlashObject.getFlashVarMap().size() == 0) {
                final PdfRendition pdfRendition = new PdfRendition(0);
                this.documentManager.addObject(pdfRendition);
                pdfRendition.setMediaClip(pdfMediaClip);
                final PdfRenditionAction pdfRenditionAction = new PdfRenditionAction();
                this.documentManager.addObject(pdfRenditionAction);
                pdfRenditionAction.setOperation(0);
                pdfRenditionAction.setRendition(pdfRendition);
                pdfRenditionAction.setScreenOperation(0);
                pdfScreenAnnotation.setPageVisibleAction(pdfRenditionAction);
                pdfRenditionAction.setScreenAnnotation(pdfScreenAnnotation);
                pdfScreenAnnotation.setAction(pdfRenditionAction);
            }
            final TwipPoint location2 = ifcmFlashObject.getLocation();
            final TwipSize size2 = ifcmFlashObject.getSize();
            page = this.documentManager.currentPage();
            final TwipSize pageSize2 = page.getPageSize();
            final PdfRectangle pdfRectangle = new PdfRectangle(Twip.TwipsToPoints(location2.x), Twip.TwipsToPoints(pageSize2.cy - (location2.y + size2.cy)), Twip.TwipsToPoints(location2.x + size2.cx), Twip.TwipsToPoints(pageSize2.cy - location2.y));
            this.documentManager.addObject(pdfRectangle);
            pdfScreenAnnotation.setRect(pdfRectangle);
            // The border array ends in 1 when the object has borders and 0 otherwise.
            final PdfArray pdfArray = new PdfArray();
            this.documentManager.addObject(pdfArray);
            pdfArray.addDouble(0.0);
            pdfArray.addDouble(0.0);
            if (ifcmFlashObject.getAdornments().hasBorders()) {
                pdfArray.addDouble(1.0);
            }
            else {
                pdfArray.addDouble(0.0);
            }
            pdfScreenAnnotation.setBorder(pdfArray);
            pdfScreenAnnotation.setPage(page);
            page.addAnnotation(pdfScreenAnnotation);
        }
    }
    
    private void renderHyperlink(final IFCMReportObject ifcmReportObject) {
        final String hyperlinkText = ifcmReportObject.getHyperlinkText();
        if (null == hyperlinkText || 0 == hyperlinkText.length()) {
            return;
        }
        final String lowerCase = hyperlinkText.toLowerCase();
        if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("mailto:") && !lowerCase.startsWith("https://")) {
            return;
        }
        final PdfURIAction pdfURIAction = new PdfURIAction();
        this.documentManager.addObject(pdfURIAction);
        pdfURIAction.setUri(hyperlinkText);
        final PdfHyperlinkAnnotation pdfHyperlinkAnnotation = new PdfHyperlinkAnnotation(pdfURIAction);
        this.documentManager.addObject(pdfHyperlinkAnnotation);
        final TwipPoint location = ifcmReportObject.getLocation();
        final TwipSize size = ifcmReportObject.getSize();
        final PdfPage page = this.documentManager.currentPage();
        final TwipSize pageSize = page.getPageSize();
        // Unlike the Flash rectangle, the top edge comes second and the bottom edge fourth. A box
        // at y 2880 with height 1440 on a 15840 twip page gives 12960 and then 11520 twips.
        final PdfRectangle pdfRectangle = new PdfRectangle(Twip.TwipsToPoints(location.x), Twip.TwipsToPoints(pageSize.cy - location.y), Twip.TwipsToPoints(location.x + size.cx), Twip.TwipsToPoints(pageSize.cy - (location.y + size.cy)));
        this.documentManager.addObject(pdfRectangle);
        pdfHyperlinkAnnotation.setRect(pdfRectangle);
        // The all-zero border is built once and shared by every later link.
        if (this.hyperlinkBorder == null) {
            final PdfArray pdfArray = new PdfArray();
            this.documentManager.addObject(pdfArray);
            pdfArray.addDouble(0.0);
            pdfArray.addDouble(0.0);
            pdfArray.addDouble(0.0);
            this.hyperlinkBorder = pdfArray;
        }
        pdfHyperlinkAnnotation.setBorder(this.hyperlinkBorder);
        page.addAnnotation(pdfHyperlinkAnnotation);
    }
    
    RenderNode.RenderMode getRenderMode() {
        return this.renderMode;
    }
    
    /**
     * Adds an outline entry for a top-level section of a group, at most once per group path. It
     * needs rich media, a group tree from modelPage, group info and a group path. The outlines
     * must already exist, which initBookmarks ensures when rich media is on.
     */
    void addSectionBookmark(final IFCMSection ifcmSection) {
        if (!this.isRichMediaEnabled()) {
            return;
        }
        assert null != this.outlines;
        if (null == this.groupTree) {
            return;
        }
        if (!ifcmSection.isTopLevelReportObject()) {
            return;
        }
        final IFCMGroupInfo groupInfo = ifcmSection.getGroupInfo();
        if (null == groupInfo) {
            return;
        }
        TwipPoint location = ifcmSection.getLocation();
        TwipSize fullSize = ifcmSection.getFullSize();
        final TwipSize pageSize = this.documentManager.currentPage().getPageSize();
        // Sections wholly to the right or left of the page are skipped: a section must start
        // before the page width and end at or after zero.
        if (location.x >= pageSize.cx) {
            return;
        }
        if (location.x + fullSize.cx < 0) {
            return;
        }
        // When no child overlaps the page horizontally, the section itself must fit within the
        // page width. On a 12240 twip wide page, a section at x 12000 that is 2000 wide ends at
        // 14000 and is skipped.
        boolean hasVisibleChild = false;
        for (IFCMObjectInfo ifcmObjectInfo : ifcmSection.getChildObjects()) {
            final TwipPoint fullRectLocation = ifcmObjectInfo.getFullRectLocation();
            final TwipSize fullSize2 = ifcmObjectInfo.getFullSize();
            if (fullRectLocation.x < pageSize.cx && fullRectLocation.x + fullSize2.cx >= 0) {
                hasVisibleChild = true;
                break;
            }
        }
        if (!hasVisibleChild) {
            location = ifcmSection.getLocation();
            fullSize = ifcmSection.getFullSize();
            if (location.x + fullSize.cx > pageSize.cx) {
                return;
            }
        }
        final GroupPath groupPath = groupInfo.getGroupPath();
        if (groupPath == null) {
            return;
        }
        final int[] levelIndexes = groupPath.getLevelIndexes();
        // An existing entry for the same level indexes wins, so a group spanning several pages is
        // bookmarked only at its first qualifying section.
        if (null != this.outlines.findEntry(levelIndexes)) {
            return;
        }
        final PdfOutlines.PdfOutlineEntry entry = PdfOutlines.createEntry(levelIndexes);
        // The destination is the section's top measured from the page bottom; for example, y 2880
        // on a 15840 twip page gives 12960.
        entry.setDestination(this.documentManager.currentPage(), pageSize.cy - ifcmSection.getLocation().y);
        this.documentManager.addObject((PdfObject) entry);
        this.outlines.addEntry(entry, this.groupTree);
    }
    
    /**
     * Must be called before the first page, because initDocument reads it only once.
     */
    public void setRetainedMode(final boolean retainedMode) {
        this.retainedMode = retainedMode;
    }
    
    protected boolean isRetainedMode() {
        return this.retainedMode;
    }
    
    /**
     * Read by initBookmarks on each page until the outlines exist, and by addSectionBookmark.
     */
    public void setRichMediaEnabled(final boolean richMediaEnabled) {
        this.richMediaEnabled = richMediaEnabled;
    }
    
    protected boolean isRichMediaEnabled() {
        return this.richMediaEnabled;
    }
    
    /**
     * Used by RenderNode to reach the graphics context; null before the first page.
     */
    PdfDocumentManager getDocumentManager() {
        return this.documentManager;
    }
}

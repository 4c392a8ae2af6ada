/*
 * Part of the PDF modeller's render tree: PdfAdvancedDocumentModeller creates one node per page
 * and one per in-place subreport. It sets the transform and clip, adds objects and child nodes,
 * then calls render with the page. The getters forward to the owning modeller, so layers holding
 * this node can reach the image, text and metafile helpers, the logger and the graphics context.
 * RETAINED_MODE and IMMEDIATE_MODE are the only RenderMode values, because RenderMode's
 * constructor is private.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.PrintStream;

/**
 * Collects the content of one clipped area, either the whole page or a subreport. Objects are held
 * in a chain of PdfLayer starting at firstChild. Nothing is drawn until render is called.
 */
class RenderNode
{
    public static final RenderMode RETAINED_MODE;
    public static final RenderMode IMMEDIATE_MODE;
    private int childCount;
    private TwipPoint location;
    private TwipSize size;
    /**
     * The newest layer; older layers are reached through each layer's parent link.
     */
    private PdfLayer firstChild;
    /**
     * The clip is held in twips and converted to points by render; null means no clip.
     */
    private Rectangle clipRect;
    private PdfMatrix transform;
    private PdfAdvancedDocumentModeller modeller;
    /**
     * The mode given by the creator, returned by getRenderMode and passed on when the modeller
     * creates a subreport node.
     */
    private RenderMode objectManagerRef;
    
    public RenderNode(final RenderMode objectManagerRef, final PdfAdvancedDocumentModeller modeller, final TwipPoint location, final TwipSize size) {
        super();
        this.childCount = 0;
        this.location = location;
        this.size = size;
        this.firstChild = null;
        this.clipRect = null;
        this.transform = null;
        this.modeller = modeller;
        this.objectManagerRef = objectManagerRef;
    }
    
    public void setClipRect(final Rectangle clipRect) {
        this.clipRect = clipRect;
    }
    
    public void setTransform(final PdfMatrix transform) {
        this.transform = transform;
    }
    
    /**
     * Puts an item into the newest layer when that layer accepts it. Otherwise it starts a new
     * layer numbered one above the old one and chains the old layer as its parent. For example,
     * the first item creates layer 1, and if layer 1 refuses a later item, layer 2 becomes
     * firstChild with layer 1 as its parent.
     */
    private void addNode(final Object o) {
        ++this.childCount;
        if (null == this.firstChild || !this.firstChild.addObject(o)) {
            final PdfLayer objectNode = new PdfLayer(this, (this.firstChild == null) ? 1 : (this.firstChild.getLayerNumber() + 1));
            objectNode.addObject(o);
            objectNode.setParent(this.firstChild);
            this.firstChild = objectNode;
        }
    }
    
    public void addObject(final IFCMObjectInfo o) {
        this.addNode(o);
    }
    
    public void addGridLine(final IFCMGridLine o) {
        this.addNode(o);
    }
    
    public void addChild(final RenderNode renderNode) {
        this.addNode(renderNode);
    }
    
    public TwipPoint getLocation() {
        return this.location;
    }
    
    public TwipSize getSize() {
        return this.size;
    }
    
    public void dump(final PrintStream printStream) {
        printStream.print("<boundingRect x=\"");
        printStream.print(this.location.x);
        printStream.print("\" y=\"");
        printStream.print(this.location.y);
        printStream.print("\" width=\"");
        printStream.print(this.size.cx);
        printStream.print("\" height=\"");
        printStream.print(this.size.cy);
        printStream.println("\">");
        if (this.firstChild != null) {
            this.firstChild.dump(printStream);
        }
        printStream.println("</boundingRect>");
    }
    
    /**
     * Renders the layers for index n into pdfPage. A null page throws even when there are no
     * layers; an empty node writes nothing.
     */
    public void render(final PdfPage pdfPage, final int n) throws PdfException {
        if (null == pdfPage) {
            throw new NullPointerException("When using retained mode, you must pass in the page to render to.");
        }
        if (this.firstChild == null) {
            return;
        }
        // closePath is issued once before the transform or clip, whichever is set, and fillPath
        // once after the layers, so the two calls always come as a pair.
        if (null != this.transform) {
            pdfPage.closePath();
            final double[] values = this.transform.toArray();
            pdfPage.setTextRectangle(values[0], values[1], values[2], values[3], values[4], values[5]);
        }
        if (null != this.clipRect) {
            if (null == this.transform) {
                pdfPage.closePath();
            }
            // The clip's x, y, width and height are converted from twips to points, keeping the
            // negative y and height supplied by the modeller.
            pdfPage.appendRectClip(Twip.TwipsToPoints(this.clipRect.x), Twip.TwipsToPoints(this.clipRect.y), Twip.TwipsToPoints(this.clipRect.width), Twip.TwipsToPoints(this.clipRect.height));
        }
        this.firstChild.render(pdfPage, n);
        if (null != this.transform || null != this.clipRect) {
            pdfPage.fillPath();
        }
    }
    
    /**
     * Counts PdfLayer entries, not added objects. This can be less than childCount, because one
     * node may hold several objects.
     */
    public int countChildren() {
        if (null == this.firstChild) {
            return 0;
        }
        return this.firstChild.getLayerDepth();
    }
    
    PdfImageModeller getImageManager() {
        return this.modeller.getImageManager();
    }
    
    PdfTextModeller getObjectManager() {
        return this.modeller.getObjectManager();
    }
    
    MetafileDrawer getFormManager() {
        return this.modeller.getFormManager();
    }
    
    ILoggerService getLogger() {
        return this.modeller.getLogger();
    }
    
    public RenderMode getRenderMode() {
        return this.objectManagerRef;
    }
    
    /**
     * Reaches through the modeller to its document manager, so it needs the first page to have
     * been modelled.
     */
    Graphics2D getGraphics() {
        return this.modeller.getDocumentManager().getGraphics();
    }
    
    static {
        RETAINED_MODE = new RenderMode(true);
        IMMEDIATE_MODE = new RenderMode(false);
    }
    
    static class RenderMode
    {
        private final boolean retained;
        
        final boolean getValue() {
            return this.retained;
        }
        
        private RenderMode(final boolean retained) {
            super();
            this.retained = retained;
        }
    }
}

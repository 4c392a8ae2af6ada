/*
 * Collects the report objects of one layer of a RenderNode and later writes them to a PdfPage as
 * path, clip, text and image operations. In retained mode, addObject measures each object and
 * tryInsert passes it up the parent chain for as long as no layer on the way already holds an
 * overlapping object. classifyObject then sorts it into buckets by kind, clipping, font and
 * background colour, and render paints the buckets in a fixed order: section backgrounds, boxes
 * and lines, object backgrounds, clipped content, plain content, grid lines, borders. In immediate
 * mode, objects are queued and drawn in arrival order. Clip pushes and popClip are paired through
 * the shared m_saveDepth counter, and report y values are negated on output.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.common.ICrystalImage;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfAssert;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXImage;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the objects of one layer of a RenderNode. If the block's render mode is retained,
 * objects go through a spatial index and are sorted into per-kind buckets. Otherwise they are kept
 * in arrival order in m_pendingObjects. Layers chain towards the root through m_parent.
 */
class PdfLayer
{
    /**
     * Owning block. It supplies the render mode, the Graphics2D used for clipping-type queries,
     * and the object, form and image managers that draw the actual content.
     */
    private RenderNode m_block = null;
    /**
     * Next layer towards the root. tryInsert offers objects to it before keeping them, render
     * draws it first for lower levels, and dump and getLayerDepth walk along it.
     */
    private PdfLayer m_parent = null;
    /**
     * Compared with the level passed to render. A level of 0, or a level equal to this number,
     * draws this layer's buckets. A smaller level is also forwarded to the parent.
     */
    private final int m_layerNumber;
    /**
     * Allocated only when the render mode is not retained. It holds objects in the order addObject
     * received them until render drains and clears it.
     */
    private List<Object> m_pendingObjects = null;
    /**
     * Allocated only in retained mode and keyed on each object's vertical extent. render never
     * clears it, so objects stored here keep rejecting overlapping newcomers for the life of the
     * layer.
     */
    private IntervalList m_spatialIndex = null;
    /**
     * Equivalence test used by the spatial index: two objects count as equivalent when their
     * rectangles overlap under intersects. The rectangles come from getObjectLocation and
     * getObjectSize, which widen zero-width or zero-height objects to 2 twips.
     */
    private static class OverlapChecker implements ObjectEquivalence
    {
        public boolean isEquivalent(Object o1,Object o2)
        {
            TwipPoint top1 = PdfLayer.getObjectLocation(o1);
            TwipPoint top2 = PdfLayer.getObjectLocation(o2);
            TwipSize d1 = PdfLayer.getObjectSize(o1);
            TwipSize d2 = PdfLayer.getObjectSize(o2);
            if (PdfLayer.intersects(top1.x,top1.y,d1.cx,d1.cy,top2.x,top2.y,d2.cx,d2.cy))
                return true;
            return false;
        }
    }
    /**
     * Non-null only when debug output was enabled at construction. It receives every classified
     * object except drawing objects, is printed by dump, and is cleared at the end of each
     * retained render.
     */
    private List<Object> m_debugObjects = null;
    /**
     * Unclipped fields, grouped by Font and then by colour. Once flattened, fields of the same
     * style sit next to each other in the single batch handed to the text drawer.
     */
    private Map<Font,Map<Color,List<IFCMFieldObject>>> m_fieldsByFont = null;
    /**
     * Clipped fields, grouped by exact left x and then by width. Fields stacked in one column can
     * then share a single clip; see renderFieldColumn.
     */
    private Map<Integer,Map<Integer,List<IFCMFieldObject>>> m_fieldsByPosition = null;
    /**
     * Report objects other than fields whose clipping type is not None. renderClippedObjects draws
     * the text objects among them, each inside its own clip, and then the graphics and nested
     * blocks through renderGraphics.
     */
    private List<Object> m_clippedObjects = null;
    /**
     * Unclipped report objects, object infos that are not report objects, and nested RenderNodes.
     * renderPlainObjects draws the text among them together with the unclipped fields, then the
     * graphics and blocks.
     */
    private List<Object> m_plainObjects = null;
    private List<IFCMSection> m_sections = null;
    /**
     * Boxes and lines. classifyObject returns right after adding them here, so they get no debug
     * entry, colour-group entry or adornment entry; renderBox and renderLine draw their own fills
     * and borders.
     */
    private List<IFCMDrawingObject> m_drawingObjects = null;
    private List<IFCMGridLine> m_gridLines = null;
    /**
     * The flattened m_fieldsByFont. It is set at the start of a retained render and set back to
     * null at its end, and renderPlainText asserts that it is set, so that method may only run
     * inside render.
     */
    private Collection<IFCMFieldObject> m_layerFields = null;
    /**
     * Every classified object info that returned adornments, sections included. They are drawn in
     * the last step of render, after all content of the layer.
     */
    private List<IFCMObjectInfo> m_adornedObjects = null;
    /**
     * Objects other than sections and drawing objects that have a background colour, grouped by
     * that colour so that backgrounds of one colour are emitted one after another.
     */
    private Map<Color,List<Object>> m_objectsByBackground = null;
    private PdfDebug options;
    /**
     * The render mode is read here once to decide which storage exists: retained mode allocates
     * the index and all buckets, the other mode only the pending list. addObject and render read
     * the mode again and touch only the matching storage, so the mode must stay the same after
     * construction.
     */
    public PdfLayer(RenderNode block,int layerNumber)
    {
        m_parent = null;
        m_layerNumber = layerNumber;
        m_block = block;
        if (m_block.getRenderMode().getValue())
        {
            m_spatialIndex = new IntervalList(new OverlapChecker(),4);
            m_fieldsByFont = new HashMap<Font,Map<Color,List<IFCMFieldObject>>>();
            m_sections = new ArrayList<IFCMSection>();
            m_clippedObjects = new ArrayList<Object>();
            m_plainObjects = new ArrayList<Object>();
            m_drawingObjects = new ArrayList<IFCMDrawingObject>();
            m_gridLines = new ArrayList<IFCMGridLine>();
            m_fieldsByPosition = new HashMap<Integer,Map<Integer,List<IFCMFieldObject>>>();
            // m_layerFields stays null here; render sets it only for the duration of one retained
            // pass.
            m_layerFields = null;
            m_adornedObjects = new ArrayList<IFCMObjectInfo>(128);
            m_objectsByBackground = new HashMap<Color,List<Object>>();
        }
        else
            m_pendingObjects = new ArrayList<Object>(128);
        // The debug list depends on the debug flag at construction; dump also checks the flag
        // again when it runs.
        options = PdfDebug.getInstance();
        m_debugObjects = null;
        if (options.isDebugEnabled())
            m_debugObjects = new ArrayList<Object>(128);
    }

    /**
     * Draws queued objects in arrival order, so later objects paint over earlier ones. Sections
     * only get their background. Boxes and lines draw themselves, with no separate background or
     * adornment step. Every other object info gets its background first, then its content (inside
     * a clip when needed), then its adornments, so its border lands on top of its content.
     */
    private void renderPendingObjects(PdfPage file) throws PdfException
    {
        int itemCount = m_pendingObjects.size();
        IFCMObjectInfo backgroundSource = null;
        Graphics2D grfxEngine = m_block.getGraphics();
        for(int i = 0;i < itemCount;i++)
        {
            Object objToRender = m_pendingObjects.get(i);
            if (objToRender instanceof IFCMSection)
            {
                backgroundSource = (IFCMObjectInfo) (objToRender);
                renderBackground(file,backgroundSource);
            }
            else if (objToRender instanceof IFCMBoxObject)
                renderBox(file,(IFCMBoxObject) (objToRender));
            else if (objToRender instanceof IFCMLineObject)
                renderLine(file,(IFCMLineObject) (objToRender));
            else
            {
                if (objToRender instanceof IFCMObjectInfo)
                {
                    backgroundSource = (IFCMObjectInfo) (objToRender);
                    renderBackground(file,backgroundSource);
                }
                boolean outputClipped = false;
                Object objectToRender = m_pendingObjects.get(i);
                if (objectToRender instanceof IFCMReportObject)
                {
                    // In-place subreports are never clipped here, whatever their clipping type
                    // says. A clipped object pushes exactly one clip, which is popped after its
                    // content but before its adornments, so the border is drawn outside that clip.
                    if ((((IFCMReportObject) objectToRender).getClippingType(grfxEngine) != ClippingType.None) && !(objectToRender instanceof IFCMInPlaceSubreportObject))
                    {
                        outputClipped = true;
                        pushObjectClip(file,(IFCMReportObject) objectToRender);
                    }
                    // The first matching kind wins, so a field is never also drawn as text. A grid
                    // line is drawn in both branches, whether or not it is also a report object.
                    if (objectToRender instanceof IFCMFieldObject)
                        renderField(file,(IFCMFieldObject) objectToRender);
                    else if (objectToRender instanceof IFCMTextObject)
                        renderText(file,(IFCMTextObject) objectToRender);
                    else if (objectToRender instanceof IFCMGraphicObject)
                        renderGraphic(file,(IFCMGraphicObject) objectToRender);
                    else if (objectToRender instanceof IFCMGridLine)
                        renderGridLine(file,(IFCMGridLine) objectToRender);
                }
                else if (objectToRender instanceof IFCMGridLine)
                    renderGridLine(file,(IFCMGridLine) objectToRender);
                else if (objectToRender instanceof RenderNode)
                    renderBlock(file,(RenderNode) objectToRender);
                if (outputClipped)
                    popClip(file);
                if (objectToRender instanceof IFCMObjectInfo)
                    renderAdornments(file,(IFCMObjectInfo) objectToRender);
            }
        }
    }

    /**
     * Draws this layer and, depending on level, its ancestors first, so ancestors paint
     * underneath. Example with layers numbered 1 to 3, each parent one lower: render(page, 0) on
     * layer 3 forwards to 2, which forwards to 1, and all three draw in the order 1, 2, 3.
     * render(page, 2) on layer 3 forwards to 2, which draws but does not forward, since 2 < 2
     * fails; layer 3 itself draws nothing.
     */
    public void render(PdfPage m_file,int level) throws PdfException
    {
        if ((level < m_layerNumber) && (m_parent != null))
            m_parent.render(m_file,level);
        // Immediate mode drains the queue and returns. For this layer the level plays no part
        // beyond the forwarding above.
        if (!m_block.getRenderMode().getValue())
        {
            if (m_pendingObjects != null)
            {
                renderPendingObjects(m_file);
                m_pendingObjects.clear();
            }
            return;
        }
        // The step order sets the stacking on the page: section fills lie lowest, then boxes and
        // lines, then per-object backgrounds, clipped content, plain content and grid lines, with
        // borders drawn last.
        if ((level == 0) || (level == m_layerNumber))
        {
            // Fields must be flattened before renderPlainObjects runs, because renderPlainText
            // reads m_layerFields.
            m_layerFields = flattenFieldsByFont(m_fieldsByFont);
            m_file.appendText("layer " + m_layerNumber);
            renderSectionBackgrounds(m_file);
            renderDrawingObjects(m_file);
            renderObjectBackgrounds(m_file);
            renderClippedObjects(m_file);
            renderPlainObjects(m_file);
            renderGridLines(m_file);
            renderAdornmentsList(m_file,m_adornedObjects);
            m_layerFields = null;
            // Only the field, plain and clipped buckets and the debug list are cleared here.
            // Sections, drawing objects, grid lines, adorned objects, the colour groups and the
            // spatial index keep their contents.
            m_fieldsByFont.clear();
            m_plainObjects.clear();
            m_clippedObjects.clear();
            m_fieldsByPosition.clear();
            if (null != m_debugObjects)
                m_debugObjects.clear();
        }
    }

    /**
     * Clipped content is drawn in three steps: clipped fields grouped by column, then clipped text
     * objects one by one, then the graphics and nested blocks from the same list.
     */
    private void renderClippedObjects(PdfPage file) throws PdfException
    {
        renderFieldsByPosition(file,m_fieldsByPosition);
        renderClippedTextObjects(file,m_clippedObjects);
        renderGraphics(file,m_clippedObjects);
    }

    /**
     * Each pair of left x and width forms one column of fields with the same horizontal extent,
     * which renderFieldColumn draws. The order of the columns follows HashMap iteration and is not
     * defined.
     */
    private void renderFieldsByPosition(PdfPage file,Map<Integer,Map<Integer,List<IFCMFieldObject>>> map)
    {
        Iterator<Integer> leftSizes = map.keySet().iterator();
        while (leftSizes.hasNext())
        {
            Map<Integer,List<IFCMFieldObject>> widths = map.get(leftSizes.next());
            Set<Integer> keys = widths.keySet();
            for(Integer width:keys)
            {
                List<IFCMFieldObject> fields = widths.get(width);
                renderFieldColumn(file,fields);
            }
        }
    }

    /**
     * Fields clipped only horizontally are batched: they are grouped by font and colour and drawn
     * in one text call under a single clip covering the group's bounding box. Fields with any
     * other clipping type are each drawn alone inside their own rectangle. Example: three fields
     * at x=100, width 300, two of them Horizontal in the same font and one Vertical. The two share
     * one clip and one drawTextualObjects call; the third gets its own push, draw and pop.
     */
    private void renderFieldColumn(PdfPage file,List<IFCMFieldObject> cases)
    {
        List<IFCMFieldObject> nonTextual = null;
        Map<Font,Map<Color,List<IFCMFieldObject>>> byFont = new HashMap<Font,Map<Color,List<IFCMFieldObject>>>();
        int itemCount = cases.size();
        for(int i = 0;i < itemCount;i++)
        {
            IFCMFieldObject item = cases.get(i);
            if (ClippingType.Horizontal != item.getClippingType(m_block.getGraphics()))
            {
                // The list is created only when needed, so a column made up only of Horizontal
                // fields never allocates it.
                if (null == nonTextual)
                    nonTextual = new ArrayList<IFCMFieldObject>(10);
                nonTextual.add(item);
            }
            else
                addFieldByFont(byFont,item);
        }
        // With no Horizontal fields this collection is empty. pushFieldsClip then emits nothing
        // and renderTextual skips the draw.
        Collection<IFCMFieldObject> textual = flattenFieldsByFont(byFont);
        pushFieldsClip(file,textual);
        renderTextual(file,textual);
        popClip(file);
        if (nonTextual != null)
        {
            itemCount = nonTextual.size();
            for(int i = 0;i < itemCount;i++)
            {
                IFCMFieldObject item = nonTextual.get(i);
                pushObjectClip(file,item);
                renderField(file,item);
                popClip(file);
            }
        }
    }

    // Clips to the bounding box of all the given fields.
    private void pushFieldsClip(PdfPage file,Collection<IFCMFieldObject> fields1)
    {
        // In suppressed mode no clip is emitted at all. popClip returns early under the same flag,
        // so pushes and pops never pair up across the two modes.
        if (options.isSuppressed())
            return;
        // Example: fields at (100,200) of size 300x50 and at (100,260) of size 300x50 give left
        // 100, top 200, right 400 and bottom 310. That yields a rectangle 300 by 110 twips whose
        // corner (100,-200) is converted to points before output.
        int minLeft = Integer.MAX_VALUE;
        int maxRight = 0;
        int minTop = Integer.MAX_VALUE;
        int maxBottom = 0;
        Iterator iter = fields1.iterator();
        while (iter.hasNext())
        {
            IFCMObjectInfo item = (IFCMFieldObject) iter.next();
            TwipPoint pt = item.getLocation();
            TwipSize sz = item.getSize();
            if (pt.x < minLeft)
                minLeft = pt.x;
            int altRight = pt.x + sz.cx;
            if (altRight > maxRight)
                maxRight = altRight;
            if (pt.y < minTop)
                minTop = pt.y;
            int altBottom = pt.y + sz.cy;
            if (altBottom > maxBottom)
                maxBottom = altBottom;
        }
        // If minLeft still holds its start value, the collection was empty. Nothing is then
        // emitted and m_saveDepth is left unchanged.
        if (minLeft != Integer.MAX_VALUE)
        {
            // closePath comes before the rectangle and is matched by the fillPath call in popClip;
            // m_saveDepth counts how many such pairs are open.
            file.closePath();
            // With highlighting on, the same rectangle is filled with m_debugHighlightColour
            // instead of being used as a clip, which makes the clip areas visible.
            if (options.isHighlightEnabled())
                file.setStrokeColor(m_debugHighlightColour);
            file.appendRectangle(Twip.TwipsToPoints(minLeft),-Twip.TwipsToPoints(minTop),Twip.TwipsToPoints(maxRight - minLeft),-Twip.TwipsToPoints(maxBottom - minTop));
            m_saveDepth++;
            if (options.isHighlightEnabled())
                file.fillOp();
            else
                file.clipNonZero();
        }
    }

    private void renderClippedTextObjects(PdfPage file,List<Object> cases)
    {
        int itemCount = cases.size();
        for(int i = 0;i < itemCount;i++)
        {
            // The cast holds because classifyObject puts only report objects into
            // m_clippedObjects. Fields never appear here since they go to the field maps, and
            // graphics in this list are skipped here and left to renderGraphics.
            IFCMReportObject obj = (IFCMReportObject) (cases.get(i));
            if (obj instanceof IFCMTextObject)
            {
                IFCMTextObject textObj = (IFCMTextObject) obj;
                pushObjectClip(file,textObj);
                renderText(file,textObj);
                popClip(file);
            }
        }
    }

    /**
     * Text is drawn before the graphics and nested blocks of the same bucket, so images and blocks
     * paint over plain text.
     */
    private void renderPlainObjects(PdfPage file) throws PdfException
    {
        renderPlainText(file);
        renderGraphics(file,m_plainObjects);
    }

    /**
     * Counts the layers from this one to the root. A layer with no parent returns 1; a chain of
     * three layers returns 3 when called on the innermost one.
     */
    public int getLayerDepth()
    {
        int depth = 1;
        if (m_parent != null)
            depth += m_parent.getLayerDepth();
        return depth;
    }

    /**
     * No check is made here. Every later call that walks the chain (render, tryInsert, dump,
     * getLayerDepth) follows this link until it reaches null.
     */
    public void setParent(PdfLayer parent)
    {
        m_parent = parent;
    }

    // An object that collides with this layer is handed on to the parent layer.
    private boolean tryInsert(Object theObject,TwipPoint lt,TwipSize sz)
    {
        // Trace with a child C and its parent P. If C already holds an overlapping object, false
        // is returned at once; when C is the layer addObject was called on, the object is refused.
        // Otherwise P is asked first. If P or one of its ancestors accepts, C stores nothing; if P
        // returns false, C stores the object itself. An object therefore climbs as long as no
        // layer on the way holds an overlap, and stays in the last such layer.
        int bottom = lt.y + sz.cy;
        if (m_spatialIndex.containsObject(theObject,lt.y,bottom))
            return false;
        if (m_parent != null)
        {
            if (m_parent.tryInsert(theObject,lt,sz))
                return true;
        }
        // Insertion happens only after the parent declined. If it fails despite the clean
        // containsObject check, PdfAssert.check is called and false is returned without storing
        // the object.
        if (!m_spatialIndex.insert(theObject,lt.y,bottom))
        {
            PdfAssert.check(false,"Collision test succeeded, but insertion failed!");
            return false;
        }
        // Only stored objects are classified, and only by the layer that stores them.
        classifyObject(theObject);
        return true;
    }

    /**
     * Returns true when the object was queued, or stored by this layer or an ancestor. In retained
     * mode it returns false when this layer already holds an overlapping object. The rectangle
     * depends on the kind: object infos use their full rectangle, grid lines a band around the
     * line, and blocks their own location and size.
     */
    public boolean addObject(Object theObject)
    {
        if (!m_block.getRenderMode().getValue())
        {
            m_pendingObjects.add(theObject);
            return true;
        }
        TwipPoint pt = null;
        TwipSize sz = null;
        if (theObject instanceof IFCMObjectInfo)
        {
            pt = ((IFCMObjectInfo) theObject).getFullRectLocation();
            sz = ((IFCMObjectInfo) theObject).getFullSize();
        }
        else if (theObject instanceof IFCMGridLine)
        {
            IFCMGridLine line = (IFCMGridLine) theObject;
            TwipPoint p1 = line.getStartPoint();
            TwipPoint p2 = line.getEndPoint();
            int left = p1.x;
            int top = p1.y;
            int width = p2.x - p1.x;
            int height = p2.y - p1.y;
            // Example: a vertical line from (100,0) to (100,500) with width 20 gives strokeWidth
            // 10, left 90, width 20 and height 500. A line width of 0 or 1 halves to 0 and becomes
            // 1, so even a hairline occupies a 2-twip band.
            int strokeWidth = line.getLineWidth() / 2;
            if (0 == strokeWidth)
                strokeWidth = 1;
            // A line that is neither vertical nor horizontal keeps its raw deltas. Its width or
            // height is negative when the end point lies left of or above the start.
            if (0 == width)
            {
                left -= strokeWidth;
                width += strokeWidth + strokeWidth;
            }
            else if (0 == height)
            {
                top -= strokeWidth;
                height += strokeWidth + strokeWidth;
            }
            sz = new TwipSize(width,height);
            pt = new TwipPoint(left,top);
        }
        else if (theObject instanceof RenderNode)
        {
            pt = ((RenderNode) theObject).getLocation();
            sz = ((RenderNode) theObject).getSize();
        }
        else
        {
            String objectType = theObject.getClass().getName();
            int iDot = objectType.lastIndexOf('.');
            objectType = objectType.substring(iDot + 1);
            // The assertion fires only when assertions are enabled. Otherwise true is returned,
            // even though the object is neither queued nor stored.
            assert false : "Unhandled object: " + objectType;
            return true;
        }
        return tryInsert(theObject,pt,sz);
    }

    /**
     * Tests whether two rectangles overlap. It reports no overlap only when one of the four gap
     * tests holds. Touching edges count as overlap when the first rectangle ends where the second
     * begins: a first rectangle at y=0 with h=100 and a second at y=100 with h=50 intersect,
     * because 100 < 100 fails and 0 >= 150 fails.
     */
    static boolean intersects(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2)
    {
        if (y1 + h1 < y2)
            return false;
        if (y1 >= y2 + h2)
            return false;
        if (x1 + w1 < x2)
            return false;
        if (x1 >= x2 + w2)
            return false;
        return true;
    }

    /**
     * Zero extents of object infos become 2 twips; an object that is zero in both directions has
     * only its width widened. Grid lines use the full line width, or 2 when it is zero, as the
     * thin side. A diagonal line keeps its raw deltas, and a null result is possible only for
     * unknown kinds when assertions are off.
     */
    static TwipSize getObjectSize(Object o)
    {
        TwipSize rslt = null;
        if (o instanceof IFCMObjectInfo)
        {
            rslt = ((IFCMObjectInfo) o).getFullSize();
            if (rslt.cx == 0)
                rslt = new TwipSize(2,rslt.cy);
            else if (rslt.cy == 0)
                rslt = new TwipSize(rslt.cx,2);
        }
        else if (o instanceof IFCMGridLine)
        {
            TwipPoint p1 = ((IFCMGridLine) o).getStartPoint();
            TwipPoint p2 = ((IFCMGridLine) o).getEndPoint();
            int w = ((IFCMGridLine) o).getLineWidth();
            if (0 == w)
                w = 2;
            if (0 == (p2.x - p1.x))
                rslt = new TwipSize(w,p2.y - p1.y);
            else if (0 == (p2.y - p1.y))
                rslt = new TwipSize(p2.x - p1.x,w);
            else
                rslt = new TwipSize(p2.x - p1.x,p2.y - p1.y);
        }
        else if (o instanceof RenderNode)
        {
            rslt = ((RenderNode) o).getSize();
        }
        else
        {
            assert false : "Found unhandled object type: " + o.getClass().getName();
        }
        return rslt;
    }

    /**
     * Grid line positions shift across the line by half the line width (at least 1), which centres
     * the band from getObjectSize on the line. Example: a vertical line at x=100 with width 20
     * starts at x=90 and spans 90 to 110. A diagonal line starts at its start point.
     */
    static TwipPoint getObjectLocation(Object o)
    {
        TwipPoint rslt = null;
        if (o instanceof IFCMObjectInfo)
        {
            rslt = ((IFCMObjectInfo) o).getFullRectLocation();
        }
        else if (o instanceof IFCMGridLine)
        {
            TwipPoint p1 = ((IFCMGridLine) o).getStartPoint();
            TwipPoint p2 = ((IFCMGridLine) o).getEndPoint();
            int w = ((IFCMGridLine) o).getLineWidth() / 2;
            if (w == 0)
                w = 1;
            int deltaX = p2.x - p1.x;
            int deltaY = p2.y - p1.y;
            if (deltaX == 0)
                rslt = new TwipPoint(p1.x - w,p1.y);
            else if (deltaY == 0)
                rslt = new TwipPoint(p1.x,p1.y - w);
            else
                rslt = p1;
        }
        else if (o instanceof RenderNode)
        {
            rslt = ((RenderNode) o).getLocation();
        }
        else
        {
            assert false : "Found unhandled object type: " + o.getClass().getName();
        }
        return rslt;
    }

    /**
     * The first matching test picks the route. Drawing objects go only to m_drawingObjects. Other
     * object infos may join the adornment list and a colour group, then exactly one content
     * bucket. Fields are split on clipping into the position or font map. Bare grid lines go to
     * m_gridLines, blocks to m_plainObjects. An object can therefore sit in several lists: a
     * clipped field with a grey background and a border is in m_adornedObjects, the grey group and
     * m_fieldsByPosition.
     */
    private void classifyObject(Object theObject)
    {
        if (theObject instanceof IFCMDrawingObject)
        {
            m_drawingObjects.add((IFCMDrawingObject) theObject);
            return;
        }
        Graphics2D grfxEngine = m_block.getGraphics();
        if (null != m_debugObjects)
            m_debugObjects.add(theObject);
        if (theObject instanceof IFCMObjectInfo)
        {
            IFCMObjectInfo objInfo = (IFCMObjectInfo) theObject;
            if (null != objInfo.getAdornments())
                m_adornedObjects.add(objInfo);
            if (theObject instanceof IFCMSection)
                m_sections.add((IFCMSection) theObject);
            else
            {
                Color theBackColor = objInfo.getBackgroundColour();
                if (null != theBackColor)
                {
                    List<Object> oldList = m_objectsByBackground.get(theBackColor);
                    if (null == oldList)
                    {
                        oldList = new ArrayList<Object>();
                        m_objectsByBackground.put(theBackColor,oldList);
                    }
                    oldList.add(theObject);
                }
                if (theObject instanceof IFCMFieldObject)
                {
                    IFCMFieldObject field = (IFCMFieldObject) theObject;
                    if (field.getClippingType(grfxEngine) != ClippingType.None)
                        addFieldByPosition(m_fieldsByPosition,field);
                    else
                        addFieldByFont(m_fieldsByFont,field);
                    // Fields stop here, so they never reach m_clippedObjects or m_plainObjects.
                    return;
                }
                if (theObject instanceof IFCMReportObject)
                {
                    if (((IFCMReportObject) theObject).getClippingType(grfxEngine) != ClippingType.None)
                        m_clippedObjects.add(theObject);
                    else
                        m_plainObjects.add(theObject);
                }
                else if (theObject instanceof IFCMGridLine)
                    m_gridLines.add((IFCMGridLine) theObject);
                else
                {
                    m_plainObjects.add(theObject);
                }
            }
        }
        else if (theObject instanceof IFCMGridLine)
            m_gridLines.add((IFCMGridLine) theObject);
        else if (theObject instanceof RenderNode)
        {
            m_plainObjects.add(theObject);
        }
    }

    /**
     * Font and colour are used as HashMap keys, so the grouping depends on their equals and
     * hashCode. A null colour forms its own group, as HashMap allows null keys.
     */
    private static void addFieldByFont(Map<Font,Map<Color,List<IFCMFieldObject>>> fieldsByFont,IFCMFieldObject field)
    {
        IFCMFontInfo textProps = field.getFontColour();
        Font theFont = textProps.getFont();
        Color theColor = textProps.getFontColour();
        Map<Color,List<IFCMFieldObject>> f = fieldsByFont.get(theFont);
        if (null == f)
        {
            f = new HashMap<Color,List<IFCMFieldObject>>();
            fieldsByFont.put(theFont,f);
        }
        List<IFCMFieldObject> items = f.get(theColor);
        if (null == items)
        {
            items = new ArrayList<IFCMFieldObject>(32);
            f.put(theColor,items);
        }
        items.add(field);
    }

    /**
     * Groups fields by exact left x and width in twips. Fields at x=100 with width 300 share a
     * list, while width 301 starts a new one. Top and height play no part, so one group can span a
     * whole column of rows.
     */
    private static void addFieldByPosition(Map<Integer,Map<Integer,List<IFCMFieldObject>>> fieldsByPosition,IFCMFieldObject field)
    {
        TwipPoint rl = field.getLocation();
        TwipSize sz = field.getSize();
        Integer lval = new Integer(rl.x);
        Map<Integer,List<IFCMFieldObject>> byWidth = fieldsByPosition.get(lval);
        if (null == byWidth)
        {
            byWidth = new HashMap<Integer,List<IFCMFieldObject>>();
            fieldsByPosition.put(lval,byWidth);
        }
        Integer wval = new Integer(sz.cx);
        List<IFCMFieldObject> items = byWidth.get(wval);
        if (null == items)
        {
            items = new ArrayList<IFCMFieldObject>(32);
            byWidth.put(wval,items);
        }
        items.add(field);
    }

    /**
     * The order follows HashMap iteration over fonts and then colours. Fields of one font and
     * colour stay next to each other, but the groups themselves have no defined order. The
     * capacity is only a starting size based on the number of fonts.
     */
    private static Collection<IFCMFieldObject> flattenFieldsByFont(Map<Font,Map<Color,List<IFCMFieldObject>>> fieldsByFont)
    {
        List<IFCMFieldObject> l = new ArrayList<IFCMFieldObject>(fieldsByFont.size());
        for(Object x:fieldsByFont.values())
        {
            Map<Color,List<IFCMFieldObject>> f = (Map<Color,List<IFCMFieldObject>>) x;
            for(List<IFCMFieldObject> items:f.values())
                l.addAll(items);
        }
        return l;
    }

    /**
     * Writes the debug objects as XML-like elements, newest first. Each element carries the short
     * class name and the rectangle from getObjectLocation and getObjectSize, and a RenderNode's
     * own dump follows its element. The parent's dump follows the closing tag. Since render clears
     * the debug list, only objects classified since the last retained render appear.
     */
    public void dump(PrintStream out)
    {
        if ((null == m_debugObjects) || !options.isDebugEnabled())
            return;
        List<Object> objects = m_debugObjects;
        int total = objects.size();
        out.println("<layer number=\"" + m_layerNumber + "\" objectCount=\"" + total + "\">");
        String objectType = null;
        Object current = null;
        TwipSize sz = null;
        TwipPoint pt = null;
        for(int i = total;i > 0;i--)
        {
            current = objects.get(i - 1);
            sz = getObjectSize(current);
            pt = getObjectLocation(current);
            out.print("<");
            objectType = current.getClass().getName();
            int iDot = objectType.lastIndexOf('.');
            objectType = objectType.substring(iDot + 1);
            out.print(objectType);
            out.print(' ');
            out.print("x=\"");
            out.print(pt.x);
            out.print("\" y=\"");
            out.print(pt.y);
            out.print("\" width=\"");
            out.print(sz.cx);
            out.print("\" height=\"");
            out.print(sz.cy);
            out.println("\"/>");
            if (current instanceof RenderNode)
                ((RenderNode) current).dump(out);
        }
        out.println("</layer>");
        if (null != m_parent)
            m_parent.dump(out);
    }

    /**
     * Sections are filled in the order they were classified, before anything else in the layer, so
     * every later object paints over them.
     */
    private void renderSectionBackgrounds(PdfPage file)
    {
        List<IFCMSection> sections = m_sections;
        int itemCount = sections.size();
        IFCMObjectInfo backgroundSource = null;
        for(int i = 0;i < itemCount;i++)
        {
            IFCMSection backgroundItem = sections.get(i);
            if (backgroundItem instanceof IFCMSection)
            {
                backgroundSource = backgroundItem;
                renderBackground(file,backgroundSource);
            }
        }
    }

    /**
     * Backgrounds are drawn one colour group after another. The raw Collection cast relies on the
     * map holding only List<Object> values, which classifyObject guarantees.
     */
    private void renderObjectBackgrounds(PdfPage file)
    {
        for(Object backgroundItems:m_objectsByBackground.values())
            renderBackgrounds(file,(Collection) backgroundItems);
    }

    /**
     * Sections and drawing objects are skipped; they have their own background steps, and
     * classifyObject never adds either kind to these groups anyway.
     */
    private void renderBackgrounds(PdfPage file,Collection<Object> backgroundItems)
    {
        for(Object backgroundItem:backgroundItems)
        {
            if (backgroundItem instanceof IFCMObjectInfo)
            {
                if ((backgroundItem instanceof IFCMSection) || (backgroundItem instanceof IFCMDrawingObject))
                    continue;
                renderBackground(file,(IFCMObjectInfo) backgroundItem);
            }
        }
    }

    // PDF y coordinates grow upwards, so report y values are negated.
    private static void renderBackground(PdfPage file,IFCMObjectInfo objInfo)
    {
        if (objInfo instanceof IFCMDrawingObject)
            return;
        Color theBackColor = objInfo.getBackgroundColour();
        if (null == theBackColor)
            return;
        TwipSize objSize = objInfo.getSize();
        TwipPoint objLoc = objInfo.getLocation();
        IFCMAdornments adornments = objInfo.getAdornments();
        boolean leftLine = false;
        boolean rightLine = false;
        boolean topLine = false;
        boolean bottomLine = false;
        if (null != adornments)
        {
            topLine = adornments.getTopLineStyle() != LineStyle.noLine;
            bottomLine = adornments.getBottomLineStyle() != LineStyle.noLine;
            leftLine = adornments.getLeftLineStyle() != LineStyle.noLine;
            rightLine = adornments.getRightLineStyle() != LineStyle.noLine;
        }
        // Each side that has a border line pushes the fill outward by 1.0, added after conversion
        // to points. Example: with only top and left lines, the corner moves 1.0 left and 1.0 up
        // while the width and height each grow by 1.0.
        double leftOutset = leftLine ? 1.0D : 0.0D;
        double rightOutset = rightLine ? 1.0D : 0.0D;
        double bottomOutset = bottomLine ? 1.0D : 0.0D;
        double topOutset = topLine ? 1.0D : 0.0D;
        file.setStrokeColor(theBackColor);
        // The top and the height are both negated, so on the page the rectangle extends downward
        // from the negated top.
        file.appendRectangle(Twip.TwipsToPoints(objLoc.x) - leftOutset,-(Twip.TwipsToPoints(objLoc.y) - topOutset),Twip.TwipsToPoints(objSize.cx) + rightOutset + leftOutset,-(Twip.TwipsToPoints(objSize.cy) + bottomOutset + topOutset));
        file.fillOp();
    }

    /**
     * Clips to the object's own location and size, not its full rectangle. The clip is emitted
     * after the path is closed, and m_saveDepth is raised so that popClip has an entry to match.
     */
    private void pushObjectClip(PdfPage file,IFCMReportObject theObject)
    {
        if (options.isSuppressed())
            return;
        file.closePath();
        m_saveDepth++;
        TwipPoint pt = theObject.getLocation();
        TwipSize sz = theObject.getSize();
        if (options.isHighlightEnabled())
            file.setStrokeColor(m_debugHighlightColour);
        file.appendRectangle(Twip.TwipsToPoints(pt.x),-Twip.TwipsToPoints(pt.y),Twip.TwipsToPoints(sz.cx),-Twip.TwipsToPoints(sz.cy));
        if (options.isHighlightEnabled())
            file.fillOp();
        else
            file.clipNonZero();
    }

    /**
     * Number of clip pushes not yet matched by popClip. Suppressed mode changes it on neither
     * side.
     */
    private int m_saveDepth = 0;
    /**
     * Fill colour used in place of clipping when highlighting is on; it is shared by every layer.
     */
    private static Color m_debugHighlightColour = new Color(225,225,255);

    /**
     * A pop at depth zero emits nothing, so the counter can never go negative; the assertion
     * checks that bound.
     */
    private void popClip(PdfPage file)
    {
        if (options.isSuppressed())
            return;
        if (m_saveDepth > 0)
        {
            file.fillPath();
            m_saveDepth--;
        }
        assert m_saveDepth >= 0;
    }

    /**
     * Adornments of all adorned objects are drawn after all content, so borders lie over
     * neighbouring content as well.
     */
    private void renderAdornmentsList(PdfPage file,List<IFCMObjectInfo> cases)
    {
        int itemCount = cases.size();
        for(int i = 0;i < itemCount;i++)
        {
            Object baseItem = cases.get(i);
            if (baseItem instanceof IFCMObjectInfo)
                renderAdornments(file,(IFCMObjectInfo) baseItem);
        }
    }

    /**
     * Expands a rectangle outward to where the border lines are drawn. theRight and theBottom hold
     * the width and height and are added to left and top only at the end. Example: a rectangle
     * from (100,200) to (400,300), line width 20, gap 30, a double left line and a single right
     * line. The double left gives left 50 and width 350; the left line gives left 40 and width
     * 360; the right line gives width 370. The result spans 40 to 410.
     */
    private static TwipRect getBorderRect(TwipRect original,IFCMAdornments adornments)
    {
        if (null == adornments)
            return null;
        int theLeft = original.getLeft();
        int theTop = original.getTop();
        int theRight = original.getWidth();
        int theBottom = original.getHeight();
        int width = adornments.getLineWidth();
        int halfWidth = width / 2;
        int spacing = adornments.getLineGap();
        LineStyle lsLeft = adornments.getLeftLineStyle();
        LineStyle lsRight = adornments.getRightLineStyle();
        if (lsLeft == LineStyle.doubleLine)
        {
            theLeft = theLeft - width - spacing;
            theRight = theRight + width + spacing;
        }
        if (lsRight == LineStyle.doubleLine)
            theRight = theRight + width + spacing;
        if (lsLeft != LineStyle.noLine)
        {
            theLeft = theLeft - halfWidth;
            theRight = theRight + halfWidth;
        }
        if (lsRight != LineStyle.noLine)
            theRight = theRight + halfWidth;
        LineStyle lsTop = adornments.getTopLineStyle();
        LineStyle lsBottom = adornments.getBottomLineStyle();
        if (lsTop == LineStyle.doubleLine)
        {
            theTop = theTop - width - spacing;
            theBottom = theBottom + width + spacing;
        }
        if (lsBottom == LineStyle.doubleLine)
            theBottom = theBottom + width + spacing;
        if (lsTop != LineStyle.noLine)
        {
            theTop = theTop - halfWidth;
            theBottom = theBottom + halfWidth;
        }
        if (lsBottom != LineStyle.noLine)
            theBottom = theBottom + halfWidth;
        return new TwipRect(theLeft,theTop,theRight + theLeft,theBottom + theTop);
    }

    /**
     * Draws an object's drop shadow and border lines; boxes and lines are skipped because they
     * draw their own. The border follows getBorderRect, pushed out one more point on each lined
     * side. Sides that are all dashed, all dotted, or all single/double become one rectangle.
     * Mixed sides are traced top, right, bottom, left, and the path is stroked whenever the dash
     * pattern changes. Double lines then add inner lines inset by the line spacing.
     */
    private void renderAdornments(PdfPage file,IFCMObjectInfo theObject)
    {
        if (null == theObject)
            return;
        if ((theObject instanceof IFCMBoxObject) || (theObject instanceof IFCMLineObject))
            return;
        IFCMAdornments adornments = theObject.getAdornments();
        if (null == adornments)
            return;
        Color foreColor = adornments.getForeColour();
        if (null == foreColor)
            return;
        int border = adornments.getLineWidth();
        int shadowHeight = adornments.getDropShadowHeight();
        int shadowWidth = adornments.getDropShadowWidth();
        LineStyle lsTop = adornments.getTopLineStyle();
        LineStyle lsBottom = adornments.getBottomLineStyle();
        LineStyle lsRight = adornments.getRightLineStyle();
        LineStyle lsLeft = adornments.getLeftLineStyle();
        TwipPoint objectLocation = theObject.getLocation();
        TwipRect paddedRect = new TwipRect(objectLocation.x,objectLocation.y,objectLocation.x + theObject.getSize().cx,objectLocation.y + theObject.getSize().cy);
        TwipRect borderRect = getBorderRect(paddedRect,adornments);
        int top = borderRect.top;
        // Each lined side moves outward by Twip.PointsToTwips(1.0) beyond the border rectangle;
        // unlined sides stay where getBorderRect put them.
        if (lsTop != LineStyle.noLine)
            top -= Twip.PointsToTwips(1.0);
        int bottom = borderRect.bottom;
        if (lsBottom != LineStyle.noLine)
            bottom += Twip.PointsToTwips(1.0);
        int left = borderRect.left;
        if (lsLeft != LineStyle.noLine)
            left -= Twip.PointsToTwips(1.0);
        int right = borderRect.right;
        if (lsRight != LineStyle.noLine)
            right += Twip.PointsToTwips(1.0);
        int width = right - left;
        int height = bottom - top;
        // The shadow is two strips drawn before the border, both in the fore colour. One lies
        // under the bottom edge, shifted right by shadowWidth; the other lies along the right
        // edge, shifted down by shadowHeight.
        if (adornments.hasDropShadow())
        {
            file.setStrokeColor(foreColor);
            file.appendRectangle(Twip.TwipsToPoints(left + shadowWidth),-Twip.TwipsToPoints(bottom),Twip.TwipsToPoints(width),-Twip.TwipsToPoints(shadowHeight));
            file.appendRectangle(Twip.TwipsToPoints(right),-Twip.TwipsToPoints(top + shadowHeight),Twip.TwipsToPoints(shadowWidth),-Twip.TwipsToPoints(height));
            file.fillOp();
        }
        // This test runs before the isClosedAt checks. An object whose only lined sides are open
        // still sets the fill colour, dash state and line width below, but draws nothing.
        if ((lsTop == LineStyle.noLine) && (lsBottom == LineStyle.noLine) && (lsRight == LineStyle.noLine) && (lsLeft == LineStyle.noLine))
            return;
        int currX = left;
        int currY = top;
        file.setFillColor(foreColor);
        file.setLineWidth(Twip.TwipsToPoints(border));
        boolean openPath = false;
        int[] pattern = null;
        int phase = 0;
        // Sides for which the object reports isClosedAt... as false count as noLine from here on.
        // They draw nothing and break the all-sides-equal tests below.
        if (!theObject.isClosedAtTop())
            lsTop = LineStyle.noLine;
        if (!theObject.isClosedAtBottom())
            lsBottom = LineStyle.noLine;
        if (!theObject.isClosedAtRight())
            lsRight = LineStyle.noLine;
        if (!theObject.isClosedAtLeft())
            lsLeft = LineStyle.noLine;
        // All four sides dashed, or all four dotted: one rectangle is drawn with that pattern.
        if ((lsTop == lsRight) && (lsRight == lsBottom) && (lsBottom == lsLeft) && ((lsLeft == LineStyle.dashLine) || (lsLeft == LineStyle.dotLine)))
        {
            openPath = true;
            if (lsTop == LineStyle.dashLine)
                pattern = dashPattern;
            else
                pattern = dotPattern;
        }
        else if ((lsTop == LineStyle.singleLine) || (lsTop == LineStyle.doubleLine))
        {
            if (((lsBottom == LineStyle.singleLine) || (lsBottom == LineStyle.doubleLine)) && ((lsRight == LineStyle.singleLine) || (lsRight == LineStyle.doubleLine)) && ((lsLeft == LineStyle.singleLine) || (lsLeft == LineStyle.doubleLine)))
                openPath = true;
        }
        if (openPath)
        {
            file.setDashPattern(pattern,phase);
            file.appendRectangle(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(top),Twip.TwipsToPoints(width),-Twip.TwipsToPoints(height));
            openPath = true;
        }
        else if ((lsTop != LineStyle.noLine) || (lsBottom != LineStyle.noLine) || (lsRight != LineStyle.noLine) || (lsLeft != LineStyle.noLine))
        {
            if (lsTop != LineStyle.noLine)
            {
                if (lsTop == LineStyle.dashLine)
                {
                    // A dash pattern applies to a whole path when it is painted. The pending path
                    // is therefore stroked before the pattern changes, and openPath
                    // is reset so the new pattern gets set.
                    if (openPath && (pattern != dashPattern))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = dashPattern;
                }
                else if (lsTop == LineStyle.dotLine)
                {
                    if (openPath && (pattern != dotPattern))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = dotPattern;
                }
                else
                {
                    if (openPath && (pattern != null))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = null;
                }
                // The dash pattern is set only when no path is open, that is at the start or right
                // after a stroke. A side whose pattern equals the open one simply extends the
                // path.
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                file.appendMove(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(top));
                currX = right;
                currY = top;
                // appendQuadratic is given only the end point of the side; the path's current
                // point supplies the start.
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
                openPath = true;
            }
            if (lsRight != LineStyle.noLine)
            {
                if (lsRight == LineStyle.dashLine)
                {
                    if (openPath && (pattern != dashPattern))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = dashPattern;
                }
                else if (lsRight == LineStyle.dotLine)
                {
                    if (openPath && (pattern != dotPattern))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = dotPattern;
                }
                else
                {
                    if (openPath && (pattern != null))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = null;
                }
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                if (!openPath || (currX != right) || (currY != top))
                    file.appendMove(Twip.TwipsToPoints(right),-Twip.TwipsToPoints(top));
                currX = right;
                currY = bottom;
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
                openPath = true;
            }
            if (lsBottom != LineStyle.noLine)
            {
                if (lsBottom == LineStyle.dashLine)
                {
                    if (openPath && (pattern != dashPattern))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = dashPattern;
                }
                else if (lsBottom == LineStyle.dotLine)
                {
                    if (openPath && (pattern != dotPattern))
                    {
                        file.stroke();
                        openPath = false;
                        pattern = dotPattern;
                    }
                    pattern = dotPattern;
                }
                else
                {
                    if (openPath && (pattern != null))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = null;
                }
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                if (!openPath || (currX != right) || (currY != bottom))
                    file.appendMove(Twip.TwipsToPoints(right),-Twip.TwipsToPoints(bottom));
                currX = left;
                currY = bottom;
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
                openPath = true;
            }
            if (lsLeft != LineStyle.noLine)
            {
                if (lsLeft == LineStyle.dashLine)
                {
                    if (openPath && (pattern != dashPattern))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = dashPattern;
                }
                else if (lsLeft == LineStyle.dotLine)
                {
                    if (openPath && (pattern != dotPattern))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = dotPattern;
                }
                else
                {
                    if (openPath && (pattern != null))
                    {
                        file.stroke();
                        openPath = false;
                    }
                    pattern = null;
                }
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                if (!openPath || (currX != left) || (currY != bottom))
                    file.appendMove(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(bottom));
                currX = left;
                currY = top;
                // When all four sides are lined, the left side ends at (left, top), closing the
                // outline at its starting point.
                file.appendQuadratic(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(top));
                openPath = true;
            }
        }
        // Double lines get a second, inner outline.
        if ((lsTop == LineStyle.doubleLine) && (lsBottom == LineStyle.doubleLine) && (lsRight == LineStyle.doubleLine) && (lsLeft == LineStyle.doubleLine))
        {
            if (openPath && (pattern != null))
            {
                file.stroke();
                openPath = false;
                pattern = null;
                file.setDashPattern(null,phase);
            }
            // Example: an outer border from 40 to 410 across and 190 to 310 down, with spacing 30,
            // gives an inner rectangle from 70 to 380 and 220 to 280.
            left += adornments.getLineSpacing();
            top += adornments.getLineSpacing();
            bottom -= adornments.getLineSpacing();
            right -= adornments.getLineSpacing();
            file.appendRectangle(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(top),Twip.TwipsToPoints(right - left),-Twip.TwipsToPoints(bottom - top));
            openPath = true;
        }
        else
        {
            // Partial double lines: only double sides get an inner segment, each moved inward by
            // the spacing, and single sides are not repeated. Because edges move only for double
            // sides, the inner segments of two neighbouring double sides meet at the inset corner.
            int gap = adornments.getLineSpacing();
            left += (lsLeft == LineStyle.doubleLine) ? gap : 0;
            right -= (lsRight == LineStyle.doubleLine) ? gap : 0;
            top += (lsTop == LineStyle.doubleLine) ? gap : 0;
            bottom -= (lsBottom == LineStyle.doubleLine) ? gap : 0;
            // A still-open dashed or dotted path is stroked first, so the inner segments start a
            // new path. The null pattern is then set as soon as the first inner segment begins.
            if (openPath && (pattern != null))
            {
                file.stroke();
                openPath = false;
                pattern = null;
            }
            if (lsTop == LineStyle.doubleLine)
            {
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                file.appendMove(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(top));
                currX = right;
                currY = top;
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
                openPath = true;
            }
            if (lsRight == LineStyle.doubleLine)
            {
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                if (!openPath || (currY != top) || (currX != right))
                    file.appendMove(Twip.TwipsToPoints(right),-Twip.TwipsToPoints(top));
                currX = right;
                currY = bottom;
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
                openPath = true;
            }
            if (lsBottom == LineStyle.doubleLine)
            {
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                if (!openPath || (currX != right) || (currY != bottom))
                    file.appendMove(Twip.TwipsToPoints(right),-Twip.TwipsToPoints(bottom));
                currX = left;
                currY = bottom;
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
                openPath = true;
            }
            if (lsLeft == LineStyle.doubleLine)
            {
                if (!openPath)
                    file.setDashPattern(pattern,phase);
                if (!openPath || (currX != left) || (currY != bottom))
                    file.appendMove(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(bottom));
                currX = left;
                currY = top;
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
                openPath = true;
            }
        }
        // One final stroke paints whatever path is still open; the earlier strokes happened only
        // when the dash pattern changed.
        if (openPath)
            file.stroke();
    }

    /**
     * Two passes: every box first, then every line. Lines therefore always paint over the boxes of
     * the same layer, whatever order they arrived in.
     */
    private void renderDrawingObjects(PdfPage file)
    {
        List<IFCMDrawingObject> items = m_drawingObjects;
        int itemCount = items.size();
        for(int i = 0;i < itemCount;i++)
        {
            Object item = items.get(i);
            if (item instanceof IFCMBoxObject)
                renderBox(file,(IFCMBoxObject) item);
        }
        for(int i = 0;i < itemCount;i++)
        {
            Object item = items.get(i);
            if (item instanceof IFCMLineObject)
                renderLine(file,(IFCMLineObject) item);
        }
    }
    /**
     * Shared pattern arrays. renderAdornments compares patterns by reference, so two sides count
     * as having the same pattern only when both point at these instances.
     */
    private static final int[] dashPattern = { 8,4 };
    private static final int[] dotPattern = { 2,3 };
    // Control point distance for approximating a quarter ellipse with a cubic Bezier curve.
    private static final double bezierControlFactor = 0.5522847498D;

    /**
     * Draws a box's shadow, fill and outline, reading only the top line style for all four sides.
     * Coordinates are pulled inward by half the line width so the stroke, centred on the path,
     * stays within the box. Example: x=0, width 1000, line width 20 gives left 10 and right 990.
     */
    private static void renderBox(PdfPage file,IFCMBoxObject theObject)
    {
        IFCMAdornments adornments = theObject.getAdornments();
        TwipSize sz = theObject.getSize();
        TwipPoint pt = theObject.getLocation();
        int x = pt.x;
        int y = pt.y;
        boolean closedAtBottom = theObject.isClosedAtBottom();
        boolean closedAtTop = theObject.isClosedAtTop();
        Color backColor = adornments.getBackColour();
        Color lineColor = adornments.getForeColour();
        LineStyle lineStyle = adornments.getTopLineStyle();
        boolean hasShadow = adornments.hasDropShadow();
        boolean hasLine = LineStyle.noLine != lineStyle;
        boolean hasFill = backColor != null;
        // A box with no line, no fill and no shadow emits nothing, not even pattern, colour or
        // width settings.
        if (!hasLine && !hasFill && !hasShadow)
            return;
        int[] pattern = null;
        // Any style other than dash and dot, double included, draws solid.
        switch(lineStyle)
        {
        case dashLine:
            pattern = dashPattern;
            break;
        case dotLine:
            pattern = dotPattern;
            break;
        }
        int width = adornments.getLineWidth();
        file.setDashPattern(pattern,0);
        file.setFillColor(lineColor);
        file.setLineWidth(Twip.TwipsToPoints(width));
        TwipSize corner = adornments.getCornerEllipse();
        int left = x + (width >> 1);
        int right = x + sz.cx - (width >> 1);
        int top = y + (width >> 1);
        int bottom = y + sz.cy - (width >> 1);
        if (hasShadow)
        {
            int shadowWidth = adornments.getDropShadowWidth();
            int shadowHeight = adornments.getDropShadowHeight();
            file.setStrokeColor(lineColor);
            // The right-hand shadow strip starts shadowHeight below the top and is shortened by
            // the same amount, so it ends level with the bottom strip.
            file.appendRectangle(Twip.TwipsToPoints(x + shadowWidth),-Twip.TwipsToPoints(y + sz.cy),Twip.TwipsToPoints(sz.cx),-Twip.TwipsToPoints(shadowHeight));
            file.appendRectangle(Twip.TwipsToPoints(x + sz.cx),-Twip.TwipsToPoints(y + shadowHeight),Twip.TwipsToPoints(shadowWidth),-Twip.TwipsToPoints(sz.cy - shadowHeight));
            file.fillOp();
        }
        if (backColor != null)
            file.setStrokeColor(backColor);
        // Rounded corners are used only when the box has a line and both corner dimensions are
        // non-zero. A fill-only box always takes the square branch.
        if (hasLine && ((null != corner) && (corner.cx != 0) && (corner.cy != 0)))
        {
            int ellipseWidth = corner.cx;
            int ellipseHeight = corner.cy;
            // The corner ellipse is clamped to the box size, and each dimension is split into
            // halves with the odd twip on the high side: a width of 101 gives xLow 50 and xHigh
            // 51.
            if (ellipseWidth > sz.cx)
                ellipseWidth = sz.cx;
            if (ellipseHeight > sz.cy)
                ellipseHeight = sz.cy;
            int xLow = ellipseWidth >> 1;
            int xHigh = ellipseWidth - xLow;
            int yLow = ellipseHeight >> 1;
            int yHigh = ellipseHeight - yLow;
            // The path starts on the top edge just past the top-left corner and runs clockwise in
            // report coordinates: top edge, top-right corner, right edge, bottom-right corner,
            // bottom edge, bottom-left corner, left edge, top-left corner. A straight edge is
            // skipped when the corners leave no room between them.
            int oldX = left + xLow;
            int oldY = top;
            file.appendMove(Twip.TwipsToPoints(oldX),-Twip.TwipsToPoints(oldY));
            int currX = right - xHigh;
            int currY = top;
            if (currX > oldX)
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
            oldX = currX;
            oldY = currY;
            currX = right;
            currY = top + yLow;
            appendCorner(file,oldX,oldY,currX,currY,true);
            oldX = currX;
            oldY = currY;
            currX = right;
            currY = bottom - yHigh;
            if (currY > oldY)
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
            oldX = currX;
            oldY = currY;
            currX = right - xLow;
            currY = bottom;
            appendCorner(file,oldX,oldY,currX,currY,false);
            oldX = currX;
            oldY = currY;
            currX = left + xHigh;
            currY = bottom;
            if (currX < oldX)
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
            oldX = currX;
            oldY = currY;
            currX = left;
            currY = bottom - yLow;
            appendCorner(file,oldX,oldY,currX,currY,true);
            oldX = currX;
            oldY = currY;
            currX = left;
            currY = top + yHigh;
            if (currY < oldY)
                file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
            oldX = currX;
            oldY = currY;
            currX = left + xLow;
            currY = top;
            appendCorner(file,oldX,oldY,currX,currY,false);
            if (hasLine && hasFill)
                file.fillAndStroke();
            else if (hasFill)
                file.fillOp();
            else if (hasLine)
                file.stroke();
            else
                file.endPath();
        }
        else
        {
            // Square branch. A full rectangle is drawn when there is a fill, or a line with both
            // top and bottom closed. It is one full line width smaller than the box, matching the
            // half-width inset on each side.
            if (hasFill || (closedAtBottom && closedAtTop && hasLine))
            {
                file.appendRectangle(Twip.TwipsToPoints(left),-Twip.TwipsToPoints(top),Twip.TwipsToPoints(sz.cx - width),-Twip.TwipsToPoints(sz.cy - width));
                if (hasLine && hasFill)
                    file.fillAndStroke();
                else if (hasFill)
                    file.fillOp();
                else if (hasLine)
                    file.stroke();
                else
                    throw new IllegalStateException();
            }
            // Open edges are skipped by moves. Example: y=0, height 1000, line width 20, open at
            // the top and closed at the bottom. newTop stays 0 and newHeight becomes 990, so the
            // sides run from the very top edge down to 990, where the closed bottom line is drawn.
            if (hasLine && ((!closedAtBottom || !closedAtTop)))
            {
                int newLeft = left;
                int newWidth = sz.cx - width;
                int newTop = y;
                if (closedAtTop)
                    newTop = y + (width >> 1);
                int newHeight = sz.cy;
                if (closedAtBottom)
                    newHeight -= width >> 1;
                if (closedAtTop)
                    newHeight -= width >> 1;
                file.appendMove(Twip.TwipsToPoints(newLeft),-Twip.TwipsToPoints(newTop));
                if (closedAtTop)
                    file.appendQuadratic(Twip.TwipsToPoints(newLeft + newWidth),-Twip.TwipsToPoints(newTop));
                else
                    file.appendMove(Twip.TwipsToPoints(newLeft + newWidth),-Twip.TwipsToPoints(newTop));
                file.appendQuadratic(Twip.TwipsToPoints(newLeft + newWidth),-Twip.TwipsToPoints(newTop + newHeight));
                if (closedAtBottom)
                    file.appendQuadratic(Twip.TwipsToPoints(newLeft),-Twip.TwipsToPoints(newTop + newHeight));
                else
                    file.appendMove(Twip.TwipsToPoints(newLeft),-Twip.TwipsToPoints(newTop + newHeight));
                file.appendQuadratic(Twip.TwipsToPoints(newLeft),-Twip.TwipsToPoints(newTop));
                file.stroke();
            }
        }
    }

    /**
     * Appends a quarter-ellipse corner as a cubic Bezier curve. With horizFirst the curve leaves
     * horizontally and arrives vertically; otherwise the reverse. Example: from (900,10) to
     * (990,60) with horizFirst gives dx = round(90 × 0.5523) = 50 and dy = round(50 × 0.5523) =
     * 28, so the control points are (950,10) and (990,32). An equal start and end adds nothing; a
     * shared x or y adds a straight segment.
     */
    private static void appendCorner(PdfPage file,int oldX,int oldY,int currX,int currY,boolean horizFirst)
    {
        if ((currX == oldX) && (currY == oldY))
            return;
        if ((currX == oldX) || (currY == oldY))
        {
            file.appendQuadratic(Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
            return;
        }
        int dx = (int) Math.round((currX - oldX) * 0.5522847498D);
        int dy = (int) Math.round((currY - oldY) * 0.5522847498D);
        if (horizFirst)
            file.appendCurve6(Twip.TwipsToPoints(oldX + dx),-Twip.TwipsToPoints(oldY),Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY - dy),Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
        else
            file.appendCurve6(Twip.TwipsToPoints(oldX),-Twip.TwipsToPoints(oldY + dy),Twip.TwipsToPoints(currX - dx),-Twip.TwipsToPoints(currY),Twip.TwipsToPoints(currX),-Twip.TwipsToPoints(currY));
    }

    /**
     * Draws a line object as one stroked segment, along its top edge when horizontal or its left
     * edge otherwise, offset by half the line width. Example: a horizontal line at y=500, width
     * 20, length 3000 gives a segment from (x,510) to (x+3000,510). The line style comes from the
     * top or the left side respectively.
     */
    private static void renderLine(PdfPage file,IFCMLineObject theObject)
    {
        TwipPoint pt = theObject.getLocation();
        TwipSize sz = theObject.getSize();
        IFCMAdornments adornments = theObject.getAdornments();
        int width = adornments.getLineWidth();
        Color lineColor = adornments.getForeColour();
        LineStyle lineStyle = null;
        int x = pt.x;
        int y = pt.y;
        int wDelta = 0;
        int hDelta = 0;
        if (theObject.isHorizontal())
        {
            y += width >> 1;
            wDelta = sz.cx;
            lineStyle = adornments.getTopLineStyle();
        }
        else
        {
            x += width >> 1;
            hDelta = sz.cy;
            lineStyle = adornments.getLeftLineStyle();
        }
        if (lineStyle == LineStyle.noLine)
            return;
        int[] pattern = null;
        switch(lineStyle)
        {
        case dashLine:
            pattern = dashPattern;
            break;
        case dotLine:
            pattern = dotPattern;
            break;
        }
        file.setDashPattern(pattern,0);
        file.setLineWidth(Twip.TwipsToPoints(width));
        file.setFillColor(lineColor);
        file.appendMove(Twip.TwipsToPoints(x),-Twip.TwipsToPoints(y));
        file.appendQuadratic(Twip.TwipsToPoints(x + wDelta),-Twip.TwipsToPoints(y + hDelta));
        file.stroke();
    }

    /**
     * All unclipped fields and plain text objects go to the text drawer in one call, fields first
     * in their font-grouped order. The method relies on m_layerFields, which only render sets.
     */
    private void renderPlainText(PdfPage file)
    {
        ArrayList<IFCMTextualObject> textual = new ArrayList<IFCMTextualObject>();
        assert null != m_layerFields;
        textual.addAll(m_layerFields);
        int plainCount = m_plainObjects.size();
        textual.ensureCapacity(textual.size() + plainCount);
        for(int i = 0;i < plainCount;i++)
        {
            Object obj = m_plainObjects.get(i);
            if (obj instanceof IFCMTextObject)
                textual.add((IFCMTextObject) obj);
        }
        renderTextual(file,textual);
    }

    /**
     * Empty batches are skipped, so the object manager is called only when there is text to draw.
     */
    private void renderTextual(PdfPage file,Collection<? extends IFCMTextualObject> textual)
    {
        if (textual.size() > 0)
            m_block.getObjectManager().drawTextualObjects(textual,file,m_block.getLogger());
    }

    /**
     * Grid lines are drawn after all content in the layer, in the order they were classified.
     */
    private void renderGridLines(PdfPage file)
    {
        List<IFCMGridLine> gridLines = m_gridLines;
        int itemCount = gridLines.size();
        for(int i = 0;i < itemCount;i++)
        {
            Object item = gridLines.get(i);
            if (item instanceof IFCMGridLine)
                renderGridLine(file,(IFCMGridLine) item);
        }
    }

    /**
     * Only graphics and nested blocks are drawn here, in collection order; text objects in the
     * same list are handled by the text steps.
     */
    private void renderGraphics(PdfPage file,Collection<Object> objects) throws PdfException
    {
        for(Object obj:objects)
            if (obj instanceof IFCMGraphicObject)
                renderGraphic(file,(IFCMGraphicObject) obj);
            else if (obj instanceof RenderNode)
                renderBlock(file,(RenderNode) obj);
    }

    /**
     * Lines are forced onto an axis: the shorter delta collapses to its midpoint. Example: (100,0)
     * to (104,500) is mostly vertical, so both x values become 102. Equal deltas, including a
     * zero-length line, fire the assertion when assertions are on; otherwise the points are used
     * as given.
     */
    private void renderGridLine(PdfPage file,IFCMGridLine theLine)
    {
        Color lineColor = theLine.getColour();
        if (null == lineColor)
            return;
        LineStyle lnStyle = theLine.getLineStyle();
        if (lnStyle == LineStyle.noLine)
            return;
        TwipPoint pt1 = theLine.getStartPoint();
        TwipPoint pt2 = theLine.getEndPoint();
        int x1 = pt1.x, x2 = pt2.x;
        int y1 = pt1.y, y2 = pt2.y;
        int deltaX = x2 - x1;
        int absDeltaX = (deltaX < 0) ? -deltaX : deltaX;
        int deltaY = y2 - y1;
        int absDeltaY = (deltaY < 0) ? -deltaY : deltaY;
        if (absDeltaY > absDeltaX)
        {
            x1 = x2 = (x1 + x2) / 2;
        }
        else if (absDeltaX > absDeltaY)
        {
            y1 = y2 = (y1 + y2) / 2;
        }
        else
        {
            assert false : "Unknown line type - neither vertical nor horizontal.";
        }
        int lineWidth = theLine.getLineWidth();
        file.appendText("drawGridLine");
        file.setFillColor(lineColor);
        file.setLineWidth(Twip.TwipsToPoints(lineWidth));
        // The dash pattern is set explicitly for every grid line, solid included, so no pattern
        // set for an earlier object carries over.
        if (lnStyle == LineStyle.dashLine)
            file.setDashPattern(dashPattern,0);
        else if (lnStyle == LineStyle.dotLine)
            file.setDashPattern(dotPattern,0);
        else
            file.setDashPattern(null,0);
        file.appendMove(Twip.TwipsToPoints(x1),-Twip.TwipsToPoints(y1));
        file.appendQuadratic(Twip.TwipsToPoints(x2),-Twip.TwipsToPoints(y2));
        file.stroke();
    }

    /**
     * Drawing is delegated to the object manager. With field bounds shown, a rectangle and both of
     * its diagonals are added in Color.CYAN through setFillColor and stroked.
     */
    private void renderField(PdfPage file,IFCMFieldObject field)
    {
        m_block.getObjectManager().drawFieldObject(field,file,m_block.getLogger());
        if (PdfDebug.isShowFieldBounds())
        {
            TwipPoint loc = field.getLocation();
            TwipSize sz = field.getSize();
            file.setFillColor(Color.CYAN);
            file.appendRectangle(Twip.TwipsToPoints(loc.x),-Twip.TwipsToPoints(loc.y),Twip.TwipsToPoints(sz.cx),-Twip.TwipsToPoints(sz.cy));
            file.appendMove(Twip.TwipsToPoints(loc.x),-Twip.TwipsToPoints(loc.y));
            file.appendQuadratic(Twip.TwipsToPoints(loc.x + sz.cx),-Twip.TwipsToPoints(loc.y + sz.cy));
            file.appendMove(Twip.TwipsToPoints(loc.x + sz.cx),-Twip.TwipsToPoints(loc.y));
            file.appendQuadratic(Twip.TwipsToPoints(loc.x),-Twip.TwipsToPoints(loc.y + sz.cy));
            file.stroke();
        }
    }

    /**
     * Same as renderField, but for text objects, with Color.MAGENTA marking the bounds.
     */
    private void renderText(PdfPage file,IFCMTextObject text)
    {
        m_block.getObjectManager().drawTextObject(text,file,m_block.getLogger());
        if (PdfDebug.isShowFieldBounds())
        {
            TwipPoint loc = text.getLocation();
            TwipSize sz = text.getSize();
            file.setFillColor(Color.MAGENTA);
            file.appendRectangle(Twip.TwipsToPoints(loc.x),-Twip.TwipsToPoints(loc.y),Twip.TwipsToPoints(sz.cx),-Twip.TwipsToPoints(sz.cy));
            file.appendMove(Twip.TwipsToPoints(loc.x),-Twip.TwipsToPoints(loc.y));
            file.appendQuadratic(Twip.TwipsToPoints(loc.x + sz.cx),-Twip.TwipsToPoints(loc.y + sz.cy));
            file.appendMove(Twip.TwipsToPoints(loc.x + sz.cx),-Twip.TwipsToPoints(loc.y));
            file.appendQuadratic(Twip.TwipsToPoints(loc.x),-Twip.TwipsToPoints(loc.y + sz.cy));
            file.stroke();
        }
    }

    /**
     * Images that can be fetched as a metafile are drawn by the form manager into R, which is in
     * points with y not negated. Others are fetched as a PdfXImage and placed through
     * setTextRectangle, which receives R's width, its negated height and its origin with y
     * negated. Both paths are bracketed by closePath and fillPath, and a null image draws nothing.
     */
    private void renderGraphic(PdfPage file,IFCMGraphicObject theObject) throws PdfException
    {
        ICrystalImage crystalImage = theObject.getImage();
        TwipSize sz = theObject.getSize();
        TwipPoint pt = theObject.getLocation();
        Rectangle2D R = new Rectangle2D.Double(Twip.TwipsToPoints(pt.x),Twip.TwipsToPoints(pt.y),Twip.TwipsToPoints(sz.cx),Twip.TwipsToPoints(sz.cy));
        if ((null != crystalImage) && crystalImage.canFetchAsMetafile())
        {
            file.closePath();
            m_block.getFormManager().drawMetafile(file,crystalImage.getMetafileData(),R,m_block.getLogger());
            file.fillPath();
        }
        else
        {
            PdfXImage image = m_block.getImageManager().getGraphicImage(theObject,m_block.getLogger());
            if (null != image)
            {
                file.closePath();
                file.setTextRectangle(R.getWidth(),0.0D,0.0D,-R.getHeight(),R.getMinX(),-R.getMinY());
                file.drawImage(image);
                file.fillPath();
            }
        }
    }

    /**
     * Level 0 makes every layer in the nested block's chain draw, so the whole block paints at
     * this point in this layer's order.
     */
    private void renderBlock(PdfPage file,RenderNode theBlock) throws PdfException
    {
        theBlock.render(file,0);
    }

    public int getLayerNumber()
    {
        return m_layerNumber;
    }
}

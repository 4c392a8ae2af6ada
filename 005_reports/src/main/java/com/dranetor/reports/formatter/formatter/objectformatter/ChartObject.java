/*
 * Turns a report chart definition into a formatted object. The object can be painted to a
 * Graphics2D, exported as a bitmap or DIB, written to an output archive and hit-tested for
 * drill-down. The renderer draws the chart from the data source, and createView then builds
 * chartData for one pixel size. Painting, image export and updateScale all go through
 * prepareRender, which also resets the scale factors that getCellAt reads. The dirty flag and
 * currentSize are shared by all of these calls. When prepareRender runs at a new size it replaces
 * the cached chartData, so a paint after an image export renders again unless the two sizes match.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.image.ImageEncoder;
import com.dranetor.reports.common.Picture;
import com.dranetor.reports.common.PictureFactory;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Units;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.format.FormatType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.formatter.formatter.render.AdornmentPainter;
import com.dranetor.reports.reportdefinition.AbstractReportObjectCollection;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ChartDataSource;
import com.dranetor.reports.reportdefinition.ChartPosition;
import com.dranetor.reports.reportdefinition.ChartRenderer;
import com.dranetor.reports.reportdefinition.ColorProvider;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.PositionedObject;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.TotallerException;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.apache.log4j.Logger;

public class ChartObject extends FormatterBase
{
    private static final Logger LOG;
    /**
     * Divisor that maps hit-target x coordinates back to chart image coordinates in getCellAt.
     * prepareRender sets it and updateScale overwrites it.
     */
    private double scaleX;
    private double scaleY;
    /**
     * Copy of the positioned object's bounds, passed to the renderer's hit test; it stays null
     * until setChartSource runs.
     */
    private Rectangle bounds;
    private ChartDataSource source;
    private PositionedObject positioned;
    private ColorProvider colorProvider;
    private ChartRenderer renderer;
    /**
     * Size the cached chartData was built for; needsUpdate compares each requested size against
     * it.
     */
    private Dimension currentSize;
    /**
     * True until the first prepareRender and again after each setChartSource, so a new source is
     * rendered even when the size is unchanged.
     */
    private boolean dirty;
    /**
     * Result of renderer.createView for currentSize. Painting, image rendering and hit testing all
     * read it, so it must be rebuilt whenever the source or size changes.
     */
    private com.dranetor.threedg.pfj.a.u chartData;
    
    ChartObject(final FormatState cutPosition, final FormatState parent, final GraphObject reportObject, final FieldKey sourceField) throws FormatterException {
        super(cutPosition, parent, reportObject, sourceField);
        this.scaleX = 1.0;
        this.scaleY = 1.0;
        this.bounds = null;
        this.source = null;
        this.positioned = null;
        this.colorProvider = null;
        this.renderer = null;
        this.currentSize = new Dimension();
        this.dirty = true;
        this.chartData = null;
        // Starts with a renderer from the report object's own chart format; setChartSource may
        // replace it.
        this.renderer = ((GraphObject)this.reportObject).getGraphObject().getChartFormat().createRenderer();
    }
    
    static {
        LOG = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");
    }
    
    public void setChartSource(final ChartDataSource source, final PositionedObject positioned) {
        // The source doubles as the colour supplier only when it implements ColorProvider;
        // otherwise the renderer receives null colours.
        if (source instanceof ColorProvider) {
            this.colorProvider = (ColorProvider)source;
        }
        else {
            this.colorProvider = null;
        }
        this.source = source;
        this.positioned = positioned;
        this.bounds = positioned.getBounds();
        // When the positioned object is invisible, the previous renderer is kept and its format is
        // not applied.
        if (positioned.isVisible()) {
            this.renderer = positioned.getFormat().createRenderer();
        }
        // Forces the next preparation to redraw even if the size has not changed.
        this.dirty = true;
    }
    
    public void paint(final Graphics2D graphics2D, final VisibilityState visibilityState) throws FormatterException {
        try {
            final AdornmentProperties adornment = this.getFormat();
            AdornmentPainter painter = null;
            // Fill and edges go under the chart and the border is drawn after it, so the border
            // sits on top. painter is non-null exactly when adornment is.
            if (adornment != null) {
                painter = new AdornmentPainter(adornment, this.getSize());
                this.configureAdornment(painter);
                painter.drawFillAndEdges(graphics2D);
            }
            final TwipSize size = this.getSize();
            // Device-unit size multiplied by the current transform scale, so a zoom change alters
            // the size and triggers a new render.
            final Dimension scaledSize = this.scaledSize(graphics2D, size, false);
            if (this.needsUpdate(scaledSize)) {
                this.prepareRender(graphics2D, scaledSize, size);
            }
            this.paintRendered(graphics2D, scaledSize);
            if (adornment != null) {
                painter.drawBorder(graphics2D);
            }
        }
        catch (Exception ex) {
            // Any failure, including one from the renderer, is logged and reported as a single
            // formatting error.
            ExceptionLogger.logError(ex);
            throw new FormatterException(FormatterResources.getFactory(), "UnexpectedFormattingError", ex);
        }
    }
    
    /**
     * Renders a fresh image at normal pixel size and wraps its bitmap. Any exception yields null
     * instead of a picture. Rendering also replaces the cached view and resets the scale factors.
     */
    public Picture getBounds() {
        try {
            final Image image = this.createImage(this.getSize(), false);
            return PictureFactory.createPicture(new ImageEncoder(image).toBitmap());
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public void encapsulate(final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        final int objectIndex = formatterContext.getObjectIndex(this);
        // -1 means the object was not registered during collectEncapInfo; the assert reports this,
        // and any negative index is then written as Short.MAX_VALUE.
        CrystalAssert.check(objectIndex != -1, "Cannot find chart object in encapInfo");
        int index;
        if (objectIndex < 0) {
            index = Short.MAX_VALUE;
        }
        else {
            index = objectIndex;
        }
        // Inside one record the fields follow a fixed order: base-class data, the 16-bit index,
        // object info, name and extras.
        reportEventListener.startRecord(63, 1360, 2);
        super.encapsulate(formatterContext, reportEventListener);
        reportEventListener.storeInt16s(index);
        this.writeObjectInfo(reportEventListener);
        reportEventListener.write(this.getObjectName());
        this.encapsulateExtras(formatterContext, reportEventListener);
        reportEventListener.endRecord();
    }
    
    public boolean isFlipped() {
        return false;
    }
    
    public FormatType getFormatType() {
        return FormatType.CHART;
    }
    
    public byte[] getDibData() {
        byte[] data = null;
        try {
            final Image image = this.createImage(this.getSize(), false);
            data = new ImageEncoder(image).toDibData();
        }
        catch (Exception ex) {
            ChartObject.LOG.error((Object)"Failed to get the DibData for a chart", (Throwable)ex);
        }
        return data;
    }
    
    public byte[] getChecksumSource() {
        return null;
    }
    
    /**
     * Maps a point on the hit target to the drill-down cell behind the chart element there.
     * Returns null when drill-down is off, nothing is hit, or an index falls outside the cell
     * format. Example: with scaleX 10, x = 1000 becomes chart x = 100 before the renderer's hit
     * test.
     */
    public CellFormat getCellAt(final int x, final int y, final CellFormat cellFormat) {
        final AbstractReportObjectCollection reportObjectCollection = (AbstractReportObjectCollection)((GraphObject)this.getReportObject()).getGraphObject().getDefinition();
        final ChartPosition element = this.renderer.getElementAt(this.chartData, this.bounds, (int)(x / this.scaleX), (int)(y / this.scaleY));
        if (element != null && reportObjectCollection.isDrillDownEnabled()) {
            // With a single sub-object the row is dropped, so the result stops at the column
            // level.
            if (reportObjectCollection.getSubObjectTotal() == 1) {
                element.row = -1;
            }
            CellFormat current = cellFormat;
            // Pads the cell format with the source field's group path until its width reaches the
            // graph's summary level.
            for (int level = ((GraphObject)this.getReportObject()).getSummaryLevel(); current.getWidth() < level; current = current.withPadding(this.sourceField.getGroupPath())) {}
            if (element.column < 0 || element.column >= current.getLevel()) {
                return null;
            }
            final CellFormat indent = current.withIndent(element.column);
            if (element.row < 0) {
                return indent;
            }
            final int rowIndex = this.findRowIndex(element, indent);
            if (rowIndex >= indent.getLevel()) {
                return null;
            }
            return indent.withIndent(rowIndex);
        }
        else {
            return null;
        }
    }
    
    // Looks up the row by the label of the data point; falls back to the chart's own row index.
    private int findRowIndex(final ChartPosition chartPosition, final CellFormat cellFormat) {
        final int getRow = chartPosition.row;
        final Object o = this.source.getDataPoint(0, chartPosition.row).value;
        // Non-string values leave the label empty, so only an empty cell text can match.
        String value = "";
        if (o instanceof StringValue) {
            value = ((StringValue)o).getString();
        }
        try {
            // Linear search for the first child cell whose text equals the label; a
            // TotallerException ends the search and the chart's own row is returned.
            for (int i = 0; i < cellFormat.getLevel(); ++i) {
                if (cellFormat.withIndent(i).getTextValue().equals(value)) {
                    return i;
                }
            }
        }
        catch (TotallerException ex) {}
        return getRow;
    }
    
    /**
     * Prepares the view at pixel size with unit scale, then sets each scale to the hit target's
     * twip size divided by the view size. Example: a 2000-twip-wide target over a 200-pixel view
     * gives scaleX = 10.
     */
    public void updateScale(final HitObject hitObject) {
        final Dimension imageSize = this.computeImageSize(null, this.getSize(), false);
        if (this.needsUpdate(imageSize)) {
            this.prepareRender(null, imageSize, null);
        }
        final TwipSize size = hitObject.target.getSize();
        final int width = this.currentSize.width;
        final int height = this.currentSize.height;
        this.scaleX = (double)size.getWidth() / width;
        this.scaleY = (double)size.getHeight() / height;
    }
    
    /**
     * Draws the chart, then applies the positioned object's options, then builds chartData for
     * currentSize. Both drawChart and applyOptions run before createView. Without both a
     * Graphics2D and a twip size, each scale becomes 1.0.
     */
    private void prepareRender(final Graphics2D graphics2D, final Dimension currentSize, final TwipSize size) {
        this.renderer.drawChart(this.source, this.colorProvider, this.positioned);
        this.renderer.applyOptions(this.positioned);
        this.currentSize = currentSize;
        if (graphics2D != null && size != null) {
            this.scaleX = this.scaleFactorX(graphics2D, size.cx);
            this.scaleY = this.scaleFactorY(graphics2D, size.cy);
        }
        else {
            this.scaleY = (this.scaleX = 1.0);
        }
        this.chartData = this.renderer.createView(currentSize);
        this.dirty = false;
    }
    
    /**
     * Re-renders every time, ignoring the dirty flag, at either the pixel size or the enlarged
     * high-resolution size. It then asks the renderer for an image of the view.
     */
    public Image createImage(final TwipSize size, final boolean highResolution) {
        this.prepareRender(null, this.computeImageSize(null, size, highResolution), null);
        return this.renderer.renderImage(this.chartData);
    }
    
    private void paintRendered(final Graphics2D g, final Dimension dimension) {
        // The chart is already laid out at the transform's scale, so the scale entries m[0] and
        // m[3] are set to 1 while translation and shear are kept. The original transform is
        // restored after drawing.
        final AffineTransform transform = g.getTransform();
        final double[] m = new double[6];
        transform.getMatrix(m);
        m[0] = 1.0;
        m[3] = 1.0;
        g.setTransform(new AffineTransform(m));
        this.renderer.paintChart(g, this.chartData);
        g.setTransform(transform);
    }
    
    private Dimension scaledSize(final Graphics2D graphics2D, final TwipSize size, final boolean highResolution) {
        // Device-unit size, used for painting.
        return this.computeSize(graphics2D, size, highResolution, Units.toDeviceUnits(size.cx), Units.toDeviceUnits(size.cy));
    }
    
    private Dimension computeImageSize(final Graphics2D graphics2D, final TwipSize size, final boolean highResolution) {
        // Pixel size, used for exported images and for hit-test preparation.
        return this.computeSize(graphics2D, size, highResolution, Units.toPixels(size.cx), Units.toPixels(size.cy));
    }
    
    /**
     * Multiplies by the transform scale when a Graphics2D is given, then truncates to int. High
     * resolution triples the size only when width is under 600 and height is under 300; otherwise
     * it doubles it. Example: 400x200 becomes 1200x600, but 800x200 becomes 1600x400.
     */
    private Dimension computeSize(final Graphics2D graphics2D, final TwipSize size, final boolean highResolution, double width, double height) {
        if (graphics2D != null) {
            final AffineTransform transform = graphics2D.getTransform();
            width *= transform.getScaleX();
            height *= transform.getScaleY();
        }
        if (highResolution) {
            int pixelWidth = (int)width;
            int pixelHeight = (int)height;
            // small images are enlarged more than large ones
            if (pixelWidth < 600 && pixelHeight < 300) {
                pixelWidth *= 3;
                pixelHeight *= 3;
            }
            else {
                pixelWidth *= 2;
                pixelHeight *= 2;
            }
            return new Dimension(pixelWidth, pixelHeight);
        }
        return new Dimension((int)width, (int)height);
    }
    
    private boolean needsUpdate(final Dimension dimension) {
        // True when dirty, or when either dimension differs from the size of the cached view.
        return this.dirty || dimension.width != this.currentSize.width || dimension.height != this.currentSize.height;
    }
    
    private double scaleFactorX(final Graphics2D graphics2D, final int length) {
        // The length divided by its device-unit size under the current horizontal scale, which
        // gives twips per scaled device unit.
        return length / (Units.toDeviceUnits(length) * graphics2D.getTransform().getScaleX());
    }
    
    private double scaleFactorY(final Graphics2D graphics2D, final int length) {
        return length / (Units.toDeviceUnits(length) * graphics2D.getTransform().getScaleY());
    }
}

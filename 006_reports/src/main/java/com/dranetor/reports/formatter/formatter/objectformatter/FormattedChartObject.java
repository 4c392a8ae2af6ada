/*
 * Formats a chart object. configure supplies the data source and chart settings, and renderChart
 * builds a cached chart view whose pixel size and scale factors are kept alongside a dirty flag.
 * paint re-renders only when the object is dirty or the device size has changed, then draws the
 * cached view beneath the border. getGraphic, getContentBytes and renderImage render afresh at 192
 * units per inch for export. findChartPosition maps a point on the drawn chart back through the
 * scale factors to the renderer's hit position and then to a Totaller entry; because every render
 * resets the scale factors, they reflect only the most recent render.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.DibWriter;
import com.dranetor.reports.common.Graphic;
import com.dranetor.reports.common.ImageGraphic;
import com.dranetor.reports.common.PointConverter;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.graphics.ImageType;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.border.BorderPainter;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.ColorSource;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.dranetor.reports.reportdefinition.Position;
import com.jalrolor.reports.reportdefinition.StandardValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.apache.log4j.Logger;

public class FormattedChartObject extends AdornmentBase
{
    private static final Logger log;
    final int defaultSize = 192;
    /**
     * Ratio of object twips to chart-image units, used to turn a click position back into image
     * coordinates. It stays 1.0 until a render with a Graphics2D, or updateScale, sets it.
     */
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private Rectangle bounds = null;
    private IntervalProvider chartDef = null;
    private IChartKey chartOptions = null;
    private ColorSource templateDef = null;
    private ChartObject chartRenderer = null;
    private Dimension imageSize = new Dimension();
    /**
     * True until the first render and again after configure. renderChart clears it even when it
     * has nothing to render.
     */
    private boolean dirty = true;
    /**
     * Cached chart view built by renderChart. It is null before any render or when the data source
     * or options are missing.
     */
    private com.dranetor.threedg.pfj.a.u chartImage = null;

    FormattedChartObject(FormatState fp, FormatState xlatedPosition, com.jalrolor.reports.reportdefinition.ChartObject linkedObj, ChangeContext cc) throws FormatException {
        super(fp, xlatedPosition, linkedObj, cc);
        chartRenderer = ((com.jalrolor.reports.reportdefinition.ChartObject)reportObject).getGraphOptions().getChartFormat().getChart();
    }

    /**
     * A source is kept as template only when it is also a ColorSource. The renderer is switched
     * only for a visible format, and setting dirty forces the next paint to rebuild the view.
     */
    public void configure(IntervalProvider value, IChartKey format) {
        if (value instanceof ColorSource) {
            templateDef = (ColorSource)value;
        } else {
            templateDef = null;
        }
        chartDef = value;
        chartOptions = format;

        bounds = format.getBounds();

        if (format.isVisible()) {
            chartRenderer = format.getFormat().getChart();
        }

        dirty = true;
    }

    public void paint(Graphics2D graphics, PrintState printState) throws FormatException {
        try {
            AdornmentProperties border = getAdornment();
            BorderPainter borderPainter = null;
            // The background and edges are painted before the chart and the border after it, so
            // the border line sits over the chart image.
            if (border != null) {
                borderPainter = new BorderPainter(border, getObjectSize());
                applyBorder(borderPainter);
                borderPainter.fillAndDrawEdges(graphics);
            }

            TwipSize curSize = getSize();
            // Device size is computed as twips to points, multiplied by the current transform
            // scale, so zooming changes the size and triggers a new render.
            Dimension newSize = getScaledSize(graphics, curSize);
            if (needsRerender(newSize)) {
                renderChart(graphics, newSize, curSize);
            }

            // The negated offsets move the chart up and left by the object's offset. The transform
            // saved here is restored in finally, so the shift never reaches objects painted later.
            int tx = -getOffsetX();
            int ty = -getOffsetY();

            AffineTransform op = graphics.getTransform();
            try {
                graphics.translate(PointConverter.twipsToPoints(tx), PointConverter.twipsToPoints(ty));
                drawChart(graphics, newSize);
            } finally {
                graphics.setTransform(op);
            }

            if (border != null) {
                borderPainter.drawBorder(graphics);
            }

        } catch (Exception e) {
            ExceptionLogger.log(e);
            throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError", e);
        }
    }

    public Graphic getGraphic()
    {
        try {
            Image image = renderImage(getSize());
            return new ImageGraphic(image);
        } catch (Exception e) {
            // On failure a blank image is returned, sized at 72 units per inch rather than the 192
            // used by renderImage. Example: 2880 twips wide gives 144.
            log.warn("Unable to create chart image.", e);
            Dimension size = scaleDimension(null, getSize(), 72);
            return new ImageGraphic(chartRenderer.createBlankImage(size.width, size.height));
        }
    }

    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive writer)
            throws EncapsulationException, ArchiveException {
        // A missing index is asserted; if the assertion does not stop execution, 32767 is written
        // in its place.
        int index = encapInfo.indexOf(this);
        CrystalAssert.assertTrue(index != -1, "Cannot find chart object in encapInfo");

        if (index < 0) {
            index = 32767;
        }

        // Field order inside the record is: base fields, chart index, chart header, object name,
        // then format settings.
        writer.startRecord(63, 1360, 2);

        super.encapsulate(encapInfo, writer);
        writer.storeInt32(index);
        writeChartHeader(writer);

        writer.storeString(getObjectName());

        encapsulateFormatSettings(encapInfo, writer);

        writer.endRecord();
    }

    public ImageType getImageContent()
    {
        return ImageType.DIB;
    }

    /**
     * Returns null when rendering or DIB conversion fails; the error is only logged.
     */
    public byte[] getContentBytes() {
       Image dibbedImage = null;
        try {
            dibbedImage = renderImage(getSize());
            DibWriter wrapped = new DibWriter(dibbedImage);
            return wrapped.toByteArray();
        } catch (Exception e) {
            log.error("Failed to get the DibData for a chart", e);
        }
        return null;
    }

    /**
     * Divides the click point by the scale factors to get chart-image coordinates and asks the
     * renderer what lies there. It returns null when nothing is hit or the section container is
     * not resizable. A container index of 1 forces column -1, so the whole row's totaller is
     * returned.
     */
    public Totaller findChartPosition(int x, int y, Totaller totaller)
    {
        StandardValueGridDefinition rsc = (StandardValueGridDefinition)((com.jalrolor.reports.reportdefinition.ChartObject)getReportObject()).getGraphOptions().getSectionContainer();

        Position srcPosition = chartRenderer.buildRenderInfo(chartImage, bounds, 
            (int)(x / scaleX), 
            (int)(y / scaleY));
        if ((srcPosition == null) || (!rsc.isResizable())) {
            return null;
        }

        if (rsc.getIndex() == 1) {
            srcPosition.column = -1;
        }

        Totaller outerTotaller = totaller;
        int outerIndex = ((com.jalrolor.reports.reportdefinition.ChartObject)getReportObject()).getSummaryLevel();

        // Steps outward with withCount until the totaller's width reaches the chart's summary
        // level; running out of totallers yields null.
        while ((outerTotaller != null) && (outerTotaller.getWidth() < outerIndex)) {
            outerTotaller = outerTotaller.withCount(engineMode.getNullCount());
        }

        if (outerTotaller == null) {
            return null;
        }

        // Rows outside the totaller's depth give null. A valid column is mapped by title, and a
        // mapped position at or past the depth also gives null.
        if ((srcPosition.row >= 0) && (srcPosition.row < outerTotaller.getDepth()))
        {
            Totaller innerTotaller = outerTotaller.withIndex(srcPosition.row);
            if (srcPosition.column < 0) {
                return innerTotaller;
            }
            int pos = findMatchingIndex(srcPosition, innerTotaller);
            if (pos >= innerTotaller.getDepth())
                return null;
            return innerTotaller.withIndex(pos);
        }

        return null;
    }

    /**
     * Looks for the totaller entry whose title equals the chart's label for the column. When none
     * matches, or the totaller throws, the chart column index itself is returned, which the caller
     * then range-checks.
     */
    private int findMatchingIndex(Position position, Totaller totaller)
    {
        int column = position.column;
        Value value = chartDef.createLowerRange(0, 
            position.column).value;

        String target = "";
        if ((value instanceof StringValue)) {
            target = ((StringValue)value).getString();
        }

        try
        {
            for (int pos = 0; pos < totaller.getDepth(); pos++) {
                if (totaller.withIndex(pos).getTitle().equals(target)) {
                    return pos;
                }
            }
        }
        catch (TotallerException e) {}

        return column;
    }

    public void updateScale(LayoutResult layout)
    {
        // Renders at screen pixel size if needed, then sets the scale to the layout item's twip
        // size divided by the rendered image size. Example: a 2880-twip-wide item and a 192-pixel
        // image give scaleX 15.
        Dimension newSize = getSizeInPixels(null, getObjectSize());

        if (needsRerender(newSize)) {
            renderChart(null, newSize, null);
        }

        TwipSize newDomain = layout.item.getObjectSize();
        int oldWidth = imageSize.width;
        int oldHeight = imageSize.height;

        scaleX = ((double) newDomain.getWidth() / oldWidth);
        scaleY = ((double) newDomain.getHeight() / oldHeight);
    }

    private void renderChart(Graphics2D g, Dimension newSize, TwipSize currentSize)
    {
        // Cleared first so that a missing data source or missing options does not leave the object
        // dirty and cause a re-render on every paint.
        dirty = false;

        if ((chartDef == null) || (chartOptions == null)) {
            chartImage = null;
            return;
        }

        // Data is loaded before formatting is applied, and both happen before the view is created
        // from them.
        chartRenderer.populateChartData(chartDef, templateDef, chartOptions);
        chartRenderer.applyFormatting(chartOptions);

        imageSize = newSize;

        // Without a Graphics2D the scale factors fall back to 1.0; renderImage and updateScale
        // call this method that way.
        if ((g != null) && (currentSize != null)) {
            scaleX = getScaleX2(g, currentSize.cx);
            scaleY = getScaleY2(g, currentSize.cy);
        } else {
            scaleX = 1.0;
            scaleY = 1.0;
        }

        chartImage = chartRenderer.createChartView(newSize);
    }

    /**
     * Always re-renders at 192 units per inch with no transform. This also resets scaleX and
     * scaleY to 1.0 and changes imageSize, so the next paint rebuilds its view.
     */
    public Image renderImage(TwipSize size)
    {
        Dimension newSize = scaleDimension(null, size, 192);

        renderChart(null, newSize, null);
        return chartRenderer.renderImage(chartImage, newSize);
    }

    private void drawChart(Graphics2D graphics, Dimension newSize)
    {
        // The view was already sized with the transform scale applied in getScaledSize, so keeping
        // that scale here would enlarge it a second time. Only matrix entries 0 and 3 are reset;
        // shear entries 1 and 2 stay as they are.
        AffineTransform unscaledTransform = graphics.getTransform();
        double[] matrix = new double[6];

        unscaledTransform.getMatrix(matrix);

        // keep the translation but draw the chart unscaled
        matrix[0] = 1.0;
        matrix[3] = 1.0;

        AffineTransform tmpTransform = new AffineTransform(matrix);

        graphics.setTransform(tmpTransform);
        chartRenderer.drawChart(graphics, chartImage);
        graphics.setTransform(unscaledTransform);
    }

    private Dimension scaleDimension(Graphics2D g, TwipSize size, int renderedSize)
    {
        // twips to device units at the given resolution
        double scaledWidth = size.cx / 1440.0D * renderedSize;
        // Example: 2880 twips at 192 gives 2880 / 1440 * 192 = 384.
        double scaledHeight = size.cy / 1440.0D * renderedSize;
        return scaleByTransform(g, scaledWidth, scaledHeight);
    }

    private Dimension getScaledSize(Graphics2D g, TwipSize size)
    {
        double scaledWidth = PointConverter.twipsToPoints(size.cx);
        double scaledHeight = PointConverter.twipsToPoints(size.cy);
        return scaleByTransform(g, scaledWidth, scaledHeight);
    }

    private Dimension getSizeInPixels(Graphics2D g, TwipSize size)
    {
        double scaledWidth = DimensionUtil.twipsToPixels((long) size.cx);
        double scaledHeight = DimensionUtil.twipsToPixels((long) size.cy);
        return scaleByTransform(g, scaledWidth, scaledHeight);
    }

    /**
     * A null Graphics2D leaves the size unscaled. The int cast truncates, so 99.9 becomes 99.
     */
    private Dimension scaleByTransform(Graphics2D g, double w, double h)
    {
        if (g != null) {
            AffineTransform graphicsTransform = g.getTransform();
            w *= graphicsTransform.getScaleX();
            h *= graphicsTransform.getScaleY();
        }

        return new Dimension((int)w, (int)h);
    }

    private boolean needsRerender(Dimension scaledSize)
    {
        // A render is needed when the object is dirty, or when either dimension differs from the
        // size of the last render.
        return (this.dirty) || (scaledSize.width != this.imageSize.width) || (scaledSize.height != this.imageSize.height);
    }

    /**
     * Ratio of twips to device units along x: the width in twips over its size in points times the
     * transform's x scale. If twipsToPoints divides by 20, a 2000-twip width at scale 2 gives 2000
     * / (100 * 2) = 10.
     */
    private double getScaleX2(Graphics2D graphics, int width)
    {
        double iWidth = PointConverter.twipsToPoints(width);
        double dWidth = iWidth * graphics.getTransform().getScaleX();
        return width / dWidth;
    }

    private double getScaleY2(Graphics2D graphics, int height)
    {
        double iHeight = PointConverter.twipsToPoints(height);
        double dHeight = iHeight * graphics.getTransform().getScaleY();
        return height / dHeight;
    }

    static
    {
        log = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");
    }
}

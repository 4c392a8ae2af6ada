/*
 * Formats a chart object by driving a render engine over its graphic instance and data. The
 * visualization instance (if set) supplies the graphic and properties, and setValueGrid builds the
 * data adapter and render engine from them. So setVisualizationInstance goes first, and
 * setValueGrid must run before any paint, render or region call. The cache flag chooses between an
 * EMF image from the engine's bytes and an AWT image painted at 300 dpi and sampled down.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.graphic.IRegion;
import com.torvevia.visualization.graphic.PropertyDef;
import com.torvevia.visualization.graphic.VisuDouble;
import com.dranetor.reports.common.DIBEncoder;
import com.dranetor.reports.common.EMFImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.JavaImage;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.VisualizationRegion;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.dataengine.IVisualizationInstance;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

public class FormattedVisualizationObject extends FormattedImageObject {
    final int sampleSize = 192;
    final int renderDpi = 300;
    /**
     * The grid the data adapter is built from; it stays null until setValueGrid.
     */
    protected IValueGrid valueGrid = null;
    private DataAdapter dataAdapter;
    // Raster unless an exporter asks for a metafile (renderImage(true), the Excel exporter's high
    // quality): the page's image data (getImageData) encodes the image's AWT pixels, and the
    // engine's bytes for output type 8 are GIF, not EMF.
    private boolean cacheEnabled = false;
    /**
     * Assigned only in setValueGrid; every painting, rendering and region method uses it.
     */
    private VisualizationRenderEngine renderEngine;
    private VisualizationObject visualizationObject;
    private IVisualizationInstance visualizationInstance;

    FormattedVisualizationObject(FormattedObjectState originalState, FormattedObjectState resumptionState, VisualizationObject visualizationObject, FormattingContext context) {
        super(originalState, resumptionState, visualizationObject, context);
        this.visualizationObject = visualizationObject;
    }

    /**
     * The adapter is reset each time and built only when there is a grid and the graphic instance
     * has a data descriptor. The engine is always rebuilt, possibly with a null adapter.
     */
    public void setValueGrid(IValueGrid valueGrid, VisualizationCustomizer.IVisualizationCustomizer vizCustomizer) {
        this.valueGrid = valueGrid;
        this.dataAdapter = null;
        if (this.valueGrid != null && this.getGraphicInstance().getDataDescriptor() != null) {
            this.dataAdapter = CVOMFormatUtils.buildDataAdapter(this.getGraphicInstance(), this.valueGrid, this.visualizationObject.getAnalysisDefinition().getValueGridDefinition(), this.getProperties());
        }

        this.renderEngine = new VisualizationRenderEngine(this.visualizationObject, vizCustomizer, this.getGraphicInstance(), this.dataAdapter);
    }

    /**
     * Changes where getGraphicInstance and getProperties read from, so it must precede
     * setValueGrid for the engine to use this instance.
     */
    public void setVisualizationInstance(IVisualizationInstance visualizationInstance) {
        this.visualizationInstance = visualizationInstance;
    }

    @Override
    protected void renderForeground(Graphics2D g) {
        // The negative insets shift drawing so the chart starts at the object's outer corner; they
        // are converted from twips to points.
        int width = -this.getLeftInset();
        int height = -this.getTopInset();
        AffineTransform ortAt = g.getTransform();

        try {
            g.translate(Twip.TwipsToPoints(width), Twip.TwipsToPoints(height));
            this.applyDpiScale(g, 300);
            this.renderEngine.paint(g, this.getSize(), 300);
        } finally {
            // Restoring the caller's transform undoes both the translation and the dpi scale, even
            // if painting throws.
            g.setTransform(ortAt);
        }

    }

    /**
     * Temporarily turns on antialiasing and sets the root region's "minlinewidth" to the safety
     * factor. All three are restored in the finally block, so the graphic instance keeps its
     * earlier value afterwards.
     */
    public void renderWithMinLineWidth(Graphics2D g, int dpi, double lineWidthSafetyFactor) {
        int width = -this.getLeftInset();
        int height = -this.getTopInset();
        AffineTransform ortAt = g.getTransform();
        Object ortAlias = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        IRegion region = this.getGraphicInstance().getRegion("root");
        String propDef = "minlinewidth";
        VisuDouble savePropValue = (VisuDouble) region.getPropertyValue(propDef);

        try {
            g.translate(Twip.TwipsToPoints(width), Twip.TwipsToPoints(height));
            this.applyDpiScale(g, dpi);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            region.setPropertyValue(propDef, new VisuDouble(lineWidthSafetyFactor));
            this.renderEngine.paint(g, this.reportObject.getSize(), dpi);
        } finally {
            g.setTransform(ortAt);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, ortAlias);
            region.setPropertyValue(propDef, savePropValue);
        }

    }

    public List<VisualizationRegion> getRegions() {
        // Regions are computed at 300 dpi, matching renderForeground and the raster image.
        return this.renderEngine.getRegions(this.getSize(), 300);
    }

    /**
     * The group level the chart's regions are drawn for: the level of the area the chart stands in
     * (0 in the report area, the group index plus one in a group area).
     */
    public int getRegionLevel() {
        // The group index is returned as it stands.
        return this.visualizationObject.getGroupIndex();
    }

    public GraphicInstance getGraphicInstance() {
        // Prefers the visualization instance's graphic and falls back to the one in the report
        // definition.
        return null != this.visualizationInstance ? this.visualizationInstance.getGraphicInstance() : this.visualizationObject.getGraphicInstance();
    }

    public Map<String, String> getProperties() {
        return null != this.visualizationInstance ? this.visualizationInstance.getProperties() : this.visualizationObject.getAnalysisDefinition().getPropertyMap();
    }

    public int getOutputFlags() {
        return this.visualizationObject.getOutputFlags();
    }

    public ICrystalImage renderImage(boolean flag) {
        // The flag stays set after this call, so later getCrystalImage, isMetafile and
        // getImageData calls follow the same mode.
        this.setCacheEnabled(flag);
        return this.getCrystalImage();
    }

    final int outputDpi = 300;

    @Override
    public byte[] getImageBytes() {
        return this.renderEngine.render(8, this.getSize(), 300);
    }

    public boolean isMetafile() {
        return this.isCacheEnabled();
    }

    /**
     * As in FormattedGraphicObject, the object is deemed raster when it produces metafile data.
     */
    @Override
    public boolean isRasterised() {
        return this.isMetafile();
    }

    /**
     * Scales by 72 over the dpi, so engine units at that dpi map to points. At 300 dpi the factor
     * is 0.24, so 300 engine units span 72 points, one inch. A null graphics is ignored.
     */
    protected void applyDpiScale(Graphics2D g, int dpi) {
        if (g != null) {
            double defaultDpi = 72.0;
            double scaleFactor = defaultDpi / dpi;
            g.scale(scaleFactor, scaleFactor);
        }

    }

    @Override
    public byte[] getImageData() {
        // Encodes whatever getCrystalImage returns, so the metafile mode is encoded too.
        ICrystalImage image = this.getCrystalImage();
        DIBEncoder encoder = new DIBEncoder(image);
        return encoder.getDibData();
    }

    @Override
    protected TwipRect getImageBounds() {
        // The bounds start at the negative insets and span the object's size. For example, insets
        // of 20 and 30 with size 1000 by 500 give (-20, -30) to (980, 470).
        int width = -this.getLeftInset();
        int height = -this.getTopInset();
        TwipSize twipSize = this.getSize();
        return new TwipRect(width, height, width + twipSize.cx, height + twipSize.cy);
    }

    @Override
    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException {
        ICrystalImage image = this.getCrystalImage();
        // A record is written only when there is an image or at least one border side has a line.
        if (image != null || this.getAdornmentProperties().getBottomLineStyle() != LineStyle.noLine || this.getAdornmentProperties().getLeftLineStyle() != LineStyle.noLine || this.getAdornmentProperties().getTopLineStyle() != LineStyle.noLine || this.getAdornmentProperties().getRightLineStyle() != LineStyle.noLine) {
            int chartIndex = encapInfo.getImageObjectIndex(this);
            CrystalAssert.ASSERT(chartIndex != -1, "Cannot find chart object in encapInfo");
            // A missing index (-1) is written as 32767, the largest signed 16-bit value.
            if (chartIndex < 0) {
                chartIndex = 32767;
            }

            archive.startRecord(63, 1360, 2);
            super.encapsulate(encapInfo, archive);
            archive.storeInt16Compressed(chartIndex);
            this.storeText(archive);
            archive.storeString(this.getObjectName());
            this.encapsulateFormatProperties(encapInfo, archive);
            archive.endRecord();
        }

    }

    @Override
    public GraphicType getGraphicType() {
        return GraphicType.chart;
    }

    public BufferedImage createBlankImage(Dimension size) {
        // Type 2 is BufferedImage.TYPE_INT_ARGB, which lets the cleared background stay fully
        // transparent.
        BufferedImage image = new BufferedImage(size.width, size.height, 2);
        Color backgroundColor = new Color(255, 255, 255, 0);
        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setBackground(backgroundColor);
        g.clearRect(0, 0, size.width, size.height);
        g.dispose();
        return image;
    }

    @Override
    public ICrystalImage getCrystalImage() {
        if (this.isMetafile()) {
            // Metafile mode wraps the engine's image bytes, rendered at 300 dpi, without painting.
            return EMFImage.create(this.getImageBytes(), 0);
        } else {
            TwipSize size = this.getSize();
            // Raster mode paints into a blank transparent image of the size sampled at 192.
            Image renderImage = this.createBlankImage(size.getSampleSize(192));
            Graphics2D g = (Graphics2D) renderImage.getGraphics();
            // the engine renders at 300 dpi into an image sampled at 192 dpi
            g.scale(0.64, 0.64);
            try {
                this.renderEngine.paint(g, size, 300);
            } finally {
                g.dispose();
            }
            return new JavaImage(renderImage);
        }
    }

    public void setCacheEnabled(boolean isDataDriven) {
        this.cacheEnabled = isDataDriven;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }
}

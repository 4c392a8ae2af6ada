/*
 * Stand-in for the PFJ renderer's PFJEngine (outside code no registry serves). The renderer that
 * lays charts out is not available: this plain stand-in sizes the chart from the root region's
 * "width" and "height" properties, draws one bar per value of the graphic's measure values (as
 * the data adapter holds them when the engine is made; the tallest bar fills the height) and the
 * objects of its Detectiv (none unless the caller adds some), on a white page when it encodes the
 * page in BMP, JPG, PNG or GIF, and gives an empty graphic map. Its native template holds only the
 * graphic's public id and series orientation (export3tf); importing one is not supported (the graphic keeps
 * its settings).
 */
package com.torvevia.visualization.pfjgraphics;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.map.GraphicMap;
import com.torvevia.visualization.map.IGraphicMap;
import com.torvevia.visualization.pfjgraphics.rendering.common.ChartNotSupportedException;
import com.torvevia.visualization.pfjgraphics.rendering.converter.TTFLoadException;
import com.torvevia.visualization.pfjgraphics.rendering.pfj.VC;
import com.torvevia.visualization.pfjgraphics.rendering.pfj.draw.Detectiv;
import com.torvevia.visualization.rendering.RenderEngine;
import com.torvevia.visualization.rendering.formats.OutputType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PFJEngine {

    static final int DEFAULT_WIDTH = 400;
    static final int DEFAULT_HEIGHT = 300;
    /** Twips per pixel at 96 pixels per inch. */
    static final int TWIPS_PER_PIXEL = 15;
    static final Color BAR_COLOR = new Color(0x33, 0x66, 0xCC);

    private final int width_;
    private final int height_;
    private final Detectiv detectiv_ = new Detectiv();
    private final List<Double> values_;

    private PFJEngine(int width, int height, List<Double> values) {
        width_ = width;
        height_ = height;
        values_ = values;
    }

    public static PFJEngine createPFJEngine(GraphicInstance context) {
        return new PFJEngine(size(context, "width", DEFAULT_WIDTH), size(context, "height", DEFAULT_HEIGHT),
                values(context.getDataAdapter()));
    }

    /** The values of every measure values container, row after row; a missing value is left out. */
    private static List<Double> values(DataAdapter adapter) {
        List<Double> values = new ArrayList<Double>();
        if (adapter == null || adapter.getDataset() == null || adapter.getDataset().getValueGroupList() == null) {
            return values;
        }
        for (MeasureValuesGroupAdapter group : adapter.getDataset().getValueGroupList()) {
            for (MeasureValuesAdapter measureValues : group.getMeasureValuesList()) {
                Data data = measureValues.getData();
                Object rows = data == null ? null : data.getValues();
                if (rows instanceof double[]) {
                    rows = new double[][] {(double[]) rows};
                }
                if (rows instanceof double[][]) {
                    for (double[] row : (double[][]) rows) {
                        for (double value : row) {
                            if (value != DoubleValueData.NoValue && !Double.isNaN(value)) {
                                values.add(value);
                            }
                        }
                    }
                }
            }
        }
        return values;
    }

    private static int size(GraphicInstance context, String propertyId, int defaultValue) {
        VisuObject value;
        try {
            value = context.getPropertyValue("root", propertyId);
        } catch (RuntimeException e) {
            return defaultValue;
        }
        if (value instanceof VisuInteger && ((VisuInteger) value).intValue() > 0) {
            return ((VisuInteger) value).intValue();
        }
        return defaultValue;
    }

    public RenderEngine process(int outputType, int retrieveMap) {
        return new PFJRenderEngine(this, detectiv_, outputType);
    }

    public int getWidthDC() {
        return width_;
    }

    public int getHeidthDC() {
        return height_;
    }

    public int getWidthTwips() {
        return width_ * TWIPS_PER_PIXEL;
    }

    public int getHeightTwips() {
        return height_ * TWIPS_PER_PIXEL;
    }

    /**
     * @return the page encoded in the output type
     * @throws UnsupportedOperationException for an output type other than BMP, JPG, PNG or GIF
     */
    public byte[] render(Detectiv detectiv, int width, int height, int twipWidth, int twipHeight, int outputType) {
        String format = imageFormat(outputType);
        int type = OutputType.PNG == outputType || OutputType.GIF == outputType
                ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.BLACK);
            render(detectiv, g);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!javax.imageio.ImageIO.write(image, format, out)) {
                throw new UnsupportedOperationException("No image writer for " + format);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public void render(Detectiv detectiv, Graphics2D g) {
        paintBars(g);
        detectiv.paint(g, new VC(1.0, 1.0));
    }

    /**
     * One bar per value, left to right in equal slots over the chart's width, standing on its
     * bottom edge; a bar is as tall against the height as its value is against the largest value
     * (a value of 0 or below draws none).
     */
    private void paintBars(Graphics2D g) {
        double largest = 0;
        for (double value : values_) {
            largest = Math.max(largest, value);
        }
        if (largest <= 0) {
            return;
        }
        Color previous = g.getColor();
        g.setColor(BAR_COLOR);
        double slot = (double) width_ / values_.size();
        for (int i = 0; i < values_.size(); i++) {
            int barHeight = (int) Math.round(height_ * Math.max(0, values_.get(i)) / largest);
            int left = (int) Math.round(slot * i + slot / 5);
            int barWidth = Math.max(1, (int) Math.round(slot * 3 / 5));
            g.fillRect(left, height_ - barHeight, barWidth, barHeight);
        }
        g.setColor(previous);
    }

    public IGraphicMap generateGraphicMap(Detectiv detectiv, int twipWidth, int twipHeight) {
        return new GraphicMap();
    }

    public static void import3tf(GraphicInstance graphicInstance, InputStream is)
            throws IOException, TTFLoadException, ChartNotSupportedException {
        throw new ChartNotSupportedException("Native templates are not supported by this renderer");
    }

    /** The template of a graphic with its series in columns. */
    public static void export3tf(GraphicInstance graphicInstance, OutputStream os) throws IOException {
        export3tf(graphicInstance, os, true);
    }

    /**
     * Writes the stand-in's plain native template: the graphic's public id (which names its chart kind),
     * then whether its series are rows; PFJSummaryInfo reads it back. The stream is flushed, not
     * closed.
     * @param seriesInColumns the series orientation the template records (a chart style's isSeriesInColumns)
     */
    public static void export3tf(GraphicInstance graphicInstance, OutputStream os, boolean seriesInColumns) throws IOException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(os);
        out.writeUTF(graphicInstance.getPublicGraphicId());
        out.writeBoolean(!seriesInColumns);
        out.flush();
    }

    private static String imageFormat(int outputType) {
        switch (outputType) {
            case OutputType.BMP:
                return "bmp";
            case OutputType.JPG:
                return "jpg";
            case OutputType.PNG:
                return "png";
            case OutputType.GIF:
                return "gif";
            default:
                throw new UnsupportedOperationException("Output type not rendered: " + OutputType.toString(outputType));
        }
    }
}

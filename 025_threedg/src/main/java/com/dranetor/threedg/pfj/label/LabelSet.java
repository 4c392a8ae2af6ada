package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Vector;

/**
 * The texts of a chart's data labels: every data value formatted with the labels' number format,
 * and the largest size they take in the labels' font.
 */
public class LabelSet
{
    private int format;

    private String pattern;

    private boolean skipMissing;

    private ChartCanvas chart;

    private PropertyId labelId;

    private final Vector texts = new Vector();

    /**
     * The format code (chart.LabelFormatter) and pattern the values are formatted with, and
     * whether points without a value get no label.
     */
    public void configure(int format, String pattern, boolean skipMissing)
    {
        this.format = format;
        this.pattern = pattern;
        this.skipMissing = skipMissing;
    }

    /**
     * Formats every data value of the chart; the label element gives the font they are measured in.
     */
    public void loadLabels(ChartCanvas chart, PropertyId labelId)
    {
        this.chart = chart;
        this.labelId = labelId;
        this.texts.removeAllElements();
        for (int row = 0; row < chart.getRowCount(); row++)
        {
            for (int column = 0; column < chart.getColumnCount(); column++)
            {
                double value = chart.getValue(row, column);
                if (Double.isNaN(value) && this.skipMissing)
                    continue;
                this.texts.addElement(com.dranetor.threedg.chart.LabelFormatter.format(chart, this.format, value,
                        this.pattern));
            }
        }
    }

    /**
     * The largest width and the largest height over the texts (possibly of different texts), in
     * virtual coordinates; 0x0 without texts.
     */
    public Dimension getMaxLabelSize(Graphics2D graphics, CoordinateMapper mapper)
    {
        Dimension largest = new Dimension(0, 0);
        if (this.texts.isEmpty())
            return largest;
        LabelMeasurer measurer = new LabelMeasurer(this.chart, graphics);
        LabelFormatter formatter = measurer.createLabelLayout(this.labelId);
        int fontSize = measurer.getLabelHeight(this.labelId);
        Dimension maxSize = mapper.toDeviceDimension(new Dimension(16000, 16000));
        for (int i = 0; i < this.texts.size(); i++)
        {
            Dimension size = formatter.measureText(graphics, (String) this.texts.elementAt(i), fontSize, maxSize, null,
                    formatter.isWrapped());
            largest.width = Math.max(largest.width, size.width);
            largest.height = Math.max(largest.height, size.height);
        }
        return mapper.toModelDimension(largest);
    }
}

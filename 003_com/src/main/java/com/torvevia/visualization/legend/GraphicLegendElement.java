package com.torvevia.visualization.legend;

/**
 * One element of the legend of a rendered graphic. The graphic engine that builds the legend
 * draws the element's image for the requested output type; the image last generated is kept on
 * the element.
 */
public abstract class GraphicLegendElement
{
    private byte[] image_;

    /**
     * Draws the image of this element in the given output type.
     */
    public abstract byte[] generate(int outputType);

    public void setImage(byte[] image)
    {
        image_ = image;
    }
}

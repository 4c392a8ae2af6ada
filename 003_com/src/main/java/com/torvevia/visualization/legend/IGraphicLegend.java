package com.torvevia.visualization.legend;

/**
 * The legend of a rendered graphic.
 */
public interface IGraphicLegend {

    GraphicLegendElement[] getLegendElements();
}

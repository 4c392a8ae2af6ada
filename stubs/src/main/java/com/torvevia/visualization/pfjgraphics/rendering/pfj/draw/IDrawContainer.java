/*
 * Stand-in for the PFJ renderer's IDrawContainer (outside code no registry serves): what holds
 * the drawn objects of a chart.
 */
package com.torvevia.visualization.pfjgraphics.rendering.pfj.draw;

public interface IDrawContainer {

    void add(DetObj obj);
}

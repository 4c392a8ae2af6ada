/*
 * Stand-in for the PFJ renderer's ChartNotSupportedException (outside code no registry serves):
 * the renderer cannot take a chart of this kind.
 */
package com.torvevia.visualization.pfjgraphics.rendering.common;

public class ChartNotSupportedException extends Exception {

    public ChartNotSupportedException(String message) {
        super(message);
    }
}

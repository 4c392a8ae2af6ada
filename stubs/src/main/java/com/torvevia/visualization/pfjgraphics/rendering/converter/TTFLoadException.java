/*
 * Stand-in for the PFJ renderer's TTFLoadException (outside code no registry serves): a native
 * template could not be loaded.
 */
package com.torvevia.visualization.pfjgraphics.rendering.converter;

public class TTFLoadException extends Exception {

    public TTFLoadException(String message) {
        super(message);
    }
}

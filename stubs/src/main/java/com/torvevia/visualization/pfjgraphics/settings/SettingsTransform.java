/*
 * Stand-in for the PFJ renderer's SettingsTransform (outside code no registry serves): turns one
 * renderer setting value into a visualization setting value and back.
 */
package com.torvevia.visualization.pfjgraphics.settings;

import com.torvevia.visualization.graphic.VisuObject;

public abstract class SettingsTransform {

    /** @return the visualization value of a renderer value of kind t */
    public abstract VisuObject toCVOM(Object o, CVOMid.vType t);

    /** @return the renderer value of a visualization value */
    public abstract Object toPFJ(VisuObject viso);
}

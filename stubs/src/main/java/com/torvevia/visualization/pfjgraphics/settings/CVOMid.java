/*
 * Stand-in for the PFJ renderer's CVOMid (outside code no registry serves): the kind of value a
 * renderer setting carries when it is turned into a visualization setting.
 */
package com.torvevia.visualization.pfjgraphics.settings;

public class CVOMid {

    /** A setting is a plain value, or a state (an id of a list of states). */
    public enum vType {
        VALUE, STATE
    }
}

/*
 * Stand-in for the PFJ renderer's IdentObj (outside code no registry serves): identifies the chart
 * part a drawn object belongs to.
 */
package com.torvevia.visualization.pfjgraphics.rendering.pfj.properties;

public class IdentObj {

    private final IdentObj parent_;
    private final String id_;

    public IdentObj(IdentObj parent, String id) {
        parent_ = parent;
        id_ = id;
    }

    public IdentObj getParent() {
        return parent_;
    }

    public String getId() {
        return id_;
    }
}

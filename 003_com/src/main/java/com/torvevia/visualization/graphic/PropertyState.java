package com.torvevia.visualization.graphic;

/**
 * One state of a multi-state property definition: its id, which is the value stored, and its
 * name.
 */
public class PropertyState {

    private final String id_;
    private final String name_;

    public PropertyState(String id, String name) {
        id_ = id;
        name_ = name;
    }

    public String getId() {
        return id_;
    }

    public String getName() {
        return name_;
    }
}

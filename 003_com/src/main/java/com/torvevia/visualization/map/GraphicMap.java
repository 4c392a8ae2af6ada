package com.torvevia.visualization.map;

import com.torvevia.visualization.graphic.IRegion;

import java.util.ArrayList;

/**
 * A pure java interactivity map implementation. It will give map elements that
 * allow to decode all Dynamic Graphics Data associated to it.
 */

public class GraphicMap
    implements
        IGraphicMap {
    /**
     * Elements are kept in insertion order; null and duplicates are accepted as given.
     */
    public void add(GraphicMapElement elem) {
        elements_.add(elem);
    }

    /**
     * Returns all graphic map elements.
     * 
     * <p>
     * This provide a flat map of all elements referencing each information
     * grids available in the graphic.
     * 
     * 
     * @return an Array containing all the GraphicMapElements.
     */
    public GraphicMapElement[] getGraphicElements() {
        // Returns a new array each call, so callers cannot reorder or shrink the internal list
        // through it; an empty map yields a zero-length array.
        return (GraphicMapElement[]) elements_.
            toArray(new GraphicMapElement[0]);
    }

    public IRegion getRegion(int x, int y) {
        return null;
    }

    public IRegion[] getRegions() {
        return null;
    }

    /**
     * to String
     * 
     * @return printable contents
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("GraphicMap[");
        // Relies on each element's own toString, which ends every element with a line separator.
        buffer.append("elements_ = ").append(elements_);
        buffer.append("]");

        return buffer.toString();
    }

    /** elements of this map */
    private ArrayList elements_ = new ArrayList();
}

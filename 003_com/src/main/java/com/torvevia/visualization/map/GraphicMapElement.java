package com.torvevia.visualization.map;

import com.torvevia.visualization.dataexchange.DataContext;
import com.torvevia.visualization.graphic.IRegion;
import com.torvevia.visualization.graphic.RegionCoordinates;

/**
 * A Map Element that work along the rendering of a dynamic graphic.
 * 
 */
public class GraphicMapElement {

    /**
     * Map Element constructor.
     * 
     * @param coords.
     * @param dataContext.
     */
    public GraphicMapElement(
        RegionCoordinates coords,
        DataContext dataContext) {
        regionCoordinates_ = coords;
        dataContext_ = dataContext;
    }

    /**
     * Map Element constructor.
     * 
     * @param coords.
     * @param dataContext.
     * @param region
     */
    public GraphicMapElement(
        RegionCoordinates coords,
        DataContext dataContext,
        IRegion region) {
        // Delegates so both constructors set coordinates and data context the same way; only the
        // region is extra here.
        this(coords, dataContext);
        region_ = region;
    }

    /**
     * DataContext element accessor.
     * 
     * @return the dataContext representing the MapElement.
     */
    public DataContext getDataContext() {
        return dataContext_;
    }

    /**
     * RegionCoordinates element accessor.
     * 
     * @return the RegionCoordinates representing the MapElement.
     */
    public RegionCoordinates getRegionCoordinates() {
        return regionCoordinates_;
    }

    /**
     * to String redefinition.
     * 
     * @return the printable contents of the class.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("GMElem[");
        buffer.append(" filters_ = ").append(dataContext_);
        buffer.append(" rCoord_ = ").append(regionCoordinates_);
        // Each element ends with the platform line separator so a list of elements prints one per
        // line.
        buffer.
            append(new StringBuffer().
                append("]").
                append(System.getProperty("line.separator")).
                toString());

        return buffer.toString();
    }

    /**
     * Get the region associated with this graphic map element
     * 
     * @return the IRegion representing the element or null if no region is set.
     */
    public IRegion getRegion() {
        // Null when the element was built with the two-argument constructor.
        return region_;
    }

    /** RegionCoordinates that define the element */
    private RegionCoordinates regionCoordinates_;

    /**
     * DataContext that define the information contained by the location
     * described by this element's coordinates.
     */
    private DataContext dataContext_;

    /** the region that correspond to this element */
    private IRegion region_;
}

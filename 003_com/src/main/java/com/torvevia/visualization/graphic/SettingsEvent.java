package com.torvevia.visualization.graphic;

import java.util.EventObject;

public class SettingsEvent extends EventObject {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -525662068866037166L;

    /**
     * VisuObject
     */
    private VisuObject visuObject_;

    /**
     * Graphic
     */
    private Graphic glb_;

    /**
     * Region
     */
    private Region region_;

    /**
     * Property def
     */
    private PropertyDef pdef_;

    /**
     * Creates a new SettingsEvent object.
     * 
     * @param source
     *            source
     * @param glb
     *            Graphic
     * @param region
     *            Region
     * @param pdef
     *            PropertyDef
     * @param vo
     *            VisuObject
     */
    public SettingsEvent(Graphic source, Graphic glb, Region region,
            PropertyDef pdef, VisuObject vo) {
        // The source is also the event's source object, and glb can be a different graphic.
        super(source);

        glb_ = glb;
        region_ = region;
        pdef_ = pdef;
        visuObject_ = vo;
    }

    /**
     * Method getVisuObject.
     * 
     * @return VisuObject visuObject
     */
    public VisuObject getVisuObject() {
        return visuObject_;
    }

    /**
     * Method getGraphicLayer.
     * 
     * @return Graphic graphicLayer
     */
    public Graphic getGraphicLayer() {
        return glb_;
    }

    /**
     * Method getRegion.
     * 
     * @return IRegion region
     */
    public IRegion getRegion() {
        return region_;
    }

    /**
     * Method getPropertyDef.
     * 
     * @return PropertyDef propertyDef
     */
    public PropertyDef getPropertyDef() {
        return pdef_;
    }

    /**
     * Method toString.
     * 
     * @return String
     */
    public String toString() {
        // Throws NullPointerException when the event was built with a null property definition.
        return "event graphic:" + getSource() + " Property:"
                + pdef_.getId() + " value:" + visuObject_;
    }
}

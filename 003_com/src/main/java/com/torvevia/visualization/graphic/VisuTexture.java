package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.VisualizationEngine;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.graphic.resource.GraphicResource;
import com.torvevia.visualization.graphic.resource.GraphicResourceType;

import org.json.JSONException;
import org.json.JSONObject;

public class VisuTexture extends VisuObject {
    /**
     * setXmlValue accepts either two fields (resource id and texture type) or three (adding the
     * background color).
     */
    private static final int[] PARAMSIZE = {2,3};

    private static final ILogger LOGGER = LoggerManager.getLogger(VisuTexture.class);

    private static VisuObjectType type = VisuObjectType.TEXTURE;
    private String resourceId_; 
    private VisuTextureType textureType_;
    /**
     * Default background is white with zero alpha; both the JSON constructor and a three-field XML
     * value replace it.
     */
    private VisuRGBA bgColor_ = new VisuRGBA(255,255,255,0);

    /**
     * Constructor.
     * 
     * @param resourceId the resource identifier used to identify the texture
     * @param type the type type of the texture (see VisuTextureType)
     */
    public VisuTexture(String resourceId, VisuTextureType type) {
	resourceId_ = resourceId;
	textureType_ = type;
        // A resource id not registered as a texture only logs a warning, so construction still
        // succeeds.
        checkRessources();
    }

    /**
     * Constructor.
     * 
     * @param resourceId the resource identifier used to identify the texture
     * @param type the type type of the texture (see VisuTextureType)
     * @param bgColor the color used to blend the texture (default is {255,255,255,0})
     */
    public VisuTexture(String resourceId, VisuTextureType type, VisuRGBA bgColor) {
        this(resourceId, type);
        bgColor_ = bgColor;    
    }

    /**
     * Constructor from XML text representation.
     * 
     * @param xmlValue the XML text representation.
     */
    public VisuTexture(String xmlValue) {
        // This path never calls checkRessources, so an unknown resource id goes unreported here.
        setXmlValue(xmlValue);
    }

    /**
     * Returns display String of this object.
     * 
     * @return display String of this object.
     */
    public String toString() {
        return "resource:"+resourceId_+" type:"+textureType_+" bgColor:"+bgColor_;
    }

    /**
     * Returns the type of this object.
     * 
     * @return the type.
     */
    public VisuObjectType getType() {
        return type;
    }

    
    /**
     * Returns the resource identifier of this texture.
     * 
     * @return the resource identifier.
     */
    public String getResourceId() {
	return resourceId_;
    }
    
    /**
     * Return the texture resource type.
     * 
     * @return the GraphicResourceType.
     */
    public GraphicResourceType getGraphicResourceType() {
        return GraphicResourceType.TEXTURE;
    }
    
    /**
     * Returns the texture type of this object.
     *  
     * @return the texture type.
     */
    public VisuTextureType getTextureType() {
        return textureType_;
    }

    /**
     * Returns texture background color.
     * 
     * @return texture background color.
     */
    public VisuRGBA getBgColor() {
        return bgColor_;
    }

    /**
     * Set object value from XML text representation.
     * 
     * @param xmlValue a XML text representation.
     */
    protected void setXmlValue(String xmlValue) {
        setXmlValue(stringToArray(xmlValue));
    }


    /**
     * Set object value from an array of string in the following order: -
     * resourceId (String) - texture type as integer (0: FIT, 1: TILE,
     * 2: CENTER) - optional bgColor VisuRGBA.
     * 
     * @param values an array of string in the following order: - resourceId
     *            (String) - texture type as integer (0: FIT, 1: TILE,
     *            2: CENTER) - optional bgColor VisuRGBA.
     */
    protected void setXmlValue(String[] values) {
        // Validate the field count before indexing, since values[1] and values[2] are read
        // directly below.
        checkParams(values, PARAMSIZE);
        resourceId_ = values[0];
        // The texture type arrives as its integer code, not its name, so "1" gives TILE while
        // "TILE" throws.
        textureType_ = VisuTextureType.fromString(values[1]);
        if (values.length == 3) {
            bgColor_ = new VisuRGBA(values[2]);
        }
    }

    /**
     * Returns object value converted to XML text representation.
     * 
     * @return a XML text representation of the object.
     */
    protected String getXmlValue() {
        // The color is always written in brackets as a third field, so output such as
        // "id;1;[color]" parses back through the three-field branch.
        return resourceId_+ ";"+
                textureType_.value()+ ";["+
                bgColor_.getXmlValue()+ "]";
    }

    /**
     * Returns a clone of object.
     * 
     * @return a clone of object.
     */
    protected Object clone() {
        VisuTexture vt = (VisuTexture) super.clone();
        vt.textureType_ = this.textureType_;
        // The color is cloned so the copy and the original never share a mutable VisuRGBA; the
        // texture type is a shared constant and can be reused.
        vt.bgColor_ = (VisuRGBA)this.bgColor_.clone();

        return vt;
    }

    /**
     * Returns true if the specified object is equal to this object.
     * 
     * @param obj the object to compare with this object.
     * @return true if the specified object is equal to this object.
     */
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof VisuTexture) {
            VisuTexture vt = (VisuTexture) obj;
            // Texture types are compared by reference, which works because fromInt only ever
            // returns the three shared constants; a null resource id on the argument throws here.
            if (vt.resourceId_.equals(this.resourceId_) && vt.textureType_ == this.textureType_ && vt.bgColor_.equals(this.bgColor_)) {
                result = true;
            }
        }
        return result;
    }

    
    /**
     * Return the hashcode.
     * 
     * @return the hashcode.
     */
    public int hashCode() {
        // Equal textures may hash differently, because equals compares fields but the hash comes
        // from the superclass.
        return super.hashCode();
    }

    /**
     * Returns corresponding JSON object.
     * 
     * @return corresponding JSON object.
     */
    protected JSONObject getJSONObject() {
        try{
            JSONObject jsonObj = new JSONObject();
            // The "type" key holds the object type code, which is separate from the "texture type"
            // key.
            jsonObj.put("type", new Integer(type.value()));
            jsonObj.put("resource id", resourceId_);
            jsonObj.put("texture type", new Integer(textureType_.value()));
            jsonObj.put("bgcolor", bgColor_.getJSONObject());
            return jsonObj;
        } catch (JSONException jex){
            throw new VisualizationInternalException(jex);
        }
    }

    /**
     * Creates a VisuTexture from the corresponding JSON object.
     * 
     * @param jobj corresponding JSON object.
     */
    VisuTexture(JSONObject jobj) {
        try{
            resourceId_ = jobj.getString("resource id");
            textureType_ = VisuTextureType.fromInt(jobj.getInt("texture type"));
            JSONObject bgcolorJson = jobj.getJSONObject("bgcolor");
            // The color is rebuilt through the generic factory from its JSON text, so the cast
            // fails if that object does not decode to a VisuRGBA.
            bgColor_ = (VisuRGBA)VisuObject.createFromJSON(bgcolorJson.toString());
        } catch(JSONException jex){
            throw new VisualizationInternalException(jex);
        }
    }

    private void checkRessources() {
        // Resource Manager
        GraphicResource resource = VisualizationEngine.getInstance().getResources()
                .getResource(GraphicResourceType.TEXTURE,resourceId_);
        if(null == resource){
            LOGGER.warn("Missing ressource "+resourceId_+" for GraphicResourceImage. Fill the correct resourceIb");
        }
        
    }
}

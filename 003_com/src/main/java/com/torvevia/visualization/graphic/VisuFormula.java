package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visualization drawing object : VisuFormula
 */
public class VisuFormula extends VisuObject
{
    /**
     * Create a VisuFormula from the formula index.
     * @param formulaIndex Index of a formula.
     */
    public VisuFormula(String formulaIndex)
    {
        // The index is discarded because setXmlValue does nothing, so no formula data is kept.
        this.setXmlValue(formulaIndex);
    }

    /**
     * The method has no effect.
     * @param xmlValue Not used.
     */
    protected void setXmlValue(String xmlValue)
    {
    }

    /** 
     * Encodes values to corresponding XML command value.
     * @return a String containing the encoded value
     */
    public String getXmlValue()
    {
        // The encoding is always empty whatever was passed to the constructor.
        return "";
    }

    /** 
     * toString (debug)
     * Output the string converted string version of the value.
     */
    public String toString()
    {
        return "not yet implemented";
    }

    /**
     * Return corresponding type value
     * @return VisuObjectType.FORMULA
     */
    public VisuObjectType getType()
    {
        return type;
    }

     /**
     * Create a deep copy via cloning
     */
    protected Object clone()
    {
        return super.clone();
    }
    
    public boolean equals(Object obj)
    {
    	// A formula only equals itself.
    	return (this == obj);
    }
    
    public int hashCode()
    {
    	return super.hashCode();
    }
    
    /**
     * Gets JSONObject object for this object
     * @return The JSONObject
     */
    protected JSONObject getJSONObject() 
    {
        try 
        {
            JSONObject jsonObj = new JSONObject();
            // Only the type is written, matching the JSON constructor, which reads nothing.
            jsonObj.put("type", new Integer(type.value()));

            return jsonObj;
        }
        catch(JSONException jex){
            throw new VisualizationInternalException(jex);
        }
    }
    
    /**
     * Constructor with JSONObject parameter for internal use only
     */
    VisuFormula(JSONObject jobj)
    {
    }

    /**
     * VisuObjectType value for this class
     */
    private static VisuObjectType type = VisuObjectType.FORMULA;
}

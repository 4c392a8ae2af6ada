package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visualization drawing object : Dynamic node ID
 * Each node of a visumap or theme can be identified with a dynamic ID. This ID
 * can be retrived in other functions to re-identify the node for drill or query syncronisation
 */

public class VisuDynamicNode extends VisuObject 
{
    /**
    * Create Dynamic Node instance
    * @param index The index of the node
    */
    public VisuDynamicNode(int index){
      value_ = index;
      // The check runs after the value is set, so an index below -1 throws here instead of
      // producing a node; -1 itself is accepted.
      checkValidity(null);
    }

    /**
    * Create Dynamic Node instance
    * @param index The index of the node
    */
    public VisuDynamicNode(Integer index){
      // A null index throws on unboxing before any check runs.
      value_ = index.intValue();
      checkValidity(null);
    }

    /**
    * Create Dynamic Node instance from a formated string
    * @param xmlValue The value encoded thanks to getXmlValue()
    */
    public VisuDynamicNode(String xmlValue){
      // An unparsable string does not throw here: setXmlValue logs it and falls back to 0, so the
      // node gets index 0.
      setXmlValue(xmlValue);
      checkValidity(null);
    }

    /** 
     * toString (debug)
     * Output the string converted string version of the value.
     */
    public String toString(){
      return String.valueOf(value_);
    }

    /**
    * Returns the index as an integer.
    */
    public int intValue(){
        return value_;
    }

    /**
     * Return corresponding type value
     * @return VisuObjectType.DYNAMICNODE
     */
    public VisuObjectType getType()
    {
      return type;
    }

    /** 
     * Decodes values from XML command.
     * @param xml value to decode
     */
    protected void setXmlValue(String xmlValue)
    {
      // Null is rejected outright, while a malformed string only degrades to 0 below.
      if (xmlValue == null) {
        throw new VisualizationRuntimeException("VIZ_00052_ERR_XMLVALUE_IS_NULL");
      }
      try {
        value_ = Integer.parseInt(xmlValue);
      } catch (NumberFormatException e) {
	LOGGER.info(new StringBuffer("VisuInteger Invalid string : ").append(xmlValue).toString());
        // For example "abc" yields index 0, which passes checkValidity.
        value_ = 0;
      }
    }

    /** 
     * Encodes values to corresponding XML command value.
     * @return a String containing the encoded value
     */
    protected String getXmlValue()
    {      
      return String.valueOf(value_); 
    }

     /**
     * Create a deep copy via cloning
     */
    protected Object clone()
    { 
       return  super.clone();
    }

    /** 
    * Checks value validity.
    * @param allowed value for strings (not used for integers)
    * @return true, if the value is valid
    */
    protected boolean checkValidity(Object param)
    {
      if (value_ < -1)
      {
        // Values -1 and up pass; -2 and below throw an internal exception.
        throw new com.torvevia.visualization.common.exceptions.VisualizationInternalException(
          new StringBuffer("value:").append(value_).append(" for VisuDynamicNode must be greater than -1").toString());
      }
      return true;
    }
    
    /**
    * Tests object equality. 
    * @param obj object to compare.
    * @return true, if objects are equals
    */
    public boolean equals(Object obj)
    {
      boolean result = false;
      // Equality depends only on the index, so a subclass instance with the same index also
      // compares equal.
      if (obj instanceof VisuDynamicNode)
      {
        VisuDynamicNode vi = (VisuDynamicNode)obj;
        if (vi.value_ == this.value_)
        {
          result = true;
        }
      }
      return result;
    }
    
    /**
    * Return the hash code. 
    * @return the hash code.
    */
    public int hashCode()
    {
      // Equal nodes may get different hash codes here, so instances do not work reliably as keys
      // in hash-based collections.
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
            jsonObj.put("type", new Integer(type.value()));
            jsonObj.put("value", new Integer(value_));

            return jsonObj;
        }
        catch(JSONException jex)
        {
            throw new VisualizationInternalException(jex);
        }
    }
    
    /**
     * Constructor with JSONObject parameter for internal use only
     */
    VisuDynamicNode(JSONObject jobj)
    {
        try 
        {
            // No range check runs on this path, so a JSON value below -1 is accepted.
            value_ = jobj.getInt("value");
        }
        catch(JSONException jex)
        {
            throw new VisualizationInternalException(jex);
        }
    }

   /**
    * Current value.
    */
    private int value_;


   /**
    * VisuObjectType value for this class
    */
    private static VisuObjectType type = VisuObjectType.DYNAMICNODE;
    
   private static final ILogger LOGGER = LoggerManager.getLogger(VisuDynamicNode.class);
}

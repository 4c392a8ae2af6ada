package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visualisation drawing object : VisuGradient
 * Define a simple gradient between to colors
 */
public class VisuGradient extends VisuObject 
{
    /**
    * Creates a VisuGradient from two RGBA color
    * @param rgba1 Color 1 
    * @param rgba2 Color 2
    */
    public VisuGradient(VisuRGBA rgba1, VisuRGBA rgba2)
    {
        this.rgba1_ = rgba1;
        this.rgba2_ = rgba2;
        // The two-color form defaults to a horizontal gradient.
        this.orientation_ = VisuGradientOrientationType.HORIZONTAL;
    }

    /**
    * Creates a VisuGradient from two RGBA color
    * @param rgba1 Color 1 
    * @param rgba2 Color 2
    * @param orientation Orientation of the gradient
    */
    public VisuGradient(VisuRGBA rgba1, VisuRGBA rgba2, VisuGradientOrientationType orientation)
    {
        this.rgba1_ = rgba1;
        this.rgba2_ = rgba2;
        this.orientation_ = orientation;
    }

    /**
    * Create Gradient from a formated string
    * @param xmlValue The value encoded thanks to getXmlValue()
    */
    public VisuGradient(String xmlValue)
    {
        this.setXmlValue(xmlValue);
    }

    /** 
     * toString (debug)
     * Output the string converted string version of the value.
     */
    public String toString()
    {
        // Both colors and the orientation are dereferenced, so toString throws if any of them is
        // null.
        return new StringBuffer("1:").append(this.rgba1_.toString())
                                          .append(" 2:").append(this.rgba2_.toString())
                                          .append(" ").append(this.orientation_.toString())
                                          .toString();
    }

    /**
     * Return corresponding type value
     * @return VisuObjectType.GRADIENT
     */
    public VisuObjectType getType()
    {
        return type;
    }

    /**
    * Returns the colors of this VisuGradient. 
    * @return Array of two elements. The first color inidicates the gradient origin, 
    *         the second color the gradient destination
    */
    public VisuRGBA[] getColors()
    {
        return new VisuRGBA[] { this.rgba1_, this.rgba2_ };
    }

    public VisuGradientOrientationType getOrientation(){
        return this.orientation_;
    }

    /**
    * Decodes values from XML command.
    * @param xmlValue string which contains values to decode
    */
    protected void setXmlValue(String xmlValue)
    {
        this.setXmlValue(stringToArray(xmlValue));
    }

    /** 
     * Decodes values from string array.
     * @param values to decode
     */
     protected void setXmlValue(String values[])
     {
       // The orientation field is optional; when it is absent the orientation falls back to
       // HORIZONTAL rather than keeping its old value.
       this.checkParams(values, PARAMSIZE);
       this.rgba1_ = new VisuRGBA(values[0]);
       this.rgba2_ = new VisuRGBA(values[1]);
       if(values.length == 3){
         // The third field is the numeric orientation code, e.g. "2" gives VERTICAL; text that is
         // not a number throws.
         this.orientation_ = VisuGradientOrientationType.fromString(values[2]);
       }
       else{
         this.orientation_ = VisuGradientOrientationType.HORIZONTAL;
       }
     }

    /** 
     * Encodes values to corresponding XML command value.
     * @return a String containing the encoded value
     */
    protected String getXmlValue()
    {
       // The orientation is written as a bare number after the bracketed colors, e.g.
       // "[c1];[c2];2", which fromString parses back.
       return new StringBuffer("[").append(this.rgba1_.getXmlValue()).append("];")
                                          .append("[").append(this.rgba2_.getXmlValue()).append("]")
                                          .append(";").append(this.orientation_.value())
                                          .toString();
    }


     /**
     * Create a deep copy via cloning
     */
    protected Object clone()
    {
        VisuGradient vg = (VisuGradient) super.clone();
        vg.rgba1_ = (VisuRGBA) this.rgba1_.clone();  
        vg.rgba2_ = (VisuRGBA) this.rgba2_.clone();
        // The orientation is shared rather than copied because its instances are immutable
        // singletons.
        vg.orientation_ = this.orientation_;
        return vg;
    }
    
    public boolean equals(Object obj)
    {
    	boolean result = false;
    	if (obj instanceof VisuGradient)
      {
      	VisuGradient vg = (VisuGradient) obj;
        // Comparing with == works because fromInt only ever returns the shared constants.
        if (vg.rgba1_.equals(this.rgba1_) && (vg.rgba2_.equals(this.rgba2_)) && (vg.orientation_ == this.orientation_))
        {
          result = true;
        }
      }
      return result;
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
            jsonObj.put("type", new Integer(type.value()));
            jsonObj.put("orientation", new Integer(this.orientation_.value()));
            
            jsonObj.put("color1", this.rgba1_.getJSONObject());
            jsonObj.put("color2", this.rgba2_.getJSONObject());

            return jsonObj;
        }
        catch(JSONException jex){
            throw new VisualizationInternalException(jex);
        }
    }
    
    /**
     * Constructor with JSONObject parameter for internal use only
     */
    VisuGradient(JSONObject jobj)
    {
        try 
        {
            // An unknown orientation code throws a runtime exception here. It is not a
            // JSONException, so it is not wrapped.
            orientation_ = VisuGradientOrientationType.fromInt(jobj.getInt("orientation"));
        
            JSONObject rgba1Json = jobj.getJSONObject("color1");
            rgba1_ = (VisuRGBA) VisuObject.createFromJSON(rgba1Json.toString());

            JSONObject rgba2Json = jobj.getJSONObject("color2");
            rgba2_ = (VisuRGBA) VisuObject.createFromJSON(rgba2Json.toString());
        }
        catch(JSONException jex){
            throw new VisualizationInternalException(jex);
        }
    }
    
   /**
    * VisuRGBA instance, first color.
    */
    private VisuRGBA rgba1_;

   /**
    * VisuRGBA instance, second color.
    */
    private VisuRGBA rgba2_;
    
   /**
    * Orientation of this gradient.
    */
    private VisuGradientOrientationType orientation_;
    
   private final static int PARAMSIZE[] = {2,3};

   /**
    * VisuObjectType value for this class
    */
    private static VisuObjectType type = VisuObjectType.GRADIENT;
}

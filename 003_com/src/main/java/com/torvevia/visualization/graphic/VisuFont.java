package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visualisation drawing object : VisuFont
 * This holds all font information required to display text.
 */
public class VisuFont extends VisuObject {
  /**
   * Create VisuFont, with edge color set to null
   * @param name name of the font
   * @param height height of the font, ignored when negative
   * @param style style of the font
   * @param color hold the color of the text
   */
  public VisuFont(String name, double height, int style, VisuRGBA color) {
    initFields(name, height, style, color, null);
  }

  /**
   * Create VisuFont with a specified edge color
   * @param name name of the font
   * @param height height of the font, ignored when negative
   * @param style style of the font
   * @param color hold the color of the text
   * @param edgecolor hold the color of edge of the text
   */
  public VisuFont(String name, double height, int style, VisuRGBA color, VisuRGBA edgecolor) {
    initFields(name, height, style, color, edgecolor);
  }

  private void initFields(String name, double height, int style, VisuRGBA color, VisuRGBA edgecolor) {

    // Null or empty names leave the field null, which makes the font partial.
    if (name != null && name.length() > 0) {
      this.fontName_ = new VisuString(name);
    }

    // A negative height leaves the size null; zero is kept.
    if (height >= 0) {
      this.fontSize_ = new VisuDouble(height);
    }
    
    // A negative style leaves the style null, like height.
    if (style >= 0) {
      this.fontStyle_ = new VisuInteger(style);
    }

    this.fontColor_ = color;
    this.fontEdgeColor_ = edgecolor;
  }


  /**
   * Create a VisuFont with a specified edge color set to null 
   * @param name name of the font
   * @param size size of the font
   * @param style style of the font
   * @param color hold the color of the text
   */
  public VisuFont(VisuString name, VisuInteger size, VisuInteger style, VisuRGBA color) {
    this.fontName_ = name;
    // The integer size is converted to a double, so 12 becomes 12.0.
    this.fontSize_ = new VisuDouble(size.intValue());
    this.fontStyle_ = style;
    this.fontColor_ = color;
  }

  /**
   * Create a VisuFont with a specified edge color set to null 
   * @param name name of the font
   * @param size size of the font
   * @param style style of the font
   * @param color hold the color of the text
   */
  public VisuFont(VisuString name, VisuDouble size, VisuInteger style, VisuRGBA color) {
    this.fontName_ = name;
    this.fontSize_ = size;
    this.fontStyle_ = style;
    this.fontColor_ = color;
  }


  /**
  * Create VisuFont with a specified edge color
  * @param name name of the font
  * @param size size of the font
  * @param style style of the font
  * @param color hold the color of the text
  * @param edgecolor hold the color of edge of the text
  */
  public VisuFont(VisuString name, VisuInteger size, VisuInteger style, VisuRGBA color, VisuRGBA edgecolor) {
    this.fontName_ = name;
    this.fontSize_ = new VisuDouble(size.intValue());
    this.fontStyle_ = style;
    this.fontColor_ = color;
    this.fontEdgeColor_ = edgecolor;
  }


  /**
  * Create VisuFont with a specified edge color
  * @param name name of the font
  * @param size size of the font
  * @param style style of the font
  * @param color hold the color of the text
  * @param edgecolor hold the color of edge of the text
  */
  public VisuFont(VisuString name,VisuDouble size, VisuInteger style, VisuRGBA color, VisuRGBA edgecolor) {
      this.fontName_ = name;
      this.fontSize_ = size;
      this.fontStyle_ = style;
      this.fontColor_ = color;
      this.fontEdgeColor_ = edgecolor;
  }

  /**
   * Create VisuFont from a formated string
   * @param xmlValue The value encoded thanks to getXmlValue()
   */
  public VisuFont(String xmlValue) {
    this.setXmlValue(xmlValue);
  }

  public VisuString getName() {
    return this.fontName_;
  }

  public VisuDouble getHeight() {
    return this.fontSize_;
  }

  public VisuInteger getStyle() {
    return this.fontStyle_;
  }

  public VisuRGBA getFontColor() {
    return this.fontColor_;
  }

  public void setFontColor(VisuRGBA color) {
      this.fontColor_ = color;
  }

  /** 
   * toString (debug)
   * Output the string converted string version of the object.
   */
  public String toString() {
      // The color is dereferenced directly, so toString throws when the font color is null; the
      // other fields print as "null".
      String s = new StringBuffer("font: ").append(fontName_)
                                           .append(" size:").append(fontSize_)
                                           .append(" style:").append(fontStyle_)
                                           .append(" color:").append(fontColor_.toString())
                                           .toString();
      if(fontEdgeColor_!=null){
        s = new StringBuffer(s).append(" edge color:").append(fontEdgeColor_).toString();
      }

      return s;
  }

  /**
   * Return corresponding type value
   * @return VisuObjectType.FONT
   */
  public VisuObjectType getType() {
          return type;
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
     * get Xml representation of object
     * @return String the formated object
     */
    protected String getXmlValue()
    {      

        // Each field sits in brackets, with an empty pair for a null field, e.g.
        // "[Arial];[12.0];[1];[...];[]", so the field positions stay fixed for decoding.
        return new StringBuffer("[").append(this.fontName_ == null ? "" : this.fontName_.getXmlValue()).append("];")
                                      .append("[").append(this.fontSize_ == null ? "" :this.fontSize_.getXmlValue()).append("];")
                                      .append("[").append(this.fontStyle_ == null ? "" :this.fontStyle_.getXmlValue()).append("];")
                                      .append("[").append(this.fontColor_ == null ? "" :this.fontColor_.getXmlValue()).append("];")
                                      .append("[").append(this.fontEdgeColor_ == null ? "" :this.fontEdgeColor_.getXmlValue()).append("]")
                                      .toString();
    }

    /** 
     * Decodes values from string array.
     * @param values to decode
     */
    private void setXmlValue(String values[]){
      // Four or five fields are accepted, so the edge color is optional; with four it keeps its
      // previous value.
      this.checkParams(values, PARAMSIZE);

      // An empty field decodes back to null, mirroring the empty brackets written by getXmlValue.
      this.fontName_  = values[0].equals("") ?  null : new VisuString(values[0]);
      this.fontSize_  = values[1].equals("") ?  null : new VisuDouble(values[1]);
      this.fontStyle_ = values[2].equals("") ?  null : new VisuInteger(values[2]);
      this.fontColor_ = values[3].equals("") ?  null : new VisuRGBA(values[3]);
      
      if(values.length == 5){
        this.fontEdgeColor_ = values[4].equals("") ?  null : new VisuRGBA(values[4]);
      }
    }

  /**
   * Check if this VisuFont is partial.
   * Object is partial, if it contains one or more null fields.
   * @return  true when a null field is find.
   */   
  protected boolean isPartial(){
    boolean result = false;
    // The edge color is not checked, since it is optional.
    if ((this.fontName_  == null) ||
        (this.fontSize_  == null) ||
        (this.fontStyle_ == null) ||
        (this.fontColor_ == null))
    {
      result = true;
    }
    return result;
  }

  /** 
   * Completes the object fields with default value.
   * Only for partial object
   * @param defaultValue  value to use as a default value
   * @return A non partial object, clone of this object, with null field replaced by the defaultValue
   * Field set in default value will be declared as DEFAULT VisuValueType.
   */  
  protected VisuObject cloneAsPartial(VisuObject defaultValue)
  {
    // A null default is not an instance of VisuFont and reaches defaultValue.getType(), which
    // throws a NullPointerException instead of the runtime exception.
    if (! (defaultValue instanceof VisuFont)){
      throw new com.torvevia.visualization.common.exceptions.VisualizationRuntimeException(
          "VIZ_00122_ERR_INVALID_DEFAULTVALUE",
          new Object[] {defaultValue.getType()});
    }

    VisuFont defaultFont = (VisuFont) defaultValue;

    VisuString nameValue = this.fontName_;
    VisuDouble sizeValue = this.fontSize_;
    VisuInteger styleValue = this.fontStyle_;
    VisuRGBA colorValue = this.fontColor_;
    VisuRGBA edgeColorValue = this.fontEdgeColor_;

    if (nameValue == null){
      nameValue = defaultFont.getName();
      // The default font's own field object is marked DEFAULT and shared with the result. It is
      // not copied, so the default font's field changes as well.
      nameValue.setVisuValueType(VisuValueType.DEFAULT);
    }
    if (sizeValue == null){
      sizeValue = defaultFont.getHeight();
      sizeValue.setVisuValueType(VisuValueType.DEFAULT);
    }    
    if (styleValue == null){
      styleValue = defaultFont.getStyle();
      styleValue.setVisuValueType(VisuValueType.DEFAULT);
    }    
    if (colorValue == null){
        colorValue = defaultFont.getFontColor();
        colorValue.setVisuValueType(VisuValueType.DEFAULT);
    }
    if (edgeColorValue == null){
        edgeColorValue = defaultFont.getFontEdgeColor();

        // The edge color may stay null because the default font may have none either.
        if(edgeColorValue!=null){
          edgeColorValue.setVisuValueType(VisuValueType.DEFAULT);
        }
    }

    
    VisuFont result = new VisuFont(nameValue, sizeValue, styleValue, colorValue, edgeColorValue);
    // The result is marked PARTIAL even though every required field is now filled, so the object
    // records that defaults were merged in.
    result.setVisuValueType(VisuValueType.PARTIAL);
    return result;
  }

  /**
   * @return the color of the edges, or null
   */
  public VisuRGBA getFontEdgeColor() {
    return fontEdgeColor_;
  }

  /** 
   * Checks value validity.
   * @param allowed allowed extra styles as a VisuInteger, or null to skip the checks
   * @return true, if the value is valid
   */
   protected boolean checkValidity(Object allowed)
   {    
    if (allowed != null){
      VisuInteger vi = (VisuInteger) allowed;
      int extraStyle = vi.intValue();

      // Bit 0x10 of the allowed mask permits an edge color, bit 0x4 permits underline and bit 0x8
      // permits strikeout. A style bit is rejected only when the same bit is missing from the
      // mask.
      if((extraStyle & 0x10) == 0 && this.fontEdgeColor_ != null){
        throw new com.torvevia.visualization.common.exceptions.VisualizationInternalException(
          "edge color not supported for this object");
      }

      if((extraStyle & 0x4) == 0 && this.fontStyle_ != null && (this.fontStyle_.intValue() & 0x4) != 0){
        throw new com.torvevia.visualization.common.exceptions.VisualizationInternalException(
          "underline style not supported for this object");
      }

      if((extraStyle & 0x8) == 0 && this.fontStyle_ != null && (this.fontStyle_.intValue() & 0x8) != 0){
        throw new com.torvevia.visualization.common.exceptions.VisualizationInternalException(
          "strikeout style not supported for this object");
      }
    }
    return true;   	
   }

   /**
   * Create a deep copy via cloning
   */
  protected Object clone()
  {
    VisuFont vf = (VisuFont) super.clone();
    // Each non-null field is cloned so the copy does not share mutable value objects with this
    // font.
    vf.fontName_ = this.fontName_ == null ? null : (VisuString) this.fontName_.clone();
    vf.fontSize_ = this.fontSize_ == null ? null : (VisuDouble) this.fontSize_.clone();
    vf.fontStyle_ = this.fontStyle_ == null ? null : (VisuInteger) this.fontStyle_.clone();
    vf.fontColor_ = this.fontColor_ == null ? null : (VisuRGBA) this.fontColor_.clone();
    vf.fontEdgeColor_ = this.fontEdgeColor_ == null ? null : (VisuRGBA) this.fontEdgeColor_.clone();

  	return vf;
  }


  /**
  * Tests object equality. 
  * @param obj object to compare.
  * @return true, if objects are equals
  */
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof VisuFont)
    {
        VisuFont vf = (VisuFont) obj;

        // These branches reject a null on only one side, so the final equals calls below never
        // receive a null receiver.
        if((this.fontColor_ == null && vf.fontColor_ != null) || (this.fontColor_ != null && vf.fontColor_ == null)){
          result = false;
        }
        else if((this.fontEdgeColor_ == null && vf.fontEdgeColor_ != null) || 
           (this.fontEdgeColor_ != null && vf.fontEdgeColor_ == null))
        {
          result = false;
        }
        else if((this.fontName_ == null && vf.fontName_ != null) || 
           (this.fontName_ != null && vf.fontName_ == null))
        {
          result = false;
        }
        else if((this.fontSize_ == null && vf.fontSize_ != null) || 
           (this.fontSize_ != null && vf.fontSize_ == null))
        {
          result = false;
        }
        else if((this.fontStyle_ == null && vf.fontStyle_ != null) || 
           (this.fontStyle_ != null && vf.fontStyle_ == null))
        {
          result = false;
        }
        else if((vf.fontColor_ == null && this.fontColor_ == null || vf.fontColor_.equals(this.fontColor_)) &&
           (vf.fontEdgeColor_ == null && this.fontEdgeColor_ == null || vf.fontEdgeColor_.equals(this.fontEdgeColor_)) && 
           (vf.fontName_ == null && this.fontName_ == null || vf.fontName_.equals(this.fontName_)) &&
           (vf.fontSize_ == null && this.fontSize_ == null || vf.fontSize_.equals(this.fontSize_)) &&
           (vf.fontStyle_ == null && this.fontStyle_ == null || vf.fontStyle_.equals(this.fontStyle_)))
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
    // The hash code is inherited while equals compares fields, so equal fonts may hash
    // differently.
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
            // Name, size, style and color are dereferenced without null checks, so a partial font
            // throws here. Only the edge color may be absent.
            jsonObj.put("name", this.fontName_.toString());
            jsonObj.put("size", new Double(this.fontSize_.doubleValue()));
            jsonObj.put("style", new Integer(this.fontStyle_.intValue()));
            jsonObj.put("color", this.fontColor_.getJSONObject());

            if (this.fontEdgeColor_ != null) {
                jsonObj.put("edgecolor", this.fontEdgeColor_.getJSONObject());
            }

            return jsonObj;
        }
        catch(JSONException jex){
            throw new VisualizationInternalException(jex);
        }
    }

    /**
     * Constructor with JSONObject parameter for internal use only
     */
    VisuFont(JSONObject jobj)
    {
        try 
        {
            fontName_  = new VisuString(jobj.getString("name"));
            fontSize_  = new VisuDouble(jobj.getDouble("size"));
            fontStyle_ = new VisuInteger(jobj.getInt("style"));

            JSONObject colorJson = jobj.getJSONObject("color");
            fontColor_ = (VisuRGBA)VisuObject.createFromJSON(colorJson.toString());

            // isNull is true both when the key is missing and when it holds JSON null, so the edge
            // color then stays null.
            if (!jobj.isNull("edgecolor"))
            {
                JSONObject edgecolorJson = jobj.getJSONObject("edgecolor");
                fontEdgeColor_ = (VisuRGBA) VisuObject.createFromJSON(edgecolorJson.toString());
            }
        }
        catch(JSONException jex){
            throw new VisualizationInternalException(jex);
        }
    }

  /**
   * Name of the font.
   */
  private VisuString fontName_;
  /**
   * Size of the font.
   */
  private VisuDouble fontSize_;
  /**
   * Style of the font.
   */
  private VisuInteger fontStyle_;
  /**
   * Color 
   */
  private VisuRGBA fontColor_;
  /**
   * Color of the edges
   */
  private VisuRGBA fontEdgeColor_;

  /**
   * This is the allowed field count for setXmlValue: four without an edge color or five with one.
   */
  private final static int PARAMSIZE[] ={4,5};

  /**
   * VisuObjectType value for this class
   */
  private static VisuObjectType type = VisuObjectType.FONT;
}

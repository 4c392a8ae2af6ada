package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p>
 * the class for the different possible templates
 */
public class VisuObjectReference extends VisuObject{

   /**
    * number of params for the ctor
    */
   private static final int PARAMSIZE = 2;
   
   /**
    *<p> ctor
    */
   public VisuObjectReference(VisuObjectType type, String key) {
      super();
      referenceType_= type;
      key_ = key;
   }

   /**
    *<p>
    * ctor from an XML String
    * @param xmlValue is the xml string of the enttity.
    */
   public VisuObjectReference(String xmlValue) {
     // This constructor relies on setXmlValue to fill both fields; an empty string makes
     // stringToArray return null, which checkParams then rejects.
     setXmlValue(xmlValue);
  }

  /**
   * @see com.torvevia.visualization.graphic.VisuObject#toString()
   */
  public String toString()
  {
      return "type:"+referenceType_+" value:"+key_;
  }
 
  /**
   *<p>
   * Init the object from an XML string
   * @param xmlValue 2 parameters:
   *  <ul>
   *    <LI> the referenced object type
   *    <LI> its key
   *  </ul>
   *   is the xml representation of the visuobject.
   */
  protected void setXmlValue(String xmlValue){
     String[] vals = VisuObject.stringToArray(xmlValue);
     setXmlValue(vals);
  }
  
  /**
   * @see com.torvevia.visualization.graphic.VisuObject#getXmlValue()
   */
  protected String getXmlValue(){
     // The format is "<type code>;<key>", matching what setXmlValue parses. A key containing ';'
     // would split into extra fields on reload and fail the two-parameter check.
     return String.valueOf(referenceType_.value())+";"
                      +key_;
  }

  /**
   * @see com.torvevia.visualization.graphic.VisuObject#clone()
   */
  protected Object clone(){
     return super.clone();
  }

  /**
   * @see com.torvevia.visualization.graphic.VisuObject#checkValidity(Object)
   */
  protected boolean checkValidity(Object param)
  {
     return true;
  }
   

  /**
   * Init the object from a static array of String.
   * <p>
   * Here we get 2 parameters: the referred object type and its key.
   * It will be called trough the set XmlValue to instanciate the object. 
   * @param values 
   *    a string array yet parsed from the xml string.
   *     <ul>
   *    <LI> the referenced object type
   *    <LI> its key
   *     </ul>
   *  */
  private void setXmlValue(String[] values) 
  {
     checkParams( values, PARAMSIZE);
     // A non-numeric type code throws NumberFormatException rather than a visualization exception.
     int itype = Integer.parseInt(values[0]);
     this.referenceType_ = VisuObjectType.fromInt(itype);
     this.key_ = values[1];      
  }

    /**
     * @see com.torvevia.visualization.graphic.VisuObject#getType()
     */
  public VisuObjectType getType() {
    return type;
  }

  public VisuObjectType getReferenceType(){
     return referenceType_;
  }

  /**
   * @see com.torvevia.visualization.graphic.VisuObject#equals(Object)
   */
  public boolean equals(Object obj) {
      boolean result = false;
      if (obj instanceof VisuObjectReference){
         VisuObjectReference vor = (VisuObjectReference)obj;
         // A null key or type makes this throw NullPointerException; both are set only when the
         // object is built from parsed input or the constructor.
         if (vor.key_.equals(this.key_) 
            && 
            vor.referenceType_.equals(this.referenceType_))
         {
            result = true;
         }
      } 
      return result;
  }
  
  /**
   * @see com.torvevia.visualization.graphic.VisuObject#hashCode()
   */
  public int hashCode() {
    // Equal references can hash differently because this keeps the identity hash.
    return super.hashCode();
  }
  
  public String getKey(){
     return key_;
  }
      


   /**
    * @see com.torvevia.visualization.graphic.VisuObject#getJSONObject()
    */
   protected JSONObject getJSONObject()
   {
      try
      {
         JSONObject jsonObj = new JSONObject();
         jsonObj.put("type", new Integer(type.value()));
         // The key name contains a space and must match the one read in the JSON constructor.
         jsonObj.put("reference type", new Integer(referenceType_.value()));
         jsonObj.put("key", key_);

         return jsonObj;
      }
      catch (JSONException jex)
      {
         throw new VisualizationInternalException(jex);
      }

   }


   /**
    * <p> Not public, used by VisuObject.createFromJSON
    */
   VisuObjectReference(JSONObject jobj)
   {
      try
      {
         // The outer "type" entry is not read here because the factory has already consumed it to
         // choose this class.
         referenceType_ = VisuObjectType.fromInt(jobj.getInt("reference type"));
         key_ = jobj.getString("key");
      }
      catch (JSONException jex)
      {
         throw new VisualizationInternalException(jex);
      }

   }


  /**
    * the type of the visuobject we want to refer at.
  */
  private VisuObjectType referenceType_;

  /**
    * the key in the manager the get this custom style
  */
  private String key_;
  
   /**
    * the type
    */
  private static VisuObjectType type = VisuObjectType.REFERENCE;
  

}

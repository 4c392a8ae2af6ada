package com.dranetor.sdk.occa.report.definition.visualization.graphic;

/**
 * Definition of a region property: its value type, visibility, sub-properties per state and
 * default value.
 */
public interface IPropertyDef extends IGraphicDefNode {
   
   /**
    * Returns the value type of this property.
    * @return
    */
   public PropertyDef.PropertyValueType getType();
   
   /**
    * Returns the visibility of this property, i.e. how the user gets to access and
    * modify the property.
    * 
    * @return
    */
   public PropertyDef.PropertyDefVisibilityType getVisibility();
   
   /**
    * Returns the list of sub properties for the given state.
    * @return
    */
   public java.util.List<IPropertyDef> getProperties(String stateId);
   
   /**
    * Returns the state ids of this property.
    * 
    * @return
    */
   public java.lang.String[] getStateIds();
   
   /**
    * If the property has sub properties this will return all the sub properties regardless
    * of the current state.
    * @return
    */
   public java.util.List<IPropertyDef> getProperties();
   
   /**
    * This will return the default value for the property.
    *  
    * @return
    */
   public java.lang.Object getDefaultValue();

}

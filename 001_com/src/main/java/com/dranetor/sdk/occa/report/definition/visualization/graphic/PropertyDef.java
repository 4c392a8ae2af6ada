/*
 * Wraps a torvevia property definition. The value type and default value are converted through
 * CVOMUtils, and visibility is mapped from the inner code. Sub-properties, either for one state or
 * all of them, are wrapped through the shared node table.
 */
package com.dranetor.sdk.occa.report.definition.visualization.graphic;

import com.dranetor.sdk.occa.report.definition.visualization.CVOMUtils;

public class PropertyDef extends GraphicDefNode implements IPropertyDef {

   private com.torvevia.visualization.graphic.PropertyDef propertyDef;

   public enum PropertyValueType {
      BOOL,
      INTEGER,
      DOUBLE,
      STRING,
      FONTCOLOR,
      COLOR,
      STATE,   
      FORMULA,
      TEXTURE,
      FILL,
      GRADIENT;
   } 
   
   public enum PropertyDefVisibilityType {
      PRIMARY, 
      SECONDARY, 
      READONLY, 
      HIDE;
      
      /**
       * @return A clone of the PropertyDefVisibilityType values
       */
      public static PropertyDefVisibilityType[] copyValues(){
         // Cloning gives callers an array they can change without touching the enum's own values.
         return values().clone();
      }
   }
   
   
   PropertyDef(com.torvevia.visualization.graphic.PropertyDef propertyDef,
               GraphicNodeTable nodeTable) {
      super(propertyDef, nodeTable);
      this.propertyDef = propertyDef;
   }
   
   public PropertyValueType getType() {
      return CVOMUtils.toPropertyValueType(propertyDef.getType());
   }
   
   public PropertyDefVisibilityType getVisibility() {
      // Codes 0 to 3 map in order to PRIMARY, SECONDARY, READONLY and HIDE. Any other code returns
      // null.
      switch(propertyDef.getVisibility().value()) {
         case 0:
            return PropertyDefVisibilityType.PRIMARY;
         case 1:
            return PropertyDefVisibilityType.SECONDARY;
         case 2:
            return PropertyDefVisibilityType.READONLY;
         case 3:
            return PropertyDefVisibilityType.HIDE;
         default:
            return null;
      }
   }
   
   public java.util.List<IPropertyDef> getProperties(java.lang.String state) {
      // Returns only the sub-properties for the given state id; the no-argument overload returns
      // all of them.
      return nodeTable.wrapDefNodes(propertyDef.getProperties(state), IPropertyDef.class);
   }
   
   public java.lang.String[] getStateIds() {
      return propertyDef.getStateIds();
   }
   
   public java.util.List<IPropertyDef> getProperties() {
      return nodeTable.wrapDefNodes(propertyDef.getProperties(), IPropertyDef.class);
   }
   
   public java.lang.Object getDefaultValue() {
      // The inner default value is converted to an SDK value by CVOMUtils instead of being
      // returned as is.
      return CVOMUtils.fromVisuObject(propertyDef.getDefaultValue());
   }

}

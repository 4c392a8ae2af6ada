package com.dranetor.sdk.occa.report.definition.visualization.graphic;

/**
 * A region instance inside a graphic. Static regions appear once; dynamic ones are told apart by
 * index.
 */
public interface IRegion extends IGraphicNode {
   /**
    * Returns the index of this region.
    * @return
    */
   public int getIndex();
   
   /**
    * Returns the definition this region corresponds to.
    * @return
    */
   public IRegionDef getRegionDef(); 
   
   /**
    * Sets the value of a property inside the region.
    * 
    * @param propertyId
    * @param value
    */
   void setPropertyValue(java.lang.String propertyId, java.lang.Object value);
   
   /**
    * Sets the value of the property given by its definition instead of by id.
    */
   void setPropertyValue(IPropertyDef property, java.lang.Object value);

   /**
    * Gives you the value of the given property of this region.
    * 
    * @param propertyId
    * @return
    */
   java.lang.Object getPropertyValue(java.lang.String propertyId);

   /**
    * Reads the value of the property given by its definition instead of by id.
    */
   java.lang.Object getPropertyValue(IPropertyDef property);
   
   boolean setValue(boolean value);
   
   boolean getValue();
   
   /**
    * Returns true if the active content of this region is the same and returns false
    * if it is different.
    * 
    * @param region
    * @return
    */
   public boolean hasContent(Object region);
   
   /**
    * Copies the content of this region to the passed in region.
    * 
    * @param region
    */
   public void copyTo(Object region); 

}

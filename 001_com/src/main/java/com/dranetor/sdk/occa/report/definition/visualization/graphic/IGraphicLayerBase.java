package com.dranetor.sdk.occa.report.definition.visualization.graphic;

/**
 * Common contract for graphic layers: region lookup, property access, content comparison and
 * copying.
 */
public interface IGraphicLayerBase extends IGraphicNode {
   
   /**
    * Gives you the value of the given property of a Region contained in the Graphic.
    * 
    * @param regionId
    * @param propertyId
    * @return
    */
   public java.lang.Object getPropertyValue(java.lang.String regionId, java.lang.String propertyId);
   
   /**
    * Sets the value of a property inside the region.
    *  
    * @param regionId
    * @param propertyId
    * @param value
    */
   public void setPropertyValue(java.lang.String regionId, java.lang.String propertyId, java.lang.Object value);
   
   /**
    * Gives a list of regions that correspond to the dynamic region definition.
    * 
    * @param regionDef
    * @return
    */
   public java.util.List<IRegion> getDynamicRegions(RegionDef regionDef);
   
   /**
    * Returns the static region of the graphic that refers to the regionDef passed in.
    * 
    * @param regionDef
    * @return
    */
   public IRegion getStaticRegion(RegionDef regionDef);
   
   /**
    * Gives you a list of the regions of the graphic.
    * 
    * @return
    */
   public java.util.List<IRegion> getRegions();
   
   /**
    * Returns the static region that corresponds to the region id.
    * 
    * @param id
    * @return
    */
   public IRegion getRegion(String id);
   
   /**
    * Returns the region that corresponds to the region id and index.
    * 
    * @param id
    * @return
    */
   public IRegion getRegion(String id, int layerId);
   
   /**
    * Returns true if the passed in object has the same id and the same static
    * region content as the current object.
    * 
    * @param obj
    * @return
    */
   public boolean hasContent(Object obj);
   
   /**
    * Copy the current graphic layer contents to the passed in object.
    * 
    * @param obj
    */
   public void copyTo(Object obj);

}

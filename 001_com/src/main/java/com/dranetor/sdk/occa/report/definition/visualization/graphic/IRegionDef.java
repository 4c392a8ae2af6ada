package com.dranetor.sdk.occa.report.definition.visualization.graphic;

/**
 * Definition of a region, either static or dynamic, with its property and sub-region definitions.
 */
public interface IRegionDef extends IGraphicDefNode{ 

   /**
    * Returns the type of this region definition.
    * 
    * @return
    */
   public RegionDef.RegionDefType getType();
   
   /**
    * Returns the visibility type of the region.
    * @return
    */
   public RegionDef.RegionDefVisibility getVisibility();
   
   /**
    * Returns a list of propertyDefs.
    */
   public java.util.List<IPropertyDef> getProperties();
   public IPropertyDef getProperty(java.lang.String id);
    
   /**
    * Child region definitions; the layer's compare and copy only recurse into the static ones.
    */
   public java.util.List<IRegionDef> getRegions();
   public IRegionDef getRegion(java.lang.String id);
   
    
   


}

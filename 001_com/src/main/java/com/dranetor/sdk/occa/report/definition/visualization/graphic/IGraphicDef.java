package com.dranetor.sdk.occa.report.definition.visualization.graphic;

/**
 * Root definition that lists the region definitions of a graphic.
 */
public interface IGraphicDef extends IGraphicDefNode {
   
   
   /**
    * Get a list of the region definitions of this node.
    * 
    * @return
    */
   public java.util.List<IRegionDef> getRegions();
    
   /**
    * Get a single region definition by its id.
    * 
    * @param id
    * @return
    */
   public IRegionDef getRegion(java.lang.String id);

}

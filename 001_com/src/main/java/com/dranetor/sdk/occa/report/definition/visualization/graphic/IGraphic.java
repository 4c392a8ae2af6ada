package com.dranetor.sdk.occa.report.definition.visualization.graphic;

import com.dranetor.sdk.occa.report.definition.visualization.GraphicDescription;

/**
 * The top-level graphic, with its own definition and a description.
 */
public interface IGraphic extends IGraphicLayerBase {
   
   public GraphicDescription getGraphicDescription();
   
   public void setPropertyValue(java.lang.String regionId, java.lang.String propertyId, java.lang.Object value);
   
   public Object getPropertyValue(java.lang.String regionId, java.lang.String propertyId);
   
   public java.util.List<IRegion> getRegions();
     
   /**
    * This gives you the static region with the given id.
    * @param id
    * @return
    */
   public IRegion getRegion(String id);
      
   /**
    * Index picks out one occurrence of a region, which is how dynamic regions are reached.
    */
   public IRegion getRegion(String id, int index);
   
   /**
    * This is the definition for this IGraphic.
    * 
    * @return
    */
   public IGraphicDef getGraphicDef();

}

/*
 * Shared base for graphic layers. Region lookups go to the inner torvevia layer and come back as
 * cached IRegion wrappers from the node table. Property access by region id resolves the static
 * region first. Comparison and copying walk every top-level region, then descend through static
 * child region definitions, matching regions in the other layer by id.
 */
package com.dranetor.sdk.occa.report.definition.visualization.graphic;

import com.dranetor.client.helper.CloneUtil;

public abstract class GraphicLayerBase implements IGraphicLayerBase {
   com.torvevia.visualization.graphic.GraphicLayerBase layerBase;
   /**
    * Protected so subclasses such as Graphic can wrap their own nodes through the same table.
    */
   protected GraphicNodeTable nodeTable;

   GraphicLayerBase(com.torvevia.visualization.graphic.GraphicLayerBase layerBase,
               GraphicNodeTable nodeTable) {
      this.nodeTable = nodeTable;
      this.layerBase = layerBase;
   }

   public final String getId() {
      return layerBase.getId();
   }
   
   public final Object getPropertyValue(java.lang.String regionId, java.lang.String propertyId) {
      IRegion region = getRegion(regionId);
      // A missing static region is rejected with an IllegalArgumentException that carries no
      // message; null is not returned.
      if (region == null) {
         throw new IllegalArgumentException();
      }
      return region.getPropertyValue(propertyId);
   }
   
   public final void setPropertyValue(java.lang.String regionId, java.lang.String propertyId, java.lang.Object value) {
      IRegion region = getRegion(regionId);
      if (region == null) {
         throw new IllegalArgumentException();
      }
      region.setPropertyValue(propertyId, value);
   }

   public final java.util.List<IRegion> getDynamicRegions(RegionDef regionDef) {
      // The SDK RegionDef is unwrapped to its inner definition before the query, so the concrete
      // RegionDef class is needed here, not just any IRegionDef.
      return nodeTable.wrapNodes(layerBase.getDynamicRegions(regionDef.getInnerRegionDef()), IRegion.class);
   }
   
   public final IRegion getStaticRegion(RegionDef regionDef) {
      return getStaticRegion(regionDef.getId());
   }
   
   public final IRegion getStaticRegion(java.lang.String id) {
      return nodeTable.wrapNode(layerBase.getStaticRegion(id), IRegion.class);
   }
   
   public final java.util.List<IRegion> getRegions() {
      return nodeTable.wrapNodes(layerBase.getRegions(), IRegion.class);
   }


   public final IRegion getRegion(java.lang.String id) {
      return getStaticRegion(id);
   }
   
   public final IRegion getRegion(java.lang.String id, int index) {
      return nodeTable.wrapNode(layerBase.getRegion(id, index), IRegion.class);
   }
   
   /**
    * Compares r with the same-id region of g, then recurses into each STATIC child definition,
    * fetching that child from this layer by id. The first mismatch returns false.
    */
   private boolean hasStaticContent(IGraphicLayerBase g, IRegion r) {
      IRegion oR = g.getRegion(r.getId());
      if (!r.hasContent(oR)) {
         return false;
      }
      for (IRegionDef rd : r.getRegionDef().getRegions()) {
         if (rd.getType() == RegionDef.RegionDefType.STATIC) {
            if (!hasStaticContent(g, this.getRegion(rd.getId()))) {
               return false;
            }
         }
      }  
      return true;
   }
   
   public boolean hasContent(Object obj) {
      if (!(obj instanceof IGraphicLayerBase)) {
         return false;
      }
      IGraphicLayerBase g = (IGraphicLayerBase)obj;
      // A layer with a different id never matches, whatever its regions hold.
      if (!CloneUtil.equalStrings(this.getId(), g.getId())) {
         return false;
      }
   
      for (IRegion r : getRegions()) {
         if (!hasStaticContent(g, r)) {
            return false;
         }
      }  
      return true;
   }

   
   private void copyRegionTo(IGraphicLayerBase destLayer, IRegion r) {
      IRegion oR = destLayer.getRegion(r.getId());
      r.copyTo(oR);
      for (IRegionDef rd : r.getRegionDef().getRegions()) {
         if (rd.getType() == RegionDef.RegionDefType.STATIC) {
            copyRegionTo(destLayer, this.getRegion(rd.getId()));
         }
      }  
   }
   public void copyTo(Object target) {
      IGraphicLayerBase destLayer = (IGraphicLayerBase)target;
      // The id match is checked only when assertions are enabled. A target that is not an
      // IGraphicLayerBase fails one line earlier with a ClassCastException.
      assert(CloneUtil.equalStrings(this.getId(), destLayer.getId()));
      for (IRegion r : getRegions()) {
         copyRegionTo(destLayer, r);
      }
   }


}

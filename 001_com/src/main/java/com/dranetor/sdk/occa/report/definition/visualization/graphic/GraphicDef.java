/*
 * Wraps a torvevia graphic definition. It answers the multi-layer flag directly and turns its
 * region definitions into cached SDK wrappers through the node table.
 */
package com.dranetor.sdk.occa.report.definition.visualization.graphic;

public class GraphicDef extends GraphicDefNode implements IGraphicDef {

   private com.torvevia.visualization.graphic.GraphicDef graphicDef;

   GraphicDef(com.torvevia.visualization.graphic.GraphicDef graphicDef, GraphicNodeTable nodeTable) {
      super(graphicDef, nodeTable);
      this.graphicDef = graphicDef;
   }

   public boolean isMultiLayer() {
      return graphicDef.isMultiLayer();
   }
   
   public java.util.List<com.dranetor.sdk.occa.report.definition.visualization.graphic.IRegionDef> getRegions() {
      return nodeTable.wrapDefNodes(graphicDef.getRegions(), IRegionDef.class);
   }
   
   public com.dranetor.sdk.occa.report.definition.visualization.graphic.IRegionDef getRegion(java.lang.String id) {
      // When the inner lookup yields null, wrapDefNode passes that null straight through.
      return nodeTable.wrapDefNode(graphicDef.getRegion(id), IRegionDef.class);
   }
   
}

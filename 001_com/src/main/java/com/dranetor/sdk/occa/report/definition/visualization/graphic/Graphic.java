/*
 * Presents a visualization graphic through the SDK graphic interfaces by delegating each call to
 * the wrapped torvevia Graphic. Nodes and definitions it returns go through the shared
 * GraphicNodeTable, so repeated calls for the same inner node give back the same wrapper. Region
 * lookup, comparison and copying come from GraphicLayerBase.
 */
package com.dranetor.sdk.occa.report.definition.visualization.graphic;

import com.dranetor.sdk.occa.report.definition.visualization.GraphicDescription;

public class Graphic extends GraphicLayerBase implements IGraphic {

   /**
    * This is the same object the base class holds as its layer. It is kept here with its concrete
    * type so Graphic-only calls need no cast.
    */
   private com.torvevia.visualization.graphic.Graphic graphic;

   Graphic(com.torvevia.visualization.graphic.Graphic graphic, GraphicNodeTable nodeTable) {
      super(graphic, nodeTable);
      this.graphic = graphic;
   }
   public com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphicDef getGraphicDef() {
      return nodeTable.wrapDefNode(graphic.getGraphicDef(), IGraphicDef.class);
   }
   
   public java.util.List<com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphicNode> getChildren() {
      return nodeTable.wrapNodes(graphic.getChildren(), IGraphicNode.class);
   }
   
   public com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphicNode getParent() {
      return nodeTable.wrapNode(graphic.getParent(), IGraphicNode.class);
   }
   
   public java.lang.String getName() {
      return graphic.getName();
   }
   
   public java.lang.String getUid() {
      return graphic.getUid();
   }

   public boolean hasContent(Object obj) {
      if (!(obj instanceof IGraphic)) {
         return false;
      }
      IGraphic g = (IGraphic)obj;
      if (!super.hasContent(g)) {
         return false;
      }
      return true;
   }

   public void copyTo(Object target) {
      super.copyTo(target);
   }
   @Override
   public GraphicDescription getGraphicDescription() {
      // A new GraphicDescription is built on every call; it is not cached in the node table.
      return new GraphicDescription(graphic.getGraphicDescription());
   }

}

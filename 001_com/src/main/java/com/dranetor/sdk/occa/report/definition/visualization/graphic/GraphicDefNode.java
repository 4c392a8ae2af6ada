/*
 * Base wrapper for every definition node. It keeps the inner torvevia node and the shared node
 * table, and reads ids, names and descriptions straight through. Parent, root and child nodes are
 * mapped through the table, so each inner node has a single wrapper. Subclasses add graphic,
 * region and property calls.
 */
package com.dranetor.sdk.occa.report.definition.visualization.graphic;

public class GraphicDefNode implements IGraphicDefNode {

   com.torvevia.visualization.graphic.GraphicDefNode defNode;
   /**
    * Used by this class and its subclasses to wrap every related node they return.
    */
   GraphicNodeTable nodeTable;

   GraphicDefNode(com.torvevia.visualization.graphic.GraphicDefNode defNode,
                  GraphicNodeTable nodeTable) {
      this.defNode = defNode;      
      this.nodeTable = nodeTable;
   }
   
   public java.util.List<com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphicDefNode> getChildren() {
      return nodeTable.wrapDefNodes(defNode.getChildren(), IGraphicDefNode.class);
   }
   
   public java.lang.String getDescription() {
      return defNode.getDescription();
   }
   
   public String getId() {
      return defNode.getId();
   }
   public String getName() {
      return defNode.getName();
   }
   
   public GraphicDefNodeType getNodeType() {
      // Maps the inner type code: 0 gives I_GRAPHIC, 1 gives I_REGION and 2 gives I_PROPERTY. Any
      // other code gives null, so callers must handle a null type.
      switch (defNode.getNodeType().value()) {
         case 0 :
            return IGraphicDefNode.GraphicDefNodeType.I_GRAPHIC;
         case 1 :
            return IGraphicDefNode.GraphicDefNodeType.I_REGION;
         case 2 :
            return IGraphicDefNode.GraphicDefNodeType.I_PROPERTY;
         default :
            return null;
      }
   }
   
   public com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphicDefNode getParent() {
      return nodeTable.wrapDefNode(defNode.getParent(), IGraphicDefNode.class);
   }
   
   public com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphicDefNode getRootParent() {
      return nodeTable.wrapDefNode(defNode.getRootParent(), IGraphicDefNode.class);
   }
   
   public java.lang.String getUid() {
      return defNode.getUid();
   }

}

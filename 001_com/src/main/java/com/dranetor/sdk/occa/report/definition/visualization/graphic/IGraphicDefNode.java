package com.dranetor.sdk.occa.report.definition.visualization.graphic;

public interface IGraphicDefNode {
     
   /**
    * Give the id of the node.
    */
   public java.lang.String getId();
   
   /**
    * Give the unique id of the node.
    */
   public java.lang.String getUid();
   
   /**
    * Give the name of the node.
    */
   public java.lang.String getName();
   
   /**
    * Gives a list of the node children of this node.
    * 
    * @return
    */
   public java.util.List<IGraphicDefNode> getChildren();
   
   /**
    * This will give the user some information about the node.
    */
   public java.lang.String getDescription();
 
   /**
    * Gives the parent of this node.
    * 
    * @return
    */
   public IGraphicDefNode getParent();
   /**
    * The top node of this definition tree.
    */
   public IGraphicDefNode getRootParent();
   
   /**
    * I_LAYER is never returned by GraphicDefNode.getNodeType.
    */
   public enum GraphicDefNodeType {
      I_GRAPHIC, I_LAYER, I_REGION, I_PROPERTY;
   }   
   
   public IGraphicDefNode.GraphicDefNodeType getNodeType();
   
  
}

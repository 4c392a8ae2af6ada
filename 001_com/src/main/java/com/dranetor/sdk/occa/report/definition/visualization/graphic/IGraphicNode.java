package com.dranetor.sdk.occa.report.definition.visualization.graphic;

/**
 * A node in the graphic instance tree.
 */
public interface IGraphicNode {
         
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
   public java.util.List<IGraphicNode> getChildren();
   
   /**
    * Gives the parent of this node.
    * 
    * @return
    */
   public IGraphicNode getParent();
   
      
}

/*
 * Keeps one SDK wrapper per inner graphic node and one per definition node, keyed by the inner
 * node's uid. Because of this, the package's wrapper classes return identical objects for the same
 * inner node. Wrappers receive this table and call back into it for parents, children and regions,
 * so the table is the shared owner of all of them. It also carries a chart object for package code
 * to read.
 */
package com.dranetor.sdk.occa.report.definition.visualization.graphic;

import com.dranetor.sdk.occa.report.definition.ChartObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GraphicNodeTable {
   
   /**
    * Keyed by uid. Hashtable rejects a null key, so a node whose uid is null makes get throw
    * NullPointerException.
    */
   private Hashtable<String, IGraphicNode> nodes = new Hashtable<String, IGraphicNode>();
   private Hashtable<String, IGraphicDefNode> defNodes = new Hashtable<String, IGraphicDefNode>();
   private ChartObject chartObject;

   public <E extends IGraphicNode> List<E> wrapNodes(com.torvevia.visualization.graphic.IGraphicNode[] gn, Class<E> nodeType){ 
      // The list is sized to the input array. Null entries are skipped, so the list can be shorter
      // than the array. A null array throws NullPointerException.
      java.util.List<E> nodesList = new ArrayList<E>(gn.length);
      for (com.torvevia.visualization.graphic.IGraphicNode node : gn) {
         E e = wrapNode(node, nodeType);
         if (e != null) {
            nodesList.add(e);
         }
      }
      return nodesList;      
   }
   public <E extends IGraphicDefNode> List<E> wrapDefNodes(com.torvevia.visualization.graphic.IGraphicDefNode[] gdn, Class<E> nodeType){ 
      java.util.List<E> nodesList = new ArrayList<E>(gdn.length);
      for (com.torvevia.visualization.graphic.IGraphicDefNode nodeDef : gdn) {
         E e = wrapDefNode(nodeDef, nodeType);
         if (e != null) {
            nodesList.add(e);
         }
      }
      return nodesList;      
   }
   
   @SuppressWarnings("unchecked")
   public <E extends IGraphicNode> E wrapNode(com.torvevia.visualization.graphic.IGraphicNode node, Class<E> type) {
      if (node == null) {
         return null;
      }
      String uid = node.getUid();
      IGraphicNode gNode = nodes.get(uid);
      // A wrapper is built only on a cache miss. Inner Regions become Region, inner Graphics
      // become Graphic, and any other node type is refused.
      if (gNode == null) {
         if (node instanceof com.torvevia.visualization.graphic.Region) {
            gNode = new Region((com.torvevia.visualization.graphic.Region)node, this);
         }
         else if (node instanceof com.torvevia.visualization.graphic.Graphic) {
            gNode = new Graphic((com.torvevia.visualization.graphic.Graphic)node, this);
         }
         else {
            throw new IllegalArgumentException("Programming error.");
         }  
         
         nodes.put(uid, gNode);
      }
      return (E)gNode;
   }
   
   @SuppressWarnings("unchecked")
   public <E> E wrapDefNode(com.torvevia.visualization.graphic.IGraphicDefNode node, Class<E> type) {
      if (node == null) {
         return null;
      }
      String uid = node.getUid();
      // Definition wrappers live in a separate map from node wrappers, so the same uid in both
      // maps does not collide.
      IGraphicDefNode gDefNode = defNodes.get(uid);
      if (gDefNode == null) {
         if (node instanceof com.torvevia.visualization.graphic.RegionDef) {
            gDefNode = new RegionDef((com.torvevia.visualization.graphic.RegionDef)node, this);
         }
         else if (node instanceof com.torvevia.visualization.graphic.GraphicDef) {
            gDefNode = new GraphicDef((com.torvevia.visualization.graphic.GraphicDef)node, this);
         }
         else if (node instanceof com.torvevia.visualization.graphic.PropertyDef) {
            gDefNode = new PropertyDef((com.torvevia.visualization.graphic.PropertyDef)node, this);
         }
         else {
            throw new IllegalArgumentException("Programming error.");
         }  
         
         defNodes.put(uid, gDefNode);
      }
      return (E)gDefNode;
   }
   
   public void setChartObject(ChartObject chartObject) {
      this.chartObject = chartObject;
   }
   ChartObject getChartObject() {        
      return chartObject;
   }
   
   /**
    * Writes the cached values of every cached Region wrapper back into its region, including ones no longer reachable from the
    * graphic.
    */
   public void releaseRegions() {        
      // Graphic wrappers cached in the same map are passed over.
      for (IGraphicNode node : nodes.values()) {
         if (node instanceof Region) {
            ((Region)node).pushPropertyValues();
         }
      }
   }
   
   /**
    * Refreshes the cached values of every cached Region wrapper from its region.
    */
   public void prepareRegions() {        
      for (IGraphicNode node : nodes.values()) {
         if (node instanceof Region) {
            ((Region)node).pushControllables();
         }
      }
   }
}

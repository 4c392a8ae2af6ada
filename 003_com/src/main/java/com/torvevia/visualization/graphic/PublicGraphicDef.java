/*
 * Builds a public graphic definition from parsed XML settings on top of a shared GraphicDef, and
 * answers queries about its regions, property overrides and feed limits. When the XML carries
 * region or property references, the constructor rebuilds the graphic's regions as this node's own
 * children and resolves the references into a tree of RegionRef and PropertyRef nodes under
 * regionRootRef_. Resolution recurses: region references match the enclosing region's direct
 * regions by basic id, property references match by basic id or by slash path, and boolean or
 * state properties descend into nested property references. Once the tree is complete,
 * regionRefMap and per-region property indexes are filled so the lookup methods can answer by id.
 * Without references, region and child queries fall back to the GraphicDef, the map-based checks
 * return false or empty results, and getRegionRef throws. Feed restrictions are checked against
 * the provider and kept by feed id for the min and max queries.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLFeedRestriction;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyRef;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPublicGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionRef;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibrary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * The PublicGraphicDef class represents a (Public)Graphic definition.
 *         
 */
public class PublicGraphicDef extends GraphicDefNode{

   /**
    * Composed id of the form provider id, slash, public graphic XML id; for example provider "p1"
    * and XML id "bar" give "p1/bar".
    */
   private String                   id_;
   private String                   category_;
   private GraphicDef               graphicDef_; 
   private String                   defaultLayerId_;
   private String                   dataSampleUid_; 
   /**
    * Root of the override tree, created with a null def; it stays null when hasOverloading_ is
    * false, which is why the ref accessors test it for null.
    */
   private RegionRef                regionRootRef_; 
   /**
    * True when the XML has at least one top-level region reference or property reference; it
    * decides whether regions come from this node or from graphicDef_.
    */
   private boolean                  hasOverloading_; 
   /**
    * Keyed by FeedRestriction.getId(); a second restriction with the same id replaces the first.
    */
   private Hashtable                feedResctrictionHt_ = new Hashtable();   
   /** regionRefMap
    *  conatine entry in two different form :
    *    root/A/B/C
    *    A/B/C (without root)
    */
   private HashMap                  regionRefMap = new HashMap();
   // ----------------------------------------------------------------------------------
   /** Constructor for PublicGraphicDef
    * 
    */
   public PublicGraphicDef (XMLGraphic xg, XMLPublicGraphic xpg, GraphicDef gd, LocalizedEngine.Localizator loc, XMLVisualizationLibrary xlibTemplate) {
      // The node id passed up is the graphic XML id, not the composed id_; name and description
      // are localized from the public graphic XML.
      super (
            xg.m_a_Id, 
            loc.getValue (xpg.m_a_Name),
            loc.getValue (xpg.m_a_Description),
            null, 
            null, 
            IGraphicDefNode.GraphicDefNodeType.GRAPHIC);
      
      // Needs a provider description on gd, so gd must be fully built before this constructor
      // runs.
      id_ = new StringBuffer ()
                                .append(gd.getProviderDescription().getId())
                                .append("/")
                                .append (xpg.m_a_Id)
                                .toString();
      category_ = loc.getValue (xpg.m_a_Category);
      graphicDef_ = gd; 
      
      dataSampleUid_ = xpg.m_a_DataSampleUid;
       
      // The nested lists are not consulted here; only the top-level lists decide overloading.
      if ( (xpg.m_list_RegionRef.size() != 0) || 
            (xpg.m_list_PropertyRef.size() != 0) )
         hasOverloading_ = true;
      
      // Steps run in a fixed order: the regions must be added as children first, because
      // getRegion("root") below searches this node's own children once hasOverloading_ is true.
      if ( hasOverloading_ ) {   
         // create the region root
         regionRootRef_ = new RegionRef (null);
         
         // Ajout des RegionDef de G par transitivité les RegionDef de PG            
         for ( int j = 0; j < xg.m_list_Region.size(); j++ ) {
            // Regions are rebuilt from the graphic XML for this public graphic, and the reference
            // resolution below writes visibility and default values into these rebuilt regions.
            RegionDef rd = new RegionDef(
                  (XMLRegion) xg.m_list_Region.get(j), 
                  this, 
                  this,
                  loc,
                  xlibTemplate);
            addChild(rd);
         }
         
         // Top-level region references resolve against the regions of the region found under id
         // "root".
         resolveRegionRefInRefNode (regionRootRef_, xpg.m_list_RegionRef.iterator(), getRegion("root"));
         
         // Top-level property references resolve against the properties of that same root region
         // and become children of regionRootRef_.
         resolvePropertyRefInRefNode (regionRootRef_, xpg.m_list_PropertyRef.iterator(), getRegion("root"));
         
         // The root is indexed only under "root"; buildHashMapsInRegion then indexes the
         // descendants, and it must run after the whole tree is resolved.
         regionRefMap.put ("root", regionRootRef_);
         buildHashMapsInRegion (regionRootRef_);
      }

      // Feed restrictions are read whether or not there is overloading; any invalid one makes the
      // constructor throw.
      ArrayList list = xpg.m_list_FeedRestriction;
      for ( Iterator iter = list.iterator(); iter.hasNext(); ) {
         XMLFeedRestriction xref = (XMLFeedRestriction) iter.next();
         FeedRestriction res = resolveFeedRestriction (xref);      
         feedResctrictionHt_.put( res.getId(), res );        
      }    
   }
   
   // ----------------------------------------------------------------------------------
   /** buildHashMapsInRegion
    * @param regionRef
    */
   private void buildHashMapsInRegion (RegionRef regionRef) {
      // Depth-first walk over the ref tree; each child is either a RegionRef, indexed in
      // regionRefMap, or a PropertyRef, indexed on the enclosing region ref.
      for ( Iterator iter = regionRef.getChildren().values().iterator(); iter.hasNext(); ) {
         BaseRegionPropertyRef brpr = (BaseRegionPropertyRef) iter.next();
         if ( brpr instanceof RegionRef ) {
            RegionRef regionRefChild = (RegionRef) brpr;
            regionRefMap.put ( regionRefChild.getDef().getId(), regionRefChild );
            // Each region ref gets two keys, so "root/A/B" is found both as "root/A/B" and as
            // "A/B"; if two ids reduce to the same short form, the later one overwrites the
            // earlier.
            regionRefMap.put ( cutRootInId(regionRefChild.getDef().getId()), regionRefChild );
            buildHashMapsInRegion (regionRefChild);
         } 
         else {
            PropertyRef propRefChild = (PropertyRef) brpr;
            // Only the property's full id is used as the key on the region.
            regionRef.putProperty (propRefChild.getDef().getId(), propRefChild);
            buildHashMapsInProperty (propRefChild, regionRef);
         }
      }
   }
   // ----------------------------------------------------------------------------------
   /** buildHashMapsInProperty
    * @param propRef
    * @param regionRef
    */
   private void buildHashMapsInProperty (PropertyRef propRef, RegionRef regionRef) {
      // Nested property refs are registered on the enclosing region by full id and on their parent
      // property by basic id, recursively, so every descendant property is reachable directly from
      // its region.
      for ( Iterator iter = propRef.getChildren().values().iterator(); iter.hasNext(); ) {
         PropertyRef propRefChild = (PropertyRef) iter.next();
         regionRef.putProperty (propRefChild.getDef().getId(), propRefChild);
         propRef.putProperty (propRefChild.getDef().getBasicId(),propRefChild);
         buildHashMapsInProperty (propRefChild, regionRef);
      }
   }
   
   // ----------------------------------------------------------------------------------
   /** cutRootInId
    * @param id
    * @return the id without its first path element
    */
   private String cutRootInId (String id) {
      // Drops everything up to and including the first slash, e.g. "root/A/B" gives "A/B"; an id
      // with no slash is returned whole, because indexOf gives -1 and the substring starts at 0.
      return id.substring (id.indexOf("/") +1 , id.length());
   }
   

   // ----------------------------------------------------------------------------------
   /**
    * @return the regions
    */
	public RegionDef[] getRegions() {
      // With overloading the rebuilt regions held by this node are returned, otherwise those of
      // the underlying GraphicDef; a new array is built on each call.
      if (hasOverloading_) {	      
	      ArrayList list = getChildren (IGraphicDefNode.GraphicDefNodeType.REGION);
	      return (RegionDef[]) list.toArray (new RegionDef[list.size()]);
      }
      else {
         ArrayList list = graphicDef_.getChildren (IGraphicDefNode.GraphicDefNodeType.REGION);   
         return (RegionDef[]) list.toArray (new RegionDef[list.size()]);
      }
	}
		
   // ----------------------------------------------------------------------------------
   /**
    * get a RegionDef for an id passed in parameter
    * @param id 
    * @return the RegionDef associated with the id 
    */
	public RegionDef getRegion(String id) {
      // Looks in the same place getRegions does, so callers see the overridden regions whenever
      // overloading is active.
      if (hasOverloading_) {
         return (RegionDef) getNode (id, IGraphicDefNode.GraphicDefNodeType.REGION);         
      }
      else {
         return (RegionDef) graphicDef_.getNode (id, IGraphicDefNode.GraphicDefNodeType.REGION);
      }
	}
   
   // ----------------------------------------------------------------------------------
   /**
    * get a RegionDef for an id passed in parameter but 
    *      check if the type a DYNAMIC
    * @param id 
    * @return the RegionDef associated with the id 
    */
   public RegionDef getDynamicRegion(String id) {
      // Fails with VIZ_00037 both when no region has the id and when the region exists but is not
      // DYNAMIC.
      RegionDef result = getRegion (id);
      if (result != null && (result.getType() == RegionDefType.DYNAMIC)) {
         return result;         
      }
      else {
         throw new VisualizationRuntimeException("VIZ_00037_ERR_ID_____ID_____DOESN_", new Object[]{id});
      }
   }
	
   // ----------------------------------------------------------------------------------
   /**
    * @return the children
    */
	public IGraphicDefNode[] getChildren() {      
	   // Reads childList_ directly, from this node or from the GraphicDef, and copies it into a
	   // fresh array, so callers cannot change the list through the result.
	   IGraphicDefNode[] result = null;
	   
	   if ( hasOverloading_ ) {
		   result = new  IGraphicDefNode[childList_.size()];
		   childList_.toArray (result);  	      
	   }
	   else {
	      result = new  IGraphicDefNode[getGraphicDef().childList_.size()];
	      getGraphicDef().childList_.toArray (result);  
	   }
	   return result;
	}
   
   // ----------------------------------------------------------------------------------
   private void resolveRegionRefInRefNode (RegionRef toStore, Iterator iterRefs, RegionDef rd) {
      // Each XML region reference must name a direct region of rd by basic id; paths are not
      // accepted here, and an unresolved id throws VIZ_00106 with that id.
      while (iterRefs.hasNext()) {
         XMLRegionRef xref2 = (XMLRegionRef) iterRefs.next();
         
         RegionDef rdef = null;

         rdef = (RegionDef) getBaseDef (xref2.m_a_RefId, rd.getRegions());   				
				
         if (rdef == null) {
            throw new VisualizationRuntimeException("VIZ_00106_ERR_REGION_REFID_NOT_RES",
                                                    new Object[] {xref2.m_a_RefId});
         }
         
         // buildRegionRef recurses into the reference's own nested region and property references
         // before the result is attached to toStore.
         RegionRef rref = buildRegionRef ( xref2, rdef, toStore); 
   
         toStore.addChild(rref);
      }  
      
      
   }

   // ----------------------------------------------------------------------------------
   private void resolvePropertyRefInRefNode (BaseRegionPropertyRef toStore, Iterator iterProps, BaseRegionPropertyDef rd) {
      while (iterProps.hasNext()) {
         XMLPropertyRef xpref = (XMLPropertyRef) iterProps.next();
         
         PropertyDef pdef = null;
      
         // An id without a slash matches a direct property of rd by basic id; an id with a slash
         // is searched as a path through rd's properties.
         if (xpref.m_a_RefId.indexOf("/") == -1) {
            pdef = (PropertyDef) getBaseDef (xpref.m_a_RefId, rd.getProperties());
         }
         else {
            pdef = (PropertyDef) searchNode (xpref.m_a_RefId, 
                                                  rd.getProperties(), 
                                                  IGraphicDefNode.GraphicDefNodeType.PROPERTY);     
         }
              
         // An unresolved property reference throws VIZ_00100 with the unresolved id.
         if (pdef == null) {
            throw new VisualizationRuntimeException(
                  "VIZ_00100_ERR_INVALID_PROPERTY_DEF",
                  new Object[] {xpref.m_a_RefId});
         }
         
         PropertyRef pref = buildPropertyRef (pdef, xpref, toStore);

         toStore.addChild(pref);
      }
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * Build a RegionRef object from a RegionRefDefinition
    * 
    * @param xref the definition of the RegionRef
    * @return the RegionRef object created
    */
   private RegionRef buildRegionRef(XMLRegionRef xref, RegionDef rdef, 
                                    BaseRegionPropertyRef refParent) {
         // Visibility from the XML is set on both the reference and the region definition, so the
         // definition itself also reflects the override.
         RegionRef rref = new RegionRef(rdef);
         rref.setVisibility(RegionDef.visib2VisibElement(xref.m_a_Visibility));   //init refDef visibility
         rdef.setVisibility(RegionDef.visib2VisibElement(xref.m_a_Visibility));   //init def visibility
      
         // Nested references are resolved with rdef as context, so their ids are looked up among
         // rdef's own regions and properties.
         resolveRegionRefInRefNode (rref, xref.m_list_RegionRef.iterator(), rdef);
         resolvePropertyRefInRefNode (rref, xref.m_list_PropertyRef.iterator(), rdef);
         
         return rref;
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * Build a PropertyRef object from a PropertyRefDefinition
    * 
    * @param xmlPref the definition of the PropertyRef
    * @return the PropertyRef object created
    */
   private PropertyRef buildPropertyRef(PropertyDef pdef, XMLPropertyRef xmlPref, 
                                        BaseRegionPropertyRef refParent) {
      // Visibility and default value are written to both the reference and the property
      // definition, so the definition carries the overridden values too.
      PropertyRef pref = new PropertyRef(pdef);
      
      pref.setVisibility(PropertyDef.computeVisiblility(xmlPref.m_a_Visibility));   //init refDef visibility
      pdef.setVisibility(PropertyDef.computeVisiblility(xmlPref.m_a_Visibility));   //init def visibility
      
      VisuObject vo;      
      // The default value is parsed from the XML string according to the property's declared type;
      // the same VisuObject instance is stored on the reference and on the definition.
      vo = VisuObject.create(pdef.getType().value(), xmlPref.m_a_DefaultValue);
      pref.setDefaultValue(vo);
      pdef.setDefaultValue(vo);
      
      // Parse recursively child property refs (for boolean property type)
      if ((vo instanceof VisuBool) || (vo instanceof VisuState)) {
         // Nested property references are followed only for boolean or state values; under other
         // types they are not resolved.
         resolvePropertyRefInRefNode (pref, xmlPref.m_list_PropertyRef.iterator(), pdef);
      }
      
      return pref;
   }
   
   /**
    * Linear search returning the first child whose basic id equals id, or null when none matches.
    */
   private BaseRegionPropertyDef getBaseDef (String id, BaseRegionPropertyDef[] children) {
      for ( int i = 0; i < children.length; i++) {
         if ( children[i].getBasicId().equals(id) )
            return children[i];
      }   
      return null;
   }
   
   // ----------------------------------------------------------------------------------
   /** resolveFeedRestriction
    * @param xref
    * @return FeedRestriction
    */
   private FeedRestriction resolveFeedRestriction( XMLFeedRestriction xref ) {
      // The restriction is checked by the provider against the graphic's feed id; a rejected one
      // throws an internal exception naming the restriction id and id_.
      FeedRestriction fr = new FeedRestriction(xref.m_a_FeedDefId, xref.m_a_min,xref.m_a_max);
      
      //Verify if is a valid Feed Restriction
      if ( !graphicDef_.getProviderDescription().isValidFeedRestriction( 
          graphicDef_.getFeedId(),
          fr.getId(),
          fr.getMin(),
          fr.getMax() ) ){
         
         throw new VisualizationInternalException( 
              new StringBuffer("Invalid FeedRestriction:")
                        .append(fr.getId())
                        .append(" for PublicGraphic:")
                        .append(id_)
                        .toString() );
      }
      
      return fr;
   }
 
   // ----------------------------------------------------------------------------------
   /*###########################  PUBLIC METHODS ################################*/
   // ----------------------------------------------------------------------------------
   /**
    * @return the id
    */
   public String getId() {
      return id_;
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * @return the default layer id
    */
   public String getDefaultLayerId() {
      return defaultLayerId_;
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * @return the category
    */
   public String getCategory() {
      return category_;
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * @return the dataSampleUid
    */
   public String getDataSampleUid() {
      return dataSampleUid_;
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * @return the available output types of the graphic definition
    */
   public int getAvailableOutputTypes() {
      return graphicDef_.getAvailableOutputTypes();
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * @return the graphicDef
    */
   public GraphicDef getGraphicDef() {
      return graphicDef_;
   }

   // ----------------------------------------------------------------------------------
   /**
    * Maximum count allowed for a feed.
    * This depends on the feed restriction on the PublicGraphic.
    * @param feedId the id of the feed
    * @return the maximum count, Integer.MAX_VALUE if the feed is not restricted.
    */
   public int getMaxRestrictionCount(String feedId) {
      // Integer.MAX_VALUE stands for no upper limit when the feed has no restriction.
      int result = Integer.MAX_VALUE;
      
      if(feedResctrictionHt_.containsKey (feedId)) {
         FeedRestriction fr = (FeedRestriction)feedResctrictionHt_.get (feedId);
         result = fr.getMax();
      }
      
      return result;
   }
   
   // ----------------------------------------------------------------------------------
   /**
    * Minimum count required for a feed.
    * This depends on the feed restriction on the PublicGraphic.
    * @param feedId the id of the feed
    * @return the minimum count, 0 if the feed is not restricted.
    */
   public int getMinRestrictionCount(String feedId) {
      // Zero stands for no minimum when the feed has no restriction.
      int result = 0;

      if(feedResctrictionHt_.containsKey (feedId)) {
         FeedRestriction fr = (FeedRestriction)feedResctrictionHt_.get (feedId);
         result = fr.getMin();
      }
      
      return result;
   }

   // ----------------------------------------------------------------------------------
   /**
    * Return the list of the restricted feed ids.
    * @return the list of the restricted feed ids.
    */
   public Enumeration getRestrictedFeeds() {
      // Only feeds that appear in the XML restrictions are listed.
      return feedResctrictionHt_.keys();
   }
   
   //  -----------------------------------------------------------------------
   /**
    * @return the regionRootRef
    */
   public RegionRef getRegionRootRef () {
      // Null when the public graphic has no overloading.
      return regionRootRef_;
   }

   //  -----------------------------------------------------------------------
   /**
    * @return the hasOverloading
    */
   public boolean isHasOverloading () {
      return hasOverloading_;
   }

   //  -----------------------------------------------------------------------
   /** check PropertyRef attached to the regionId and his PropertyRef 
    */
   /*
    *   regionId   -> region Id
    *   propertyId -> propertyId 
    *   value      -> value to compare
    */
   public boolean checkPropertyRef (String regionId, String propertyId, VisuObject value) {
      // regionId may be given in full form or without the root segment, since both are indexed;
      // the property is looked up by its full id in the region's index.
      Object o = regionRefMap.get (regionId);
      if      ( o != null )  {
         PropertyRef pref = ((RegionRef) o).getPropertyRef (propertyId);
         if ( pref == null) {
            return false;
         }
         else {
            // Equality is decided by the VisuObject equals method of the stored default value.
            return ( pref.getDefaultValue().equals (value))?true:false;
         }
      }
      else {
         return false;
      }      
   }

   //  -----------------------------------------------------------------------
   /** contains PropertyRef attached to the regionId and his PropertyRef 
    */
   /*
    *   regionId   -> region Id
    *   propertyId -> propertyId 
    */
   public boolean containPropertyRef (String regionId, String propertyId) {
      // Uses the same two-form region lookup as checkPropertyRef but only tests whether the
      // property is present.
      Object o = regionRefMap.get (regionId);
      if      ( o != null )  {
         return ( ((RegionRef) o).getPropertyRef (propertyId) != null );
      }
      else {
         return false;
      }      
   }

   //  -----------------------------------------------------------------------
   /** contains RegionRef attached to the regionId
    */
   /*
    *   regionId   -> region Id
    */
   public boolean containRegionRef (String regionId) {
      // True for "root" only when overloading exists, since the map is filled only in that case.
      return ( regionRefMap.get (regionId) != null );
   }
   

   //  -----------------------------------------------------------------------
   /** getRegionRef
    * @param id
    * @return the RegionRef for the id
    */
   public RegionRef getRegionRef (String id) {
      // Walks the ref tree from the root one path token at a time; for "root/A/B" the leading
      // "root" is skipped, then getChild("A") and getChild("B") are followed.
      StringTokenizer st = new StringTokenizer (id, "/");
      if ( id.startsWith("root"))
         st.nextToken();      
      BaseRegionPropertyRef search = regionRootRef_; 
      while ( st.hasMoreTokens() ) {
         // A missing step throws VIZ_00106 before the next token is looked up, so a partial path
         // never returns an intermediate node.
         if ( search == null ) {
            throw new VisualizationRuntimeException("VIZ_00106_ERR_REGION_REFID_NOT_RES",
                  new Object[] {id});            
         }
         else
            search = search.getChild (st.nextToken());   
      }
      
      // Also covers the case with no overloading, where the walk starts from a null root; "root"
      // alone then returns the root ref when it exists.
      if ( search == null ) {
         throw new VisualizationRuntimeException("VIZ_00106_ERR_REGION_REFID_NOT_RES",
               new Object[] {id});            
      }  
      return (RegionRef) search;
   }
   
   //  -----------------------------------------------------------------------
   /** getPropertyRef
    * @param idRegionRef
    * @param idPropRef
    * @return the PropertyRef for the ids
    */
   public PropertyRef getPropertyRef (String idRegionRef, String idPropRef) {
      // The region path is resolved first, so a bad region id throws VIZ_00106 before the property
      // id is examined.
      RegionRef regionRef = getRegionRef (idRegionRef);
      return getPropertyRef (regionRef, idPropRef);
   }

   
   //  -----------------------------------------------------------------------
   /** getPropertyRef
    * @param regionRef
    * @param id
    * @return the PropertyRef for the id in the regionRef
    */
   private PropertyRef  getPropertyRef (RegionRef regionRef, String id) {
      // The property id is split on slashes; for "P/Q" the method first tries getChild("Q")
      // directly on the region and only if that fails walks P then Q from the region.
      StringTokenizer st = new StringTokenizer (id,"/");
      String [] elems = new String [st.countTokens()];
      int i = 0;
      while (st.hasMoreTokens()) {
         elems[i] = st.nextToken();
         i++;
      }   
      if ( regionRef.getChild(elems[ elems.length -1 ]) != null ) 
         return (PropertyRef) regionRef.getChild(elems[ elems.length -1 ]);
      else {
         BaseRegionPropertyRef search = regionRef;    
         search = search.getChild (elems[0]);
         // A null at any step throws VIZ_00100 with the whole property id.
         for ( int j = 1; j < elems.length ; j++ ) {
            if (search == null)
               throw new VisualizationRuntimeException(
                     "VIZ_00100_ERR_INVALID_PROPERTY_DEF",
                     new Object[] {id});
            else
               search = search.getChild (elems[j]);
         }   
         if ( search == null ) {
            throw new VisualizationRuntimeException("VIZ_00100_ERR_INVALID_PROPERTY_DEF",
                  new Object[] {id});  
         }  
         else
            return (PropertyRef) search;
      } 
   }
   
   //  -----------------------------------------------------------------------
   /** getPropertiesRef
    * @return the PropertyRef children of the region root
    */
   public Collection getPropertiesRef () {
      // Returns only the PropertyRef children directly under the root, skipping region refs; with
      // no overloading the list is empty.
      if ( regionRootRef_ == null )
         return new ArrayList();
            
      Collection col = regionRootRef_.getChildren().values();      
      Iterator iterChildren = col.iterator();  
      ArrayList list = new ArrayList();
      while (iterChildren.hasNext()) {
         BaseRegionPropertyRef child = (BaseRegionPropertyRef) iterChildren.next();
         if (child instanceof PropertyRef) {
            list.add(child);
         }
      }
      return list;  
   } 
   
   //  -----------------------------------------------------------------------
   /** checkProperty
    * @param propertyId
    * @param value
    * @return true if the property default value equals the value
    */
   public boolean checkProperty (String propertyId, VisuObject value) {
      // Only root-level properties are considered, found by the key used in the root's children
      // map; false without overloading.
      boolean result = false;
      
      if (regionRootRef_ == null)  
         return result;

      if ( containsKey (propertyId) ) {
         PropertyRef pref = (PropertyRef) regionRootRef_.getChildren().get(propertyId);
         VisuObject vo = pref.getDefaultValue() ;
         if ( vo.equals (value) ) 
            result = true;
      }        
      return result;       
   } 
   
   //  -----------------------------------------------------------------------
   /** containsKey
    * @param key
    * @return true if the region root has a PropertyRef child for the key
    */
   private boolean containsKey (String key) {            
      // True only when the root has a child under the key and that child is a PropertyRef.
      if (regionRootRef_ == null)  
         return false;
      
      Object value = regionRootRef_.getChildren().get(key);  
      
      if ( value == null ) 
         return false;
      
      if ( value instanceof PropertyRef) 
         return true;
      else
         return false;
   }
   
   //  -----------------------------------------------------------------------
   /** containProperty
    * @param id
    * @return true if the region root has a child for the id
    */
   boolean containProperty (String id) {
      // Unlike containsKey, any child kind counts, so a region ref under the id also gives true.
      boolean result = false;      
      
      if (regionRootRef_ == null)  
         return result;
         
      if ( regionRootRef_.getChildren().containsKey (id) )
         result = true;
      
      return result;
   }
   
   //  -----------------------------------------------------------------------
   /** getProperties
    * @return the PropertyRef children of the region root
    */
   public Collection getProperties () {
      if ( regionRootRef_ == null )
         return new ArrayList();
      
      Collection col = regionRootRef_.getChildren().values();      
      Iterator iterChildren = col.iterator();  
      ArrayList list = new ArrayList();
      while (iterChildren.hasNext()) {
         BaseRegionPropertyRef child = (BaseRegionPropertyRef) iterChildren.next();
         if (child instanceof PropertyRef) {
            list.add(child);
         }
      }
      return list;  
   }

   //  -----------------------------------------------------------------------
   /** getRegionsRef
    * @return the region root ref keyed by "root"
    */
   public Hashtable getRegionsRef () {
      // A new table is built on each call, holding the root ref under "root", or nothing when
      // there is no overloading.
      Hashtable ht = new Hashtable();
      
      if ( regionRootRef_ == null )
         return ht;
         
      ht.put ("root", regionRootRef_);
      return ht;
   }

}

/*
 * Builds one node of a definition tree from a parsed XML region. Its type, visibility and action
 * codes are mapped to this package's own values, then computeRegion adds child nodes: each XML
 * property goes through the recursive computeProperty to become PropertyDef children, and each
 * child region becomes a nested RegionDef. A region reference is resolved against the library's
 * region templates; its id, name, type and visibility come from the reference element, while its
 * actions and content come from the template. Property references are expanded from property
 * templates in the same way, with optional per-id default values, and an unknown template id or
 * enum code throws VisualizationRuntimeException.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLActionType;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLBool;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDynamicNode;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLMultiState;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyRef;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyTemplate;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionRef;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionTemplate;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionType;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionVisibility;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLStateItem;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Represents a Region in a Graphic Definition.
 * 
 * <p>This class has a hierarchical structure :
 * <ul><li>A RegionDef can own multiple sub RegionDef objects
 * 	   <li>This RegionDef can own multiple {@link PropertyDef} objects
 * </ul>
 * This class provides mecanism to retrieve a sub RegionDef or a property (if defined)
 */
public class RegionDef extends BaseRegionPropertyDef
{
	///////////////////////////////////////////////////////////////
	//main field
	/**
	 * Type of the region
	 */
	private RegionDefType regionType_;

	/**
	 * Visibility of the region
	 */
	private RegionDefVisiblity visibility_;

	/**
	 * List of allowed actions in this region
	 */
	private ArrayList actionList_ = new ArrayList();

	/**
	 * True only when the XML element sets the recursive flag and the region is DYNAMIC; the flag
	 * is dropped for a STATIC region.
	 */
	private boolean recursive_;


	///////////////////////////////////////////////////////////////
	//constructors
	/**
	 * Create a RegionDef from an XML GraphicDef element
	 * 
	 * @param xr
	 */
	RegionDef(XMLRegion xr, IGraphicDefNode parent, IGraphicDefNode rootParent, LocalizedEngine.Localizator loc, XMLVisualizationLibrary xlibTemplate )
	{
		super(xr.m_a_Id, loc.getValue( xr.m_a_Name ), loc.getValue( xr.m_a_Description ), parent, rootParent, loc, GraphicDefNodeType.REGION);
		
		regionType_ = type2TypeRegion(xr.m_a_Type);
		visibility_ = visib2VisibElement(xr.m_a_Visibility);
		
		recursive_ = xr.m_a_Recursive && ( regionType_ == RegionDefType.DYNAMIC );
		
		computeAction( xr.m_list_Action );
		
		computeRegion( xr, loc, xlibTemplate );
	}
	
	/**
	 * Create a RegionDef from an XML GraphicDef element whose actions and
	 * content come from a region template
	 * 
	 * @param xr
	 */
	private RegionDef(XMLRegion xr, XMLRegionTemplate xtemplate, IGraphicDefNode parent, IGraphicDefNode rootParent, LocalizedEngine.Localizator loc, XMLVisualizationLibrary xlibTemplate )
	{
		super(xr.m_a_Id, loc.getValue( xr.m_a_Name ), loc.getValue( xr.m_a_Description ), parent, rootParent, loc, GraphicDefNodeType.REGION);
		
		regionType_ = type2TypeRegion(xr.m_a_Type);
		visibility_ = visib2VisibElement(xr.m_a_Visibility);

		recursive_ = xr.m_a_Recursive && ( regionType_ == RegionDefType.DYNAMIC );
		
		// Actions and child content are read from the template, so any actions or children listed
		// on the reference element itself are ignored here.
		computeAction( xtemplate.m_list_Action );
		
		computeRegion( xtemplate, loc, xlibTemplate );
	}




	///////////////////////////////////////////////////////////////
	//accessors
	/**
	 * @return This RegionDef type
	 */
	public RegionDefType getType()
	{
		return regionType_;
	}

	/**
	 * @return This RegionDef visibility
	 */
	public RegionDefVisiblity getVisibility()
	{
		return visibility_;
	}

	/**
	 * Set the visibility property of this RegionDef
	 * @param visibility
	 */
	void setVisibility( RegionDefVisiblity visibility )
	{
		visibility_ = visibility;
	}

	/**
	 * Add an action in the Action List of this region
	 * @param type
	 */
	void addAction( RegionActionType type)
	{
		// Duplicates are not filtered, and the list keeps insertion order, which is the order
		// getAction returns.
		actionList_.add(type);
	}

	/**
	 * @return The RegionActionType list defined for this region
	 */
	public RegionActionType[] getAction()
	{
		// Each call builds a new array, so callers can change it without touching actionList_; the
		// action objects themselves are shared.
		RegionActionType[] list = new RegionActionType[actionList_.size()];
		return (RegionActionType[]) actionList_.toArray(list);
	}

	/**
	 * @return true if the type Action is availablet
	 */
	boolean isActionAvailable( RegionActionType type )
	{
		// Matches by equals and does not stop at the first hit, so the whole copied list is always
		// scanned.
		boolean bRet = false;
		RegionActionType[] list = getAction();
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].equals(type))
			{
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * @return The RegionDef children
	 */
	public RegionDef[] getRegions()
	{
		RegionDef[] result = null;
		ArrayList list = getChildren(GraphicDefNodeType.REGION);
		result = new RegionDef[list.size()];
		list.toArray(result);
		return result;
	}
	
	/**
	 * @param key
	 * @return the RegionDef children with specific id
	 */
	public RegionDef getRegion(String key)
	{
		return (RegionDef) getNode(key, GraphicDefNodeType.REGION);
	}

	


	///////////////////////////////////////////////////////////////
	//constructor utilities

	/**
	 * Fill the children Properties and Regions of this RegionDef
	 * 
	 * @param xr
	 * @param loc
	 */
	private void computeRegion( XMLRegion xr, LocalizedEngine.Localizator loc, XMLVisualizationLibrary xlibtemplate)
	{
		XMLProperty property;
		for (int i = 0; i < xr.m_list_Property.size(); i++)
		{
			property = (XMLProperty) xr.m_list_Property.get(i);
			// Top-level properties have this region as both owner and parent, no state id and no
			// default-value map.
			computeProperty( this, property, this, null, loc, xlibtemplate, null);
		}
		
		XMLRegion childXR;
		for (int j = 0; j < xr.m_list_Region.size(); j++)
		{
			childXR = (XMLRegion) xr.m_list_Region.get(j);
			
			// XMLRegionRef is itself an XMLRegion, so it must be tested first to send references
			// to the template-based constructor.
			if ( childXR instanceof XMLRegionRef )
			{
				XMLRegionRef xrr = (XMLRegionRef) childXR;
				XMLRegionTemplate template = searchRegionRefId(xrr.m_a_RefId, xlibtemplate);
				// The child gets this region as parent and the same root, so every region in the
				// tree shares one root.
				RegionDef childRd = new RegionDef( xrr, template, this, this.getRootParent(), loc, xlibtemplate);
				this.addChild( childRd );
			}
			else
			{
				RegionDef childRd = new RegionDef( childXR, this, this.getRootParent(), loc, xlibtemplate);
				this.addChild( childRd );	
			}
			
		}
	}
	
	/**
	 * Find the region template with the given id, throwing if none matches
	 */
	private XMLRegionTemplate searchRegionRefId(String refId, XMLVisualizationLibrary xlibtemplate)
	{
		XMLRegionTemplate group = null;
		XMLRegionTemplate xrt = null;
		// Linear search where the first template with an equal id wins; a null refId matches
		// nothing and so throws.
		for(int i=0; i< xlibtemplate.m_list_RegionTemplate.size(); i++)
		{
			xrt = (XMLRegionTemplate)xlibtemplate.m_list_RegionTemplate.get(i);
			if(xrt.m_a_Id.equals(refId))
			{
				group = xrt;
				break;
			}
		}
		if(group == null)
		{
			throw new VisualizationRuntimeException("VIZ_00106_ERR_REGION_REFID_NOT_RES", new Object[]{refId});
		}
		return group;
	}

	/**
	 * Fill the children Properties of this RegionDef
	 * 
	 * @param xprop
	 */
	private void computeProperty(RegionDef rd, XMLProperty xprop, GraphicDefNode parent, String stateId, LocalizedEngine.Localizator loc, XMLVisualizationLibrary xlibtemplate, HashMap mapDefaultValue)
	{
		String xmlDf = null;
		// Default values only come from an enclosing property reference; otherwise xmlDf stays
		// null.
		if (mapDefaultValue != null && mapDefaultValue.containsKey(xprop.m_a_Id))
		{
			xmlDf = (String)mapDefaultValue.get(xprop.m_a_Id);
		}

		if( xprop instanceof XMLBool )
		{
			XMLBool xb = (XMLBool)xprop;
			PropertyDef pdef = new PropertyDef(rd, parent, xb, loc,  stateId, xmlDf);
			parent.addChild( pdef );
			XMLProperty prop;
			// Nested properties of a boolean hang under its new PropertyDef, with no state id, and
			// inherit the same default-value map.
			for( int i =  0; i<  xb.m_list_Property.size(); i++)
			{
				prop = (XMLProperty) xb.m_list_Property.get(i);
				computeProperty(rd, prop, pdef, null, loc, xlibtemplate, mapDefaultValue);
			}
		}
		else if( xprop instanceof XMLMultiState )
		{
			XMLMultiState xms = (XMLMultiState)xprop;
			PropertyDef pdef =new PropertyDef(rd, parent, xms, loc,  stateId, xmlDf);
			parent.addChild(pdef);

			XMLProperty prop;
			for( int i =  0; i<  xms.m_list_Property.size(); i++)
			{
				prop = (XMLProperty) xms.m_list_Property.get(i);
				computeProperty(rd, prop, pdef, null, loc, xlibtemplate, mapDefaultValue);
			}
			
			XMLStateItem xsi;
			// Only state items with the node flag set contribute properties, each tagged with that
			// item's id as its state.
			for( int i =  0; i<  xms.m_list_Item.size(); i++)
			{
				xsi =  (XMLStateItem)xms.m_list_Item.get(i);
				if( xsi.m_a_Node &&  xsi.m_list_Property != null)
				{
					for( int j =  0; j<  xsi.m_list_Property.size(); j++)
					{
						prop = (XMLProperty) xsi.m_list_Property.get(j);
						if( prop instanceof XMLPropertyRef )
						{
							XMLPropertyRef xpr = (XMLPropertyRef)prop;
							// The lookup key joins the multistate id and the reference id, e.g.
							// "color" and "shade" give "color/shade"; if an earlier item already
							// created it, this item's state is only added to the existing node
							// instead of building it again.
							PropertyDef ref = (PropertyDef)pdef.getNode( pdef.getId() + "/" + xpr.m_a_RefId , GraphicDefNodeType.PROPERTY);
							if( ref == null )
							{
								computeProperty( rd, prop, pdef, xsi.m_a_Id, loc, xlibtemplate, mapDefaultValue);
							}
							else
							{
								ref.addState( xsi.m_a_Id );
							}
						}
						else
						{
							computeProperty( rd, prop, pdef, xsi.m_a_Id, loc, xlibtemplate, mapDefaultValue);
						}
					}
				}
			}
		}
		else if( xprop instanceof XMLDynamicNode )
		{
			XMLDynamicNode xdn = (XMLDynamicNode)xprop;
			PropertyDef pdef = new PropertyDef(rd, parent, xdn, loc,  stateId, xmlDf);
			parent.addChild( pdef );
			XMLProperty prop;
            XMLStateItem mandatoryItem = xdn.m_MandatoryItem;
            // Both the mandatory and the optional item are dereferenced without a null check, so a
            // dynamic node lacking either one raises NullPointerException.
            if( mandatoryItem.m_a_Node && mandatoryItem.m_list_Property != null )
			{
				for( int j =  0; j<  mandatoryItem.m_list_Property.size(); j++)
				{
					prop = (XMLProperty) mandatoryItem.m_list_Property.get(j);
					computeProperty( rd, prop, pdef, mandatoryItem.m_a_Id, loc, xlibtemplate, mapDefaultValue);
				}
			}
            XMLStateItem optionalItem = xdn.m_OptionalItem;
            if( optionalItem.m_a_Node && optionalItem.m_list_Property != null )
			{
				for( int j =  0; j<  optionalItem.m_list_Property.size(); j++)
				{
					prop = (XMLProperty) optionalItem.m_list_Property.get(j);
					computeProperty( rd, prop, pdef, optionalItem.m_a_Id, loc, xlibtemplate, mapDefaultValue);
				}
			}
		}
		else if( xprop instanceof XMLPropertyRef )
		{
			XMLPropertyRef xpref = (XMLPropertyRef)xprop;
			// default values come as "id=value|id=value"
			HashMap mapDefVal = new HashMap();
			if( xpref.m_a_DefaultValue != null )
			{
				// Default values are "id=value" pairs split on "|": "size=10|color=red" gives
				// size→10 and color→red, a pair like "flag" or "a=b=c" is skipped, "a==b" gives
				// a→b because StringTokenizer merges adjacent delimiters, and a repeated id keeps
				// its last value.
				StringTokenizer st = new StringTokenizer(xpref.m_a_DefaultValue, "|");
				while(st.hasMoreTokens())
				{
					String pair = st.nextToken();
					StringTokenizer st2 = new StringTokenizer(pair, "=");
					if(st2.countTokens() == 2)
					{
						mapDefVal.put(st2.nextToken(), st2.nextToken());
					}
				}
			}
			XMLPropertyTemplate group = searchPropertyRefId(xpref.m_a_RefId, xlibtemplate);
			// The reference creates no node of its own: the template's properties go straight
			// under the current parent with the current state id, and the fresh map replaces any
			// outer default map, so outer defaults do not reach properties inside a nested
			// reference.
			for(int i=0; i< group.m_list_Property.size(); i++)
			{
				XMLProperty c = (XMLProperty)group.m_list_Property.get(i);
				computeProperty(rd, c, parent, stateId, loc, xlibtemplate, mapDefVal);
			}
		}
		else
		{
			// Any other property kind becomes a leaf PropertyDef with no children.
			PropertyDef pdef = new PropertyDef(rd, parent, xprop, loc,  stateId, xmlDf);
			parent.addChild( pdef );
		}
	}
	
	/**
	 * Same first-match search as for region templates but over property templates; a missing id
	 * throws.
	 */
	XMLPropertyTemplate searchPropertyRefId(String refId, XMLVisualizationLibrary xlibtemplate)
	{
		XMLPropertyTemplate template = null;
		XMLPropertyTemplate xpt = null;
		for(int i=0; i< xlibtemplate.m_list_PropertyTemplate.size(); i++)
		{
			xpt = (XMLPropertyTemplate)xlibtemplate.m_list_PropertyTemplate.get(i);
			if(xpt.m_a_Id.equals(refId))
			{
				template = xpt;
				break;
			}
		}
		if(template == null)
		{
			throw new VisualizationRuntimeException("VIZ_00108_ERR_PROPERTY_REFID_NOT_R", new Object[]{refId});
		}
		return template;
	}

	/**
	 * Return a RegionDefType from the type found in XML element XMLRegion
	 * @param type A type en XML as defined in XMLRegionType
	 * @return A viz RegionDef type from this type
	 */
	private static RegionDefType type2TypeRegion( XMLRegionType type )
	{
		RegionDefType ret = RegionDefType.STATIC;

		// Only codes 0 and 1 are accepted, so the STATIC initial value is never returned for an
		// unknown code.
		switch( type.value() )
		{
			case 0 :
				ret = RegionDefType.STATIC;
				break;

			case 1 :
				ret = RegionDefType.DYNAMIC;
				break;

			default :
				throw new VisualizationRuntimeException( "VIZ_00109_ERR_UNEXPECTED_XMLREGION", new Object[] { new Integer( type.value() ) } );
		}
		return( ret );
	}

	static RegionDefVisiblity visib2VisibElement( XMLRegionVisibility gev )
	{
		RegionDefVisiblity ret = RegionDefVisiblity.MANDATORY;

		// Codes 0 to 3 map in order to MANDATORY, ENABLE, DISABLE and NOTAVAILABLE; any other code
		// throws.
		switch( gev.value() )
		{
			case 0 :
				ret = RegionDefVisiblity.MANDATORY;
				break;

			case 1 :
				ret = RegionDefVisiblity.ENABLE;
				break;

			case 2 :
				ret = RegionDefVisiblity.DISABLE;
				break;

			case 3 :
				ret = RegionDefVisiblity.NOTAVAILABLE;
				break;

			default :
				throw new VisualizationRuntimeException( "VIZ_00110_ERR_UNEXPECTED_XMLREGION", new Object[] { new Integer( gev.value() ) } );
		}
		return( ret );
	}

	private void computeAction( ArrayList actionList )
	{
		for (int i = 0; i < actionList.size(); i++)
		{
			XMLActionType xtype = (XMLActionType) actionList.get(i);
			RegionActionType type = null;
			
			// Codes 0 to 5 map to MOVE, DELETE, RESIZE, EXPLODE, XMOVE and YMOVE; an unknown code
			// throws and aborts the constructor.
			switch ( xtype.value() )
			{
				case 0:
					type = RegionActionType.MOVE;
					break;

				case 1:
					type = RegionActionType.DELETE;
					break;
					
				case 2:
					type = RegionActionType.RESIZE;
					break;
					
				case 3:
					type = RegionActionType.EXPLODE;
					break;
					
				case 4:
					type = RegionActionType.XMOVE;
					break;
					
				case 5:
					type = RegionActionType.YMOVE;
					break;
					
				default :
					throw new VisualizationRuntimeException( "VIZ_00111_ERR_INVALID_ACTION____0_", new Object[] { new Integer( xtype.value() ) } );
				}
			
			addAction(type);
		}
	}

	public boolean isRecursive()
	{
		return recursive_;
	}
}

package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.VisuVersion;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLProperty;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLRegion;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

public class Property extends RegionPropertyBase implements IXMLDelegator, IProperty
{
	private static final ILogger LOGGER = LoggerManager.getLogger(Property.class);
    
	Property(IGraphicNode parent, PropertyDef pdef, int index, Graphic graphic)
	{
		super(graphic, parent, pdef, index);
		initChildrenMap(null,pdef.getProperties());
		
		//Set default value
		VisuObject defVal = pdef.getDefaultValue();
		// A default that fails the def's validity check is not stored; the value stays unset and
		// getPropertyValue falls back to its own defaults.
		if(defVal == null || defVal.checkValidity(pdef.getParameter()))
		{
			setValue(defVal); 
		}
		// Children are built after the value is set because, for a DynamicNode, how many sub
		// properties exist depends on that value.
		initProperties();
	}
		
    /* (non-Javadoc)
     * @see com.torvevia.visualization.graphic.IProperty#setPropertyValue(com.torvevia.visualization.graphic.VisuObject)
     */
    public void setPropertyValue(VisuObject value)
    {
    	if(getPropertyDef().getVisibility() == PropertyDefVisibilityType.READONLY)
    	{
    		LOGGER.info("Property:"+getPropertyDef().getId()+" is read only, value can not be set");
    	}
    	else
    	{
    		// Null and references skip the type and validity checks and are stored as given, and
    		// listeners are always told, even when the value has not changed.
    		if(value == null || value.getType() == VisuObjectType.REFERENCE)
    		{
    			setValue(value);
    			updateDynamicProperty();
    			notifyPropertyChange(null, getPropertyDef(), getPropertyValue());
    		}
    		else
    		{
    			// Apart from references, the value must have exactly the def's type; a mismatch
    			// throws and nothing is stored.
    			if(value.getType() != getPropertyDef().getType())
    			{
    				throw new VisualizationInternalException("Invalid VisuObject type "
    						+ value.getType()+" PropertyId:"+getId());
    			}
	    		Object param = getPropertyDef().getParameter();
	    	
	    		//Nothing is stored if object is invalid
	    		if(!value.checkValidity(param))
	    		{
	    			return;
	    		}
	    		VisuObject value2save = value; 
	    		if(value.getValueType() != VisuValueType.NONE)
	    		{
	    			// Only the NONE form of the value is kept, so what is stored and later
	    			// compared or serialized does not depend on the value type the caller used.
	    			value2save = value.cloneAs(VisuValueType.NONE); //get the none value before saving
	    		}
	    		
	    		VisuObject previousValue = getInternalValue();
	    		setValue(value2save);
	    		// The dynamic children are rebuilt before listeners are told, so a listener sees
	    		// the sub properties that match the new value.
	    		updateDynamicProperty();
	    		// Listeners are told only when the stored value really changed, so setting the
	    		// same value twice sends one notice.
	    		if(!value2save.equals(previousValue))
				{
					notifyPropertyChange(null, getPropertyDef(), value2save);
				}
    		}
    	}
    }
    
	/**
	 * Mecanism to update the properties below a property of type DynamicNode.
	 * The sub properties are added or removed automatically depending on the Dynamic node value.
	 * 
	 * Dynamic logic is:
	 * - Each Property of Type DynamicNode need to have 2 states
	 * - State 1 holds the mandatory sub properties
	 * - State 2 holds the optional sub properties, repeated as many times as the node value
	 * - A value of 0 removes all the optional sub properties, a negative value removes all sub properties
	 */ 
	private void updateDynamicProperty()
	{
		if(getPropertyDef().getType() == VisuObjectType.DYNAMICNODE)
		{
			ArrayList stateList = getPropertyDef().getStateList(); 
			// The state list must have exactly two entries: index 0 holds the mandatory sub
			// properties and index 1 the optional ones.
			if(stateList.size() != 2)
			{
				throw new VisualizationInternalException("Invalid Dynamic property : statelist size is not 2 for property:"
						+getPropertyDef());
			}
			
			//Get Dynamic Node value 
			VisuDynamicNode vdn = (VisuDynamicNode)getPropertyValue();
			// A negative value removes every child, mandatory ones included; a value of 0 still
			// keeps the state 1 properties.
			if(vdn.intValue() < 0)
			{ 
				//Remove all elements 
				this.removeAllElements();
			}
			else
			{
				//Add the fixed properties (state 1)
				PropertyState ps = (PropertyState) stateList.get(0);
				PropertyDef[] mandatoryList = getPropertyDef().getProperties(ps.getId());
				for (int i = 0; i < mandatoryList.length; i++)
				{
					// A mandatory child is added only if none exists for its def, so calling this
					// again after each value change never duplicates state 1 properties.
					if(getChildrenWithDef(mandatoryList[i]).size()==0)
					{
                    	addProperty(mandatoryList[i], 0);
					}
				}
				
				//Remove Potential difference in number for options
				ps = (PropertyState) stateList.get(1);
				PropertyDef[] optionalList = getPropertyDef().getProperties(ps.getId());
				// Any value above zero gives that many copies of each optional sub property; zero
				// (or less) keeps none of them.
				int nbOptionElt = vdn.intValue() <= 0 ? 0 : vdn.intValue(); 
				for (int j = 0; j < optionalList.length; j++)
				{							
					ArrayList list = getChildrenWithDef(optionalList[j]); 
					int currentSize = list.size();
					
					if(currentSize > nbOptionElt)
					{
						int size2Supp = currentSize - nbOptionElt;
						// Children are removed from the highest index down, so with 5 children and
						// a value of 2, indexes 5, 4 and 3 are removed and 1 and 2 stay.
						for (int i = 0; i < size2Supp; i++)
						{
							//remove the last child for this def,
                            //to keep it simple remove the last child
							removeElement(optionalList[j], (currentSize-i));
						}
					}
					else if(currentSize < nbOptionElt)
					{
						//Add new children at the end
						int size2Add = nbOptionElt-currentSize;
						// New children are numbered after the existing ones: with 2 children and a
						// value of 4, indexes 3 and 4 are added.
						for (int i = 1; i <= size2Add; i++)
						{
							addChild(optionalList[j], (currentSize+i));
						}						
					}
				}
			}
		} 	
	}
	
	/*--------- IGraphicNode stuff ---------------*/
	
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.IProperty#getPropertyValue()
	 */
	public final VisuObject getPropertyValue()
	{
		VisuObject vo = this.getInternalValue();
		// When no value is set, the order of fallbacks is: the object manager's default for the
		// type, then the def's default, then the def's valid value.
		if(vo == null)
		{ 
			//returns the default value depending on the type,
			//if not set then returns the default value of def, or the valid value of def
			
			PropertyDef pdef = getPropertyDef();
			VisuObjectType vot = pdef.getType();

			vo = getGraphic().getObjectManager().getDefaultValue(vot);
			if(vo == null)
			{
				vo = pdef.getDefaultValue();
				if(vo == null)
				{
					vo = pdef.getValidValue();
				}
			}
		}
		else if(vo.getType() == VisuObjectType.REFERENCE)
		{
			VisuObjectReference vr = (VisuObjectReference)vo;
			// A reference is resolved each time it is read, so changes to the custom value it
			// points to show without storing the value again.
			vo = getGraphic().getObjectManager().getCustomValue(vr.getKey(), vr.getReferenceType());
		}
		else if(vo.isPartial())
		{	 
			// A partial value is completed by the object manager when read; the stored value
			// itself stays partial.
			vo = getGraphic().getObjectManager().getValueFromPartial(vo);
		}
		return vo;
	}

	/*--------- saving as template management ---------------*/
	
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.IProperty#getTree(com.torvevia.visualization.graphic.PropertyDefVisibilityType)
	 */
	public SettingsTree getTree(PropertyDefVisibilityType visibility)
	{
		//Filter on visibility
		PropertyTree result = null;
		// A tree is built if this property or any child has the requested visibility; otherwise
		// the method returns null.
		if(getPropertyDef().getVisibility() == visibility			
			|| getPropertyDef().containsChildWithVisibility(visibility))
		{
			result = new PropertyTree(this, getParent().getTree(visibility),visibility);
			
		}
		return result;
	}
	
	/*--------- IXMLDelegate Implementation ---------------*/	
	
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
	 */
	public Object getXMLDelegate()
	{
		return getXMLDelegate(VisuSerializationMode.SERIALIZATION);
	}
	
	/**
    *
    * {@inheritDoc}
    */
	public XMLProperty getXMLDelegate(VisuSerializationMode mode)
	{
		XMLProperty  xp = new XMLProperty();
		xp.m_a_Id = getDef().getId();
		xp.m_a_Index = getIndex();
		xp.m_a_Type = getPropertyDef().getType().value(); 
        VisuObject vo = getInternalValue();
		// The raw stored value is written, not getPropertyValue, so defaults and resolved
		// references are never saved in place of an unset value or a reference.
		xp.m_Value = (vo==null)? null :  vo.getXmlValue();
        
        Iterator iter = getChildren(IGraphicDefNode.GraphicDefNodeType.PROPERTY).iterator();
        while (iter.hasNext()) 
        {
            Property property = (Property)iter.next();            
            xp.m_list_Property.add(property.getXMLDelegate(mode));
        }
        
		return xp;
	}
	
	/**
	 * Returns XMLProperties in a flat list, this property first, then its children depth-first
	 * 
	 * @param propertiesList Object in which to store the XMLProperties, flat
	 */	
	public void getXMLDelegateEX(ArrayList propertiesList)
	{
		XMLProperty  xp = new XMLProperty();
		xp.m_a_Id = getDef().getId();
		xp.m_a_Index = getIndex();
		xp.m_a_Type = getPropertyDef().getType().value();
        VisuObject vo = getInternalValue();
		xp.m_Value = (vo==null)? null :  vo.getXmlValue();
		// The parent is added before its children are visited, so the list is in depth-first
		// pre-order.
		propertiesList.add(xp);
         
		Iterator iter = getChildren(IGraphicDefNode.GraphicDefNodeType.PROPERTY).iterator();
		while (iter.hasNext()) 
		{
			Property property = (Property)iter.next();			
			property.getXMLDelegateEX(propertiesList);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.IProperty#initFromTemplate(java.io.Reader)
	 */
	public void initFromTemplate(Reader reader)
	{
		try
		{
			XmlReader xr = new XmlReader(reader);
			VisuTemplate vt = new VisuTemplate();
			vt.unmarshall(xr);

			initFromTemplate(vt);
		}
		catch(XmlException xe)
		{
			throw new VisualizationInternalException(xe);
		}
	}	
	
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.IProperty#initFromTemplate(com.torvevia.visualization.graphic.VisuTemplate)
	 */
	public void initFromTemplate(VisuTemplate visuTemplate)
	{
		if(visuTemplate == null)
		{
			throw new VisualizationRuntimeException("VIZ_00034_ERR_TEMPLATE_IS_NULL");
		}
		else if(visuTemplate.getType() != VisuTemplateType.PROPERTY)
		{
			throw new VisualizationRuntimeException("VIZ_00092_ERR_INVALID_TEMPLATE_TYP",new Object[] { visuTemplate.getType()});
		}
		// A property template must hold exactly one region with exactly one property; any other
		// shape is rejected.
		if(visuTemplate.getXmlGraphic() != null
			&& visuTemplate.getXmlGraphic().m_list_Region != null 
			&& visuTemplate.getXmlGraphic().m_list_Region.size() == 1
			&& ((XMLRegion)visuTemplate.getXmlGraphic().m_list_Region.get(0)).m_list_Property != null
			&& ((XMLRegion)visuTemplate.getXmlGraphic().m_list_Region.get(0)).m_list_Property.size() == 1)
		{
			XMLProperty xp = (XMLProperty)((XMLRegion)visuTemplate.getXmlGraphic().m_list_Region.get(0)).m_list_Property.get(0);
			init(xp, VisuSerializationMode.TEMPLATE, visuTemplate.getVersion());
		}
		else
		{
			throw new VisualizationRuntimeException("VIZ_00039_ERR_INVALID_VISUTEMPLATE");
		}
	}
	
	public void notifyPropertyChange(Region region, PropertyDef pdef, VisuObject vo) 
	{
		getParent().notifyPropertyChange(region,pdef,vo);
	}
    
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.IProperty#saveAsTemplate(java.io.Writer)
	 */
	public void saveAsTemplate(Writer writer)
	{
		try 
        {
			VisuTemplate vt = saveAsTemplate("", "");
			XmlWriter xw = new XmlWriter(writer, Charset.forName("UTF-8"));
			vt.marshall(xw);			
		}
		catch(XmlException xe)
		{
			throw new VisualizationInternalException(xe);
		}
	}

	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.IProperty#saveAsTemplate(java.lang.String, java.lang.String)
	 */
	public VisuTemplate saveAsTemplate(String id, String name)
	{
		XMLGraphic xg = new XMLGraphic();
		XMLRegion xr = new XMLRegion();
		XMLProperty xp = new XMLProperty();
		xp = getXMLDelegate(VisuSerializationMode.TEMPLATE);
		xg.m_list_Region.add(xr);
		xr.m_list_Property.add(xp);
		return new VisuTemplate(id, name,
										   getGraphic().getVisuVersionManager().getCurrentVersion(), 
										   VisuTemplateType.PROPERTY, xg);
	}

	/**
	 * @return The property definition corresponding to this property.
	 */
	public PropertyDef getPropertyDef() 
	{
		return (PropertyDef)getDef();
	}
	
	
	/**
     * Add to this node all its sub properties according to its PropertyDef
     * use the other addProperty with index = -1. 
     * 
     * Method to be called to initialize all 'mandatory' sub properties. 
     * if this property is Dynamic, its sub properties are driven by its value
	 */		
	private void initProperties()
	{
		if(getPropertyDef().getType() == VisuObjectType.DYNAMICNODE)
		{
			updateDynamicProperty();
		}
		else
		{
			PropertyDef[] list = getPropertyDef().getProperties();
			for (int i = 0; i < list.length; i++)
			{
                // An index of -1 is passed for every sub property defined on a node that is not
                // dynamic.
                addProperty(list[i], -1);
			}
		}		
	    
	}
	
	/*--------- XML deserialization ---------------*/
	
	void init(XMLProperty xp, VisuSerializationMode mode, VisuVersion serializedVersion)
	{
		//init first the type properties else the children
		VisuObjectType typeDef =  getPropertyDef().getType();
		// The value is read only when the stored type matches the def; in other modes a mismatch
		// is skipped without error and the children are still read.
		if(typeDef.value() == xp.m_a_Type)
		{
			if(xp.m_Value == null)
			{
				// Going through setPropertyValue means read-only properties keep their value and
				// dynamic children are rebuilt when loading.
				setPropertyValue(null); 
			}
			else
			{
				VisuObject vo = VisuObject.create(xp.m_a_Type,xp.m_Value);
				setPropertyValue(vo);
			}
		}
		else if(mode == VisuSerializationMode.FULLCHECK)
		{
			throw new VisualizationInternalException("unexpected type :"+
					typeDef+" for prop id:"+getId());
		}	

		//init children properties
		Iterator iter = xp.m_list_Property.iterator();
		while(iter.hasNext())
		{
			XMLProperty nestedXp = (XMLProperty)iter.next();
			// Ids saved by an older version are mapped to the current id before lookup, so renamed
			// properties still match their saved children.
			String currentId = getGraphic().getVisuVersionManager().getCurrentPropertyId(serializedVersion.getXmlVersion(), getDef().getRootParent().getRootParent().getUid(), getDef().getRootParent().getId(),nestedXp.m_a_Id);
			Property property = (Property)getNode(currentId, nestedXp.m_a_Index, IGraphicDefNode.GraphicDefNodeType.PROPERTY);
			//Only init if a matching child property exists
			if(property == null)
			{
				// Saved children with no matching property are ignored unless the mode is
				// FULLCHECK, where they throw.
				if(mode == VisuSerializationMode.FULLCHECK)
				{
					throw new VisualizationInternalException("unexpected property id :"+currentId);
				}
				
			}			
			else // (property != null)
			{
				boolean exclude = false;
				if(mode == VisuSerializationMode.TEMPLATE)
				{
					exclude = false;
				}
				
				if(!exclude)
				{
					property.init(nestedXp, mode,serializedVersion);
				}
			}
		}
	}
	
	
	/**
     * Resets the value for the current property to its default value and resets it's
     * children properties. The default value is one specified in this property's PropertyDef.
     * Any overrides developed for derived versions of this class should invoke:
     * super.restoreDefaultSettings()
     */
	public void restoreDefaultSettings() 
	{
		// The parent is reset first; for a DynamicNode this can change which children exist before
		// the loop below resets them.
		setPropertyValue(getPropertyDef().getDefaultValue());
		
		ArrayList properties = getChildren(IGraphicDefNode.GraphicDefNodeType.PROPERTY);
		for (Iterator iter = properties.iterator(); iter.hasNext();)
		{
			Property base = (Property) iter.next();
			base.restoreDefaultSettings();
		}
	}

	/*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphic.IProperty#getChild(com.torvevia.visualization.graphic.PropertyDef, int)
     */
    public IProperty getChild(PropertyDef pdef, int index) {
        return (Property)super.getChild(pdef, index);
    }
}

package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.VisuVersion;
import com.torvevia.visualization.dataexchange.DataContext;
import com.torvevia.visualization.dataexchange.data.InvalidDataTypeException;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * a region is a part on a graphical object. Example slice or serie for chart,
 * cell for crosstab
 * 
 */
public class Region extends RegionPropertyBase implements IRegion,
		IXMLDelegator {

	private RegionActionType action_;

	private boolean excludeFromTemplate_;

	private ArrayList listExcludeFromTemplate_;

	private RegionCoordinates[] regionCoordinates_;

	private Region actionRegionDelegate_;

	private DataContext dataContext_;

	private String uidAlert_;

	private String name_;

	/**
	 * constructor for "static" region
	 * 
	 * @param parent
	 * @param rd
	 * @param graphic
	 */
	Region(IGraphicNode parent, RegionDef rd, Graphic graphic) {
		super(graphic, parent, rd, -1);

		// The child map is built from the definition before visibility and children are set, so
		// addRegion and addProperty below have somewhere to register.
		initChildrenMap(rd.getRegions(), rd.getProperties());
		// first of all we initialize the flag
		// with visibility property
		setVisibility(rd.getVisibility());

		// then we initsubregion and properties
		initRegion(rd.getRegions());
		// Properties are added after the static sub-regions. Sub-regions whose visibility is
		// NOTAVAILABLE are never created, so they are skipped.
		initProperties(rd.getProperties());
		// The name starts as the definition name. dynamicRegion may later replace it with a
		// display label.
		name_ = getDef().getName();
	}	

	/**
	 * root constructor only
	 * 
	 * @param parent
	 * @param rd
	 */
	Region(Graphic parent, RegionDef rd) {
		super(parent, parent, rd, -1);

		initChildrenMap(rd.getRegions(), rd.getProperties());
		// first off all we initialize the flag
		// with visibility property
		setVisibility(rd.getVisibility());

		// then we initsubregion and properties
		initRegion(rd.getRegions());
		initProperties(rd.getProperties());
		name_ = getDef().getName();
	}

	/**
	 * register a dynamiquem region
	 * 
	 * @param parent
	 * @param rd
	 * @param index
	 * @param graphic
	 */
	Region(IGraphicNode parent, RegionDef rd, int index, Graphic graphic) {
		// The index given here is the instance index of a dynamic region. The other constructors
		// pass -1, which addRegion requires for static regions.
		super(graphic, parent, rd, index);
		initChildrenMap(rd.getRegions(), rd.getProperties());
		// first of all we initialize the flag
		// with visibility property
		setVisibility(rd.getVisibility());

		// then we initsubregion and properties
		initRegion(rd.getRegions());
		initProperties(rd.getProperties());
		name_ = getDef().getName();
	}	

	public void restoreDefaultSettings() {
		// first of all we initialize the flag
		// with visibility property
		setVisibility(getRegionDef().getVisibility());

		// then restore every child region and property
		ArrayList childs = getChildren(null);
		// Children are restored after this region's own visibility is reset, so a child's reset is
		// not undone by its parent.
		Iterator iter = childs.iterator();

		while (iter.hasNext()) {
			RegionPropertyBase base = (RegionPropertyBase) iter.next();
			base.restoreDefaultSettings();
		}
	}

	/**
	 * returns the RegionDef
	 * 
	 * @return RegionDef
	 */
	public RegionDef getRegionDef() {
		return (RegionDef) getDef();
	}

	/**
	 * overhide interface method return the flag (RegionDefVisibility) that
	 * indicate (TRUE, FALSE) if a region must be tickable
	 * 
	 * @return flag
	 */
	public VisuBool getValue() {
		return (VisuBool) super.getInternalValue();
	}

	/**
	 * set the value of a region only if the region type = STATIC
	 * 
	 * @param value
	 * @return boolean true if the value is set
	 * @see RegionDefVisiblity
	 */
	public boolean setValue(VisuBool value) {
		// if type is STATIC and
		// RegionVisibility ENABLE or DISABLE the value is set for others case
		// no
		boolean result = false;

		// Only STATIC regions accept a value; for DYNAMIC ones nothing changes and false is
		// returned. MANDATORY forces TRUE and NOTAVAILABLE forces FALSE, and both still return
		// false, so callers can tell the requested value was not applied.
		if (getRegionDef().getType() == RegionDefType.STATIC) {
			if (getRegionDef().getVisibility() == RegionDefVisiblity.MANDATORY) {
				// mandatory => true
				super.setValue(VisuBool.TRUE);
			} else if (getRegionDef().getVisibility() == RegionDefVisiblity.ENABLE) {
				// enable => given value
				super.setValue(value);
				result = true;
			} else if (getRegionDef().getVisibility() == RegionDefVisiblity.DISABLE) {
				super.setValue(value);
				result = true;
			} else if (getRegionDef().getVisibility() == RegionDefVisiblity.NOTAVAILABLE) {
				// not available => false
				super.setValue(VisuBool.FALSE);
			}
		}
		return result;
	}

	void setVisibility(RegionDefVisiblity rdv) {
		// ENABLE and MANDATORY start visible, and DISABLE and NOTAVAILABLE start hidden. This
		// differs from setValue, where DISABLE still accepts a given value.
		if (rdv == RegionDefVisiblity.DISABLE
				|| rdv == RegionDefVisiblity.NOTAVAILABLE) {
			// disabled or not available => false
			super.setValue(VisuBool.FALSE);
		} else {
			// available => true
			super.setValue(VisuBool.TRUE);
		}
	}

	/**
	 * determine if a property must be exluded from template or not for that
	 * region instance
	 * 
	 * @param propId
	 * @param exclude
	 */
	public void excludeFromTemplate(String propId, boolean exclude) {
		PropertyDef pdef = getRegionDef().getProperty(propId);
		// An unknown property id is rejected even when exclude is false, so removing an id that
		// was never added still needs a valid id.
		if (pdef == null) {
			throw new VisualizationRuntimeException(
					"VIZ_00101_ERR_UNEXPECTED_PROPERTY_",
					new Object[] { propId });
		}
		if (exclude == true) {
			if (listExcludeFromTemplate_ == null)
				listExcludeFromTemplate_ = new ArrayList();
			// Duplicates are not added, so one remove call always clears an id again.
			if (!listExcludeFromTemplate_.contains(propId)) {
				listExcludeFromTemplate_.add(propId);
			}
		} else {
			if (listExcludeFromTemplate_ != null && // <- check it's not null
													// first
					listExcludeFromTemplate_.contains(propId)) {
				listExcludeFromTemplate_.remove(propId);
			}
		}
	}

	/**
	 * mark this region instance to exclude from template or not
	 * 
	 * @param exclude
	 */
	public void excludeFromTemplate(boolean exclude) {
		excludeFromTemplate_ = exclude;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isExcludeFromTemplate() {
		return excludeFromTemplate_;
	}

	/**
	 * shortcut to property value,works only if VisuMap is a string
	 * 
	 * @param propId
	 * @param value
	 */
	public void setPropertyValue(String propId, String value) {
		setPropertyValue(propId, new VisuString(value));
	}

	/**
	 * shortcut to proprety value
	 * 
	 * @param prop
	 * @param value
	 */
	public void setPropertyValue(PropertyDef prop, String value) {
		if (prop == null) {
			throw new InvalidDataTypeException(
					"VIZ_00035_ERR_PROPERTYDEF__IS_NULL");
		}
		setPropertyValue(prop.getId(), value);
	}

	public final void setPropertyValue(PropertyDef prop, VisuObject value) {
		if (prop == null) {
			throw new InvalidDataTypeException(
					"VIZ_00035_ERR_PROPERTYDEF__IS_NULL");
		}
		setPropertyValue(prop.getId(), value);
	}

	private void initRegion(RegionDef[] regs) {
		if (regs != null) {
			for (int i = 0; i < regs.length; i++) {
				if (regs[i].getType() == RegionDefType.STATIC) {
					if (regs[i].getVisibility() != RegionDefVisiblity.NOTAVAILABLE) {
						addRegion(regs[i], -1);
					}
				}
			}
		}
	}

	private void initProperties(PropertyDef[] props) {
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				addProperty(props[i], -1);
			}
		}
	}

	/**
	 * return name used for display (ex: category label)
	 */
	public String getName() {
		return name_;
	}

	/**
	 * returns data context for region
	 * 
	 * @return
	 */
	public DataContext getDataContext() {
		return dataContext_;
	}

	/**
	 * @return return data filters associated with this visual element (used for
	 *         drill)
	 */
	public DataContext getDataFilters() {
		return getDataContext();
	}

	/**
	 * returns the alert uid associated with this region
	 * 
	 * @return
	 */
	public Object getUidAlert() {
		return uidAlert_;
	}

	public Object getXMLDelegate() {
		return getXMLDelegate(VisuSerializationMode.SERIALIZATION);
	}

	public XMLRegion getXMLDelegate(VisuSerializationMode mode) {
		XMLRegion xr = new XMLRegion();
		xr.m_a_Id = getDef().getId();
		// In TEMPLATE mode an excluded region is written with visibility -1. When it is read back,
		// init leaves the current visibility untouched for any value other than 0 or 1.
		if (mode == VisuSerializationMode.TEMPLATE && excludeFromTemplate_ == true)
			xr.m_a_Visibility = -1;
		else
			xr.m_a_Visibility = getValue().equals(VisuBool.TRUE) ? 1 : 0;
		xr.m_a_Type = getRegionDef().getType().value();
		xr.m_a_Index = getIndex();

		Iterator iter = null;
		if (mode == VisuSerializationMode.TEMPLATE) {
			// TEMPLATE mode passes false for the extra argument, so the sub-region list may differ
			// from the one written for plain serialization.
			iter = getChildren(IGraphicDefNode.GraphicDefNodeType.REGION, false).iterator();
		} else {
			iter = getChildren(IGraphicDefNode.GraphicDefNodeType.REGION).iterator();
		}

		while (iter.hasNext()) {
			Region region = (Region) iter.next();
			xr.m_list_Region.add(region.getXMLDelegate(mode));
		}

		// properties
		iter = getChildren(IGraphicDefNode.GraphicDefNodeType.PROPERTY).iterator();
		ArrayList propertiesList = new ArrayList();
		while (iter.hasNext()) {
			Property property = (Property) iter.next();
			// One Property may add several XMLProperty entries to the list. The exclusion check
			// below is applied to each entry by its own id.
			property.getXMLDelegateEX(propertiesList);
		}
		for (int i = 0; i < propertiesList.size(); i++) {
			XMLProperty property = (XMLProperty) propertiesList.get(i);
			boolean exclude = false;
			if (listExcludeFromTemplate_ != null) {
				exclude = listExcludeFromTemplate_.contains(property.m_a_Id);
			}
			// Excluded properties are dropped only from templates. Full serialization always keeps
			// them.
			if (!(mode == VisuSerializationMode.TEMPLATE && exclude == true)) {
				xr.m_list_Property.add(property);
			}
		}
		return xr;
	}

	/**
	 * initialize the region with the settings found in it XML graphic
	 * 
	 * @param xr
	 * @param mode
	 *            serialization mode
	 * @param serializedVersion
	 *            version of the serialized settings
	 */
	void init(XMLRegion xr, VisuSerializationMode mode,
			VisuVersion serializedVersion) {
		// Visibility is changed only for 0 or 1. The -1 written for excluded template regions
		// keeps the current value.
		if (xr.m_a_Visibility == 0) {
			// not visible => false
			super.setValue(VisuBool.FALSE);
		} else if (xr.m_a_Visibility == 1) {
			// visible => true
			super.setValue(VisuBool.TRUE);
		}

		Iterator propertyIterator = xr.m_list_Property.iterator();
		// Properties are restored before nested regions, in the same order they are written by
		// getXMLDelegate.
		initPropertyList(xr, propertyIterator, mode, serializedVersion);
		Iterator regionIterator = xr.m_list_Region.iterator();
		initRegionList(regionIterator, mode, serializedVersion);
	}

	private void initPropertyList(XMLRegion xr, Iterator iter,
			VisuSerializationMode mode, VisuVersion serializedVersion) {

		while (iter.hasNext()) {
			XMLProperty xp = (XMLProperty) iter.next();
			// with current id
			String currentId = getGraphic().getVisuVersionManager()
					.getCurrentPropertyId(serializedVersion.getXmlVersion(),
							getRegionDef().getRootParent().getUid(), xr.m_a_Id,
							xp.m_a_Id);
			Property property = (Property) getNode(currentId, xp.m_a_Index,
					IGraphicDefNode.GraphicDefNodeType.PROPERTY);
			if (property != null) {
				boolean exclude = false;
				// exclude is always false at this point, so this skip never happens.
				if (mode == VisuSerializationMode.TEMPLATE && exclude == true)
					continue;

				property.init(xp, mode, serializedVersion);
			} else {
				// first use the tree
				// if not found use the property list (recussive type or alias)
				if (mode != VisuSerializationMode.FULLCHECK) {
					// When a property is not found, outside FULLCHECK its nested properties are
					// tried against this region instead. This covers recursive or aliased
					// properties. FULLCHECK treats any unknown property as an error.
					initPropertyList(xr, xp.m_list_Property.iterator(),
							mode, serializedVersion);
				} else if (mode == VisuSerializationMode.FULLCHECK) {
					// property no longer exists
					throw new VisualizationRuntimeException(
							"VIZ_00105_ERR_UNEXPECTED_PROPERTY_",
							new Object[] { currentId, getId() });
				}
			}
		}
	}

	private void initRegionList(Iterator iter, VisuSerializationMode mode,
			VisuVersion serializedVersion) {

		while (iter.hasNext()) {
			XMLRegion nestedXr = (XMLRegion) iter.next();
			// with current id
			String currentId = getGraphic().getVisuVersionManager()
					.getCurrentRegionId(serializedVersion.getXmlVersion(),
							getDef().getRootParent().getUid(), nestedXr.m_a_Id);

			// 0 : static region, 1 : dynamic region
			if (nestedXr.m_a_Type == 0) {
				Region reg = (Region) getNode(currentId, nestedXr.m_a_Index,
						IGraphicDefNode.GraphicDefNodeType.REGION);
				if (reg != null) {
					// the current nested Region exists and can be reused
					// into current graph
					reg.init(nestedXr, mode, serializedVersion);
				} else {
					// A static region that no longer exists is not an error. Its nested regions
					// are matched against this region instead.
					initRegionList(nestedXr.m_list_Region.iterator(), mode, 
							serializedVersion);
				}
			} else if (nestedXr.m_a_Type == 1) {
				// Dynamic regions are recreated only outside TEMPLATE mode, so applying a template
				// never adds data-driven instances. Unknown dynamic definitions are skipped
				// without error.
				if (mode != VisuSerializationMode.TEMPLATE) {
					RegionDef rdef = getRegionDef().getRegion(currentId);
					if (rdef != null) {
						Region reg = addRegion(rdef, nestedXr.m_a_Index);
						reg.init(nestedXr, mode, serializedVersion);
					}
				}
			}

		}
	}

	public void dumpProperties() {
	}

	/**
	 * Prepare a region to be moved or resized or to support a change of color
	 * 
	 * @param action
	 *            the action
	 * 
	 * @return the value needed for the action
	 */
	public Object[] setAction(RegionActionType action) {
		Object[] list = null;

		// An action is armed only if the definition allows it. Otherwise action_ keeps its
		// previous value and null is returned.
		boolean bAvailable = getRegionDef().isActionAvailable(action);

		if (bAvailable) {
			action_ = action;

			if (action == RegionActionType.MOVE || action == RegionActionType.XMOVE) {
				list = new Object[1];

				list[0] = getRegionCoordinates();
			} else if (action == RegionActionType.EXPLODE) {
				list = new Object[1];

				list[0] = getPropertyValue("explode");
			}
		}
		return list;
	}

	/**
	 * Perform a move or a resize or a change of color on the region
	 * 
	 * @param values
	 *            the values
	 */
	public void doAction(Object[] values) {

		if (action_ != null) {
			// Only MOVE writes coordinates, and root/label is always left out. XMOVE can be armed
			// in setAction but changes nothing here, though doAction still clears the pending
			// state.
			if (action_ == RegionActionType.MOVE &&
					!getDef().getId().equals("root/label")) {
				// values must hold at least two entries for MOVE, given as x then y; one entry is
				// enough for EXPLODE.
				if (getRegionDef().getRootParent() instanceof GraphicDef) {

					if (getId().equals("root/title")) {
						// in this case for title id the visible
						// properties are in mode/xxxx
						if (getProperty("mode/x") != null) {
							setPropertyValue("mode/x",
									(VisuObject) values[0]);
						}
						if (getProperty("mode/y") != null) {
							setPropertyValue("mode/y",
									(VisuObject) values[1]);
						}
					} else {
						if (getProperty("x") != null) {
							setPropertyValue("x", (VisuObject) values[0]);
						}
						if (getProperty("y") != null) {
							setPropertyValue("y", (VisuObject) values[1]);
						}
					}
					
				}					
					
			} else if (action_ == RegionActionType.EXPLODE) {
				if (getProperty("explode") != null) {
					setPropertyValue("explode", (VisuObject) values[0]);
				}
			}
		} else {
			// delegation to parent graph
			if (actionRegionDelegate_ != null) {
				actionRegionDelegate_.doAction(values);
			}
		}
		// The pending action and delegate are always cleared, so each setAction allows at most one
		// doAction.
		actionRegionDelegate_ = null;
		action_ = null;
	}

	/**
	 * method that convert current region to xml and flush stream
	 * 
	 * @param writer
	 */
	public void saveAsTemplate(Writer writer) {
		try {
			// The template is written with an empty id and name.
			VisuTemplate vt = saveAsTemplate("", "");

			XmlWriter xw = new XmlWriter(writer, Charset.forName("UTF-8"));
			vt.marshall(xw);
		} catch (XmlException xe) {
			throw new VisualizationInternalException(xe);
		}
	}

	/**
	 * method that read in xml format from a stream and initialize region
	 * 
	 * @param reader
	 */
	public void initFromTemplate(Reader reader) {
		try {
			XmlReader xr = new XmlReader(reader);
			VisuTemplate vt = new VisuTemplate();
			vt.unmarshall(xr);
			initFromTemplate(vt);
		} catch (XmlException xe) {
			throw new VisualizationInternalException(xe);
		}
	}

	/**
	 * save current properties in a VisuTemplate
	 */
	public VisuTemplate saveAsTemplate(String id, String name) {
		XMLGraphic xg = new XMLGraphic();
		XMLRegion xr = new XMLRegion();
		xr = getXMLDelegate(VisuSerializationMode.TEMPLATE);

		xg.m_list_Region.add(xr);
		return new VisuTemplate(id, name, getGraphic()
				.getVisuVersionManager().getCurrentVersion(),
				VisuTemplateType.REGION, xg);
	}

	/**
	 * initialise properties in a VisuTemplate
	 */
	public void initFromTemplate(VisuTemplate visuTemplate) {
		if (visuTemplate == null) {
			throw new VisualizationRuntimeException(
					"VIZ_00034_ERR_TEMPLATE_IS_NULL");
		}
		if (visuTemplate.getType() != VisuTemplateType.REGION) {
			throw new VisualizationRuntimeException(
					"VIZ_00092_ERR_INVALID_TEMPLATE_TYP",
					new Object[] { visuTemplate.getType() });
		}
		// A region template must hold exactly one XMLRegion. Zero or several are rejected, not
		// merged.
		if (visuTemplate.getXmlGraphic() == null
				|| visuTemplate.getXmlGraphic().m_list_Region == null
				|| visuTemplate.getXmlGraphic().m_list_Region.size() != 1) {
			throw new VisualizationRuntimeException(
					"VIZ_00039_ERR_INVALID_VISUTEMPLATE");
		}
		XMLRegion xr = (XMLRegion) visuTemplate.getXmlGraphic().m_list_Region.get(0);
		init(xr, VisuSerializationMode.TEMPLATE, visuTemplate.getVersion());
	}

	/**
	 * replaces the region coordinates by a single one
	 */
	public void setRegionCoordinates(RegionCoordinates rc) {
		regionCoordinates_ = new RegionCoordinates[] { rc };
	}

	public void setRegionCoordinates(RegionCoordinates[] rcs) {
		regionCoordinates_ = rcs;
	}

	public void setDataContext(final DataContext dc) {
		dataContext_ = dc;
	}

	/**
	 * return the first regionCoordinates define for the region, or null if
	 * there is none
	 * 
	 * @return
	 */
	public RegionCoordinates getCoord() {
		RegionCoordinates result = null;
		// A null or empty array both give null.
		if (regionCoordinates_ != null && regionCoordinates_.length > 0) {
			result = regionCoordinates_[0];
		}

		return result;
	}

	/**
	 * return the region coordinate
	 * 
	 * @return RC
	 */
	public RegionCoordinates[] getRegionCoordinates() {
		return regionCoordinates_;
	}

	public void notifyPropertyChange(Region region, PropertyDef pdef,
			VisuObject vo) {
		// default traitement for all region
		Region reg = region;
		// A null region means the change belongs to this region. Notifications always go up to the
		// parent.
		if (reg == null)
			reg = this;
		getParent().notifyPropertyChange(reg, pdef, vo);
	}

	/**
	 * returns tree structure for region giving a specific type visibility
	 * 
	 * @param visibility
	 * @return
	 */
	public SettingsTree getTree(PropertyDefVisibilityType visibility) {
		RegionTree tree = new RegionTree(this, null, visibility);
		return tree;
	}

	/**
	 * returns a property tree node for a specific property identified by
	 * propDef and its parent specify by parent giving a specific visibility
	 * 
	 * @param definition
	 * @param parent
	 * @param visibility
	 * @return
	 */
	PropertyTree getPropertyTree(PropertyDef definition, SettingsTree parent,
			PropertyDefVisibilityType visibility) {
		PropertyTree tree = null;
		if (isPropertyDefValid(definition)) {
			if (definition.getVisibility() == visibility
					|| definition.containsChildWithVisibility(visibility)) {
				Property prop = (Property) getProperty(definition.getId());
				tree = new PropertyTree(prop, parent, visibility);
			}
		}

		return tree;
	}

	/**
	 * check that propertyDef belongs to this region
	 * 
	 * @param pdef
	 * @return
	 */
	private boolean isPropertyDefValid(PropertyDef pdef) {
		boolean result = false;

		if (pdef != null) {
			// A definition is accepted only if it is the same instance that this region's
			// definition holds under that id. An equal id from another definition does not match.
			if (pdef.getRootParent() == getRegionDef()
					&& pdef == getRegionDef().getProperty(pdef.getId())) {
				result = true;
			}
		}
		return result;
	}

	public String toMapString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("GMElem[");
		buffer.append(" filters_ = " + dataContext_);
		for (int i = 0; regionCoordinates_ != null
				&& i < regionCoordinates_.length; i++) {
			buffer.append(" rCoord_ = " + regionCoordinates_[i]);
			if (i < regionCoordinates_.length - 1) {
				buffer
						.append(System.getProperty("line.separator"));
			}
		}
		buffer.append("]" + System.getProperty("line.separator"));
		return buffer.toString();
	}

	public final VisuObject getPropertyValue(PropertyDef prop) {
		if (prop == null) {
			throw new InvalidDataTypeException(
					"VIZ_00035_ERR_PROPERTYDEF__IS_NULL");
		}
		return getPropertyValue(prop.getId());
	}

	public VisuObject getPropertyValue(String propId) {
		IProperty property = getProperty(propId);
		if (property != null) {
			return property.getPropertyValue();
		} else {
			throw new VisualizationInternalException("Invalid Property Id :"
					+ propId);
		}
	}

	public boolean hasProperty(String propId) {
		return getProperty(propId) != null;
	}

	public void setPropertyValue(String propId, VisuObject value) {
		IProperty property = getProperty(propId);
		if (property != null) {
			property.setPropertyValue(value);
		} else {
			throw new VisualizationInternalException("Invalid Property Id :"
					+ propId);
		}
	}

	/**
	 * add a region of specify definition
	 * 
	 * @throws IllegalArgumentException
	 *             if rd is not valid for this region or index invalid
	 * @param rd
	 * @param index
	 */
	Region addRegion(RegionDef rd, int index) {
		Region result = null;
		// rd must be a sub-definition, or this region's own definition when that definition is
		// recursive, which allows a region to nest itself.
		if (!getRegionDef().contains(rd) && (rd != getRegionDef() || !rd.isRecursive())) {
			throw new IllegalArgumentException(
					"Invalid region definition to add region : " + rd);
		}
		// Dynamic regions need an index of 0 or more. Static regions must use -1, so each static
		// definition has one instance.
		if (index < 0 && rd.getType() == RegionDefType.DYNAMIC) {
			throw new IllegalArgumentException(
					"index must be zero or positive for dynamic region");
		}
		if (index != -1 && rd.getType() == RegionDefType.STATIC) {
			throw new IllegalArgumentException("index must be -1 for static region");
		}
		result = (Region) addChild(rd, index);
		return result;
	}

	/**
	 * return the region associated to objectRef, in case where it doesn't exist
	 * the method add it to inner map
	 * 
	 * @param rd
	 * @param index
	 * @return
	 */
	public final Region dynamicRegion(RegionDef rd, int index) {
		Region result = null;
		if (index >= 0) {
			if (rd.getType() == RegionDefType.DYNAMIC) {
				result = (Region) getChild(IGraphicDefNode.GraphicDefNodeType.REGION, rd
						.getId(), index);
				// This is get-or-create: repeated calls with the same definition and index return
				// the same instance.
				if (result == null) {
					result = addRegion(rd, index);
				}

				if (result == null) {
					throw new VisualizationInternalException(
							"unable to add dynamic region id = " + rd
									+ " index = " + index);
				}
			} else {
				throw new IllegalArgumentException("region must be dynamic");
			}
		} else {
			throw new IllegalArgumentException("index must be zero or positive");
		}

		return result;
	}

	/**
	 * Method to be used for get or insert a region into the region region_map_
	 * name parameter is optional and set to null if not necessary
	 * 
	 * @param rd
	 * @param index
	 * @param name
	 * @param props
	 */
	public final Region dynamicRegion(RegionDef rd, int index, String name,
			Hashtable props) {
		Region result = dynamicRegion(rd, index);
		if (name != null) {
			result.name_ = name;
		}

		if (props != null) {
			Enumeration myenum = props.keys();

			while (myenum.hasMoreElements()) {
				String key = (String) myenum.nextElement();
				VisuObject val = (VisuObject) props.get(key);
				Property prop = (Property) result.getProperty(key);
				if (prop == null) {
					throw new VisualizationInternalException("Invalid property "
							+ " :" + key + " for region " + rd.getId());

				} else if (prop.getPropertyDef().getType() != val.getType()) {
					throw new VisualizationInternalException(
							"Invalid VisuObject : " + val.getType()
									+ " for property :" + getId());
				} else {
					prop.setValue(val);
				}
			}
		}
		return result;
	}

	public final IRegion[] getRegions() {
		ArrayList list = getChildren(IGraphicDefNode.GraphicDefNodeType.REGION);
		IRegion[] result = new IRegion[list.size()];
		return (IRegion[]) list.toArray(result);
	}
}

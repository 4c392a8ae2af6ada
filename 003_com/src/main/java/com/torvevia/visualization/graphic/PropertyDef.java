/*
 * Builds one property definition from its XML settings description. The constructor localizes the
 * name and description, maps the XML visibility, and then lets computeXmlProperty pick the value
 * type, parse the default value and derive a type-specific parameter. State-bearing kinds are
 * handed to computeMultiState and computeDynamicNode. A callback property is resolved by asking
 * the callback for a replacement XML property and running the same computation on it. For STATE
 * and DYNAMICNODE kinds the definition keeps PropertyState entries, child definitions record in
 * stateIds_ which state ids they belong to, and getProperties joins the two to list the children
 * for a chosen state.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLBool;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLCallback;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLColor;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLColorZones;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDoubleRange;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDynamicNode;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLFont;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLIntRange;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLMultiState;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLStateItem;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLText;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisibilityType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Definition of a Property Node.
 */
public class PropertyDef extends BaseRegionPropertyDef {

    private VisuObjectType propertyType_;
    private PropertyDefVisibilityType visibility_;
    /**
     * Stays null when neither an override nor an XML default value is supplied.
     */
    private VisuObject defaultValue_;
    /**
     * Set only by computeMultiState, to the first state of the list; null for every other kind.
     */
    private VisuObject validValue_;
    /**
     * Content depends on the kind: VisuInteger[3] {min,max,step} or null for INT, VisuDouble[3] or
     * null for DOUBLE, VisuInteger for FONT and STRING, a list of VisuColorType or null for COLOR,
     * and stateList_ itself for STATE and DYNAMICNODE.
     */
    private Object parameter_;
    /**
     * Created only for an XMLCallback property, at most once per definition.
     */
    private VisuCallback callback_;
    /**
     * PropertyState entries for STATE and DYNAMICNODE kinds; null for all other kinds.
     */
    private ArrayList stateList_;
    /**
     * Ids of the parent's states under which this definition appears; the parent's getProperties
     * matches against it through containsState.
     */
    private ArrayList stateIds_ = new ArrayList();

    /**
     * loc must be non-null, since the name and description go through it; a null stateId leaves
     * this definition tied to no state; the parent must be a GraphicDefNode because of the cast at
     * the end.
     */
    PropertyDef(RegionDef rd, IGraphicDefNode parent, XMLProperty xprop, LocalizedEngine.Localizator loc, String stateId, String newDefaultValue) {
        super(xprop.m_a_Id, loc.getValue(xprop.m_a_Name), loc.getValue(xprop.m_a_Description), parent, rd, loc, IGraphicDefNode.GraphicDefNodeType.PROPERTY);
        // Visibility is fixed here, before the parent is told about it in the last step.
        visibility_ = PropertyDef.computeVisiblility(xprop.m_a_Visibility);
        if (stateId != null) {
            stateIds_.add(stateId);
        }
        computeXmlProperty(xprop, loc, newDefaultValue);
        ((GraphicDefNode) getParent()).addChildVisibility(visibility_);
    }

    /**
     * Type of the property definition
     * @return type of the property definition
     */
    public VisuObjectType getType() {
        return propertyType_;
    }

    /**
     * property visibility
     * @return visibility
     */
    public PropertyDefVisibilityType getVisibility() {
        return visibility_;
    }

    void setVisibility(PropertyDefVisibilityType vis) {
        visibility_ = vis;
    }

    /**
     * Test the existence of callback attached to this property definition
     * @return true if a callback exist false otherwise
     */
    public boolean hasSettingsCallback() {
        // Both the wrapper and the callback it returns must exist for this to be true.
        return ((this.callback_ != null) && (this.callback_.getSettingsCallback() != null));
    }

    /**
     * Callback attached to this propery definition
     * @return callback attached to this propery definition
     */
    public ISettingsCallback getSettingsCallback() {
        // Callers should check hasSettingsCallback first: callback_ is null for non-callback
        // properties, and this dereference would then throw.
        return this.callback_.getSettingsCallback();
    }

    /**
     * Returns the list itself, not a copy, so changes show through in parameter_ as well.
     */
    public ArrayList getStateList() {
        return stateList_;
    }

    /**
     * Fills stateList_, unlike the one-argument addState, which fills stateIds_; a repeated id
     * throws.
     */
    private void addState(String stateIdvalue, String stateName) {
        if (stateExists(stateIdvalue)) {
            throw new VisualizationInternalException("duplicate key for state : " + stateIdvalue);
        }

        stateList_.add(new PropertyState(stateIdvalue, stateName));
    }

    /**
     * Compares against state ids and stops at the first match; gives false when no state list
     * exists.
     */
    private boolean stateExists(String stateName) {
        boolean result = false;
        if (stateList_ != null) {
            for (int i = 0; (i < stateList_.size()) && !result; i++) {
                PropertyState ps = (PropertyState) stateList_.get(i);
                if (ps.getId().equals(stateName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Take a list of property definitions which fulfill the query
     * @param stateName  the name of the given state
     * @param visibilities list of possible property visibilities (result items must have visibility in the list)
     * @return  a list of property definitions which fulfill the query
     */
    public PropertyDef[] getProperties(String stateName, PropertyDefVisibilityType[] visibilities) {

        // An empty array, not null, is returned when this definition has no states or the state is
        // unknown.
        PropertyDef[] result = new PropertyDef[0];
        if (this.stateList_ != null && stateExists(stateName)) {
            // Each PROPERTY child is kept when it is tagged with the state and passes the
            // visibility filter; with states "a" and "b", a child whose stateIds_ is ["a"] comes
            // back for "a" only.
            ArrayList listAllChildren = this.getChildren(IGraphicDefNode.GraphicDefNodeType.PROPERTY);
            Iterator iter = listAllChildren.iterator();
            ArrayList list = new ArrayList();

            while (iter.hasNext()) {
                PropertyDef pd = (PropertyDef) iter.next();
                if (pd.containsState(stateName) && (pd.testVisibility(visibilities))) {
                    list.add(pd);
                }
            }
            result = new PropertyDef[list.size()];
            list.toArray(result);

        }

        return result;
    }

    /**
     * get the property definitions within a specified state.
     * @param stateName
     * @return the list of property definitions relative to this state
     */
    public PropertyDef[] getProperties(String stateName) {
        // A null visibility array disables the visibility filter.
        return getProperties(stateName, null);
    }

    /**
     * @param visibilities
     * @return true if visibility is the same as the property visibility or if the array is null
     */
    boolean testVisibility(PropertyDefVisibilityType[] visibilities) {
        boolean result = false;
        if (visibilities != null) {
            for (int i = 0; i < visibilities.length; i++) {
                // Identity comparison is enough because PropertyDefVisibilityType only ever has
                // its five static instances.
                if (visibility_ == visibilities[i]) {
                    result = true;
                    break;
                }
            }
        } else {
            result = true;
        }

        return result;
    }

    private boolean containsState(String stateName) {
        boolean find = false;
        for (int i = 0; i < stateIds_.size() && !find; i++) {
            String s = (String) stateIds_.get(i);
            if (s.equals(stateName)) {
                find = true;
            }
        }

        return find;
    }

    /**
     * List of state names (Ids) used by this property definition
     * @return list of state names (Ids)
     */
    public String[] getStateIds() {
        String[] result = new String[stateIds_.size()];
        stateIds_.toArray(result);
        return result;
    }

    /**
     * @return the default value for this node. This  method return null if there isn't a default value .
     */
    public VisuObject getDefaultValue() {
        return defaultValue_;
    }

    /**
     * Property parameters
     * @return param for each type
     */
    public Object getParameter() {
        return parameter_;
    }

    /**
     * @param xprop   xmlPorperty.
     * @param loc  localizator used for labels, may be null
     * @param newDefaultValue  default value overriding the one of xprop, may be null
     */
    private void computeXmlProperty(XMLProperty xprop, LocalizedEngine.Localizator loc, String newDefaultValue) {
        // An explicit override wins over the XML default.
        String strDefaultValue = newDefaultValue != null ? newDefaultValue : xprop.m_a_DefaultValue;

        if (strDefaultValue == null) {
            defaultValue_ = null;
        }

        if (xprop instanceof XMLBool) {
            if (strDefaultValue != null) {
                defaultValue_ = new VisuBool(strDefaultValue);
            }
            propertyType_ = VisuObjectType.BOOL;

        } else if (xprop instanceof XMLIntRange) {
            XMLIntRange irange = (XMLIntRange) xprop;

            VisuInteger vi = null;
            if (strDefaultValue != null) {
                defaultValue_ = new VisuInteger(strDefaultValue);
                vi = (VisuInteger) defaultValue_;
            }

            VisuInteger[] params = null;
            // The range is kept only when the default lies in [min,max] and step is positive; with
            // min 0, max 10, step 2, the default "5" gives {0,10,2}, while "12" or a missing
            // default leaves parameter_ null.
            if (vi != null && irange.m_a_Min <= vi.intValue() && vi.intValue() <= irange.m_a_Max && irange.m_a_Step > 0) {
                params = new VisuInteger[] { new VisuInteger(irange.m_a_Min), new VisuInteger(irange.m_a_Max),
                        new VisuInteger(irange.m_a_Step) };
            }

            parameter_ = params;
            propertyType_ = VisuObjectType.INT;

        } else if (xprop instanceof XMLDoubleRange) {
            XMLDoubleRange xdrange = (XMLDoubleRange) xprop;

            VisuDouble vd = null;
            if (strDefaultValue != null) {
                defaultValue_ = new VisuDouble(strDefaultValue);
                vd = (VisuDouble) defaultValue_;
            }

            VisuDouble[] params = null;
            // Same rule as the integer range, applied to doubles.
            if (vd != null && xdrange.m_a_Min <= vd.doubleValue() && vd.doubleValue() <= xdrange.m_a_Max && xdrange.m_a_Step > 0) {
                params = new VisuDouble[] { new VisuDouble(xdrange.m_a_Min), new VisuDouble(xdrange.m_a_Max),
                        new VisuDouble(xdrange.m_a_Step) };
            }

            parameter_ = params;
            propertyType_ = VisuObjectType.DOUBLE;

        } else if (xprop instanceof XMLFont) {
            XMLFont xfont = (XMLFont) xprop;

            // A zero or negative extra style is stored as 0.
            parameter_ = new VisuInteger(xfont.m_a_ExtraStyle > 0 ? xfont.m_a_ExtraStyle : 0);

            if (strDefaultValue != null) {
                defaultValue_ = new VisuFont(strDefaultValue);
            }
            propertyType_ = VisuObjectType.FONT;

        } else if (xprop instanceof XMLColor) {
            XMLColor xcolor = (XMLColor) xprop;
            if (strDefaultValue != null) {
                defaultValue_ = new VisuColor(strDefaultValue);
            }

            // The default's color type is needed to check it against the filter below.
            VisuColorType vct = defaultValue_ == null ? null : ((VisuColor) defaultValue_).getColorType();

            ArrayList colorTypeList = null;
            if (xcolor.m_a_Filter != null) {
                // The filter is a ";"-separated list; "X;Y" yields two entries, each parsed by
                // VisuColorType.fromString, and a default whose type is not among them throws.
                String[] types = xcolor.m_a_Filter.split(";");

                colorTypeList = new ArrayList();
                for (int i = 0; i < types.length; i++) {
                    VisuColorType ct = VisuColorType.fromString(types[i]);
                    colorTypeList.add(ct);
                }
                if (vct != null && !colorTypeList.contains(vct)) {
                    throw new VisualizationInternalException("value:" + defaultValue_ + " is incompatble with color type restriction");
                }

            }

            parameter_ = colorTypeList;
            propertyType_ = VisuObjectType.COLOR;

        } else if (xprop instanceof XMLText) {
            XMLText xtext = (XMLText) xprop;

            if (strDefaultValue != null) {
                defaultValue_ = new VisuString(strDefaultValue);
            }
            // The maximum length becomes the parameter.
            Object param = new VisuInteger(xtext.m_a_MaxLength);
            propertyType_ = VisuObjectType.STRING;
            parameter_ = param;

        } else if (xprop instanceof XMLMultiState) {

            XMLMultiState xms = (XMLMultiState) xprop;
            computeMultiState(xms, loc, strDefaultValue);

        } else if (xprop instanceof XMLDynamicNode) {
            XMLDynamicNode xdn = (XMLDynamicNode) xprop;
            computeDynamicNode(xdn, loc, strDefaultValue);

        } else if (xprop instanceof XMLColorZones) {
            if (strDefaultValue != null) {
                defaultValue_ = new VisuColorZones(strDefaultValue);
            }
            propertyType_ = VisuObjectType.COLORZONES;

        } else if (xprop instanceof XMLCallback) {
            // Keeps the first VisuCallback if this branch is ever re-entered.
            if (callback_ == null) {
                XMLCallback xmlCallbac = (XMLCallback) xprop;
                callback_ = new VisuCallback(xmlCallbac.m_a_ClassName);
            }
            // Recurses on the XML property the callback supplies for the locale, so that call sets
            // type, default and parameter; the null localizator makes state names come through
            // unlocalized.
            computeXmlProperty(callback_.getSettingsCallback().getXmlProperty(loc.getLocale()), (LocalizedEngine.Localizator) null, strDefaultValue);
        } else {
            // Any other XMLProperty subtype is rejected.
            throw new VisualizationInternalException("invalid xprop class :" + xprop.m_a_Id);
        }
    }

    private void computeMultiState(XMLMultiState xms, LocalizedEngine.Localizator loc, String strDefaultValue) {
        propertyType_ = VisuObjectType.STATE;

        // At least one item is required, since the first one becomes validValue_.
        int stateSize = xms.m_list_Item.size();
        stateList_ = new ArrayList();
        for (int i = 0; i < stateSize; i++) {
            XMLStateItem xitem = (XMLStateItem) xms.m_list_Item.get(i);
            if (loc == null) {
                addState(xitem.m_a_Id, xitem.m_a_Name);
            } else {
                addState(xitem.m_a_Id, loc.getValue(xitem.m_a_Name));
            }

        }
        VisuState vs = null;
        if (strDefaultValue != null) {
            vs = new VisuState(strDefaultValue);
        }
        validValue_ = new VisuState(((PropertyState) stateList_.get(0)).getId());
        // A default that does not name one of the state ids throws instead of being stored.
        if (vs != null && !stateExists(vs.getId())) {
            throw new VisualizationInternalException("Invalid default value(" + vs + ") for property :" + getId());
        } else {
            defaultValue_ = vs;
        }
        // parameter_ and stateList_ refer to the same list.
        parameter_ = stateList_;
    }

    /**
     * Always defines exactly two states, mandatory first and optional second; unlike the
     * multi-state case, the default is not checked against them.
     */
    private void computeDynamicNode(XMLDynamicNode xdn, LocalizedEngine.Localizator loc, String strDefaultValue) {
        propertyType_ = VisuObjectType.DYNAMICNODE;
        stateList_ = new ArrayList();

        if (loc == null) {
            addState(xdn.m_MandatoryItem.m_a_Id, xdn.m_MandatoryItem.m_a_Name);
            addState(xdn.m_OptionalItem.m_a_Id, xdn.m_OptionalItem.m_a_Name);
        } else {
            addState(xdn.m_MandatoryItem.m_a_Id, loc.getValue(xdn.m_MandatoryItem.m_a_Name));
            addState(xdn.m_OptionalItem.m_a_Id, loc.getValue(xdn.m_OptionalItem.m_a_Name));
        }

        VisuDynamicNode vdn = null;
        if (strDefaultValue != null) {
            vdn = new VisuDynamicNode(strDefaultValue);
        }
        defaultValue_ = vdn;
        parameter_ = stateList_;
    }

    /**
     * @param xvt xml visibility type
     * @return visibility type
     */
    static PropertyDefVisibilityType computeVisiblility(XMLVisibilityType xvt) {
        // XML codes map as follows: 1 gives SECONDARY, 2 and 4 give READONLY, 3 and 5 give
        // NOTAVAILABLE, and any other value stays PRIMARY; xvt must be non-null.
        PropertyDefVisibilityType vt = PropertyDefVisibilityType.PRIMARY;

        if (xvt.value() == 1)
            vt = PropertyDefVisibilityType.SECONDARY;
        else if (xvt.value() == 3)
            vt = PropertyDefVisibilityType.NOTAVAILABLE;
        else if (xvt.value() == 2)
            vt = PropertyDefVisibilityType.READONLY;
        else if (xvt.value() == 5)
            vt = PropertyDefVisibilityType.NOTAVAILABLE;
        else if (xvt.value() == 4)
            vt = PropertyDefVisibilityType.READONLY;

        return vt;
    }

    VisuObject getValidValue() {
        return validValue_;
    }

    /**
     * Tags this definition with one more parent state id; duplicates are not filtered.
     */
    void addState(String id) {
        this.stateIds_.add(id);
    }

    void setDefaultValue(VisuObject defaultValue) {
        this.defaultValue_ = defaultValue;
    }
}

package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class manages the event propagation of changes in graphic settings to
 * the rendering engine. should fire an UpdateSettings event
 */
public class SettingsManager {

    /**
     * The logger
     */
    private static final ILogger LOGGER = LoggerManager
            .getLogger(SettingsManager.settingsManagerClass == null ? (SettingsManager.settingsManagerClass = classForName("com.torvevia.visualization.graphic.SettingsManager"))
                    : SettingsManager.settingsManagerClass);

    /**
     * Hashtable of Vector of ISettingsListener to notify
     */
    private Hashtable htListeners_ = new Hashtable();

    /**
     * Cached class object used for the logger lookup
     */
    static Class settingsManagerClass;

    /**
     * Add a new listener on GraphicDefNode or just a listener on property
     * 
     * @param node
     *            : node to listen
     * @param listener
     *            new ISettingsListener
     */
    public void addListener(GraphicDefNode node, ISettingsListener listener) {
        addInternalListener(node, listener);
    }

    /**
     * Add a new listener
     * 
     * @param node
     *            : node to listen
     * @param listener
     *            new ISettingsListener
     */
    private void addInternalListener(GraphicDefNode node, ISettingsListener listener) {
        // A node maps to a Vector of listeners that is created on the first add; adding the same
        // listener twice stores it twice, so it is notified twice.
        Vector listeners = null;
        if (htListeners_.containsKey(node)) {
            listeners = ((Vector) htListeners_.get(node));
        }
        else {
            listeners = new Vector();
            htListeners_.put(node, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Dispatch the appropriate settings update event to the listeners
     * 
     * @param graphic
     *            the graphic that was updated
     * @param region
     *            the region that was updated
     * @param pdef
     *            the definition of the updated property
     * @param vo
     *            the new value
     */
    public void updateSettings(Graphic graphic, Region region, PropertyDef pdef, VisuObject vo) {
        // The graphic is passed twice because the event constructor takes two graphic arguments;
        // which listeners fire depends on the event's property definition, region definition and
        // graphic layer definition.
        fireUpdateSettings(new SettingsEvent(graphic, graphic, region, pdef, vo));
    }

    /**
     * Route the SettingsEvent to right reiceivers
     * 
     * @param setevent the SettingsEvent to fire
     */
    private void fireUpdateSettings(SettingsEvent setevent) {
        // Listeners are looked up under three keys in turn: the property definition, then the
        // region definition, then the layer definition. A listener registered under several of
        // these keys receives the same event several times.
        if (setevent != null && htListeners_.containsKey(setevent.getPropertyDef())) {
            Vector listeners = (Vector) htListeners_.get(setevent.getPropertyDef());
            // Iterating over an array copy means a listener that adds or removes listeners during
            // the callback does not disturb this loop.
            Object[] ls = listeners.toArray();
            // fire to all listeners
            synchronized (this) {
                for (int i = 0; i < ls.length; i++) {
                	// Send settingsevent to each listener will update right setting
                    ISettingsListener l = (ISettingsListener) ls[i];
                    l.updateSettings(setevent);
                }
            }
        }
        // getRegion() is called without a null check, so an event without a region throws here
        // after the property listeners have already been notified.
        if (setevent != null && htListeners_.containsKey(setevent.getRegion().getRegionDef())) {
            Vector listeners = (Vector) htListeners_.get(setevent.getRegion().getRegionDef());
            Object[] ls = listeners.toArray();
            // fire to all listeners
            synchronized (this) {
            	for (int i = 0; i < ls.length; i++) {
            		// Send settingsevent to each listener will update right setting
            		ISettingsListener l = (ISettingsListener) ls[i];
            		l.updateSettings(setevent);
            	}
            }
        }
        if (setevent != null && htListeners_.containsKey(setevent.getGraphicLayer().getDef())) {
            Vector listeners = (Vector) htListeners_.get(setevent.getGraphicLayer().getDef());
            Object[] ls = listeners.toArray();
            // fire to all listeners
            synchronized (this) {
            	for (int i = 0; i < ls.length; i++) {
            		// Send settingsevent to each listener will update right setting
            		ISettingsListener l = (ISettingsListener) ls[i];
            		l.updateSettings(setevent);
            	}
            }
        }
    }

    /**
     * Remove all listeners
     */
    public void cleanAllListener() {
        // All registrations are dropped, including those made through the RegionDef overload.
        htListeners_.clear();
    }

    /**
     * Add a new listener on a region definition.
     * 
     * @param rdef The region definition to listen to.
     * @param listener The listener to call back when an event occurs.
     */
    public void addListener(RegionDef rdef, ISettingsListener listener) {
        // A RegionDef is stored under the same table as graphic definition nodes, so
        // fireUpdateSettings finds it through the event's region definition.
        addInternalListener(rdef, listener);
    }

    /**
     * Remove a listener
     * 
     * @param node : node to remove the listener
     * @param listener the listener to remove
     */
    public void removeListener(GraphicDefNode node, ISettingsListener listener) {
        // An unknown node is ignored. The emptied Vector stays in the table, so containsKey
        // remains true for that node.
        Vector listeners = null;
        if (htListeners_.containsKey(node)) {
            listeners = ((Vector) htListeners_.get(node));
            listeners.remove(listener);
        }
    }
    
    /**
     * Help method : keep egual props between old and new PublicGraphicDef 
     * when set a new PublicGraphicDef in turnTo method.
     * 
     * @param rootToRestore : old graphics region
     * @param rootToKeepIn : new graphics region to change
     * @param pgOld : old PublicGraphicDef for conversions
     * @param pgNew : the new PublicGraphicDef 
     */
    public static void keepSettingsRegion(IRegion rootToRestore, IRegion rootToKeepIn, PublicGraphicDef pgOld, PublicGraphicDef pgNew) {
        // This recurses through static sub-regions by id and copies properties whose value types
        // match. Children that exist only in the old tree are skipped.
        Region regionToRestore = (Region) rootToRestore;
        Region regionToKeepIn = (Region) rootToKeepIn;
        
        // copy the region value first
        regionToKeepIn.setValue(regionToRestore.getValue());
        
        IGraphicNode[] children = ((Region) rootToRestore).getChildren();
        
        for (int i = 0; i < children.length; i++) {
            // try to set the property in the returned
            IGraphicNode child = children[i];
            if (child.getDef().getNodeType() == IGraphicDefNode.GraphicDefNodeType.REGION) {
                RegionDef regionDef = (RegionDef) child.getDef();
                // Only STATIC sub-regions are matched by id; other region types are passed over
                // without a warning.
                if (regionDef.getType() == RegionDefType.STATIC) {
                    Region subRegionRestore = (Region) child;
                    Region subRegionNew = (Region) regionToKeepIn.getRegion(subRegionRestore.getId());
                    
                    if (null != subRegionNew) {
                        keepSettingsRegion(subRegionRestore, subRegionNew, pgOld, pgNew);
                    }
                }
            }
            else if (child.getDef().getNodeType() == IGraphicDefNode.GraphicDefNodeType.PROPERTY) {
                Property subPropRestore = (Property) child;
                Property subPropNew = (Property) (regionToKeepIn.getProperty(subPropRestore.getId()));
                if (null != subPropNew) {
                    // A property is copied only when the old and new value types are equal, so a
                    // changed type keeps the new default.
                    if (subPropRestore.getPropertyValue().getType() == subPropNew.getPropertyValue().getType()) {
                    	// The id of the enclosing region is passed down so that
                    	// keepSettingsProperty can look up property references keyed by region and
                    	// property.
                    	keepSettingsProperty(rootToRestore.getId(), subPropRestore, subPropNew, pgOld, pgNew);
                    }

                }
            }
            else {
                LOGGER.warn("Type " + child.getDef().getNodeType() + " not supported for migration in turnTo()", null);
            }
        }
    }
    

    /**
     * set the new property if ref in old defid or old PublicGraphicDef props,
     * call on each PropertyManager children recursively this method to check too for each children. 
     * 
     * @param regionId : the id of the region holding the property
     * @param propertytoRestore
     *            the old property to restore in the new property
     * @param newProperty the new property to set with old values
     * @param pgOld : old PublicGraphicDef for conversions
     * @param pgNew : the new PublicGraphicDef 
     */
    private static void keepSettingsProperty(String regionId, Property propertytoRestore, Property newProperty, PublicGraphicDef pgOld, PublicGraphicDef pgNew) {

        //convert all value if necessary
        VisuObject vObjectToSet = getObjectToRestore(regionId, propertytoRestore, newProperty, pgOld, pgNew);
        // try to set the value; on failure fall back to the validation rules
        try {
            newProperty.setPropertyValue(vObjectToSet);
        }
        catch (VisualizationRuntimeException vre) {
            // The first failure is logged and the rule-based fallback is tried. If the fallback
            // also fails, the message of the first exception is logged together with the second
            // exception.
            LOGGER.warn(vre.getMessage(), vre);
            try {
            	updateWithRules(propertytoRestore, newProperty);
            }catch (VisualizationRuntimeException vre2) {
                LOGGER.warn(vre.getMessage(), vre2);
            }    
        }

        // Only STATE and BOOL values carry child properties that are migrated. The type checked is
        // that of the converted value, not the old one.
        if (vObjectToSet.getType() == VisuObjectType.STATE
            || vObjectToSet.getType() == VisuObjectType.BOOL) {
            // retrieve the new children to update and call this method for the
            // childrens
            IGraphicNode[] children = propertytoRestore.getChildren();
            for (int i = 0; i < children.length; i++) {
                IGraphicNode child = children[i];
            	// Every child of a property is cast to Property; a child of any other node type
            	// throws ClassCastException.
            	Property subPropRestore = (Property) child;
                Property subPropNew = (Property) newProperty.getProperty(subPropRestore.getId());
                
                if (null != subPropNew) {
                    keepSettingsProperty(regionId, subPropRestore, subPropNew, pgOld, pgNew);
                }
            }
        }
    }
    
    /**
     * convert the property to restore on a PublicGraphicDef if necessary (e.g. migration turnTo)
     * 
     * @param regionId : (key region) id 
     * @param propertytoRestore : the property to restore (old def)
     * @param newProperty : the new property for get the PropertyDefId for ref
     * @param pgOld : old PublicGraphicDef for conversions
     * @param pgNew : the new PublicGraphicDef 
     * @return the VisuObject to restore
     */
	private static VisuObject getObjectToRestore(String regionId, Property propertytoRestore, Property newProperty, PublicGraphicDef pgOld, PublicGraphicDef pgNew) {
        VisuObject vObjectToSet = propertytoRestore.getPropertyValue();
        
        // A reference in the new PublicGraphicDef wins and forces its default value. Otherwise a
        // reference in the old one resets the value to the new definition's default. Without any
        // reference the old value is kept.
        if ((null != pgNew) && (pgNew.containPropertyRef(regionId, newProperty.getId()))) {
            vObjectToSet = pgNew.getPropertyRef(regionId, newProperty.getId()).getDefaultValue();
        }
        else if ((null != pgOld) && (null != pgNew) && (pgOld.containPropertyRef(regionId, propertytoRestore.getId()))) {
            // This branch needs both definitions, and it looks up the node by the old property id.
            RegionDef rd = (RegionDef) pgNew.getGraphicDef().getNode(regionId, IGraphicDefNode.GraphicDefNodeType.REGION);
            vObjectToSet = ((PropertyDef) rd.getNode(propertytoRestore.getId(), IGraphicDefNode.GraphicDefNodeType.PROPERTY)).getDefaultValue();
        }
		return vObjectToSet;
	}
    
    /**
     * update the new property with rules for avoid exception if old val props > and if
     * another validation rules doesn't exist on property
     * 
     * @param propertytoRestore the old property
     * @param newProperty the new property
     * @throws VisualizationRuntimeException
     */
	private static void updateWithRules(Property propertytoRestore, Property newProperty) throws VisualizationRuntimeException {

        // Only strings are repaired. The new definition's parameter is taken as the maximum
        // length, e.g. with a limit of 5, "abcdefgh" becomes "abcde".
        if (propertytoRestore.getPropertyDef().getType() == VisuObjectType.STRING) {
            // if type is string, crop if size is too long according to the rule
            int value = ((VisuInteger) newProperty.getPropertyDef().getParameter()).intValue();
            // A value shorter than the limit is kept whole.
            String oldValue = ((VisuString) propertytoRestore.getPropertyValue()).toString();
            String newValue = oldValue.substring(0, Math.min(value, oldValue.length()));
            newProperty.setPropertyValue(new VisuString(newValue));
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}

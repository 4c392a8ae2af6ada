package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.graphic.IGraphicDefNode.GraphicDefNodeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class for the regions and properties of a graphic.
 * 
 */
public abstract class RegionPropertyBase implements IGraphicNode {

    /**
     * Logger for this class
     */
    private static final ILogger LOGGER = LoggerManager
            .getLogger(RegionPropertyBase.class);

    /**
     * Definition node for this instance.
     */
    private GraphicDefNode defNode_;

    /**
     * Region or property id
     */
    private String id_;

    /**
     * Order index of this graphic object
     */
    private int index_ = -1;

    /**
     * Parent Node
     */
    private IGraphicNode parent_;

    /**
     * value hold in this instance (may be UNSET)
     */
    private VisuObject value_;

    /**
     * Graphic
     */
    private Graphic graphic_;

    /**
     * Map to quickly access to child nodes.
     */
    private HashMap regionPropertyMap_;

    /**
     * HashMap to quickly access Property and&or Region by Id and GraphikObjectType
     */
    private HashMap hm_ = new HashMap();

    /**
     * Construct a new instance
     * 
     * @param glb
     *            Graphic to which this instance belongs
     * @param parent
     *            parent GraphicProperty
     * @param def
     *            Definition. Assumes that it is part of tree which root's node
     *            (included in 'def') is the definition of glb.getLayerDef()
     *            (this condition bug not verified, just assumed).
     * @param index
     *            index of this instance. May be negative to indicate no
     *            particular one.
     */
    RegionPropertyBase(Graphic glb, IGraphicNode parent, GraphicDefNode def,
            int index) {
        defNode_ = def;

        index_ = index;
        parent_ = parent;
        graphic_ = glb;

        // A node whose parent has the same node type (region in region, property in property) gets
        // a path id built from the parent's id, e.g. parent "a" and basic id "b@2" give "a/b@2";
        // under a node of the other type the id restarts at the basic id.
        if (parent_.getDef().getNodeType() == defNode_.getNodeType()) {
            id_ = parent_.getId() + "/" + getBasicId();
        } else {
            id_ = getBasicId();
        }

        return;
    }

    /**
     * Initialize internal map for indexing children definitions.
     */
    protected void initChildrenMap(RegionDef[] regions, PropertyDef[] props) {
        // The map stays null when the definition has neither regions nor properties; every
        // accessor below checks for null, and addChild would throw on such a node.
        regionPropertyMap_ = (regions == null || regions.length == 0)
                && (props == null || props.length == 0) ? null : new HashMap();
    }

    public final String toString() {
        return getId();
    }

    /**
     * Get this node's direct children.
     */
    public IGraphicNode[] getChildren() {

        if (regionPropertyMap_ == null) {
            return new IGraphicNode[0];
        }
        // Values are copied into a fresh array, so callers cannot change the child map through it.
        IGraphicNode[] array = new IGraphicNode[regionPropertyMap_.values()
                .size()];
        array = (IGraphicNode[]) regionPropertyMap_.values().toArray(array);
        return array;
    }

    /**
     * A null type returns every direct child; an empty list, never null, comes back when there are
     * no children.
     */
    final ArrayList getChildren(IGraphicDefNode.GraphicDefNodeType type) {
        ArrayList list = new ArrayList();

        if (regionPropertyMap_ == null) {
            return list;
        }

        Iterator it = regionPropertyMap_.values().iterator();
        while (it.hasNext()) {
            RegionPropertyBase node = (RegionPropertyBase) it.next();

            if (type != null) {
                if (node.getDef().getNodeType() != type) {
                    continue;
                }
            }

            list.add(node);
        }

        return list;
    }

    /**
     * Unlike getChildren(type), this returns null rather than an empty list when the node has no
     * child map, so callers must check for null.
     */
    ArrayList getChildrenWithDef(GraphicDefNode def) {
        ArrayList list = new ArrayList();

        if (regionPropertyMap_ == null) {
            return null;
        }

        Iterator it = regionPropertyMap_.values().iterator();
        while (it.hasNext()) {
            RegionPropertyBase node = (RegionPropertyBase) it.next();

            // Definitions are matched by identity, not by equals.
            if (node.getDef() == def) {
                list.add(node);
            }

        }

        return list;
    }

    /**
     * Keeps only children whose dynamic flag equals bArray; returns null, not an empty list, when
     * there is no child map.
     */
    final ArrayList getChildren(IGraphicDefNode.GraphicDefNodeType type,
            boolean bArray) {
        ArrayList list = new ArrayList();

        if (regionPropertyMap_ == null) {
            return null;
        }

        Iterator it = regionPropertyMap_.values().iterator();
        while (it.hasNext()) {
            RegionPropertyBase node = (RegionPropertyBase) it.next();

            if (type != null) {
                if (node.getDef().getNodeType() != type) {
                    continue;
                }
            }

            if (bArray != node.isDynamic()) {
                continue;
            }

            list.add(node);
        }

        return list;
    }

    /**
     * Search for a node based on its definition id and index.
     */
    RegionPropertyBase getNode(String defId, int index,
            GraphicDefNodeType type) {
        // Matches on definition id plus index, not on the instance id, so the same definition can
        // be looked up at a given array position.
        RegionPropertyBase node = searchNode(defId, index, type,
                regionPropertyMap_);
        if (node == null) {
            LOGGER.debug("Property:" + defId + " index:" + index
                    + "not exist in :" + getId());
        }
        return node;
    }

    /**
     * Search for a direct child node based on its definition and index.
     */
    RegionPropertyBase getChild(GraphicDefNode def, int index) {

        if (regionPropertyMap_ == null) {
            return null;
        }

        RegionPropertyBase node = null;

        Iterator it = regionPropertyMap_.values().iterator();
        while (it.hasNext()) {
            RegionPropertyBase n = (RegionPropertyBase) it.next();

            if (n.getDef() != def) {
                continue;
            }

            // Index -1 matches only children added without an index.
            if (n.getIndex() != index) {
                continue;
            }

            node = n;

            break;
        }

        return node;
    }

    final ArrayList getAllChildren(IGraphicDefNode.GraphicDefNodeType type) {
        ArrayList list = new ArrayList();
        populatePropertyList(list, type);

        return list;
    }

    /**
     * Depth-first, pre-order: each match is added before its own matches. A child of another type
     * is skipped along with its whole subtree.
     */
    private void populatePropertyList(ArrayList list,
            IGraphicDefNode.GraphicDefNodeType type) {

        if (regionPropertyMap_ == null) {
            return;
        }

        Iterator it = regionPropertyMap_.values().iterator();
        while (it.hasNext()) {
            RegionPropertyBase node = (RegionPropertyBase) it.next();

            if (node.getDef().getNodeType() == type) {
                list.add(node);
                node.populatePropertyList(list, type);
            }
        }
    }

    final ArrayList getAllChildren(IGraphicDefNode.GraphicDefNodeType type,
            boolean bArray) {
        ArrayList list = new ArrayList();
        populatePropertyList(list, type, bArray);

        return list;
    }

    /**
     * A child that fails the type or dynamic test is skipped with its subtree; a null type accepts
     * every type.
     */
    private void populatePropertyList(ArrayList list,
            IGraphicDefNode.GraphicDefNodeType type, boolean bArray) {

        if (regionPropertyMap_ == null) {
            return;
        }

        Iterator it = regionPropertyMap_.values().iterator();
        while (it.hasNext()) {
            RegionPropertyBase node = (RegionPropertyBase) it.next();

            if (type != null) {
                if (node.getDef().getNodeType() != type) {
                    continue;
                }
            }

            if (bArray != node.isDynamic()) {
                continue;
            }

            list.add(node);
            node.populatePropertyList(list, type, bArray);
        }

    }

    public IProperty[] getProperties() {

        if (regionPropertyMap_ == null) {
            return new IProperty[0];
        }

        ArrayList list = getChildren(IGraphicDefNode.GraphicDefNodeType.PROPERTY);
        IProperty[] array = new IProperty[list.size()];
        array = (IProperty[]) list.toArray(array);

        return array;
    }

    /**
     * Get this node's definition.
     */
    public IGraphicDefNode getDef() {
        return defNode_;
    }

    /**
     * Get this node's id. Cannot change.
     */
    public final String getId() {
        return id_;
    }

    /**
     * Get this node's name.
     */
    public String getName() {
        return defNode_.getName();
    }

    /**
     * Get the parent (IRegionshapeBase/IProperty). This function may return for
     * node a type which did not match the one in the definition.
     * 
     * @return parent node.
     */
    public IGraphicNode getParent() {
        return parent_;
    }

    /**
     * Unlike the id, the uid always chains through every ancestor, whatever their type, so it is
     * unique across the whole tree.
     */
    public String getUid() {

        return parent_.getUid() + "/" + getBasicId();
    }

    /**
     * Set this property's value.
     */
    void setValue(VisuObject value) {
        value_ = value;
    }

    /**
     * Get this property's value including default values.
     */
    VisuObject getInternalValue() {
        return value_;
    }

    /**
     * Index 3 on basic id "x" gives "x@3"; a negative index leaves the basic id unchanged.
     */
    String getBasicId() {
        String id = defNode_.getBasicId();
        if (index_ >= 0) {
            id += "@" + index_;
        }
        return id;
    }

    /**
     * Accessor for a child Property. The property can be embedded in an other
     * IProperty or IRegionShapeBase.
     * 
     * @param id
     *            property Id
     * @return the IProperty, or null if it cannot be found
     */
    public final IProperty getProperty(String id) {

        IProperty prop = (IProperty) searchNode(id,
                IGraphicDefNode.GraphicDefNodeType.PROPERTY, regionPropertyMap_);
        if (prop == null) {
            LOGGER.debug("Property:" + id + "not exist in :" + getId());
        }

        return prop;
    }

    /**
     * Accessor for a child IRegion, internal version.
     * 
     * @param id
     *            Region' Id
     * @return the IRegion, or null if it cannot be found
     */
    final IRegion getInternalRegion(String id) {

        Region region = (Region) searchNode(id,
                IGraphicDefNode.GraphicDefNodeType.REGION, regionPropertyMap_);
        if (region == null) {
            LOGGER.debug("Region:" + id + "not exist in :" + getId());
        }

        return region;
    }

    /**
     * Accessor for a child IRegionShapeBase. The region can be embedded in an
     * other IRegion. If the region does not exist, null is returned.
     * 
     * @param id
     *            IRegion Id
     * @return the IRegion, or null if it cannot be found
     */
    public final IRegion getRegion(String id) {
        Region region = (Region) searchNode(id,
                IGraphicDefNode.GraphicDefNodeType.REGION, regionPropertyMap_);
        if (region == null) {
            LOGGER.debug("Region:" + id + "not exist in :" + getId());
        }
        return region;
    }

    /*
     * Accessor for a child GraphicObject using the HashMap key.
     */
    final RegionPropertyBase getChild(GraphicDefNodeType type, String defId,
            int index) {
        // The key must have the same layout as getKey(): type, definition id and index joined by
        // '|'.
        return (RegionPropertyBase) hm_
                .get(type.toString() + "|" + defId + "|" + index);
    }

    /**
     * Private method to search recursively for a particular child.
     */
    private RegionPropertyBase searchNode(String id,
            GraphicDefNodeType nodeType, HashMap map) {

        // A null id is rejected even when this node has no children.
        if (id == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (map == null) {
            return null;
        }

        RegionPropertyBase node = null;

        // Direct children are keyed by their full id, so an exact hit is found without iterating.
        node = (RegionPropertyBase) map.get(id);
        if (node != null) {
            return node;
        }

        Iterator it = map.values().iterator();
        while (it.hasNext() && node == null) {
            RegionPropertyBase n = (RegionPropertyBase) it.next();

            if (n.getDef().getNodeType() != nodeType) {
                continue;
            }

            // Only a child whose id is a prefix of the wanted id can hold it deeper down, which
            // prunes the recursion. A prefix match may still come back null; the loop then keeps
            // trying siblings.
            if (id.equals(n.getId())) {
                node = n;
                break;
            } else if (id.startsWith(n.getId())) {
                node = searchNode(id, nodeType, n.regionPropertyMap_);
            }
        }

        return node;
    }

    /**
     * Private method to search recursively for a particular child.
     */
    private RegionPropertyBase searchNode(String defId, int index,
            GraphicDefNodeType nodeType, HashMap map) {

        if (map == null) {
            return null;
        }

        if (defId == null) {
            throw new IllegalArgumentException("def is null");
        }

        // -1 means no index; values below it are rejected, but only when a child map exists, since
        // the null check comes first.
        if (index < -1) {
            throw new IllegalArgumentException("index >= -1");
        }

        RegionPropertyBase node = null;

        Iterator it = map.values().iterator();
        while (it.hasNext() && node == null) {
            RegionPropertyBase n = (RegionPropertyBase) it.next();

            if (n.getDef().getNodeType() != nodeType) {
                continue;
            }

            if (defId.equals(n.defNode_.getId()) && index == n.index_) {
                node = n;
                break;
            } else if (defId.startsWith(n.defNode_.getId())) {
                node = searchNode(defId, index, nodeType, n.regionPropertyMap_);
            }
        }

        return node;
    }

    /**
     * Get the order index of this node, marking its position in an array.
     * 
     * @return order index.
     */
    public final int getIndex() {
        return index_;
    }

    /**
     * Returns the graphic of this property.
     */
    final Graphic getGraphic() {
        return graphic_;
    }

    abstract public void notifyPropertyChange(Region node, PropertyDef pdef,
            VisuObject value);

    public boolean isDynamic() {
        boolean bArray = false;

        // A node with an index is an array element; a node without one is dynamic only when its
        // same-typed parent is, recursing up the path. The cast assumes such a parent is a
        // RegionPropertyBase.
        if (index_ >= 0) {
            bArray = true;
        } else {

            if (parent_.getDef().getNodeType() == getDef().getNodeType()) {
                if (((RegionPropertyBase) parent_).isDynamic()) {
                    bArray = true;
                }
            }
        }

        return bArray;
    }

    /**
     * Add a Property to this set. You should then use the IProperty interface
     * to set its value.
     * 
     * @param pdef
     *            Property definition, must be contained in this node's
     *            definition
     * @param index
     *            index of the property, -1 for none
     * @return Property (IProperty), or null if the property is not available.
     *         Invalid definition or index throws an exception.
     */
    Property addProperty(PropertyDef pdef, int index) {

        Property prop = null;

        // The definition must belong to this node's definition, and the index must be -1 or more;
        // both are checked before any child is created.
        if (!defNode_.contains(pdef)) {
            throw new IllegalArgumentException(
                    "Invalid property definition to add property : " + pdef);
        }

        if (index < -1) {
            throw new IllegalArgumentException("index should be >= -1");
        }

        // Can return null when the property definition is NOTAVAILABLE.
        prop = (Property) addChild(pdef, index);
        return prop;

    }

    /**
     * Create a Region Node (property/region) based on the def and add it to
     * this node. Properties that are not available are not created.
     */
    final RegionPropertyBase addChild(GraphicDefNode def, int index) {

        RegionPropertyBase node = null;

        if (def.getNodeType() == IGraphicDefNode.GraphicDefNodeType.PROPERTY) {
            PropertyDef propDef = (PropertyDef) def;

            // Properties marked NOTAVAILABLE are never instantiated, so no node is returned or
            // indexed for them.
            if (propDef.getVisibility() != PropertyDefVisibilityType.NOTAVAILABLE) {
                node = (RegionPropertyBase) new Property(this, propDef,
                        index, graphic_);
            }
        } else {
            node = (RegionPropertyBase) new Region(this, (RegionDef) def, index,
                    graphic_);
        }

        // Both maps must be updated together: regionPropertyMap_ by id for tree searches, hm_ by
        // key for getChild(type, defId, index). Adding the same id or key again replaces the
        // earlier node.
        if (node != null) {
            regionPropertyMap_.put(node.getId(), node);
            hm_.put(node.getKey(), node);
        }

        return node;
    }

    /**
     * Remove a Property based on its def
     */
    final void removeElement(GraphicDefNode def, int index) {
        // Removes only from this node's direct children, and from both maps so they stay in step.
        RegionPropertyBase property = getChild(def, index);
        if (property != null) {
            if (regionPropertyMap_ != null) {
                regionPropertyMap_.remove(property.getId());
                hm_.remove(property.getKey());
            }
        }
    }

    /**
     * Remove all region and properties associated to this node
     */
    final void removeAllElements() {

        // hm_ is cleared before the null check because it always exists, while the child map may
        // be null.
        hm_.clear();

        if (regionPropertyMap_ == null) {
            return;
        }

        regionPropertyMap_.clear();

    }

    /**
     * Produces e.g. "PROPERTY|defId|-1"; the layout must stay in line with getChild(type, defId,
     * index).
     */
    final String getKey() {
        return getDef().getNodeType().toString() + '|' + defNode_.getId() + '|'
                + index_;
    }

    public abstract void restoreDefaultSettings();

}

/*
 * Builds a settings tree that mirrors a Region and its child regions and properties, keeping only
 * the branches that matter for one visibility. The constructor fills the child vector at once
 * through updateChilds, and each nested RegionTree builds its own subtree in turn. update
 * refreshes the stored value and then rebuilds the children. getAllChildren builds a separate,
 * less filtered list without touching the child vector.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.graphic.IGraphicDefNode.GraphicDefNodeType;

import java.util.ArrayList;

/**
 * This class represents a region and its children.
 * 
 */
public class RegionTree extends SettingsTree {

    /**
     * Region
     */
    private Region region_;

    /**
     * Creates a new RegionTree object.
     * 
     * @param region
     *            Region instance
     * @param parent
     *            RegionTree parent
     * @param visibility
     *            Visibility
     */
    RegionTree(Region region, SettingsTree parent,
            PropertyDefVisibilityType visibility) {
        // region_ must be assigned before updateChilds runs, because updateChilds reads the
        // region's value and children through it.
        super(region.getRegionDef(), parent, region.getValue(), visibility);

        region_ = region;
        updateChilds();
    }

    /**
     * Gets the region.
     * 
     * @return IRegion instance
     */
    public IRegion getRegion() {
        return region_;
    }

    /**
     * Add a child (RegionTree) for a region if it contains children with the
     * given visibility.
     * 
     * @param region
     *            IRegion
     * @param visibility
     *            Visibility
     */
    private void addChild(IRegion region, PropertyDefVisibilityType visibility) {

        // A child region is skipped entirely unless its definition holds something with this
        // visibility. Its RegionTree constructor then builds the whole nested subtree at once.
        if (region.getRegionDef().containsChildWithVisibility(visibility)) {
            RegionTree childTree = new RegionTree((Region) region, this,
                    visibility);
            getChildVector().add(childTree);
        }
    }

    /**
     * Update this RegionTree.
     */
    public void update() {
        // The value is updated first because updateChilds checks it. The old children are cleared
        // before the rebuild so that none appear twice.
        updateValue(region_.getValue());
        cleanChilds();
        updateChilds();
    }

    /**
     * Update childs.
     */
    private void updateChilds() {
        // Children are built only when the region's value equals VisuBool.TRUE. Any other value
        // leaves the tree with no children.
        if (region_.getValue().equals(VisuBool.TRUE)) {
            // get all childrens
            IGraphicNode[] childrens = region_.getChildren();

            for (int i = 0; i < childrens.length; i++) {

                if (childrens[i].getDef().getNodeType() == GraphicDefNodeType.REGION) {
                    Region subReg = (Region) childrens[i];
                    addChild(subReg, getVisibility());

                } else if (childrens[i].getDef().getNodeType() == GraphicDefNodeType.PROPERTY) {
                	Property subProp = (Property) childrens[i];

                    // A property is kept if its own visibility matches, or if it only holds a
                    // child that matches.
                    if
                    (subProp.getPropertyDef().getVisibility() == getVisibility() 
                            || subProp.getPropertyDef().containsChildWithVisibility(getVisibility()))
                    {
                        PropertyTree pt = new PropertyTree(subProp, this,
                                getVisibility());
                        getChildVector().add(pt);
                    }

                } else {
                    // Only region and property nodes are expected here, and any other node type
                    // aborts the build.
                    throw new VisualizationInternalException("Invalid Tree");
                }
            }
        }
    }

    /**
     * Returns children
     * 
     * @return ArrayList
     */
    public ArrayList getAllChildren() {
        // Unlike updateChilds, this ignores the region's TRUE value and adds every child region
        // without checking visibility. It also returns a new list without adding to the child
        // vector. Each call builds fresh RegionTree objects, and every one of them builds its
        // whole subtree.
        ArrayList children = new ArrayList();
        IRegion region = getRegion();
        // create childs
        IGraphicNode[] childrens = region.getChildren();

        for (int i = 0; i < childrens.length; i++) {

            if (childrens[i].getDef().getNodeType() == GraphicDefNodeType.REGION) {
                Region subReg = (Region) childrens[i];
                RegionTree rt = new RegionTree(subReg, this, getVisibility());
                children.add(rt);

            } else if (childrens[i].getDef().getNodeType() == GraphicDefNodeType.PROPERTY) {
            	Property subProp = (Property) childrens[i];

                if
                (subProp.getPropertyDef().getVisibility() == getVisibility() 
                        || subProp.getPropertyDef().containsChildWithVisibility(getVisibility()))
                {
                    PropertyTree pt = new PropertyTree(subProp, this,
                            getVisibility());
                    children.add(pt);
                }
            }
        }

        return children;
    }
}

/*
 * Builds a settings tree node for one Property and, recursively, nodes for its sub-properties. The
 * constructor passes the property's definition and current value to SettingsTree, then
 * updateChilds creates a child PropertyTree for each eligible sub-property, and each child builds
 * its own children the same way. Which sub-properties qualify depends on the current value and on
 * visibility, and update() rebuilds the child list from scratch.
 */
package com.torvevia.visualization.graphic;

public class PropertyTree extends SettingsTree {

    private Property property_;

    PropertyTree(Property property, SettingsTree parent, PropertyDefVisibilityType visibility) {
        super(property.getPropertyDef(), parent, property.getPropertyValue(), visibility);
        property_ = property;

        // The whole subtree is built eagerly, because each child's constructor runs this same
        // step.
        updateChilds();
    }

    public void update() {
        // The value is refreshed first because updateChilds reads it, and the old children are
        // removed before the rebuild so none remain twice.
        updateValue(property_.getPropertyValue());
        cleanChilds();
        updateChilds();
    }

    private void updateChilds() {
        // add child if necessary
        VisuObject val = getValue();

        IProperty[] props = null;
        // A STATE value shows only the sub-properties its definition lists for the selected state
        // id.
        if (val.getType() == VisuObjectType.STATE) {
            VisuState vs = (VisuState) val;
            PropertyDef[] subProps = ((PropertyDef) getDefinition()).getProperties(vs.getId());
            props = new IProperty[subProps.length];
            for (int i = 0; i < subProps.length; ++i) {
                props[i] = property_.getProperty(subProps[i].getId());
            }
        } else if (val.getType() == VisuObjectType.BOOL) {
            VisuBool vb = (VisuBool) val;
            // A BOOL value shows children only when true; false leaves props null, and addChild
            // then adds nothing.
            if (vb.equals(VisuBool.TRUE)) { // allow childs
                props = property_.getProperties();
            }
        } else {
            // Any other kind shows all sub-properties.
            props = property_.getProperties();
        }

        addChild(props, getVisibility());
    }

    private void addChild(IProperty[] properties, PropertyDefVisibilityType visibility) {
        if (properties == null)
            return;

        IProperty property;
        PropertyTree child;
        for (int i = 0; i < properties.length; i++) {
            property = properties[i];
            // A property is kept when its definition has this node's visibility or
            // containsChildWithVisibility reports that visibility.
            if (property.getPropertyDef().containsChildWithVisibility(visibility)
                    || property.getPropertyDef().getVisibility() == visibility) {
                // Each element must be a Property for this cast, and the same visibility is passed
                // down, so one visibility level filters the whole tree.
                child = new PropertyTree((Property) property, this, visibility);
                this.getChildVector().add(child);
            }
        }
    }

    public IProperty getProperty() {
        return property_;
    }

}

package com.torvevia.visualization.graphic;

import java.util.Enumeration;
import java.util.Vector;

/**
 * SettingsTree defnition
 */
public abstract class SettingsTree {
    private GraphicDefNode definition_;
    private VisuObject value_;
    /**
     * The Vector of children is exposed to subclasses through getChildVector, and getChilds
     * enumerates the same live Vector.
     */
    private Vector childs_ = new Vector();
    private SettingsTree parent_;
    private PropertyDefVisibilityType visibility_;

    /**
     * protected constructor
     * 
     * @param def : the graphic def of the node
     * @param parent : the parent
     * @param value : the value of the node
     * @param visibility : the Type of visibility
     */
    protected SettingsTree(GraphicDefNode def, SettingsTree parent, VisuObject value, PropertyDefVisibilityType visibility) {
        // Fields are stored as given; parent is null for a root.
        this.definition_ = def;
        this.parent_ = parent;
        this.value_ = value;
        this.visibility_ = visibility;
    }

    /**
     * Method getDefinition.
     * @return GraphicDefNode
     */
    public final GraphicDefNode getDefinition() {
        return this.definition_;
    }

    /**
     * Method getValue.
     * @return VisuObject
     */
    public final VisuObject getValue() {
        return this.value_;
    }

    /**
     * Method getChilds.
     * @return Enumeration
     */
    public final Enumeration getChilds() {
        // The Enumeration reads the live Vector, so subclasses clearing or filling children during
        // enumeration affect what it returns.
        return this.childs_.elements();
    }

    /**
     * Method getChildsSize.
     * @return int
     */
    public final int getChildsSize() {
        return this.childs_.size();
    }

	 /**
	  * Method getParent.
	  * @return SettingsTree
	  */
	 public final SettingsTree getParent() {
	     return this.parent_;
	 }

	 /**
	  * Method isLeaf.
	  * @return boolean
	  */
	 public final boolean isLeaf() {
	     // A node is a leaf only while it has no children, so cleanChilds turns any node into a
	     // leaf until update refills it.
	     return this.childs_.isEmpty();
	 }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Throws NullPointerException if the definition is null.
        return "definition : " + this.getDefinition().getName();
    }

    //**********************************************
    //protected methods
    //*********************************************

    /**
     * Method getChildVector.
     * @return the childs vector
     */
    protected final Vector getChildVector() {
        return this.childs_;
    }

    //**********************************************
    //abstract methods
    //*********************************************

    /**
     * Method update.
     */
    public abstract void update();

    //**********************************************
    //final methods
    //*********************************************

    /**
     * Method updateValue.
     * @param vo : the VisuObject to set
     */
    protected final void updateValue(VisuObject vo) {
        // Replaces the value without notifying any listener; subclasses call this from update.
        this.value_ = vo;
    }

    /**
     * Method cleanChilds.
     */
    protected final void cleanChilds() {
        this.childs_.removeAllElements();
    }

	/**
	 * Method getVisibility. 
	 * @return the visibility of the property
	 */
	protected final PropertyDefVisibilityType getVisibility() {
		return this.visibility_;
	}

}

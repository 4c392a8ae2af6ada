/*
 * Describes one legend group: an id fixed at construction, a path of string items kept in the
 * order added, and a color that stays null until setColor is called.
 */
package com.torvevia.visualization.dataexchange;

import com.torvevia.visualization.graphic.VisuColor;

import java.util.ArrayList;

/**
 * Legend Group
 */
public class LegendGroup {

	private ArrayList path_;

	/**
	 * Color
	 */
	private VisuColor color_;
	
	/**
	 * Id.
	 */
	private int id_;
	
	
	/**
	 * Constructor
	 */
	public LegendGroup(int id)
	{
		path_ = new ArrayList();
		id_ = id;
		color_ = null;
	}
	
	/**
	 * Constructor
	 */
	public LegendGroup(ArrayList path, int id)
	{
		// The given list is kept, not copied, so later changes to it show in getPath; getPath
		// throws ArrayStoreException if the list holds anything but Strings.
		path_ = path;
		id_ = id;
		color_ = null;
	}
	
	/**
	 * Adds one pathItem
	 */
	public void addPathItem(String pathItem)
	{
		path_.add(pathItem);
	}
	
	/**
	 * Returns the path.
	 */
	public String[] getPath()
	{
		return (String[])(path_.toArray(new String[path_.size()]));
	}

	/**
	 * Returns the ID.
	 */
	public int getId()
	{
		return id_;
	}

	public VisuColor getColor()
	{
		return color_;
	}

	public void setColor(VisuColor  color)
	{
		color_ = color;
	}

}

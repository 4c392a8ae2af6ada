package com.dranetor.reports.queryengine.driver;

import java.util.ArrayList;
import java.util.List;

/**
 * A named node that links to another node and holds a list of children.
 * 
 */
public class QueryNode
{
	/**
	 * All fields are public and mutable. The children list starts empty rather than null.
	 */
	public String name = null;
	public QueryNode next = null;
	public List children = new ArrayList();
}

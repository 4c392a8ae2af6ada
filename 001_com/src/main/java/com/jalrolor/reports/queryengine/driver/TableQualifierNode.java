/*
 * Tree node holding a name, a parent link and a list of children; a new node has a null name and
 * parent and an empty list.
 */
package com.jalrolor.reports.queryengine.driver;

import java.util.ArrayList;
import java.util.List;

public class TableQualifierNode
{
    public String name;
    public TableQualifierNode parent;
    public List children;
    
    public TableQualifierNode() {
        this.name = null;
        this.parent = null;
        this.children = new ArrayList();
    }
}

/*
 * Mutable tree node with a name, a parent link and a list of children; nothing here keeps parent
 * and child links in step.
 */
package com.dranetor.reports.queryengine.driver;

import java.util.ArrayList;
import java.util.List;

public class TableQualifierNode {

     public String name = null;
     public TableQualifierNode parent = null;
     public List<TableQualifierNode> children = new ArrayList<TableQualifierNode>();

}

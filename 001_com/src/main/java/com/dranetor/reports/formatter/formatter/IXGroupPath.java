package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.GroupPath;

import java.util.List;

/**
 * An <code>IXGroupPath</code> represents an external group path whose group
 * values are described using group names. Each path refers to a unique group
 * in the DataEngine.
 */
public interface IXGroupPath
{
   /**
    * Gets the depth of this path.
    * A list of: Marketing -&gt; Northeast -&gt; Boston has a depth of 3 meaning it
    * is grouped by three levels.
    * 
    * @return the depth of this path.
    */
   public int getDepth(); 
   
   /**
    * Gets the internal <code>GroupPath</code> if this <code>IXGroupPath</code> was created
    * based on it. 
    * 
    * @return <code>GroupPath</code>
    */
   public GroupPath getOriginalData();
   
   /**
    * Gets the group names for this <code>IXGroupPath</code>.
    * 
    * @return <code>List</code>
    */
   public List<String> getGroupNames();

   /**
    * Gets the parent of this group path.
    * For example, getParent() on "Marketing -&gt; Northeast -&gt; Boston" returns 
    * an IXGroupPath containing "Marketing -&gt;Northeast".
    * 
    * @return parent node or <code>null</code> if <code>getDepth==0</code>.
    */
   public IXGroupPath getParent();

   /**
    * Gets the n'th node of the path, or the leaf node if there are
    * less levels. So if the path has 3 levels we can call
    * getAncestor(1) and get the level-1 node.
    * 
    * @param level group level of the ancestor to get. Level 0 is the first level. 
    * @return <code>IXGroupPath</code>
    */
   public IXGroupPath getAncestor(int level);
}

package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The group tree node implementation used by the FCM. This class acts as an adapter for a report context node from the DE.
 * @see IFCMGroupTreeNode
 */
class GroupTreeNode implements IFCMGroupTreeNode, IFCMGroupInfo {

    /** The DE context */
    private final IReportContextNode contextNode;


	/** The node's children. null if the children have not yet been retrieved */
    private List<IFCMGroupTreeNode> children;
	/**
	 * Passed unchanged to every node created from this one, so related nodes compare equal.
	 */
	private final IFetchContextNode fetchContext;

	/**
	 * Creates a new GroupTreeNode
	 * @param node this node's DE context
	 * @param fetchContext the group's fetching context
	 */
    public GroupTreeNode(IReportContextNode node, IFetchContextNode fetchContext) {
    	assert node != null;
    	assert fetchContext != null;
    	
        this.contextNode = node;
        this.fetchContext = fetchContext;
    }

    /**
     * A node at level 0 or -1 is a direct child. When this node is itself in a hierarchy (level 0
     * or more), its subgroups from the container's flat list are added as well.
     */
    public List<IFCMGroupTreeNode> getChildren() {
    	// Trying to use the model properly, we don't return recursively the children. That's why we look
    	// for all the children, by looking at all the descendants looking for the ones that are at the next level.
    	List<IFCMGroupTreeNode> children = new ArrayList<IFCMGroupTreeNode>();
    	for (IFCMGroupTreeNode child : getAllNodes()) {    		
    		int levelInHierarchy = ((GroupTreeNode) child).getLevelInHierarchy();
			if(levelInHierarchy == 0 || levelInHierarchy == -1) {
				children.add(child);
			} 
    	}
    	
    	if (getLevelInHierarchy() >= 0) {
    		children.addAll(getSubgroups());
    	}
		return children;
    }

	/**
	 * Returns the subgroups of this node.
	 * @return the group's subgroups
	 */
	private List<IFCMGroupTreeNode> getSubgroups() {
		List<IFCMGroupTreeNode> list = new ArrayList<IFCMGroupTreeNode>();
		// Subgroups sit after this node in the container's flat list, in order.
		List<IFCMGroupTreeNode> allNodes = ((GroupTreeNode) getContainerNode()).getAllNodes();
		assert allNodes.contains(this);
		int index = allNodes.indexOf(this);
		int limit = allNodes.size();
		int levelInHierarchy = getLevelInHierarchy();
		// Collects nodes one level deeper and stops at the first node at this level or higher,
		// which ends the subtree.
		while (index < limit - 1) {
			index++;
			GroupTreeNode node = (GroupTreeNode) allNodes.get(index);
			int childLevelInHierarchy = node.getLevelInHierarchy();
			if (childLevelInHierarchy == levelInHierarchy + 1) {
				list.add(allNodes.get(index));
			} else if (childLevelInHierarchy <= levelInHierarchy) {
				break;
			}
		}
		
		return list;
	}

	/**
	 * Returns all the nodes below this node.
	 * @return all the nodes below this node.
	 */
	private List<IFCMGroupTreeNode> getAllNodes() {
		try {
			// Children are built once and cached; later structure changes are not seen.
			if (children == null) {
				children = new ArrayList<IFCMGroupTreeNode>();
				
				int numChildren = contextNode.getChildCount();
				for (int i=0;i<numChildren;i++) {
					children.add(new GroupTreeNode(contextNode.getChild(i), fetchContext));
				}
			}
			
			return children;
		} catch (CrystalException e) {
			// Checked data-engine failures are rethrown unchecked because the interface declares
			// none.
			throw new RuntimeException(e);
		}
	}

    public IFCMGroupInfo getGroupInfo() {
        return this;
    }

    public int getGroupLevel() {
        return contextNode.getGroupPath().getGroupLevel();
    }

    public com.dranetor.reports.common.GroupPath getGroupPath() {
        return contextNode.getGroupPath();
    }

    public String getGroupName() throws FieldFetchException {
		StringValue n = this.contextNode.getGroupValue();
		// A missing group name is returned as "".
		return n == null ? "" : n.getString(); //$NON-NLS-1$
    }

    public int getLevelInHierarchy() {
		try {
			return this.contextNode.getHierarchyInfo().getLevel();
		} catch (DataEngineException e) {
			throw new RuntimeException(e);
		}
    }

    public String getGroupNamePath() throws FieldFetchException {        
		return contextNode.getPath();
    }

    /**
     * Nodes at hierarchy level above 0 have a parent group in the same flat list; the rest belong
     * to the container node.
     */
    public IFCMGroupTreeNode getParent() {
    	assert this.contextNode != null;    	
    	if (getLevelInHierarchy() > 0) {
    		return findParentGroup();
    	} else {
    		return getContainerNode();
    	}
    }

	/**
	 * @return the node that contains this group.
	 */
	private IFCMGroupTreeNode getContainerNode() {
		IReportContextNode groupContextNode; 
		try {
			groupContextNode = this.contextNode.getParent();
		} catch (DataEngineException e) {
			throw new IllegalStateException(e);
		}
		return new GroupTreeNode(groupContextNode, fetchContext);
	}

	/**
	 * @return the immediate parent group of this group.
	 */
	private IFCMGroupTreeNode findParentGroup() {
		List<IFCMGroupTreeNode> allNodes = ((GroupTreeNode) getContainerNode()).getAllNodes();
		// Walks backwards to the nearest earlier node with a lower level. This assumes this node
		// is in the list and that such a node exists; otherwise the index goes out of range.
		int index = allNodes.indexOf(this) - 1;
		int levelInHierarchy = getLevelInHierarchy();
		while(((GroupTreeNode) allNodes.get(index)).getLevelInHierarchy() >= levelInHierarchy) {
			index--;
		}
		return allNodes.get(index);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (obj instanceof GroupTreeNode) {
			GroupTreeNode n = (GroupTreeNode) obj;
			// Equality needs both the same fetch context and the same context node; hashCode uses
			// the same two fields.
			return this.fetchContext.equals(n.fetchContext) && this.contextNode.equals(n.contextNode);
		}
		else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.fetchContext.hashCode();
		result = 37 * result + this.contextNode.hashCode();
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		try {
			return getGroupName();
		}
		catch (CrystalRuntimeException e) {
			// Name lookup is not expected to fail here; in that case an empty string is returned.
			assert false;
			return ""; //$NON-NLS-1$
		}
	}

}

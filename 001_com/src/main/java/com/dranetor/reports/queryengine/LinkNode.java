package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

/**
 * Represents a node in the Link Tree. Each side of the node (from/to) is
 * either a field, a literal value or a subtree.
 */
public class LinkNode extends QEBase implements ILinkNode, IQEPersist  {
	private LinkOperator operator = LinkOperator.unknown;
	private IDatabaseField fromField = null;
	private IDatabaseField toField = null;
	private CrystalValue fromValue = null;
	private CrystalValue toValue = null;
	private ILinkNode fromSubtree = null;
	private ILinkNode toSubtree = null;

	// flag to help get the tables from the Link Tree
	private boolean fromVisited = false;
	private boolean toVisited = false;

	/**
	 * Converts a link tree into its query definition form.
	 * @param node
	 */
	static public com.torvevia.reports.jdbinterface.querydefinition.LinkNode toQueryDefinitionNode(ILinkNode node) {
		if (node == null)
			return null;
		com.torvevia.reports.jdbinterface.querydefinition.LinkNode n2 = new com.torvevia.reports.jdbinterface.querydefinition.LinkNode();
		n2.setLinkOperator(node.getOperator());
		if (node.getLeftField() != null)
			n2.setFromField(node.getLeftField().getFieldInfo());
		if (node.getRightField() != null)
			n2.setToField(node.getRightField().getFieldInfo());
		n2.setFromValue(node.getLeftValue());
		n2.setToValue(node.getRightValue());
		n2.setFromSubtree(toQueryDefinitionNode(node.getLeftNode()));
		n2.setToSubtree(toQueryDefinitionNode(node.getRightNode()));
		return n2;
	}
	
	public LinkNode(Session session) {
		super(session);
	}
	
	@Override
	public synchronized Object clone() throws CloneNotSupportedException {
		LinkNode copy = (LinkNode) super.clone();
		if (fromSubtree != null)
			copy.fromSubtree = (LinkNode) fromSubtree.clone();
		if (toSubtree != null)
			copy.toSubtree = (LinkNode) toSubtree.clone();
		return copy;
	}
	/**
	 * @see ILinkNode#getOperator()
	 */
	@Override
	public LinkOperator getOperator() {
		return operator;
	}

	/**
	 * @see ILinkNode#setOperator(LinkOperator)
	 */
	@Override
	public void setOperator(LinkOperator o) {
		operator = o;
	}

	/**
	 * See ILinkNode#getLeftField()
	 */
	@Override
	public IDatabaseField getLeftField() {
		return fromField;
	}
	
	/**
	 * Note that this performs the side-effect of clearing the conflicting others.
	 * @see ILinkNode#setLeftField(IDatabaseField)
	 */
	@Override
	public void setLeftField(IDatabaseField f) {
		fromField = f;
		if( fromField != null ) {
			fromValue = null;
			fromSubtree = null;			
		}
	}
	
	/**
	 * See ILinkNode#getRightField()
	 */
	@Override
	public IDatabaseField getRightField() {
		return toField;
	}

	/**
	 * Note that this performs the side-effect of clearing the conflicting 
	 * others.
	 * @see ILinkNode#setRightField(IDatabaseField)
	 */
	@Override
	public void setRightField(IDatabaseField f) {
		toField = f;
		if( toField != null ) {
			toValue = null;
			toSubtree = null;			
		}
	}
	
	/**
	 * See ILinkNode#getLeftValue()
	 */
	@Override
	public CrystalValue getLeftValue() {
		return fromValue;
	}
	
	/**
	 * Note that this performs the side-effect of clearing the conflicting others.
	 * @see ILinkNode#setLeftValue(CrystalValue)
	 */
	@Override
	public void setLeftValue(CrystalValue v) {
		fromValue = v;
		if( fromValue != null ) {
			fromField = null;
			fromSubtree = null;			
		}
	}
	
	/**
	 * See ILinkNode#getRightValue()
	 */
	@Override
	public CrystalValue getRightValue() {
		return toValue;
	}

	/**
	 * Note that this performs the side-effect of clearing the conflicting 
	 * others.
	 * @see ILinkNode#setRightValue(CrystalValue)
	 */
	@Override
	public void setRightValue(CrystalValue v) {
		toValue = v;
		if( toValue != null ) {
			toField = null;
			toSubtree = null;			
		}
	}

	/**
	 * @see ILinkNode#getLeftNode()
	 */
	@Override
	public ILinkNode getLeftNode() {
		return fromSubtree;
	}
	
	/**
	 * Note that this performs the side-effect of clearing the conflicting
	 * others.
	 * @see ILinkNode#setLeftNode(ILinkNode)
	 */
	@Override
	public void setLeftNode(ILinkNode n) {
		fromSubtree = n;
		if( fromSubtree != null ) {
			fromField = null;
			fromValue = null;			
		}
	}
	
	/**
	 * See ILinkNode#getRightNode()
	 */
	@Override
	public ILinkNode getRightNode() {
		return toSubtree;
	}
	
	/**
	 * Note that this performs the side-effect of clearing the conflicting others.
	 * @see ILinkNode#setRightNode(ILinkNode)
	 */
	@Override
	public void setRightNode(ILinkNode n) {
		toSubtree = n;
		if( toSubtree != null ) {
			toField = null;
			toValue = null;			
		}
	}

	/**
	 * See ILinkNode#getLeftOperandType()
	 */
	@Override
	public LinkOperandType getLeftOperandType() {
		if( fromField != null )
			return LinkOperandType.field;
		if( fromValue != null )
			return LinkOperandType.literal;
		if( fromSubtree != null )
			return LinkOperandType.subtree;
		return LinkOperandType.undefined;
	}

	/**
	 * @see ILinkNode#getRightOperandType()
	 */
	@Override
	public LinkOperandType getRightOperandType() {
		if( toField != null )
			return LinkOperandType.field;
		if( toValue != null )
			return LinkOperandType.literal;
		if( toSubtree != null )
			return LinkOperandType.subtree;
		return LinkOperandType.undefined;
	}


	//-------------------------------------------------------------------------
	// The remaining section is used to produce a link list or a table list from 
	// the Link Tree. They are not really part of the interface, but rather a utility.
	//-------------------------------------------------------------------------

	/**
	 * Collect all left fields references in node recursively into list.
	 * Only field operands are added; literals are skipped.
	 * @param node link node to start from.
	 * @param list list to insert all left fields into.
	 * @throws QueryEngineException 
	 */
	public static void collectFromFields(ILinkNode node, List<IDatabaseField> list) throws QueryEngineException {
		LinkOperandType t = node.getLeftOperandType();
		if( t == LinkOperandType.field ) {
			IDatabaseField f = node.getLeftField();
			if( f != null && !list.contains(f) )
				list.add(f);
		}
		if( t == LinkOperandType.subtree ) {
			ILinkNode n = node.getLeftNode();
			if( n != null ) {
				collectFromFields(n, list);
			}
		}
		t = node.getRightOperandType();
		if( t == LinkOperandType.subtree ) {
			ILinkNode n = node.getRightNode();
			if( n != null ) {
				collectFromFields(n, list);
			}
		}
	}

	/**
	 * Collect all right fields references in node recursively into list.
	 * Only field operands are added; literals are skipped.
	 * @param node link node to start from.
	 * @param list list to insert all right fields into.
	 * @throws QueryEngineException 
	 */
	public static void collectToFields(ILinkNode node, List<IDatabaseField> list) throws QueryEngineException {
		LinkOperandType t = node.getRightOperandType();
		if( t == LinkOperandType.field ) {
			IDatabaseField f = node.getRightField();
			if( f != null && !list.contains(f) )
				list.add(f);
		}
		if( t == LinkOperandType.subtree ) {
			ILinkNode n = node.getRightNode();
			if( n != null ) {
				collectToFields(n, list);
			}
		}
		t = node.getLeftOperandType();
		if( t == LinkOperandType.subtree ) {
			ILinkNode n = node.getLeftNode();
			if( n != null ) {
				collectToFields(n, list);
			}
		}
	}

	/**
	 * Adds all left tables in a depth-first traversal visiting each node once
	 * @param node (LinkNode) The node to start from
	 * @param set Collection in which tables are collected
	 * @throws QueryEngineException
	 */
	public static void addFromTables(ILinkNode node, SortedSet<ITable> set) throws QueryEngineException {
		CrystalAssert.ASSERT(node!=null);
		((LinkNode) node).addTables(SideOfNode.fromSide, set);
	}

	/**
	 * Adds all right tables in a depth-first traversal visiting each node once
	 * @param node (LinkNode) The node to start from
	 * @param set Collection in which tables are collected
	 * @throws QueryEngineException
	 */
	public static void addToTables(ILinkNode node, SortedSet<ITable> set) throws QueryEngineException {
		CrystalAssert.ASSERT(node!=null);
		((LinkNode) node).addTables(SideOfNode.toSide, set);
	}

	/**
	 * Adds all left/right tables in a depth-first traversal visiting each node
	 * once
	 * @param side side we are on, from or to
	 * @param coll Collection in which tables are collected
	 * @throws QueryEngineException
	 */
	private void addTables(SideOfNode side, Collection<ITable> coll) throws QueryEngineException {
		ITable tbl = getTable(side);
		while (tbl != null) {
			coll.add(tbl);
			tbl = getTableOnSide(side);		
		}
	}
    
	/**
	 * Reset visited flags.
	 */
	private void resetVisited() {
		fromVisited = false;
		toVisited = false;
		// recursive descend left/right subtrees
		if (this.getLeftOperandType() == LinkOperandType.subtree) {
			((LinkNode) this.getLeftNode()).resetVisited();
		}
		if (this.getRightOperandType() == LinkOperandType.subtree) {
			((LinkNode) this.getRightNode()).resetVisited();
		}	
	}

	/**
	 * Resets the visited flags and returns the first table on the given side
	 * at the leafs of the subtree
	 * @param side side we are interested in; if side is null, both sides are returned
	 * @throws QueryEngineException
	 */
	@Override
	public ITable getTable(SideOfNode side) throws QueryEngineException {
		resetVisited();
		return getTableOnSide(side);
	}

	/**
	 * Return the next Table on the given side that has not been visited yet,
	 * at the leafs of the subtree
	 * @param side side we are interested in; if side is null, both sides are returned
	 * @throws QueryEngineException
	 */
	@Override
	public ITable getTableOnSide(SideOfNode side) throws QueryEngineException {
		ITable table = null;
		// check left				
		if (!fromVisited) {
			LinkOperandType t = this.getLeftOperandType();
			if ( t == LinkOperandType.field) {
				fromVisited = true;
				if (side != SideOfNode.toSide) return this.getLeftField().getTable();			
			}
			else if (t == LinkOperandType.literal) {
				fromVisited = true;								
			}
			else {
				// subtree operand
				ILinkNode leftSubTree = this.getLeftNode();
				if (leftSubTree == null) {
					throw new QueryEngineException("JRC00000772", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}
				else {
				table = ((LinkNode)leftSubTree).getTableOnSide(side);
					if (table != null) return table;
				}
				fromVisited = true;
			}
		}
		// check right
		if (!toVisited) {
			LinkOperandType t = this.getRightOperandType();
			if ( t == LinkOperandType.field) {
				toVisited = true;
				if (side != SideOfNode.fromSide) return this.getRightField().getTable();	
			}
			else if (t == LinkOperandType.literal) {
				toVisited = true;
			}
			else {
				// subtree operand
				ILinkNode rightSubTree = this.getRightNode();
				if (rightSubTree == null) {
					throw new QueryEngineException("JRC00000773", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}
				else {
					table = ((LinkNode)rightSubTree).getTableOnSide(side);
					if (table != null) return table;
				}
				toVisited = true;
			}
		}
		return null;
	}

	//
	// QE state save/load.
	//
	@Override
	public void save(Object o) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)o;
		List<IQEPersist> children = new ArrayList<IQEPersist>();
		if (fromField != null) {
			children.add((DatabaseField)fromField);
		}
		if (toField != null) {
			children.add((DatabaseField)toField);
		}
		if (fromSubtree != null) {
			children.add((LinkNode)fromSubtree);
		}
		if (toSubtree != null) {
			children.add((LinkNode)toSubtree);
		}
		// Always need an ID for each node.
		saveState.addObject(this);	
		
		saveState.addDependencies(this, children);		
	}
	
	@Override
	public void load(Object o) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)o;
		IOutputRecordArchive c = saveState.getArchive();
		
		c.startRecord(QEFileFormat.LINK_NODE, 2304, 4, saveState.getId(this));
			c.storeEnum("linkOperator", operator.value(), saveState.getLinkOperatorNames());
			if (fromField == null) {
				c.storeInt32("FromField", 0);
			}
			else {
				// FromField should always be an IQEPersist.
				if (!(fromField instanceof IQEPersist)) {
					throw new SaveLoadException("JRC00003085", "", 
						QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
				}
				int fromfieldID = saveState.getId(fromField);
				c.storeInt32("FromField", fromfieldID);
			}
			c.storeBoolean("fromSubtree", fromSubtree != null);
			if (fromSubtree instanceof LinkNode) {
				((LinkNode)fromSubtree).load(o);
			}
			c.storeValue("fromValue", fromValue, saveState);
			c.storeBoolean("fromVisited", fromVisited);
			if (toField == null) {
				c.storeInt32("ToField", 0);
			}
			else {
				// ToField should always be an IQEPersist.
				if (!(toField instanceof IQEPersist)) {
					throw new SaveLoadException("JRC00003086", "", 
						QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
				}
				int tofieldID = saveState.getId(toField);
				c.storeInt32("ToField", tofieldID);
			}
			c.storeBoolean("toSubtree", toSubtree != null);
			if (toSubtree instanceof LinkNode) {
				((LinkNode)toSubtree).load(o);
			}
			c.storeValue("toValue", toValue, saveState);
			c.storeBoolean("toVisited", toVisited);
		c.endRecord();
	}
	
	@Override
	public boolean isDirty() {
		return persisted;
	}
	@Override
	public void setDirty(boolean dirty) {
		persisted = dirty;
	}
	protected boolean persisted = false;
	
	///
	/// Deserialization.
	/// 
	synchronized void load(LoadState loadState, IInputRecordArchive c) 
		throws SaveLoadException, ArchiveException, QueryEngineException {
		this.persisted = true;
		loadState.register(this, c.loadRecord(QEFileFormat.LINK_NODE).objectId);
		operator = LinkOperator.from_int(c.loadEnum("linkOperator", loadState.getNameToValue()));
	    int fromFieldID = c.loadInt32("fromField");
	    if (fromFieldID != 0) {
	    	fromField = (IDatabaseField)loadState.getObjectForId(fromFieldID);
	    	CrystalAssert.ASSERT(fromField != null);
	    }
	    if (c.loadBoolean("fromSubtree")) {
	    	fromSubtree = loadNode(session, loadState, c);
	    }
	    fromValue = c.loadValue("fromValue", loadState);
	    fromVisited = c.loadBoolean("fromVisited");
	    int toFieldID = c.loadInt32("toField");
	    if (toFieldID != 0) {
		    toField = (IDatabaseField)loadState.getObjectForId(toFieldID);
	    	CrystalAssert.ASSERT(toField != null);
	    }
	    if (c.loadBoolean("toSubtree")) {
	    	toSubtree = loadNode(session, loadState, c);
	    }
	    toValue = c.loadValue("toValue", loadState); 
	    toVisited = c.loadBoolean("toVisited");
	    c.skipRestOfRecord();			
	}
	
    static LinkNode loadNode(Session session, LoadState loadState, IInputRecordArchive c) 
    	throws SaveLoadException, ArchiveException, QueryEngineException {
    	LinkNode nodeLoaded = new LinkNode(session);
    	nodeLoaded.load(loadState, c);
    	return nodeLoaded;
    }
	

	@Override
	public void setFromOperand(Object operand) {
		fromField = operand instanceof IDatabaseField ? (IDatabaseField) operand : null;
		fromValue = operand instanceof CrystalValue ? (CrystalValue) operand : null;
		fromSubtree = operand instanceof ILinkNode ? (ILinkNode) operand : null;
	}

	@Override
	public void setToOperand(Object operand) {
		toField = operand instanceof IDatabaseField ? (IDatabaseField) operand : null;
		toValue = operand instanceof CrystalValue ? (CrystalValue) operand : null;
		toSubtree = operand instanceof ILinkNode ? (ILinkNode) operand : null;
	}
}

package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.RangeInfoNodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * <code>RangeInfoNode</code> class is a basic interface that represents a particular query criteria clause in the generated
 * query, for example a fieldRange like <i> {table1.field1}=2 </i>. This interface can also represent group of criteria
 * clauses like: <i> {table1.field1}=2 AND {table2.field2}=3 </i>. This interface is the representation of records
 * selection criteria for the DBInterface.
 * </p>
 */
public class RangeInfoNode extends QEBase implements IRangeInfoNode, IQEPersist, Cloneable {
	/**
	 * The DB interface representation of this node.
	 */
	RangeInfoNodeJDB jdbNode;

	// field to hold the extra field in Range Predicate cases
	IField extraField = null; //by default we assume single operand. for ANY, ALL we will need 2

	/**
	 * The field of a field range node.
	 */
	private IField field = null;

	/**
	 * The logical childs
	 */
	private RangeInfoNodes childNodes = null;

	/**
	 * Type, operator, value and the JDB child list live in jdbNode. The field and childNodes
	 * wrappers have to be kept in step with it by hand.
	 */
	public RangeInfoNode(Session a_session) {
		super(a_session);
		jdbNode = new RangeInfoNodeJDB();
	}

	@Override
	public RangeInfoNodeJDB getJdbNode() {
		return jdbNode;
	}

	/**
	 * we call super.clone(), clone the jdbNode, and if there are any child nodes, we make a new rangeInfoNodes from the
	 * cloned jdbNode's list. Then we clone each rangeInfoNode in the original list and add the clone to the new list.
	 * 
	 * @throws CloneNotSupportedException
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so field and extraField stay shared with the original node. Only
		// the JDB node and the child wrapper list are replaced here.
		RangeInfoNode cl = (RangeInfoNode) super.clone();
		cl.jdbNode = (RangeInfoNodeJDB) this.jdbNode.clone();
		if (this.childNodes != null) {
			cl.childNodes = new RangeInfoNodes(cl.jdbNode.getChildNodes());
			// each cloned child adds its own JDB node through the wrapper list
			cl.jdbNode.getChildNodes().clear();

			for (Iterator iter = this.childNodes.iterator(); iter.hasNext();) {
				IRangeInfoNode node = (IRangeInfoNode) iter.next();
				cl.childNodes.add((RangeInfoNode) node.clone());
			}
		}
		return cl;
	}

	/*********************************************************************************************
	 * Query interface
	 ********************************************************************************************* */

	/**
	 * Returns the type of node this <code>RangeInfoNode</code> object represents. For details, see enumeration type
	 * <code>RangeNodeType</code> .
	 */
	@Override
	public RangeNodeType getNodeType() {
		return jdbNode.getNodeType();
	}

	/**
	 * Sets the type of node this <code>RangeInfoNode</code> object represents. If an attempt is made to change a node
	 * from one tpe to another while it has child nodes, an Exception will be raised. For details, see enumeration type
	 * <code>RangeNodeType</code> .
	 */
	@Override
	public void setNodeType(RangeNodeType value) throws QueryEngineException {
		// Setting the current type again does nothing, so no data is cleared.
		if (value != jdbNode.getNodeType()) {
			// A node whose children were never fetched has childNodes null, so it passes this
			// check.
			if (childNodes != null && !childNodes.isEmpty()) {
				throw new QueryEngineException(
					"JRC00000799",
					"",
					QueryEngineResources.getFactory(),
					"CannotChangeTypeOfNodeWithChildNodes");
			}

			// Switching to a field range drops the child info. Switching to any other type drops
			// the field, the operator and the value.
			if (value == RangeNodeType.fieldRange) {
				clearChildren();
			} else {
				resetFieldRange();
			}

			jdbNode.setNodeType(value);
		}
	}

	/**
	 * returns the field of this <code>RangeInfoNode</code> object represents.
	 */
	@Override
	public IField getField() throws QueryEngineException {
		return field;
	}

	/**
	 * Sets the field of this <code>RangeInfoNode</code> object represents.
	 * 
	 * @exception QueryEngineException
	 *                not a field range (nodeType <> <code>fieldRange</code>) node.
	 */
	@Override
	public void setField(IField value) throws QueryEngineException {
		if (jdbNode.getNodeType() != RangeNodeType.fieldRange) {
			throw new QueryEngineException(
				"JRC00000800",
				"",
				QueryEngineResources.getFactory(),
				"CannotSetFieldForThisNodeType");
		}
		field = value;
		// value must not be null, since getFieldInfo is called on it.
		jdbNode.setField(value.getFieldInfo());
	}

	/**
	 * returns the operator of this <code>RangeInfoNode</code> object represents.
	 */
	@Override
	public RangeOperator getOperator() {
		return jdbNode.getOperator();
	}

	/**
	 * Sets the operator of this <code>RangeInfoNode</code> object represents.
	 * 
	 * @exception QueryEngineException
	 *                not a field range (nodeType <> <code>fieldRange</code>) node.
	 */
	@Override
	public void setOperator(RangeOperator value) throws QueryEngineException {
		if (jdbNode.getNodeType() != RangeNodeType.fieldRange) {
			throw new QueryEngineException(
				"JRC00000801",
				"",
				QueryEngineResources.getFactory(),
				"CannotSetOperatorForThisNodeType");
		}

		jdbNode.setOperator(value);
	}

	/**
	 * returns the value of this <code>RangeInfoNode</code> object represents.
	 */
	@Override
	public CrystalValue getValue() {
		return jdbNode.getValue();
	}

	/**
	 * Sets the value of this <code>RangeInfoNode</code> object represents. If a field is set and its value type is known,
	 * the value is converted to that type.
	 * @exception QueryEngineException
	 *                not a field range (nodeType <> <code>fieldRange</code>) node.
	 */
	@Override
	public void setValue(CrystalValue value) throws QueryEngineException {
		if (jdbNode.getNodeType() != RangeNodeType.fieldRange) {
			throw new QueryEngineException(
				"JRC00000802",
				"",
				QueryEngineResources.getFactory(),
				"CannotSetValueForThisNodeType");
		}

		// With no field, or a field of unknown type, the value is stored as given. Otherwise it is
		// converted, so set the field before the value.
		ValueType type = ValueType.unknown;
		if (field != null) {
			type = field.getValueType();
		}

		CrystalValue value2 = (type == ValueType.unknown) ? value : DBUtils.convertValue(type, value);

		jdbNode.setValue(value2);
	}

	/*********************************************************************************************
	 * Tree manipulation
	 ********************************************************************************************* */

	/**
	 * returns a collection of children <code>RangeInfoNode</code> object, if none, return empty Collection.
	 */
	@Override
	public synchronized Collection<IRangeInfoNode> getChildren() throws QueryEngineException {
		// The wrapper list is created lazily over the JDB child list. It is synchronized so that
		// two callers cannot create two wrappers.
		if (childNodes == null) {
			childNodes = new RangeInfoNodes(jdbNode.getChildNodes());
		}
		return childNodes;
	}

	/**
	 * Adds a child to this <code>RangeInfoNode</code> object. If the object was not previously an And node type, then it will
	 * be morphed to be one, and the old node inserted into the child list.
	 */
	@Override
	public void addChild(IRangeInfoNode child) throws QueryEngineException {
		combine(RangeNodeType.and, child);
	}

	/**
	 * Combines the given node with this tree node using Or. If the object was not previously an Or node type, then it will
	 * be morphed to be one, and the old node inserted into the child list.
	 */
	@Override
	public void removeChild(IRangeInfoNode child) throws QueryEngineException {
		combine(RangeNodeType.or, child);
	}

	/*********************************************************************************************
	 * Helper methods
	 ********************************************************************************************* */

	protected void clearChildren() {
		childNodes = null;
		jdbNode.clearChildInfo();
	}

	/**
	 * Leaves no field, the equal operator and a null value.
	 */
	protected void resetFieldRange() {
		field = null;
		jdbNode.clearFieldRangeInfo();
		jdbNode.setOperator(RangeOperator.equal);
		jdbNode.setValue(null);
	}

	/**
	 * Only And and Or are accepted. If this node has another type, its content moves into a new
	 * node that becomes the first child. Example: And-combining field range A with B gives And(A,
	 * B).
	 */
	protected void combine(RangeNodeType newType, IRangeInfoNode child) throws QueryEngineException {
		if (newType != RangeNodeType.and && newType != RangeNodeType.or) {
			throw new IllegalArgumentException();
		}

		// Type, operator, value, field and both child lists are copied into changedNode before
		// this node is cleared, so nothing is lost.
		if (jdbNode.getNodeType() != newType) {
			//switch the current node to a changedNode
			RangeInfoNode changedNode = new RangeInfoNode(session);
			changedNode.jdbNode.setNodeType(jdbNode.getNodeType());
			changedNode.jdbNode.setOperator(jdbNode.getOperator());
			changedNode.jdbNode.setValue(jdbNode.getValue());
			changedNode.field = field;
			if (changedNode.field != null) {
				changedNode.jdbNode.setField(changedNode.field.getFieldInfo());
			}
			changedNode.childNodes = childNodes;
			changedNode.jdbNode.setChildNodes(jdbNode.getChildNodes());

			// The child lists now belong to changedNode, so this node's references are dropped
			// before the clear calls.
			childNodes = null;
			jdbNode.setChildNodes(null);
			clearChildren();
			jdbNode.clearChildInfo();

			resetFieldRange();
			jdbNode.clearFieldRangeInfo();

			jdbNode.setNodeType(newType);

			// getChildren recreates the wrapper list after childNodes was nulled above.
			getChildren().add(changedNode);

			jdbNode.getChildNodes().add(changedNode.jdbNode);
		}

		RangeNodeType childType = child.getNodeType();
		// A child of the same type is flattened, so And(A, And(B, C)) becomes And(A, B, C).
		if (jdbNode.getNodeType() == childType) {
			Collection<IRangeInfoNode> theirChildren = child.getChildren();
			getChildren().addAll(theirChildren);

			// JDB children are copied only for RangeInfoNode children. Other IRangeInfoNode
			// implementations reach only the wrapper list.
			if (child instanceof RangeInfoNode) {
				Collection<RangeInfoNodeJDB> jdbMyChildren = ((RangeInfoNode) child).jdbNode.getChildNodes();
				jdbNode.getChildNodes().addAll(jdbMyChildren);
			}
		} else {
			getChildren().add(child);

			if (child instanceof RangeInfoNode) {
				jdbNode.getChildNodes().add(((RangeInfoNode) child).jdbNode);
			}
		}
	}

	/*********************************************************************************************
	 * Loading/Saving the range info
	 ********************************************************************************************* */
	/**
	 * Save this object.
	 * 
	 * @throws SaveLoadException
	 * @throws QueryEngineException
	 */
	@Override
	public void save(Object a_saveState)
		throws SaveLoadException, ArchiveException, QueryEngineException {
		// This only hands the node and every field in its tree to the save state. The record
		// itself is written by load(Object).
		SaveState saveState = (SaveState) a_saveState;

		// 1. put all the fields from this range info tree in a list
		List fieldList = new ArrayList(); // this is field list (NOT IQEPersist)
		// Parameter fields are included here.
		RangeInfoNode.collectFields(this, fieldList, true);

		// creating an other list, this will hold iQEPersists instead of straight fields
		List<IQEPersist> fieldPersistList = new ArrayList<IQEPersist>(fieldList.size());

		// 2. put all fields to list of IQEPersists
		for (Iterator i = fieldList.iterator(); i.hasNext(); ) {
			IField field = (IField) i.next();
			// Every collected field must implement IQEPersist, or this cast throws
			// ClassCastException.
			fieldPersistList.add((IQEPersist) field);
		}

		// 3. save the list of fields (IQEPersists) to the save state.
		saveState.save(this, fieldPersistList);
	}

	/**
	 * Writes this node to the archive of the save state.
	 * 
	 * @exception SaveLoadException
	 */
	@Override
	public synchronized void load(Object a_loadState)
		throws SaveLoadException, ArchiveException, QueryEngineException {
		int objectId;
		SaveState saveState = (SaveState) a_loadState;

		IOutputRecordArchive ar = saveState.getArchive();

		ar.startRecord(
			QEFileFormat.RANGE_INFO_NODE,
			2304,
			4,
			saveState.getId(this));

		// save node type
		ar.storeEnum("NodeType", jdbNode.getNodeType().value(), saveState.getRangeNodeNames());

		// Types 1 to 3 write their children as a nested collection. Type 4 writes the field id,
		// operator and value. Any other type is rejected.
		switch (jdbNode.getNodeType().value()) {
			case 1 :
			case 2 :
			case 3 :
				// save childnodes
				List iqChildren = new ArrayList();
				// childNodes must already exist here (through getChildren, combine or loading); a
				// null list throws NullPointerException.
				for (Iterator n = childNodes.iterator(); n.hasNext(); ) {
					iqChildren.add((IQEPersist) n.next());
				}
				QEFileFormat.saveCollection(iqChildren, saveState, QEFileFormat.RANGE_INFO_NODES, false);

				break;

			case 4 :

				// Id 0 stands for no field, and loadContents reads 0 back the same way.
				objectId = 0;

				// save field
				if (field != null) {
					if (!(field instanceof IQEPersist)) {
						throw new SaveLoadException(
							"JRC00000803",
							"",
							QueryEngineResources.getFactory(),
							"ObjectCannotBePersisted");
					}

					objectId = saveState.getId(field);
				}

				ar.storeInt32("Field", objectId);
				// save operator
				ar.storeEnum("Operator", jdbNode.getOperator().value(), saveState.getSelectIfNames());
				// save value
				QEFileFormat.saveValue(jdbNode.getValue(), session, saveState, ar);
				break;

			default :
				CrystalAssert.ASSERT(false);
				throw new SaveLoadException(
					"JRC00000804",
					"",
					QueryEngineResources.getFactory(),
					"ErrorSavingRangeInfo");
		}

		ar.endRecord();
	}

	private static RangeInfoNode load(
		Session a_session,
		LoadState a_loadState,
		IInputRecordArchive a_inputArchive)
		throws SaveLoadException, ArchiveException, QueryEngineException {
		RangeInfoNode rn = new RangeInfoNode(a_session);

		rn.loadContents(a_loadState, a_inputArchive);

		return rn;
	}

	/**
	 * loadContents
	 * 
	 * @param a_loadState
	 * @param a_inputArchive
	 * @throws SaveLoadException
	 * @throws ArchiveException
	 * @throws QueryEngineException
	 * 
	 */
	synchronized void loadContents(LoadState a_loadState, IInputRecordArchive a_inputArchive)
		throws SaveLoadException, ArchiveException, QueryEngineException {
		a_loadState.register(this, a_inputArchive.loadRecord(QEFileFormat.RANGE_INFO_NODE).objectId);

		int intNodeType;
		// load node type
		intNodeType = a_inputArchive.loadEnum("NodeType", a_loadState.getNameToValue());
		RangeNodeType nodeType = RangeNodeType.from_int(intNodeType);
		jdbNode.setNodeType(nodeType);

		switch (nodeType.value()) {
			case 1 :
			case 2 :
			case 3 :
				// Creates childNodes before the loaded children are added to it.
				getChildren();

				// load childnodes
				int childCount = a_inputArchive.loadCollection(QEFileFormat.RANGE_INFO_NODES);
				for (int i = 0; i < childCount; i++) {
					RangeInfoNode loadedRi = load(session, a_loadState, a_inputArchive);
					childNodes.add(loadedRi);
				}
				a_inputArchive.skipRestOfCollection();
				break;

			case 4 :
				// load fieldSource
				int objectId = a_inputArchive.loadInt32("Field");
				// Id 0 means no field was saved. A nonzero id must refer to an object the load
				// state has already registered.
				if (objectId != 0) {
					field = (IField) a_loadState.getObjectForId(objectId);
					CrystalAssert.ASSERT(field != null);
					jdbNode.setField(field.getFieldInfo());
				}

				// load operator
				RangeOperator opn =
					RangeOperator.from_int(a_inputArchive.loadEnum("Operator", a_loadState.getNameToValue()));
				jdbNode.setOperator(opn);

				CrystalValue value = QEFileFormat.loadValue(session, a_loadState, a_inputArchive);
				jdbNode.setValue(value);
				break;

			default :
				CrystalAssert.ASSERT(false);
				throw new SaveLoadException(
					"JRC00000805",
					"",
					QueryEngineResources.getFactory(),
					"ErrorLoadingRangeInfo");
		}
		a_inputArchive.skipRestOfRecord();
	}

	// QueryEngine-specific
	static void saveNullable(
		IRangeInfoNode rangeInfo,
		SaveState a_saveState,
		RecordType a_record)
		throws SaveLoadException, ArchiveException, QueryEngineException {
		IOutputRecordArchive ar = a_saveState.getArchive();

		ar.startRecord(
			a_record,
			2304,
			4,
			0);

		// The flag is written even for null, so loadNullable can always read it.
		ar.storeBoolean("HasRangeInfo", rangeInfo != null);

		// load(Object) writes this node's own record nested inside the one started above.
		if (rangeInfo != null) {
			if (!(rangeInfo instanceof IQEPersist)) {
				throw new SaveLoadException(
					"JRC00000806",
					"",
					QueryEngineResources.getFactory(),
					"ObjectCannotBePersisted");
			}

			((IQEPersist) rangeInfo).load(a_saveState);
		}

		ar.endRecord();
	}

	// QueryEngine-specific
	static IRangeInfoNode loadNullable(
		Session a_session,
		LoadState a_loadState,
		IInputRecordArchive a_inputArchive,
		RecordType a_record)
		throws SaveLoadException, ArchiveException, QueryEngineException {
		// This must mirror saveNullable: the record, then the flag, then the node only when the
		// flag is set.
		a_inputArchive.loadRecord(a_record);

		IRangeInfoNode ri = null;

		boolean hasRi = a_inputArchive.loadBoolean("HasRangeInfo");

		if (hasRi) {
			ri = load(a_session, a_loadState, a_inputArchive);
		}

		a_inputArchive.skipRestOfRecord();
		return ri;
	}

	/**
	 * Ignored; range info nodes do not track a dirty state.
	 */
	@Override
	public void setDirty(boolean a_bIsDirty) {
	}

	/**
	 * Range info nodes are never dirty.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	/*********************************************************************************************
	 * Static helper methods
	 ********************************************************************************************* */

	/**
	 * Collects the features of a range info tree: <code>active</code> is set when a node of type 2 is present,
	 * <code>ascending</code> when an IS NULL or IS NOT NULL operator is used.
	 * 
	 * @param rangeInfo
	 * @return the features found
	 * 
	 */
	public static RangeInfoFeatures getFeatures(IRangeInfoNode rangeInfo) {
		RangeInfoFeatures features = new RangeInfoFeatures();

		// A null tree yields features with nothing set.
		if (rangeInfo == null) {
			return features;
		}

		try {
			RangeOperator op;

			// Type 2 sets active. Types 1 and 3 only pass on what their children report. Type 4
			// sets ascending for the null-test operators and visits no children.
			switch (rangeInfo.getNodeType().value()) {
				case 1 :
				case 3 :
					break;

				case 2 :
					features.active = true;
					break;

				case 4 :
					op = rangeInfo.getOperator();

					if (op != RangeOperator.isNull && op != RangeOperator.notIsNull) {
						return features;
					}
					features.ascending = true;
					return features;

				default :
					CrystalAssert.ASSERT(false);
					return features;
			}

			// merge the features of the child nodes
			for (Iterator j = rangeInfo.getChildren().iterator(); j.hasNext(); ) {
				RangeInfoFeatures childFeatures = getFeatures((IRangeInfoNode) j.next());
				if (childFeatures.active) {
					features.active = true;
				}

				if (childFeatures.ascending) {
					features.ascending = true;
				}
			}
		} catch (QueryEngineException ee) {
			//
			// Should not happen since we know the NodeType
			//
			CrystalAssert.ASSERT(false);
		}
		return features;
	}

	/**
	 * Collect fields for this range info into the given list. The list may receive parameter fields depending on the third
	 * parameter of this function. If this parameter:
	 * <p>
	 * - is true : then parameter fields will be added to the list
	 * <p>
	 * - is false : then parameter fields will not be added to the list
	 * 
	 * @param rangeInfo
	 * @param fields
	 * @param a_shouldReturnParameterFields
	 * 
	 */
	public static void collectFields(
		IRangeInfoNode rangeInfo,
		List<IField> fields,
		boolean a_shouldReturnParameterFields) {

		if (rangeInfo == null) {
			return;
		}

		try {
			switch (rangeInfo.getNodeType().value()) {
				case 1 :
				case 2 :
				case 3 :
					for (Iterator i = rangeInfo.getChildren().iterator(); i.hasNext(); ) {
						RangeInfoNode.collectFields((IRangeInfoNode) i.next(), fields, a_shouldReturnParameterFields);
					}

					break;

				case 4 :

					IField field = rangeInfo.getField();

					// Duplicates are found with contains, which uses equals. Parameter fields are
					// skipped unless the flag is true.
					if (field != null
						&& !fields.contains(field)
						&& (a_shouldReturnParameterFields || field.getFieldKind() != FieldKind.parameter)) {
						fields.add(field);
					}
					
					IField extraField = rangeInfo.getSecondField();
					if (extraField != null
						&& !fields.contains(extraField)
						&& (a_shouldReturnParameterFields || extraField.getFieldKind() != FieldKind.parameter)) {
						fields.add(extraField);
					}
					break;

				default :
					CrystalAssert.ASSERT(false);
					break;
			}
		} catch (QueryEngineException ee) {
			//
			// Should not happen since we know the NodeType
			//
			CrystalAssert.ASSERT(false);
		}
	}

	/**
	 * copy
	 * 
	 * @param rangeInfo
	 * @return a copy of the range info tree, or null
	 * @throws QueryEngineException
	 * 
	 */
	static IRangeInfoNode copy(IRangeInfoNode rangeInfo) throws QueryEngineException {
		if (rangeInfo == null) {
			return null;
		}

		// The session supplies the new node. Field, operator and value objects are reused, not
		// copied.
		IRangeInfoNode copy = rangeInfo.getSession().getRangeInfoNode();

		RangeNodeType nodeType = rangeInfo.getNodeType();
		// The type is set first because the setters below check it.
		copy.setNodeType(nodeType);
		switch (nodeType.value()) {
			case 1 :
			case 2 :
			case 3 :
				for (Iterator i = rangeInfo.getChildren().iterator(); i.hasNext();) {
					IRangeInfoNode child = (IRangeInfoNode) i.next();
					CrystalAssert.ASSERT(child != null);
					
					IRangeInfoNode childCopy = copy(child);

					copy.getChildren().add(childCopy);
				}
				break;

			case 4 :
				IField field = rangeInfo.getField();
				RangeOperator operator = rangeInfo.getOperator();
				CrystalValue value = rangeInfo.getValue();
				// The field is set before the value so that setValue converts the value to the
				// field's type.
				if (field != null) {
					copy.setField(field);
				}
				copy.setOperator(operator);
				copy.setValue(value);
				break;

			default :
				CrystalAssert.ASSERT(false);
				return null;
		}

		return copy;
	}

	/**
	 * Sets the second operand field of this node.
	 */
	@Override
	public void setSecondField(IField a_field) throws QueryEngineException {
		// This is kept only on the wrapper. It is not passed to jdbNode and is not written by
		// load(Object).
		extraField = a_field;
	}
	
	/**
	 * Returns the second operand field of this node.
	 */
	@Override
	public IField getSecondField() throws QueryEngineException {
		return extraField;
	}

	/** A deep copy of the tree (see clone); null for null. */
	public static IRangeInfoNode copyTree(IRangeInfoNode node) {
		if (node == null) {
			return null;
		}
		try {
			return (IRangeInfoNode) node.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

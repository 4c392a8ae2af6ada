/*
 * Builds, combines and persists a tree of range conditions, where each node is either a CASE leaf
 * holding a field, an operator and a value, or an AND, OR or NOT node holding a child list.
 * addAndNode and addOrNode grow the tree by pushing the current node down into a new child when
 * the combining type differs, and by splicing in the children of a same-typed child, which keeps
 * chains flat. registerDependencies passes every field in the subtree to the save state before
 * writeToArchive writes each node by id, and load reads the same fields back in the same order.
 * getFeatures, collectFields and copyNode walk any IRangeInfoNode tree recursively.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.collections.RangeInfoNodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RangeInfoNode extends QEBase
		implements IRangeInfoNode, IQEPersist, Cloneable
{
	/**
	 * A new node starts as a CASE leaf with operator EQUAL and no field, value or children.
	 */
	protected RangeNodeType type = RangeNodeType.CASE;
	protected IField field = null;
	protected RangeOperator operator = RangeOperator.EQUAL;
	protected CrystalValue value = null;
	/**
	 * Child list of an AND, OR or NOT node; created lazily by getChildren and null on a leaf or
	 * after clearChildren.
	 */
	protected ICollectionBase children = null;
	public RangeInfoNode(Session session) {
		super(session);
	}

	@Override
	public Object clone()
			throws CloneNotSupportedException
	{
		// The children are rebuilt below, so the clone and the original never share one child
		// list; each child is cloned in turn, which copies the whole subtree.
		RangeInfoNode clone = (RangeInfoNode)super.clone();
		if (children != null) {
			clone.children = new RangeInfoNodes();
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				RangeInfoNode child = (RangeInfoNode)iter.next();
				clone.children.add(child.clone());
			}
		}
		return clone;
	}

	@Override
	public RangeNodeType getNodeType() {
		return type;
	}


	@Override
	public void setNodeType(RangeNodeType type)
			throws QueryEngineException
	{
		// Setting the current type again returns at once, so it does not throw even when children
		// exist.
		if (type == this.type) {
			return;
		}

		// Changing the type of a node that still holds children throws, so the tree under a node
		// never has to be converted.
		if (children != null && !children.isEmpty()) {
			throw new QueryEngineException(
					QueryEngineResources.getFactory(), "CannotChangeTypeOfNodeWithChildNodes");
		}

		// Becoming a leaf drops the empty child list; becoming a composite resets field, operator
		// and value to null, EQUAL and null, so a leaf on field X turned into AND keeps no trace
		// of X.
		if (type == RangeNodeType.CASE) {
			clearChildren();
		}
		else {
			clearLeaf();
		}
		this.type = type;
	}


	@Override
	public IField getField()
			throws QueryEngineException
	{
		return field;
	}


	@Override
	public void setField(IField field)
			throws QueryEngineException
	{
		// Field, operator and value belong only to CASE leaves; setOperator and setValue apply the
		// same guard.
		if (type != RangeNodeType.CASE) {
			throw new QueryEngineException(
					QueryEngineResources.getFactory(), "CannotSetFieldForThisNodeType");
		}
		else {
			this.field = field;
		}
	}


	@Override
	public RangeOperator getOperator() {
		return operator;
	}


	@Override
	public void setOperator(RangeOperator operator)
			throws QueryEngineException
	{
		if (type != RangeNodeType.CASE) {
			throw new QueryEngineException(
					QueryEngineResources.getFactory(), "CannotSetOperatorForThisNodeType");
		}
		else {
			this.operator = operator;
		}
	}


	@Override
	public CrystalValue getValue() {
		return value;
	}


	@Override
	public void setValue(CrystalValue value)
			throws QueryEngineException
	{
		if (type != RangeNodeType.CASE) {
			throw new QueryEngineException(
					QueryEngineResources.getFactory(), "CannotSetValueForThisNodeType");
		}

		ValueType vt = ValueType.unknownType;
		if (field != null) {
			vt = field.getValueType();
		}
		// When the field has a known value type, the value is converted to that type on entry.
		// With no field, or an unknown type, it is stored unchanged, so setField should come
		// before setValue.
		this.value = (vt == ValueType.unknownType) ? value : DBUtils.normalizeValue(vt,
				value);
	}


	@Override
	public synchronized ICollectionBase getChildren()
			throws QueryEngineException
	{
		// synchronized so that two concurrent first calls do not each create and return a separate
		// list.
		if (children == null) {
			children = new RangeInfoNodes();
		}
		return children;
	}


	@Override
	public void addAndNode(IRangeInfoNode child)
			throws QueryEngineException
	{
		addNode(RangeNodeType.AND, child);
	}

	@Override
	public void addOrNode(IRangeInfoNode child)
			throws QueryEngineException
	{
		addNode(RangeNodeType.OR, child);
	}

	protected void clearChildren() {
		children = null;
	}



	protected void clearLeaf() {
		field = null;
		operator = RangeOperator.EQUAL;
		value = null;
	}

	protected void addNode(RangeNodeType nodeType, IRangeInfoNode child)
			throws QueryEngineException
	{
		// Only AND and OR can combine nodes; passing NOT or CASE throws IllegalArgumentException.
		if (nodeType != RangeNodeType.AND && nodeType != RangeNodeType.OR) {
			throw new IllegalArgumentException();
		}

		// Example: leaf A given addAndNode(B) first becomes AND with one child holding A's field,
		// operator and value, then gains B, giving AND[A, B]; addOrNode(E) on that gives OR[AND[A,
		// B], E].
		if (type != nodeType) {
			// 把当前节点的内容拷贝成第一个子节点
			RangeInfoNode node = new RangeInfoNode(session);
			node.type = this.type;
			node.field = field;
			node.operator = operator;
			node.value = value;
			node.children = children;

			// The pushed-down child now owns the old child list, so this node drops its reference
			// and getChildren below creates a fresh list.
			children = null;
			clearChildren();
			clearLeaf();

			this.type = nodeType;
			getChildren().add(node);
		}

		RangeNodeType childType = child.getNodeType();
		// A child of the same type is flattened: its children are added but the child node itself
		// is not, so AND[A, B] plus AND[C, D] becomes AND[A, B, C, D].
		if (type == childType) {
			ICollectionBase grandChildren = child.getChildren();
			getChildren().addAll(grandChildren);
		}
		else {
			getChildren().add(child);
		}
	}

	@Override
	public void registerDependencies(Object context)
			throws SaveLoadException, ArchiveException, QueryEngineException
	{
		// The context must be a SaveState; the fields of the whole subtree, parameter fields
		// included, are given as this node's dependencies, and writeToArchive later looks up each
		// field's id with ss.getId.
		SaveState ss = (SaveState)context;
		ArrayList collection = new ArrayList();
		collectFields(this, collection, true);
		ss.saveWithDependencies(this, collection);
	}

	@Override
	public synchronized void writeToArchive(Object context)
			throws SaveLoadException, ArchiveException, QueryEngineException
	{
		SaveState ss = (SaveState)context;
		IOutputRecordArchive output = ss.getArchive();

		// The record carries this node's id from the save state; the field order written below
		// must match the order load reads it back.
		output.writeRecord(
				QEFileFormat.RANGE_INFO_NODE,
				2304
				, 4,
				ss.getId(this));

		output.writeMappedField(
				"NodeType", type.getCode(), ss.getRangeNodeNames());


		// Composite nodes write their children as a nested collection record; a leaf writes field
		// id, operator and value.
		switch (type.getCode()) {
			case RangeNodeType.AND_CODE:
			case RangeNodeType.OR_CODE:
			case RangeNodeType.NOT_CODE:
				QEFileFormat.writeCollection(children, ss,
						QEFileFormat.RANGE_INFO_NODES, false);
				break;
			case RangeNodeType.CASE_CODE:
				// Zero stands for no field, and load leaves the field null when it reads zero.
				int fieldId = 0;
				if (field != null) {
					// A field that does not implement IQEPersist stops the save with
					// SaveLoadException.
					if (!(field instanceof IQEPersist)) {
						throw new SaveLoadException(
								QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
					}
					fieldId = ss.getId(field);
				}

				output.writeByteField(
						"Field", fieldId);


				output.writeMappedField("Operator", operator.getCode(),
						ss.getSelectIfNames());


				QEFileFormat.saveValue(value, session, ss, output);
				break;

			default:
				CrystalAssert.assertTrue(false);
				throw new SaveLoadException(QueryEngineResources.getFactory(), "ErrorSavingRangeInfo");
		}

		output.endRecord();
	}


	private static RangeInfoNode readNode(Session session, LoadState ls, IInputRecordArchive input)
			throws SaveLoadException, ArchiveException, QueryEngineException
	{
		RangeInfoNode node = new RangeInfoNode(session);
		node.load(ls, input);
		return node;
	}

	synchronized void load(LoadState ls, IInputRecordArchive input)
			throws SaveLoadException, ArchiveException, QueryEngineException
	{
		// Registers this node in the load state under the record's id before any child is read.
		ls.add(this, input.readRecord(
				QEFileFormat.RANGE_INFO_NODE).typeId);



		// The type is assigned directly, bypassing setNodeType and its checks.
		type
				= RangeNodeType.fromCode(input.readMappedField("NodeType", ls.getNameToValue()));

		switch (type.getCode()) {
			case RangeNodeType.AND_CODE:
			case RangeNodeType.OR_CODE:
			case RangeNodeType.NOT_CODE:


				// Ensures children is non-null, because the loop below adds to the field directly.
				getChildren();
				// The count comes from the nested collection record, which the endRecord after the
				// loop closes; the endRecord after the switch closes this node's own record.
				int count = input.findRecordId(
						QEFileFormat.RANGE_INFO_NODES);

				for (int i = 0; i < count; i++) {


					RangeInfoNode child = readNode(session, ls, input);

					children.add(child);
				}

				input.endRecord();
				break;
			case RangeNodeType.CASE_CODE:
				// Any non-zero id must name an object the load state already holds, as the
				// assertion checks.
				int fieldId = input.readLengthField("Field");

				if (fieldId != 0) {

					field = (IField)ls.getObjectForId(fieldId);

					CrystalAssert.assertTrue((field != null));
				}


				operator = RangeOperator.fromCode(input.readMappedField("Operator", ls.getNameToValue()));




				// The value is read as stored, without the type normalization that setValue would
				// apply.
				value = QEFileFormat.loadValue(session, ls, input);
				break;

			default:
				CrystalAssert.assertTrue(false);
				throw new SaveLoadException(QueryEngineResources.getFactory(), "ErrorLoadingRangeInfo");
		}

		input.endRecord();
	}





	/**
	 * Writes a wrapper record with id 0 and a HasRangeInfo flag; a null node writes only the flag
	 * as false, and readOptionalNode then returns null.
	 */
	static void writeOptionalNode(IRangeInfoNode rangeInfoNode, SaveState ss, RecordType recordType)
			throws SaveLoadException, ArchiveException, QueryEngineException
	{
		IOutputRecordArchive output = ss.getArchive();
		output.writeRecord(recordType, 2304, 4, 0);


		output.writeBooleanField("HasRangeInfo", (rangeInfoNode != null));

		if (rangeInfoNode != null) {
			if (!(rangeInfoNode instanceof IQEPersist)) {
				throw new SaveLoadException(
						QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
			}
			((IQEPersist)rangeInfoNode).writeToArchive(ss);
		}

		output.endRecord();
	}



	/**
	 * Mirrors writeOptionalNode: reads the wrapper record and the flag, and reads a node only when
	 * the flag is true.
	 */
	static IRangeInfoNode readOptionalNode(Session session, LoadState ls, IInputRecordArchive input, RecordType recordType)
			throws SaveLoadException, ArchiveException, QueryEngineException
	{
		input.readRecord(recordType);


		boolean haveNode = input.readBooleanField("HasRangeInfo");
		RangeInfoNode rangeInfoNode = null;

		if (haveNode) {
			rangeInfoNode = readNode(session, ls, input);
		}
		input.endRecord();

		return rangeInfoNode;
	}


	@Override
	public boolean isLoaded() {
		// A range node never reports itself as loaded.
		return false;
	}

	@Override
	public void setLoaded(boolean flag) {
	}

	/**
	 * Reports flags found anywhere in the tree: hasOrNode for any OR node, hasInOperator for any
	 * leaf using IN or NOT_IN, so AND[leaf IN, OR[leaf EQUAL]] sets both; a null node returns a
	 * new RangeInfoFeatures untouched.
	 */
	public static RangeInfoFeatures getFeatures(IRangeInfoNode node) {
		RangeInfoFeatures features = new RangeInfoFeatures();
		if (node == null) {
			return features;
		}

		try {
			int type = node.getNodeType().getCode();
			switch (type) {
				case RangeNodeType.AND_CODE:
				case RangeNodeType.NOT_CODE:
					break;

				case RangeNodeType.OR_CODE:
					features.hasOrNode = true;
					break;

				// A leaf has no children to visit, so it returns here instead of reaching the
				// loop.
				case RangeNodeType.CASE_CODE:
					RangeOperator operator = node.getOperator();
					if (operator == RangeOperator.IN || operator == RangeOperator.NOT_IN) {
						features.hasInOperator = true;
					}
					return features;
				default:
					CrystalAssert.assertTrue(false);
					return features;
			}

			// Only AND, NOT and OR nodes reach this loop; each child's flags are merged in, and a
			// flag once set stays set.
			Iterator iterator = node.getChildren().iterator();
			while (iterator.hasNext()) {
				IRangeInfoNode child = (IRangeInfoNode)iterator.next();
				RangeInfoFeatures childFeatures = getFeatures(child);
				if (childFeatures.hasOrNode) {
					features.hasOrNode = true;
				}
				if (childFeatures.hasInOperator) {
					features.hasInOperator = true;
				}
			}

		} catch (QueryEngineException qe) {
			// A failing getter asserts, and the flags found so far are returned.
			CrystalAssert.assertTrue(false);
		}
		return features;
	}

	/**
	 * Appends the fields used by leaves in depth-first order; a null node does nothing, and a
	 * failing getter asserts and leaves the list as filled so far.
	 */
	public static void collectFields(IRangeInfoNode node, List fields, boolean inclHidden) {
		if (node == null) {
			return;
		}

		try {
			RangeNodeType type = node.getNodeType();
			int intType = type.getCode();
			switch (intType) {
				case RangeNodeType.AND_CODE:
				case RangeNodeType.OR_CODE:
				case RangeNodeType.NOT_CODE:
					Iterator iterator = node.getChildren().iterator();
					while (iterator.hasNext()) {
						IRangeInfoNode child = (IRangeInfoNode)iterator.next();
						collectFields(child, fields, inclHidden);
					}
					break;

				case RangeNodeType.CASE_CODE:
					IField field = node.getField();
					// Duplicates are skipped, so each field appears once in the list however many
					// leaves use it. Parameter fields are added only when inclHidden is true.
					if (field != null && !fields.contains(field)) {




						if (inclHidden || field.getFieldKind() != FieldKind.parameterKind) {

							fields.add(field);
						}
					}
					break;



				default:
					CrystalAssert.assertTrue(false);
					break;
			}
		} catch (QueryEngineException qe) {
			CrystalAssert.assertTrue(false);
		}
	}
	/**
	 * Builds a deep copy through the session's createRangeInfoNode and the public setters, so leaf
	 * values pass through setValue's normalization; a null input gives null, and an unknown node
	 * type asserts and gives null.
	 */
	static IRangeInfoNode copyNode(IRangeInfoNode originalNode)
			throws QueryEngineException
	{
		if (originalNode == null) {
			return null;
		}

		IRangeInfoNode node = originalNode.getSession().createRangeInfoNode();

		RangeNodeType type = originalNode.getNodeType();
		// Set first because setField, setOperator and setValue accept only a CASE node; the field
		// is set before the value so the value is normalized to the field's type.
		node.setNodeType(type);

		switch (type.getCode()) {
			case RangeNodeType.AND_CODE:
			case RangeNodeType.OR_CODE:
			case RangeNodeType.NOT_CODE:
				Iterator iterator = originalNode.getChildren().iterator();
				while (iterator.hasNext()) {
					IRangeInfoNode originalChild = (IRangeInfoNode)iterator.next();
					CrystalAssert.assertTrue((originalChild != null));

					IRangeInfoNode child = copyNode(originalChild);
					// Children are appended straight to the list rather than through addAndNode or
					// addOrNode, so the copy keeps the original shape without flattening.
					node.getChildren().add(child);
				}
				break;

			case RangeNodeType.CASE_CODE:
				IField field = originalNode.getField();
				RangeOperator operator = originalNode.getOperator();
				CrystalValue value = originalNode.getValue();
				node.setField(field);
				node.setOperator(operator);
				node.setValue(value);
				break;

			default:
				CrystalAssert.assertTrue(false);
				return null;
		}

		return node;
	}
}

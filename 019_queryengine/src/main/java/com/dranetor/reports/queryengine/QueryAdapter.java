/*
 * Builds a tree of query nodes. Each node owns a SelectQuery store, a list of FieldRef links, its
 * child nodes, a rowset spec relating it to its parent, and a CachedRecord engine that supplies
 * capabilities, SQL text and rows. Most passes walk the tree depth-first with the node handled
 * before its children: populateRows, collectBindings, applyOptions, updateCacheState, collectSql
 * and buildRowset. resolveLinks instead handles children first. Decisions on caching and
 * pass-through combine the engine's reported capabilities with the shape of the links. buildRowset
 * turns the whole tree into rowsets and attaches each child's rowset to its parent's through the
 * child's rowset spec.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class QueryAdapter extends QueryBase
{

	/**
	 * Field references covered by this node, kept free of duplicates by addLink. Their count and
	 * types decide the single-field, simple-link and result-type checks.
	 */
	protected List links = new ArrayList();

	/**
	 * Must be set before canBeCached, isPassThrough, or collectSql and buildRowset on a node that
	 * is not single-field.
	 */
	protected CachedRecord engine = null;

	/**
	 * Chosen from the join type by applyResultMode and handed to the rowset by buildRowset through
	 * setKind.
	 */
	protected LockMode resultMode = LockMode.DEFAULT;

	/**
	 * False only after applyIncluded receives a join value of 1; buildRowset passes it to the
	 * rowset through setDirty.
	 */
	protected boolean included = true;

	protected SelectQuery store = null;

	protected List childNodes = new ArrayList();

	/**
	 * Relation joining this node to its parent. collectBindings reads its left fields from each
	 * child's spec and its right fields from this node's own spec.
	 */
	protected QueryElement rowsetSpec = null;

	public QueryAdapter(QuerySession session)
	{
		super(session);
		// Every node gets its own store here, which is what the store assertions in later methods
		// rely on.
		this.store = new SelectQuery(session);
	}

	CachedRecord getEngine()
	{
		return this.engine;
	}

	void setEngine(CachedRecord engine)
	{
		this.engine = engine;
	}

	List getLinks()
	{
		return this.links;
	}

	boolean hasChild(QueryAdapter childNode)
	{
		return this.childNodes.contains(childNode);
	}

	/**
	 * Precondition: the child is not already present. A duplicate would make every recursive pass
	 * visit that subtree twice.
	 */
	void addChild(QueryAdapter childNode)
	{
		Assert.assertTrue(!this.hasChild(childNode));
		this.childNodes.add(childNode);
	}

	List getChildren()
	{
		return this.childNodes;
	}

	void setRowsetSpec(QueryElement relation)
	{
		this.rowsetSpec = relation;
	}

	QueryElement getRowsetSpec()
	{
		return this.rowsetSpec;
	}

	/**
	 * Join values 64 and 128 map to their own LockMode. Any other value resets the mode to
	 * DEFAULT, so each call replaces the earlier choice.
	 */
	void applyResultMode(JoinType joinKind)
	{
		switch (joinKind.getValue())
		{
		case 64:
			this.resultMode = LockMode.JOIN_64;
			break;
		case 128:
			this.resultMode = LockMode.JOIN_128;
			break;
		default:
			this.resultMode = LockMode.DEFAULT;
		}

	}

	/**
	 * Only join value 1 excludes the node; every other value includes it again.
	 */
	void applyIncluded(JoinType joinKind)
	{
		switch (joinKind.getValue())
		{
		case 1:
			this.included = false;
			break;
		default:
			this.included = true;
		}

	}

	void addLink(FieldRef link)
	{
		if (!this.links.contains(link))
		{
			this.links.add(link);
		}

	}

	/**
	 * For each link, every field whose data type code is 1 gets a new filter factory carrying the
	 * field and its current value, appended to the store's bindings. The append does not look for
	 * an existing binding of the same field, unlike setFieldValue. Children are filled after this
	 * node.
	 */
	protected void populateRows() throws QueryEngineException
	{
		Assert.assertTrue(this.store != null);
		com.dranetor.reports.common.collections.ItemList bindings = this.store.getLabel();
		Iterator lnksIt = this.links.iterator();
		while (lnksIt.hasNext())
		{
			FieldRef link = (FieldRef) lnksIt.next();
			List fields = link.getFormulaValue();
			Iterator fieldsIt = fields.iterator();
			while (fieldsIt.hasNext())
			{
				QueryField field = (QueryField) fieldsIt.next();
				if (field.getDataType().getCode() == 1)
				{
					FilterFactory factory = this.session.createFilterFactory();
					factory.setField(field);
					factory.setValue(field.getValue());
					bindings.add(factory);
				}
			}
		}

		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it.next();
			childNode.populateRows();
		}

	}

	/**
	 * Depth-first search. Returns this node when it holds the field, otherwise the first child
	 * subtree that does, in child order, or null when none does.
	 */
	public QueryAdapter findNodeFor(FieldRef field)
	{
		if (this.links.contains(field))
		{
			return this;
		}
		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it.next();
			QueryAdapter result = childNode.findNodeFor(field);
			if (result != null)
			{
				return result;
			}
		}
		return null;
	}

	/**
	 * Children are resolved before their flag is read, so each child's included flag already
	 * reflects its own descendants. When a child is excluded and this node is included, this
	 * node's flag is reapplied with INNER.
	 */
	public void resolveLinks()
	{
		Assert.assertTrue(this.store != null);
		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it.next();
			childNode.resolveLinks();
			if (!childNode.isIncluded() && this.isIncluded())
			{
				this.applyIncluded(JoinType.INNER);
			}
		}

	}

	public boolean isIncluded()
	{
		return this.included;
	}

	/**
	 * Gathers the join fields of every child's spec and of this node's own spec, adds each one
	 * once to the store's targets, then repeats the pass in each child.
	 */
	public void collectBindings() throws QueryEngineException
	{
		Assert.assertTrue(this.store != null);
		List slots = new ArrayList();
		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter child = (QueryAdapter) it.next();
			QueryElement relation = child.getRowsetSpec();
			if (relation != null)
			{
				ConditionNode.collectLeftFields(relation, slots);
			}
		}

		if (this.rowsetSpec != null)
		{
			ConditionNode.collectRightFields(this.rowsetSpec, slots);
		}
		Iterator it2 = slots.iterator();
		while (it2.hasNext())
		{
			ColumnDefinition slot = (ColumnDefinition) it2.next();
			this.addTarget(slot);
		}

		Iterator it3 = this.childNodes.iterator();
		while (it3.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it3.next();
			childNode.collectBindings();
		}

	}

	public void addTarget(ColumnDefinition defn) throws QueryEngineException
	{
		com.dranetor.reports.common.collections.ItemList targets = this.store.getHeaderText();
		if (!targets.contains(defn))
		{
			targets.add(defn);
		}

	}

	/**
	 * Each call appends a new sort entry built from the field and direction; earlier entries stay
	 * in place.
	 */
	public void addOrderBy(ColumnDefinition field, boolean ascending) throws QueryEngineException
	{
		SortField order = new SortFieldImpl(this.session);
		order.setField(field);
		order.setAscending(ascending);
		this.store.getFooterText().add(order);
	}

	public void addGroupBy(ColumnDefinition field) throws QueryEngineException
	{
		this.store.getDetailText().add(field);
	}

	public void addFilter(ColumnDefinition field) throws QueryEngineException
	{
		this.store.getNotes().add(field);
	}

	/**
	 * Replaces the value of the first binding whose field equals the given field and stops there;
	 * if none matches, appends a new binding. For example, a second call for the same field
	 * changes that binding's value and adds no new one. A null binding entry or a null field fails
	 * an assertion.
	 */
	public void setFieldValue(QueryField field, com.dranetor.reports.common.value.CrystalValue value) throws QueryEngineException
	{
		com.dranetor.reports.common.collections.ItemList bindings = this.store.getLabel();
		boolean replaced = false;
		Iterator bindingsIt = bindings.iterator();
		while (bindingsIt.hasNext())
		{
			FilterFactory factory = (FilterFactory) bindingsIt.next();
			if (factory == null)
			{
				Assert.assertTrue(false);
			}
			else
			{
				QueryField existingField = factory.getField();
				if (field == null)
				{
					Assert.assertTrue(false);
				}
				else if (field.equals(existingField))
				{
					factory.setValue(value);
					replaced = true;
					break;
				}
			}
		}

		if (!replaced)
		{
			FilterFactory factory = this.session.createFilterFactory();
			factory.setField(field);
			factory.setValue(value);
			bindings.add(factory);
		}

	}

	public void setLimits(CriteriaNode criteria) throws QueryEngineException
	{
		this.store.setFormat(criteria);
	}

	public CriteriaNode getLimits() throws QueryEngineException
	{
		return this.store.getFormat();
	}

	public void setSortSpec(CriteriaNode criteria) throws QueryEngineException
	{
		this.store.setStyle(criteria);
	}

	public void setAggregate(QueryDefinition command) throws QueryEngineException
	{
		this.store.setSource(command);
	}

	public QueryDefinition getAggregate() throws QueryEngineException
	{
		return this.store.getSource();
	}

	/**
	 * True only with exactly one link whose field type is ROWSET_TABLE. Such a node builds its
	 * rowset from the link itself rather than from the engine, and its SQL is the link's label.
	 */
	public boolean isSingleField()
	{
		if (this.links.size() != 1)
		{
			return false;
		}
		FieldRef link = (FieldRef) this.links.get(0);
		ColumnKind type = link.getFieldType();
		return type == ColumnKind.ROWSET_TABLE;
	}

	public IRowset toRowset() throws QueryEngineException
	{
		Assert.assertTrue(this.isSingleField());
		FieldRef link = (FieldRef) this.links.get(0);
		com.dranetor.reports.common.collections.ItemList bindings = null;
		if (this.store != null)
		{
			bindings = this.store.getLabel();
		}
		return link.convert(bindings);
	}

	/**
	 * Copies the options into the store's layout but keeps the layout's own useCache and pushdown
	 * values, which updateCacheState manages. Null options leave this node's layout as it is, yet
	 * the pass still reaches every child.
	 */
	public void applyOptions(QueryOptions options) throws QueryEngineException
	{
		if (options != null)
		{
			boolean cached = this.store.getLayout().useCache;
			boolean pushdown = this.store.getLayout().pushdown;
			this.store.getLayout().copyFrom(options);
			this.store.getLayout().useCache = cached;
			this.store.getLayout().pushdown = pushdown;
		}
		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it.next();
			childNode.applyOptions(options);
		}

	}

	public QueryOptions getOptions() throws QueryEngineException
	{
		return this.store.getLayout();
	}

	/**
	 * Returns true when the store has no limit criteria. Otherwise it returns true only when the
	 * engine supports selection pushdown, hasSimpleLink holds, and the engine also supports OR and
	 * IS NULL pushdown whenever the criteria contain them. A QueryEngineException is turned into
	 * false.
	 */
	protected boolean canBeCached()
	{
		try
		{
			if (this.store == null || this.engine == null)
			{
				Assert.assertTrue(false);
				return false;
			}
			CriteriaNode criteria = this.store.getFormat();
			if (criteria == null)
			{
				return true;
			}
			if (!this.engine.supportsOption(DriverCapability.SELECTION_PUSHDOWN))
			{
				return false;
			}
			boolean isSingleField = this.hasSimpleLink();
			if (!isSingleField)
			{
				return false;
			}
			NodeFlags flags = AndCriteria.analyzeFlags(criteria);
			if (flags.hasOr && !this.engine.supportsOption(DriverCapability.OR_SELECTION_PUSHDOWN))
			{
				return false;
			}
			if (flags.hasIsNull && !this.engine.supportsOption(DriverCapability.SELECT_IS_NULL_PUSHDOWN))
			{
				return false;
			}
		}
		catch (QueryEngineException e)
		{
			Assert.assertTrue(false);
			return false;
		}
		return true;
	}

	/**
	 * Sets useCache to the opposite of canBeCached. Because canBeCached returns true when there
	 * are no criteria, useCache can only be true when criteria exist, which the assertion relies
	 * on. In that case every field the criteria reference is added once to the store's targets.
	 * The pass then repeats in each child.
	 */
	public void updateCacheState() throws QueryEngineException
	{
		boolean useCache = !this.canBeCached();
		this.store.getLayout().useCache = useCache;
		if (useCache)
		{
			Assert.assertTrue(!this.store.hasHavingCriteria());
			CriteriaNode criteria = this.store.getFormat();
			Assert.assertTrue(criteria != null);
			List fields = new ArrayList();
			AndCriteria.collectFieldRefs(criteria, fields, false);
			com.dranetor.reports.common.collections.ItemList targets = this.store.getHeaderText();
			Iterator it = fields.iterator();
			while (it.hasNext())
			{
				ColumnDefinition field = (ColumnDefinition) it.next();
				if (!targets.contains(field))
				{
					targets.add(field);
				}
			}
		}
		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it.next();
			childNode.updateCacheState();
		}

	}

	/**
	 * Returns true for more than one link. A single link counts only when it is computed and its
	 * field type value is 1, 2, 3, 4 or 6; values 5 and 7 give false, and an empty link list fails
	 * an assertion.
	 */
	protected boolean hasSimpleLink()
	{
		if (this.links.size() == 0)
		{
			Assert.assertTrue(false);
			return false;
		}
		if (this.links.size() > 1)
		{
			return true;
		}
		FieldRef link = (FieldRef) this.links.get(0);
		if (!(link.isComputed()))
		{
			return false;
		}
		switch (link.getFieldType().getValue())
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
			return true;
		case 5:
		case 7:
			return false;
		default:
			Assert.assertTrue(false);
			return false;
		}
	}

	/**
	 * Pass-through requires all four conditions in this order: the node has no children, the
	 * engine supports grouping pushdown, canBeCached holds, and hasSimpleLink holds.
	 */
	public boolean isPassThrough()
	{
		if (this.engine == null)
		{
			Assert.assertTrue(false);
			return false;
		}
		else if (this.childNodes.size() != 0)
		{
			return false;
		}
		else if (!this.engine.supportsOption(DriverCapability.GROUPING_PUSHDOWN))
		{
			return false;
		}
		else if (!(this.canBeCached()))
		{
			return false;
		}
		else if (!(this.hasSimpleLink()))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * For a single link, type values 1, 2, 3, 4 and 6 give SIMPLE when hasSimpleLink holds and
	 * COMPLEX otherwise; for example, a link of type 1 that is not computed gives COMPLEX. Value 5
	 * gives FIXED, and value 7 gives LABELED when the link's label is non-empty and UNLABELED
	 * otherwise. Several links give SIMPLE. The result is stored only when a store exists.
	 */
	public void updateResultType()
	{
		QueryType result = QueryType.NONE;
		boolean isSingleField = this.hasSimpleLink();
		if (this.links.size() == 0)
		{
			Assert.assertTrue(false);
		}
		else if (this.links.size() == 1)
		{
			FieldRef link = (FieldRef) this.links.get(0);
			switch (link.getFieldType().getValue())
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				result = isSingleField ? QueryType.SIMPLE : QueryType.COMPLEX;
				break;
			default:
				Assert.assertTrue(false);
				break;
			case 5:
				result = QueryType.FIXED;
				break;
			case 7:
				String caption = link.getLabel();
				result = caption != null && caption.length() != 0 ? QueryType.LABELED : QueryType.UNLABELED;
			}
		}
		else
		{
			Assert.assertTrue(isSingleField);
			result = QueryType.SIMPLE;
		}
		if (this.store != null)
		{
			this.store.setResultType(result);
		}
	}

	public QueryType getResultType()
	{
		return this.store == null ? QueryType.NONE : this.store.getResultType();
	}

	/**
	 * Adds exactly one entry per node, in depth-first order with a node before its children. For
	 * example, a root with two leaf children yields the root, then the first child, then the
	 * second. A single-field node contributes its link's label; any other node contributes the
	 * engine's SQL text. A null result or a NotSupportedException becomes an empty string.
	 */
	void collectSql(boolean removeEnclosing, List sql) throws QueryEngineException
	{
		if (this.isSingleField())
		{
			Assert.assertTrue(this.links.size() == 1);
			FieldRef link = (FieldRef) this.links.get(0);
			Assert.assertTrue(link != null);
			String text = link.getLabel();
			if (text == null)
			{
				text = "";
			}
			sql.add(text);
		}
		else
		{
			if (this.engine == null || this.store == null)
			{
				throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
			}
			String text = null;
			try
			{
				text = this.engine.getSqlText(this.store, removeEnclosing);
			}
			catch (com.dranetor.reports.common.NotSupportedException e)
			{
				// no SQL text available; an empty entry is added below
			}
			if (text == null)
			{
				text = "";
			}
			sql.add(text);
		}

		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it.next();
			childNode.collectSql(removeEnclosing, sql);
		}

	}

	/**
	 * Builds this node's rowset first. A single-field node converts its link using the store's
	 * bindings; any other node wraps the engine and store in a QueryRowset. Then each child's
	 * rowset is built recursively and attached with that child's rowset spec. A node with children
	 * whose rowset is not an IChildRowset throws RowsetException.
	 */
	IRowset buildRowset() throws QueryEngineException
	{
		IRowset rowset = null;
		if (this.isSingleField())
		{
			rowset = this.toRowset();
		}
		else
		{
			if (this.engine == null || this.store == null)
			{
				throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
			}
			rowset = new QueryRowset(this.session, this.engine, this.store);
		}
		if (rowset instanceof IChildRowset)
		{
			IChildRowset companion = (IChildRowset) rowset;
			companion.setKind(this.resultMode);
			companion.setDirty(this.included);
		}
		Iterator it = this.childNodes.iterator();
		while (it.hasNext())
		{
			QueryAdapter childNode = (QueryAdapter) it.next();
			IRowset childRowset = childNode.buildRowset();
			Assert.assertTrue(childRowset != null);
			QueryElement relation = childNode.getRowsetSpec();
			if (!(rowset instanceof IChildRowset))
			{
				throw new RowsetException(QueryEngineResources.getFactory(), "ChildRowsetsNotSupported");
			}
			IChildRowset companion = (IChildRowset) rowset;
			companion.attach(childRowset, relation);
		}

		return rowset;
	}
}

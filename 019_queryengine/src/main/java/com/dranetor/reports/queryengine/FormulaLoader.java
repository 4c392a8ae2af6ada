/*
 * Holds one link between two column expressions, a from and a to endpoint, together with a link
 * operator, a join type and a join-enforcement mode, and saves or restores it as one archive
 * record. Saving takes two steps. accept first registers this object as dirty with a
 * DependencyTracker and lists its non-null endpoints as dependencies. serialize then writes each
 * endpoint as a tracker index, with 0 standing for an absent endpoint. readFrom reverses this by
 * resolving the indices through a LoadContext, so each endpoint must already be in the context
 * when this record is read; matchesCriteria tests whether a table's caption names either
 * endpoint's table.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.List;

public class FormulaLoader extends QueryBase implements FormulaFactory, Dependent
{

	/**
	 * The from endpoint; null means no endpoint and is written as index 0 by serialize.
	 */
	protected ColumnExpression from = null;

	protected ColumnExpression to = null;

	protected BindFlags linkOperator;

	protected JoinType joinType;

	/**
	 * Set to true by readFrom and otherwise changed only through setModified; isModified reports
	 * it.
	 */
	protected boolean loaded;

	protected QueryMode enforcement;

	/**
	 * These defaults remain for anything a loaded record does not overwrite, such as the
	 * enforcement mode of a record older than version 2305.
	 */
	public FormulaLoader(QuerySession session)
	{
		super(session);
		this.linkOperator = BindFlags.FLAG_OBJ_4096;
		this.joinType = JoinType.INNER;
		this.loaded = false;
		this.enforcement = QueryMode.DEFAULT;
	}

	public ColumnExpression getPrimaryItem() throws QueryEngineException
	{
		return this.from;
	}

	public void setPrimaryItem(ColumnExpression field) throws QueryEngineException
	{
		this.from = field;
	}

	public ColumnExpression getSecondaryItem() throws QueryEngineException
	{
		return this.to;
	}

	public void setSecondaryItem(ColumnExpression field) throws QueryEngineException
	{
		this.to = field;
	}

	public BindFlags getOption() throws QueryEngineException
	{
		return this.linkOperator;
	}

	public void setOption(BindFlags operator) throws QueryEngineException
	{
		this.linkOperator = operator;
	}

	public JoinType getSortOrder() throws QueryEngineException
	{
		return this.joinType;
	}

	public void setSortOrder(JoinType kind) throws QueryEngineException
	{
		this.joinType = kind;
	}

	public boolean isModified()
	{
		return this.loaded;
	}

	public void setModified(boolean flag)
	{
		this.loaded = flag;
	}

	/**
	 * The engine must be a DependencyTracker or the cast fails. The dependency list holds only the
	 * non-null endpoints, so it is empty when neither is set.
	 */
	public void accept(Object engine) throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.archive.ArchiveException, QueryEngineException
	{
		DependencyTracker tracker = (DependencyTracker) engine;
		List deps = new ArrayList();
		if (this.from != null)
		{
			deps.add(this.from);
		}
		if (this.to != null)
		{
			deps.add(this.to);
		}
		tracker.addDirtyItem(this);
		tracker.registerAll(this, deps);
	}

	/**
	 * Writes FromField and ToField as tracker indices. For example, with from set and to null,
	 * FromField is the tracker index of from and ToField is 0. An endpoint that does not implement
	 * Dependent raises SaveLoadException with key ObjectCannotBePersisted before anything but the
	 * record header is written.
	 */
	public synchronized void serialize(Object engine) throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.archive.ArchiveException, QueryEngineException
	{
		DependencyTracker tracker = (DependencyTracker) engine;
		com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer = tracker.getOwner();
		// The record version written here, 2305, is the same value readFrom compares against
		// before it reads TableJoinEnforced.
		writer.beginRecord(QueryConstants.linkKind, 2305, 4, tracker.indexOf(this));
		int from = 0;
		int to = 0;
		if (this.from != null)
		{
			if (!(this.from instanceof Dependent))
			{
				throw new com.dranetor.reports.common.SaveLoadException(QueryEngineResources.getFactory(),"ObjectCannotBePersisted");
			}
			from = tracker.indexOf(this.from);
		}
		if (this.to != null)
		{
			if (!(this.to instanceof Dependent))
			{
				throw new com.dranetor.reports.common.SaveLoadException(QueryEngineResources.getFactory(),"ObjectCannotBePersisted");
			}
			to = tracker.indexOf(this.to);
		}
		writer.writeInt("FromField", from);
		writer.writeInt("ToField", to);
		// Each enum is stored by its numeric value together with the tracker's table of names for
		// that enum.
		writer.writeEnum("LinkOperator", this.linkOperator.getValue(), tracker.getLinkOperatorNames());
		writer.writeEnum("JoinType", this.joinType.getValue(), tracker.getJoinTypeNames());
		writer.writeEnum("TableJoinEnforced", this.enforcement.getCode(), tracker.getJoinEnforcedNames());
		writer.endRecord();
	}

	/**
	 * Builds a link with the constructor defaults and then fills it from the reader, so fields
	 * missing from an older record keep those defaults.
	 */
	static FormulaLoader createFromReader(QuerySession session, LoadContext context, com.dranetor.reports.common.archive.ITslvInputRecordArchive reader) throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.archive.ArchiveException, QueryEngineException
	{
		FormulaLoader factory = new FormulaLoader(session);
		factory.readFrom(context, reader);
		return factory;
	}

	synchronized void readFrom(LoadContext context, com.dranetor.reports.common.archive.ITslvInputRecordArchive reader) throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.archive.ArchiveException, QueryEngineException
	{
		// Set before any reading, so the flag stays true even if reading throws partway through.
		this.loaded = true;
		com.dranetor.reports.common.archive.RecordInfo attrs = reader.beginRecord(QueryConstants.linkKind);
		// The record id is registered before the endpoints are read, so that other records which
		// refer to this id can resolve it.
		context.addItem(this, attrs.id);
		int from = reader.readInt("FromField");
		int to = reader.readInt("ToField");
		// An index of 0 leaves the endpoint null. A nonzero index must already map to an item in
		// the context, or the assertion fails, and that item must be a ColumnExpression, or the
		// cast throws.
		if (from != 0)
		{
			this.from = (ColumnExpression) context.getItem(from);
			Assert.assertTrue(this.from != null);
		}
		if (to != 0)
		{
			this.to = (ColumnExpression) context.getItem(to);
			Assert.assertTrue(this.to != null);
		}
		this.linkOperator = BindFlags.fromValue(reader.readEnum("LinkOperator", context.getEnumFormat()));
		this.joinType = JoinType.fromValue(reader.readEnum("JoinType", context.getEnumFormat()));
		// older records carry no join enforcement value
		if (attrs.version >= 2305)
		{
			this.enforcement = QueryMode.fromCode(reader.readEnum("TableJoinEnforced", context.getEnumFormat()));
		}
		reader.endRecord();
	}

	/**
	 * The comparison ignores case and checks the primary endpoint first, so the secondary endpoint
	 * is only read when the primary's table caption differs. For example, a table captioned
	 * "orders" matches a primary table captioned "ORDERS" and returns true at once. The primary
	 * endpoint must be non-null.
	 */
	public boolean matchesCriteria(FieldRef table) throws QueryEngineException
	{
		if (table.getCaption().compareToIgnoreCase(this.getPrimaryItem().getTable2().getCaption()) == 0)
		{
			return true;
		}
		if (table.getCaption().compareToIgnoreCase(this.getSecondaryItem().getTable2().getCaption()) == 0)
		{
			return true;
		}
		return false;

	}

	public QueryMode getEnforcement() throws QueryEngineException
	{
		return this.enforcement;
	}

	public void setEnforcement(QueryMode enforcement) throws QueryEngineException
	{
		this.enforcement = enforcement;
	}
}

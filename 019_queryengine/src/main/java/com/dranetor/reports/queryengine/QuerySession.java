/*
 * Acts as its own query engine host. It tracks record sessions in a weakly keyed map, hands out
 * factory objects bound to itself, and refuses to create records until applyLicenseKey accepts a
 * key. writeRecords saves the session header and four item collections through a
 * DependencyTracker's output archive. readRecords loads the same collections in the same order,
 * recreating and tracking records as it goes. Shared state is guarded by the records map's lock,
 * the session monitor or cacheLock.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.queryengine.GuidChecker;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import java.util.ArrayList;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.queryengine.metadata.PropertyModel;
import com.dranetor.reports.queryengine.metadata.RecordSet;
import com.dranetor.reports.queryengine.metadata.ResultTable;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/*
 * QueryEngineHost implementation: tracks records and creates the query factories
 */
public class QuerySession extends QueryBase implements QueryEngineHost, Dependent
{
	public QuerySession()
	{
		// The session has no parent engine, so it passes null and then makes itself the engine
		// that every factory below receives.
		super(null);
		queryEngine = this;
	}
	
	private String language = "en";
	
	public synchronized String getLanguage()
	{
		return language;
	}
	
	public synchronized void setLanguage(String value)
				throws QueryEngineException
	{
		// Null or empty values are ignored, so setLanguage("") keeps the current value, which
		// starts as "en".
		if (value!=null && (value.length()>0))
		{
			language = value;
		}
	}

	/*
	 * atomic copy of list of record sessions
	 */
	public ArrayList copyRecords()
			throws QueryEngineException {
		RecordSet result = new RecordSet();
		// The snapshot is taken under the map's lock, so callers can iterate it while records are
		// added or released.
		synchronized (records) {
			for (Object record : records.keySet())
				result.add(record);
		}
		return result;
	}
	
	/**
	 * Used as a weak set: values are always null, and a record drops out once nothing else
	 * strongly references it or releaseRecord removes it.
	 */
	final private Map records = new WeakHashMap();	// weak keys
	
	private PropertyModel queryCache = null;
	final private Object cacheLock = new Object();
	
	public ResultTable getQueryCache()
			throws QueryEngineException {
		// The cache is created on the first call and reused after that; cacheLock keeps two
		// threads from both creating it.
		synchronized (cacheLock) {
			if (queryCache==null)
				ensureQueryCache();
		}
		return queryCache;
	}
	
	/*
	 * QuerySession's can't execute a command
	 */
	public QueryStatement getStatement()
			throws QueryEngineException {
		return null;
	}
	
	public ColumnGroup findMatchingRecord(ColumnGroup rec, int options) throws QueryEngineException {
		if (rec == null)
			return null;
		
		ColumnGroup match = null;
		int openCount = 0;
			
		Iterator it = copyRecords().iterator();
		while (it.hasNext()) {
			ColumnGroup test = (ColumnGroup) it.next();
			// A null entry trips the assertion and is skipped.
			if (test == null) {
				Assert.assertTrue(false);
				continue;
			}
			// A record never matches itself.
			if (test.equals(rec))
				continue;
			if (!test.accepts(rec, options))
				continue;
			// An accepting record that is not open is kept as a fallback while the search goes on,
			// and an open one ends it. For example, with a closed A and then an open B that both
			// accept, match becomes A, then B, and B is returned. If only closed records accept,
			// the last one seen wins.
			match = test;
			if (match.getConnectionState() == ConnectionState.OPEN)
				break;
			// if its not open, we'll keep looking
		}

		// The match becomes rec's next link; with no match, rec is left unlinked and null is
		// returned.
		if (match != null) {
			// link the record to its match
			((CachedRecord) rec).setNext((CachedRecord) match);
		}
		
		return match;
	}

	/**
	 * Once true it stays true, so later applyLicenseKey calls return without checking the new key.
	 */
	private boolean licensed = false;
	
	/*
	 * validates and stores the license key
	 */
	public void applyLicenseKey(String key)
			throws QueryEngineException {
		if (licensed)	// already licensed
			return;
		// An unknown key leaves licensed false and throws, so createRecord keeps failing until a
		// known key is applied.
		licensed = GuidChecker.isKnownGuid(key);
		if (!licensed) {
			com.dranetor.reports.common.CrystalResourcesFactory rc = QueryEngineResources.getFactory();
			throw new QueryEngineException(rc, "InvalidLicenseKey");
		}
	}
	
	/*
	 * creates and tracks a new record
	 */
	public ColumnGroup createRecord()
			throws QueryEngineException
	{
		if (!licensed) {
			com.dranetor.reports.common.CrystalResourcesFactory rc = QueryEngineResources.getFactory();
			throw new QueryEngineException(rc, "NoLicenseSpecified");
		}
		CachedRecord result = new CachedRecord(this);
		// The record is tracked in the weak map before registerRecord, so copyRecords already sees
		// it.
		synchronized (records) {
			records.put(result, null);
		}
		registerRecord(result);
		return result;
	}
	
	/**
	 * Each factory call builds a new object bound to this session; nothing is cached.
	 */
	public CommandFactory createCommandFactory() {
		return new CommandBuilder(this);
	}
	
	public FieldFactory createFieldFactory() {
		return new ColumnLoader(this);
	}
	
	public QueryContext createRecordSetFactory() {
		return new SelectQuery(this);
	}
	
	public CriteriaNode createGroupFactory() {
		return new AndCriteria(this);
	}
	
	public QueryDefinition createSortFactory() {
		return new JoinItem(this);
	}
	
	public QueryElement createSummaryFactory() {
		return new ConditionNode(this);
	}
	
	public FormulaFactory createFormulaFactory() {
		return new FormulaLoader(this);
	}

	public TableSource createTableFactory() {
		return new TableFactory(this);
	}
	
	public LinkFactory createLinkFactory() {
		return new StreamQueryLoader(this);
	}
	
	public FilterFactory createFilterFactory() {
		return new ParameterBinding(this);
	}
	
	public SqlClauseOptions createOrderFactory() {
		return new SqlClauseOptions(this);
	}
	
	public RowsetSource createJoin(ColumnDefinition localAlias, boolean setCurrent) {
		return new JoinImpl(this, localAlias, setCurrent);
	}
	
	public IRowset lookupValue(Object name, int type)
			throws QueryEngineException {
		return null;
	}

	/*
	 * totem back to query engine
	 */
	public QueryEngineHost getQueryEngine() {
		return this;
	}
	
	/**
	 * Only CachedRecord instances are removed; any other RecordHandle is ignored.
	 */
	public synchronized void releaseRecord(RecordHandle record) {
		// records are held weakly; this releases one explicitly
		if (record instanceof CachedRecord) {
			synchronized (records) {
				records.remove(record);
			}
		}
	}
	
	/**
	 * Reached only from getQueryCache while cacheLock is held; the null check stops a second call
	 * from replacing an existing cache.
	 */
	private void ensureQueryCache()
	{
		if (queryCache!=null)
			return;
		queryCache = new PropertyModel(false);
	}
	
	public void onRecordAdded(CachedRecord record) {
	}
	
	public void onRecordRemoved(CachedRecord record) {
	}
	
	/*
	 * registers this session with the dependency tracker
	 */
	public void accept(Object tracker)
			throws ReportException, ArchiveException, QueryEngineException {
		((DependencyTracker) tracker).register(this);
	}
	
	public synchronized void writeRecords(Object context)
			throws ReportException, ArchiveException, QueryEngineException {
		// The context must be a DependencyTracker, whose owner is the archive written to.
		DependencyTracker scope = (DependencyTracker) context;
		ITslvOutputRecordArchive stream = scope.getOwner();
		
		// session header, followed by its item lists
		stream.startRecord(QueryConstants.sessionKind, 2306, 4, scope.indexOf(this));
		// Four collections are written in the order readRecords reads them: tracked records, new
		// items, dirty items and linked items.
		QueryConstants.saveCollection(copyRecords(), scope, QueryConstants.connectionsKind, true);
		QueryConstants.saveCollection(scope.getNewItems(), scope, QueryConstants.summaryFieldsKind, false);
		QueryConstants.saveCollection(scope.getDirtyItems(), scope, QueryConstants.linksKind, false);
		QueryConstants.saveCollection(scope.getLinkedItems(), scope, QueryConstants.queryInfosKind, false);
		stream.endRecord();
		// The end marker goes out only for TslvOutputRecordArchive streams, after the session
		// record is closed.
		if (stream instanceof TslvOutputRecordArchive) {
			// write the end marker
			stream.startRecord(QueryConstants.sessionEndKind, 2304, 0, 0);
			stream.endRecord();
		}
	}
	
	synchronized void readRecords(LoadContext scope, ITslvInputRecordArchive tree)
			throws ReportException, ArchiveException, QueryEngineException {
		RecordInfo obj = tree.loadRecord(QueryConstants.sessionKind);
		// The session is entered into the load context under its archived id before any of its
		// items are read.
		scope.addItem(this, obj.objectId); // known id
		
		int count = tree.loadCollection(QueryConstants.connectionsKind);
		for (int ii=0;ii<count;++ii) {
			// Loaded records are tracked and registered the same way createRecord does it, but
			// without the license check.
			CachedRecord record = CachedRecord.readRecord(this, scope, tree);
			synchronized (records) {
				records.put(record, null);
			}
			registerRecord(record);
		}
		// Each collection ends with skipRestOfCollection, so entries the loop did not read are
		// passed over before the next collection.
		tree.skipRestOfCollection();
		
		count = tree.loadCollection(QueryConstants.summaryFieldsKind);
		for (int ii=0;ii<count;++ii) {
			ColumnLoader.readColumn(this, scope, tree);
		}
		tree.skipRestOfCollection();
		
		count = tree.loadCollection(QueryConstants.linksKind);
		for (int ii=0;ii<count;++ii) {
			FormulaLoader.readFormula(this, scope, tree);
		}
		tree.skipRestOfCollection();
		
		// older archives have no fields list
		if (obj.schemaVersion >= 2305) {
			count = tree.loadCollection(QueryConstants.queryInfosKind);
			for (int ii=0;ii<count;++ii) {
				SelectQuery.fromStream(this, scope, tree);
			}
			tree.skipRestOfCollection();
		}
		
		tree.skipRestOfRecord();
	}
	
	public boolean isSaveable()
	{
		return false;
	}

	public void setCacheEnabled(boolean value)
	{
	}
}

/*
 * Caches and persists the value grids that report objects read, keyed by object, data source and
 * the first record of the object's group node. resolveValueGrid tries, in order, the in-memory
 * cache, bytes loaded from the document, the current provider, a registered data receiver factory
 * for crosstab-layout objects, and finally the data source's second pass. Keys from
 * requestValueGrid are collected in requestedKeys, and save writes their grids into one
 * compressed, encrypted document stream plus a key index of per-grid lengths. load reverses this
 * into valueGridStorage and savedValueGrids so grids are decoded only when first asked for. The
 * removal and clear methods keep the cache, saved entries, requested keys and the key index in
 * step.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.Context;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.AnalysisObjectValueGridBuilder;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.dranetor.reports.valuegrid.IValueGridDataReceiverFactory;
import com.dranetor.reports.valuegrid.IValueGridDataReceiverFactoryConsumer;
import com.dranetor.reports.valuegrid.IValueGridStore;
import com.dranetor.reports.valuegrid.ValueGridStore;
import com.dranetor.reports.valuegrid.VisualizationValueGridStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Manages the retrieval and storage of ValueGrids for a dataengine.
 * <p>
 * A ValueGrid is taken from the grids saved with the document, from the current {@link IValueGridProvider}, from the
 * data receiver factory registered for the report object, or built by the data source of its key.
 * <p>
 * Additionally a ValueGrid of a crosstab based analysis object is built on top of the ValueGrid of its crosstab.
 * <p>
 * ValueGrids are cached by the manager.  Only ValueGrids that have been requested (retrieved using {@link ValueGridManager#resolveValueGrid})
 * will get cached.
 */
class ValueGridManager implements IValueGridDataReceiverFactoryConsumer
{

	/**
	 * Holds the factories reported through notifyFinished, looked up by root data source and
	 * report object in fetchFromFactory and dropped by removeForJob, removeForObject and clear.
	 */
	final DataReceiverFactoryRegistry factoryRegistry = new DataReceiverFactoryRegistry();

	private static final Logger logger = Logger.getLogger( "com.dranetor.reports.dataengine.ValueGridManager" );

	private static final boolean debugMode = false;

	private static final String streamName = "ValueGridStream";

	private int formatVersion = 1;
	/**
	 * Written to the stream info record on save and replaced from it on load; it decides whether
	 * saved bytes are reused as-is instead of a rebuilt grid.
	 */
	private int storageMode = STATE_CURRENT;
	/**
	 * All four states share the value 1, so a comparison with STATE_SAVED holds for the default
	 * mode and for any loaded mode of 1.
	 */
	private static final int STATE_SAVED = 1;
	private static final int STATE_LOADED = 1;
	private static final int STATE_DEFAULT = 1;
	private static final int STATE_CURRENT = 1;

	/**
	 * Index of every key that is cached or loaded from the document, searched by hasValueGrid;
	 * each place that adds to or removes from valueGrids or savedValueGrids updates it too.
	 */
	private final DataSourceReportObjectValueGridKeysCollection valueGridKeys ;

	/**
	 * ValueGrids that have been resolved by the manager.
	 */
	private Map<ValueGridKey, IValueGrid> valueGrids;

	/**
	 * Value Grids that have been loaded from the archive and stored temporarily prior to being used
	 */
	private Map<ValueGridKey, SavedValueGridInfo> savedValueGrids;
	/**
	 * Buffered temporary storage holding the decoded grid stream read by load; the offsets in
	 * savedValueGrids point into it and copyStoredGrid reads raw bytes from it when saving.
	 */
	private DataRandomAccessStorage valueGridStorage;
	/**
	 * Keys for which the manager has been explicitly requested (using {@link ValueGridManager#requestValueGrid(DataContext, int, ReportObject, IDataProcessor)}.
	 * <P/>
	 * <b>These keys are stored with the document</b>.
	 */
	private Set<ValueGridKey> requestedKeys;

	private IValueGridProvider provider = null;
	/**
	 * One shared store serves every analysis and crosstab key, while visualization keys get a new
	 * store from storeFor on each call.
	 */
	private final IValueGridStore defaultStore;

	ValueGridManager()
	{
		this.valueGrids = new HashMap<ValueGridKey, IValueGrid>();
		this.savedValueGrids = new HashMap<ValueGridKey, SavedValueGridInfo>();
		this.requestedKeys = new HashSet<ValueGridKey>();
		this.valueGridKeys = new DataSourceReportObjectValueGridKeysCollection(); 
		this.defaultStore = new ValueGridStore();
		this.valueGridStorage = new DataRandomAccessStorage( TempRandomAccessStorage.createBuffered() );
	}

	@Override
	public void notifyFinished( IValueGridDataReceiverFactory valueGridDataReceiverFactory )
	{
		// Registering here is what lets fetchFromFactory later find the factory for the same data
		// source and report object.
		factoryRegistry.register( valueGridDataReceiverFactory );
	}

	boolean hasValueGrid( ReportDataContext dataSource, ReportObject animatedObject )
	{
		//If we have the valueGrid use it
		boolean hasValueGrids = valueGridKeys.hasKeys( dataSource, animatedObject );
			
		//If no value grids get the provider to check if it has the value grid
		if  ((!hasValueGrids) && (provider != null))
		{
			hasValueGrids = provider.hasValueGrid(  dataSource, animatedObject);
		}
		
		return hasValueGrids;
		
	}

	void requestValueGrid( DataContext current, int index, ReportObject animatedObject, IDataProcessor dp )
			throws DataEngineException, LogonFailureException
	{
		// A null key means the context has no current record, so nothing is requested.
		ValueGridKey key = keyFor( current, animatedObject );
		if ( key == null )
		{
			return;
		}
		// Row-layout grids are rebuilt from the second pass for each record and are never cached,
		// so they are not recorded for saving.
		if ( key.usesRowLayout() )
		{
			return;
		}
		// Recorded before the early return so a grid already saved in the document is written
		// again on the next save.
		requestedKeys.add( key );
		// With saved bytes available the grid is not decoded now; it is loaded lazily on first use
		// or copied raw by writeGrids.
		if ( savedValueGrids.containsKey( key ) && storageMode == STATE_SAVED )
		{
			return;
		}

		getValueGrid( current, index, animatedObject, dp );
	}
	
	void setProvider( IValueGridProvider valueGridProvider )
	{
		// The previous provider is released unless the same instance is passed in again.
		if ( provider != null && provider != valueGridProvider )
		{
			provider.release();
		}
		this.provider = valueGridProvider;
	}

	static ValueGridKey createKey( int index, ReportObject animatedObject, ReportDataContext dataSource )
			throws DataEngineException
	{
		// Stays -1 only on the throwing path, since both accepted object types replace it.
		int groupLevel = -1;
		if ( animatedObject instanceof AnalysisObject )
		{
			AnalysisObject analysisObject = (AnalysisObject) animatedObject;
			groupLevel = analysisObject.getGroupIndex();
		}
		else if (animatedObject instanceof GridObject)
		{
			GridObject gridObject = (GridObject)animatedObject;
			groupLevel = gridObject.getGroupLevel();
		}
		else
		{
			throw new IllegalArgumentException( "Can't fetch value " + "grid for report object " + animatedObject.getName()
					+ ". Not an analysis or grid object." );
		}
		// The record index is shifted into job numbering, e.g. index 5 with a record offset of 10
		// gives job record 15, and the start of its node at the object's group level becomes the
		// key's record number, so every record in one group node yields the same key.
		int jobRecordNumber = index + dataSource.getRecordOffset();
		int dataRecordNumber = dataSource.getRootSource().getNodeStart( jobRecordNumber, groupLevel );
		return new ValueGridKey( animatedObject, dataRecordNumber, dataSource );
	}

	private ValueGridKey keyFor( DataContext current, ReportObject animatedObject ) throws DataEngineException
	{
		// Callers treat a null key as "no grid": requestValueGrid returns and resolveValueGrid
		// returns null.
		if ( current.isCurrentNull() )
		{
			return null;
		}
		return createKey( current.getCurrentRecordNumber(), animatedObject, current.getEngine() );
	}

	/**
	 * A grid is not cacheable when an active group sort applies at a group level nested deeper
	 * than the object's own group. The group sort fields sort on summaries, read by the cast below.
	 */
	private static boolean isCacheable( ReportObject animatedObject )
	{
		int groupIndex = -1;

		assert (animatedObject instanceof AnalysisObject || animatedObject instanceof GridObject);

		if ( animatedObject instanceof AnalysisObject )
		{
			AnalysisObject ao = (AnalysisObject) animatedObject;
			groupIndex = ao.getGroupIndex();

			// Grids of this type are always cacheable
			if ( ao.getGridType() == ValueGridType.GROUP )
			{
				return true;
			}

		}
		else if (animatedObject instanceof GridObject)
		{
			GridObject gridObject = (GridObject)animatedObject;
			groupIndex = gridObject.getGroupLevel();
		}
		
		assert (groupIndex >= 0);

		IReportDefinition rdf = animatedObject.getReportDefinition();
		// Every group sort field is cast to a summary field, so a non-summary group sort field
		// would raise ClassCastException here.
		Iterator sortIt = rdf.getGroupSortFields().iterator();
		while ( sortIt.hasNext() )
		{
			SortField sf = (SortField) sortIt.next();
			SummaryFieldDefinition sfd = (SummaryFieldDefinition) sf.getField();
			int slAreaPairIndex = sfd.getGroupLevel();
			AreaPair ap = rdf.getAreaPairAt( slAreaPairIndex );
			if ( ap instanceof AreaPair.GroupAreaPair )
			{
				AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair) ap;
				int gapGroupLevel = gap.getNestingLevel();

				// With the object at group index 1, a discard-others top N on a group pair of
				// nesting level 2 makes it non-cacheable, while one at level 1 or 0 leaves the
				// result true.
				if ( groupIndex < gapGroupLevel && gap.getGroupOptions().getTopNInfo().isDiscardOthers() )
				{
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Fetches the ValueGrid from the data receiver factory registered for the data source and report object of the key.
	 */
	private IValueGrid fetchFromFactory( ValueGridKey key ) throws LogonFailureException, DataEngineException
	{
		// Factories are registered against the root source, so the lookup uses it even when the
		// key holds a nested data source.
		ReportDataContext dataSource = key.getDataSource().getRootSource();
		ReportObject animatedObject = key.getReportObject();
		// GROUP analysis grids never come from a registered factory.
		if ( ((animatedObject instanceof AnalysisObject) && 
				(((AnalysisObject)animatedObject).getGridType() == ValueGridType.GROUP)))
		{
			return null;
		}
		
		// The context is looked up with the group level of the object's section (0 in the report
		// area, group n's sections n: the section's number), not with the group level stored in the key.
		int groupLevel = animatedObject.getSection().getNumber();
		int recordNumber = key.getGridIndex();
		Context dataprocessorContext = dataSource.getContextForRecord( groupLevel, recordNumber );
		assert (dataprocessorContext != null) : "The context should be valid for the group level (" + groupLevel
				+ ") and print time record number (" + recordNumber + ")";

		GroupPath gp = dataSource.getGroupPath( dataprocessorContext );
		// A missing factory or a factory with no grid for this group path both give null, which
		// sends buildValueGrid on to its cacheability check.
		IValueGridDataReceiverFactory factory = factoryRegistry.getFactory( dataSource, animatedObject );
		return factory != null ? factory.fetchValueGrid( gp ) : null;
	}

	IValueGrid getValueGrid( DataContext current, int index, ReportObject animatedObject, IDataProcessor dp )
			throws DataEngineException, LogonFailureException
	{
		ValueGridKey key = keyFor( current, animatedObject );
		// keyFor may return null, which resolveValueGrid turns into a null grid.
		return resolveValueGrid( key, index, animatedObject, dp, current );
	}

	IValueGrid resolveValueGrid( ValueGridKey key, int index, ReportObject animatedObject, IDataProcessor showProcessor,
			DataContext dataContext ) throws DataEngineException, LogonFailureException
	{
		if ( key == null )
		{
			return null;
		}
		ReportDataContext rds = key.getDataSource();
		if ( key.usesRowLayout() )
		{
			// Row-layout grids bypass the cache and the key index entirely.
			return rds.getSecondPassValueGrid( index, animatedObject, showProcessor );
		}

		if ( valueGrids.containsKey( key ) )
		{
			return valueGrids.get( key );
		}

		// A grid returned early by buildValueGrid from the provider or a factory still reaches the
		// caching step below.
		IValueGrid valueGrid = buildValueGrid( key, index, animatedObject, showProcessor );
		if ( valueGrid == null && animatedObject instanceof AnalysisObject )
		{
			AnalysisObject analysisObject = (AnalysisObject) animatedObject;
			// A null grid is not cached, so a later call tries every source again.
			if ( !analysisObject.getGridType().equals( ValueGridType.CROSS_TAB ) )
			{
				return null;
			}
			CrossTabObject crossTabObject = ( (CrossTabValueGridDefinition) analysisObject.getValueGridDefinition() ).getCrossTab();
			assert dataContext != null : "dataContext cannot be null. "
					+ "Crosstab chart does not have a value grid. " + "Trying to get the value grid from the crosstab.";
			// The crosstab's key is made at the same current record, and its grid is resolved
			// recursively, so it is cached under its own key as well.
			ValueGridKey xtKey = keyFor( dataContext, crossTabObject );
			valueGrid = AnalysisObjectValueGridBuilder.CreateCrossTabAnalysisValueGrid( analysisObject, resolveValueGrid( xtKey, index,
					crossTabObject, showProcessor, dataContext ) );

			// A crosstab grid in row layout belongs to one record only, so the analysis grid built
			// from it is returned without caching.
			if ( xtKey.usesRowLayout() )
			{
				return valueGrid;
			}
		}
		if ( valueGrid == null )
		{
			return null;
		}
		// Only here do grids enter the cache, and the key index is kept in step with it.
		valueGrids.put( key, valueGrid );
		valueGridKeys.addKey(key);
		return valueGrid;
	}

	private IValueGrid buildValueGrid( ValueGridKey key, int index, ReportObject animatedObject, IDataProcessor showProcessor )
			throws DataEngineException, LogonFailureException
	{
		IValueGrid valueGrid;
		SavedValueGridInfo savedValueGridInfo = savedValueGrids.get( key );
		if ( savedValueGridInfo != null )
		{
			// No fallback follows: if decoding fails, loadStoredGrid logs and gives null, so the
			// grid is not built another way.
			valueGrid = loadStoredGrid( key, savedValueGridInfo.offset );
		}
		else
		{
			valueGrid = null ;
			if (provider != null)
			{
				valueGrid = provider.getValueGrid( key );
				if (valueGrid != null )
				{
					// The provider wins over factories and the second pass whenever it returns a
					// grid.
					return valueGrid;
				}
			}
			
			if ( ValueGridKey.usesCrossTabLayout( animatedObject ) )
			{
				valueGrid = fetchFromFactory( key );
				if ( valueGrid != null )
				{
					return valueGrid;
				}
				// A non-cacheable crosstab-layout object with no factory grid gets no grid here
				// rather than one built by the second pass.
				if ( !isCacheable( animatedObject ) )
				{
					return null;
				}
			}
			
			ReportDataContext rds = key.getDataSource();
			// Reached for saved-less keys that are not in crosstab layout, or that are in crosstab
			// layout, cacheable and had no factory grid.
			valueGrid = rds.getSecondPassValueGrid( index, animatedObject, showProcessor );
		}
		return valueGrid;
	}

	void removeAll()
	{
		// Every key matches, so all three key collections are emptied, unlike clear the registry
		// and storage are left alone.
		removeMatching( new ValueGridKeyFilter()
		{
			@Override
			boolean matches( ValueGridKey key, Object criteria )
			{
				return true;
			}
		}, null );
	}

	void removeForJob( ReportDataContext dataSource )
	{
		removeMatching( new ValueGridKeyFilter()
		{
			@Override
			boolean matches( ValueGridKey key, Object criteria )
			{
				// Data sources are compared by identity, not equals.
				return key.getDataSource() == criteria;
			}
		}, dataSource );
		// Factories for the job are dropped too, so fetchFromFactory cannot return grids for it
		// afterwards.
		factoryRegistry.removeForJob( dataSource );
	}

	void removeForObject( ReportObject object )
	{
		removeMatching( new ValueGridKeyFilter()
		{
			@Override
			boolean matches( ValueGridKey key, Object criteria )
			{
				return key.getReportObject() == criteria;
			}
		}, object );
		factoryRegistry.removeForObject( object );
	}

	void removeNonCacheable()
	{
		removeMatching( new ValueGridKeyFilter()
		{
			@Override
			boolean matches( ValueGridKey key, Object criteria )
			{
				ReportObject animatedObject = key.getReportObject();
				if ( animatedObject instanceof AnalysisObject || animatedObject instanceof GridObject) 
				{
					// Keys of other object types never match and stay cached.
					return !isCacheable( animatedObject );
				}
				return false;
			}
		}, null );
	}

	/**
	 * The base filter matches nothing; each removal method supplies an anonymous subclass that
	 * reads the criteria object passed alongside it.
	 */
	class ValueGridKeyFilter
	{
		boolean matches( ValueGridKey theKey, Object criteria )
		{
			return false;
		}
	}

	// remove matching keys from all collections
	private void removeMatching( ValueGridKeyFilter filter, Object criteria )
	{
		// Any removal releases the current provider and leaves the manager with none.
		setProvider( (IValueGridProvider) null );
		Iterator<ValueGridKey> iterator = valueGrids.keySet().iterator();
		while ( iterator.hasNext() )
		{
			ValueGridKey key = iterator.next();
			if ( filter.matches( key, criteria ) )
			{
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the key set.
				iterator.remove();
				valueGridKeys.removeKey(key);
			}
		}
		// Only the entries are dropped; the bytes in valueGridStorage stay, so offsets of the
		// remaining saved entries remain valid.
		for ( Iterator<ValueGridKey> it = savedValueGrids.keySet().iterator(); it.hasNext(); )
		{
			ValueGridKey key = it.next();
			if ( filter.matches( key, criteria ) )
			{
				it.remove();
				valueGridKeys.removeKey(key);
			}
		}
		for ( Iterator<ValueGridKey> it = requestedKeys.iterator(); it.hasNext(); )
		{
			ValueGridKey key = it.next();
			if ( filter.matches( key, criteria ) )
			{
				it.remove();
				valueGridKeys.removeKey(key);
			}
		}
	}

	void clear()
	{
		// The provider is released first, the storage bytes are kept; reset and close add the
		// storage step.
		setProvider( (IValueGridProvider) null );
		savedValueGrids.clear();
		valueGrids.clear();
		requestedKeys.clear();
		valueGridKeys.clear();
		factoryRegistry.clear();
	}

	void reset()
	{
		clear();
		try
		{
			// Truncating the storage discards all loaded grid bytes; an IOException is rethrown
			// unchecked.
			valueGridStorage.setLength( 0 );
		}
		catch ( IOException e )
		{
			throw new RuntimeException( e );
		}
	}

	void close()
	{
		clear();
		try
		{
			// The storage cannot be used after this, so the manager must not load or save again.
			valueGridStorage.close();
		}
		catch ( IOException e )
		{
			throw new RuntimeException( e );
		}
	}

	void save( ITslvOutputRecordArchive archive, ReportDocument document ) throws SaveLoadException
	{
		// This outer record wraps the 16-bit value, the stream info record and the key index
		// record, the same order load reads them.
		archive.startRecord( 8007, 3072, 4 );
		archive.storeInt16u( 1 );
		// A fixed-order snapshot, so the i-th grid written to the stream matches the i-th key and
		// value in the key index.
		List<ValueGridKey> keysToSave = new ArrayList<ValueGridKey>( requestedKeys );
		long[] indicies = new long[keysToSave.size()];
		// The stream must be written first because the key index stores the values that writeGrids
		// fills in.
		saveStreamInfo( archive, document, keysToSave, indicies );
		saveKeyIndex( archive, keysToSave, indicies );
		archive.endRecord();
	}

	void load( ITslvInputRecordArchive archive, ReportDocument document ) throws SaveLoadException
	{
		archive.loadNextRecord( 8007, 3072, 8001 );
		// The value is kept in formatVersion and not read by any other method shown.
		formatVersion = archive.loadInt16u();
		loadStreamInfo( archive, document );
		// Must follow loadStreamInfo, which fills valueGridStorage that the offsets computed here
		// point into.
		loadKeyIndex( archive, document );
		archive.skipRestOfRecord();
	}

	private IValueGrid loadStoredGrid( ValueGridKey key, long offset )
	{
		// Picks the same store type that wrote the grid, so storeFor must stay in sync between
		// save and load.
		IValueGridStore valueGridStore = storeFor( key );
		IValueGrid valueGrid = null;
		try
		{
			valueGridStorage.seek( offset );
			valueGrid = valueGridStore.loadValueGrid( valueGridStorage );
		}
		catch ( IOException e )
		{
			// The error is logged and null is returned, so buildValueGrid yields no grid for the
			// key and it is not cached.
			logger.error( "Unable to load raw ValueGrid data.", e );
		}
		return valueGrid;
	}

	private StreamBuilder.StreamOptions createStreamOptions( ReportDocument document )
	{
		// Save and load both build their options here, so compression and encryption settings
		// always match for the document's key.
		StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
		options.compress = true;
		options.encryption.legacyFlag = true;
		options.encryption.defaultKey = document.getEncryptionKey();
		options.encryption.salt = Rijndael.DEFAULT_INIT_VECTOR;
		return options;
	}

	private void loadKeyIndex( ITslvInputRecordArchive archive, ReportDocument document ) throws SaveLoadException
	{
		archive.loadNextRecord( 8016, 3072, 8001 );
		int entries = archive.loadInt32();
		long length;
		// Grids lie back to back in the stream, so each offset is the sum of earlier lengths;
		// lengths 100, 250 and 80 give offsets 0, 100 and 350.
		long offset = 0l;

		ValueGridKey key;
		SavedValueGridInfo savedValueGridInfo = null;
		for ( int i = 0; i < entries; i++ )
		{
			savedValueGridInfo = new ValueGridManager.SavedValueGridInfo();
			key = ValueGridKey.load( archive, document );
			// The value read is whatever writeGrids stored for the key, taken here as that grid's
			// byte length.
			length = archive.loadInt64();
			savedValueGridInfo.offset = offset;
			savedValueGridInfo.length = length;
			savedValueGrids.put( key, savedValueGridInfo );
			valueGridKeys.addKey(key);
			offset += length;
		}
		archive.skipRestOfRecord();
	}

	private void loadStreamInfo( ITslvInputRecordArchive archive, ReportDocument document ) throws SaveLoadException
	{
		archive.loadNextRecord( 8015, 3072, 8001 );
		// Replaces the mode set at construction with the one stored with the document.
		storageMode = archive.loadInt32();
		// This is the uncompressed byte count written by writeGrids, not the compressed size in
		// the document.
		long streamSize = archive.loadInt64();
		archive.skipRestOfRecord();
		loadStreamData( document, streamSize );
	}

	private void loadStreamData( ReportDocument document, long streamSize ) throws SaveLoadException
	{
		// A zero size means save wrote no keys and added no stream, so there is nothing to open.
		if ( streamSize == 0 )
		{
			return;
		}
		InputStream inputStream = null;
		try
		{
			inputStream = StreamBuilder.openDocumentStream( document.getDirectory(), streamName, 0,
					createStreamOptions( document ) );
			// Pumping starts at the front of the storage, so the stream lands at the offsets the
			// key index assumes.
			valueGridStorage.seek( 0l );
			DataPump.pump( DataPump.createSource( inputStream ), DataPump.createSink( valueGridStorage ), streamSize );
			valueGridStorage.seek( 0 );
		}
		catch ( IOException e )
		{
			throw new SaveLoadException( "JRC00003205", null, e );
		}
		finally
		{
			try
			{
				if ( inputStream != null )
				{
					inputStream.close();
				}
			}
			catch ( IOException e )
			{
				// A failure to close replaces any exception already thrown by the try block.
				throw new SaveLoadException( "JRC00003206", null, e );
			}
		}
	}

	private void saveStreamInfo( ITslvOutputRecordArchive archive, ReportDocument document, List<ValueGridKey> keysToSave,
			long[] indicies ) throws SaveLoadException
	{
		long streamLength;
		streamLength = saveStreamData( document, keysToSave, indicies );
		archive.startRecord( 8015, 3072, 4 );
		archive.storeInt32( storageMode );
		archive.storeInt64( streamLength );
		archive.endRecord();
	}

	private long saveStreamData( ReportDocument document, List<ValueGridKey> keysToSave, long[] indicies )
			throws SaveLoadException
	{
		// No keys means no stream is added, and the stream info record then carries a length of 0.
		if ( keysToSave.size() == 0 )
			return 0l;
		long streamLength = 0;
		DataRandomAccessStorage tempStorage = null;
		RandomAccessStorage compressStorage = null;
		tempStorage = (new DataRandomAccessStorage( TempRandomAccessStorage.createBuffered() ));
		compressStorage = TempRandomAccessStorage.createBuffered();
		try
		{
			try
			{
				streamLength = writeGrids( tempStorage, keysToSave, indicies );
				// Only the written range is copied, through the compress and encrypt options, into
				// the second storage that becomes the document stream.
				StreamBuilder.copyStorageRange( tempStorage, 0l, streamLength, createStreamOptions( document ), compressStorage );
				StreamBuilder.addDocument( document.getDirectory(), streamName, RandomAccessStorages.asInputStream(
						compressStorage, 0l ) );
			}
			catch ( IOException e )
			{
				throw new SaveLoadException( "JRC00003207", null, e );
			}
		}
		finally
		{
			try
			{
				if ( tempStorage != null )
				{
					// Both temporary storages are closed whether or not writing succeeded.
					tempStorage.close();
				}
				if ( compressStorage != null )
				{
					compressStorage.close();
				}
			}
			catch ( IOException e )
			{
				throw new SaveLoadException( "JRC00003208", null, e );
			}
		}

		return streamLength;
	}

	private long writeGrids( DataRandomAccessStorage tempStorage, List<ValueGridKey> keysToSave, long[] indicies )
			throws IOException
	{
		long start = tempStorage.getFilePointer();
		int size = keysToSave.size();
		long offset;
		ValueGridKey key;
		SavedValueGridInfo savedValueGrid;
		IValueGrid valueGrid;
		boolean cacheStrategy;
		for ( int i = 0; i < size; i++ )
		{
			key = keysToSave.get( i );
			// Under the saved mode the bytes loaded from the document are copied unchanged,
			// without decoding the grid.
			cacheStrategy = storageMode == STATE_SAVED;
			savedValueGrid = savedValueGrids.get( key );
			if ( cacheStrategy && savedValueGrid != null )
			{
				offset = copyStoredGrid( tempStorage, key, savedValueGrid );
			}
			else
			{
				valueGrid = valueGrids.get( key );
				if ( valueGrid == null )
				{
					// Every requested key must have been resolved into the cache or loaded from
					// the document before save is called.
					throw new IllegalStateException( "We are trying to save a value grid that hasn't been calculated "
							+ "nor pre exists." );
				}
				IValueGridStore valueGridStore = storeFor( key );
				offset = valueGridStore.storeValueGrid( tempStorage, valueGrid );
			}
			// This value becomes the key's entry in the key index, which load reads back as the
			// grid's byte length.
			indicies[i] = offset;
		}

		// The total bytes written, which save stores as the stream length and load pumps back.
		return tempStorage.getFilePointer() - start;
	}

	private IValueGridStore storeFor( ValueGridKey key )
	{
		// Visualization objects are tested before the shared-store case and get a store built from
		// their analysis definition.
		if ( key.getReportObject() instanceof VisualizationObject )
		{
			VisualizationObject visObject = (VisualizationObject) key.getReportObject();
			return new VisualizationValueGridStore( visObject.getAnalysisDefinition() );
		}
		else if ( (key.getReportObject() instanceof AnalysisObject) || (key.getReportObject() instanceof CrossTabObject)) 
		{
			return defaultStore;
		}
		// Reached by any other object type, including grid objects that are not analysis, crosstab
		// or visualization objects.
		throw new IllegalStateException( "Unable to find a correct ValueGridStore for the given IValueGridKey" );
	}

	private long copyStoredGrid( DataRandomAccessStorage tempStorage, ValueGridKey key,
			SavedValueGridInfo savedValueGrid ) throws IOException
	{
		// Returns the number of bytes copied, which equals the saved length when the copy
		// completes.
		long start = tempStorage.getFilePointer();
		valueGridStorage.seek( savedValueGrid.offset );
		DataPump
				.pump( DataPump.createSource( valueGridStorage ), DataPump.createSink( tempStorage ),
						savedValueGrid.length );
		return tempStorage.getFilePointer() - start;
	}

	private void saveKeyIndex( ITslvOutputRecordArchive archive, List<ValueGridKey> keysToSave, long[] indicies )
			throws SaveLoadException
	{
		archive.startRecord( 8016, 3072, 4 );
		int size = keysToSave.size();
		// Both arrays come from the same snapshot in save, so their sizes agree.
		assert indicies.length == size;
		archive.storeInt32( size );
		for ( int i = 0; i < size; i++ )
		{
			keysToSave.get( i ).save( archive );
			archive.storeInt64( indicies[i] );
		}

		archive.endRecord();
	}

	/**
	 * Position and size of one grid's bytes in valueGridStorage, taken from the key index on load.
	 */
	private class SavedValueGridInfo
	{
		long offset;
		long length;
	}

	Set<ValueGridKey> getRequestedKeys()
	{
		// The live set is returned, so changes by a caller alter what the next save writes.
		return requestedKeys;
	}
}

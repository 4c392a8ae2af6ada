package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages the creation of temporary files.
 */
public class TempFileManager2 
{
    /**
     * File extension of the temp files.
     */
    public static final String TEMP_FILE_EXTENSION = ".crtmp";
    
    /**
    * Defult prefix for temporary file.
    */
    public static final String DEFAULT_PREFIX = "";
    
    /**
     * Default number m in-memory blocks for temp file cache.
     */
    public static final int DEFAULT_MEMORY_BLOCKS = 1<<5;
    
    /**
     * Lookup for temp file types by prefix.
     * <p>
     * This is needed only for assertion to ensure each prefix maps to only one type. 
     */
    private static Map<String, TempFileType> typesByPrefix = 
    	Collections.<String, TempFileType>synchronizedMap(new HashMap<String, TempFileType>());
    
    /**
     * Type of temp file managed.
     */
    public static class TempFileType {
    	/**
    	 * Prefix used as base name of temp files.
    	 */
        private final String prefix;
        
    	/**
    	 * Description used only for debugging and diagnostics. 
    	 */
        private final String description;
       
        /**
    	 * Single ton mode. If <code>true</code> then only one file is allowed (<code>index 0</code>).
    	 */
        private final boolean singleton;
        
        /**
         * Creates temp file type for singleton or multiple files.
         * @param prefix prefix used as base name of temp files
         * @param description description (for debugging and diagnostics)
    	 * @param singleton Single ton mode. If <code>true</code> then only one file is allowed 
    	 *        (<code>index</code> must be 0).
         */
        public TempFileType(String prefix, String description, boolean singleton){
        	assert ((prefix != null)&&(description != null));
        	// Assertions only; with assertions disabled a second type with the same prefix simply
        	// replaces the first in the lookup.
        	assert (!typesByPrefix.containsKey(prefix));
        	this.prefix = prefix;
            this.description = description;
            this.singleton = singleton;
            // Registration happens during construction, so every type ever created stays reachable
            // from this static map for the life of the class.
            typesByPrefix.put(prefix, this);
        }
        
        /**
         * Getter prefix used as base name of temp files.
         * @return prefix used as base name of temp files.
         */
        public String getPrefix(){
        	return prefix;
        }
        
        /**
         * Getter description for debugging and diagnostics.
         * @return description for debugging and diagnostics.
         */
        public String getDescription(){
        	return description;
        }
       
        /**
    	 * Getter Single ton mode.
         * @return <code>true</code> if only one file is allowed (<code>index must be 0</code>).
    	 */
        public boolean isSingleton(){
        	return singleton; 
        }
        
        /**
         * Compares by identity. 
         * @param other TempFileType to compare to.
         * @return <code>true</code> if instances are the same.
         */    
        public final boolean equals(Object other){
            // Identity equality is what TempFileKey relies on, since it compares types with == and
            // hashes them with this identity hash.
            return super.equals(other);
        }
        
        /**
         * Identity hash code.
         * @return identity hash code.
         */
        public final int hashCode(){
            return super.hashCode();
        }

        /**
         * Gets a description of this {@code TempFileType}.
         * 
         * @return a description of this {@code TempFileType}
         */
        public String toString()
        {
            return description + " (prefix: " + prefix + "; " + (singleton ? "singleton" : "multiple") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * TempFileTypeKey with index
     */
    protected static final class TempFileKey {
        private final TempFileType type;
        private final int index;
        
        public TempFileKey(TempFileType type, int index){
        	assert (index >= 0);
            this.type = type;
            this.index = index;
        }
        
        public int getIndex(){
            return index;
        }
        
        public TempFileType getType(){
            return type;
        }

        public boolean equals(Object other){
            if (this == other){
                return true;
            }else if (other instanceof TempFileKey) {
                TempFileKey otherKey = (TempFileKey) other;
                // Types compare by reference, so two distinct types with equal prefixes give
                // distinct keys.
                return (type == otherKey.type)&&(index == otherKey.index);
            }else{
                return false;
            }
        }

        public int hashCode(){
            // Example: index 2 adds 74 to the type's identity hash; the sum may overflow, which is
            // harmless for hashing.
            return type.hashCode() + index * 37;
        }
        
        public String toString(){
            return type.getDescription()+'-'+index;
        }
    }
    
    /**
     * Entry (storage with data storage) in map of temp files.
     */
    private static class StorageEntry{
    	final RandomAccessStorage storage;
    	final DataRandomAccessStorage dataStorage;
    	
    	public StorageEntry(RandomAccessStorage storage){
    		assert (storage != null);
    		this.storage = storage;
    		// Each entry's data view wraps the same storage object, so both views share position
    		// and content.
    		this.dataStorage = new DataRandomAccessStorage(storage);
    	}
    }
    
    /**
     * Map of file entries.
     */
    private Map<TempFileKey, StorageEntry> entries;

	private final String directoryPrefix;
	private final int maxMemoryBlocks;


    /**
     * Construct new TempFileManager2 with suppiued prefix and max number of in-memory blocks.
     * @param directoryPrefix prefix prepeed to temp file names
     * @param maxMemoryBlocks number of in-memory blocks for temp file cache
     * @exception IllegalArgumentException if number of in-memory blocks for temp file cache is smaller than 1
     */
    public TempFileManager2(String directoryPrefix, int maxMemoryBlocks){
    	if (maxMemoryBlocks < 1){
    		throw new IllegalArgumentException("TempFileManager needs at lease 1 in-memory block");
    	}
        this.entries = new HashMap<TempFileKey, StorageEntry>();
		this.directoryPrefix = directoryPrefix;
		this.maxMemoryBlocks = maxMemoryBlocks;
    }

    /**
     * Construct new TempFileManager2 with suppiued directory prefix and default max number of in-memory blocks.
     * @param directoryPrefix prefix prepeed to temp file names.
     */
    public TempFileManager2(String directoryPrefix){
    	this(directoryPrefix, DEFAULT_MEMORY_BLOCKS);
    }
    
    /**
     * Construct new TempFileManager2 with default prefix and default max number of in-memory blocks.
     */
    public TempFileManager2(){
    	this(DEFAULT_PREFIX, DEFAULT_MEMORY_BLOCKS);
    }
    
    /**
     * Create storage of matching type and index.
     * <p> 
     * default implementation just delegates to {@link TempRandomAccessStorage#TempRandomAccessStorage(String, String)}
     * wrapped in {@link CachedRandomAccessStorage}.
     * @param type temp file type. 
     * @param index index
     * @return storage of matching type and index.
     * @exception IOException in case of IO errors with temp file.
     */
    protected RandomAccessStorage createStorage(TempFileType type, int index) throws IOException{
    	// For a multiple-file type the name becomes directoryPrefix + prefix + "-" + index + "-";
    	// for a singleton the index is left out, as in prefix + "-".
    	StringBuilder sb = new StringBuilder(directoryPrefix);
    	sb.append(type.getPrefix());
    	if (!type.isSingleton()){
    		sb.append('-');
    		sb.append(index);
    	}
    	sb.append('-');
    	// The last argument is about a quarter of the block count, e.g. 32 blocks gives (32+1)>>>2
    	// = 8.
    	return new CachedRandomAccessStorage(
    			new TempRandomAccessStorage(
    				sb.toString(), 
    				TEMP_FILE_EXTENSION), 
    				maxMemoryBlocks, 
    				(maxMemoryBlocks+1) >>> 2);
    }

    
    /**
     * Throw exception if disposed.
     * @exception IllegalStateException if disposed.
     */
    private void checkNotDisposed(){
        // A null map is the disposed marker; dispose sets it to null.
        if (entries == null){
            throw new IllegalStateException("TempFileManager is disposed");
        }
    }
    
    /**
     * Get or create storage entry for specified type and index.
     * @param type file type.
     * @param index file index.
     * @return storage entry for specified type and index.
     * @exception IOException in case of IO errors with temp file.
     */
    private StorageEntry getOrCreateEntry(TempFileType type, int index) throws IOException{
    	checkNotDisposed();
        // The constructor asserts index >= 0, so negative indexes are only rejected when
        // assertions are enabled.
        TempFileKey key = new TempFileKey(type, index);
        StorageEntry entry = entries.get(key);
        if (entry != null){
            return entry;
        }else{
            // The storage is created before it is put in the map, so a failing createStorage
            // leaves no entry behind.
            entry = new StorageEntry(createStorage(type, index));
            entries.put(key, entry);
            return entry;
        }
    }

    /**
     * Rejects using a singleton type through the indexed calls, or a multiple-file type through
     * the singleton calls.
     */
    private void checkSingletonMode(TempFileType type, boolean singleton){
        if (singleton){
            if (!type.isSingleton()){
                throw new IllegalArgumentException("TempFileType must be singleton");
            }
        }else{
            if (type.isSingleton()){
                throw new IllegalArgumentException("TempFileType cannot be singleton");
            }
        }
    }

    /**
     * Get existing or create new singleton random access storage of type.
     * @param type reference to singleton of type <code>TempFileType</code>.
     * @return storage of type.
     * @exception IOException in case of IO errors with temp file.
     */
    public synchronized RandomAccessStorage getSingletonStorage(TempFileType type) throws IOException{
        checkSingletonMode(type, true);
    	return getOrCreateEntry(type, 0).storage;
    }
    
    /**
     * Get existing or create new storage of type: the singleton storage of a singleton type, else
     * the storage of index 0.
     * @param type reference to type <code>TempFileType</code>.
     * @return storage of type.
     * @exception IOException in case of IO errors with temp file.
     */
    public synchronized RandomAccessStorage openStorage(TempFileType type) throws IOException{
        return type.isSingleton() ? getSingletonStorage(type) : getStorage(type, 0);
    }

    /**
     * As openStorage(TempFileType), with the storage positioned at the given offset. The storage is
     * shared, so the seek takes its lock, under which the spillers seek and write and the readers
     * seek and read: a seek between another thread's seek and write would move that write.
     */
    public synchronized RandomAccessStorage openStorageAt(TempFileType type, long offset) throws IOException{
        RandomAccessStorage storage = openStorage(type);
        synchronized (storage.sync()) {
            storage.seek(offset);
        }
        return storage;
    }

    /**
     * Get existing or create new random access storage of type.
     * @param type reference to type <code>TempFileType</code> which is NOT singleton.
     * @param index index of storage of type.
     * @return storage of type.
     * @exception IOException in case of IO errors with temp file.
     */
    public synchronized RandomAccessStorage getStorage(TempFileType type, int index) throws IOException{
        checkSingletonMode(type, false);
    	return getOrCreateEntry(type, index).storage;
    }

    /**
     * Get existing or create new singleton data random access storage of type.
     * @param type reference to singleton of type <code>TempFileType</code>.
     * @return data storage of type.
     * @exception IOException in case of IO errors with temp file.
     */
    public synchronized DataRandomAccessStorage getSingletonDataStorage(TempFileType type) throws IOException{
        checkSingletonMode(type, true);
    	return getOrCreateEntry(type, 0).dataStorage;
    }
    
    /**
     * Get existing or create new data random access storage of type.
     * @param type reference to type <code>TempFileType</code> which is NOT singleton.
     * @param index index of storage of type.
     * @return storage of type.
     * @exception IOException in case of IO errors with temp file.
     */
    public synchronized DataRandomAccessStorage getDataStorage(TempFileType type, int index) throws IOException{
        checkSingletonMode(type, false);
    	return getOrCreateEntry(type, index).dataStorage;
    }
    
    /**
     * Close and delete all temp files.
     */
    private void closeAll(){
    	// A close that throws does not stop the loop; the first failure is rethrown at the end.
    	RuntimeException failure = null;
    	for (Map.Entry<TempFileKey, StorageEntry> entry: entries.entrySet()){
    		RandomAccessStorage storage = entry.getValue().storage;
    		try{
    			// Each close is done under the storage's own lock, in addition to this manager's
    			// monitor taken by dispose.
    			synchronized (storage.sync()) {
    				storage.close();
				}
    		}catch(IOException e){
    			if (failure == null){
    				failure = new RuntimeException(e);
    			}
    		}
    	}
    	if (failure != null){
    		throw failure;
    	}
    }
    
    /**
     * Dispose this temp file manager.
     * All temp files will be closed and deleted.
     */
    public synchronized void dispose(){
    	checkNotDisposed();
    	// With no entries the map is kept rather than nulled, so an empty manager stays usable and
    	// can be disposed again.
    	if (!entries.isEmpty()){
    		try{
    			closeAll();
    		}finally{
    			entries = null;
    		}
    	}
    }

}

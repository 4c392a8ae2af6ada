package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.archive.IGetObjectForId;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class maintaining file-specific enum mapping as well as 
 * mapping from file-id (int) to the persisted object during save/load
 * to resolve references upon a load.
 */
public class LoadState extends EnumNameToValueMap implements IGetObjectForId {
    // Holds mapping from persistent Id to Object created upon Load.
    Map<Integer, IQEPersist> persistentById = new TreeMap<Integer, IQEPersist>();
	List<IQEPersist> loadedObjects = new ArrayList<IQEPersist>();
	
	LoadState(Session session) {
	    super(session);
	}
	
	void register(IQEPersist obj, int persistentId) {
		if (obj == null) return;
		if (persistentId != 0) {
		    CrystalAssert.ASSERT(!persistentById.containsKey(new Integer(persistentId)));
		    persistentById.put(new Integer(persistentId), obj);
		}
		loadedObjects.add(obj);
	}
	/**
	 * True if an object using specified id has already been loaded,
	 * false otherwise.
	 * @param persistentId id of an object
	 * @return true if an object with specified id has been loaded already.
	 */
	boolean containsId(int persistentId) {
	    return persistentById.containsKey(new Integer(persistentId));
	}
	/**
	 * Upon load, maps the specified id to the object loaded with that id
	 * or null if no object was loaded with the specified id or if the
	 * specified id is 0.
	 * @param persistentId id of an object
	 * @return persisted object, or null if none is found.
	 */
    @Override
    public IQEPersist getObjectForId(int persistentId) {
        return persistentById.get(new Integer(persistentId));
    }
    
    List<IQEPersist> getLoadedObjects() {
        return loadedObjects;
    }
}

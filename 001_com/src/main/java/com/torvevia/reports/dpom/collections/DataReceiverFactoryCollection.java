package com.torvevia.reports.dpom.collections;

import com.torvevia.reports.dpom.IDataReceiverFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of instances of {@link
 * com.torvevia.reports.dpom.IDataReceiverFactory
 * IDataReceiverFactory}.
 *
 */
public class DataReceiverFactoryCollection {

	/**
	 * add and clear keep these three structures in step. This set uses equals and hashCode, so
	 * equal factories count once in getAll.
	 */
	private final Set<IDataReceiverFactory> factories = new HashSet<IDataReceiverFactory>();

	/**
	 * Each key maps to a list in insertion order. Adding the same factory twice under one key
	 * lists it twice.
	 */
	private final Map<Integer, List<IDataReceiverFactory>> factoriesByKey = 
		new HashMap<Integer, List<IDataReceiverFactory>>();

	/**
	 * This map is identity-based. Adding one factory under a second key overwrites its key here,
	 * but the factory stays in the first key's list.
	 */
	private final Map<IDataReceiverFactory, Integer> keysByFactory =
		new IdentityHashMap<IDataReceiverFactory, Integer>();

	public DataReceiverFactoryCollection(){}	
		
	/**
	* The copy constructor takes another DataReceiverFactoryCollection
	* and copies its contents, using new lists for each key.
	*/
	public DataReceiverFactoryCollection(DataReceiverFactoryCollection dataReceiverFactoryCollection){
		for(Map.Entry<Integer, List<IDataReceiverFactory>> factoryEntry: dataReceiverFactoryCollection.factoriesByKey.entrySet()){
			
			// Making a copy of the original list of factories and putting it in the
			// new instance
			List<IDataReceiverFactory> curDataReceiverFactoriesList = factoryEntry.getValue();
			// Each list is copied so that later adds to either collection do not alter the other's
			// lists. The factory objects themselves are shared.
			List<IDataReceiverFactory> newDataReceiverFactoriesList = new ArrayList<IDataReceiverFactory>(curDataReceiverFactoriesList);
			for(IDataReceiverFactory curDataReceiverFactory: newDataReceiverFactoriesList){
				// Each factory in the new list is registered in the new instance
				factories.add(curDataReceiverFactory);
				keysByFactory.put(curDataReceiverFactory, factoryEntry.getKey());
			}
			// The new list of factories is associated with the current key
			factoriesByKey.put(factoryEntry.getKey(), newDataReceiverFactoriesList);
			}	
		}
	
	/**
	 * Adds a new data receiver factory to the collection.
	 * @param key the key with which the data receiver factory is to be added
	 * @param factory an instance of {@link
	 * com.torvevia.reports.dpom.IDataReceiverFactory
     * IDataReceiverFactory}.
	 */
	public void add(int key, IDataReceiverFactory factory) {

		final List<IDataReceiverFactory> collection;

		if (factoriesByKey.containsKey(key)) {
			collection = factoriesByKey.get(key);

		} else {

			collection = new ArrayList<IDataReceiverFactory>();

			factoriesByKey.put(key, collection);
		}

		factories.add(factory);

		collection.add(factory);

		keysByFactory.put(factory, key);
	}

	/**
	 * Return the key associated with the given factory.
	 * @param factory a data receiver factory.
	 * @return an integer representing the key associated with the factory.
	 */
	public int getKey(IDataReceiverFactory factory) {
		// Unboxing throws NullPointerException for a factory that was never added.
		return keysByFactory.get(factory).intValue();
	}

	/**
	 * Returns all factories associated with the given key.
	 * @param key an integer representing the key to search for
	 * @return a list of {@link
	 * com.torvevia.reports.dpom.IDataReceiverFactory
	 * IDataReceiverFactory} instances corresponding to the given key.
	 */
	public List<IDataReceiverFactory> getFactories(int key) {
		// Returns null for an unknown key. It returns the stored list itself, so changes made to
		// that list bypass factories and keysByFactory.
		return factoriesByKey.get(key);
	}

	/**
	 * Answers <code>true</code> if this collection contains at least one factory.
	 */
	public boolean hasFactories() {
		return !factories.isEmpty();
	}

	/**
	 * Clears the content of the collection.
	 */
	public void clear() {
		factories.clear();
		keysByFactory.clear();
		factoriesByKey.clear();
	}

	/**
	 * Returns all factories in the collection
	 * @return A collection of {@link
	 * com.torvevia.reports.dpom.IDataReceiverFactory
	 * IDataReceiverFactory} instances. 
	 */
	public Collection<IDataReceiverFactory> getAll() {
		// Returns the live internal set, not a copy.
		return factories;
	}
}

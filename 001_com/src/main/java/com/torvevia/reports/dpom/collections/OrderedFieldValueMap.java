package com.torvevia.reports.dpom.collections;

import com.torvevia.reports.datainterface.fields.IField;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An ordered hash map that maps from a set of {@link
 * com.torvevia.reports.datainterface.fields.IField IField} instances
 * onto an ordered list of other objects. The ordering is based on how the
 * elements are added to the collection.
 *
 */
public class OrderedFieldValueMap<T extends IField, V>
implements Map<T, V> {

	/** Map for fields, assuring order. */
	private Map<String, T> fieldsByName = null;
	/** Map for values, assuring order. */
	private Map<String, V> valuesByName = null;

	/**
	 * Constructs an empty ordered collection.
	 */
	public OrderedFieldValueMap(){
		// Both maps are keyed by display name, so two different fields that share a display name
		// occupy a single entry.
		fieldsByName = new LinkedHashMap<String, T>();
		valuesByName = new LinkedHashMap<String, V>();
	}

	/**
	 * Constructs an empty ordered collection with the given initial capacity.
	 * @param initialCapacity the initial capacity
	 */
	public OrderedFieldValueMap(int initialCapacity) {
		fieldsByName = new LinkedHashMap<String, T>(initialCapacity);
		valuesByName = new LinkedHashMap<String, V>(initialCapacity);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	public void clear() {
		if (!fieldsByName.isEmpty()) {
			// This assertion relies on both maps always holding the same key set.
			assert !valuesByName.isEmpty();
			fieldsByName.clear();
			valuesByName.clear();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key) {
		IField field = (IField)key;
		// The key must be an IField. Any other type throws ClassCastException rather than
		// returning false.
		return fieldsByName.containsKey(field.getDisplayName());
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
		return valuesByName.containsValue(value);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#entrySet()
	 */
	public Set<java.util.Map.Entry<T, V>> entrySet() {
		// Entries are not supported, so callers iterate with keySet or values instead.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public V get(Object key) {
		IField field = (IField)key;
		return valuesByName.get(field.getDisplayName());
	}

	/* (non-Javadoc)
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		return fieldsByName.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#keySet()
	 */
	public Set<T> keySet() {
		// Because the result is a copy, removals through it leave this map unchanged.
		Collection<T> collection = fieldsByName.values();
		// Make a copy of the collection and return it.
		return new LinkedHashSet<T>(collection);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public V put(T field, V value) {
		// A field with an existing display name replaces the stored field and value, and keeps the
		// original position.
		fieldsByName.put(field.getDisplayName(), field);
		return valuesByName.put(field.getDisplayName(), value);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map<? extends T, ? extends V> map) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public V remove(Object key) {
		IField field = (IField)key;
		fieldsByName.remove(field.getDisplayName());
		return valuesByName.remove(field.getDisplayName());
	}

	/* (non-Javadoc)
	 * @see java.util.Map#size()
	 */
	public int size() {
		return fieldsByName.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#values()
	 */
	public Collection<V> values() {
		// This live view is backed by valuesByName alone. Removals must go through remove() so
		// that fieldsByName stays in step.
		return valuesByName.values();
	}

}

package com.torvevia.reports.dpom.collections;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An ordered hash map that maps from a set of {@link
 * com.torvevia.reports.datainterface.fields.IField IField}
 * instances onto an ordered list of other objects. The ordering is based on
 * how the keys are added to the collection. The key set is based on the
 * {@link com.torvevia.reports.datainterface.fields.FieldKey FieldKey}
 * instances of the fields rather than the fields themselves.
 *
 */
public class GlobalOrderedFieldValueMap<T extends IField, V>
implements Map<T, V> {

	/** Map for fields, assuring order. */
	private Map<FieldKey, T> fieldsByKey = null;
	/** Map for values, assuring order. */
	private Map<FieldKey, V> valuesByKey = null;

	/**
	 * Constructs an empty ordered collection.
	 */
	public GlobalOrderedFieldValueMap(){
		// Both maps use the same FieldKey keys. A LinkedHashMap keeps the first insertion order,
		// so putting an existing key again does not move it.
		fieldsByKey = new LinkedHashMap<FieldKey, T>();
		valuesByKey = new LinkedHashMap<FieldKey, V>();
	}

	/**
	 * Constructs an empty ordered collection with the given initial capacity.
	 * @param initialCapacity the initial capacity
	 */
	public GlobalOrderedFieldValueMap(int initialCapacity) {
		fieldsByKey = new LinkedHashMap<FieldKey, T>(initialCapacity);
		valuesByKey = new LinkedHashMap<FieldKey, V>(initialCapacity);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	public void clear() {
		if (!fieldsByKey.isEmpty()) {
			// This assertion relies on both maps always holding the same key set.
			assert !valuesByKey.isEmpty();
			fieldsByKey.clear();
			valuesByKey.clear();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key) {
		// The key must be an IField. Any other type throws ClassCastException rather than
		// returning false.
		IField field = (IField)key;
		return fieldsByKey.containsKey(field.getFieldKey());
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
		return valuesByKey.containsValue(value);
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
		return valuesByKey.get(field.getFieldKey());
	}

	/* (non-Javadoc)
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		return fieldsByKey.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#keySet()
	 */
	public Set<T> keySet() {
		// Because the result is a copy, removals through it, including through its iterator, leave
		// this map unchanged.
		Collection<T> collection = fieldsByKey.values();
		// Make a copy of the collection and return it.
		return new LinkedHashSet<T>(collection);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public V put(T field, V value) {
		// A different field object with an equal FieldKey replaces both the stored field and the
		// value, and keeps the original position.
		fieldsByKey.put(field.getFieldKey(), field);
		return valuesByKey.put(field.getFieldKey(), value);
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
		fieldsByKey.remove(field.getFieldKey());
		return valuesByKey.remove(field.getFieldKey());
	}

	/* (non-Javadoc)
	 * @see java.util.Map#size()
	 */
	public int size() {
		return fieldsByKey.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#values()
	 */
	public Collection<V> values() {
		// This live view is backed by valuesByKey alone. Removals must go through remove() so that
		// fieldsByKey stays in step.
		return valuesByKey.values();
	}

}

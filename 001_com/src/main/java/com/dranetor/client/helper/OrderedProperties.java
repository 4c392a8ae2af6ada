/*
 * Extends Properties with a Vector that records each key once, in first-insertion order, so keys()
 * and propertyNames() enumerate in that order instead of hash order. put, remove, clear and putAll
 * keep the Vector in step with the table under the same lock.
 */
package com.dranetor.client.helper;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

class OrderedProperties extends Properties {

	Vector keyOrder = new Vector();

	public synchronized  Object put(Object key, Object value){
		if(!keyOrder.contains(key)){
			keyOrder.add(key);
		}
		return super.put(key,value);
	}

	public synchronized Object remove(Object key){
		keyOrder.remove(key);
		return super.remove(key);
	}

	public synchronized void clear(){
		keyOrder.clear();
		super.clear();
	}

	public synchronized void putAll(Map t){
		if (t == null) throw new NullPointerException();

		Set keyNames = t.keySet();

		if(keyNames != null){
			Iterator i = keyNames.iterator();
			while(i.hasNext()){
				// Every key and value must be a String, or the casts throw ClassCastException;
				// setProperty goes through put, whose contains check stops a second entry.
				String on = (String) i.next();
				String ov = (String) t.get(on);
				if(!this.containsKey(on)){
				  keyOrder.add(on);
				}
				setProperty(on,ov);
			}
		}
	}

	public synchronized Enumeration keys(){
		return new OrderedEnumeration(keyOrder);
	}

	public Enumeration propertyNames(){
		return new OrderedEnumeration(keyOrder);
	}

	/**
	 * Walks the live Vector rather than a copy, and returns null once past the end.
	 */
	class OrderedEnumeration implements Enumeration {
		Vector items;
		int index = 0;
		
		OrderedEnumeration(Vector vect) {
			items = vect;
		}
		
		public boolean hasMoreElements(){
			if(items != null){
				if( (items.size() - index) > 0){
					return true;
				}
			}
			return false;
		}
		public Object nextElement(){
			if(hasMoreElements()){
				return items.get(index++);
			}
			return null;
		}
	}
}

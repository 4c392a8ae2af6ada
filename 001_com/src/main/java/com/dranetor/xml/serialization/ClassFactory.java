package com.dranetor.xml.serialization;

import java.util.MissingResourceException;

import org.xml.sax.Attributes;

/**
 * Implements a factory which is useful for reference types of objects and has to be initialized from some reader.
 */
public class ClassFactory {

	/**
	 * Creates an object and initializes it with necessary information (Id and Content-id if it is an object reference) stored
	 * in the attributes Attributes
	 * 
	 * @param attributes
	 *            XML attributes to be used to initialize the object
	 * @param context
	 *            used to help resolve object references.
	 * @param isRef
	 *            used to return a value whether the created object is a reference to an already known object.
	 * @return the resolved or newly created object, or null if it can't be identified or created. isRef[0] is set to true
	 *         if the object is a reference to an object that has been created already, false otherwise.
	 */
	static public Object createObject(Attributes attributes, XMLSerializationContext context, boolean[] isRef) {
		// A non-numeric "id" or "content-id" throws NumberFormatException here, since parsing is
		// not inside the try block below.
		Object returnObject = null;
		int id = -1;
		String atr = attributes.getValue("id");
		if (atr != null && context != null) {
			id = Integer.valueOf(atr, 10).intValue();
			returnObject = context.getObject(id);
			// An unknown id falls back to "content-id". When that is present, its number replaces
			// the id, so a new object is registered under the content-id.
			if (returnObject == null) {
				atr = attributes.getValue("content-id");
				if (atr != null) {
					id = Integer.valueOf(atr, 10).intValue();
					returnObject = context.getObject(id);
				}
			}
		}

		// The flag is true only when the context already held an object for the parsed id; a newly
		// created object always reports false.
		isRef[0] = false;
		if (returnObject == null) {
			String content = attributes.getValue("xsi:type");

			try {
				String className = XMLConverter.getClassNameFromXML(content);
				// The mapped class needs an accessible no-argument constructor; if it has none, or
				// the name has no mapping or class, the result stays null.
				returnObject = Class.forName(className).newInstance();
			} catch (MissingResourceException ex) {
				// deliberately swallowed; as with the exceptions below,
				// null is returned
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (ClassNotFoundException e) {
			}

			// id stays -1 when there is no "id" or no context, so nothing is registered; id >= 0
			// also implies the context is non-null.
			if (id >= 0 && returnObject != null) {
				context.setObject(id, returnObject);
			}
		} else {
			isRef[0] = true;
		}

		return returnObject;
	}
}

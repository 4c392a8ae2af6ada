/*
 * A mutable SAX Attributes that keeps each attribute as five consecutive strings (uri, localName,
 * qName, type, value) in one flat array, so record i occupies slots 5*i to 5*i+4. attributeCount
 * says how many records are live, and slots beyond 5*attributeCount are ignored. The copy
 * constructor snapshots another Attributes. Index getters return null out of range, while the
 * package-level mutators throw ArrayIndexOutOfBoundsException. Name lookups scan the records in
 * order and return the first match.
 */
package com.dranetor.xml.serialization;

import org.xml.sax.Attributes;

class CrystalSAXAttributes implements Attributes {
	/**
	 * Number of live records; the array may be longer than 5 times this after add grows it or
	 * clear resets it.
	 */
	private int attributeCount;

	// Format of attributeData:
	// [0] - uri
	// [1] - localName
	// [2] - qName
	// [3] - type
	// [4] - value
	private String[] attributeData;

	CrystalSAXAttributes() {
		attributeCount = 0;
		attributeData = null;
	}

	CrystalSAXAttributes(Attributes atts) {
		copyFrom(atts);
	}

	/* Attribute accessors. */
	public int getLength() {
		return attributeCount;
	}

	public String getURI(int index) {
		if ((index < 0) || (index >= attributeCount)) {
			return null;
		} else {
			// Record index 2 starts at slot 10, so its uri is slot 10 and its value slot 14.
			return attributeData[5 * index];
		}
	}

	public String getLocalName(int index) {
		if ((index < 0) || (index >= attributeCount)) {
			return null;
		} else {
			return attributeData[(5 * index) + 1];
		}
	}

	public String getQName(int index) {
		if ((index < 0) || (index >= attributeCount)) {
			return null;
		} else {
			return attributeData[(5 * index) + 2];
		}
	}

	public String getType(int index) {
		if ((index < 0) || (index >= attributeCount)) {
			return null;
		} else {
			return attributeData[(5 * index) + 3];
		}
	}

	public String getValue(int index) {
		if ((index < 0) || (index >= attributeCount)) {
			return null;
		} else {
			return attributeData[(5 * index) + 4];
		}
	}

	public int getIndex(String uri, String localName) {
		int max = attributeCount * 5;
		// Steps one record at a time, and i / 5 turns the slot back into the record index.
		for (int i = 0; i < max; i += 5) {
			if (attributeData[i].equals(uri) && attributeData[i + 1].equals(localName)) {
				return i / 5;
			}
		}
		return -1;
	}

	public int getIndex(String qName) {
		int max = attributeCount * 5;
		for (int i = 0; i < max; i += 5) {
			// Only the qName slot is compared, so with duplicate qNames the earliest record wins.
			if (attributeData[i + 2].equals(qName)) {
				return i / 5;
			}
		}
		return -1;
	}

	public String getType(String uri, String localName) {
		int max = attributeCount * 5;
		for (int i = 0; i < max; i += 5) {
			if (attributeData[i].equals(uri) && attributeData[i + 1].equals(localName)) {
				return attributeData[i + 3];
			}
		}
		return null;
	}

	public String getType(String qName) {
		int max = attributeCount * 5;
		for (int i = 0; i < max; i += 5) {
			if (attributeData[i + 2].equals(qName)) {
				return attributeData[i + 3];
			}
		}
		return null;
	}

	public String getValue(String uri, String localName) {
		int max = attributeCount * 5;
		for (int i = 0; i < max; i += 5) {
			if (attributeData[i].equals(uri) && attributeData[i + 1].equals(localName)) {
				return attributeData[i + 4];
			}
		}
		return null;
	}

	public String getValue(String qName) {
		int max = attributeCount * 5;
		for (int i = 0; i < max; i += 5) {
			if (attributeData[i + 2].equals(qName)) {
				return attributeData[i + 4];
			}
		}
		return null;
	}

	/* Package level to set attributes. */
	void clear() {
		// Only the count is reset; the array is kept so later add calls can reuse it.
		attributeCount = 0;
	}

	void copyFrom(Attributes atts) {
		clear();
		attributeCount = atts.getLength();
		if (attributeCount > 0) {
			// Allocates exactly five slots per attribute, so the next add must grow the array:
			// with 3 attributes the length is 15, and adding a 4th needs 20.
			attributeData = new String[5 * attributeCount];
			int i = 0;
			for (int j = 0; i < attributeCount; i++, j += 5) {
				attributeData[j] = atts.getURI(i);
				attributeData[j + 1] = atts.getLocalName(i);
				attributeData[j + 2] = atts.getQName(i);
				attributeData[j + 3] = atts.getType(i);
				attributeData[j + 4] = atts.getValue(i);
			}
		}
	}

	void add(String uri, String localName, String qName, String type, String value) {
		// Grows first because the new record is written at slot 5*attributeCount.
		ensureCapacity(attributeCount + 1);
		attributeData[5 * attributeCount] = uri;
		attributeData[(5 * attributeCount) + 1] = localName;
		attributeData[(5 * attributeCount) + 2] = qName;
		attributeData[(5 * attributeCount) + 3] = type;
		attributeData[(5 * attributeCount) + 4] = value;
		attributeCount++;
	}

	void set(int index, String uri, String localName, String qName, String type, String value) {
		if ((index < 0) || (index >= attributeCount)) {
			throwIllegalIndex(index);
		}
		attributeData[5 * index] = uri;
		attributeData[(5 * index) + 1] = localName;
		attributeData[(5 * index) + 2] = qName;
		attributeData[(5 * index) + 3] = type;
		attributeData[(5 * index) + 4] = value;
	}

	void remove(int index) {
		if ((index < 0) || (index >= attributeCount)) {
			throwIllegalIndex(index);
		}

		// Clear the data for garbage collection
		attributeData[5 * index] = null;
		attributeData[(5 * index) + 1] = null;
		attributeData[(5 * index) + 2] = null;
		attributeData[(5 * index) + 3] = null;
		attributeData[(5 * index) + 4] = null;

		// Shift down
		if (index < attributeCount - 1) {
			// Closes the gap by moving every later record down one place: with 3 records, removing
			// index 0 copies 10 slots from slot 5 to slot 0.
			System.arraycopy(attributeData, 5 * (index + 1), attributeData, 5 * index, 5 * (attributeCount - index - 1));
		}

		attributeCount--;
	}

	void setUri(int index, String uri) {
		if ((index < 0) || (index >= attributeCount)) {
			throwIllegalIndex(index);
		}
		attributeData[5 * index] = uri;
	}

	void setLocalName(int index, String localName) {
		if ((index < 0) || (index >= attributeCount)) {
			throwIllegalIndex(index);
		}
		attributeData[(5 * index) + 1] = localName;
	}

	void setQName(int index, String qName) {
		if ((index < 0) || (index >= attributeCount)) {
			throwIllegalIndex(index);
		}
		attributeData[(5 * index) + 2] = qName;
	}

	void setType(int index, String type) {
		if ((index < 0) || (index >= attributeCount)) {
			throwIllegalIndex(index);
		}
		attributeData[(5 * index) + 3] = type;
	}

	void setValue(int index, String value) {
		if ((index < 0) || (index >= attributeCount)) {
			throwIllegalIndex(index);
		}
		attributeData[(5 * index) + 4] = value;
	}

	/*
	 * Internal methods.
	 */
	private void ensureCapacity(int n) {
		// A first allocation gives 25 slots (5 records). Otherwise the length doubles until it
		// holds 5*n: with length 25, n = 6 needs 30, giving 50.
		if (n <= 0) {
			return;
		}

		int max = 0;
		if ((attributeData == null) || (attributeData.length == 0)) {
			max = 25;
		} else if (attributeData.length >= (5 * n)) {
			return;
		} else {
			max = attributeData.length;
		}

		while (max < (5 * n)) {
			max *= 2;
		}

		String[] newData = new String[max];
		if (attributeCount > 0) {
			// Copies only the live records, so stale slots past the count are not carried over.
			System.arraycopy(attributeData, 0, newData, 0, 5 * attributeCount);
		}
		attributeData = newData;
	}

	private void throwIllegalIndex(int index) throws ArrayIndexOutOfBoundsException {
		throw new ArrayIndexOutOfBoundsException("Attempt to modify attribute at illegal index: " + index);
	}
}

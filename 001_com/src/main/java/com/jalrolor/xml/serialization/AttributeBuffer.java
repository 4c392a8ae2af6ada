package com.jalrolor.xml.serialization;

import org.xml.sax.Attributes;

/**
 * Holds SAX attributes in one flat array, five strings per attribute in the order URI, local name,
 * qualified name, type, value. Attribute i occupies data[i*5] to data[i*5+4], so attribute 2 sits
 * in slots 10 to 14. Only the first count attributes are live; slots beyond them are spare
 * capacity.
 */
class AttributeBuffer
 implements Attributes
{

    private int count;
    private String data[];

    /**
     * data starts null. Every lookup loops zero times while count is 0, so the null array is never
     * touched.
     */
    AttributeBuffer()
    {
        count = 0;

        data = null;
    }

    /**
     * Copies the values atts reports now; the buffer does not follow later changes to atts.
     */
    AttributeBuffer(Attributes atts)
    {
        copyFrom(atts);
    }

    /**
     * Returns the number of attributes in the list.
     *
     * @return count of attributes
     */
    public int getLength()
    {
        return count;
    }

    /**
     * Look up an attribute's Namespace URI by index.
     *
     * Returns the Namespace URI, or the empty String if
     * the name has no Namespace URI.
     *
     * @param index the index of the attribute in the list (starting at 0).
     * @return The Namespace URI, or the empty string
     *         if none is available, or null if the index is out of range.
     */
    public String getURI(int index)
    {
        // Out-of-range indexes return null rather than throwing, as the SAX Attributes contract
        // requires for the index-based getters.
        if (index < 0 || index >= count) {
            return null;
        }
        else {
            return data[index * 5 + 0];
        }
    }

    /**
     * Look up an attribute's local name by index.
     *
     * Returns the local name, or the empty string maybe not null
     * if Namespace processing is not being performed.
     *
     * @param index the index of the attribute in the list (starting at 0).
     * @return The local name, or the empty string if Namespace processing is not being performed,
     *         or null if the index is out of range.
     */
    public String getLocalName(int index)
    {
        if (index < 0 || index >= count) {
            return null;
        }
        else {
            return data[index * 5 + 1];
        }
    }

    /**
     * Look up an attribute's XML qualified (prefixed) name by index.
     *
     * Returns the XML qualified name, or the empty String
     * if qualified names are not available.
     *
     * @param index the index of the attribute
     * in the list (starting at 0).
     * @return The XML qualified name, or the empty
     *         string if none is available, or null if the index is out of range.
     */
    public String getQName(int index)
    {
        if (index < 0 || index >= count) {
            return null;
        }
        else {
            return data[index * 5 + 2];
        }
    }

    /**
     * Look up an attribute's type by index.
     *
     * The attribute type is one of the strings "CDATA", "ID",
     * "IDREF", "IDREFS", "NMTOKEN", "NMTOKENS", "ENTITY", "ENTITIES", or "NOTATION" (always in upper
     * case).
     *
     * If the parser has not read a declaration for the attribute,
     * or if the parser does not report attribute types, then it must return the value "CDATA" as stated in the XML 1.0
     * Recommendation (clause 3.3.3, "Attribute-Value Normalization").
     *
     * For an enumerated attribute that is not a notation, the parser must report the type as "NMTOKEN".
     *
     * @param index The attribute index (zero-based).
     * @return The attribute's type as a string, or null if the index is out of range.
     */
    public String getType(int index)
    {
        if (index < 0 || index >= count) {
            return null;
        }
        else {
            return data[index * 5 + 3];
        }
    }

    /**
     * Look up an attribute's value by index.
     *
     * If the attribute value is a list of tokens (IDREFS,
     * ENTITIES, or NMTOKENS) the tokens will be concatenated into a single string with
     * each token separated by a single space.
     *
     * @param index The attribute index (zero-based).
     * @return The attribute's value as a string, or null if the index is out of range.
     */
    public String getValue(int index)
    {
        if (index < 0 || index >= count) {
            return null;
        }
        else {
            return data[index * 5 + 4];
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Name-based query.
    //////////////////////////////////////////////////////////////////////

    /**
     * Look up the index of an attribute by Namespace
     * name.
     *
     * @param uri namespace of attribute
     * @param localName local name of attribute
     *
     * @return The index of the attribute, or -1 if it does not appear in the list.
     */
    public int getIndex(String uri, String localName)
    {
        // This is a linear scan over the live slots in steps of 5, and the first match wins if
        // names repeat. Stored URI and local name must be non-null, since equals is called on
        // them; a null argument never matches.
        int maxIndex = count * 5;
        for (int i = 0; i < maxIndex; i += 5)
        {
            if (data[i + 0].equals(uri)
                && data[i + 1].equals(localName))
            {
                // i is a slot offset, so dividing by 5 gives the attribute index: slot 15 is
                // attribute 3.
                return i / 5;
            }
        }

        return -1;
    }

    /**
     * Look up the index of an attribute by XML qualified (prefixed) name.
     *
     * @param qName The qualified (prefixed) name.
     * @return The index of the attribute, or -1 if it does not appear in the list.
     */
    public int getIndex(String qName)
    {
        int maxIndex = count * 5;
        for (int i = 0; i < maxIndex; i += 5) {
            if (data[i + 2].equals(qName)) {
                return i / 5;
            }
        }

        return -1;
    }

    /**
     * Look up an attribute's type by Namespace name.
     *
     * See getType(int) for a description
     * of the possible types.
     *
     * @param uri The Namespace URI, or the empty String if the name has no Namespace URI.
     * @param localName The local name of the attribute.
     *
     * @return The attribute type as a string, or null if the attribute is not in the list or if Namespace processing is not being performed.
     */
    public String getType(String uri, String localName)
    {
        int maxIndex = count * 5;
        for (int i = 0; i < maxIndex; i += 5) {
            if (data[i + 0].equals(uri)
                && data[i + 1].equals(localName))
            {
                return data[i + 3];
            }
        }

        return null;
    }

    /**
     * Look up an attribute's type by XML qualified (prefixed) name.
     *
     * See getType(int) for a description
     * of the possible types.
     *
     * @param qName The XML qualified name.
     * @return The attribute type as a string, or null if the attribute is not in the list or if qualified names are not available.
     */
    public String getType(String qName)
    {
        int maxIndex = count * 5;
        for (int i = 0; i < maxIndex; i += 5) {
            if (data[i + 2].equals(qName)) {
                return data[i + 3];
            }
        }

        return null;
    }

    /**
     * Look up an attribute's value by Namespace name.
     *
     * See getValue(int) for a description
     * of the possible values.
     *
     * @param uri The Namespace URI, or the empty String if the name has no Namespace URI.
     * @param localName The local name of the attribute.
     *
     * @return The attribute value as a string, or null if the attribute is not in the list.
     */
    public String getValue(String uri, String localName)
    {
        int maxIndex = count * 5;
        for (int i = 0; i < maxIndex; i += 5) {
            if (data[i + 0].equals(uri)
                && data[i + 1].equals(localName))
            {
                return data[i + 4];
            }
        }

        return null;
    }

    /**
     * Look up an attribute's value by XML qualified (prefixed) name.
     *
     * See getValue(int) for a description
     * of the possible values.
     *
     * @param qName The XML qualified name.
     * @return The attribute value as a string, or null if the attribute is not in the list or if qualified names are not available.
     */
    public String getValue(String qName)
    {
        int maxIndex = count * 5;
        for (int i = 0; i < maxIndex; i += 5) {
            if (data[i + 2].equals(qName)) {
                return data[i + 4];
            }
        }

        return null;
    }

    //------------------------------------------------------------------------------

    void clear()
    {
        // Only the count is reset. The array and its old strings are kept so addAttribute can
        // reuse the capacity.
        count = 0;
    }

    void copyFrom(Attributes atts)
    {
        clear();

        // count is set before allocating. When atts is empty the previous array is kept. Otherwise
        // a new array of exactly count*5 slots replaces it, so the next addAttribute has to grow
        // it.
        count = atts.getLength();
        if (count > 0)
        {
            data = new String[count*5];
            for (int i=0; i<count; i++)
            {
                data[i*5 + 0] = atts.getURI(i);
                data[i*5 + 1] = atts.getLocalName(i);
                data[i*5 + 2] = atts.getQName(i);
                data[i*5 + 3] = atts.getType(i);
                data[i*5 + 4] = atts.getValue(i);
            }
        }
    }

    void addAttribute(
        String uri,
        String localName,
        String qName,
        String type,
        String value
        )
    {
        // The array grows before writing so the new attribute's five slots exist. count is raised
        // only after all five are set.
        ensureCapacity(count + 1);
        data[count*5 + 0] = uri;
        data[count*5 + 1] = localName;
        data[count*5 + 2] = qName;
        data[count*5 + 3] = type;
        data[count*5 + 4] = value;
        count++;
    }

    /**
     * Set an attribute in the list.
     *
     * @param uri The Namespace URI, or the empty String if
     * none is available or Namespace processing is not being performed.
     * @param localName The local name, or the empty String if Namespace processing is not being performed.
     * @param qName The qualified name, or the empty String if qualified names are not available.
     * @param type The attribute type ("CDATA" if the type is not known).
     * @param value The attribute value.
     * @exception ArrayIndexOutOfBoundsException
     * When the
     *            supplied index does not point to an attribute
     *            in the list.
     */
    void setAttribute(
        int index, String uri, String localName,
        String qName, String type, String value)
    {
        // Bounds are checked against count, not the array length, so an index into spare capacity
        // is rejected too.
        if (index >= 0 && index < count)
        {
            data[index*5 + 0] = uri;
            data[index*5 + 1] = localName;
            data[index*5 + 2] = qName;
            data[index*5 + 3] = type;
            data[index*5 + 4] = value;
        }
        else
        {
            throwIllegalIndex(index);
        }
    }

    /**
     * Remove an attribute from the list.
     *
     * @param index The index of the attribute (zero-based).
     * @exception ArrayIndexOutOfBoundsException When the
     *            supplied index does not point to an attribute
     *            in the list.
     */
    void removeAttribute(int index)
    {
        if (index >= 0 && index < count)
        {
            // Nulling matters only when the last attribute is removed; otherwise the shift below
            // overwrites these slots.
            data[index*5 + 0] = null;
            data[index*5 + 1] = null;
            data[index*5 + 2] = null;
            data[index*5 + 3] = null;
            data[index*5 + 4] = null;

            if (index < count-1) {
                // Shifts every later attribute down by five slots: with count 4 and index 1, 10
                // strings move from slot 10 to slot 5.
                System.arraycopy(data, (index+1)*5,
                                 data, index*5,
                                 (count-index-1)*5);
            }
            count--;
        }
        else
        {
            throwIllegalIndex(index);
        }
    }

    /**
     * Set the Namespace URI of a specific attribute.
     *
     * @param index The index of the attribute (zero-based).
     * @param uri The attribute's Namespace URI, or the empty string if none is available.
     * @exception ArrayIndexOutOfBoundsException When the
     *            supplied index does not point to an attribute
     *            in the list.
     */
    void setURI(int index, String uri)
    {
        if (index >= 0 && index < count)
            data[index*5 + 0] = uri;
        else
            throwIllegalIndex(index);
    }

    /**
     * Set the local name of a specific attribute.
     *
     * @param index The index of the attribute (zero-based).
     * @param localName The attribute's local name, or the empty string if none is available.
     * @exception ArrayIndexOutOfBoundsException When the
     *            supplied index does not point to an attribute
     *            in the list.
     */
    void setLocalName(int index, String localName)
    {
        if (index >= 0 && index < count)
            data[index*5 + 1] = localName;
        else
            throwIllegalIndex(index);
    }

    /**
     * Set the qualified name of a specific attribute.
     *
     * @param index The index of the attribute (zero-based).
     * @param qName The attribute's qualified name, or the empty string if none is available.
     * @exception ArrayIndexOutOfBoundsException When the
     *            supplied index does not point to an attribute
     *            in the list.
     */
    void setQName(int index, String qName)
    {
        if (index >= 0 && index < count)
            data[index*5 + 2] = qName;
        else
            throwIllegalIndex(index);
    }

    /**
     * Set the type of a specific attribute.
     *
     * @param index The index of the attribute (zero-based).
     * @param type The attribute's type.
     * @exception ArrayIndexOutOfBoundsException When the
     *            supplied index does not point to an attribute
     *            in the list.
     * @see org.xml.sax.Attributes#getType(java.lang.String)
     */
    void setType(int index, String type)
    {
        if (index >= 0 && index < count)
            data[index*5 + 3] = type;
        else
            throwIllegalIndex(index);
    }

    /**
     * Set the value of a specific attribute.
     *
     * @param index The index of the attribute (zero-based).
     * @param value The attribute's value.
     * @exception ArrayIndexOutOfBoundsException When the
     *            supplied index does not point to an attribute
     *            in the list.
     */
    void setValue(int index, String value)
    {
        if (index >= 0 && index < count)
            data[index*5 + 4] = value;
        else
            throwIllegalIndex(index);
    }

    //////////////////////////////////////////////////////////////////////
    // Internal methods.
    //////////////////////////////////////////////////////////////////////

    private void ensureCapacity(int n)
    {
        // A non-positive request needs no room and allocates nothing.
        if (n <= 0)
            return;

        int max;
        // The first allocation is 25 slots, room for five attributes. After that the capacity
        // doubles until it holds n attributes, so 15 slots grown to fit 4 attributes (20 slots)
        // become 30.
        if (data == null || data.length == 0)
            max = 25;
        else if (data.length >= n * 5)
            return;
        else
            max = data.length;

        while (max < n*5)
            max *= 2;

        String newData[] = new String[max];
        // Only the count*5 live slots are copied, and the spare slots start null.
        if (count > 0)
            System.arraycopy(data, 0, newData, 0, count*5);
        data = newData;
    }

    /**
     * Report a bad array index in a manipulator.
     *
     * @param index The index to report.
     * @exception ArrayIndexOutOfBoundsException Always.
     */
    private void throwIllegalIndex(int index) throws ArrayIndexOutOfBoundsException
    {
        // Every setter uses this, so an invalid index always fails with the index in the message.
        throw new ArrayIndexOutOfBoundsException("Attempt to modify attribute at illegal index: " + index);
    }

}

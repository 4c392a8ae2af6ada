package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
Escher property table record. Stores properties as fixed size entries;
complex property data is written after all entries.
*/
final class EscherPropertyTable extends EscherRecord {

    /**
     * Keyed by property id, so entries are written in ascending id order.
     */
    private final SortedMap<Short, PropertyEntry> properties;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public EscherPropertyTable() {
        super((short)0xF00B);
        properties = new TreeMap<>();
        header.version = 3;
    }

    //-------------------------------------------------------------------------
    // Manage properties (data)
    //-------------------------------------------------------------------------
    public void addProperty(short id, long imbeddedValue) {
        // Adding an existing id is ignored. The first value wins; remove the property first in
        // order to replace it.
        Short propId = new Short(id);

        if (hasProperty(propId)) {
            return;
        }

        PropertyEntry property = new PropertyEntry(id, false, false, imbeddedValue);
        properties.put(propId, property);
    }

    public void addProperty(short id, byte[] complexData) {
        Short propId = new Short(id);

        if (hasProperty(propId)) {
            return;
        }

        // Complex entry whose data is held here. Its length goes into the entry and its bytes are
        // appended after all entries.
        PropertyEntry property = new PropertyEntry(id, true, true, complexData.length, complexData);
        properties.put(propId, property);
    }

    public void addReferencedProperty(short id, long complexDataOffset) {
        Short propId = new Short(id);

        if (hasProperty(propId)) {
            return;
        }

        // Complex flag set but no data held here, so nothing is appended for it.
        PropertyEntry property = new PropertyEntry(id, true, false, complexDataOffset);
        properties.put(propId, property);
    }

    public void removeProperty(short id) {
        properties.remove(new Short(id));
    }

    private boolean hasProperty(Short propId) {
        return null != properties.get(propId);
    }

    public void clearProperties() {
        properties.clear();
    }

    //-------------------------------------------------------------------------
    // Persistence
    //-------------------------------------------------------------------------
    @Override
    public long getTotalSize() {
        // Table's body content length plus header length (if table is not empty).
        long bodySize = getBodySize();
        // An empty table takes zero bytes with no header, matching write(), which emits nothing.
        return (bodySize > 0) ? bodySize + 8 : bodySize;
    }

    @Override
    public long getBodySize() {
        // Table body content length.
        long bodySize = properties.size() * 6;

        // Add complex property length (if need)
        Iterator<Short> itr = properties.keySet().iterator();
        while (itr.hasNext()) {
            PropertyEntry property = properties.get(itr.next());
            if ((null != property) && property.isComplex()) {
                // getComplexLength is added for every complex entry, including referenced ones;
                // write() leaves their byte count to writeComplexData.
                bodySize += (long)property.getComplexDataSize();
            }
        }

        return bodySize;
    }

    @Override
    public void write(IEndianWriter os, boolean writeHdr)
    throws IOException
    {
        // Do not need to write anything when table is empty.
        if (0 == properties.size()) {
            return;
        }

        Iterator<Short> itr = properties.keySet().iterator();

        if (writeHdr) {
            // Write ESCHER record header first.
            int nCount = properties.size();
            // The instance holds the number of properties.
            header.instance = CommonUtils.intToShort(nCount);

            // Set the record version and write the header to stream.
            header.version = 3;
            writeHeader(os);
        }

        // Need to be true if any of properties in the table can use complex data.
        boolean needComplexDataStore = false;

        // Start writing the table.
        // Write body content of property records in key order.
        while (itr.hasNext()) {
            PropertyEntry property = properties.get(itr.next());
            // All fixed entries come first. Complex data may only follow the last entry.
            property.writeFopte(os);

            // Set flag if the property can use complex data.
            if (property.isComplex()) {
                needComplexDataStore = true;
            }
        }

        // If any of the properties in the table use complex data, we need
        // to write those complex data at the end of table data.
        if (needComplexDataStore) {
            itr = properties.keySet().iterator();
            while (itr.hasNext()) {
                PropertyEntry property = properties.get(itr.next());

                // Only property (entry) which needs complex data handling.
                if (property.isComplex()) {
                    property.writeComplexData(os);
                }
            }
        }
    }
}

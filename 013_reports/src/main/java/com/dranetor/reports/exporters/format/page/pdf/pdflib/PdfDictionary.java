/*
 * Models a PDF dictionary as a sorted map from slash-prefixed name keys to values, and serializes
 * it as << key value ... >> text through a PdfWriter. Values go in raw through putObject, or
 * wrapped in one of two inner entry classes: a wrapped entry writes its object via writeTo, and a
 * reference entry writes the object's contents inline. writeContents picks the output form from
 * each value's runtime type. release empties the map, so it must come after the last write.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class PdfDictionary extends PdfObject {
    /**
     * TreeMap keeps keys in String natural order, so entries are written sorted, e.g. /BaseFont
     * before /Type; all keys must be Strings to stay mutually comparable.
     */
    private TreeMap entries = new TreeMap();

    public PdfDictionary() throws PdfExportError
    {
    }

    void release() {
        if (null != entries) {
            entries.clear();
        }
        // After this, any put or write throws NullPointerException because the map is gone.
        entries = null;
    }

    void writeContents(PdfWriter writer) throws PdfExportError
    {
        writer.write("<<\n");
        Set keys = entries.keySet();
        Iterator iter = keys.iterator();
        int listsize = keys.size();
        // Counted down once per written entry and checked after the loop, so a mismatch between
        // the key set size and the iterations raises ProgrammerError.
        int nentries = keys.size();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object inobj = entries.get(key);
            writer.write(key.toString());
            writer.write(" ");
            // The error flag is checked after the key is written but before the value, so a failed
            // write stops serialization early.
            if (writer.hasError()) {
                throw new ObjectSerializationError();
            }
            if (inobj == null) {
                writer.write("null\n");
            }
            else if (inobj instanceof PdfDictionaryEntry) {
                PdfDictionaryEntry entry = (PdfDictionaryEntry) inobj;

                entry.writeEntry(writer);
                writer.write("\n");
            }
            else if (inobj instanceof Double) {
                double dval = (Double) inobj;

                writer.write(PdfNumberFormat.format(dval));
                writer.write("\n");
            }
            else if (inobj instanceof Float) {

                float fnum = (Float) inobj;

                writer.write(PdfNumberFormat.format(fnum));
                writer.write("\n");
            }
            else {
                // Any other value, such as the "true" and "false" strings from putBoolean or a
                // name string like "/Font", is written by toString as it is.
                writer.write(inobj.toString());
                writer.write("\n");
            }
            --nentries;
        }
        if (0 != nentries) {
            throw new ProgrammerError();
        }
        writer.write(">>");
        if (writer.hasError()) {
            throw new ObjectSerializationError();
        }
    }


    /** putWrapped assigns a wrapper object to key */

    public void putWrapped(String key, PdfObject pobj)
    {
        if (null == key) {
            return;
        }
        String namestr = key;
        // A missing leading slash is added, so "Type" and "/Type" name the same entry.
        if (!key.startsWith("/")) {
            namestr = "/" + key;
        }
        PdfDictionaryEntry entry = new PdfDictionaryEntry(pobj);
        entries.put(namestr, entry);
    }


    public void putChecked(String key, PdfObject pobj) throws PdfExportError {
        if (null == key) {
            return;
        }
        String namestr = key;
        if (!key.startsWith("/")) {
            namestr = "/" + key;
        }
        // Indirect objects are rejected here because a reference entry writes the object's
        // contents in place.
        if (pobj.isIndirect()) {
            throw new ProgrammerError();
        }
        PdfReferenceEntry entry = new PdfReferenceEntry(pobj);
        entries.put(namestr, entry);
    }

    public void putIndirect(String key, PdfObject pobj)
        throws PdfExportError
    {
        // Indirect objects get a wrapped entry that is written via writeTo; direct ones are
        // embedded inline through putChecked.
        if (null != pobj && pobj.isIndirect()) {
            putWrapped(key, pobj);
            return;
        }
        putChecked(key, pobj);
    }

    public void putObject(String key, Object pobj)
    {
        if (null == key) {
            return;
        }
        String namestr = key;
        if (!key.startsWith("/")) {
            namestr = "/" + key;
        }

        entries.put(namestr, pobj);
    }

    public void putBoolean(String key, boolean val) {
        if (val) {
            putObject(key, "true");
        } else {
            putObject(key, "false");
        }
    }

    /**
     * The key is used as given, so it must include the leading slash that the put methods add.
     */
    public Object getValue(String key) {
        return entries.get(key);
    }

    /* Entry that writes the wrapped object through its writeTo method */
    private class PdfDictionaryEntry {
        public PdfDictionaryEntry(PdfObject w) {
            wrapped = w;
        }
        public PdfObject getWrapped(){
            return wrapped;
        }
        public void writeEntry(PdfWriter writer)
            throws PdfExportError
        {
            if (null != wrapped) {
                wrapped.writeTo(writer);
            }
            else {
                // With no object, the keyword null is written and the writer's error flag is
                // checked right after.
                writer.write("null");
                if (writer.hasError()) {
                    throw new ObjectSerializationError();
                }
            }
        }
        protected PdfObject wrapped;
    }

    /* Entry that writes the contents of the wrapped object in place */
    private class PdfReferenceEntry extends PdfDictionaryEntry {
        public PdfReferenceEntry(PdfObject ref) {
            super(ref);
        }
        /**
         * Writes only the object's contents, so a dictionary value appears nested inline rather
         * than as a separate object.
         */
        public void writeEntry(PdfWriter writer)
            throws PdfExportError
        {
            if (null != wrapped) {
                wrapped.writeContents(writer);
            }
            else {
                writer.write("null");
            }
            if (writer.hasError()) {
                throw new ObjectSerializationError();
            }
        }
    }
}

package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Represent a PDF dictionary. Names are mapped to values, which may be
 * primitives, objects written in full, or references to objects.
 * Objects are stored in a wrapper that decides how they are written.
 */
public class PdfDictionary extends PdfObject
{
    /**
     * putChecked stores this wrapper, and the object's content is written in full. putWrapped
     * stores the base Value, which writes only a reference.
     */
    private class NestedValue extends Value
    {
        public NestedValue(PdfObject value)
        {
            super(value);
        }

        /**
         * Writes the wrapped object in full.
         * @param output
         * @throws PdfException
         */
        @Override
        public void write(PdfPrintStream output, PdfObject parent) throws PdfException
        {
            if( value != null)
            {
                value.writeContent( output, parent );
            }
            else
            {
                output.writeString( "null" );
            }
            if(output.hasError())
                throw new PdfObjectSerializationException("JRC00002633");
        }
    }

    private class Value
    {
        protected PdfObject value;

        public Value(PdfObject v1)
        {
            super();
            this.value = v1;
        }

        /**
         * Writes a reference to the wrapped object.
         * @param output
         * @throws PdfException
         */
        public void write(PdfPrintStream output, PdfObject parent) throws PdfException
        {
            if (null != this.value)
            {
                value.writeReference( output );
            } else
            {
                output.writeString( "null" );
                if( output.hasError() )
                    throw new PdfObjectSerializationException("JRC00002632");
            }
        }

        /**
         * Return the PdfObject refeenced to by the nested class.
         * @return The referenced PdfObject, may be null.
         */
        public PdfObject getValue()
        {
            return value;
        }
    }


    /**
     * A TreeMap writes keys in sorted order, so "/Length" always comes before "/Type" whatever the
     * insertion order.
     */
    protected TreeMap<String, Object> entries; // should be Strings as the keys

    /**
     * Release the entries so the object can be garbage collected.
     *
     */
    @Override
    void release()
    {
        if( entries != null ){
            entries.clear();
        }
        entries = null;
    }

    public PdfDictionary()
    {
        super();
        entries = new TreeMap<String, Object>();
    }

   /**
    * Write the entries of this dictionary, one "key value" pair per line,
    * enclosed in &lt;&lt; and &gt;&gt;.
    *
    * @param output The stream to receive the output. May not be null.
    * @param parent
    * @throws PdfException if writing to the stream fails
    */
    @Override
    protected void writeContent( PdfPrintStream output, PdfObject parent ) throws PdfException
    {
            output.writeString( "<<\n" );
            // Output is "<<", then one "key value" line per entry, then ">>". Raw values are
            // written with toString, and doubles and floats with DoubleFormatter.
            Set set=this.entries.keySet();
            Iterator iter = set.iterator();
            int size = set.size();
            int remaining = set.size();

            while ( iter.hasNext() ){
                Object key = iter.next();
                Object o = entries.get(key);
                output.writeString(key.toString());
                output.writeString(" ");
                if (output.hasError())
                    throw new PdfObjectSerializationException("JRC00002634");
				if ( o == null ){
					output.writeString("null\n");
				}
				else if (o instanceof Value){
					((Value)o).write(output, parent);
					output.writeString("\n");
				}
				else if (o instanceof Double){
					output.writeString(DoubleFormatter.format(((Double)o).doubleValue()));
					output.writeString("\n");
				}
				else if (o instanceof Float){
					output.writeString(DoubleFormatter.format(((Float)o).floatValue()));
					output.writeString("\n");
				}
				else{
					output.writeString(o.toString());
					output.writeString("\n");
				}
				// Counts down once per key written. The check after the loop requires it to reach
				// zero.
				remaining --;
			}
            // every key must have been written
            if (remaining !=0)
                throw new IllegalStateException();
            output.writeString( ">>" );
			if (output.hasError())
                throw new PdfObjectSerializationException("JRC00002636");
    }

    /**
     * Store the object under the key; it is written as a reference.
     * @param key the key, a leading slash is added if missing
     * @param value the object to store
     */
    public void putWrapped( String key, PdfObject value)
    {
        // A null key is ignored silently, here and in putChecked and put.
        if (key == null) return;

        String realkey = key;
        // "Type" and "/Type" name the same entry, so a later put under either replaces the earlier
        // value.
        if (!key.startsWith("/")) {
            realkey = "/" + key;
        }
        Value wrapper = new Value(value);
        entries.put( realkey, wrapper );
    }

    /**
     * Store a direct object under the key; it is written in full.
     * Indirect objects are rejected.
     * @param name the key, a leading slash is added if missing
     * @param value the object to store
     */
    public void putChecked( String name, PdfObject value)
    {
        if(name == null) return;

        String key = name;
        if (!name.startsWith("/")) {
            key = "/" + name;
        }

        // value must not be null, since isIndirect is called on it. Indirect objects must be
        // stored with putWrapped instead.
        if( value.isIndirect() ){
            throw new IllegalArgumentException("Trying to set an invalid key in PDF");
        }
        else{
            NestedValue wrapper = new NestedValue(value);
            entries.put(key, wrapper);
        }
    }

    public void put(String key, Object value) {
        if (key == null) return;
        String realkey = key;
        if (!key.startsWith("/")) {
            realkey = "/" + key;
        }
        entries.put(realkey, value);
    }

    /**
     * Store a boolean as the name true or false.
     * @param key java.lang.String
     * @param value boolean
     */
    public void putBoolean(String key, boolean value) {
        // Stored as the strings true and false and written with no leading slash.
        if(value) put( key, "true");
        else put( key, "false");

    }

    // Unwraps values stored by putWrapped and putChecked
    public Object get(String key)
    {
        // No slash is added here, unlike the put methods, so callers must pass "/Type" rather than
        // "Type".
        Object o = entries.get(key);
        if( o instanceof Value ){
            o = ((Value)o).getValue();
        }
        return o;
    }

    /**
     * Store a string value; it is written as it is.
     */
    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Store a direct object; it is written in full.
     */
    public void putObject(String key, PdfObject value) {
        putChecked(key, value);
    }

    /**
     * Store an object that is written as a reference.
     */
    public void putReference(String key, PdfObject value) {
        putWrapped(key, value);
    }

    /**
     * The /Length value as text.
     */
    String getLengthString() {
        return String.valueOf(get("/Length"));
    }

    /**
     * The entries as text, each key followed by its value.
     */
    String getEntries() {
        return toContentString();
    }

    int estimateLength() {
        int len = 0;
        Object[] k = entries.keySet().toArray();
        for (Object aK : k) {
            Object value = entries.get(aK);
            // Sums key, space and value toString for each entry, ignoring delimiters and newlines.
            // "/Type" with "/Page" counts 11.
            len += (aK.toString() + " " + value).length();
        }

        return len;
    }

    String toContentString() {
        StringBuffer ret = new StringBuffer();

        for( Object obj : entries.keySet() )
        {
            // Pairs are appended with no separator between them.
            ret.append((obj.toString() + " " + entries.get(obj)));
        }

        return ret.toString();

    }


}

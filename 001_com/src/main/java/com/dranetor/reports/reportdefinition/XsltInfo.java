/*
 * Holds the list of XSLT export format items plus a version number. A new instance starts empty,
 * with one generic item whose name and description are resource keys, or with that item carrying
 * text localized for a locale. hasAnyCustomization reports whether the list is more than a lone
 * disabled generic item. Storage is a header record with the item count and version, one record
 * per item, and an end record; loading accepts shorter header and item records by reading optional
 * fields only while bytes remain.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 *
 * Contains the XSLT information used by Exporting to Custom data formats.
 */
public class XsltInfo {
    
    /**
     * generic format id
     */
    private static final String GENERIC_FORMAT_ID = "EDE882BE-A72D-4110-86F1-67B416704AE4";

    /**
     * default items.
     */
    List<XsltItem> items = new ArrayList<XsltItem>();

    /**
     * version
     */
    int version = 0;

    public XsltInfo( boolean add ) {
        if ( add )
        {
            // The item stores the resource keys themselves, not localized text.
            items.addAll( XsltItem.defaultItems() );
        }
    }

    /**
     * With add false the list stays empty; with add true it gets the generic item using strings
     * loaded for the locale.
     */
    public XsltInfo( final boolean add, final Locale locale ) {
	if (add) {
	    final List<XsltItem> localeItems = XsltItem.localizedItems(locale);
	    for(XsltItem item : localeItems) {
		addItem(item);
	    }
	}
    }

    /**
     * get items.
     */
    public List<XsltItem> getItems() {
        // Read-only view over the live list, so later addItem calls show through it.
        return Collections.unmodifiableList(this.items);
    }

    /**
     * add item
     */
    public boolean addItem( XsltItem item ) {
        return this.items.add( item );
    }

    /**
     * True when the items differ from the defaults: an item other than the generic format, or an
     * enabled item.
     */
    public boolean hasAnyCustomization() {
        // An empty list gives false, and so does a single disabled generic item; enabling it,
        // adding any other format, or an item with a null formatId gives true. The null test comes
        // first so isGeneric is never reached with a null formatId.
        for ( XsltItem item : this.items )
        {
            if ( item.formatId == null || !item.isGeneric() || item.isEnabled() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * set specific version
     */
    public void setVersion( int version ) {
        this.version = version;
    }

    /**
     * get the XSLTINFO version
     */
    public int getVersion() {
        return this.version;
    }


    //--------------------------------
    // serialization

    /**
     * Reads an XsltInfo from the archive.
     */
    static XsltInfo load( ITslvInputRecordArchive archive ) throws SaveLoadException
    {
        // Starts without defaults so the list holds only the loaded items.
        XsltInfo newXsltInfo = new XsltInfo(false);
        newXsltInfo.loadRecords( archive );
        return newXsltInfo;
    }

    /**
     * Deserialize the XsltInfo grouping records.
     */
    private void loadRecords( ITslvInputRecordArchive archive ) throws SaveLoadException
    {
        archive.loadNextRecord( 9400, 3072,
                                      8003 );
        // Discarded; saveRecords writes an empty string here.
        archive.loadString();
        int num_items = archive.loadInt32();

        // This enum and the following int are optional and discarded; saveRecords writes 0 for
        // both.
        if ( archive.getNBytesLeftInRecord() > 0 )
        {
            archive.loadEnum();
        }

        if ( archive.getNBytesLeftInRecord() > 0 )
        {
            archive.loadInt32();
        }
        // The version is the third optional field; a header holding only the string and count
        // loads with version 0.
        if ( archive.getNBytesLeftInRecord() > 0 )
        {
            this.version = archive.loadInt32();
        }
        else
        {
            this.version = 0;
        }
        archive.skipRestOfRecord();

        // Load each item.
        for ( int i=0; i < num_items; i++ )
        {
            // Reads exactly the count from the header; a count of zero or below reads no items.
            XsltItem anItem = XsltItem.loadItem( archive );
            items.add( anItem );
        }

        // Finish by loading the XSLTINFO_END record and skipping the rest of it.
        archive.loadNextRecord( 9401,
                                      3072,
                                      8003 );
        archive.skipRestOfRecord();
    }

    // Save the grouping records of items
    void saveRecords( ITslvOutputRecordArchive archive ) throws SaveLoadException
    {
        final int expVersion = 2;

        archive.startRecord( 9400, 3072, expVersion );
        // The empty string, and the enum and int after the count, fill positions that loadRecords
        // reads and discards.
        archive.storeString( "" );
        archive.storeInt32( items.size() );
        archive.storeEnum( 0 );
        archive.storeInt32( 0 );
        // Written last so loadRecords finds it as the third optional field.
        archive.storeInt32(version);
        archive.endRecord();

        // iterate through and save each item.
        for ( XsltItem item: items )
        {
            item.saveRecord( archive );
        }

        // Finish by streaming the XSLTINFO_END record
        archive.startRecord( 9401,
                                   3072,
                                   expVersion );
        archive.endRecord();
    }


    /**
     * XsltItem
     */
    public static class XsltItem {

        /**
         * Resource keys: defaultItems stores them as the name and description, and localizedItems
         * uses them to load the text.
         */
        private static final String DESCRIPTION_KEY = "XsltGenericFormatDescription";
        private static final String NAME_KEY = "XsltGenericFormatName";

        String name;
        String category;
        String description;
        String extension;
        boolean enabled;
        String formatId;
        /**
         * Neither constructor nor loadRecord sets xslt, and saveRecord does not write it, so it
         * stays null for items made here.
         */
        String xslt;

        /**
         * Used by loadItem; fields stay at their defaults until loadRecord fills them.
         */
        private XsltItem() {}	// for deserialization.

        public XsltItem( String name,
                         String category,
                         String description,
                         String extension,
                         boolean enabled,
                         String formatId ) {
            super();
            this.name = name;
            this.category = category;
            this.description = description;
            this.extension = extension;
            this.enabled = enabled;
            this.formatId = formatId;
        }

        /**
         * Defaults that are added to the XsltInfo.
         */
        static List<XsltItem> defaultItems() {
            XsltItem generic = new XsltItem(NAME_KEY, "", DESCRIPTION_KEY, "xml", false, GENERIC_FORMAT_ID);
            List<XsltItem> defaults = new ArrayList<XsltItem>();
            defaults.add(generic);
            return defaults;
        }

        /**
         * Localized items.
         */
        static List<XsltItem> localizedItems(final Locale l) {
            final String localizedName = ReportDefinitionResources.loadString(l, NAME_KEY);
            final String localizedDescription = ReportDefinitionResources.loadString(l, DESCRIPTION_KEY);
            final XsltItem generic = new XsltItem(localizedName, "", localizedDescription, "xml", false, GENERIC_FORMAT_ID);
            final List<XsltItem> localeItems = new ArrayList<XsltItem>();
            localeItems.add(generic);
            return localeItems;
        }

        public boolean isGeneric() {
            // formatId must be non-null here, or equals is called on null; hasAnyCustomization
            // checks it first.
            return formatId.equals( GENERIC_FORMAT_ID );
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public String getDescription() {
            return description;
        }

        public String getExtension() {
            return extension;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getFormatId() {
            return formatId;
        }

        /**
         * @return the stylesheet text of the item; the built-in items carry none (null).
         */
        public String getXslt() {
            return xslt;
        }

        /**
         * @return whether the item carries a non-empty stylesheet.
         */
        public boolean hasXslt() {
            return xslt != null && xslt.length() != 0;
        }


        //--------------------------------
        // serialization

        /**
         * Return a fully constructed XsltItem from the current position in the
         * archive.
         */
        private static XsltItem loadItem( ITslvInputRecordArchive archive ) throws SaveLoadException
        {
            XsltItem newItem = new XsltItem();
            newItem.loadRecord( archive );
            return newItem;
        }


        /**
         * Streams the contents of this object to the archive.
         */
        void saveRecord( ITslvOutputRecordArchive archive ) throws SaveLoadException
        {
            final int expVersion = 4;

            archive.startRecord( 9402, 3072, expVersion );

            archive.storeString( this.name );
            archive.storeString( this.category );
            archive.storeString( this.description );
            archive.storeString( this.extension );
            // The constant true and 1 fill positions that loadRecord reads and ignores.
            archive.storeBoolean( true );
            archive.storeEnum( 1 );
            // The enabled flag and formatId come last so loadRecord can treat them as optional.
            archive.storeBoolean( this.enabled );
            archive.storeString( this.formatId );

            archive.endRecord();
        }


        /**
         * Deserializes the contents of this object.
         */
        private void loadRecord( ITslvInputRecordArchive archive ) throws SaveLoadException
        {
            archive.loadNextRecord( 9402,
                                          3072,
                                          8003 );

            this.name = archive.loadString();
            this.category = archive.loadString();
            this.description = archive.loadString();
            this.extension = archive.loadString();
            archive.loadBoolean();		// not used
            archive.loadEnum();			// not used

            // When a record stops after the unused enum, enabled stays false and formatId null, so
            // hasAnyCustomization counts such an item as a customization.
            if ( archive.getNBytesLeftInRecord() > 0 )
            {
                this.enabled = archive.loadBoolean();
                this.formatId = archive.loadString();
            }

            // Skips any bytes beyond the fields read, keeping the archive on the next item or the
            // end record.
            archive.skipRestOfRecord();

        }
    }
}

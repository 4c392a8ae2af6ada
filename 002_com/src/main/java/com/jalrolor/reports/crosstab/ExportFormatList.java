/*
 * Keeps an ordered list of export formats keyed by their key string, plus a selected index, and
 * saves or loads it through a record archive. Construction can seed the single locale-dependent
 * built-in format, and load always seeds it before reading, so addFormat drops a stored built-in
 * entry whose source id is already present. Removal keeps the selected index on the same entry or
 * resets it to 0. writeTo emits a header record holding the count and selected index, then one
 * record per entry, then an empty closing record; readFrom consumes them in that order.
 */
package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ExportFormatList
{
  private static final String GENERIC_FORMAT_ID = "EDE882BE-A72D-4110-86F1-67B416704AE4";

  /**
   * Order matters: selectedIndex is a position in this list, and writeTo stores entries in this
   * order.
   */
  List<ExportFormat> formats = new ArrayList<ExportFormat>();
  int selectedIndex = 0;

  public ExportFormatList( boolean installOnlyDefaults, Locale locale )
  {
    if ( installOnlyDefaults )
    {
      List<ExportFormat> defaults = ExportFormat.createDefaults( locale );
      Iterator<ExportFormat> iter = defaults.iterator();
      while ( iter.hasNext() )
        addFormat( iter.next() );
    }
  }

  public List<ExportFormat> getFormats()
  {
    return Collections.unmodifiableList( formats );
  }

  private boolean hasSourceId( String sourceId )
  {
    Iterator iter = formats.iterator();
    while ( iter.hasNext() )
    {
      ExportFormat f = (ExportFormat)iter.next();
      if ( sourceId.equals( f.getSourceId() ) ) return true;
    }
    return false;
  }

  public boolean addFormat( ExportFormat entry )
  {
    // Only built-in entries are deduplicated by source id, so a second entry with the generic
    // source id is rejected even if its key differs. isBuiltIn implies getSourceId is non-null
    // here, so hasSourceId never gets null.
    if ( entry.isBuiltIn() && hasSourceId(entry.getSourceId()) )
      return false;

    int index = indexOfKey( entry.getKey() );

    if ( index == -1 ) // adding to end
    {
      formats.add( entry );

      return true;
    }
    else // replacing an entry with identical key
    {
      // Adding the very same instance again does nothing. A different instance with an equal key
      // removes the old entry and appends the new one, so each later entry moves down one place.
      if ( entry == formats.get(index) )
        return false;

      formats.remove( index );
      formats.add( entry );

      return true;
    }
  }

  private int indexOfKey( String key )
  {
    for ( int loop_i = 0; loop_i < formats.size(); loop_i++ )
      if ( formats.get(loop_i).getKey().equals(key) )
        return loop_i;

    return -1;
  }

  public boolean removeKey( String key )
  {
    int index = indexOfKey(key);
    return removeAt(index);
  }

  public boolean removeAt( int index )
  {
    // Out-of-range indexes return false and leave the list untouched, including the -1 that
    // removeKey passes for a missing key.
    if ( index < 0 || index >= formats.size() ) return false;

    formats.remove(index);
    // Keeps the selection on the same entry. With selectedIndex 3, removing index 1 gives 2,
    // removing index 3 itself resets it to 0, and removing index 4 leaves 3.
    if ( selectedIndex == index )
      selectedIndex = 0;
    else
    if ( selectedIndex > index )
      selectedIndex--;

    return true;
  }

  /**
   * True if there are customizations like (user formats or non-default selection)
   */
  public boolean hasCustomizations()
  {
    // Returns false only when every entry is built-in and the selection is 0 or negative. The
    // defaults alone with selection 0 give false, while one user format or selection 1 gives true.
    if ( ( countBuiltIn() == formats.size() ) && ( selectedIndex <= 0 ))
      return false;

    return true;
  }

  private int countBuiltIn()
  {
    int count = 0;
    Iterator iter = formats.iterator();
    while ( iter.hasNext() )
    {
      ExportFormat f = (ExportFormat)iter.next();
      if ( f.isBuiltIn() )
        count++;
    }
    return count;
  }

  public void setSelectedIndex( int i )
  {
    this.selectedIndex = i;
  }

  public int getSelectedIndex()
  {
    return selectedIndex;
  }

  static ExportFormatList load( ITslvInputRecordArchive rr, Locale locale ) throws SaveLoadException
  {
    ExportFormatList ret = new ExportFormatList( true, locale );
    ret.readFrom( rr );
    return ret;
  }

  private void readFrom( ITslvInputRecordArchive rr ) throws SaveLoadException
  {
    rr.startRecord( 390, 1792, 103 );
    // The leading string is read and discarded; writeTo writes an empty string in this slot.
    rr.readString();

    int listCount = rr.loadInt32();
    // Each optional field is read only while the record still has bytes, so a shorter record loads
    // with selectedIndex 0. The two reserved fields are skipped.
    if (rr.readRecordSize() > 0) rr.loadInt16();
    if (rr.readRecordSize() > 0) rr.loadInt32();
    if (rr.readRecordSize() > 0)
      selectedIndex = rr.loadInt32();
    else
      selectedIndex = 0;

    rr.endRecord();
    // Each stored entry goes through addFormat, so the final size can differ from listCount when a
    // built-in entry is rejected. addFormat never changes selectedIndex.
    for ( int loop_i = 0; loop_i < listCount; loop_i++ )
    {
      ExportFormat entry = ExportFormat.read(rr);
      addFormat( entry );
    }
    rr.startRecord( 391, 1792, 103 );
    rr.endRecord();
  }

  void writeTo( ITslvOutputRecordArchive rw ) throws SaveLoadException
  {
    rw.startRecord( 390, 1792, 2 );
    rw.writeString( "" ); // placeholder

    rw.storeInt32( formats.size() );
    rw.storeInt16( 0 ); // reserved for expansion
    rw.storeInt32( 0 ); // reserved for expansion
    rw.storeInt32( selectedIndex );

    rw.endRecord();

    Iterator iter = formats.iterator();
    while ( iter.hasNext() )
    {
      ExportFormat f = (ExportFormat)iter.next();
      f.writeTo( rw );
    }
    rw.startRecord( 391, 1792, 2 );
    rw.endRecord();
  }

  public static class ExportFormat
  {
    /** Keys into the ReportDefinitionResources strings */
    private static final String DESCRIPTION_KEY = "XsltGenericFormatDescription";
    private static final String NAME_KEY = "XsltGenericFormatName";
    String key;
    String category;
    String description;
    String extension;
    boolean hidden;
    String sourceId;

    private ExportFormat(){}

    public ExportFormat( String key, String category, String description, String extension, boolean hidden, String sourceId )
    {
      this.key = key;
      this.category = category;
      this.description = description;
      this.extension = extension;
      this.hidden = hidden;
      this.sourceId = sourceId;
    }

    /**
     * The key comes from a localized resource string, so the built-in entry's key depends on the
     * locale passed in.
     */
    static List<ExportFormat> createDefaults( Locale locale )
    {
      // Only one built-in format
      String key = ReportDefinitionResources.loadString(locale, NAME_KEY);
      String category = "";
      String description = ReportDefinitionResources.loadString(locale, DESCRIPTION_KEY);
      String extension = "xml";
      boolean hidden = false;
      String sourceId = GENERIC_FORMAT_ID;
      ExportFormat exportFormat = new ExportFormat( key, category, description, extension, hidden, sourceId );
      List<ExportFormat> formats = new ArrayList<ExportFormat>();
      formats.add(exportFormat);
      return formats;
    }

    public boolean isBuiltIn()
    {
      return GENERIC_FORMAT_ID.equals(sourceId);
    }

    public String getKey()
    {
      return key;
    }

    public String getCategory()
    {
      return category;
    }

    public String getDescription()
    {
      return description;
    }

    public String getExtension()
    {
      return extension;
    }

    public boolean isHidden()
    {
      return hidden;
    }

    public String getSourceId()
    {
      return sourceId;
    }

    private static ExportFormat read(ITslvInputRecordArchive rr) throws SaveLoadException
    {
      ExportFormat exportFormat = new ExportFormat();
      exportFormat.readFrom( rr );
      return exportFormat;
    }

    void writeTo( ITslvOutputRecordArchive rw ) throws SaveLoadException
    {
      rw.startRecord( 392, 1792, 4 );
      rw.writeString( key );
      rw.writeString( category );
      rw.writeString( description );
      rw.writeString( extension );

      // readFrom reads this flag and the mask and discards them before reading hidden and
      // sourceId.
      boolean extended = true;
      rw.writeBoolean(extended);
      int supportedMask = 1;
      rw.storeInt16(supportedMask);
      rw.writeBoolean(hidden);
      rw.writeString( sourceId );
      rw.endRecord();
    }

    private void readFrom( ITslvInputRecordArchive rr ) throws SaveLoadException
    {
      rr.startRecord( 392, 1792, 103 );
      this.key =         rr.readString();
      this.category =    rr.readString();
      this.description = rr.readString();
      this.extension =   rr.readString();
      // extended flag and supported mask are read but not used
      rr.readBoolean();
      rr.loadInt16();
      // hidden and sourceId are read only if bytes remain in the record. Otherwise they keep false
      // and null, so isBuiltIn returns false for that entry.
      if ( rr.readRecordSize() > 0 )
      {
        this.hidden = rr.readBoolean();
        this.sourceId = rr.readString();
      }
      rr.endRecord();
    }
  }
}

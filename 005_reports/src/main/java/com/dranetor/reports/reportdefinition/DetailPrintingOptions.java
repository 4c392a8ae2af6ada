package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.DetailPrintingDirection;

/**
 * Class holding detail printing options.
 */
public class DetailPrintingOptions {

    /**
     * Default immutable instance of printing options structure.
     */
    public static final DetailPrintingOptions DEFAULT =
            new DetailPrintingOptions();

    /**
     * Name of the printing options.
     */
    private String name       = "";

    /**
     * Text of the printing options.
     */
    private String text       = "";

    /**
     * Vertical spacing between rows.
     */
    private int rowSpacing       = 0;

    /**
     * Horizontal spacing between columns.
     */
    private int columnSpacing    = 0;

    /**
     * Number of rows.
     */
    private int rowCount         = 0;

    /**
     * Number of columns.
     */
    private int columnCount      = 0;

    /**
     * Printing direction.
     */
    private DetailPrintingDirection direction  = DetailPrintingDirection.ACROSS_THEN_DOWN;

    /**
     * Boolean flag to control if printing should be kept on one page for
     * current grouping.
     */
    private boolean keepTogether = false;

    /**
     * Constructor for default instance.
     */
    private DetailPrintingOptions() {
    }

    /**
     * Constructor for new object.
     */
    DetailPrintingOptions( String name, String text, int rowSpacing, int columnSpacing, int rowCount, int columnCount, DetailPrintingDirection direction, boolean keepTogether ) {
        // Arguments are stored as given, with no range or null checks.
        this.name = name;
        this.text = text;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.direction = direction;
        this.keepTogether = keepTogether;
    }

    /**
     * Standard method.
     *
     * @param obj Object to compare to.
     *
     * @return True if objects are equal, false elsewhere.
     */
    public boolean equals( Object obj ) {
        // There is no identity shortcut. Null or a different class is never equal.
        if ( obj == null || this.getClass() != obj.getClass() )
            return false;

        DetailPrintingOptions test = (DetailPrintingOptions) obj;

        // Direction is compared with ==, so each direction value must be a single shared instance.
        return sameText( this.name, test.name ) &&
               sameText( this.text, test.text ) &&
               this.rowSpacing == test.rowSpacing &&
               this.columnSpacing == test.columnSpacing &&
               this.rowCount == test.rowCount &&
               this.columnCount == test.columnCount &&
               this.direction == test.direction &&
               this.keepTogether == test.keepTogether;
    }

    /**
     * Compares two strings by content, allowing null.
     */
    private static boolean sameText( String first, String second ) {
        return first == null ? second == null : first.equals( second );
    }

    /* Standard method */
    public int hashCode() {
        // Uses the same eight fields as equals, so equal options hash alike.
        int hash = 17;

        hash = 37 * hash + name.hashCode();
        hash = 37 * hash + text.hashCode();
        hash = 37 * hash + rowSpacing;
        hash = 37 * hash + columnSpacing;
        hash = 37 * hash + rowCount;
        hash = 37 * hash + columnCount;
        hash = 37 * hash + direction.hashCode();
        // The flag adds 0 when true and 1 when false. For example, 37 * hash + 0 versus 37 * hash
        // + 1.
        hash = 37 * hash + ( keepTogether ? 0 : 1 );

        return  hash;
    }

    /**
     * Returns name of the printing options.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns text of the printing options.
     */
    public String getText() {
        return this.text;
    }

    /**
     * Returns vertical spacing between rows.
     */
    public int getRowSpacing() {
        return this.rowSpacing;
    }

    /**
     * Returns horizontal spacing between columns.
     */
    public int getColumnSpacing() {
        return this.columnSpacing;
    }

    /**
     * Returns number of rows.
     */
    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * Returns number of columns.
     */
    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Returns printing direction.
     */
    public DetailPrintingDirection getDirection() {
        return this.direction;
    }

    /**
     * Returns boolean flag to control if printing should be kept on one
     * page for current grouping.
     */
    public boolean isKeepTogether() {
        return this.keepTogether;
    }

    /**
     * Writes detail printing options to a ITslvOutputRecordArchive as a
     * versioned record.
     *
     * @param ream Output record writer to receive all options.
     *
     * @exception ReportException
     * @exception ArchiveException
     */
    void writeTo( ITslvOutputRecordArchive ream ) throws
        ReportException,
        ArchiveException {

        // Ver 1
        ream.startRecord( 108, 1792, 1 );
        // The field order is the file layout, and readFields must read the same eight items in
        // this sequence.
        ream.storeString( this.name );
        ream.storeString( this.text );
        ream.storeInt32( this.rowSpacing );
        ream.storeInt32( this.columnSpacing );
        ream.storeInt32( this.rowCount );
        ream.storeInt32( this.columnCount );
        // Direction is stored as its enum value and read back with fromCode.
        ream.storeEnum( this.direction.getValue() );
        ream.storeBoolean( this.keepTogether );
        ream.endRecord();
    }

    /**
     * Reads detail printing options from a ITslvInputRecordArchive.
     *
     * @param ream Input record reader holding options.
     *
     * @exception ReportException
     * @exception ArchiveException
     */
    static DetailPrintingOptions readFrom( ITslvInputRecordArchive ream ) throws
        ReportException,
        ArchiveException {

        // Always a new instance, so DEFAULT is never changed by reading.
        DetailPrintingOptions result = new DetailPrintingOptions();

        result.readFields( ream );

        return result;
    }

    /**
     * Reads all fields.
     *
     * @param ream Input record reader holding options.
     *
     * @exception ReportException
     * @exception ArchiveException
     */
    private void readFields( ITslvInputRecordArchive ream ) throws
        ReportException,
        ArchiveException {

        // Ver 1
        ream.loadRecord( 108, 1792, 101 );
        this.name = ream.loadString();
        this.text = ream.loadString();
        this.rowSpacing = ream.loadInt32();
        this.columnSpacing = ream.loadInt32();
        this.rowCount = ream.loadInt32();
        this.columnCount = ream.loadInt32();
        this.direction = DetailPrintingDirection.fromValue( ream.loadEnum() );
        // Only direction values 0 and 1 are accepted.
        CrystalAssert.assertTrue( this.direction.getValue() >= 0 && this.direction.getValue() <= 1,
                "Failed Assert: direction.value () >= DetailPrintingDirection._acrossThenDown && direction.value () <= DetailPrintingDirection._downThenAcross" );
        this.keepTogether = ream.loadBoolean();
        ream.skipRestOfRecord();
    }

}

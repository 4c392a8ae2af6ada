/*
 * Declares the accessors and mutators of a report group, plus four nested value types it uses.
 * ValueRangeList keeps an ordered list of ValueRange string pairs together with a RangeKind, and
 * the list is saved as a header record, one record per range and a closing record. readFields
 * expects exactly that order back. RangeKind maps the codes 0 to 2 to shared constants. SortSpec
 * holds display settings whose default label is the "OTHERS" string for the field collection's
 * locale.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.sorting.SortColumns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface GroupSettings
{


    com.jalrolor.reports.reportdefinition.AnalysisObject getConditionField();


    int getOrderIndex();


    SortOrder getDirection();


    ValueRangeList getValueRanges();


    String getName();


    com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition getNameField();


    GroupFormulaInfo getOrderFormulaInfo();


    GroupFormulaInfo getNameFormulaInfo();


    FieldScopeType getSortOrder();


    FieldElement getSortOrderFormula();


    SortSpec getSortSpec();


    FieldElement getTopNValueFormula();


    AreaPair.GroupAreaPair getArea();


    boolean isKeepTogether();


    boolean isRepeatHeader();


    boolean isReprintOnPage();


    boolean isKeepOnPage();


    boolean isHierarchical();


    com.jalrolor.reports.reportdefinition.AnalysisObject getParentIdField();


    com.jalrolor.reports.reportdefinition.AnalysisObject getInstanceIdField();


    ValueKind getAreaKind();


    com.jalrolor.reports.reportdefinition.FormulaFieldDefinition createOrderFormula();


    FieldCollection getContext();


    SortColumns getSortColumns();


    int getGroupNumber();


    void setDirection( SortOrder sortOrder );


    void setSortSpec( SortSpec sortSpec );


    com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getOrderFormula();


    com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getNameFormula();

    boolean isOrderFormulaRequired();

    boolean sortColumnsEqual( SortColumns columns );


    void writeTo( ITslvOutputRecordArchive bw, FieldCollection fields ) throws ReportException, ArchiveException;

    boolean isFirstRangeKind();


    boolean isIntRangeKind();

    boolean isGroupingAllowed( PrintRecord record ) throws ChangeException;

    /**
     * Ordered, mutable list of ValueRange entries plus a RangeKind. A new list is empty with
     * MERGE.
     */
    static class ValueRangeList
    {

        /**
         * Holds only ValueRange objects; getEntry and the copy and write loops cast each element
         * to ValueRange.
         */
        private List entries;
        private RangeKind order;


        /**
         * This compares to ValueRangeList objects.
         *
         * @param other the object to compare with...
         * @return true if the objects are equal, false otherwise.
         */
        public boolean equals( Object other )
        {
            if( other == null )
                return false;
            if( !(other instanceof ValueRangeList) )
                return false;
            ValueRangeList o = (ValueRangeList)other;
            // RangeKind is compared by reference, which works for codes 0 to 2 because fromValue
            // returns the shared constants. Entries are compared element by element in order with
            // ValueRange.equals.
            return order == o.order && entries.equals( o.entries );
        }


        /**
         * Returns a hash code for this ValueRangeList.
         *
         * @return int
         */
        public int hashCode()
        {
            int hash = 17;
            // order must be non-null; both constructors start it at MERGE.
            hash = 37 * hash + order.hashCode();
            hash = 37 * hash + entries.hashCode();
            return hash;
        }


        /**
         * Returns the count of ValueRange objects.
         *
         * @return int
         */
        public int entryCount()
        {
            return entries.size();
        }


        /**
         * Returns the ValueRange at the given index.
         *
         * @param value the index of the requested ValueRange.
         * @return ValueRange
         */
        public ValueRange getEntry( int value )
        {
            // An index outside 0 to entryCount()-1 makes the list throw IndexOutOfBoundsException.
            return (ValueRange)entries.get( value );
        }


        /**
         * Removes all ValueRange items from this ValueRangeList.
         */
        void clear()
        {
            entries.clear();
        }


        /**
         * Appends a new ValueRange to the ValueRangeList.
         *
         * @param r the object to place into the ValueRangeList.
         */
        void add( ValueRange r )
        {
            entries.add( r );
        }


        void insert( ValueRange range, int offset )
        {
            // offset may range from 0 to the current size. Entries at or after offset shift one
            // place later.
            entries.add( offset, range );
        }


        void removeAt( int offset )
        {
            removeEntryAt( offset );
        }


        /**
         * Removes the range at offset.
         *
         * @param value the index of the ValueRange to be removed.
         */
        void removeEntryAt( int value )
        {
            // An index at or beyond the size is ignored without error. A negative index still
            // reaches remove, which throws.
            if( value < entries.size() )
                entries.remove( value );
        }


        /**
         * Returns how unspecified values are handled.
         *
         * @return RangeKind
         */
        public RangeKind getOrder()
        {
            return order;
        }


        void setOrder( RangeKind value )
        {
            order = value;
        }


        void writeTo( ITslvOutputRecordArchive bw )
            throws ReportException, ArchiveException
        {
            // Header record 231 carries the kind code and the entry count. The reader uses the
            // count to know how many range records follow.
            bw.startRecord( 231, 1792, 1 );
            bw.storeEnum( order.getValue() );
            bw.storeInt32( entries.size() );
            bw.endRecord();

            for( Iterator it = entries.iterator(); it.hasNext();)
            {
                ValueRange range = (ValueRange)it.next();
                range.writeTo( bw );
            }
            // Closing record 232 has no fields and marks the end of the list.
            bw.startRecord( 232, 1792, 0 );
            bw.endRecord();
        }


        static ValueRangeList readFrom( ITslvInputRecordArchive br ) throws ReportException, ArchiveException
        {
            ValueRangeList list = new ValueRangeList();
            list.readFields( br );
            return list;
        }


        void readFields( ITslvInputRecordArchive br ) throws ReportException, ArchiveException
        {
            br.loadRecord( 231, 1792, 101 );

            // An unknown code makes fromValue assert and return a fresh instance, so the range
            // check below also fails for it.
            order = RangeKind.fromValue( br.loadEnum() );
            CrystalAssert.check( order.getValue() >= 0 && order.getValue() <= 2,
                "Failed Assert: unspecifiedValues.value () >= UnspecifiedValuesType._mergeValues && unspecifiedValues.value () <= UnspecifiedValuesType._separateValues" );
            int count = br.loadInt32();
            // Skips any fields left in the header record, so the archive is positioned at the
            // first range record.
            br.skipRestOfRecord();
            for( int i = 0; i < count; i++ )
            {
                ValueRange range = ValueRange.readFrom( br );
                // Entries are appended to whatever the list already holds; readFrom starts from an
                // empty list.
                entries.add( range );
            }

            br.loadRecord( 232, 1792, 101 );
            br.skipRestOfRecord();
        }


        /**
         * Replaces the contents with copies of each source range, made with the copy constructor.
         * Afterwards the two lists share no ValueRange objects.
         */
        void copyEntries( ValueRangeList other )
        {
            clear();
            for( Iterator it = other.entries.iterator(); it.hasNext();)
            {
                ValueRange entry = (ValueRange)it.next();
                ValueRange r = new ValueRange( entry );
                add( r );
            }
        }


        void copyFrom( ValueRangeList source )
        {
            // Copying from itself would clear the list before iterating it and leave it empty, so
            // the call returns early.
            if( source == this )
                return;
            copyEntries( source );
            order = source.order;
        }


        ValueRangeList()
        {
            entries = new ArrayList();
            order = RangeKind.MERGE;
        }


        /**
         * A null source yields an empty MERGE list.
         */
        ValueRangeList( ValueRangeList source )
        {
            entries = new ArrayList();
            order = RangeKind.MERGE;
            if( source != null )
                copyFrom( source );
        }
    }

    /**
     * Fixed set of range kinds with codes MERGE 0, SPECIFIED 1 and SEPARATE 2. Shared instances
     * allow comparison with ==.
     */
    final class RangeKind
    {

        public static final int MERGE_CODE = 0;
        public static final int SPECIFIED_CODE = 1;
        public static final int SEPARATE_CODE = 2;
        public static final RangeKind MERGE = new RangeKind( MERGE_CODE );
        public static final RangeKind SPECIFIED = new RangeKind( SPECIFIED_CODE );
        public static final RangeKind SEPARATE = new RangeKind( SEPARATE_CODE );
        private int value;


        private RangeKind( int value )
        {
            this.value = 0;
            this.value = value;
        }


        /**
         * Codes 0, 1 and 2 return the shared constants. Any other code trips the assertion and
         * returns a new instance holding that raw code, which is never == to a constant.
         */
        public static final RangeKind fromValue( int value )
        {
            RangeKind rangeKind;
            switch( value )
            {
                case 0:
                    return MERGE;

                case 1:
                    return SPECIFIED;

                case 2:
                    return SEPARATE;

                default:
                    CrystalAssert.check( false );
                    rangeKind = new RangeKind( value );
                    break;
            }
            return rangeKind;
        }


        public int getValue()
        {
            return value;
        }

    }

    /**
     * Pair of strings describing one value range. Constructors turn a null argument into an empty
     * string.
     */
    class ValueRange
    {

        /**
         * The first String of the ValueRange.
         */
        private String first;
        /**
         * The second String of the ValueRange.
         */
        private String second;


        /**
         * This compares to ValueRange objects.
         *
         * @param other the object to compare with...
         * @return true if the objects are equal, false otherwise.
         */
        public boolean equals( Object other )
        {
            if( other == null )
                return false;
            if( !(other instanceof ValueRange) )
                return false;
            ValueRange o = (ValueRange)other;
            // Both strings must be non-null on this side. The constructors and setFirst ensure
            // that, but readFields stores whatever the archive returns.
            return first.equals( o.first ) && second.equals( o.second );
        }


        /**
         * Returns a hash code for this ValueRange.
         *
         * @return int
         */
        public int hashCode()
        {
            int hash = 17;
            // A null string is skipped instead of hashed. A pair with two nulls therefore hashes
            // to the seed 17.
            if( first != null )
                hash = 37 * hash + first.hashCode();
            if( second != null )
                hash = 37 * hash + second.hashCode();
            return hash;
        }


        /**
         * Returns the first String of the ValueRange.
         *
         * @return String
         */
        public String getFirst()
        {
            return first;
        }


        /**
         * Returns the second String of the ValueRange.
         *
         * @return String
         */
        public String getSecond()
        {
            return second;
        }


        /**
         * Sets the first String of the ValueRange.
         * If null is passed as the argument a blank string is stored instead.
         *
         * @param newFirst the new first String.
         */
        void setFirst( String newFirst )
        {
            if( newFirst == null )
                newFirst = "";
            first = newFirst;
        }


        /**
         * Sets the second String of the ValueRange.
         * If newSecond is null or a blank string then is not set.  This implies that if
         * second is already null or blank string, it will remain null or a blank string.  A
         * consequence of this is that neither second nor first can be set to null.
         *
         * @param newSecond the new second String.
         */
        void setSecond( String newSecond )
        {
            if( newSecond == null )
                newSecond = "";
            // Example: with second equal to "B", calling setSecond("") keeps "B", and
            // setSecond("C") stores "C".
            if( newSecond.length() > 0 )
                second = newSecond;
        }


        void writeTo( ITslvOutputRecordArchive bw )
            throws ReportException, ArchiveException
        {
            // Record 233 holds first then second. readFields loads them in the same order.
            bw.startRecord( 233, 1792, 2 );
            bw.storeString( first );
            bw.storeString( second );
            bw.endRecord();
        }


        static ValueRange readFrom( ITslvInputRecordArchive br ) throws ReportException, ArchiveException
        {
            ValueRange range = new ValueRange();
            range.readFields( br );
            return range;
        }


        private void readFields( ITslvInputRecordArchive br )
            throws ReportException, ArchiveException
        {
            // Reads the string pair from record 233, then skips any fields left in it.
            br.loadRecord( 233, 1792, 101 );
            first = br.loadString();
            second = br.loadString();
            br.skipRestOfRecord();
        }


        /**
         * Example: ValueRange(null, "Z") yields first "" and second "Z".
         */
        ValueRange( String newFirst, String newSecond )
        {
            first = "";
            second = "";
            first = newFirst;
            second = newSecond;
            if( first == null )
                first = "";
            if( second == null )
                second = "";
        }


        /**
         * source must be non-null. Both strings are taken from it as they stand.
         */
        void copyFrom( ValueRange source )
        {
            first = source.first;
            second = source.second;
        }


        /**
         * A null source yields a pair of empty strings.
         */
        ValueRange( ValueRange source )
        {
            first = "";
            second = "";
            if( source != null )
            {
                first = source.first;
                second = source.second;
            }
        }


        /**
         * Used only by readFrom, which then fills both fields from the archive.
         */
        private ValueRange()
        {
            first = "";
            second = "";
        }
    }

    /**
     * Display settings for a sorted group: visibility, suppression, a percentage, a decimal count,
     * a label, bold, a format element, alignment and scale.
     */
    class SortSpec
    {

        boolean visible;
        boolean suppressed;
        double percent;
        int decimals;
        String label;
        boolean bold;
        FieldElement format;
        int alignment;
        double scale;


        public boolean equals( Object other )
        {
            if( other == null || getClass() != other.getClass() )
                return false;
            SortSpec rhs = (SortSpec)other;
            // label must be non-null here. Doubles are compared with !=, so percent and scale must
            // match exactly.
            if( decimals != rhs.decimals || !label.equals( rhs.label ) || visible != rhs.visible || suppressed != rhs.suppressed || percent != rhs.percent || bold != rhs.bold || alignment != rhs.alignment || scale != rhs.scale )
                return false;
            // The format elements are equal when both are null or when format.equals reports a
            // match.
            if( format != null )
                return format.equals( rhs.format );
            else
                return rhs.format == null;
        }


        public int hashCode()
        {
            // Uses a subset of the fields compared in equals: alignment and scale are left out,
            // and percent is truncated to int. For example, 12.7 contributes 12. Objects that are
            // equal still get the same hash.
            int result = 839;
            result = 47 * result + decimals;
            result = 47 * result + label.hashCode();
            result = 47 * result + (visible ? 1231 : 1237);
            result = 47 * result + (suppressed ? 1231 : 1237);
            result = 47 * result + (int)percent;
            result = 47 * result + (bold ? 1231 : 1237);
            if( format != null )
                result = 47 * result + format.hashCode();
            return result;
        }


        public boolean isSet()
        {
            // True only when decimals or percent is non-zero and visible is false. Example:
            // decimals 3 with visible false gives true; setting visible to true makes it false.
            return (decimals != 0 || percent != 0.0D) && visible != true;
        }


        public int getAlignment()
        {
            return alignment;
        }


        public double getScale()
        {
            return scale;
        }


        public boolean isVisible()
        {
            return visible;
        }


        public boolean isBold()
        {
            return bold;
        }


        public int getDecimals()
        {
            return decimals;
        }


        public String getLabel()
        {
            return label;
        }


        public FieldElement getFormat()
        {
            return format;
        }


        public double getPercent()
        {
            return percent;
        }


        public boolean isSuppressed()
        {
            return suppressed;
        }


        public void setPercent( double value )
        {
            percent = value;
        }


        public void setDecimals( int value )
        {
            decimals = value;
        }


        /**
         * Copies decimals, visible, suppressed, percent, label and bold from source. format,
         * alignment and scale are not copied and keep their defaults of null, 0 and 0.0.
         */
        SortSpec( SortSpec source, FieldCollection fields )
        {
            percent = 0.0D;
            bold = false;
            format = null;
            alignment = 0;
            scale = 0.0D;
            decimals = source.decimals;
            visible = source.visible;
            suppressed = source.suppressed;
            percent = source.percent;
            String sourceLabel = source.label;
            // A null or empty source label is replaced by the "OTHERS" string for the field
            // collection's locale.
            if( sourceLabel == null || sourceLabel.length() == 0 )
                label = ReportDefinitionResources.loadString( fields.getLocale(), "OTHERS" );
            else
                label = sourceLabel;
            bold = source.bold;
        }


        /**
         * Builds a spec with every flag false, zero numbers, no format, and the locale's "OTHERS"
         * label.
         */
        SortSpec( FieldCollection fields )
        {
            percent = 0.0D;
            bold = false;
            format = null;
            alignment = 0;
            scale = 0.0D;
            visible = false;
            suppressed = false;
            decimals = 0;
            label = ReportDefinitionResources.loadString( fields.getLocale(), "OTHERS" );
        }
    }

}

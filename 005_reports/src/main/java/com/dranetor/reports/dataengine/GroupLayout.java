package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.ReportEvent;
import com.dranetor.reports.common.ReportEventHandler;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.io.RecordHeader;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;

/**
 * This class holds the layout of a group
 *
 */
public class GroupLayout implements ReportEventHandler
{
    /**
     * These are record format versions. Only FORMAT_CURRENT is written; reading compares the
     * header version against it.
     */
    private static final int FORMAT_START = 1792;

    private static final int FORMAT_MID = 1793;

    private static final int FORMAT_CURRENT = 1794;

    private static final int FORMAT_CURRENT_ALIAS = FORMAT_CURRENT;
    /**
     * The sort used
     */
    private int sortOrder = -1;

    /**
     * The group
     */
    private int groupIndex = -1;

    /**
     * The field
     */
    private int fieldIndex = -1;

    /**
     * Is descending or not
     */
    private boolean descending = false;

    /**
     * The lower bound
     */
    private Value lowerBound = null;

    /**
     * The lower bound key
     */
    private CellValue lowerKey = null;

    /**
     * The upper bound
     */
    private Value upperBound = null;

    /**
     * The upper bound key
     */
    private CellValue upperKey = null;

    /**
     * The group path
     */
    private IntPath path = IntPath.EMPTY;

    /**
     * Constructor
     */
    private GroupLayout()
    {
    }

    /**
     * Constructor
     *
     * @param order      the sort
     * @param group      the group
     * @param field      the field
     * @param lk         the lower bound key
     * @param lb         the lower bound
     * @param uk         the upper bound key
     * @param ub         the upper bound
     * @param rd         the group path
     * @param descending is descending
     */
    public GroupLayout(int order, int group, int field, CellValue lk,
                    Value lb, CellValue uk, Value ub,
                    IntPath rd, boolean descending)
    {
        // Set the members
        sortOrder = order;
        groupIndex = group;
        fieldIndex = field;
        lowerKey = lk;
        lowerBound = lb;
        upperKey = uk;
        upperBound = ub;
        path = rd;
        this.descending = descending;
    }

    /**
     * Copy constructor
     *
     * @param gl       the layout
     */
    GroupLayout(GroupLayout gl)
    {
        // Copy the members
        if (gl != null)
        {
            // A null source leaves every default in place. Keys, bounds and path are shared with
            // the source, not copied.
            sortOrder = gl.sortOrder;
            groupIndex = gl.groupIndex;
            fieldIndex = gl.fieldIndex;
            lowerKey = gl.lowerKey;
            lowerBound = gl.lowerBound;
            upperKey = gl.upperKey;
            upperBound = gl.upperBound;
            path = gl.path;
            this.descending = gl.descending;
        }
    }

    /**
     * Tests for equality
     *
     * @param obj      the object
     * @return result
     */
    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;

        if (! (obj instanceof GroupLayout))
            return false;

        GroupLayout gl2 = (GroupLayout) obj;

        // Equality and the hash use only the path, so two equal layouts can still fail matches.
        return path.equals(gl2.path);
    }

    /**
     * Gets hashcode
     *
     * @return resul
     */
    public int hashCode()
    {
        return path.hashCode();
    }

    /**
     * Check to see if this layout and another layout are the same
     *
     * @param gl2 the other layout
     * @return are they the same
     */
    boolean matches (GroupLayout gl2)
    {
        // Unlike equals, this compares sort, field, group, direction and path; the bounds are
        // never compared.
        if (gl2 == null)
            return false;

        // If the sort orders don't match then get s separate table
        if (sortOrder != gl2.sortOrder)
            return false;

        // If the fields don't match then
        if (fieldIndex != gl2.fieldIndex)
            return false;

        // If the groups don't match then get s separate table
        if (groupIndex != gl2.groupIndex)
            return false;

        // If the directions don't match then get s separate table
        if (descending != gl2.descending)
            return false;

        // If the paths don't match then get s separate table
        if (! path.equals (gl2.path))
            return false;

        // Otherwise
        return true;
    }

    /**
     * Gets the sort order
     *
     * @return the sort order
     */
    public int getSortOrder ()
    {
        return sortOrder;
    }

    /**
     * Gets the group
     *
     * @return the group
     */
    public int getGroupIndex ()
    {
        return groupIndex;
    }

    /**
     * Sets the group
     *
     * @param g the group
     */
    void setGroupIndex (int g)
    {
        groupIndex = g;
    }

    /**
     * Gets the field
     *
     * @return the field
     */
    public int getFieldIndex ()
    {
        return fieldIndex;
    }

    /**
     * Sets the field
     *
     * @param f the field
     */
    void setFieldIndex (int f)
    {
        fieldIndex = f;
    }

    /**
     * Gets the lower bound
     *
     * @return the lower bound
     */
    public Value getLowerBound ()
    {
        return lowerBound;
    }

    /**
     * Gets the upper bound
     *
     * @return the upper bound
     */
    public Value getUpperBound ()
    {
        return upperBound;
    }

    /**
     * Gets the lower key
     *
     * @return the lower key
     */
    public CellValue getLowerKey ()
    {
        return lowerKey;
    }

    /**
     * Gets the upper key
     *
     * @return the upper key
     */
    public CellValue getUpperKey ()
    {
        return upperKey;
    }

    /**
     * Is descending or not
     *
     * @return descending order?
     */
    public boolean isDescending ()
    {
        return descending;
    }

    /**
     * Is this record still valid ?
     *
     * @return true if valid
     */
    boolean isValid ()
    {
        return true;
    }

    /**
     * Resets the status of the group
     */
    void reset ()
    {
    }

    // Overrides ReportEventHandler
    public void handleEvent (Object sender, ReportEvent event, Object eventArg)
    {
    }

    /**
     * Gets the group path
     *
     * @return the group path
     */
    public IntPath getPath ()
    {
        return path;
    }

    /**
     * Sets the group path
     *
     * @param r the group path
     */
    void setPath (IntPath r)
    {
        path = r;
    }

    /**
     * Writes this group layout to the stream
     *
     * @param s the stream
     * @param rd the report definition
     */
    void writeTo (ITslvOutputRecordArchive s, ReportDefinition rd)
        throws ReportException, ReadException
    {
        // The extractors
        ReportObjectFactory de = rd.getDataSource ();

        // Write header
        s.startRecord (50, FORMAT_CURRENT, 2);

        // Write out basic record info
        s.storeInt16s (sortOrder);
        // The sort order is written as a short and read back with readShort.
        s.storeInt32 (groupIndex);
        s.storeInt32 (fieldIndex);
        s.storeBoolean (descending);

        // Write out lower key and value
        de.writeField (lowerKey, s);
        // A missing key is written with the NONE type, which the reader uses when it reads a null
        // key.
        ValueType lowerType = (lowerKey == null) ? ValueType.NONE : lowerKey.getValueType();
        CellValue.writeValue (lowerBound, s, lowerType);

        // Write out upper key and value
        de.writeField (upperKey, s);
        ValueType upperType = (upperKey == null) ? ValueType.NONE : upperKey.getValueType();
        CellValue.writeValue (upperBound, s, upperType);

        // Write out path
        s.storeInt16s (path.getDepth ());
        // The loop is inclusive, so depth + 1 entries are written, starting at entry 0. The reader
        // reads the same count.
        for (int index=0, n=path.getDepth (); index<=n; index++)
        {
            s.storeInt32 (path.get (index));
        }

    // Write footer
    s.endRecord ();
    }

    /**
     * Reads in an instance of GroupLayout from the stream
     *
     * @param s the stream
     * @param rd the report definition
     * @return the group layout
     */
    static GroupLayout read (ITslvInputRecordArchive s, ReportDefinition rd)
        throws ReportException, ReadException
    {
        // Create the layout
        GroupLayout gl = new GroupLayout();
        // The private constructor supplies the defaults, and readFields then replaces every field.
        gl.readFields (s, rd);
        return gl;
    }

    private void readFields(ITslvInputRecordArchive s, ReportDefinition rd)
        throws ReportException, ReadException
    {
        // The extractors
        ReportObjectFactory de = rd.getDataSource ();

        // Read header
        RecordHeader header = s.loadRecord (50,
            FORMAT_CURRENT,
            2);

        // Read in basic record info
        sortOrder = s.loadInt16s ();
        groupIndex = s.loadInt32 ();
        fieldIndex = s.loadInt32 ();
        descending = s.loadBoolean ();

        // Read in lower key and value
        lowerKey = de.readField (s);
        ValueType lowerType;
        if (lowerKey == null)
        {
            lowerType = ValueType.NONE;
        }
        else
        {
            lowerType = lowerKey.getValueType();
        }
        // Records older than FORMAT_CURRENT read their bounds with the flag set to false.
        lowerBound = CellValue.readValue (s, lowerType, (header.version>=FORMAT_CURRENT));

        // Read in upper key and value
        upperKey = de.readField (s);
        ValueType upperType;
        if (upperKey == null)
        {
            upperType = ValueType.NONE;
        }
        else
        {
            upperType = upperKey.getValueType();
        }
        upperBound = CellValue.readValue (s, upperType, (header.version>=FORMAT_CURRENT));

        // Read the path depth and skip the first path entry
        int rdepth = s.loadInt16s ();
        // This is entry 0 written by writeTo; it is read to stay aligned and then discarded.
        int images = s.loadInt32 ();
        if (rdepth != 0)
        {
            // Read in path
            int paths[] = new int[rdepth];
            for (int index=0, n=rdepth; index<n; index++)
            {
                paths[index] = s.loadInt32 ();
            }
            // Only the depth entries after entry 0 form the path. A depth of 0 gives the shared
            // EMPTY path.
            path = new IntPath((int[]) paths);
        }
        else
            path = IntPath.EMPTY;

        // Read footer
        s.skipRestOfRecord ();
        }
    }

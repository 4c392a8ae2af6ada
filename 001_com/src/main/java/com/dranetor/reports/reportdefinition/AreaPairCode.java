package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * Identifies an area pair by its kind and, for groups, its group level.
 */
public final class AreaPairCode implements Comparable
{
    /**
     * The {@link AreaPairKind} of this {@link AreaPairCode}.
     */
    private final AreaPairKind kind;
    /**
     * The group level index of the area pair, meaningful if {@link #kind} is {@link AreaPairKind#group}.
     * Level 0, the first group level, is rendered as G1.
     */
    private final int groupIndex;

    /**
     * Construct an {@link AreaPairCode} of the given kind.  If it's a group, then {@code groupIndex} is the
     * group level; otherwise, pass zero. 
     * 
     * @param kind The kind of this {@link AreaPairCode} instance.
     * @param groupIndex The level of this {@link AreaPairCode} instance if it's a group; zero otherwise.
     */
    public AreaPairCode(final AreaPairKind kind, final int groupIndex)
    {
        this.kind = kind;
        this.groupIndex = groupIndex;
    }

    /**
     * Returns the hash code value for this <code>AreaPairCode</code>. 
     */
    @Override
    public int hashCode()
    {
        // Equal codes always hash equally because both kind and groupIndex feed the hash; for
        // non-group kinds the index is normally zero, so the kind alone decides.
        return 31 * this.kind.hashCode() + this.groupIndex;
    }

    /**
     * @param other the object to compare with.
     * @return <code>true</code> if the <code>other</code> parameter is an 
     * <code>AreaPairCode</code> instance with the same kind and group level.
     */
    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
        {
            return true;
        }
        // The exact-class check keeps equals symmetric; the class is final, so this also rejects
        // any other type.
        if (other == null || this.getClass() != other.getClass())
        {
            return false;
        }

        final AreaPairCode that = (AreaPairCode)other;
        return this.kind == that.kind && this.groupIndex == that.groupIndex;
    }

    /**
     * Returns a string representation of the object. In general, the toString 
     * method returns a string that textually represents this object.  For 
     * instance, "R" for the report area kind.  In the case of group kinds,
     * the string is rendered based on the group level, so "G1" would mean
     * the area pair is for group level zero (which is the first level).
     */
    @Override
    public String toString()
    {
        switch (kind)
        {
            case page:
                return "P";
            case report:
                return "R";
            case group:
                // The stored index is zero-based but shown one-based, so index 0 gives "G1" and
                // index 2 gives "G3".
                return "G" + (groupIndex + 1);
            case detail:
                return "D";
            default:
                return "?";
        }
    }

    /**
     * Compares this object to the specified object.  The result is {@code 0} if
     * the argument is equal to this object, a positive value if this object is greater
     * than the argument, and a negative value if it's less than the argument.
     * 
     * <p>
     * Area pair codes are ordered by the ordinal of their kind, then by
     * their group level.
     *  
     * @param obj The object to compare the current instance with.
     * @return The result of the specified object compared with this one. 
     */
    public int compareTo(final Object obj)
    {
        // A non-AreaPairCode argument throws ClassCastException here, since the raw Comparable
        // accepts any Object.
        final AreaPairCode other = (AreaPairCode)obj;
        if (this.kind != other.kind)
        {
            // Kinds order by enum ordinal, so reordering the AreaPairKind constants changes how
            // codes sort.
            return this.kind.ordinal() - other.kind.ordinal();
        }

        if (this.groupIndex != other.groupIndex)
        {
            // Plain subtraction is fine here because group indexes are written as unsigned 16-bit
            // values, so the difference stays well within int range.
            return this.groupIndex - other.groupIndex;
        }
        
        return 0;
    }
    
    public AreaPairKind getKind()
    {
        return this.kind;
    }
    
    public int getGroupIndex()
    {
        return this.groupIndex;
    }

    public boolean isPage()
    {
        return this.kind == AreaPairKind.page;
    }

    public boolean isReport()
    {
        return this.kind == AreaPairKind.report;
    }

    public boolean isGroup()
    {
        return this.kind == AreaPairKind.group;
    }

    public boolean isDetail()
    {
        return this.kind == AreaPairKind.detail;
    }

    /**
     * A spanning pair encloses the whole report or every page rather than one group or record:
     * the report and page pairs.
     */
    public boolean isSpanning()
    {
        return this.kind == AreaPairKind.report || this.kind == AreaPairKind.page;
    }

    /**
     * The pair that recurs on every page: the page pair.
     */
    public boolean isMultiPage()
    {
        return isPage();
    }

    /*
     * Persistence.  
     */

    public void saveRecord(final ITslvOutputRecordArchive arc) throws SaveLoadException, ArchiveException
    {
        // Writes the kind ordinal and then the group index; loadRecord must read them in the same
        // order.
        arc.startRecord(8405, 3072, 1);
            arc.storeEnum(this.kind.ordinal());
            // The index is written as unsigned 16 bits, so only values 0 to 65535 survive a save
            // and reload.
            arc.storeInt16u(this.groupIndex);
        arc.endRecord();
    }
    
    public static AreaPairCode loadRecord(final ITslvInputRecordArchive arc) throws SaveLoadException, ArchiveException
    {
        arc.loadNextRecord(8405, 3072, 8001);
        final AreaPairKind kind = AreaPairKind.fromInt(arc.loadEnum());
        final int groupLevel = arc.loadInt16u();
        // Skipping the rest lets the reader accept records that carry extra trailing fields.
        arc.skipRestOfRecord();
        return new AreaPairCode(kind, groupLevel);
    }
    
    public static void store(final IOutputArchive out, final AreaPairCode areaPairCode) throws SaveLoadException,	ArchiveException
	{
		// This unframed form has no record header; read must consume exactly these two values in
		// this order.
		out.storeEnum(areaPairCode.kind.ordinal());
		out.storeInt16u(areaPairCode.groupIndex);
	}
	
	public static AreaPairCode read(final IInputArchive ar) throws SaveLoadException,	ArchiveException
	{
		final AreaPairKind kind = AreaPairKind.fromInt(ar.loadEnum());
		final int groupIndex = ar.loadInt16u();
		
		return new AreaPairCode(kind, groupIndex);
	}
}

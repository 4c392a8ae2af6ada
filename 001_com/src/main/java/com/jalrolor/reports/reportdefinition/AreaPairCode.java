/*
 * Identifies an area pair by an AreaPairKind and an integer index, as an immutable value that can
 * serve as a map key or a sorted element. Equality, hashing and ordering all use both fields, and
 * ordering compares the kind's numeric value first. The code is persisted either in its own
 * archive record (save/load) or inline inside a caller's record (saveTo/loadFrom). Each form
 * writes the kind as a tag and then the index through storeInt16, and its reader must take them in
 * that order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.AreaPairKind;

public final class AreaPairCode implements Comparable
{

    private final AreaPairKind kind;
    private final int index;

    /**
     * kind must not be null, because hashCode, toString and compareTo call kind.value(). The index
     * is not checked.
     */
    public AreaPairCode(AreaPairKind kind, int index)
    {
        this.kind = kind;
        this.index = index;
    }


    @Override
    public int hashCode()
    {
        // For example, kind value 3 with index 2 gives 31*3+2 = 95. Equal codes share both kind
        // and index, so they hash alike.
        int result = kind.value();
        result = 31 * result + index;
        return result;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final AreaPairCode areaPairCode = (AreaPairCode)o;

        if (index != areaPairCode.index)
        {
            return false;
        }
        if (kind != areaPairCode.kind)
        {
            return false;
        }

        return true;
    }


    @Override
    public String toString()
    {
        // Kind values 1, 2 and 4 print one letter and ignore the index. Value 3 prints G with a
        // one-based number, so index 0 gives "G1". Any other value gives "?".
        switch (kind.value())
        {
            case 1:
                return "P";
            case 2:
                return "R";
            case 3:
                return "G" + (index+1);
            case 4:
                return "D";
            default:
                return "?";
        }
    }


    public int compareTo(Object o)
    {
        // Another type throws ClassCastException, and a null argument throws NullPointerException
        // at other.kind.
        AreaPairCode other = (AreaPairCode)o;

        // For example, (value 1, index 5) sorts before (value 3, index 0). Equal kind and index
        // return 0, which matches equals.
        if (kind.value() != other.kind.value())
        {
            return kind.value() < other.kind.value() ? -1 : 1;
        }
        else
        {
            if (index != other.index)
            {
                return index < other.index ? -1 : 1;
            }
            else
            {
                return 0;
            }
        }
    }

    public AreaPairKind getKind()
    {
        return kind;
    }

    public int getIndex()
    {
        return this.index;
    }

    public boolean isPageArea()
    {
        return (kind == AreaPairKind.pageAreaPair);
    }


    public boolean isReportArea()
    {
        return (kind == AreaPairKind.reportAreaPair);
    }


    public boolean isGroupArea()
    {
        return (kind == AreaPairKind.groupAreaPair);
    }


    public boolean isDetailArea()
    {
        return (kind == AreaPairKind.detailArea);
    }



    public void save(ITslvOutputRecordArchive a)
            throws SaveLoadException, ArchiveException
    {
        // load passes the same first two record arguments and reads the tag and index in this
        // order.
        a.startRecord(155, 1792, 1);
        a.writeTag(kind.value());
        a.storeInt16(index);
        a.endRecord();
    }


    public static AreaPairCode load(ITslvInputRecordArchive a)
            throws SaveLoadException, ArchiveException
    {
        a.startRecord(155, 1792, 101);
        AreaPairKind kind = AreaPairKind.fromInt(a.readLength());
        int index = a.loadInt16();
        a.endRecord();
        return new AreaPairCode(kind, index);
    }



    public static void saveTo(IOutputArchive dest, AreaPairCode code)
            throws SaveLoadException, ArchiveException
    {
        // Writes the same two values as save but opens no record, so they sit inside whatever
        // record the caller has open.
        dest.writeTag(code.kind.value());
        dest.storeInt16(code.index);
    }


    public static AreaPairCode loadFrom(IInputArchive src)
            throws SaveLoadException, ArchiveException
    {
        // Java evaluates arguments left to right, so the tag is read before the index, matching
        // saveTo.
        return new AreaPairCode(AreaPairKind.fromInt(src.readLength()), src.loadInt16());
    }


}

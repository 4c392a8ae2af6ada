/*
 * Immutable position of a record in report output, made of a print record number, a section and a
 * detail copy number. Positions sort by record number, then by the section's own ordering, then by
 * copy number. MAX_POSITION has the largest int as its record number, so it sorts after any
 * position with a smaller one. nextDetailCopy and withSection return new objects and leave this
 * one unchanged.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.enums.AlignmentType;
import com.dranetor.reports.reportdefinition.AreaPair2;

public final class RecordPosition implements Comparable
{
    public static final int MAX_RECORD_NUMBER=Integer.MAX_VALUE;
    public static final int LAST_RECORD_NUMBER=Integer.MAX_VALUE-1;
    public static final RecordPosition MAX_POSITION=new RecordPosition(RecordPosition.MAX_RECORD_NUMBER,AreaPair2.TOP,0);
    public static final RecordPosition MIN_POSITION=new RecordPosition(0,AreaPair2.TOP,0);
    /**
     * Defaults to MAX_RECORD_NUMBER, which isValid treats as invalid; the constructor always
     * overwrites it.
     */
    private int printRecordNumber=RecordPosition.MAX_RECORD_NUMBER;
    private AreaPair2 section=null;
    private int detailCopyNumber=0;

    public RecordPosition(int nRecord,AreaPair2 sectionCode,int nCopy)
    {
        this.printRecordNumber=nRecord;
        this.section=sectionCode;
        this.detailCopyNumber=nCopy;
    }

    public int getPrintRecordNumber()
    {
        return this.printRecordNumber;
    }

    public int getDetailCopyNumber()
    {
        return this.detailCopyNumber;
    }

    public AreaPair2 getSection()
    {
        return this.section;
    }

    public boolean equals(Object object)
    {
        if (object==null) {
            return false;
        }
        if (!(object instanceof RecordPosition)) {
            return false;
        }
        RecordPosition other=(RecordPosition)object;
        // Needs a non-null section on this object, since the sections are compared with equals.
        return(this.printRecordNumber==other.printRecordNumber&&this.section.equals(other.section)&&this.detailCopyNumber==other.detailCopyNumber);
    }

    public int hashCode()
    {
        // 17/37 hash that skips a null section. Example: record 5, null section, copy 0 gives
        // 37*17+5 = 634, then 37*634+0 = 23458.
        int result=17;
        result=37*result+this.printRecordNumber;

        // section may be null
        if (this.section!=null) {
            result=37*result+this.section.hashCode();
        }

        result=37*result+this.detailCopyNumber;
        return result;
    }

    public int compareTo(Object object)
    {
        RecordPosition other=(RecordPosition)object;
        if (this.printRecordNumber!=other.printRecordNumber) {
            return this.printRecordNumber<other.printRecordNumber?-1:1;
        }

        // Reached only for equal record numbers, and needs a non-null section on this object.
        int result=this.section.compareTo(other.section);
        if (result!=0) {
            return result;
        }

        if (this.detailCopyNumber!=other.detailCopyNumber) {
            return this.detailCopyNumber<other.detailCopyNumber?-1:1;
        }
        return 0;
    }

    public String toString()
    {
        String reportString="section = "+this.section.toString()+", printRecordNumber = "+this.printRecordNumber;
        // The copy number is added to the text only when it is non-zero.
        if (this.detailCopyNumber!=0) {
            reportString+=", detailCopyN = "+this.detailCopyNumber;
        }
        return reportString;
    }

    public boolean isSamePosition(RecordPosition other)
    {
        // Unlike equals, this compares sections with isSameArea.
        return this.section.isSameArea(other.section)&&this.printRecordNumber==other.printRecordNumber&&this.detailCopyNumber==other.detailCopyNumber;
    }

    public boolean isValid()
    {
        // Invalid when the record number is MAX_RECORD_NUMBER or the section's alignment is
        // INVALID.
        return this.printRecordNumber!=Integer.MAX_VALUE&&this.section.getAlignment()!=AlignmentType.INVALID;
    }

    public boolean isHeaderSection()
    {
        return this.section.isLocked();
    }

    public boolean isFooterSection()
    {
        return this.section.isMirrored();
    }

    public boolean isDetailSection()
    {
        return this.section.isEmpty();
    }

    public boolean isPageSection()
    {
        return this.section.getPosition();
    }

    public boolean isUnsetSection()
    {
        return this.section.isRepeating();
    }

    public boolean isSuppressedSection()
    {
        return this.section.isHidden();
    }

    public boolean isVisibleSection()
    {
        return this.section.isSuppressed();
    }

    public boolean isRepeatedSection()
    {
        return this.section.isKeepTogether();
    }

    public boolean isNewSection()
    {
        return this.section.isNewPageBefore();
    }

    public boolean isAppendedSection()
    {
        return this.section.isNewPageAfter();
    }

    public RecordPosition nextDetailCopy()
    {
        return new RecordPosition(this.printRecordNumber,this.section,this.detailCopyNumber+1);
    }

    /**
     * With clearCopyN true the copy number becomes 0, so copy 3 turns into 0; otherwise it is
     * carried over.
     */
    public RecordPosition withSection(AreaPair2 sectionCode,boolean clearCopyN)
    {
        return new RecordPosition(this.printRecordNumber,sectionCode,clearCopyN?0:this.detailCopyNumber);
    }
}

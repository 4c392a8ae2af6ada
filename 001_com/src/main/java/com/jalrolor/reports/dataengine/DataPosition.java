package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.SectionCode;

/**
 * A <code>DataPosition</code> exactly specifies a position where data is to be
 * retrieved. This includes a {@link SectionInstance} and a page number.
 * 
 * 
 */
public final class DataPosition implements Comparable
{
   /**
    * The position of the very first record.
    */
   public static final DataPosition firstPosition = new DataPosition (SectionInstance.MAX_INSTANCE, 1);

   /**
    * A bottom position, just for completeness.
    */
   public static final DataPosition emptyPosition = new DataPosition (SectionInstance.MIN_INSTANCE, 0);

   private final int pageNumber;
   private final SectionInstance sectionInstance;
   /**
    * Computed once from isPrintable() at construction. Because the instance is immutable, the flag
    * cannot drift.
    */
   private final boolean sectionFlag;

   /**
    * Convenience constructors that build the SectionInstance in place. The second one also fixes
    * its print record number.
    */
   public DataPosition (final int hierarchy, final SectionCode code, final int detailCopy, final int pageN)
   {
      this (new SectionInstance (hierarchy, code, detailCopy), pageN);
   }

   public DataPosition (final int hierarchy, final SectionCode code, final int detailCopy, final int pageN, final int printRecord)
   {
      this (new SectionInstance (hierarchy, code, detailCopy, printRecord), pageN);
   }

   /**
    * Constructor DataPosition
    * 
    * @param sectionInstance
    * @param pageN
    */
   public DataPosition (final SectionInstance sectionInstance, final int pageN)
   {
      this.sectionInstance = sectionInstance;
      this.pageNumber = pageN;

      this.sectionFlag = this.sectionInstance.isPrintable ();
   }

   /**
    * Get the page number
    * 
    * @return int
    */
   public int getPageNumber ()
   {
      return this.pageNumber;
   }

   /**
    * Get the section instance
    * 
    * @return SectionInstance
    */
   public SectionInstance getSectionInstance ()
   {
      return this.sectionInstance;
   }

   /**
    * Get the section index
    * 
    * @return int
    */
   public int getSectionIndex ()
   {
      return this.sectionInstance.getPrintRecordNumber ();
   }

   /**
    * Get the section offset
    * 
    * @return int
    */
   public int getSectionOffset ()
   {
      return this.sectionInstance.getDetailCopyNumber ();
   }

   /**
    * Get the section code at leaf level.
    * 
    * @return SectionCode
    */
   public SectionCode getSectionCode ()
   {
      return this.sectionInstance.getSectionCode ();
   }

   /**
    * Get the depth of the section.
    * 
    * @return int
    */
   public int getSectionDepth ()
   {
      return this.sectionInstance.getHierarchyLevel ();
   }

   /**
    * equals
    * 
    * @param object
    * @return boolean
    */
   @Override
   public boolean equals (final Object object)
   {
      if (this == object)
         return true;
      if (object == null)
         return false;
      if (!(object instanceof DataPosition))
         return false;

      final DataPosition position = (DataPosition) object;
      return (this.pageNumber == position.pageNumber && this.sectionInstance.equals (position.sectionInstance));
   }

   /**
    * hashCode
    * 
    * @return int
    */
   @Override
   public int hashCode ()
   {
      // Standard 17/37 combination over the same two fields that equals uses.
      int result = 17;
      result = 37 * result + this.pageNumber;
      if (this.sectionInstance != null)
         result = 37 * result + this.sectionInstance.hashCode ();
      return result;
   }

   /* (non-Javadoc)
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   @Override
   public int compareTo (final Object object)
   {
      final DataPosition objPos = (DataPosition) object;
      if (this.pageNumber != objPos.pageNumber)
         return this.pageNumber < objPos.pageNumber ? -1 : 1;
      final int order = this.sectionInstance.compareTo (objPos.sectionInstance);
      if (order != 0)
         return order;
      return 0;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString ()
   {
      return (this.sectionInstance.toString () + ", pageN = " + this.pageNumber);
   }

   /**
    * False only for firstPosition, the sentinel a processor starts from and is reset to
    * (DataProcessor2 constructor and resetToStart).
    */
   public boolean isValid ()
   {
      return this != firstPosition;
   }

   /**
    * whether we are in the same section.
    * 
    * @param position
    * @return boolean
    */
   public boolean isSameSection (final DataPosition position)
   {
      return this.sectionInstance.isSameSection (position.sectionInstance);
   }

   /**
    * Whether the section instance of this position is printable.
    * 
    * @return boolean
    */
   public boolean hasSectionFlag ()
   {
      return this.sectionFlag;
   }

   /**
    * whether we are in a new section.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isNewSection ()
   {
      return this.sectionInstance.isNew ();
   }

   /**
    * whether we are at the section flag of a character section.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isCharacterSection ()
   {
      return this.sectionInstance.isCharacter ();
   }

   /**
    * whether we are at the section flag of a long section.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isLongSection ()
   {
      return this.sectionInstance.isLong ();
   }

   /**
    * whether we are at the section flag of a void section.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isVoidSection ()
   {
      return this.sectionInstance.isVoid ();
   }

   /**
    * whether we are at the section flag of a section boundary.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isSectionBoundary ()
   {
      return this.sectionInstance.isBoundary ();
   }

   /**
    * whether we are at the section flag of a group header.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isSectionStart ()
   {
      return this.sectionInstance.isStart ();
   }

   /**
    * whether we are at the section flag of a group footer
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isSectionEnd ()
   {
      return this.sectionInstance.isEnd ();
   }

   /**
    * whether we are at the section flag of a group section.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isSectionGroup ()
   {
      return this.sectionInstance.isGroup ();
   }

   /**
    * whether we are at the section flag of a section with byte granularity.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isSectionByte ()
   {
      return this.sectionInstance.isByte ();
   }

   /**
    * whether we are at the section flag of a section with case granularity.
    * 
    * @return boolean
    * 
    * @see #hasSectionFlag()
    */
   public boolean isSectionCase ()
   {
      return this.sectionInstance.isCase ();
   }

   /**
    * convert to a new section code.
    * 
    * @param code
    * @param sectionMarker
    * @return DataPosition
    */
   public DataPosition withSectionCode (final SectionCode code, final boolean sectionMarker)
   {
      return new DataPosition (this.sectionInstance.withSectionCode (code, sectionMarker), this.pageNumber);
   }

   // The section tests below are the ones the com.dranetor DataPosition answers (moved here);
   // isReportArea and isPageArea are what DataProcessor2 asks of a position.

   public boolean isReportArea ()
   {
      return this.sectionInstance.isReportArea ();
   }

   public boolean isPageArea ()
   {
      return this.sectionInstance.isPageArea ();
   }

   public boolean isReportHeader ()
   {
      return this.getSectionCode ().isReportHeaderArea ();
   }

   public boolean isReportFooter ()
   {
      return this.getSectionCode ().getAreaCode ().isReportFooter ();
   }

   public boolean isPageHeader ()
   {
      return this.getSectionCode ().isPageHeaderArea ();
   }

   public boolean isPageFooter ()
   {
      return this.getSectionCode ().isPageFooterArea ();
   }

   public boolean isGroupHeader ()
   {
      return this.getSectionCode ().getAreaCode ().isGroupHeader ();
   }

   public boolean isGroupFooter ()
   {
      return this.getSectionCode ().getAreaCode ().isGroupFooter ();
   }

   public boolean isGroupArea ()
   {
      return this.getSectionCode ().isGroupArea ();
   }

   public boolean isDetailArea ()
   {
      return this.getSectionCode ().isDetailArea ();
   }

   /**
    * Whether the position is past the last record: its print record number is the largest one.
    */
   public boolean isAtEnd ()
   {
      return this.sectionInstance.getPrintRecordNumber () == SectionInstance.MAX_PRINT_RECORD_NUMBER;
   }

   /**
    * Whether the position is in a header section (not the details).
    */
   public boolean isAtStart ()
   {
      return this.getSectionCode ().isHeader () && !this.isDetailArea ();
   }
}

package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import java.util.Set;

/**
 * This class wraps a {@link GroupDefinition2 GroupDefinition2}
 * object and holds the option for picking a date within a period.
 */
public class DateGroupOptions extends ReportElementBase
{
	// a nested data object
	private GroupDefinition2 source= null;

	// options
	private DateInPeriodOption dateOption = DateInPeriodOption.FIRST_DATE_IN_PERIOD;

    /**
     * Create a new Date Group Options object
     */
    DateGroupOptions(ReportDefinition reportDef)
    {
        // Each options object owns its own GroupDefinition2.
        this.source = new GroupDefinition2(reportDef);
    }


    /**
     * copy c-tor
     */
    DateGroupOptions(DateGroupOptions source)
    {
        // The group definition is copied, not shared. The date option comes back as the same
        // shared constant.
        this.source = new GroupDefinition2(source.source);
        this.dateOption = DateInPeriodOption.fromValue(source.dateOption.getValue());
    }
    
	public GroupDefinition2 getSource()
	{
		return this.source;
	}
    
    /**
     * Must be non-null, because every getter below dereferences the source.
     */
    void setSource(GroupDefinition2 source)
    {
        this.source=source;
    }

	DateInPeriodOption getDateOption()
	{
		return this.dateOption;
	}
    void setDateOption(DateInPeriodOption option)
    {
        this.dateOption= option;
    }
    
    public CellValue getPrimarySource()
    {
        return this.source.getConditionField();
    }


    public CellValue getSecondarySource()
    {
        return this.source.getGroupNameField();
    }


    /**
     * @return the source's repeat header setting
     */
    public boolean isSuppressed()
    {
        return this.source.getRepeatHeader();
    }


    /**
     * @return the source's print on each page setting
     */
    public boolean isHidden()
    {
        return this.source.getPrintOnEachPage();
    }
    

    /**
     * Sets the secondary source as the element's field definition
     * when the element has none defined.
     */
    void applySource(LayoutElement header)
    {
        // A field definition that is already defined is kept unchanged. The secondary source must
        // be non-null when it is needed.
        if (!header.getFieldDefinition().isDefined())
        {
            CellValue c= getSecondarySource();
            
            CrystalAssert.check(c != null);
            header.setFieldDefinition(c);
        }
    }

    /**
     * Test GridHeader predicate
     *
     * @return true if the source's sort direction value is 3
     */
    public boolean isInteractive()
    {
        return this.source.getSortDirection().getValue() == 3;
    }


    /**
     * Initializes the source from the given header and its cross-tab object.
     */
	void applyFormat(GridHeader at1)
	{
        // test required attributes
        CrystalAssert.check(at1.hasTextObject() || at1.isSpecial());

        // test required parents
        BoundsCrossTab c= at1.getDocument();
		
		// The header must belong to a cross-tab whose context is a CrossTabObject, or the cast
		// below throws ClassCastException.
		CrystalAssert.check(c != null);
		
		CrossTabObject o= (CrossTabObject)c.getContext();
		
		CrystalAssert.check(o != null);
		
        // compute layout flags
        int littleEndian= combineShorts(at1.getZOrder(), o.getLayoutFlags());

        // apply
	    BorderStyle d;
	    
	    // A header with a text object gets KIND_2_VALUE. A special header without one gets
	    // KIND_1_VALUE.
	    if (at1.hasTextObject())
			d= BorderStyle.KIND_2_VALUE;
	    else
	        d= BorderStyle.KIND_1_VALUE;
	        
	    this.source.initialize(d,
                             littleEndian,
                             o.getReportContext(),
                             true);
	}


    /**
     * Utility routine that combines lo and hi, shifted into
     * the high word, into an int result
     */
    private int combineShorts(short lo, short hi)
    {
        // hi fills the upper 16 bits. For example, lo=5 and hi=2 give 0x20005. lo is
        // sign-extended, so a negative lo sets the whole high word to ones.
        return lo | hi << 16;
    }
    
    
    /**
     * Adds the source's group order formula to the given set.
     */
    public void collectReferences(Set aSet, boolean flag)
    {
        // only collect when the flag matches whether the source requires sorting
        if ((!flag && !this.source.requiresSorting()) ||
            (flag && this.source.requiresSorting()))
        {
            // This is reached only when flag equals requiresSorting(). A null group order formula
            // is not added.
            FormulaUtil formula= this.source.getGroupOrderFormula ();

            if (formula != null)
                aSet.add(formula);
        }
    }
    
	/**
	* Write group Record
	* <br>Returns: void
	*/
	void writeContents(ITslvOutputRecordArchive writer, ObjectSectionFormatter formatter)
	throws ReportException, ReadException
	{
		// Empty records 223 and 224 bracket the group definition. readContents expects the same
		// three parts in the same order.
		writer.startRecord(223, 1792, 0);
		writer.endRecord();

        // write object
        this.source.write(writer, formatter);

		writer.startRecord(224, 1792, 0);
		writer.endRecord();
	}


    
	/**
	* Read group record
	* <br>Returns: void
	*/
	void readContents(ITslvInputRecordArchive reader, ReportDefinition reportDef, DefinitionLoader.GroupAreaPair pair)
	throws ReportException, ReadException
	{
		// Mirrors writeContents: empty record 223, then the group definition, then empty record
		// 224.
		reader.loadRecord(223, 1792, 101);
		reader.skipRestOfRecord();

        this.source.readFrom(reader, reportDef, pair);

		reader.loadRecord(224, 1792, 101);
		reader.skipRestOfRecord();
	}



    // a class that typesafe enumerates the possible options when selecting a date within a period
    public static final class DateInPeriodOption
    {
        /**
         * Only values 0 and 1 exist. isValid accepts exactly the range that fromValue maps.
         */
        public static final int FIRST_VALUE = 0;
		public static final DateInPeriodOption FIRST_DATE_IN_PERIOD = new DateInPeriodOption(FIRST_VALUE);

        public static final int LAST_VALUE = 1;
		public static final DateInPeriodOption LAST_DATE_IN_PERIOD = new DateInPeriodOption(LAST_VALUE);
        
		
		private final int value;
		
		private DateInPeriodOption(int value)
		{
			this.value = value;
		}
        
		/**
		 * Returns the option for the given value.
		 */
		public static DateInPeriodOption fromValue(int type)
		throws IndexOutOfBoundsException
		{
			switch (type)
			{
				case FIRST_VALUE:
					return FIRST_DATE_IN_PERIOD;
				
				case LAST_VALUE:
					return LAST_DATE_IN_PERIOD;
				
				default:
					throw new IndexOutOfBoundsException();
			}
		}
        

        /**
         * Lets callers check a value before calling fromValue, which throws outside 0..1.
         */
        public static boolean isValid(int value) 
        {
            return ((value >= 0) && (value <= 1));
        }
        
		
		/**
		 * Returns the integer value corresponding to this DateInPeriodOption.
		 */
		public int getValue()
		{
			return this.value;
		}
        
		
		public String toString()
		{
			switch (value)
			{
				case LAST_VALUE:
					return "lastDateInPeriod";
				case FIRST_VALUE:
					return "firstDateInPeriod";
				default:
					return "?";
			}
		}
        
    } // public static final class DateInPeriodOption
        
}

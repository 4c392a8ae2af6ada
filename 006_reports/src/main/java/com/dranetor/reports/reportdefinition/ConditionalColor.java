package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A highlighting item that yields a color when its condition matches.
 */
public class ConditionalColor extends HighlightingItem
{
	private FieldDefinition2  condition = null;
	private Color 	   		  color;

	/**
	 * Creates a <code>ConditionalColor</code>
	 */
	private ConditionalColor()
	{
		;
	}
			

	/**
	 * Copy constructor.
	 * 
	 * @param copied
	 */
	ConditionalColor( ConditionalColor copied)
	{
		// The condition field is shared with the copy, not duplicated.
		super( copied);
		this.color = copied.color;
		this.condition = copied.condition;
	}


	HighlightingItem copy()
	{
		return new ConditionalColor( this);
	}

	
	/**
	 * Sets the condition field of this conditional color.
	 * 
	 * @param condition The condition field of this conditional color.
	 */
	public void setCondition( FieldDefinition2 condition)
	{
		this.condition = condition;
	}

	
	/**
	 * Gets the condition field of this conditional color.
	 * 
	 * @return The condition field of this conditional color.
	 */
	public FieldDefinition2 getCondition()
	{
		return this.condition;
	}


	/**
	 * Sets the color of this conditional color.
	 * 
	 * @param color The color of this conditional color.
	 */
	void setColor( Color color)
	{
		this.color = color;
	}


	/**
	 * Gets the color of this conditional color.
	 */
	public Color getColor()
	{
		return this.color;
	}


	/**
	 * Gets the color for a field and its value.
	 * 
	 * @param field The field to test the color against.
	 * @param value The field value to test the color against.
	 * @return the color if the field is the condition and the value matches,
	 * 		   otherwise null.
	 */
	public Color getColorFor(FieldDefinition2 field, Value value)
	{
		// Ordinary fields match only by identity. When both fields are special, a summary field
		// matches by equals, and any other special field always passes this check.
		if ( ! ( field.isSpecial() && condition.isSpecial() ) )
		{
			if ( ! ( field == condition ) )
				return null;
		}
		else if (field instanceof SummaryField &&
				 !((SummaryField)field).equals(condition))
		{
			return null;
		}
		
		if (matches(value))
		{
			return color;
		}

		return null;
	}


	/**
	 * This method tests to see if the given value matches the condition of this
	 * conditional color.
	 * 
	 * @param value The value to test the color against.
	 * @return true if the value matches the comparison of this 
	 * 		   HighlightingItem.
	 */
	boolean matches( Value value)
	{
		boolean isMatch = false;

		// With no parent field manager or report definition there is no comparator, so the value
		// never matches.
		FieldManagerBase fm = condition.getParent();
		if ( fm == null )
			return false;
		
		FieldCollection rd = fm.getReportDefinition();
		if (rd == null )
			return false;

		Comparator comp = rd.getValueComparator();
		
		Value leVal = leftEndpoint.getValue();
		Value reVal = null;
		if ( rightEndpoint != null )
			reVal = rightEndpoint.getValue();
		
		// based on this comparison type using the values of the left and right endpoints,
		// see if there is a match
		switch ( compareType.getCode())
		{
			case 0: // equal
				isMatch = value.equals( leVal);
				break;

			case 1: // not equal
				isMatch = !value.equals( leVal);
				break;

			case 2: // less than
				isMatch = value.compareTo( leVal, comp) < 0; 
				break;

			case 3: // less than or equal
				isMatch = value.compareTo( leVal, comp) <= 0;
				break;

			case 4: // greater than
				isMatch = value.compareTo( leVal, comp) > 0;
				break;

			case 5: // greater than or equal
				isMatch = value.compareTo( leVal, comp) >= 0;
				break;

			case 6: // between
				isMatch =  ( value.compareTo( leVal, comp) >= 0 &&
						value.compareTo( reVal, comp) <= 0);
				break;

			case 7: // not between
				isMatch =  ( value.compareTo( leVal, comp) < 0 ||
						value.compareTo( reVal,  comp) > 0);
				break;
		}

		return isMatch;
	}
	
	
	/**
	 * Compares condition, comparison, endpoints and color.
	 * 
	 * @param object the object to be compared to the current highlighting item.
	 * @return boolean Value for whether the two objects are same or not
	 */
	public boolean equals( Object object)
	{
		if ( !(object instanceof ConditionalColor))
		{
			return false;
		}
		ConditionalColor theOther = (ConditionalColor)object;
		
		// Condition and compare type are compared by identity; color is compared by value.
		if ( this.condition != theOther.getCondition())
		{
			return false;
		}
		if ( this.compareType != theOther.getCompareType())
		{
			return false;
		}
		if ( !this.leftEndpoint.equals( theOther.getLeftEndpoint()))
		{
			return false;
		}
		// The right endpoint is checked only when this item has one; equals is not symmetric if
		// only the other item has one.
		if ( rightEndpoint != null &&
			 !rightEndpoint.equals( theOther.getRightEndpoint()))
		{
			return false;
		}
		if ( !EqualsUtil.areEqual( this.color, theOther.getColor()))
		{
			return false;
		}
		
		return true;
	}


	public void writeRecord( ITslvOutputRecordArchive writer, FieldCollection rd)
								throws ReportException, ArchiveException
	{
		final int objStartTag = 191;
		
		writer.startRecord( objStartTag, 1792, 4);

		writer.storeEnum( compareType.getCode());

		leftEndpoint.write( writer);

		boolean rightChoice = rightEndpoint != null;
		writer.storeBoolean( rightChoice);
		if ( rightChoice)
		{
			rightEndpoint.write( writer);
		}

		writer.storeColour( color);

		FormulaContext2 fc = rd.getFormulaContext();
		
		// the condition field is not written for special fields of the
		// DETAIL_VALUE_GRID kind
		boolean inhibitCondition = false;
		if ( condition.isSpecial())
		{
			SummaryField2 field = (SummaryField2)condition;
			SummaryField2.SummaryKind sk = field.getKind();
			inhibitCondition = (sk == SummaryField2.SummaryKind.DETAIL_VALUE_GRID);
		}
		
		// This flag is read back as noCondition; when it is true, no field follows it in the
		// stream.
		writer.storeBoolean( inhibitCondition);

		if ( ! inhibitCondition )
			fc.writeField( condition, writer);
			
		writer.endRecord(); 
	}


	/**
	 * Reads a ConditionalColor record. 
	 * 
	 * @param f The file to read from.
	 * @param rd The report data.
	 * @return A <code>ConditionalColor</code>.
	 * @throws ReportException
	 */
	public static HighlightingItem readConditionalColor( ITslvInputRecordArchive f, FieldCollection rd)
								throws ReportException
	{
		ConditionalColor cc  = new ConditionalColor();

		cc.readRecord( f, rd);

		return cc;
	}


	/**
	 * Reads a conditional color record.
	 * 
	 * @param f The file to read from.
	 * @param rd The report data.
	 * @throws ReportException
	 */
	void readRecord( ITslvInputRecordArchive f, FieldCollection rd) throws ReportException
	{
		f.loadRecord(	  191
			, 1792
			, 101);

		// The read order must match writeRecord: comparison, left endpoint, flag and right
		// endpoint, color, flag, then the optional condition.
		compareType = ComparisonType.fromCode( f.loadEnum());

		leftEndpoint = HighlightingItem2.read( f);

		if ( f.loadBoolean())
		{
			rightEndpoint = HighlightingItem2.read( f);
		}

		color = f.loadColour();

		FieldDefinition2 def = null;
		
		boolean noCondition =  f.loadBoolean();
		
		FormulaContext2 fc = rd.getFormulaContext();
		
		if ( ! noCondition )
			def = fc.readField( f);
		
		// When the condition was not written, it is set to null, and later calls such as getName
		// and matches will then throw NullPointerException.
		setCondition( def);

		f.skipRestOfRecord();
	}


	String getName()
	{
		return this.condition.getBracedName();
	}


	/**
	 * Int-kind and percentage conditions are independent. Other special conditions are independent
	 * once they depend on some other int-kind field. Every remaining condition is dependent.
	 */
	boolean isDependentOnOthers()
	{
		boolean isDependent = true;
		
		if ( condition.isIntKind() )
			isDependent = false;
		else if ( condition.isSpecial() )
		{
			CrystalAssert.check( condition instanceof SummaryField2 );
			
			SummaryField2 sf = (SummaryField2)condition;
			
			if ( sf.isPercentage() )
				isDependent = false;
			else
			{	
				Set dependencies = new HashSet();
				sf.collect( dependencies, new DependencyCollector());
	
				Iterator it = dependencies.iterator();
				
				// not dependent once another field of the int kind is referenced
				while ( isDependent && it.hasNext() )
				{
					Object obj = it.next();
					
					CrystalAssert.check( obj instanceof FieldDefinition2 );
					FieldDefinition2 def = (FieldDefinition2)obj;
					CrystalAssert.check( def != null );
					
					if ( !def.equals(sf) && def.isIntKind() )
						isDependent = false;
				}
			}
		}
		else // neither int kind nor special
		{
			isDependent = true;
		}
		
		return isDependent;
	}


	/**
	 * Always returns NONE; this item produces no value of its own.
	 */
	HighlightingItem.Result createValue( final Object obj, ObjectKey key, FieldDefinition2 rd  )
	{
		return HighlightingItem.Result.NONE;
	}
}

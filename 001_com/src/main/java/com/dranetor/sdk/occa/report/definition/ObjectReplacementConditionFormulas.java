/*
 * Holds a report object's replacement condition formulas, such as left position and width, in the
 * inherited map keyed by ObjectReplacementConditionFormulaType. It adds typed wrappers over the
 * map's get, put and remove.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/** This object contains the condition formulas associated with
 *  ReportObject's formatting. 
 */
public class ObjectReplacementConditionFormulas
extends ConditionFormulaMap
{
	/**
	 * Deep-copies otherFormulas into the new map.
	 */
	public ObjectReplacementConditionFormulas( ObjectReplacementConditionFormulas otherFormulas )
	{
		boolean deep = true;
		otherFormulas.copyTo( this, deep );
	}
	

	public ObjectReplacementConditionFormulas()
	{
		// Default contructor.
	}
	
	public IConditionFormula getFormula ( ObjectReplacementConditionFormulaType which )
	{
		return get( which );
	}

	public void readElement ( String tag, String value, Attributes attrs, Map readState )
	{
		// An ID value other than "LeftPosition" or "Width" makes from_string throw
		// IllegalArgumentException.
		if ( tag.equals( "ID" ) )
			formulaType = ObjectReplacementConditionFormulaType.from_string( value );
	}

	public void remove ( ObjectReplacementConditionFormulaType fieldType )
	{
		super.removeFormula( fieldType );
	}

	public void setFormula ( ObjectReplacementConditionFormulaType which,  IConditionFormula aFormula )
	{
		put( which, aFormula );
	}
}

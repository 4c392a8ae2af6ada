/*
 * Holds a report object's formatting condition formulas in the inherited map, keyed by
 * ObjectFormatConditionFormulaType. The typed get, set and remove methods only narrow the key type
 * of the inherited map operations.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/** This object contains the condition formulas associated with
 *  ReportObject's formatting. 
 */
public class ObjectFormatConditionFormulas
extends ConditionFormulaMap
{
	/**
	 * Deep-copies otherFormulas into the new map; a null argument throws NullPointerException.
	 */
	public ObjectFormatConditionFormulas( ObjectFormatConditionFormulas otherFormulas )
	{
		boolean deep = true;
		otherFormulas.copyTo( this, deep );
	}
	

	public ObjectFormatConditionFormulas()
	{
		// Default contructor.
	}
	
	public IConditionFormula getFormula ( ObjectFormatConditionFormulaType which )
	{
		return get( which );
	}

	public void readElement ( String tag, String value, Attributes attrs, Map readState )
	{
		if ( tag.equals( "ID" ) )
			formulaType = ObjectFormatConditionFormulaType.from_string( value );
	}

	public void remove ( ObjectFormatConditionFormulaType fieldType )
	{
		super.removeFormula( fieldType );
	}

	public void setFormula ( ObjectFormatConditionFormulaType which,  IConditionFormula aFormula )
	{
		put( which, aFormula );
	}
}

package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.ValueType;

/**
* Field representing Special Database field. Name and value type depends on
* underlying data source. Examples of special database fields: record
* number, record time stamp etc.
*/
public class SpecialDatabaseFieldDefinition extends DatabaseFieldDefinition

{

	// Predefined spec file field "Physical Record N".
	public static final SpecialDatabaseFieldDefinition physicalRecordNumber =
		new SpecialDatabaseFieldDefinition(
				"PhysicalRecordN", ValueType.int32uType, 4);

	// Private constructor.
	private SpecialDatabaseFieldDefinition(String spn, ValueType vt, int s) 
	{
		// Passes no field manager, so the one shared instance is not bound to any field manager.
		super(null);	// no field manager
		this.setName(spn);
		this.setValueType(vt);
		this.setSize(s);
	}


	// public methods
    @Override
    public String getLongName() 
    { 
        // Long, case and display names are all the bare name given at construction.
        return this.getName();
    } 
    
	@Override
	public String getCaseName()
	{
		return this.getName();
	}

    @Override
    public String getText(boolean verbose)
    { 
        return this.getName();
    } 

} //SpecialDatabaseFieldDefinition

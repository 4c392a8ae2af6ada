package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.reportdefinition.AbstractFetchFieldValues;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetManager;

/**
 * Fetches field values for one record index from three stores, loading each record at most once
 * per index.
 */
class FieldValueFetcher extends AbstractFetchFieldValues
{
	/**
	 * Field offsets used to locate values in the records.
	 */
	private final FieldOffsetManager fieldOffsets;

	/**
	 * The database record loaded for fetching.
	 */
	private Record dbRecord;

	/**
	 * The formula record loaded for fetching.
	 */
	private Record formulaRecord;

	/**
	 * The memo record loaded for fetching.
	 */
	private Record fixedRecord;

	/**
	 * The defaultOnNull setting of the record stream we originated from.
	 */
	private final boolean defaultOnNull;

	/**
	 * The defaultOnNull setting of the formula record stream we originated from.
	 */
	private final boolean defaultOnNullFormula;
	

	/**
	 * Index of the record currently being fetched.
	 */
	private int currentRecordIndex = -1;
	
	/**
	 * True once dbRecord holds the current record.
	 */
	private boolean dbLoaded = false;
	
	/**
	 * True once formulaRecord holds the current record.
	 */
	private boolean formulaLoaded = false;
	
	/**
	 * True once fixedRecord holds the current record.
	 */
	private boolean fixedLoaded = false;
	
	

	private final BatchFile variableSource;

	private final BatchFile formulaSource;

	private final FixedSizeBatchStore fixedSource;
	
	FieldValueFetcher(
		int recordIndex,
		FieldOffsetManager newFieldOffsets,
		boolean newDefaultOnNull,
		boolean newDefaultOnNullFormula, 
		BatchFile variableSource,
		BatchFile formulaSource,
		FixedSizeBatchStore fixedSource)
	{
		// The loaded flags start false, so the first fetch loads each record.
		this.currentRecordIndex = recordIndex;
		this.fieldOffsets = newFieldOffsets;
		this.defaultOnNull = newDefaultOnNull;
		this.defaultOnNullFormula = newDefaultOnNullFormula;
		this.variableSource = variableSource;
		this.formulaSource = formulaSource;
		this.fixedSource = fixedSource;
	}

	@Override
	public CrystalValue fetchFieldValue(FieldDefinition fieldDefinition)
		throws FieldFetchException
	{
		CrystalValue fieldValue = null;
		try
		{
			if (fieldDefinition instanceof DatabaseFieldDefinition)
			{
				// If fetching a database field, try the database record
				// number store first.
				FieldOffsetItem fieldOffset = fieldOffsets.getDatabaseFieldOffset(fieldDefinition);
				if(fieldDefinition.isMemoField() || fieldDefinition.isBlobField()) //Fetch these fields from the Fixed Size Store
				{
                    if(!fixedLoaded)
                    {
    					// Memo and blob values are located by physical record number, not the
    					// record index. getRecordNumber fetches that number as a database field,
    					// which loads the database record first. Passing the old record lets
    					// getRecord reuse it.
    					this.fixedRecord = this.fixedSource.getRecord(getRecordNumber(), this.fixedRecord);
    					this.fixedLoaded = true;                                                
                    }
					fieldValue = this.fixedRecord.getValue(fieldOffset);
				}
				else
				{
                    if(!dbLoaded)
                    {
                        this.dbRecord =  this.variableSource.getRecord(this.currentRecordIndex, this.dbRecord);
                        this.dbLoaded = true;
                    }
					fieldValue = this.dbRecord.getValue(fieldOffset);
				}
				
				// When defaultOnNull is set, a null value becomes the zero value of the field's
				// type.
				if (defaultOnNull && fieldValue == null)
				{
					fieldValue = CrystalValue.zeroValueOf(fieldDefinition.getValueType());
				}
			}
			else if (fieldDefinition instanceof FormulaFieldDefinition)
			{
				// If fetching a formula field, try the formula store.
                if(!formulaLoaded)
                {
                    this.formulaRecord = this.formulaSource.getRecord(this.currentRecordIndex, this.formulaRecord);
                    formulaLoaded = true;
                }
				FieldOffsetItem fieldOffset =  fieldOffsets.getFormulaFieldOffset(fieldDefinition);
				fieldValue = this.formulaRecord.getValue(fieldOffset);
				// Formula fields follow their own stream's setting, not defaultOnNull.
				if (defaultOnNullFormula && fieldValue == null)
				{
					fieldValue = CrystalValue.zeroValueOf(fieldDefinition.getValueType());
				}
			}
			else if (fieldDefinition instanceof SQLExpressionFieldDefinition)
			{
				//Fixed size store can hold SQL Expressions
				FieldOffsetItem fieldOffset = fieldOffsets.getSQLExpressionFieldOffset(fieldDefinition);
                if(fieldDefinition.isMemoField() || fieldDefinition.isBlobField())
                { //Fetch these fields from the Fixed Size Store
                    if(!fixedLoaded)
                    {
                        this.fixedRecord = this.fixedSource.getRecord(getRecordNumber(), this.fixedRecord);
                        this.fixedLoaded = true;                                                
                    }
                    fieldValue = this.fixedRecord.getValue(fieldOffset);
                }
                else
                {
                    if(!dbLoaded)
                    {
                        this.dbRecord = this.variableSource.getRecord(this.currentRecordIndex, this.dbRecord);                      
                        this.dbLoaded = true;
                    }
                    fieldValue = this.dbRecord.getValue(fieldOffset);
                }
				
				
				// SQL expressions follow the database stream's defaultOnNull.
				if (defaultOnNull && fieldValue == null)
				{
					fieldValue = CrystalValue.zeroValueOf(fieldDefinition.getValueType());
				}
			}
			else
			{
				// Any other field kind is rejected and reaches the caller as a
				// FieldFetchException.
				throw new SavedDataException(SavedDataResources.getFactory(),
					"InvalidFieldDefinitionType");
			}
		}
		catch (SavedDataException sde)
		{
			throw new FieldFetchException(sde);
		}
		return fieldValue;
	}

	@Override
	public CrystalValue fetchRequestValue(DataRequest request)
	{
		// Request values are not served by this fetcher.
		CrystalAssert.assertTrue(false);
		return null;
	}

    /**
     * Getter for the physical record number field of the current record.
     * @return  The current record number.
     * @throws FieldFetchException  If there is a problem fetching the record number.
     */
    private int getRecordNumber() throws FieldFetchException
    {
        CrystalValue value = this.fetchFieldValue(SpecialDatabaseFieldDefinition.physicalRecordNumber);
        // Checked only when assertions are enabled; the cast follows either way.
        assert(value instanceof NumberValue);
        return ((NumberValue)value).getInt();
    }
    
	/**
	 * Moves to another record; its values are loaded on the next fetch.
	 */
	void setRecordIndex(int newCurrentRecordIndex) throws SavedDataException
	{	    
        // Keeping the same index keeps the loaded records. A new index clears the flags but keeps
        // the record objects so they can be reused on reload.
        if (this.currentRecordIndex == newCurrentRecordIndex) 
            return;
        
        this.dbLoaded = false;
        this.formulaLoaded = false;
        this.fixedLoaded = false;
        
        this.currentRecordIndex = newCurrentRecordIndex;	
	}

}

package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IConstantValueField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Collections;
import java.util.List;

/**
 * Class ConstantValueField
 * A field with a constant value, defined as a special variable or a parameter.
 */
public final class ConstantValueField extends Field 
	implements IConstantValueField
{
	/**
	 * Null for the shared special-variable fields declared below.
	 */
	private CrystalValue value;

	/** 
	 * Contains the String values that were generated from caching.
	 */
	private List<String> dataList = Collections.emptyList();

	/**
	 * Indicates how this field is being used by the client. 
	 **/
	private FieldDefinitionType definitionType;

	/**
	 * Zero means not computed yet.
	 */
	private int hashCache = 0;

	/**
	 * These shared special-variable fields carry no value. A field with a value is made through
	 * the copy constructor.
	 */
	public static final ConstantValueField dataDateField       = new ConstantValueField("DataDate", ValueType.date);
	public static final ConstantValueField dataTimeField       = new ConstantValueField("DataTime", ValueType.time);
	public static final ConstantValueField dataTimeZoneField   = new ConstantValueField("DataTimeZone", ValueType.string);
	public static final ConstantValueField printDateField      = new ConstantValueField("PrintDate", ValueType.date);
	public static final ConstantValueField printTimeField      = new ConstantValueField("PrintTime", ValueType.time);

	/**
	 * Constructor.
	 * 
	 * @param name the ID of this Field in the server processingplan
	 * @param value the constant value of this field
	 * @param definitionType the definitionType
	 * @param formulaForm the formula form 
	 * @param description field description
	 * @param valueType the type of the current value this field returns
	 * @param maxSize the maximum serialization size in bytes
	 * @throws DataProcessingException if the definition type is not allowed
	 */
	public ConstantValueField(String name, CrystalValue value, 
			FieldDefinitionType definitionType, String formulaForm, String description, ValueType valueType, int maxSize)
	throws DataProcessingException
	{
		// validate runs after definitionType is set. Only SPECIAL_VARIABLE and PARAMETER are
		// accepted.
		super(name, formulaForm, description, valueType, maxSize);
		this.value = value;
		this.definitionType = definitionType;
		validate();
	}
	
	/**
	 * Create a new ConstantValueField of this object but with new value.
	 * @param copy The source object to copy.
	 * @param newValue The value for the new ConstantValueField to return in getValue.
	 * @throws DataProcessingException
	 */
	public ConstantValueField(ConstantValueField copy, CrystalValue newValue)
		throws DataProcessingException
	{
		// The source's display name is passed as the new name. For the special variables the name
		// and display name are the same.
		this(copy.getDisplayName(), newValue, copy.getDefinitionType(),
			copy.getFormulaForm(), copy.getDescription(), copy.getValueType(), copy.getSize());
	}

	/**
	 * Constructor for a special variable field. 
	 * 
	 * @param name Code name for the constant field, also used as formula form
	 * @param valueType The ValueType of value that this ConstantValueField will return from getValue
	 */
	private ConstantValueField(String name, ValueType valueType)
	{
		// The name is also used as the formula form, with an empty description and a size taken
		// from the value type. validate is not called, because the type is always
		// SPECIAL_VARIABLE.
		super(name, name, "", valueType, Utils.getMaxEncodedSize(valueType));
		this.value = null;
		this.definitionType = FieldDefinitionType.SPECIAL_VARIABLE;
	}

    /**
     * Constructor for creating instance from TSLV Archive.
     */
    private ConstantValueField()
    {
        super();
    }
	
	@Override
	public boolean isAggregate()
	{
		return true;
	}
	
	/**
	 * Public method getDefinitionType
	 * Returns the type this instance represents
	 * @return FieldDefinitionType
	 */
	@Override
	public FieldDefinitionType getDefinitionType()
	{
		return definitionType;
	}

	/**
	 * {@inheritDoc}
	 */
	public CrystalValue getConstantValue()
	{
		return value;
	}

	public CrystalValue getValue()
	{
		return value;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		if (hashCache == 0)
		{
			int hash = super.hashCode();
			hash = 31 * hash + EqualsUtil.getHashCode(this.definitionType);
			hash = 31 * hash + EqualsUtil.getHashCode(this.value);
			hashCache = hash;
		}
		return hashCache;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Requires the exact class. dataList takes no part in equality or the hash.
		if (obj == null || obj.getClass() != this.getClass())
		{
			return false;
		}

		if (!super.equals(obj))
		{
			return false;
		}

		ConstantValueField other = (ConstantValueField)obj;
		return
			   EqualsUtil.areEqual(this.definitionType, other.definitionType)
			&& EqualsUtil.areEqual(this.value, other.value);
	}

	@Override
	public void saveRecord(ITslvOutputRecordArchive archive) throws SaveLoadException
	{
		// The record id must match loadRecord. The order is base data, then the definition type
		// code, then the value encoded by its value type.
		archive.startRecord(44, 3072, 4);

		super.saveRecord(archive);

		//Enum (1) 
		//The definition type (special variable or parameter).
		archive.storeEnum(this.definitionType.getCode());

		// store the value, if any
		CrystalValue.StoreToArchive(this.value, this.getValueType(), archive);

		archive.endRecord();
	}
	
	public static ConstantValueField load(ITslvInputRecordArchive archive) throws SaveLoadException
	{        
	    ConstantValueField cvf = new ConstantValueField();  
	    cvf.loadRecord(archive);
	    return cvf;
    }
    
    @Override
    void loadRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        archive.loadNextRecord(44, 3072, 6);        
        // Must come first: the value below is read using the value type loaded by the base class.
        super.loadRecord(archive);
        
        //The definition type (special variable or parameter).
        this.definitionType = FieldDefinitionType.fromCode(archive.loadEnum());
		
		// load the value, if any
        this.value = CrystalValue.LoadFromArchive(this.getValueType(), archive);
        
        archive.skipRestOfRecord();
        
        // Runs after the whole record is read, so a bad definition type fails as a
        // SaveLoadException only once this record has been consumed.
        try
        {
            validate();
        }
        catch (DataProcessingException e)
        {
            throw new SaveLoadException("JRC00003322", null, e);
        }
    }
    
    @Override
    void validate() throws DataProcessingException
    {
        if (definitionType != FieldDefinitionType.SPECIAL_VARIABLE &&
            definitionType != FieldDefinitionType.PARAMETER)
        {
            throw new DataProcessingException("JRC00003323", null, DataProcessingResources.getFactory(), "InvalidValueType");
        }
    }

    /**
     * 
     * @param dataList List of string data that were generated
     * from caching the data.
     */
    public void setDataList(List<String> dataList) {
        // Keeps the list as given, without copying. Until this is called, an immutable empty list
        // is returned.
        this.dataList = dataList;
    }

    /**
     * See {@link #setDataList(List)}.
     * 
     * @return the list of string data
     */
    public List<String> getDataList(){
        return this.dataList;
    }  
 }

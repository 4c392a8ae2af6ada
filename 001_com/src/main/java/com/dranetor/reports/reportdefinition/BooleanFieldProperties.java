package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.BooleanOutputType;

/**
 * Represents and encapsulates the data for IBooleanFormat.
 */
public class BooleanFieldProperties extends FormatProperties<BooleanFieldPropertiesEnum>
    implements IBooleanFormat
{
    /**
     * Default constructor.
     */
    public BooleanFieldProperties()
    {
        this(true);
    }
        
    /**
     * Constructor.
     * 
     * @param withDefaults If true, the object is set to its default values.  
     *        Otherwise, no defaults are set. 
     */
    public BooleanFieldProperties(final boolean withDefaults)
    {
        // all are of the expected property names enumeration
        super(BooleanFieldPropertiesEnum.class);

        if (withDefaults)
        {
            // Without defaults the output type is left unset, so getOutputType relies on what the
            // base class returns for an unset property.
            this.setOutputType(BooleanOutputType.trueOrFalse);
        }    
    }
    
    /**
     * Copy constructor. Initializes all properties to be the same as the given
     * properties.
     */
    public BooleanFieldProperties(final BooleanFieldProperties other)
    {
        // all are of the expected property names enumeration
        super(BooleanFieldPropertiesEnum.class);
        
        // Copying starts from an object with no defaults, so only the properties of other are
        // applied.
        this.copyFrom(other);
    }
    
    /**
     * Determines the value type of the specified boolean field property.
     * @param propertyName The property name.
     */
    @Override
    public FormatPropertyType getPropertyValueType(final BooleanFieldPropertiesEnum propertyName)
    {
        // The value types are defined by the enums
        return propertyName.getType();
    }
    
    public BooleanOutputType getOutputType()
    {
        return BooleanOutputType.fromInt(this.getIntValue(BooleanFieldPropertiesEnum.outputType));
    }
    
    public void setOutputType(final BooleanOutputType value)
    {
        this.setInt(BooleanFieldPropertiesEnum.outputType, value.intValue());        
    }
    
    public FormatFormulaFieldDefinition getOutputTypeFormula()
    {
        return this.getFormulaDefinition(BooleanFieldPropertiesEnum.outputType);
    }
        
    public void setOutputTypeFormula(final FormatFormulaFieldDefinition value)
    {
        this.setFormulaDefinition(BooleanFieldPropertiesEnum.outputType, value);
    }
    
    /**
     * Returns the properties that apply to the given row.
     * 
     * @throws FieldFetchException If a field value cannot be fetched.
     */
    public BooleanFieldProperties forRow(final IRow row) throws FieldFetchException
    {
        return (BooleanFieldProperties)this.getCurrentFormatProperties(row);
    }
    
    //------------------------------------------------------------------------
    // /////////////////////////////// PRIVATE ////////////////////////////////
    //------------------------------------------------------------------------
    
    @Override
    BooleanFieldProperties createCopy(boolean withDefaults)
    {
        return new BooleanFieldProperties(withDefaults);
    }
    
   /**
    * This class has no further state to copy.
    */
    @Override
    void copyStateFrom(FormatProperties frompro) {
    }
    
    @Override
    void saveToArchive(IOutputArchive out) throws SaveLoadException, ArchiveException
    {
        // must match load
        out.storeEnum(this.getOutputType().intValue());
        // must match load
        FormulaFieldDefinition.saveFormula(out, getOutputTypeFormula());
    }
    
    @Override
    void loadFromArchive(IInputArchive in, IFieldManager fm)
         throws SaveLoadException, ArchiveException {
        CrystalAssert.ASSERT(fm != null);
        // must match save
        setOutputType(BooleanOutputType.fromInt(in.loadEnum()));
        // must match save
        setOutputTypeFormula((FormatFormulaFieldDefinition)
            FormulaFieldDefinition.loadFormula(in, fm, null));
    }
    
    void saveToRecord(final ITslvOutputRecordArchive arc, ReportDefinitionModel context) 
        throws SaveLoadException, ArchiveException
    {
        // BooleanFieldProperties
        // parent is whatever is containing this
        arc.startRecord(8839, 
                3072, 
                2);
        
        // a record that contains the boolean properties
        // parent is BooleanFieldProperties
        arc.startRecord(8838, 
                       3072, 
                       1);
        arc.storeEnum(this.getOutputType().intValue());       
        arc.endRecord();
   
        // write out the saved formula field definitions
        ((FieldDefinitionArchiver)context.getFieldManager()).saveFieldRecord(this.getOutputTypeFormula(), 
            			                     arc);
     	// BooleanFieldProperties
        arc.endRecord();
    }
    
    void loadFromRecord(final ITslvInputRecordArchive arc,
                      final ReportDefinitionModel context)
         throws SaveLoadException, ArchiveException
    {
        	// BooleanFieldProperties
        	arc.loadNextRecord(8839,
        					  3072,
        					  8001);
        	
        	// a record that contains the boolean properties
        	// parent is BooleanFieldProperties
        	arc.loadNextRecord(8838,
                       3072,
                       8001);
        	this.setOutputType(BooleanOutputType.fromInt(arc.loadEnum()));
            arc.skipRestOfRecord();

            // load the saved formula field definitions
            FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)context.getFieldManager();
            this.setOutputTypeFormula((FormatFormulaFieldDefinition)fieldManager.loadFieldRecord(arc));
            
            // BooleanFieldProperties
            arc.skipRestOfRecord();
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (object == null || this.getClass() != object.getClass())
        {
            return false;
        }

        final BooleanFieldProperties typedObject = (BooleanFieldProperties)object;

        // Equality compares only the output type; two objects with different output-type formulas
        // can still be equal.
        return this.getOutputType() == typedObject.getOutputType();
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        // Hashes the same single property that equals compares, so equal objects always hash
        // equally.
        result = 37 * result + this.getOutputType().hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();
        result.append("BooleanFieldProperties [");
        result.append("outputType=").append(this.getOutputType());
        result.append("]");
        return result.toString();
    }
}

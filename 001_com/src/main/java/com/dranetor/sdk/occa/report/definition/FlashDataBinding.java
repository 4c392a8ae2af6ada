package com.dranetor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;

/**
 * Data bindings for Flash objects
 * Defines a single flash parameter info object
 */
public class FlashDataBinding
{

    //
    // Private Members
    //
    private String paramInfoName;
    /**
     * Stored and saved as given. Nothing here checks that the row count is positive.
     */
    private int numRows;
    private int numCols;

    //
    // (Optional) non-NULL indicates that this EPI is associated with a formula
    // These member variables are only used when isCustomFormula is set to True
    //
    private IFormulaField formula = null;
    //
    // (Optional) Indicates the type of field that will actually provide the data
    // (Note, as mentioned above, this is only used when this EPI is associated
    // with a formula and isCustomFormula is true)
    private FieldValueType fieldType;
    /**
     * Compared case-insensitively in hasContent. A null value only matches another null.
     */
    private String fieldSourceName;

    //String specifying what to give when asking the formula for a string
    private String valueText;
    //Indicates if this param is associated with a custom formula or runtime definable
    private boolean isCustomFormula;
    //Used only to help initialize formula attached to data binding
    private String crossTabName = null;



    //
    // Constants
    //
    private static final String paramNameTag = "FlashDataBindingParamName";
    /**
     * These tag names are the element names written by saveContents. Renaming one changes the XML
     * output.
     */
    private static final String paramNumRowsTag = "FlashDataBindingParamNumRows";
    private static final String paramNumColsTag = "FlashDataBindingParamNumCols";
    private static final String fieldTypeTag =  "FieldType";
    private static final String fieldSourceNameTag = "FieldDataSourceName";
    private static final String valueTextTag = "ValueText";
    private static final String isCustomFormulaTag = "ValueIsCustomFormula";
    /**
     * The element names in this class must stay distinct from the tags FlashObject writes around
     * the bindings, because bindings are written with no wrapping element.
     */
    private static final String crossTabNameTag = "CrossTabNameForInit";


    //
    // Construction
    //
    /**
     * Creates a new data binding
     */
    public static FlashDataBinding makeDataBinding
        ( String paramInfoName,
          int numRows,
          int numCols,
          IFormulaField formula,
          FieldValueType fieldType,
          String fieldSourceName,
          String valText,
          boolean isCustomFormula,
          String crossTabName 
        )
    {
        // Each call builds a new instance, since the constructor is private. All arguments are
        // stored exactly as passed, with no null checks and no validation of the row and column
        // counts.
        return new FlashDataBinding( paramInfoName,
                                                                 numRows, 
                                                                 numCols,
                                                                 formula,
                                                                 fieldType,
                                                                 fieldSourceName,
                                                                 valText,
                                                                 isCustomFormula,
                                                                 crossTabName
                                                               );
    }//make

    /*
     * Private Constructor
     */
    private FlashDataBinding
        ( String paramInfoName,
          int numRows,
          int numCols,
          IFormulaField formula,
          FieldValueType fieldType,
          String fieldSourceName,
          String valText,
          boolean isCustomFormula,
          String crossTabName 
        )
    {
        // References are kept as given, so a formula or field type passed in stays shared with the
        // caller. Note that numCols is assigned before numRows, the reverse of the parameter
        // order.
        this.paramInfoName = paramInfoName;
        this.numCols = numCols;
        this.numRows = numRows;
        this.formula = formula;
        this.fieldType = fieldType;
        this.fieldSourceName = fieldSourceName;
        this.valueText = valText;
        this.isCustomFormula = isCustomFormula;
        this.crossTabName = crossTabName;
    }//FlashDataBinding

    /*
     * Save this object to XML
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // param name
        writer.writeTextElement( paramNameTag, this.paramInfoName, null);

        // num rows
        writer.writeIntElement(paramNumRowsTag, this.numRows, null);

        // num cols
        writer.writeIntElement(paramNumColsTag, this.numCols, null);

        // field type
        writer.writeEnumElement(fieldTypeTag, this.fieldType, null);

        // field source name
        writer.writeTextElement(fieldSourceNameTag, this.fieldSourceName, null);

        // value Text
        writer.writeTextElement(valueTextTag, this.valueText, null);

        // isCustomFormula
        writer.writeBooleanElement(isCustomFormulaTag, this.isCustomFormula, null);

        // CrossTabName
        writer.writeTextElement(crossTabNameTag, this.crossTabName, null);
    }//saveContents


    public String getParamInfoName()
    {
        // Must be non-null for hasContent, which calls equalsIgnoreCase on it directly and would
        // otherwise throw NullPointerException.
        return this.paramInfoName;
    }

    public int getNumCols()
    {
        return this.numCols;
    }

    public int getNumRows()
    {
        return this.numRows;
    }

    public IFormulaField getFormula()
    {
        return this.formula;
    }

    public FieldValueType getFieldType()
    {
        return this.fieldType;
    }

    public String getFieldSourceName()
    {
        return this.fieldSourceName;
    }

    public String getValueText()
    {
        return this.valueText;
    }

    public boolean getIsCustomFormula()
    {
        return this.isCustomFormula;
    }


    public String getCrossTabName()
    {
        return this.crossTabName;
    }
    
    /**
     * Sets the cross tab name used to initialize the formula.
     * @param aName
     */
    public void setCrossTabNameForInit(String aName)
    {
        // Only this name is kept for later formula setup. The cross tab object itself is never
        // stored here.
        this.crossTabName = aName;
    }

    /**
    * Does nothing.
    * @param aCrossTab
    */
    public void setCrossTabForFormula(CrossTabObject aCrossTab)
    {
        // Returns without using aCrossTab, so syncWithCrossTab only passes on the name.
        return;
    }
    
    /*
     * Compares all the fields of two instances of this class to itself
     * and returns true if all of them are equal.
     */
    public boolean hasContent(Object sentField)
    {
        // hasContent works like a content-equality check: all string comparisons ignore case, and
        // the numbers and flags must match exactly.
        if( sentField == null )
        {
            return false;
        }
    
        // Make sure that the sentField instance is of the same class as the current object
        if( !(sentField instanceof FlashDataBinding) )
        {
            return false;
        }

        FlashDataBinding sentDataBinding = (FlashDataBinding) sentField;

        // paramInfoName
        if( !this.paramInfoName.equalsIgnoreCase( sentDataBinding.getParamInfoName() ) )
        {
            return false;
        }

        // numRows
        if( this.numRows != sentDataBinding.getNumRows() )
        {
            return false;
        }

        // numCols
        if( this.numCols != sentDataBinding.getNumCols() )
        {
            return false;
        }

        // formula
        if( (this.formula == null) && (sentDataBinding.getFormula() != null) )
        {
            // When this formula is null, only another null formula matches. Otherwise the
            // comparison is left to the formula's own hasContent, which receives the other formula
            // even if it is null.
            return false;
        }
        else if( (this.formula != null) && (!this.formula.hasContent( sentDataBinding.getFormula() ) ) )
        {
            return false;
        }

        // field type
        FieldValueType sentTypFv = sentDataBinding.getFieldType();
        if( (this.fieldType != null && sentTypFv == null ) 
            || (this.fieldType == null && sentTypFv != null ) )
        {
            return false;
        }
        else if(    this.fieldType != null && sentTypFv != null 
                 && this.fieldType.value() != sentTypFv.value() )
        {
            return false;
        }

        // field source name
        String sentString = sentDataBinding.getFieldSourceName();
        if( (this.fieldSourceName == null && sentString != null)
            || (this.fieldSourceName != null && sentString == null) )
        {
            return false;
        }
        else if(   this.fieldSourceName != null && sentString != null
                && !this.fieldSourceName.equalsIgnoreCase(sentString) )
        {
            return false;
        }

        // Value Text
        sentString = sentDataBinding.getValueText();
        if( (this.valueText == null && sentString != null)
            || (this.valueText != null && sentString == null) )
        {
            return false;
        }
        else if(    this.valueText != null && sentString != null 
                 && !this.valueText.equalsIgnoreCase(sentDataBinding.getValueText()) )
        {
            return false;
        }

        // isCustomFormula
        if( this.isCustomFormula != sentDataBinding.getIsCustomFormula() )
        {
            return false;
        }

        // CrossTabName
        sentString = sentDataBinding.getCrossTabName() ;
        // A null crossTabName matches only null. A non-null name compared with null fails, because
        // equalsIgnoreCase(null) returns false.
        if( (this.crossTabName == null && sentString != null )
            || (this.crossTabName != null && !this.crossTabName.equalsIgnoreCase(sentString))
           )
        {
            return false;
        }
    
        return true;

    }//hasContent

}

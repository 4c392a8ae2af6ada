package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Objects;
import java.util.Set;

/**
 * The report part bookmark properties (report URI, object name and data context)
 * of a report object.
 */
public class ReportPartBookmark extends FormatProperties<ReportPartBookmarkEnum>
{
    // may be null; formula fields are only created when both the report
    // definition and the report object are set.
    private final IReportDefinition reportDefinition;

    // same as above, this may or may not be null.
    private final ReportObject reportObject;

    /**
     * Constructor
     * @param reportDefinition the report definition this bookmark belongs to.
     * @param reportObject the report object this bookmark belongs to.
     */
    public ReportPartBookmark(IReportDefinition reportDefinition, ReportObject reportObject) {
        // Both references may be null. Without both, createFormulaField never compiles anything
        // and the formula getters return null.
        super(ReportPartBookmarkEnum.class);
        this.reportDefinition = reportDefinition;
        this.reportObject = reportObject;
    }

    /**
     * Copy constructor
     * @param sbProps report part bookmark to copy
     */
    public ReportPartBookmark(ReportPartBookmark sbProps) {
        // The copy shares the source's definition and object, then re-applies the source's values
        // so it compiles its own formula fields instead of sharing the source's.
        this(sbProps.reportDefinition, sbProps.reportObject);
        copyProperties(sbProps);
    }

    /**
     * @see FormatProperties#newEmpty(boolean)
     */
    @Override
    ReportPartBookmark createCopy(boolean signalEvents) {
        // The new bookmark has the same owners and no values. signalEvents is not used here.
        return new ReportPartBookmark(reportDefinition, reportObject);
    }
    
    /**
     * @see FormatProperties#getPropertyValueType(Enum)
     */
    @Override
    public FormatPropertyType getPropertyValueType(ReportPartBookmarkEnum property) {
        return property.getType();
    }

    /**
     * Compares the current instance of <code>ReportPartBookmark</code> with the specified <code>ReportPartBookmark</code>.
     * @param anotherObject the other <code>ReportPartBookmark</code> to compare with.
     * @return whether the two <code>ReportPartBookmark</code>s have the same values
     */
    @Override
    public boolean equals(Object anotherObject) {
        // Comparing getClass means a subclass instance never equals a ReportPartBookmark. Only the
        // three string values count; owners and compiled formulas are ignored.
        if (anotherObject == this) {
            return true;
        } else if (anotherObject == null || getClass() != anotherObject.getClass()) {
            return false;
        }
        ReportPartBookmark anotherProp = (ReportPartBookmark)anotherObject;
        return Objects.equals(anotherProp.getReportUri(), this.getReportUri())
                && Objects.equals(anotherProp.getObjectName(), this.getObjectName())
                && Objects.equals(anotherProp.getDataContext(), this.getDataContext());
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, with seed 23 and multiplier 37. A null value adds
        // 0, so equal bookmarks hash alike.
        int hashCode = 23;
        hashCode =
            37 * hashCode + (getReportUri() == null ? 0 : getReportUri().hashCode());
        hashCode =
            37 * hashCode + (getObjectName() == null ? 0 : getObjectName().hashCode());
        hashCode =
            37 * hashCode + (getDataContext() == null ? 0 : getDataContext().hashCode());
        return hashCode;
    }

    void clearValues() {
        clearAll();
    }

    /**
     * @return the report URI
     */
    public String getReportUri()
    {
        return getStringValue(ReportPartBookmarkEnum.reportURI);
    }

    /**
     * Set the Report URI.
     *
     * @param value
     */
    public void setReportUri(String value)
    {
            setString(ReportPartBookmarkEnum.reportURI, value);
    }

    /**
     * @return the object name
     */
    public String getObjectName()
    {
        return getStringValue(ReportPartBookmarkEnum.objectName);
    }

    /**
     * Set the object name
     * @param objectName
     */
    public void setObjectName(String objectName)
    {
        setString(ReportPartBookmarkEnum.objectName, objectName);
    }

    /**
     * @return the data context
     */
    public String getDataContext()
    {
        return getStringValue(ReportPartBookmarkEnum.dataContext);
    }

    /**
     * Set the data context.
     * Functionally equivalent to calling {@link #setStringProperty(Enum, String)}
     * except that this method has a more meaningful name
     * and is thus easier to remember when using the method for
     * this type of property.
     *
     * @param value The data context string
     */
    public void setDataContext(String value)
    {
        setString(ReportPartBookmarkEnum.dataContext, value);
    }

    /**
     * @see #setReportUri
     * @return the compiled report URI formula, or null
     */
    public FormatFormulaFieldDefinition getReportUriFormula()
    {
        return getFormulaDefinition(ReportPartBookmarkEnum.reportURI);
    }

    /**
     * @see #setDataContext
     * @return the compiled data context formula, or null
     */
    public FormatFormulaFieldDefinition getDataContextFormula()
    {
        return getFormulaDefinition(ReportPartBookmarkEnum.dataContext);
    }

    /**
     * @see #setObjectName
     * @return the compiled object name formula, or null
     */
    public FormatFormulaFieldDefinition getObjectNameFormula()
    {
        return getFormulaDefinition(ReportPartBookmarkEnum.objectName);
    }

    /**
     * Stores the value and, if it is formula text, compiles it into a formula field.
     */
    private void applyFormulaProperty(ReportPartBookmarkEnum formulaEnum,
                                      FormatFormulaNameIndex indexOfFormulaInComponent,
                                      String formulaText)
    {
        // The raw text is stored whether or not it is a formula, so the string getters return what
        // was set.
        setString(formulaEnum, formulaText);
        // not formula text: drop any compiled formula
        if (!isFormulaText(formulaText))
        {
            setFormulaDefinition(formulaEnum, (FormatFormulaFieldDefinition)null);
            return;
        }

        /*
         * Check if the new formula is the same as the old one -- if so,
         * don't attempt to recompile it.
         */
        FormatFormulaFieldDefinition compiledField =
        getFormulaDefinition(formulaEnum);

        if (
            compiledField != null

            &&

            // old formula and new formula are equal
            formulaText.equals(compiledField.getFormulaText()))
        {
            return;
        }

        // createFormulaField returns null when an owner is missing or the text compiles in neither
        // syntax. The property then has no compiled formula.
        compiledField =
        createFormulaField(formulaEnum, indexOfFormulaInComponent, formulaText);
        setFormulaDefinition(formulaEnum, compiledField);
    }

    public static void saveRecord(ITslvOutputRecordArchive oRecordArchive, ReportPartBookmark reportPartBookmark)
    throws SaveLoadException, ArchiveException {
        // The first two arguments identify the record and must match those passed to
        // loadNextRecord. A null or empty bookmark writes the record with no payload, which
        // loadRecord reads back as null.
        oRecordArchive.startRecord(8994, 3072, 2);
        if (reportPartBookmark != null && (!reportPartBookmark.isEmpty())) {
            // The order reportURI, objectName, dataContext must match the reads in loadRecord.
            oRecordArchive.storeString(reportPartBookmark.getReportUri());
            oRecordArchive.storeString(reportPartBookmark.getObjectName());
            oRecordArchive.storeString(reportPartBookmark.getDataContext());
        }
        oRecordArchive.endRecord();
    }

    public static ReportPartBookmark loadRecord(ITslvInputRecordArchive iRecordArchive, ReportDefinitionModel context, ReportObject reportObject) throws SaveLoadException, ArchiveException {
        ReportPartBookmark reportPartBookmark = null;
        iRecordArchive.loadNextRecord(8994, 3072, 8001);
        // A record with no bytes left means an empty bookmark was saved, and the method then
        // returns null.
        if ((iRecordArchive.getNBytesLeftInRecord() > 0)) {
            // The context becomes the report definition of the new bookmark, so a non-empty record
            // cannot be loaded without one.
            if (context == null) throw new NullPointerException();
            reportPartBookmark = new ReportPartBookmark(context, reportObject);
            // Values are stored directly, without compiling formula fields. copySelf can compile
            // them afterwards.
            reportPartBookmark.setString(ReportPartBookmarkEnum.reportURI, iRecordArchive.loadString());
            reportPartBookmark.setString(ReportPartBookmarkEnum.objectName, iRecordArchive.loadString());
            reportPartBookmark.setString(ReportPartBookmarkEnum.dataContext, iRecordArchive.loadString());
        }
        // This always runs, so the archive is positioned at the next record even if this record
        // holds more than the three strings.
        iRecordArchive.skipRestOfRecord();
        return reportPartBookmark;
    }

    /**
     * Writes fields.
     * @param oArchive the archive to write to.
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    @Override
    void saveToArchive(IOutputArchive oArchive) throws SaveLoadException,
            ArchiveException {
        // The bookmark is written as a flag followed by three strings, and readFields must read
        // them in this exact order. An empty bookmark writes only the flag, so a report URI or
        // data context without an object name is not saved.
        boolean isEmpty = isEmpty();
        oArchive.storeBoolean(isEmpty);
        if (!isEmpty) {
            oArchive.storeString(getReportUri());
            oArchive.storeString(getObjectName());
            oArchive.storeString(getDataContext());
        }
    }

    static ReportPartBookmark readFrom(IInputArchive iArchive , ReportObject reportObject)throws SaveLoadException, ArchiveException{
      // Without a report context, the fields are still read from the archive and null is returned.
      ReportDefinitionModel context =  reportObject.getDefinition();
      if (context == null){
        new ReportPartBookmark(null, reportObject).loadFromArchive(iArchive, null);
        return null;
      }
      ReportPartBookmark reportPartBookmark = new ReportPartBookmark(context, reportObject);
      // readFields does not use the field manager, so null is passed.
      reportPartBookmark.loadFromArchive(iArchive, null);
      return reportPartBookmark;
    }
    
    /**
     * Reads fields.
     * 
     * @param iArchive the archive to read from.
     * @param fieldManager the fieldManager (never needed for this class)
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    @Override
    void loadFromArchive(IInputArchive iArchive, IFieldManager fieldManager) throws SaveLoadException,
            ArchiveException {
        boolean isEmpty = iArchive.loadBoolean();
        if (!isEmpty) {
            setString(ReportPartBookmarkEnum.reportURI, iArchive.loadString());
            setString(ReportPartBookmarkEnum.objectName, iArchive.loadString());
            setString(ReportPartBookmarkEnum.dataContext, iArchive.loadString());
        }
    }

    public boolean isEmpty() {
        // only the object name decides whether the bookmark is empty.
        String objectName = getObjectName();
        return objectName == null || objectName.length() == 0;
    }
        
    /**
     * Clears all properties including any formula fields
     */
    public void clearAll() 
    {
            // clear the values
            setString(ReportPartBookmarkEnum.reportURI, "");
            // Empty strings rather than null are stored, and isEmpty reports true after clearing.
            setString(ReportPartBookmarkEnum.objectName, "");
            setString(ReportPartBookmarkEnum.dataContext, "");

            // drop the compiled formulas
            setFormulaDefinition(ReportPartBookmarkEnum.reportURI, (FormatFormulaFieldDefinition)null);
            setFormulaDefinition(ReportPartBookmarkEnum.objectName, (FormatFormulaFieldDefinition)null);
            setFormulaDefinition(ReportPartBookmarkEnum.dataContext, (FormatFormulaFieldDefinition)null);
    }

    /**
     * Returns the reportDefinition.
     * @return IReportDefinition
     */
    public IReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    /**
     * Returns the report object.
     * @return ReportObject
     */
    public ReportObject getReportObject() {
        return reportObject;
    }

    /**
     * Re-applies this bookmark's own values, recompiling formula values.
     */
    void copySelf()
    {
       // Each value equals its own compiled text, so only values that lack a compiled formula get
       // compiled. Plain values are stored again and their formula stays null.
       copyProperties(this);
    }

    /**
     * Runs applyFormulaProperty again on this bookmark's own values, compiling the formula ones.
     * Text equal to an existing formula's text is not recompiled.
     */
    void setup()
    {
        copyProperties(this);
    }

    /** copies the properties of the given bookmark */
    private void copyProperties(ReportPartBookmark properties)
    {
       applyFormulaProperty(ReportPartBookmarkEnum.reportURI, FormatFormulaNameIndex.reportURI, properties.getReportUri());
       applyFormulaProperty(ReportPartBookmarkEnum.objectName, FormatFormulaNameIndex.objectName, properties.getObjectName());
       applyFormulaProperty(ReportPartBookmarkEnum.dataContext, FormatFormulaNameIndex.dataContext, properties.getDataContext());
    }


   /**
    * Adds the formula fields of this bookmark to the dependency set.
    * @param fieldDefs [out] the set receiving the field dependencies
    * @param context [in] options controlling which dependencies are added
    */
    public void addDependencies( Set<FieldDefinition> fieldDefs , DependencyFieldSetOptions context )
    {
        // Only compiled formulas carry dependencies; plain string values add none.
        FieldDefinition.buildDependencySet(
                this.getReportUriFormula(),
                fieldDefs, context);
        FieldDefinition.buildDependencySet(
                this.getObjectNameFormula(),
                fieldDefs, context);
        FieldDefinition.buildDependencySet(
                this.getDataContextFormula(),
                fieldDefs, context);
    }

    /**
     * Determine if a string value has the prefix of a formula, i.e. one of 
     * "{", "'" or "\"".
     * @param stringValue the string value to test
     * @return true iff stringValue represents a formula
     */
    private boolean isFormulaText(String stringValue)
    {
       // Null or empty text is a plain value. Example: "{table.field}" and "'abc'" count as formulas,
       // while "abc" does not.
       if(stringValue == null || stringValue.length() == 0) {
          return false;
       } 
       else {
          char firstChar = stringValue.charAt(0);
          switch(firstChar) {
          case '{':
          case '\'':
          case '"':
             return true;
          default:
             return false;
          }
       }
    }
    

    /**
     * Creates a new formula field managed by the field manager.
     * @param reportPartBookmarkProperty the property in which the formula value is held
     * @param formulaNameOrdinal the formula's index in the field manager
     * @param formulaText the formula's text (e.g. "{table.field}")
     * @return the created FieldDefinition, or <code>null</code> if the formula could not be compiled
     */
    private FormatFormulaFieldDefinition createFormulaField(
        ReportPartBookmarkEnum reportPartBookmarkProperty,
        FormatFormulaNameIndex formulaNameOrdinal,
        String formulaText)
    {
        // Both owners are required. The definition supplies the field manager and report document,
        // and the object becomes the object being formatted.
        if(reportDefinition != null && reportObject != null)
        {
            FieldDefinition owner = null;
            // Field and blob field objects pass their own field definition as owner; any other
            // object passes null.
            if (reportObject instanceof FieldObject) 
            {
                FieldObject fieldObject = (FieldObject)reportObject;
                owner = fieldObject.getFieldDefinition();
            } 
            else if (reportObject instanceof BlobFieldObject) 
            {
                BlobFieldObject blobFieldObject = (BlobFieldObject)reportObject;
                owner = blobFieldObject.getFieldDefinition();
            }
      
            // create the field definition managed by field manager
            FormatFormulaFieldDefinition fieldDefinition = 
                reportDefinition.getFieldManager().createFormatFormulaField(
                        reportPartBookmarkProperty.toString(), 
                        formulaNameOrdinal, 
                        owner, 
                        reportObject);
                        
            // When the text compiles in neither syntax, null is returned instead of the field.
            if (!compileFormula(fieldDefinition, formulaText)) 
            {
                fieldDefinition = null;
            }
            
            return fieldDefinition;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Compiles the field definition, trying crystal syntax and then basic syntax.
     * @param compiledField the field definition to compile
     * @param formulaText the formula's text (e.g. "{table.field}") 
     * @return true if successfully compiled, false otherwise
     */
    private boolean compileFormula(FormatFormulaFieldDefinition compiledField, String formulaText) 
    { 
        // formulas should have the report object being formatted in their context
        if (compiledField.getFieldDefinitionBeingFormatted() == null && reportObject != null)
        {
            // The report object is set only when no formatted field is set yet, so an existing one
            // is kept.
            FormatFormulaFieldDefinition.setReportObjectBeingFormatted(compiledField, reportObject);
        }
        
        //try to compile the formula in crystal syntax first
        compiledField.setText(formulaText, FormulaInfo.Syntax.crystalSyntax);
        try 
        {
            // The formula is compiled against the report document's null formula context, so
            // reportDefinition must have a report document at this point.
            compiledField.compile(reportDefinition.getReportDocument().getNullFormulaContext());
        } 
        catch(FormulaException e) 
        {
            //try to compile the formula in basic syntax
            compiledField.setText(formulaText, FormulaInfo.Syntax.basicSyntax);
            // On success the field keeps whichever syntax compiled. After two failures its text is
            // left in basic syntax and the caller discards the field.
            try 
            {
               compiledField.compile(reportDefinition.getReportDocument().getNullFormulaContext());
            } 
            catch(FormulaException eIgnore) 
            {
               return false;
            }
        }
        return true;
    }

    /*
     * @see com.dranetor.reports.reportdefinition.FormatProperties#assignFrom(com.dranetor.reports.reportdefinition.FormatProperties)
     */
    @Override
    void copyStateFrom(FormatProperties from)
    {
    }

    
    /*
     * @see com.dranetor.reports.reportdefinition.FormatProperties#createStringProperty(java.lang.Enum, java.lang.String)
     */
    @Override
    protected StringProperty<ReportPartBookmarkEnum> createStringProperty(ReportPartBookmarkEnum property, String value) 
    {
        // Every string property of a bookmark is a ReportPartBookmarkProperty, whether it is
        // created from text or from a StringValue.
        return new ReportPartBookmarkProperty<ReportPartBookmarkEnum>(property, value);
    }
    
    /*
     * @see com.dranetor.reports.reportdefinition.FormatProperties#newStringPropertyFromValue(java.lang.Enum, com.dranetor.reports.common.value.StringValue)
     */
    @Override
    protected StringProperty<ReportPartBookmarkEnum> newStringPropertyFromValue(ReportPartBookmarkEnum property,StringValue value) 
    {
        return new ReportPartBookmarkProperty<ReportPartBookmarkEnum>(property, value);
    }

}

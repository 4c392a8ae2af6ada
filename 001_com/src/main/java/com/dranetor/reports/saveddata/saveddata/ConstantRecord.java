package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IDebugRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.collections.GlobalOrderedFieldValueMap;
import com.torvevia.reports.dpom.collections.OrderedFieldValueMap;
import com.torvevia.reports.dpom.collections.Pair;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.NullVerifierContext;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.ValueDescriptionContext;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class representing the constant values within saved data. Some constant values
 * will be fetched from field objects, while some will be formula values read
 * from the saved file: this class handles all access to both sets of constant
 * field values.
 */
public class ConstantRecord implements IDebugRow, FormulaContext, NullVerifierContext,
        ValueDescriptionContext {
    /**
     * The stream version of this object.  This is used by the archive as part of the version numbers.
     * 
     * Current value: 3072
     */
    private static final int STREAM_VERSION = 3072;

    /**
     * Map of formula field objects and their evaluated values.
     * 
     * Note that because some of the read in formula fields may be
     * placeholders for grids there may be nulls in this collection.
     * 
     * This is based on OrderedFieldValueMap. See that class for comments on the
     * implications of being a known fields map.
     */
    private Map<FormulaFieldBase,CrystalValue> formulaValues = 
        new OrderedFieldValueMap<FormulaFieldBase,CrystalValue>();

    /**
     * Map of constant fields along with their values and a list of group
     * condition field strings for them.
     * Only the fields are saved; the values are taken from the fields.
     * 
     * This is based on GlobalOrderedFieldValueMap. See that class for comments
     * on the implications of being a known fields map.
     */
    private Map<ConstantValueField,Pair<CrystalValue,List<String>>> constantValues = 
        new GlobalOrderedFieldValueMap<ConstantValueField,Pair<CrystalValue,List<String>>>();

    /**
     * To implement FormulaContext we need a formula state object.
     */
    private final FormulaState formulaState;

    /** The options for processing this value: does not change. */
    private final ContextProcessingOptions processingOptions;

    /**
     * File holder for data read from disk stream.
     */
    BDPPmtFileHolder fileHolder = null;
    /**
     * Information about the location of the data within fileHolder.
     */
    BDPPmtStreamInfo streamInfo = null;
    
    /**
     * ConstantRecord constructor.
     * 
     * @param processingOptions Processing options for this record: must not change.
     * @param dbValues List of constant value fields
     * @param formulaState Formula state for this value.
     */
    public ConstantRecord(ContextProcessingOptions processingOptions,
            List<ConstantValueField> dbValues,
            FormulaState formulaState
            ) {
        //Validate arguments.
        if (processingOptions == null || formulaState == null){
            // Both arguments are required because getValue and the formula context methods read
            // them unchecked.
            throw new InvalidParameterException();
        }
        this.processingOptions = processingOptions;
        // A null dbValues list throws from the loop in setConstantValues.
        setConstantValues(dbValues);

        //Store the formula state object.
        this.formulaState = formulaState;
    }
    
    /**
     * Replaces all constant values; unlike setFormulaValue this leaves the saved stream state as
     * it was, since save writes only the fields, not their values.
     */
    public void setConstantValues(List<ConstantValueField> dbValues) {
        //Clear any previously set values.
        if (!constantValues.isEmpty()) {
            constantValues.clear();
        }        
        for (ConstantValueField dbValueWriters : dbValues) {
            //Get the value
            CrystalValue value = dbValueWriters.getConstantValue();

            //Get the groups conditions fields
            List groupConditionFieldNames = dbValueWriters.getDataList();

            //Add the value and group condition fields to the values map.
            constantValues.put(dbValueWriters, new Pair<CrystalValue, List<String>>(value, groupConditionFieldNames));
        }
        
    }

    //FormulaContext implementation

    public CrystalValue getValue(IField field) throws FieldFetchException {
        //Fetch value from formula value map or database value map depending on
        // field type (which determines the calculation style)

        //The field had better not be null.
        if (field == null) {
                throw new FieldFetchException("JRC00003494", //$NON-NLS-1$
                        null, SavedDataResources.getFactory(), "ConstantRecordExpectsFormulaField"); //$NON-NLS-1$
        }

        //Get the value
        CrystalValue value = null;
        // Formula and constant fields look up separate maps, and a field missing from its map is
        // an error rather than a null value.
        if (field instanceof IFormulaField) {
            //Check to see if there is a value present for this formula.
            if (formulaValues.containsKey(field)) {
                value = formulaValues.get(field);                
            } else {
                //Notify caller that formula field is unknown.
                throw new FieldFetchException("JRC00003495", //$NON-NLS-1$
                        null, SavedDataResources.getFactory(), "UnknownFormulaField", //$NON-NLS-1$
                            field.getDisplayName());
            }
        } else {
            //Check to see if there is a value present for this constant field value.
            if (constantValues.containsKey(field)) {
                Pair vt = constantValues.get(field);
                value = (CrystalValue) vt.first;
             } else {
                //Notify caller that the field is unknown.
                throw new FieldFetchException("JRC00003496", //$NON-NLS-1$
                        null, SavedDataResources.getFactory(), "UnknownField", //$NON-NLS-1$
                            field.getDisplayName());
            
            }
        }

        //If the value is missing, return the default value for the type
        // when the processing options ask for it.
        if (value == null && processingOptions.isGrouped()) {
            // A stored null, including a grid placeholder, becomes the type's default only when
            // the options ask for it; otherwise null is returned.
            value = CrystalValue.GetDefaultValueForType(field.getBaseValueType());
        }

        return value;
    }

    /**
     * @see com.dranetor.reports.formulas.FormulaContext#getCurValue(com.dranetor.reports.formulas.OperandField)
     */
    public FormulaValue getCurValue(OperandField operand) throws FormulaClientException {
        //Make sure the operand is a IField	
        if (!(operand instanceof IField)) {
            throw new FormulaClientException("JRC00003497", //$NON-NLS-1$
                    null, SavedDataResources.getFactory(), "OperandFieldIsNotField", operand); //$NON-NLS-1$
        }
        if (operand.getFormulaValueType() == FormulaValueType.unknown) {
            throw new FormulaClientException("JRC00003498", //$NON-NLS-1$
                    null, SavedDataResources.getFactory(), "UnknownFormulaValueType", //$NON-NLS-1$
                            operand);
        }

        //Fetch the internal value object
        CrystalValue value = null;
        try {
            IField field = (IField) operand;
            value = getValue(field);
            //If the internal value object is set to "not provided", then
            // return null value instead.
            if (value == SpecialCrystalValue.NOTPROVIDED) {
                // NOTPROVIDED maps to a null formula value so formulas see it as missing.
                return null;
            }
        } catch (CrystalRuntimeException ce) {
            throw new FormulaClientException("JRC00003499", null, ce); //$NON-NLS-1$
        }

        return (FormulaValue) value;
    }
    
    @Override
    public List<String> getValueDescriptions(OperandField operand) throws FormulaClientException {
        //Make sure the operand is a IField	
        if (!(operand instanceof IField)) {
            throw new FormulaClientException("JRC00005341", //$NON-NLS-1$
                    null, SavedDataResources.getFactory(), "OperandFieldIsNotField", operand); //$NON-NLS-1$
        }
        if (operand.getFormulaValueType() == FormulaValueType.unknown) {
            throw new FormulaClientException("JRC00005315", //$NON-NLS-1$
                    null, SavedDataResources.getFactory(), "UnknownFormulaValueType", //$NON-NLS-1$
                            operand);
        }

        try {
            IField field = (IField) operand;
            
            //Formula fields have no group condition field strings.
            if (field instanceof IFormulaField) {
                //Notify caller that formula field is unknown.
                throw new FieldFetchException("JRC00005316", //$NON-NLS-1$
                        null, SavedDataResources.getFactory(), "UnknownFormulaField", //$NON-NLS-1$
                            field.getDisplayName());
            } else {
                //Check to see if there is a value present for this constant field value.
                if (constantValues.containsKey(field)) {
                    Pair vt = constantValues.get(field);
                    // Constant fields loaded from an archive carry an empty list, since group
                    // condition names are not saved.
                    return (List<String>)vt.second;
                 } else {
                    //Notify caller that the field is unknown.
                    throw new FieldFetchException("JRC00005317", //$NON-NLS-1$
                            null, SavedDataResources.getFactory(), "UnknownField", //$NON-NLS-1$
                                field.getDisplayName());
                }
            }
        } catch (CrystalRuntimeException ce) {
            throw new FormulaClientException(ce.getRootCauseIdentifier(), null, ce); //$NON-NLS-1$
        }
    }

    //NullVerifierContext implementation
    
    /**
     * @see com.dranetor.reports.formulas.NullVerifierContext#isCurValueNull(OperandField)
     */
    public boolean isCurValueNull(OperandField operand) throws FormulaClientException {
        //Make sure the operand is a IField	
        if (!(operand instanceof IField)) {
            throw new FormulaClientException("JRC00003500", //$NON-NLS-1$
                    null, SavedDataResources.getFactory(), "OperandFieldIsNotField", operand); //$NON-NLS-1$
        }

        //Fetch the internal value object
        CrystalValue value = null;
        try {
            IField field = (IField) operand;
            value = getValue(field);
        } catch (CrystalRuntimeException ce) {
            throw new FormulaClientException("JRC00003501", null, ce); //$NON-NLS-1$
        }

        //It is null if it is null or it is set to "not provided"
        return (value == null || value == SpecialCrystalValue.NOTPROVIDED);
    }

    /**
     * @see com.dranetor.reports.formulas.NullVerifierContext#treatNullAsNonNull(com.dranetor.reports.formulas.OperandField)
     */
    public boolean treatNullAsNonNull(OperandField operandField) {
        return processingOptions.isGrouped();
    }

    //FormulaContext and other implementations

    /**
     * @see com.dranetor.reports.formulas.FormulaContext#getGlobalFormulaState()
     */
    public FormulaState getGlobalFormulaState() {
        return formulaState;
    }

    /**
     * @see com.dranetor.reports.formulas.FormulaContext#getDateTime()
     */
    public DateTimeValue getDateTime() {
        // Not supported for constant records; any formula that asks for the current date fails.
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.dranetor.reports.formulas.FormulaContext#getLocale()
     */
    public Locale getLocale() {
        return processingOptions.getLocale();
    }

    /**
     * @see com.dranetor.reports.formulas.FormulaContext#getStringComparisonMethod()
     */
    public StringComparisonMethod getStringComparisonMethod() {
        return processingOptions.getComparisonMethod();
    }

    /**
     * Set the values in the record.
     * 
     * @param key Key for the value in the formulaValues map.
     * @param value New value for key in the formula values map, or null to clear value.
     */
    public void setFormulaValue(FormulaFieldBase key, CrystalValue value) {
        //Reset the stream state now that the values are going to change.
        resetStreamState();
        formulaValues.put(key, value);
    }
    
    //Save and load related methods

    /**
     * Creates the header bytes necessary at the front of the stream.
     * <code>
     *  header.putInt(numberOfValues);
     *  header.putInt(baseValueType);
     *  header.putInt(evaluationType);
     *  header.putInt(cachedConnectionNameLength);
     * </code>
     * @return byte array containing the header needed for the front of the stream.
     */
    private byte[] buildHeaderBytes() {
        //Get key information to be stored in the stream header.
        int numberOfValues = formulaValues.size();
        // Takes the header from the first formula field; callers only build it when the map is
        // non-empty, as next() would throw otherwise.
        FormulaFieldBase first = formulaValues.keySet().iterator().next();    
        int baseValueType = first.getBaseValueType().value();
        int evaluationType = first.getEvaluationType().getCode();    
        int cachedConnectionNameLength = first.getText().length();
        
        //Prepare header information
        ByteBuffer header = ByteBuffer.allocate(4 * 4);
        header.putInt(numberOfValues);
        header.putInt(baseValueType);
        header.putInt(evaluationType);
        header.putInt(cachedConnectionNameLength);
         
        return header.array();
    }
    
    /**
     * Build the options that are going to be used to store/load the stream
     * to/from.
     * @return StreamOptions set to the correct values for storing the formula values in the stream.
     */
    private StreamBuilder.StreamOptions createStreamOptions() {
        StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
        // Load rebuilds these same options, including the header from the current fields, so save
        // and load must keep them identical.
        streamOptions.encryption.encrypted = true;
        streamOptions.encryption.legacyFlag = true;
        streamOptions.encryption.defaultKey = Rijndael.DEFAULT_KEY;        

        streamOptions.encryption.salt = buildHeaderBytes();
        
        return streamOptions;
    }
    
    /**
     * Write the formula values to the given storage.
     * 
     * @param rasOut Storage the finished stream is written to.
     * @param tosOut TempOutputStream the values are collected in.
     * @throws IOException
     */
    private void writeFormulaValues(RandomAccessStorage rasOut, TempOutputStream tosOut) 
        throws IOException {
                
        //Write out formula values.
        if (formulaValues.size() > 0) {
            //Write all of the formula values out to the file.
            Iterator<FormulaFieldBase> keyIterator = formulaValues.keySet().iterator();
            while (keyIterator.hasNext()) {
                FormulaFieldBase key = keyIterator.next();
                //Do not write values for grid placeholders.
                if (key instanceof FormulaFieldBase && 
                        key.getFormulaType() == FormulaType.gridPlaceholderFormula){
                    // Grid placeholders get no bytes in the stream; loadFormulaValues skips the
                    // same keys, so the two loops must keep matching order and filtering.
                    continue;
                }
                CrystalValue value = formulaValues.get(key);
                CrystalValue.StoreToStream(
                        value, 
                        key.getValueType(), 
                        tosOut);                    
            }
            
            //Now that all of the values have been put into the stream we can write the buffer to disk.
            StreamBuilder.writeTempStream(tosOut, createStreamOptions(), rasOut);
        }
    }
    
    public void save(
            BDPPmtFileHolder fileHolder, 
            ITslvOutputRecordArchive archive, 
            IFieldSerializer fieldConstructorSaver)
            throws SaveLoadException {
        // The version is checked on load; changing STREAM_VERSION makes older streams fail with
        // UnknownCRStream.
        archive.startRecord(3603, STREAM_VERSION, 4);

        //Write the formula values out to a temporary file in the BDPPmt file.
        //Get the size and seek in the storage so that we can store and set the stream position.
        long streamStart = -1;
        long streamLength = -1;
        try {
            //Store the start position of the stored information
            streamStart = fileHolder.getStorage().getFilePointer();
            
            //If the values are already stored in an existing stream we do not 
            //need to bother writing the formula values to disk again.
            if (this.fileHolder != null) {
                //Copy the former stream into the new position.
                streamLength = streamInfo.getEnd();
                this.fileHolder.getStorage().seek(streamInfo.getStart());
                long bytesRead = DataPump.pump(
                        DataPump.createSource(this.fileHolder.getStorage()), 
                        DataPump.createSink(fileHolder.getStorage()), 
                        streamLength);
                // A short copy means the source stream was truncated, so the save fails rather
                // than record a bad length.
                if (bytesRead < streamLength) {
                    throw new SaveLoadException(
                            "JRC00003502",//$NON-NLS-1$
                            null, 
                            SavedDataResources.getFactory(), 
                            "FailedToCopyStream"); //$NON-NLS-1$
                }
            }else {
                //Write all of the formula values out to the file.
                TempOutputStream tosOut = new TempOutputStream();
                writeFormulaValues(fileHolder.getStorage(), tosOut);
                tosOut.close();
                
                //Store the length of the stream.
                streamLength = fileHolder.getStorage().getFilePointer() - streamStart;
            }
            
        } catch (IOException ioe) {
            throw new SaveLoadException(
                    "JRC00003503", //$NON-NLS-1$
                    null, 
                    ioe);
        }       
        
        //Store the start position of the stored information
        archive.storeInt32(STREAM_VERSION);
        archive.storeInt64(streamStart); 
        archive.storeInt64(streamLength); 
        
        //Write the map of formula fields objects out so that they can be reinstated when loaded.
        archive.storeInt32(formulaValues.size());
        // Fields are written in map order, which load relies on to read the formula values in that
        // same order.
        for (FormulaFieldBase formulaField : formulaValues.keySet()) {
            fieldConstructorSaver.writeField(formulaField, archive);
        }
        
        //Write the map of constant fields out so that the fields can be restored when loaded.
        archive.storeInt32(constantValues.size());
        for (ConstantValueField field : constantValues.keySet()){
            fieldConstructorSaver.writeField(field, archive);
        }
        
        archive.endRecord();     
        
        //Now that we know the location of the data in the file we can set the file holder
        this.fileHolder = fileHolder;
        
        this.streamInfo = new BDPPmtStreamInfo(STREAM_VERSION, streamStart, streamLength);

        // Writes an empty trailing record; load expects it and skips its contents.
        archive.startRecord(3604, STREAM_VERSION, 0);
        archive.endRecord();
    }

    /**
     * Read in the given stream and fill in the map of formula values based on the
     * values stored in the stream.
     * 
     * @param fileHolder
     * @param streamStart
     * @throws IOException 
     */
    private void loadFormulaValues(
            BDPPmtFileHolder fileHolder, 
            long streamStart) throws IOException {

        //Load the formula values.
        if (formulaValues.size() > 0) {             
            //Get the buffer for reading.
            InputStream in = StreamBuilder.openPmtStream(fileHolder, streamStart, createStreamOptions());
            try {
                                   
            //Iterate over the values that are set in the formula values map. 
            Iterator<FormulaFieldBase> keyIt = formulaValues.keySet().iterator();
            while (keyIt.hasNext()) {
                FormulaFieldBase key = keyIt.next();
                
                //Create the value with the correct format
                CrystalValue value = null;
                if (key.getFormulaType() == FormulaType.gridPlaceholderFormula) {
                    //Do not bother trying to read grid placeholder record since they
                    //were not written out.
                    value = null;
                    formulaValues.put(key, value);
                    continue;
                } else {
                    value = CrystalValue.LoadFromStream(key.getValueType(), in);
                }

                //Save the value into the map.
                formulaValues.put(key, value);
            }
            } finally {
                in.close();
            }
        }
    }
    
    public void load(
            BDPPmtFileHolder fileHolder,
            ITslvInputRecordArchive archive,
            IFieldSerializer fieldConstructorStore
            ) throws SaveLoadException {
        archive.loadNextRecord(3603, STREAM_VERSION, 3601);

        //Load stream start offset information
        int streamVersion = archive.loadInt32();
        long streamStart = archive.loadInt64();
        long streamLength = archive.loadInt64();
        
        //Load formula fields
        int numberOfFormulaFields = archive.loadInt32();
        for (int i = 0; i < numberOfFormulaFields; i++) {
            Field field = fieldConstructorStore.readField(archive);
            if (field instanceof FormulaFieldBase) {
                // Values start as null and are filled from the stream after all fields are known.
                formulaValues.put((FormulaFieldBase)field, null);                
            } else {
                throw new SaveLoadException(
                        "JRC00003504", //$NON-NLS-1$
                        null, 
                        SavedDataResources.getFactory(), 
                        "FieldIsNotInFormulaRecords"); //$NON-NLS-1$                
            }
        }
        
        //Load values fields.
        int numConstantFields = archive.loadInt32();
        for (int i = 0; i < numConstantFields; i++) {
            Field field = fieldConstructorStore.readField(archive);
            if (field instanceof ConstantValueField) {
                ConstantValueField cvField = (ConstantValueField)field;
                CrystalValue value = cvField.getConstantValue();
                // Group condition names are not saved, so restored constants get an empty list.
                List groupConditionFieldNames = Collections.emptyList();
                constantValues.put(cvField, new Pair(value, groupConditionFieldNames));                
            } else {
                throw new SaveLoadException(
                        "JRC00003505", //$NON-NLS-1$
                        null, 
                        SavedDataResources.getFactory(), 
                        "FieldIsNotConstantValueField"); //$NON-NLS-1$                
            }
        }
            
        //Ignore remaining (unrecognized) data in this archive record.
        archive.skipRestOfRecord();

        //Read formula values from the stream inside the BDPPmt file.            
        try {
            // The version is checked only after the field lists are read, so the archive stays
            // positioned past this record on failure.
            if (streamVersion != STREAM_VERSION) {
                throw new SaveLoadException(
                        "JRC00003506", //$NON-NLS-1$
                        null, 
                        SavedDataResources.getFactory(), 
                        "UnknownCRStream"); //$NON-NLS-1$                
            }
            
            loadFormulaValues(fileHolder, streamStart);
                        
        } catch (IOException ioe) {
            throw new SaveLoadException(
                    "JRC00003507", //$NON-NLS-1$
                    null, 
                    SavedDataResources.getFactory(), 
                    "FailedToReadConstantFormulaValues", //$NON-NLS-1$
                    ioe);
        }
        
        //Store the new file holder and stream information since we have new data.
        this.fileHolder = fileHolder;
        // Records where the values came from so an unchanged record can be saved by copying the
        // stream.
        this.streamInfo = new BDPPmtStreamInfo(streamVersion, streamStart, streamLength);
        
        archive.loadNextRecord(3604, STREAM_VERSION, 3601);
        archive.skipRestOfRecord();
    }

    /**
     * @see com.torvevia.reports.datainterface.dataset.IDebugRow#getFields()
     */
    @Override
    public List<IField> getFields() {
        //Populate the list with the fields from both value maps.
        List<IField> fields = new ArrayList<IField>(formulaValues.size() + constantValues.size());
        fields.addAll(formulaValues.keySet());
        fields.addAll(constantValues.keySet());
        return fields;
    }
    
    //Save and load implementation
    
    /**
     * Methods to reset the stream state whenever formula values or 
     * constant values are reset.
     */
    private void resetStreamState() {
        //The existing stream is invalid.
        this.fileHolder = null;
        this.streamInfo = null;
    }
    
    /**
     * Reset all of the values in this record.
     */
    public void clearAll() {
        formulaValues.clear();
        // Clearing both maps also discards the stream location, since it no longer matches the
        // contents.
        constantValues.clear();
        
        //Reset the stream state now that the values have clear.
        resetStreamState();
    }
}

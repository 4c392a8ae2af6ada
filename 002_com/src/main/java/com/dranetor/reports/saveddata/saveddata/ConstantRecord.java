/*
 * Holds one row of values that stay fixed for a report run: results of formula fields and constant
 * fields with their value descriptions, served to the formula engine through getValue, getCurValue
 * and the other lookup methods. Formula results are set one at a time with
 * setConstantFormulaValue, while constants are read from the fields passed in. store writes the
 * formula results as a compressed, encrypted block into the target file and the field lists into a
 * separate stream, and load reads them back in the same order. currentFile and currentStreamInfo
 * remember where that block was last written or read, so an unchanged record is copied byte for
 * byte instead of rebuilt, and any change to the formula results clears them.
 */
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
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.B.D;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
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
import com.priterio.reportformulacomponent.FormulaType;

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

public class ConstantRecord implements IDebugRow, FormulaContext, NullVerifierContext, ValueDescriptionContext
{
    /**
     * Written as the first value of the stored header and compared on load; a mismatch makes load
     * fail with UnknownCRStream before any formula value is decrypted.
     */
    private static final int CONSTANTRECORD_STREAM_VERSION = 3072;

    /**
     * Formula results keyed by field, in the map's own order. The same order is used for the
     * encrypted block and for the stored field list, so store and load must iterate it
     * identically. After load, gridPlaceholderFormula entries hold null.
     */
    private Map<FormulaFieldBase, CrystalValue> formulaValues;
    /**
     * Constant fields mapped to their value and value descriptions. Both are read from the field
     * when it is added, and the descriptions are an empty list after load.
     */
    private Map<ConstantValueField, Pair<CrystalValue, List<String>>> constantValues;
    private final FormulaState globalFormulaState;
    private final ContextProcessingOptions options;
    /**
     * Location of the encrypted formula block as last stored or loaded. It is non-null only while
     * the formula results are unchanged since then, which lets store copy the bytes instead of
     * rebuilding them.
     */
    BDPPmtFileHolder currentFile;
    BDPPmtStreamInfo currentStreamInfo;

    /**
     * options and globalFormulaState must be non-null, otherwise InvalidParameterException is
     * thrown. A null constantValueFields list throws NullPointerException from the loop in
     * setConstantValueFields.
     */
    public ConstantRecord(ContextProcessingOptions options, List<ConstantValueField> constantValueFields, FormulaState globalFormulaState)
    {
        this.formulaValues = new OrderedFieldValueMap<FormulaFieldBase, CrystalValue>();
        this.constantValues = new GlobalOrderedFieldValueMap<ConstantValueField, Pair<CrystalValue,List<String>>>();

        this.currentFile = null;
        this.currentStreamInfo = null;

        if (options == null || globalFormulaState == null)
        {
            throw new InvalidParameterException();
        }

        this.options = options;

        setConstantValueFields(constantValueFields);

        this.globalFormulaState = globalFormulaState;
    }

    /**
     * Replaces all constants with the given fields, reading each field's value and descriptions
     * once, at call time. A later change on a field is not seen until this runs again.
     */
    public void setConstantValueFields(List<ConstantValueField> constantValueFields)
    {
        if (!this.constantValues.isEmpty())
        {
            this.constantValues.clear();
        }

        for (ConstantValueField field : constantValueFields)
        {
            CrystalValue value = field.getValue();
            List<String> valueDescriptions = field.getValueDescriptions();
            constantValues.put(field, new Pair<CrystalValue, List<String>>(value, valueDescriptions));
        }
    }

    /**
     * Formula fields are answered only from formulaValues, and every other field only from
     * constantValues. A field absent from its map throws FieldFetchException. A field present with
     * a null value, as grid placeholders are after load, returns null, or the type's default when
     * the convert-other-nulls option is on.
     */
    public CrystalValue getValue(IField field) throws FieldFetchException
    {
        if ( field == null)
            throw new FieldFetchException("JRC00003494", (Throwable)null, SavedDataResources.getFactory(), "ConstantRecordExpectsFormulaField");

        CrystalValue value = null;

        //The ConstantRecord only provides Formula values, and constants
        if (field instanceof IFormulaField)
        {
            if (this.formulaValues.containsKey(field))
            {
                value = formulaValues.get(field);
            }
            else
            {
                throw new FieldFetchException("JRC00003495", (Throwable)null, SavedDataResources.getFactory(), "UnknownFormulaField", field.getFullName());
            }
        }
        else
        {
            if (this.constantValues.containsKey(field))
            {
                value = constantValues.get(field).first;
            }
            else
            {
                throw new FieldFetchException("JRC00003496", (Throwable)null, SavedDataResources.getFactory(), "UnknownField", field.getFullName());
            }
        }

        // Special handling for nulls :
        if (value == null && options.getConvertOtherNullsToDefaultOption() == true)
        {
            value = CrystalValue.GetDefaultValueForType(field.getBaseValueType());
        }

        return value;
    }

    /**
     * Adapts getValue for the formula engine, and the operand must also be an IField with a known
     * formula value type. SpecialCrystalValue.NOTPROVIDED is reported as null, and any other value
     * is cast to FormulaValue, so a stored value that is not a FormulaValue throws
     * ClassCastException.
     */
    public FormulaValue getCurValue(OperandField field) throws FormulaClientException
    {
        if (!(field instanceof IField))
        {
            throw new FormulaClientException("JRC00003497", (Throwable)null, SavedDataResources.getFactory(), "OperandFieldIsNotField", field);
        }

        if (field.getFormulaValueType() == FormulaValueType.unknown)
        {
            throw new FormulaClientException("JRC00003498", (Throwable)null, SavedDataResources.getFactory(), "UnknownFormulaValueType", field);
        }

        try
        {
            CrystalValue value = getValue((IField)field);

            if (value == SpecialCrystalValue.NOTPROVIDED)
            {
                return null;
            }
            else
            {
                return (FormulaValue)value;
            }

        }
        catch(CrystalRuntimeException e)
        {
            throw new FormulaClientException(null, e);
        }
    }

    /**
     * Only constant fields have value descriptions, so a formula field is refused with
     * UnknownFormulaField even when it is in formulaValues. After load the list is empty until
     * setConstantValueFields runs again.
     */
    public List<String> getCurValueDescriptions(OperandField field) throws FormulaClientException
    {
        if (!(field instanceof IField))
        {
            throw new FormulaClientException("JRC00005341", (Throwable)null, SavedDataResources.getFactory(), "OperandFieldIsNotField", field);
        }

        if (field.getFormulaValueType() == FormulaValueType.unknown)
        {
            throw new FormulaClientException("JRC00005315", (Throwable)null, SavedDataResources.getFactory(), "UnknownFormulaValueType", field);
        }

        try
        {
            IField currentField = (IField)field;

            if (currentField instanceof IFormulaField)
            {
                throw new FieldFetchException("JRC00005316", (Throwable)null, SavedDataResources.getFactory(), "UnknownFormulaField", currentField.getFullName());
            }
            else
            {
                if (!this.constantValues.containsKey(currentField))
                {
                    throw new FieldFetchException("JRC00005317", (Throwable)null, SavedDataResources.getFactory(), "UnknownField", currentField.getFullName());
                }
            }

            return this.constantValues.get(currentField).second;
        }
        catch (CrystalRuntimeException e)
        {
            throw new FormulaClientException(null, e);
        }

    }

    /**
     * Treats both null and NOTPROVIDED as null. The check runs after getValue's default
     * substitution, so with the convert-other-nulls option on, a stored null is reported non-null
     * whenever the type's default is non-null.
     */
    public boolean isCurValueNull(OperandField field) throws FormulaClientException
    {
        if (!(field instanceof IField))
        {
            throw new FormulaClientException("JRC00003500", (Throwable)null, SavedDataResources.getFactory(), "OperandFieldIsNotField", field);
        }

        try
        {
            CrystalValue value = getValue((IField)field);

            return ((value == null) || (value == SpecialCrystalValue.NOTPROVIDED) ? true : false);
        }
        catch (CrystalRuntimeException e)
        {
            throw new FormulaClientException(null, e);
        }


    }

    /**
     * Ignores the operand and answers from the single convert-other-nulls option, the same one
     * getValue uses for its substitution.
     */
    public boolean treatNullAsNonNull(OperandField oField)
    {
        return this.options.getConvertOtherNullsToDefaultOption();
    }
    public FormulaState getGlobalFormulaState() {
        return this.globalFormulaState;
    }

    /**
     * This context provides no current date-time, so any formula that asks for it gets
     * UnsupportedOperationException.
     */
    public DateTimeValue getDateTime()
    {
        throw new UnsupportedOperationException();
    }

    public Locale getLocale() {
        return options.getLocale();
    }

    public StringComparisonMethod getStringComparisonMethod()
    {
        return options.getStringComparisonMethod();
    }

    /**
     * Adds the field if absent. Any new or changed formula result invalidates the remembered file
     * block, so the next store rebuilds it instead of copying stale bytes.
     */
    public void setConstantFormulaValue(FormulaFieldBase field, CrystalValue value)
    {
        clearCurrentFileInfo();
        this.formulaValues.put(field, value);
    }

    /**
     * Derives the IV from data that load can rebuild before decrypting: the formula count, then
     * the first field's base value type, evaluation type and text length, each as a 32-bit int.
     * For example, 3 formulas whose first field has text length 12 give the ints 3, valueType,
     * evalType, 12. The map must be non-empty, as both callers check, because iterator().next()
     * throws NoSuchElementException on an empty map.
     */
    private byte[] getEncryptionIV()
    {
        // generate an IV that can vary if the data (number of formulas) varies.
        int numValues = this.formulaValues.size();
        FormulaFieldBase field = (FormulaFieldBase) this.formulaValues.keySet().iterator().next();
        int valueType = field.getBaseValueType().value();
        int evalType = field.getEvaluationType().value();
        int txtLen = field.getText().length();

        ByteBuffer buff = ByteBuffer.allocate(16);  // 4 32-bit numbers
        buff.putInt(numValues);
        buff.putInt(valueType);
        buff.putInt(evalType);
        buff.putInt(txtLen);
        return buff.array();
    }

    /**
     * Store and load both build their options here, so writing and reading use the same settings.
     * Because the IV is recomputed from current state, load must first fill formulaValues with the
     * same fields in the same order.
     */
    private StreamBuilder.StreamOptions getStreamOptions()
    {
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.isCompressed = true;
        options.encryptionInfo.E = true;
        options.encryptionInfo.F = D.L;
        options.encryptionInfo.B = getEncryptionIV();
        return options;
    }

    /**
     * Serialises each formula result with its full value type into cryptFileStream in map order,
     * then has StreamBuilder write the whole buffer to file with the stream options. With no
     * formulas nothing is written, so store records a length of zero.
     */
    private void storeEncryptedValues(RandomAccessStorage file, TempOutputStream cryptFileStream) throws IOException
    {
        if (this.formulaValues.size() > 0)
        {
            Iterator itFormulaValues = this.formulaValues.keySet().iterator();
            while (itFormulaValues.hasNext())
            {
                Field field = (FormulaFieldBase)itFormulaValues.next();

                // Placeholder results are not persisted. loadEncryptedValues skips the same fields
                // and sets them to null, which keeps reads aligned with writes.
                if( field instanceof FormulaFieldBase && ((FormulaFieldBase)field).getFormulaType() == FormulaType.gridPlaceholderFormula )
                {
                    continue;
                }

                CrystalValue fieldData = this.formulaValues.get(field);
                CrystalValue.StoreToStream(fieldData, field.getFullValueType(), cryptFileStream);
            }


            StreamBuilder.saveToStream(cryptFileStream, getStreamOptions(), file);
        }
    }

    /**
     * Writes the formula block to newFile first, then the header to stream: version, block offset
     * and length, then formula and constant fields by serializer index. The block is copied from
     * the last stored or loaded file when nothing changed, and encrypted afresh otherwise.
     * Afterwards newFile becomes the remembered source, so a second store with no changes in
     * between is a plain copy.
     */
    public void store(BDPPmtFileHolder newFile, V stream, IFieldSerializer fieldSerializer) throws SaveLoadException
    {
        stream.A(3603, CONSTANTRECORD_STREAM_VERSION, 4);

        long formulaStartPosition = -1;
        long formulaLength = -1;

        try
        {
            // The offset is taken before anything is written, so the length computed later covers
            // only this record's block.
            formulaStartPosition = newFile.getFile().getFilePointer();

            if (currentFile != null)
            {
                formulaLength = currentStreamInfo.getLength();

                currentFile.getFile().seek(currentStreamInfo.getOffset());

                long copied = DataPump.pump(
                    DataPump.createSource(currentFile.getFile()),
                    DataPump.createSink(newFile.getFile()),
                    formulaLength);

                // A short copy means the old file ended before offset plus length, and the record
                // is not written in that case.
                if (copied < formulaLength)
                {
                    throw new SaveLoadException("JRC00003502", null, SavedDataResources.getFactory(), "FailedToCopyStream");
                }
            }
            else
            {
                TempOutputStream cryptFileStream = new TempOutputStream();
                storeEncryptedValues(newFile.getFile(), cryptFileStream);
                cryptFileStream.close();


                // Length is how far the file pointer advanced. For example, a start of 1000 and an
                // end of 1240 give 240, and the length is 0 when there were no formulas.
                formulaLength = newFile.getFile().getFilePointer() - formulaStartPosition;
            }
        }
        catch (IOException e)
        {
            throw new SaveLoadException("JRC00003503", null, e);
        }


        stream.storeInt32(CONSTANTRECORD_STREAM_VERSION);
        stream.storeInt64(formulaStartPosition);
        stream.storeInt64(formulaLength);

        // The formula field list includes grid placeholders even though their values are absent
        // from the block, so load can recreate every key.
        stream.storeInt32(this.formulaValues.size());
        Iterator itFormulaValues = this.formulaValues.keySet().iterator();
        while (itFormulaValues.hasNext())
        {
            Field field = (Field)itFormulaValues.next();
            fieldSerializer.storeFieldByIndex(field, stream);
        }

        stream.storeInt32(this.constantValues.size());
        Iterator itConstantValues = this.constantValues.keySet().iterator();
        while (itConstantValues.hasNext())
        {
            Field field = (Field)itConstantValues.next();
            fieldSerializer.storeFieldByIndex(field, stream);
        }

        stream.A();

        // The block's new location is remembered only after the header has been fully written.
        currentFile = newFile;
        currentStreamInfo = new BDPPmtStreamInfo(CONSTANTRECORD_STREAM_VERSION, formulaStartPosition, formulaLength);

        stream.A(3604, CONSTANTRECORD_STREAM_VERSION, 0);
        stream.A();
    }

    /**
     * Reads one value per formula field, in map order, from the decrypted stream at offset. This
     * requires formulaValues to already hold exactly the keys that store wrote. The stream is
     * closed even when a read fails.
     */
    private void loadEncryptedValues(BDPPmtFileHolder file, long offset) throws IOException
    {
        if (this.formulaValues.size() > 0)
        {

            InputStream is = StreamBuilder.getStream(file, offset, getStreamOptions());
            try
            {
            Iterator itFields = this.formulaValues.keySet().iterator();
            while (itFields.hasNext())
            {
                FormulaFieldBase field = (FormulaFieldBase) itFields.next();

                if( field.getFormulaType() == FormulaType.gridPlaceholderFormula )
                {
                    this.formulaValues.put(field, null);
                    continue;
                }

                CrystalValue val = CrystalValue.LoadFromStream( field.getFullValueType(), is );
                this.formulaValues.put(field, val);
            }
            }
            finally
            {
                is.close();
            }
        }
    }

    /**
     * Rebuilds the record in the order store wrote it: header values, then formula fields added
     * with null values, then constant fields whose values come from the field objects with empty
     * descriptions. The formula values are decrypted only after all field keys exist, because both
     * the IV and the read loop depend on them. A field of the wrong kind aborts with
     * SaveLoadException.
     */
    public void load(BDPPmtFileHolder file, L stream, IFieldSerializer fieldSerializer) throws SaveLoadException
    {
        stream.A(3603, CONSTANTRECORD_STREAM_VERSION, 3601);

        int constantRecordStreamVersion = stream.loadInt32();
        long formulaStart = stream.loadInt64();
        long formulaLength = stream.loadInt64();

        int numOfFormulaValues = stream.loadInt32();
        for (int i = 0; i < numOfFormulaValues; i++)
        {
            Field loadedField = fieldSerializer.loadFieldByIndex(stream);
            if (!(loadedField instanceof FormulaFieldBase))
            {
                throw new SaveLoadException("JRC00003504", (Throwable)null, SavedDataResources.getFactory(), "FieldIsNotInFormulaRecords");
            }
            this.formulaValues.put((FormulaFieldBase)loadedField, null);
        }

        int numOfConstantValues = stream.loadInt32();
        for (int i = 0; i < numOfConstantValues; i++)
        {
            Field loadedField = fieldSerializer.loadFieldByIndex(stream);
            if (!(loadedField instanceof ConstantValueField))
            {
                throw new SaveLoadException("JRC00003505", (Throwable)null, SavedDataResources.getFactory(), "FieldIsNotConstantValueField");
            }
            ConstantValueField field = (ConstantValueField)loadedField;
            CrystalValue value = field.getValue();
            List<String> description = Collections.emptyList();
            this.constantValues.put(field, new Pair<CrystalValue, List<String>>(value, description));
        }

        stream.A();

        try
        {
            // The version is checked only after all header values and field lists have been read.
            if (constantRecordStreamVersion != CONSTANTRECORD_STREAM_VERSION)
            {
                throw new SaveLoadException("JRC00003506", (Throwable)null, SavedDataResources.getFactory(), "UnknownCRStream");
            }
            loadEncryptedValues(file, formulaStart);
        }
        catch (IOException e)
        {
            throw new SaveLoadException("JRC00003507", (Throwable)null, SavedDataResources.getFactory(), "FailedToReadConstantFormulaValues", e);
        }

        // The block location is remembered so a later store can copy it without re-encrypting.
        this.currentFile = file;
        this.currentStreamInfo = new BDPPmtStreamInfo(constantRecordStreamVersion, formulaStart, formulaLength);

        stream.A(3604, CONSTANTRECORD_STREAM_VERSION, 3601);
        stream.A();
    }

    /**
     * Returns a new list with formula fields first, then constant fields, each in its map's order.
     */
    public List<IField> getColumns()
    {
        List<IField> columns = new ArrayList<IField>(this.formulaValues.size() + this.constantValues.size());
        columns.addAll(this.formulaValues.keySet());
        columns.addAll(this.constantValues.keySet());
        return columns;
    }

    private void clearCurrentFileInfo()
    {
        this.currentFile = null;
        this.currentStreamInfo = null;
    }

    /**
     * Clears both maps and the remembered file; setConstantValueFields and setConstantFormulaValue
     * can refill the record afterwards.
     */
    public void dispose()
    {
        formulaValues.clear();
        constantValues.clear();
        clearCurrentFileInfo();
    }
}

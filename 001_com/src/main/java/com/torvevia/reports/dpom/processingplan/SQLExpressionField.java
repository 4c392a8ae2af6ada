/*
 * Describes a field whose value comes from an SQL expression text, adding that text to the common
 * Field data and requiring it to be non-null. It is written as its own tagged record that wraps
 * the base field's data followed by the text. Loading fills a blank instance through the private
 * constructor and then applies the same validation as the public constructor.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

public final class SQLExpressionField extends Field implements ISQLExpressionField {

    public SQLExpressionField(String key, String name, String sqlText, String uniqueName, ValueType valueType, int length) throws DataProcessingException {
        super(key, name, uniqueName, valueType, length);
        this.sqlText = sqlText;
        // Runs only after sqlText is assigned, since validate rejects a null text.
        validate();
    }

    private SQLExpressionField() {

    }

    @Override
    public FieldDefinitionType getDefinitionType() {
        return FieldDefinitionType.SQL_EXPRESSION;
    }

    @Override
    void validate() throws DataProcessingException {
        // Base checks run first, so a field that fails them never reaches the text check.
        super.validate();
        if (this.sqlText == null) {
            throw new DataProcessingException("JRC00003390", null, DataProcessingResources.getFactory(), "SQLExpressionTextIsInvalid");
        }
    }

    /**
     * Always true for this field kind.
     */
    public boolean isRecurring() {
        return true;
    }

    public String getSqlText() {
        return sqlText;
    }

    /**
     * Returns the same text as getSqlText.
     */
    public String getSQLExpression() {
        return sqlText;
    }

    @Override
    void saveRecord(ITslvOutputRecordArchive archive) throws SaveLoadException {
        // The base data sits inside this record, before the text; loadRecord reads them in the
        // same order.
        archive.startRecord(13, 3072, 4);
        super.saveRecord(archive);
        archive.storeString(sqlText);
        archive.endRecord();
    }

    public static SQLExpressionField load(ITslvInputRecordArchive archive) throws SaveLoadException {
        SQLExpressionField field = new SQLExpressionField();
        field.loadRecord(archive);
        return field;
    }

    @Override
    void loadRecord(ITslvInputRecordArchive archive) throws SaveLoadException {
        archive.loadNextRecord(13, 3072, 6);
        super.loadRecord(archive);
        this.sqlText = archive.loadString();
        archive.skipRestOfRecord();
        try {
            // A null text read from the archive fails here and surfaces as SaveLoadException.
            validate();
        } catch (DataProcessingException e) {
            throw new SaveLoadException("JRC00003391", null, e);
        }
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed; the base hash is mixed with the hash of the SQL text.
        if (hashCache == 0) {
            int result = 31 * super.hashCode() + EqualsUtil.getHashCode(sqlText);
            hashCache = result;
        }
        return hashCache;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;
        if (super.equals(obj) == false)
            return false;

        final SQLExpressionField other = (SQLExpressionField) obj;

        return EqualsUtil.areEqual(this.sqlText, other.sqlText);

    }

    private String sqlText;
    private int hashCache = 0;
}

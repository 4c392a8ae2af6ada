/*
 * Shows links between fields as the four-column QELinks schema rowset, one row per link. getValue
 * picks the column by its 1-based position. Each end of a link is given by its field's full name,
 * and the operator and the join type are given as numbers.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.QueryEngineException;

public class Links
extends CollectionBase
implements ISupportSchemaRowset {
    @Override
    protected boolean isValid(Object object) {
        return object instanceof ILink;
    }

    @Override
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        SchemaRowsetInfo schemaRowsetInfo = new SchemaRowsetInfo();
        schemaRowsetInfo.name = "QELinks";
        schemaRowsetInfo.description = "";
        schemaRowsetInfo.columnNames.add("FromField");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("ToField");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("LinkOperator");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("JoinType");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        return schemaRowsetInfo;
    }

    @Override
    public CrystalValue getValue(Object object, int n, int n2) {
        if (object == null) {
            throw new NullPointerException();
        }
        try {
            ILink iLink = (ILink)object;
            CrystalAssert.assertTrue(n2 == 0);
            switch (n) {
                case 1: {
                    IField iField = iLink.getLeftField();
                    // A link end with no field gives a null cell.
                    return iField == null ? null : StringValue.fromString(iField.getFullName());
                }
                case 2: {
                    IField iField = iLink.getRightField();
                    return iField == null ? null : StringValue.fromString(iField.getFullName());
                }
                case 3: {
                    // The operator is reported by its numeric code.
                    return NumberValue.fromLong(iLink.getOperator().getCode());
                }
                case 4: {
                    // The join type's number comes from its getValue accessor, not from a code.
                    return NumberValue.fromLong(iLink.getJoinType().getValue());
                }
            }
            // This is reached only for a column outside 1 to 4.
            CrystalAssert.assertTrue(false);
            return null;
        }
        catch (QueryEngineException queryEngineException) {
            // Any QueryEngineException from the link becomes an assertion and a null cell.
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    @Override
    public int getValueCount(Object object) {
        return 1;
    }
}

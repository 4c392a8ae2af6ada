/*
 * Checks how JDBUtils.FillInFieldInfo turns JDBC column metadata into a FieldInfo: a VARCHAR
 * passed 0 and 10 becomes a string of size 22 with attributes 2, the type name INT UNSIGNED makes
 * an INTEGER column int32u of size 4 with no attributes, and a DECIMAL passed 2 and 12 gets
 * precision 2.
 */
package com.torvevia.reports.jdbinterface.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.ValueType;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class JDBUtilsTest {

    @Test
    void columnMetadataGivesTypeSizeAndPrecision() {
        FieldInfo text = new FieldInfo();
        JDBUtils.FillInFieldInfo(text, null, Types.VARCHAR, "VARCHAR", 0, 10);
        assertEquals(ValueType.string, text.dataType);
        assertEquals(22, text.fieldSize);
        assertEquals(2, text.m_Attributes);

        FieldInfo amount = new FieldInfo();
        // The JDBC type is the same plain INTEGER, so the unsigned result comes from the type name
        // text.
        JDBUtils.FillInFieldInfo(amount, null, Types.INTEGER, "INT UNSIGNED", 0, 10);
        assertEquals(ValueType.int32u, amount.dataType);
        assertEquals(4, amount.fieldSize);
        assertEquals(0, amount.m_Attributes);

        FieldInfo price = new FieldInfo();
        JDBUtils.FillInFieldInfo(price, null, Types.DECIMAL, "DECIMAL", 2, 12);
        assertEquals(ValueType.decimal, price.dataType);
        assertEquals(2, price.m_Precision);
    }
}

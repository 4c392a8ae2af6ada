/*
 * Calls the private extractReferencedFields by reflection, with candidate field names and their
 * tables as parallel lists. "Id" appears only inside a literal whose doubled quote is an escaped
 * quote, so it must not count; "Amount" comes back qualified by its table as "Orders.Amount".
 * Renaming that method or changing its parameter types makes getDeclaredMethod throw at run time.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dranetor.reports.common.value.ValueType;

class ExpressionFieldTest
{
    @Test
    void aDoubledQuoteInsideALiteralKeepsTheLiteralOutOfTheFieldList() throws Exception
    {
        ExpressionField field = new ExpressionField(null, null, "'it''s Id' + Amount", "Label",
                                                    ValueType.string, 20, false);
        Method extract = ExpressionField.class.getDeclaredMethod("extractReferencedFields", List.class, List.class);
        extract.setAccessible(true);

        Object names = extract.invoke(field, Arrays.asList("Id", "Amount"), Arrays.asList("Orders", "Orders"));

        assertEquals(Arrays.asList("Orders.Amount"), names);
    }
}

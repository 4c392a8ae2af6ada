/*
 * Adds two number database fields to a GlobalOrderedFieldValueSet and checks that retainAll with a
 * list holding only the second removes the first, returns true for the change, and leaves the
 * second as the only element when the set is copied in iteration order.
 */
package com.torvevia.reports.dpom.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.ValueType;
import com.torvevia.reports.dpom.processingplan.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GlobalOrderedFieldValueSetTest
{
    @Test
    void retainAllRemovesTheFieldsNotKept() throws Exception
    {
        DatabaseField amount = new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", "", ValueType.number, 8);
        DatabaseField price = new DatabaseField("Orders", "Price", "Orders.Price", "{Orders.Price}", "", ValueType.number, 8);
        GlobalOrderedFieldValueSet<DatabaseField> set = new GlobalOrderedFieldValueSet<DatabaseField>();
        set.add(amount);
        set.add(price);
        // The result is true because Amount had to be removed; a call keeping everything would not
        // change the set.
        assertTrue(set.retainAll(List.of(price)));
        assertEquals(List.of(price), new ArrayList<DatabaseField>(set));
    }
}

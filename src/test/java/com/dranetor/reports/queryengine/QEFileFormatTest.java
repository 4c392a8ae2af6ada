/*
 * Drives QEFileFormat save paths against an archive that records calls, and checks the enum name
 * tables used when writing and reading. A dynamic proxy stands in for IOutputRecordArchive and
 * captures collection counts and record types. Each save runs through a SaveState built on a
 * Session. The objects being saved are registered with that state before saveCollection is called.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordType;

class QEFileFormatTest
{
    @Test
    void aPropertyMarkedNotSavedIsNeitherCountedNorWritten() throws Exception
    {
        // counts receives the second argument of each startCollection call, which is the number of
        // items the collection announces.
        final List<Integer> counts = new ArrayList<Integer>();
        final List<String> records = new ArrayList<String>();
        IOutputRecordArchive archive = (IOutputRecordArchive) Proxy.newProxyInstance(
                IOutputRecordArchive.class.getClassLoader(), new Class<?>[] {IOutputRecordArchive.class},
                (proxy, method, args) -> {
                    // Only PROPERTY records are noted, so records lists one name per property
                    // written and ignores any other record types.
                    if (method.getName().equals("startCollection"))
                        counts.add((Integer) args[1]);
                    else if (method.getName().equals("startRecord") && args[0] == QEFileFormat.PROPERTY)
                        records.add(((RecordType) args[0]).name);
                    // A proxy cannot return null for a primitive return type, so boolean methods
                    // answer false, int methods answer 0 and all others answer null.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                });
        Session s = new Session();
        SaveState state = new SaveState(s, true, archive);
        Property saved = new Property(s);
        saved.setName("Server");
        Property notSaved = new Property(s);
        notSaved.setName("Password");
        // NOT_SAVED marks the Password property to be left out of the saved collection.
        notSaved.setFlags(Property.NOT_SAVED);
        state.addObject(saved);
        state.addObject(notSaved);

        // Two properties are offered. Only Server should be announced and written, so the count is
        // 1 and exactly one Property record appears.
        QEFileFormat.saveCollection(Arrays.<IQEPersist>asList(saved, notSaved), state, QEFileFormat.PROPERTIES, true);

        assertEquals(Integer.valueOf(1), counts.get(0));
        assertEquals(Arrays.asList("Property"), records);
    }

    @Test
    void everyJoinTypeNameWrittenIsReadBackAsItsValue()
    {
        Session s = new Session();
        // Each join type's value is written as a name. Looking that name up in the reading map
        // must give back the same value, and the name doubles as the assertion message.
        java.util.Map<String, Integer> nameToValue = new EnumNameToValueMap(s).getNameToValue();
        for (java.util.Map.Entry<Integer, String> e : new EnumValueToNameMaps(s).getJoinTypeNames().entrySet())
            assertEquals(e.getKey(), nameToValue.get(e.getValue()), e.getValue());
    }

    @Test
    void aSavedSortFieldGetsAnIdForItsRecord() throws Exception
    {
        Session s = new Session();
        // No archive is given here. Saving a SortField must still register it, so getId returns a
        // non-zero id after save.
        SaveState state = new SaveState(s, true, null);
        SortField sortField = new SortField(s, null, true);

        sortField.save(state);

        assertNotEquals(0, state.getId(sortField));
    }
}

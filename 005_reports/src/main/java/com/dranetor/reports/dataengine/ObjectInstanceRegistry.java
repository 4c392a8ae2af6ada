/*
 * Pools object instances by the DataSource that owns their key, so that formatting a report object
 * at a cursor position can reuse an earlier instance with a matching key. getObjectInstance builds
 * a DataKey from the cursor and object. acquireInstance then searches the pools of the key's
 * source and its root, and creates and registers an instance when none matches. Other methods
 * invalidate, activate, prune, move or drop whole pools as DataSources change. writeInstances
 * reads a flag from the report stream, and when it is set, loads saved instances from a separate
 * stream into the pools.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.stream.RecordStream;
import com.dranetor.reports.common.stream.StreamException;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.common.storage.StreamFactory;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.IntegerValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FallbackValue;
import com.dranetor.reports.reportdefinition.FieldList;
import com.dranetor.reports.reportdefinition.FieldListObject;
import com.dranetor.reports.reportdefinition.FieldReportObject;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportField;
import com.dranetor.reports.reportdefinition.ReportInfo;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SummaryObject;
import com.dranetor.reports.totaller.CellFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ObjectInstanceRegistry // tracks ObjectInstances
{
    /**
     * Each list keeps its instances in registration order, and findMatching returns the earliest
     * match.
     */
    private final Map instancesByKey = new HashMap(); // Map<DataSource, ArrayList<ObjectInstance>>

    public ObjectInstance getObjectInstance(RecordCursor record, ReportObject objectFormat) throws DataEngineException
    {
        // get (and perhaps create) the DataKey to identify this object
        DataKey key = createCriteria(record, objectFormat);
        return acquireInstance(key);
    }

    /**
     * Finds old object instance for the given key, or creates one.
     */
    ObjectInstance acquireInstance(DataKey key)
    {
        // Find existing instances to compare to the new one:
        ObjectInstance bestMatch = null;
        // Both the source's own pool and its root's pool are fetched; if the source is its own
        // root, both lookups return the same list.
        DataSource source = key.getOwner();
        ArrayList mather = (ArrayList)instancesByKey.get(source);
        ArrayList master = (ArrayList)instancesByKey.get(source.getRoot());

        // mustMatchMaster is true when instances are registered for the
        // key's DataSource or for its root
        boolean mustMatchMaster =
            ((mather != null) || (master != null));
        
        // subreportIsResumable is true when a keyed DataSource with the
        // same root has registered instances
        boolean subreportIsResumable = false;
        // The scan stops at the first registered DataSource that shares the source's root and is
        // keyed.
        Iterator iterator = instancesByKey.keySet().iterator();
        while (iterator.hasNext() && !subreportIsResumable)
        {
            DataSource keyedRoot = (DataSource)iterator.next();
            subreportIsResumable =
                keyedRoot.getRoot() == source.getRoot() && keyedRoot.isKeyed();
        }

        if (mustMatchMaster || subreportIsResumable)
        {
            // a keyed DataSource sharing the root may hold a matching instance
            if (subreportIsResumable && (master != null))
            {
                bestMatch = findMatching(key, master);
            }
            if ((bestMatch == null) && mustMatchMaster &&
                (mather != null))
            {
                bestMatch = findMatching(key, mather);
            }
        }
        
        if (bestMatch == null)
        {
            bestMatch = createInstance(key);
        }
        // Reused and newly created instances alike are activated before being handed out.
        bestMatch.activate();
        return bestMatch;
    }

    void register(ObjectInstance instance)
    {
        // instances whose key has no owner are not registered
        DataKey key = instance.getKey();
        DataSource mather = key.getOwner();
        if (mather == null)
        {
            return;
        }

        // Pools are created on first use, and duplicates are not checked, so registering one
        // instance twice lists it twice.
        ArrayList pool = (ArrayList)instancesByKey.get(mather);
        if (pool != null)
        {
            pool.add(instance);
        }
        else
        {
            pool = new ArrayList();
            pool.add(instance);
            instancesByKey.put(mather, pool);
        }

    }

    /**
     * Removes, from every pool, each instance whose key refers to this same ReportObject by
     * identity; pools left empty stay in the map.
     */
    public void removeByDefinition(ReportObject definition, boolean includeActive)
    {
        ArrayList pool = null;
        Iterator iterator = instancesByKey.values().iterator();
        while (iterator.hasNext())
        {
            pool = (ArrayList)iterator.next();
            if (pool != null)
            {
                int n = pool.size();
                // Walking backwards keeps the remaining indexes valid as pool.remove(a) shifts
                // later elements down.
                for (int a = n-1; a >= 0; a--)
                {
                    ObjectInstance instance = (ObjectInstance)pool.get(a);
                    if (instance.getKey().getSectionFormat() == definition)
                    {
                        pool.remove(a);
                    }
                }
            }
            else
            {
                Assertions.check(false);
            }
        }
    }
    
    public void touchDefinition(ReportObject definition, boolean includeActive)
    {
        
    }

    /**
     * Removes all instances for a particular DataSource 
     * 
     * @param mather - the DataSource to remove all instances for.
     */
    void removeKey(DataSource mather)
    {
        if (instancesByKey.containsKey(mather))
        {
            instancesByKey.remove(mather);
        }
    }

    void clear()
    {
        instancesByKey.clear();
    }

    /**
     * Invalidates every instance pooled under this DataSource but leaves them registered; a source
     * with no pool is ignored.
     */
    void refreshKey(DataSource mister)
    {
        ArrayList pool = (ArrayList)instancesByKey.get(mister);
        if (pool != null)
        {
            int n = pool.size();
            for (int a = 0; a < n; a++)
            {
                ObjectInstance instance = (ObjectInstance)pool.get(a);
                instance.invalidate();
            }
        }
    }
    
    
    /**
     * Removes ObjectInstances for a DataSource
     * @param mather - the DataSource to remove instances for.
     * @param includeActive - if false, all instances are removed; if true, only
     *        those whose count is below their limit
     */
    void pruneKey(DataSource mather, boolean includeActive)
    {
        ArrayList pool = (ArrayList)instancesByKey.get(mather);
        if (pool == null)
        {
            return;
        }
            
        // With includeActive false every instance is removed. With true, an instance with count 2
        // and limit 5 is removed, while count 5 and limit 5 stays. Walking backwards keeps indexes
        // valid during removal.
        for (int i = pool.size()-1; i >= 0; i--)
        {
            ObjectInstance instance =
                (ObjectInstance)pool.get(i);
            if (!includeActive || (instance.getCount() < instance.getLimit()))
            {
                pool.remove(i);
            }
        }
        // An emptied pool is dropped, so acquireInstance then finds no entry for this source.
        if (pool.size() == 0)
        {
            instancesByKey.remove(mather);
        }
    }

    /**
     *  Change the key value for the instances.
     */
    void rekey(DataSource old, DataSource mister)
    {
        // Moves each instance from the old keyed source's pool to mister: the key's owner is
        // rewritten, the instance is registered and activated under the new owner, and then it is
        // removed from the old pool.
        Assertions.check(old.isKeyed());
        Assertions.check(mister != null);
        ArrayList pool = (ArrayList)instancesByKey.get(old);
        if (pool == null)
        {
            return;
        }
        for (int i = pool.size() -1; i >= 0; i--)
        {
            ObjectInstance instance =
                (ObjectInstance)pool.get(i);
            DataKey key = instance.getKey();
            Assertions.check(key.getOwner() == old);
            // register files the instance under key.getOwner(), so the owner must be changed
            // before registering.
            key.setOwner(mister);
            register(instance);
            instance.activate();
            pool.remove(i);
        }
        if (pool.size() == 0)
        {
            instancesByKey.remove(old);
        }
    }
    
    /**
     * Activates every instance pooled under this DataSource; a source with no pool is ignored.
     */
    void activateKey(DataSource mister)
    {
        ArrayList pool = (ArrayList)instancesByKey.get(mister);
        if (pool == null)
        {
            return;
        }
        for (int i = pool.size() -1; i >= 0; i--)
        {
            ObjectInstance instance = (ObjectInstance)pool.get(i);
            instance.activate();
        }
    }

    /**
     * Returns the first instance in pool order whose key satisfies key.matches, with the new key
     * as receiver, or null if none does.
     */
    private ObjectInstance findMatching(DataKey key, ArrayList pool)
    {
        ObjectInstance bestMatch = null;
        for (int a = 0; a < pool.size(); a++)
        {
            ObjectInstance instance = (ObjectInstance)pool.get(a);
            if (key.matches(instance.getKey()))
            {
                bestMatch = instance;
                break;
            }
        }
        return bestMatch;
    }


    // subordinate operations
    private ObjectInstance createInstance(DataKey key)
    {
        // Only a FieldReportObject among FieldListObjects, or a SummaryObject, gets an instance;
        // any other format asserts and returns null.
        ObjectInstance instance = null;
        ReportObject objectFormat = key.getSectionFormat();

        // start with a generic instance
        if (objectFormat instanceof FieldListObject) // includes FieldReportObjects
        {
            FieldListObject fieldReport = (FieldListObject)objectFormat;
            FieldList fieldList = fieldReport.getFieldList();
            if (fieldReport instanceof FieldReportObject)
            {
                instance = new ChartTextBlock(fieldList);
            }
        }
        else if (objectFormat instanceof SummaryObject)
        {
             instance = new FormatContext();
        }

        if (instance == null)
        {
            Assertions.check(false);
            return null;
        }

        DataKey copy = (DataKey)key.clone();

        instance.setKey(key);
        // register reads the key's owner, so setKey must come first; a key with no owner leaves
        // the instance unregistered.
        register(instance);
        return instance;
    }

    public void writeInstances(RecordStream S, ReportInfo info, EncryptionKey key) throws ReportException
    {
        // The flag is read inside block 67, and block 68 is then opened and closed empty; these
        // block calls must follow the stream's layout in this order.
        S.beginBlock(67, 1793, 2);
        boolean hasInstances = S.readFlag();
        S.endBlock();

        // open the stream
        if (hasInstances)
        {
            loadInstances(info, key);
        }

        S.beginBlock(68, 1793, 2);
        S.endBlock();
    }

    // populates the registry of object instances from the instances stream
    private void loadInstances(ReportInfo info, EncryptionKey key) throws ReportException, StreamException
    {
        RecordStream S = null;
        try
        {
            // Saved instances live in their own stream of the report document, opened with the
            // caller's encryption key; failure to open it becomes a ReportException.
            S = StreamFactory.open(info.getDocument(),
                                   "ObjectInstancesStream 1l", 1792, key);
        }
        catch (IOException ioex)
        {
            throw new ReportException(DataEngineResources.getFactory(),
                                      "FailedToGetObjectInstancesStream", ioex);
        }

        try
        {
            readInstanceList(S, info);
        }
        finally
        {
            // The stream is closed whether or not reading succeeds.
            try
            {
                S.close();
            }
            catch (StreamException ex)
            {
                // close failures are ignored
            }
        }
    }

    private void readInstanceList(RecordStream S, ReportInfo info) throws ReportException
    {
        // The count is read in its own block before the instances. Each instance is then read and
        // registered, so instances whose key has no owner are read but not kept.
        S.beginBlock(78, 1793, 2);
        int count = S.readCount();
        S.endBlock();

        for (int a = 0; a < count; a++)
        {
            ObjectInstance obj = ObjectInstance.read(S, info);
            register(obj);
        }
        S.beginBlock(79, 1793, 2);
        S.endBlock();
    }
    
    /**
     * Creates a DataKey out of current and minimal values specific to the current cursor position
     * and the section being formatted
     */
    DataKey createCriteria(RecordCursor record, ReportObject objectFormat) throws DataEngineException
    {
        DataKey criteria = new DataKey();

        ArrayList indexes = new ArrayList(); // Integer
        ArrayList sections = new ArrayList(); // CrystalValue
        ArrayList extraValues = new ArrayList(); // StringValue

        // FieldListObject formats fill all three lists; SummaryObject formats fill only indexes,
        // leaving sections and extraValues empty.
        if (objectFormat instanceof FieldListObject)
        {
            try
            {
                collectFieldInfo(record, objectFormat, indexes,
                    sections, extraValues);
            }
            catch (FormatException ex)
            {
                throw new DataEngineException(ex);
            }
        }
        else if (objectFormat instanceof SummaryObject)
        {
            collectSummaryIds(record, objectFormat, indexes);
        }
        else
        {
            // unexpected object type
            Assertions.check(false);
            throw new DataEngineException(DataEngineResources.getFactory(),
             "UnexpectedDataEngineError");
        }

        // The cursor's engine becomes the key's owner, which decides the pool the instance is
        // registered under.
        DataSource owner = record.getEngine();
        criteria.setSectionFormat(objectFormat);
        criteria.setIndexes(indexes);
        criteria.setSections(sections);
        criteria.setExtraValues(extraValues);
        criteria.setOwner(owner);
        return criteria;
    }

    void collectSummaryIds(RecordCursor record, ReportObject objectFormat, ArrayList indexes) throws DataEngineException
    {
        // The summary cell is looked up by the object's summary id and the cursor's current
        // position, and the value returned by setWrap(false) becomes the single index.
        int id = ((SummaryObject)objectFormat).getSummaryId();
        int pos = record.getCurrentPosition();

        CellFormat summaryCell = record.getEngine().getSummary(id, pos);

        if (summaryCell == null)
        {
            Assertions.check(false);
            throw new DataEngineException(DataEngineResources.getFactory(),
             "UnexpectedDataEngineError");
        }

        id = summaryCell.setWrap(false);
        indexes.add(new Integer(id));
    }
    
    
    void collectFieldInfo(RecordCursor record, ReportObject objectFormat,
            ArrayList indexes, ArrayList sections,
            ArrayList extraValues) throws FormatException
    {
        FieldList fieldList = ((FieldListObject)objectFormat).getFieldList();

        FallbackValue fallback;
        CrystalValue value;
        StringValue strval;
        CellValue cellvalue;
        FormulaUtil formula;
        ReportField field;
        
        ReportDefinition rep = objectFormat.getReportDefinition();
        // The loop bound comes from fieldList, but each field is fetched from the report
        // definition by the same position, so entry a of both must correspond.
        for (int a = 0, n = fieldList.getCount(); a < n; a++)
        {
            field = rep.getFieldRef(a).asField();
 
            formula = field.getFormula();
            cellvalue = field.getCell();
            
            // A linked field with a formula adds the formula's current IntegerValue id, or nothing
            // when that value is null, so indexes can end up shorter than the field count.
            if ((formula != null) && (field.isLinked()))
            {
                IntegerValue val2 = (IntegerValue)record.getCurrentValue(formula);
                if (val2 != null)
                {                    
                    indexes.add(new Integer(val2.getId()));
                }
            }
            else
            {
                // fixed index for fields without a linked formula
                indexes.add(new Integer(200));
            }

            // A missing current value still adds an entry (StringValue.empty), keeping sections
            // one entry per field.
            value = record.getCurrentValue(cellvalue);
            if (value != null)
            {
                toStringValue(value);
                sections.add(value);
            }
            else
            {
                sections.add(StringValue.empty);
            }

            fallback = field.getFallback();
            FormulaUtil df = field.getDefaultFormula();
            // The default formula is used only when one exists, the cursor is not at the first
            // record of its group and the field is not optional; otherwise the fallback's current
            // value is used.
            if ((df != null) && !record.isFirstInGroup() && !field.isOptional())
            {

            	value = record.getCurrentValue(df);
            }
            else
            {
            	value = record.getCurrentValue(fallback);
            }
            // A null value from either branch becomes an empty string, so extraValues also has one
            // entry per field.
            strval = toStringValue(value);
            extraValues.add(strval);
        }
    }

    /**
     * Strings pass through unchanged, null becomes StringValue.empty, and any other value is
     * converted through its toString text.
     */
    StringValue toStringValue(CrystalValue val)
    {
        StringValue strval = StringValue.empty;

         if (val != null)
         {
             if (val instanceof StringValue)
             {
                 strval = (StringValue)val;
             }
             else
             {
                 strval = StringValue.fromString(val.toString());
             }
         }

         return strval;
    }
}

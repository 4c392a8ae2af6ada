/*
 * Keeps data element instances for charts, cross-tabs and OLAP grids, grouped by grid source, so
 * that a report object evaluated again in the same lookup context reuses its element. getInstance
 * builds a ReportObjectKey from the page formula context through createContext and the collect
 * helpers, then acquireInstance searches the lists for the key's grid source and its link head
 * before creating and registering a new element. Each element is filed in one shared map under its
 * owner key's grid source, and the remove, rekey and refresh methods edit that map in place.
 * readState expects exactly the record layout that writeState produces, with the elements
 * themselves held in a separate encrypted stream.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.storage.StreamFactory;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.CrossTabSpec;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.FieldSourceKind;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportElementBase2;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.totaller.Totaller;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ObjectInstanceCache
{
    // Maps each grid source to its list of data element instances.
    private final Map instances;
    /**
     * Used only by toStringValue for double-typed values, always giving two decimals, e.g. 2
     * becomes "2.00" and 3.14159 becomes "3.14".
     */
    DecimalFormat decimalFormat=new DecimalFormat("0.00");
    /**
     * The map starts empty; lists appear only through register.
     */
    public ObjectInstanceCache() {
        this.instances = new HashMap();
    }
    
    
    /**
     * Return an instance of a report data source.
     * @param seCntxt        A record cursor context.
     * @param options          The options object for which the cursor is to be fetched.
     *
     * @return A DataElement instance.
     *
     * @throws DataEngineException If data engine fails.
     */
    public DataElement getInstance(final PageFormulaContext seCntxt, final ReportObject options) throws DataEngineException {

        // The key holds the options object, the collected keys, items and values, and the
        // context's grid source; acquireInstance uses it both for matching and as the owner of any
        // new element.
        final ReportObjectKey key = createContext(seCntxt, options);
        return acquireInstance(key);
    }

    /**
     * Searches the grid source's own list and the list of its link head, reuses the first element
     * whose owner key matches, and otherwise creates and registers a new one; refreshIndex is
     * called on the returned element in every path.
     */
    DataElement acquireInstance(final ReportObjectKey key) {

        DataElement inst = null;
        final GridSource ctnt = (GridSource)key.getDefinition();

        // Get the content data's instance list.
        final ArrayList cdlist = (ArrayList)this.instances.get(ctnt);
        // The link head's list lets grid sources that share a head also share elements.
        final ArrayList dalist = (ArrayList)this.instances.get(ctnt.getLinkHead());

        final boolean cdPresent = ((cdlist != null) || (dalist != null));

        // Becomes true as soon as any cached grid source shares this key's link head and has a
        // data link; the loop condition stops at that first hit.
        boolean nonDlGroup = false;
        for (Iterator iter = this.instances.keySet().iterator(); 
             iter.hasNext() && !nonDlGroup; ) {
            final GridSource tmp = (GridSource)iter.next();
            nonDlGroup = 
                (tmp.getLinkHead() == ctnt.getLinkHead()) && 
                tmp.hasDataLink();
        }

        // With neither list present and no linked source in the same head group nothing can match,
        // so the search is skipped.
        if (!cdPresent && !nonDlGroup) {
            inst = createInstance(key);
            inst.refreshIndex();     // Initialize.
            return inst;
        }

        // The head's list is consulted only when a linked source shares the head; matching uses
        // ReportObjectKey.sameAs.
        if (nonDlGroup && (dalist != null)) {
            // If there is an instance for the head group, reuse it.
            inst = findMatching(key, dalist);
        }

        // Falls back to the grid source's own list when the head list was not searched or gave no
        // match.
        if (inst == null && cdPresent && (cdlist != null)) {

            // Well, try the content data's instance list.
            inst = findMatching(key, cdlist);
        }

        // createInstance also registers the new element under its key's grid source, so a later
        // call with an equal key finds it.
        if (inst == null) {

            // No matching instance, so create a new one.
            inst = createInstance(key);
        }

        // Reused elements are re-initialized too, not only new ones.
        inst.refreshIndex();     // Initialize.
        return inst;        
    }

    /**
     * Files an element under its owner key's grid source and creates the list on first use;
     * duplicates are not checked, so registering one element twice lists it twice, and an element
     * whose owner has no grid source is not kept.
     */
    void register(final DataElement inst) {
        GridSource ctnt = (GridSource)inst.getOwner().getDefinition();

        if (ctnt == null)
            return;    // No usable key container.

        final ArrayList list = (ArrayList)this.instances.get(ctnt);
        if (list != null)
            list.add(inst);
        else {
            final ArrayList newList = new ArrayList();
            newList.add(inst);
            this.instances.put(ctnt, newList);
        }
    }

    /**
     * Removes all cached instances whose owner options are the given object.
     *
     * @param tgt           The options object whose instances are removed.
     * @param testPointer   Not used.
     */
    public void removeForObject(final ReportObject tgt, boolean testPointer) {

        DataElement inst = null;

        // Only entries are removed; a list emptied here stays in the map under its grid source.
        for (final Iterator iter = this.instances.values().iterator(); iter.hasNext(); ) { 

            final ArrayList list = (ArrayList)iter.next();

            if (list == null) {

                // Degenerate case.  No code path must arrive here.
                CrystalAssert.check(false);
                continue;
            }

            // Walking backwards means removing index j does not shift entries that are still to be
            // visited.
            for (int j = list.size() - 1; j >= 0; --j) {

                inst = (DataElement)list.get(j);

                // If instance matches, remove it.
                if (inst.getOwner().getOptions() == tgt) {

                    list.remove(j);
                }
            }
        }
    }

    /**
     * The body is empty, so calling it leaves the cache unchanged whatever the arguments.
     */
    public void notifyObjectChanged(final ReportObject tgt, final boolean invalidate) {
    }


    /**
     * Drops the whole list for the grid source without calling release on its elements.
     */
    void removeKey(final GridSource ctnt) {

        if (this.instances.containsKey(ctnt))
            this.instances.remove(ctnt);
    }

    void clear() {

        this.instances.clear();
    }

        
    /**
     * Calls release on every element of the grid source's list but keeps them registered; an
     * absent list does nothing.
     */
    void refreshInstances(final GridSource ctnt) {

        final ArrayList list = (ArrayList)this.instances.get(ctnt);

        if (list != null) {

            // The list size is captured once in i[1] at entry, and i[0] is the running index.
            for (final int[] a = {0, list.size()}, i = a; i[0] <  i[1]; i[0]++) {

                ((DataElement)list.get(i[0])).release();
            }
        }
    }

    /**
     * Removes instances of the given grid source. If inclFinished is false all
     * of them are removed, otherwise only those whose index is below their
     * index value.
     */
    void removeUnfinished(final GridSource ctnt, final boolean inclFinished) {

        ArrayList list = (ArrayList)this.instances.get(ctnt);
        if (list == null)
            return;

        for (int j = list.size() - 1; j >= 0; --j) {

            final DataElement inst = (DataElement)list.get(j);

            // With inclFinished false every entry goes; with true only entries whose index is
            // below their index value, e.g. index 3 of value 5 is removed while index 5 of value 5
            // stays.
            if (!inclFinished || (inst.getIndex() < inst.getIndexValue())) {

                list.remove(j);
            }
        }

        // If list is empty, remove it.
        if (list.size() == 0)
            this.instances.remove(ctnt);
    }

    /**
     * Rekey the instances using a new group descriptor.
     * @param oldKey  The key as used in the instance list.
     * @param newKey  The key to be switched to.
     */
    void rekey(final GridSource oldKey, final GridSource newKey) {

    	CrystalAssert.check(oldKey.hasDataLink());
        CrystalAssert.check(newKey != null); 

        final ArrayList list = (ArrayList)this.instances.get(oldKey);
        if (list == null)
            return;

        for (int j = list.size() - 1; j >= 0; --j) {

            final DataElement inst = (DataElement)list.get(j);
            final ReportObjectKey key = inst.getOwner();
            CrystalAssert.check(key.getDefinition() == oldKey); // Must match or we can't fix it.

            // Changing the owner key's group first makes register file the element under newKey;
            // removing it from the old list afterwards leaves it in just one list.
            key.setGroup(newKey);
            register(inst);

            // The index is refreshed under the new grouping.
            inst.refreshIndex();

            list.remove(j);
        }

        // If list is empty, remove it.
        if (list.size() == 0)
            this.instances.remove(oldKey);
    }

    // Refresh the index of all instances associated with the passed in key.
    void activateInstances(GridSource key) {

        final ArrayList list = (ArrayList)this.instances.get(key);
        if (list == null) return;

        for (int j = list.size() - 1; j >= 0; --j)
            ((DataElement)list.get(j)).refreshIndex();
    }

    /**
     * Returns the first element in list order whose owner key is sameAs the lookup key, or null
     * when none is.
     */
    private DataElement findMatching(final ReportObjectKey key, final ArrayList list) {

        for (int i = 0; i < list.size(); ++i) {

            final DataElement tmp = (DataElement)list.get(i);
            if (key.sameAs(tmp.getOwner()))
                return tmp;
        }

        return null;
    }

    /**
     * Picks the element type from the options object: a ChartObject gets a ChartElement built from
     * its analysis definition, a cross-tab a GridCursor and an OLAP grid an ExtendedDataEngine;
     * other analysis objects and other types produce no element and null is returned.
     */
    private DataElement createInstance(ReportObjectKey key) {

        final ReportObject tgt = key.getOptions();
        DataElement ds = null;

        if (tgt instanceof AnalysisObject) {
            AnalysisObject field = (AnalysisObject)tgt;
            final AnalysisObjectDefinition ownerFormat = field.getDefinition();
            if (field instanceof ChartObject) {
                ds = new ChartElement(ownerFormat);
            }
        } else if (tgt instanceof CrossTabObject) {
            ds = new GridCursor();
        } else if (tgt instanceof OlapGridObject) {
            ds = new ExtendedDataEngine();
        }

        if (ds == null) {
            CrystalAssert.check(false);
            return null;
        } else {

            ReportObjectKey key0 = (ReportObjectKey)key.clone();

            // The lookup key itself becomes the owner, so register files the element under the
            // key's grid source.
            ds.setOwner(key);

            register(ds); 
        }

        return ds;
    }

    /**
     * Write out our cache of instances to persist them into the saved data.
     */
    public void writeState(final ITslvOutputRecordArchive sw, final ReportDocument report, final EncryptionKey key) throws ReportException {

        // Record 67 holds only a flag saying whether any cached element exists; the elements go to
        // a separate stream written only when the flag is set.
        sw.startRecord(67, 1793, 1);

        // Count the cached instances so the reader knows how many to read.
        int instCnt = 0;
        for (final Iterator iter = this.instances.values().iterator(); iter.hasNext(); ) { 
            final ArrayList list = (ArrayList)iter.next();
            for (int j = 0; j < list.size(); ++j) {
                if (((DataElement)list.get(j)).isCached())
                    ++instCnt;
            }
        }

        // Example: three elements of which one isCached give instCnt 1 and a true flag; with none
        // cached, false is written and no stream is created.
        final boolean hasLinks = instCnt > 0;
        sw.storeBoolean(hasLinks);

        sw.endRecord();
        if (hasLinks) {
            this.writeInstances(report, instCnt, key);
        }

        // mark end of instances
        sw.startRecord(68, 1793, 0);
        sw.endRecord();
    }

    /**
     * Read in the instances that were written out to stash our cached instances.
     */
    public void readState(final ITslvInputRecordArchive sr, final ReportDocument report, final EncryptionKey key) throws ReportException {

        // Reads the same sequence writeState writes: record 67 with the flag, the separate stream
        // only when the flag is true, then record 68; skipRestOfRecord passes over any fields not
        // read.
        sr.loadRecord(67, 1793, 2);

        final boolean hasCursor = sr.loadBoolean();
        sr.skipRestOfRecord();
        if (hasCursor) {
            this.readInstances(report, key);
        }
        sr.loadRecord(68, 1793, 2);
        sr.skipRestOfRecord();
    }

    private void writeInstances(final ReportDocument reportDoc, int instCnt, final EncryptionKey key) throws ReportException {

        // The stream is created in the report's directory under the supplied encryption key; the
        // finally closes it even when writing an element throws.
        ITslvOutputRecordArchive sw = null;
        try {
            sw = StreamFactory.createWriter(reportDoc.getDirectory(), "ObjectInstancesStream 1l", 1792, key);
        } catch (IOException ice) {
            throw new ReportException(DataEngineResources.getFactory(), "Failed to create object instances stream", ice);
        }
        try {
            this.writeInstanceList(sw, instCnt, reportDoc);
        } finally {
            sw.close();
        }
    }

    /**
     * The leading count must equal the number of elements written after it, because
     * readInstanceList reads exactly that many; writeState counts with the same isCached filter
     * used here.
     */
    private void writeInstanceList(ITslvOutputRecordArchive sw, int instCnt, ReportDocument reportDoc) throws ReportException {

        sw.startRecord(78, 1793, 1); // 78 = "N"
        sw.storeInt32(instCnt);
        sw.endRecord();
        for (Iterator iter = this.instances.values().iterator(); iter.hasNext(); ) { 
            final ArrayList list = (ArrayList)iter.next();
            for (int j = 0; j < list.size(); ++j) {
                DataElement inst = (DataElement)list.get(j);
                if (inst.isCached()) {
                    inst.writeTo(sw, reportDoc);
                }
            }
        }
        sw.startRecord(79, 1793, 0); // 79 = "O"
        sw.endRecord();
    }

    private void readInstances(ReportDocument reportDoc, EncryptionKey key) throws ReportException {

        ITslvInputRecordArchive sr = null;
        try {
            // Opens the stream by the same name and id that writeInstances uses, decrypted with
            // the supplied key.
            sr = StreamFactory.createReader(reportDoc.getDirectory(), "ObjectInstancesStream 1l", 1792, key);
        } catch (IOException ice) {
            throw new ReportException(DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", ice);
        }
        try {
            this.readInstanceList(sr, reportDoc);
        } finally {
            try {
                // Close failures are ignored because they do not affect the instances that were
                // read and registered.
                sr.close();
            } catch (ArchiveException se) {
            }
        }
    }

    private void readInstanceList(ITslvInputRecordArchive sr, ReportDocument reportDoc) throws ReportException {

        sr.loadRecord(78, 1793, 2); // 78 = "N"
        // The count read here drives the loop below, so a count above the stored elements would
        // make DataElement.readFrom read past them.
        final int instCnt = sr.loadInt32();
        sr.skipRestOfRecord();

        // Each element read is registered under its owner's grid source, rebuilding the map
        // entries that writeInstanceList saved.
        for (int i = 0; i < instCnt; i++) {
            DataElement inst = DataElement.readFrom(sr, reportDoc);
            this.register(inst);
        }
        sr.loadRecord(79, 1793, 2); // 79 = "O"
        sr.skipRestOfRecord();
    }

    /**
     * Build up the lookup context.
     *
     * @return ReportObjectKey   The lookup context.
     */
    ReportObjectKey createContext(final PageFormulaContext cntxt, final ReportObject tgt) throws DataEngineException {

        final ReportObjectKey key = new ReportObjectKey();

        final ArrayList keys = new ArrayList();

        final ArrayList items = new ArrayList();

        final ArrayList values = new ArrayList();

        // Which lists get filled depends on the options type: OLAP grids and analysis objects
        // whose value grid definition is FieldSourceKind.FOURTH fill only items, other analysis
        // objects fill keys, items and values, cross-tabs fill only keys, and any other type
        // raises DataEngineException.
        if ((tgt instanceof OlapGridObject) || 
            (tgt instanceof AnalysisObject && 
             ((AnalysisObject)tgt).getValueGridDefinition() == FieldSourceKind.FOURTH)) {
        	
            // ChangeException from reading definitions is wrapped so callers see only
            // DataEngineException.
            try {
                collectGroupValues(cntxt, tgt, items); 
            } catch (ChangeException jh1) {
                throw new DataEngineException(jh1);
            }

        } else if (tgt instanceof AnalysisObject) {

            try {
                collectFieldValues(cntxt, tgt, keys, items, values); 
            } catch (ChangeException jh1) {
                throw new DataEngineException(jh1);
            }    
        } else if (tgt instanceof CrossTabObject) {
            collectTotals(cntxt, tgt, keys); 
        } else {
            CrystalAssert.check(false);
            throw new DataEngineException(DataEngineResources.getFactory(), "UnexpectedDataEngineError");
        }
        // The grid source of the current report context becomes the key's group, which
        // acquireInstance and register use as the map key.
        GridSource ctntGrp = cntxt.getReportContext();
        key.setOptions(tgt);
        
        key.setKeys(keys);
        key.setItems(items);
        key.setValues(values);
        key.setGroup(ctntGrp);

        return key;
    }

    /**
     * Finds the totaller for the cross-tab's nesting level and the current page end, and adds its
     * ordinal as the only key; a missing totaller raises DataEngineException.
     */
    void collectTotals(final PageFormulaContext cntxt, final ReportObject options, final ArrayList keys) throws DataEngineException {

        final int nestLevel = ((CrossTabObject)options).getNestingLevel();
        final int totalNestLevel = cntxt.getCurrentPageEnd();
        
        final Totaller currentTally = cntxt.getReportContext().findTotaller(nestLevel, totalNestLevel);

        if (currentTally == null) {
            CrystalAssert.check(false);
            throw new DataEngineException(DataEngineResources.getFactory(), "UnexpectedDataEngineError");
        }

        final int tallyOrdinal = currentTally.getOrdinal(false);

        keys.add(new Integer(tallyOrdinal));
    }
    
    /**
     * For each of the analysis definition's data groups, reads the group settings of the area at
     * the same index and adds one item and one value, plus one key unless an enabled group number
     * field has no current value.
     */
    void collectFieldValues(final PageFormulaContext cntxt, final ReportObject bmp, 
                            final ArrayList keys, final ArrayList items, final ArrayList values) throws ChangeException {
        final int dataGroups = ((AnalysisObject)bmp).getDefinition().getDataCount();

        final FieldCollection fieldDefinition = bmp.getReport();
        for (int i = 0; i < dataGroups; i++) {
            
            final GroupSettings definition = fieldDefinition.getAreaAt(i).getGroupSettings();
            
            final FormulaFieldDefinition transform = definition.getGroupNumberField();
            final FieldDefinition2 osq = definition.getGroupNameField();

            if (transform != null && definition.isGroupNumberEnabled()) {
                final NumericValue insv = (NumericValue)cntxt.getCurrentValue(transform);
                if (insv != null)
                    keys.add(new Integer(insv.getInt()));
            } else {
                // Groups without an enabled group number field get the fixed key 200.
                keys.add(new Integer(200));
            }
            // Add Group Name value string
            final com.dranetor.reports.common.value.Value nmsv = cntxt.getCurrentValue(osq);
            // A missing group name value becomes StringValue.empty, so items still gets one entry
            // per group.
            if (nmsv != null)
                items.add(toStringValue(nmsv));
            else
                items.add(StringValue.empty);

            // Add Group Condition value string
            final GroupNameFieldDefinition element = definition.getConditionField();
            final FormulaFieldDefinition sifld = definition.getAlternateConditionField();
            final com.dranetor.reports.common.value.Value cndsv;
            // The alternate condition field is read only when it exists, the context has no repeat
            // and the settings do not ask for the condition field; otherwise the condition field
            // is read.
            if (sifld != null && !cntxt.hasRepeat() && !definition.useConditionField())
                cndsv = cntxt.getCurrentValue(sifld);
            else
                cndsv = cntxt.getCurrentValue(element);
            if (cndsv != null)
                values.add(toStringValue(cndsv));
            else
                values.add(StringValue.empty);
        }
    }
    /**
     * Turns a value into a StringValue by its type id: ids 0 to 5 are read as NumericValue and
     * printed as a whole long, 6 and 7 as doubles with two decimals, 8 as TRUE or FALSE, 9 and 10
     * through formatDate and formatTime, 11 and 13 are returned as the same object, 15 joins date
     * and time text, and any other id gives "unknown type".
     */
    StringValue toStringValue(final com.dranetor.reports.common.value.Value value)
    {
        StringValue sv;
        switch (value.getValueType().getTypeId())
        {
            
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                sv = StringValue.fromString(String.valueOf(((NumericValue)value).getLong()));
                break;
                
            case 6:
            case 7:
                    final double dv = ((NumericValue)value).getDouble();  
                    sv = StringValue.fromString(decimalFormat.format(dv));
                    break;
                        
            case 8:
                sv = ((BooleanValue)value).getBoolean() ?
                        StringValue.fromString("TRUE") : StringValue.fromString("FALSE"); 
                break;

            case 9:
                    sv = StringValue.fromString(formatDate((DateValue)value));
                    break;
                    
            case 10:
                    sv = StringValue.fromString(formatTime((TimeValue)value));
                    break;
                            
            case 11:
            case 13:
                    sv = (StringValue)value;
                    break;
                    
            case 15:
                    final DateTimeValue dtv = ((DateTimeValue)value);
                    // The date text is followed directly by the time text, with no separator
                    // between the day and "h =".
                    sv = StringValue.fromString(formatDate(dtv.getDateValue()) + formatTime(dtv.getTimeValue()));
                    break;
                        
            default:
                sv = StringValue.fromString("unknown type");
                break;
        }
        return sv;
    }
    
    /**
     * Gives text of the form "y = <year> m = <month> d = <day>", using the numbers the DateValue
     * getters return.
     */
    private String formatDate(final DateValue date)
    {
        final StringBuffer sb = new StringBuffer();
        sb.append("y = ").append(date.getYear());
        sb.append(" m = ").append(date.getMonth());
        sb.append(" d = ").append(date.getDay());
        return sb.toString();
    }
    /**
     * Gives "h = <hours> m = <minutes>"; seconds are not included.
     */
    private String formatTime(final TimeValue time)
    {
        final StringBuffer sb = new StringBuffer();
        sb.append("h = ").append(time.getHours());
        sb.append(" m = ").append(time.getMinutes());
        return sb.toString();
    }
    /**
     * Uses the object itself when isOlap is true, otherwise the owner of the analysis object's
     * value grid, then adds at most one plain String item per cell up to getRowCount2, unlike the
     * StringValue items collectFieldValues adds.
     */
    void collectGroupValues(final PageFormulaContext cntxt, final ReportObject bmp, 
                            final ArrayList items) throws ChangeException {

        OlapGridObject report = null;
            
        if (bmp.isOlap()) 
            report = (OlapGridObject)bmp;
        else {
            CrystalAssert.check(bmp instanceof AnalysisObject);
            
            ReportPartBase ownerFormat = ((AnalysisObject)bmp).getValueGridType();
            
            CrystalAssert.check(ownerFormat instanceof ReportElementBase2);
            
            report = ((ReportElementBase2)ownerFormat).getOwner();
        }
        CrystalAssert.check(report != null);
        final int rowCount = report.getRowCount2();
        for (int i = 0; i < rowCount; i++) {
            final CrossTabSpec column = report.getCell(i);
            // In a cell with objects, the first object that has a current value supplies the item
            // and break ends the search; a cell where none has a value adds nothing.
            if (column.hasObjects()) {
                final int num = column.getObjectCount();
                for (int j = 0; j < num; j++) 
                {
                    FieldDefinition2 group  = column.getObject(j);
                    CrystalAssert.check(group != null);
                    final com.dranetor.reports.common.value.Value val = cntxt.getCurrentValue(group);
                    if (val != null) {
                        CrystalAssert.check(group.getDefaultFormat() == ValueType.STRING);
                        items.add(((StringValue)val).getString());
                        break;
                    }
                }
            } else {
                // Without objects, a named field is looked up among the report's field definitions
                // and its current value added when present; a null or empty name adds the cell's
                // field path instead.
                final String fldName = column.getFieldName();
        
                if (fldName != null && fldName.length() > 0) {
    
                    final SubreportLink group = cntxt.getReportContext().getReportDefinition()
                            .getFieldDefinitions().findByName(fldName);
                    final com.dranetor.reports.common.value.Value val = cntxt.getCurrentValue(group);
                    if (val != null) {
                        CrystalAssert.check(group.getDefaultFormat() == ValueType.STRING);
                        items.add(((StringValue)val).getString());
                    }
                } else {
                    items.add(column.getFieldPath());
                }
            }
        }
    }
}

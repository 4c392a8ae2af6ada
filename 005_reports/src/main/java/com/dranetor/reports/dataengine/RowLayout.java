/*
 * Keeps the state of one report document: its parameter values keyed by parameter field id, an
 * optional GroupLayout with the IntPath taken from it, a formula-state snapshot and a list of
 * named report items. sameAs does the comparing, and equals and hashCode are built on it.
 * refreshItems brings the parameter values into line with the document's data source, drawing
 * earlier values from an undo buffer. writeTo and readFrom store and restore the same fields in
 * one fixed record order, so any change to one must be matched in the other.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collection.KeyedItem;
import com.dranetor.reports.common.collection.KeyedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.IRowSource;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.ReportItem;
import com.dranetor.reports.reportdefinition.SerializationLevel;
import com.dranetor.reports.reportdefinition.SortFieldCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Holds the parameter values, options and sub items of one report document.
 */
class RowLayout implements KeyedItem, RowSource {

	/**
	 * The private constructor rejects null here, but readFields and copyFrom later reassign this
	 * field from other layouts or from the archive.
	 */
	private ReportDocument2 reportObject=null;

	/**
	 * Keyed by each value's parameter field unique id; findItemById looks values up with that id
	 * boxed as an Integer.
	 */
	private KeyedList items=new KeyedList(); //Holds ParameterFieldValues

    private GroupLayout options = null;
    
    /**
     * Set to the options' path by the public constructor and by setOptions, and to EMPTY when
     * there are no options. A depth of 0 makes sameAs also call options.matches.
     */
    private IntPath formatValue = IntPath.EMPTY;
    
    private GlobalFormulaState.Snapshot extraState = null;
    
    /**
     * Stored by writeTo; readFields takes it as true when the record ends before this flag.
     */
    private boolean extendedFlag = false;
    
    
    /**
     * Report items kept unique by case-insensitive name through addSubItem.
     */
    private List subItems = new ArrayList();
    /**
     * Turned on by addSubItem and off by clearSubItems, so it can be true while the list is empty,
     * for example after setSubItemsFlag(true) or a read.
     */
    private boolean subItemsFlag = false;
    
    /**
     * Every constructor goes through here, so a null document fails at once with
     * NullPointerException.
     */
    private RowLayout(ReportDocument2 aReportObject){
    	if(aReportObject==null) throw new NullPointerException();
    	reportObject = aReportObject;
    }
    
    /**
     * With null options, formatValue stays EMPTY.
     */
    public RowLayout(ReportDocument2 aReportObject, GroupLayout aOptions) {
    	this(aReportObject);
        options = aOptions;
    	if (options!=null) {
    		formatValue = options.getPath(); 
    	}
    }

    /**
     * Parameter values and options are rebuilt through their copy constructors. formatValue,
     * extraState and the ReportItem objects are taken over as they are.
     */
    public RowLayout(RowLayout previous) {
    	this(previous.reportObject);
        if (previous.options!=null) {
    		options = new GroupLayout(previous.options);
    	}
    	int cnt = previous.getParameterCount();
    	for (int i = 0; i < cnt; i++) {
    		ParameterFieldValues original = previous.getParameterAt(i);
    		addItem(new ParameterFieldValues(original));
    	}
    	formatValue = previous.formatValue;
    	extraState = previous.extraState;
    	extendedFlag = previous.extendedFlag;
    	// Subitems
    	for (int i = 0, length = previous.getSubItemCount(); i < length; i++) {
            addSubItem(previous.getSubItem(i));
        }
        // This must follow the loop, because addSubItem sets the flag to true. For example, a
        // source with one item and the flag cleared would otherwise come out with the flag set.
        subItemsFlag = previous.subItemsFlag;
    }

    
    /**
     * Copies the state of the given RowLayout into this one.
     * @param previous source
     */
    void copyFrom(RowLayout previous) {
    	// Unlike the copy constructor, this adds to the parameters and sub items already held,
    	// leaving duplicates to addItem and addSubItem. Options are replaced only when the source
    	// has options.
    	reportObject = previous.reportObject;
    	if (previous.options!=null) {
    		options = new GroupLayout(previous.options);
    	}
    	int cnt = previous.getParameterCount();
    	for (int i = 0; i < cnt; i++) {
    		ParameterFieldValues original = previous.getParameterAt(i);
    		addItem(new ParameterFieldValues(original));
    	}
    	formatValue = previous.formatValue;
    	extraState = previous.extraState;
    	extendedFlag = previous.extendedFlag;
    	// Subitems
    	for (int i = 0, length = previous.getSubItemCount(); i < length; i++) {
            addSubItem(previous.getSubItem(i));
        }
        subItemsFlag = previous.subItemsFlag;
    }

    /**
     * Equality means: the same document, the same parameter values matched by id, the same
     * presence and equality of options, and the same sub item names and flag.
     */
    public boolean equals(Object other) {
        if (null == other) {
            return false;
        } else if (!(other instanceof RowLayout)) {
            return false;
        } else {
            RowLayout pso = (RowLayout)other;
            return this.sameAs(pso, false, false);
        }
    }

    /**
     * Parameter ids are summed, so the order of parameters does not change the hash. For example,
     * ids 3 and 7 give 10 either way, in line with sameAs looking values up by id rather than
     * position.
     */
    public int hashCode(){
        int hc = 17;
        int rh = reportObject.hashCode();
        hc = 37 * hc + rh;
        
        // process parameters
        int ph = 0;
        for (int i = 0; i < getParameterCount(); i++) {
            ParameterFieldDefinition f = getParameterAt(i).getParameterField();
            if (f != null) ph += f.getUniqueId();
        }
        hc = 37 * hc + ph;
        
        if (options!=null)
        	hc = 37 * hc + options.hashCode();
        
        hc = 37 * hc + subItems.size();
        hc = 37 * hc + (subItemsFlag ? 0 : 1);
        return hc;
    }

    
    /**
     * Returns false at the first difference. givenIsCallersExpectations requires that other has no
     * options, without comparing options further. invertParams skips the sub item comparison and
     * instead requires that other has no sub items.
     */
    public boolean sameAs(RowLayout other,boolean givenIsCallersExpectations,boolean invertParams) {
        // 1. Physical object
    	if (other==null) return false;
    	if (this.reportObject!=other.getReportObject()) return false;
        // 2. Parameters must match by value (not order)
    	int already = this.getParameterCount();
    	// Counts are compared first, so that looking up each of this layout's ids in other also
    	// covers all of other's values.
    	if (already == other.getParameterCount()) {
    		for (int i=0; i<already; i++) {
    			ParameterFieldValues va = this.getParameterAt(i);
    			ParameterFieldValues vb = null;
    			ParameterFieldDefinition f = va.getParameterField();
    			// A value without a field definition has no id to match, so the layouts are
    			// treated as different.
    			if (f==null) return false;
    			vb = other.findItemById(f.getUniqueId());
    			if (vb==null) return false;
    			if (!va.equals(vb)) return false;
    		}
    	} else {
    		return false;
    		
    	}
        // 3. Presence/difference of options
    	if (givenIsCallersExpectations) {
    		if (other.options!=null) return false;
    	} else {
	        if ((this.options==null) != (other.options==null)) return false;
	        // 4. Matching options
	        if (this.options != null) {
	        	if (!this.options.equals(other.options)) return false;
	        	// matches is consulted only when this layout has an empty path, on top of equals.
	        	if (this.getFormatValue().getDepth() == 0) {
		        	if (!this.options.matches(other.options)) return false;
	        	}
	        }
    	}
        // 5. Subitems
    	if (!invertParams) {
    		if (subItemsFlag != other.subItemsFlag) return false;
	        if (this.getSubItemCount() != other.getSubItemCount()) return false;
	        for (int i=0, length = this.getSubItemCount(); i < length; i++) {
	        	ReportItem osnames = other.getSubItem(i);
	            // With equal counts and names unique per layout, finding every name of other here
	            // means both lists hold the same names, compared ignoring case and order.
	            if (this.findSubItemByName(osnames.getName()) == null)
	                return false;
	        }
    	} else {
    		if (other.getSubItemCount() != 0) return false;
    	}
        return true;
    }

    public boolean isForObject(Object obj) {
    	if (obj==null) return false;
    	if (!(obj instanceof ReportDocument2)) return false;
        // The document is compared by identity, not with equals.
        return this.reportObject==(ReportDocument2)obj;
    }

    public ReportDefinition getReportDefinition() {
    	return reportObject.getReportDefinition();
    }
    
    public DataEngineContext getDataContext() {
    	// A new context is built on each call from the current path.
    	return new DataEngineContext(formatValue);
    }

    //ParameterSet interface
    public int getParameterCount() {
        return items.size();
    }
    public ParameterFieldValues getParameterAt(int i) {
        return (ParameterFieldValues)items.get(i);
    }

    /**
     * Adds a field to the parameter set.
     * @param item
     */
    boolean addItem(ParameterFieldValues item) {
        // A field leaves the saved data manager's pending parameters only when the value was
        // actually added and already has a value set.
        boolean success = items.add(item);
        if (item.isValueSet() && success) {
            ParameterValues pvs4 = (ParameterValues)this.reportObject.getSavedDataManager().getParameterValues();
            pvs4.removePending(item.getParameterField());
        }
        return success;
    }
    void removeItem(int i) {
        items.remove(i);
    }

    void clearItems() {
        items.clear();
    }

    ParameterFieldValues findItem(ParameterFieldDefinition aDef) {
        return findItemById(aDef.getUniqueId());
    }
    ParameterFieldValues findItemById(int aId) {
    	// Returns null when no value has that field id.
    	return (ParameterFieldValues)items.findByKey(new Integer(aId));
    }

    /**
     * Checks the number of parameters of this set against the number of
     * parameter fields of the data source (minus the group links of a subreport),
     * and that every parameter and the options are valid.
     */
    boolean isValid(boolean isSubreport) {
    	IRowSource fds = reportObject.getReportDefinition().getDataSource();
    	SortFieldCollection groupLinks = null;
    	if (isSubreport && !reportObject.isMainReport()) {
    		groupLinks = reportObject.getMainDocument().getReportDefinition().findLink(reportObject);
    	}
    	int fCount = fds.getParameterCount();
    	int vCount = getParameterCount();
    	int gCount = 0;
    	if (groupLinks!=null) gCount = groupLinks.getCount();
    	if (gCount>fCount) return false;
    	if (fCount - gCount != vCount) return false;
    	for (int i=0; i<vCount; i++) {
    		ParameterFieldValues currentItem = getParameterAt(i);
    		if (!currentItem.isValid()) return false;
    	}
    	if (options!=null) return this.options.isValid();
    	return true;
    }
    
    
    /**
     * Reconciles the values with the data source's current parameter fields. Values the undo
     * buffer holds for this document are restored. Each field that was added, or that still lacks
     * a value, is appended to saveBefore when saveBefore is given.
     */
    void refreshItems(boolean isSubreport, ArrayList saveBefore, ViewStateData undobuf) {
    	IRowSource fds = reportObject.getReportDefinition().getDataSource();
    	SortFieldCollection groupLinks = null;
    	if (isSubreport && !reportObject.isMainReport()) {
    		groupLinks = reportObject.getMainDocument().getReportDefinition().findLink(reportObject);
    	}
    	// Remove invalid and linked parameters
    	for (int i=this.getParameterCount()-1; i>=0; i--) {
    		ParameterFieldValues oldItem = getParameterAt(i);
    		if (!oldItem.isValid()) {
    			this.removeItem(i);
    		} else if (groupLinks!=null) {
                // Parameters covered by a subreport link are dropped, since the link fills them.
                if (groupLinks.getItemByKey(oldItem.getParameterField().getUniqueId()) !=null)
                    this.removeItem(i);
            }
    	}
    	int newPgCount = fds.getParameterFieldCount();
    	
    	// collect the max counts of multi-valued parameters without a valid value
    	Set multivalues = new HashSet();
    	// Collects the max counts of multi-valued list parameters with no valid value. A value
    	// that is set but invalid contributes its own max count.
    	for (int i=0; i < newPgCount; i++) {
        	ParameterFieldDefinition pgq=fds.getParameterField(i);
            if (pgq.getValueType() == ValueType.LIST && pgq.isMultiValued()) {
            	ParameterFieldValues item = findItemById(pgq.getUniqueId());
            	if(item == null || !item.isValid()) {
            		Integer range = new Integer(pgq.getMaxCount());
            	    if(!multivalues.contains(range))
                		multivalues.add(range);
            	}
        	}
        }

    	// A field with no value gets one unless it is linked. The value is copied from the undo
    	// buffer's layout for the same document if that layout has one, and is new otherwise.
    	for (int i=0; i < newPgCount; i++) {
    		ParameterFieldDefinition pgq=fds.getParameterField(i);
    		int pgqId = pgq.getUniqueId();
    		ParameterFieldValues oldvalidValue = findItemById(pgqId);
    		if (oldvalidValue==null) {
	    		if (groupLinks ==null || groupLinks.getItemByKey(pgqId) ==null) {
			    	ParameterFieldValues newItem;
	    			if (undobuf!=null) {
    		    		RowLayout oldSet = undobuf.findRecord(reportObject);
        				if (oldSet!=null) oldvalidValue = oldSet.findItemById(pgqId);
					}
					if (oldvalidValue==null) {
				
						newItem=new ParameterFieldValues(pgq);
					} else {
						newItem=new ParameterFieldValues(oldvalidValue);
					}
    				this.addItem(newItem);
			    	if (saveBefore!=null) 
                        saveBefore.add(newItem.getParameterField());
    			}
	    	} else {

                if (pgq.getValueType() == ValueType.LIST && pgq.isMultiValued()) {
            	
                    if (oldvalidValue.isValid() || oldvalidValue.isValueSet()) {
                    
                        // The reset applies when some unfilled multi-valued parameter shares this
                        // parameter's max count. Only the first undo value is kept, replacing all
                        // current values.
                        boolean needReset = multivalues.contains(new Integer(pgq.getMaxCount()));
                        if(needReset && undobuf != null )
                        {
                            RowLayout oldSet = undobuf.findRecord(reportObject);
                            if (oldSet!=null) {
                                ParameterFieldValues olditem = oldSet.findItemById(pgqId);
                                if(olditem != null)
                                {
                                    Value vo = olditem.getValueAt(0);
                                    // remove the old values
                                    oldvalidValue.clearValues();
                                    //append the new value
                                    oldvalidValue.addValue(vo);
                                }
                            }
                        }
                        if (needReset) {
                            // Record what was changed
                            if (saveBefore!=null) {
                                saveBefore.add(oldvalidValue.getParameterField());
                            }
                        }
                    } else {
                        if (saveBefore!=null) saveBefore.add(oldvalidValue.getParameterField());
                    }
                } else if (oldvalidValue.isValid() || oldvalidValue.isValueSet()) {
		    		// A single-valued parameter that is valid or set takes the undo buffer's value
		    		// in full; otherwise it is recorded as still needing a value.
		    		if (undobuf!=null) {
		    			RowLayout olditem = undobuf.findRecord(reportObject);
		    			if (olditem!=null) {
		    				ParameterFieldValues olditem2 = olditem.findItemById(pgqId);
		    				if (olditem2!=null) 
		    				    oldvalidValue.copyFrom(olditem2);
		    			}
		    		}
		    	// Record what was changed
		    	} else if (saveBefore!=null) {
			    	saveBefore.add(oldvalidValue.getParameterField());
		    	}
	    	}
    	}
    	// The options are reset after every refresh, whatever happened to the parameters.
    	if (options!=null) options.reset();
    }

    public ReportDocument2 getReportObject() {
    	return this.reportObject;
    }
    
    public GroupLayout getOptions() {
        double limit = Long.MAX_VALUE;
        return options;
    }

    void setOptions(GroupLayout o) {
        // Keeps formatValue in step with the options: their path, or EMPTY when the options are
        // cleared.
        options = o;
        if(options!=null){
        	formatValue = options.getPath();
        } else {
        	formatValue = IntPath.EMPTY;
        }
    }

    /**
     * Replaces every parameter's values with the single value at index 0 of its field definition.
     */
    void recomputeValues() {
        int cnt = items.size();
        for (int i = 0; i < cnt; i++) {
        	ParameterFieldValues pdnew = (ParameterFieldValues)items.get(i);

            Value vo = pdnew.getParameterField().getValueAt(0);

            // remove the old values
            pdnew.clearValues();
            //append the new value
            pdnew.addValue(vo);
        }
    }
    
    public IntPath getFormatValue() {
    	return formatValue;
    }

    void setFormatValue(IntPath p) {
    	formatValue = p;
    }

    public int getDecimalPlaces(){
        int r = 0;
        // For example, a path of depth 3 gives 3. With an empty path the options' sort order is
        // used, or 0 when there are no options.
        if(formatValue.getDepth() > 0) r = formatValue.getDepth();
        else r = options==null ? 0 : options.getSortOrder();
        return r;
    }

    void setExtraState(GlobalFormulaState.Snapshot aState) {
        extraState = aState;
    }
    GlobalFormulaState.Snapshot getExtraState() {
        return extraState;
    }
    
    boolean hasSubItems() {
        // True when there are items, or when the flag is set even though the list is empty.
        if (getSubItemCount() > 0) return true;
        return subItemsFlag;
    }

    void setSubItemsFlag(boolean arg) {
        subItemsFlag = arg;
    }

    public int getSubItemCount() {
        return subItems.size();
    }

    ReportItem getSubItem(int i) {
        return (ReportItem)subItems.get(i);
    }

    void addSubItem(ReportItem st) {
        // A name already present in any letter case is ignored, and the flag is left untouched.
        if (findSubItemByName(st.getName()) != null) 
            return;
        subItems.add(st);
        subItemsFlag = true;
    }

    void clearSubItems() {
        subItems.clear();
        subItemsFlag = false;
    }

    ReportItem findSubItemByName(String name) {
        for (Iterator i = subItems.iterator(); i.hasNext(); ) {
            ReportItem st=(ReportItem)i.next();
            // Matching ignores case. A null name throws NullPointerException as soon as the list
            // is not empty.
            if (name.equalsIgnoreCase(st.getName()))
                return st;
        }
        return null;
    }

    /**
     * Writes record 48 with the header fields, then each parameter value, the options, the state
     * snapshot and the sub item record. An empty record 51 closes the sequence, and readFields
     * expects the same order.
     */
    void writeTo(ITslvOutputRecordArchive outputStream, ReportDefinition doc) throws ReportException, ReadException {
        GroupLayout pso= this.getOptions();
        boolean flag4=pso!=null;
        boolean hasState=this.extraState != null;
        outputStream.startRecord(48,
                SerializationLevel.CURRENT_ALIAS.getLevel(), 4);
        ReportDocument2 reportdocument = doc.getLinks();
        // True when this layout belongs to the definition's linked document. Otherwise the
        // subreport index identifies the document, which must not be the main report.
        boolean b1=(this.reportObject==reportdocument)?true:false;
        outputStream.storeBoolean(b1);
        if(!b1) { // another document: identify it by its index
            CrystalAssert.check(!this.reportObject.isMainReport());
            outputStream.storeInt32(this.reportObject.getSubreportIndex());
        }
        // Only values with a field definition are counted, and the later loop writes the same
        // subset, so the count matches what is read back.
        int cnt = 0;
        for (int i = 0; i < this.getParameterCount(); i++) {
            ParameterFieldValues pq = this.getParameterAt(i);
            if (pq.getParameterField() != null) cnt++;
        }
        outputStream.storeInt32(cnt);
        outputStream.storeBoolean(flag4);
        outputStream.storeInt32(formatValue.getDepth());
        // Stores depth + 1 entries; the reader discards the first of them and keeps the next depth
        // entries.
        for(int i=0;i<=formatValue.getDepth();i++) {
            outputStream.storeInt32(formatValue.get(i));
        }
        outputStream.storeBoolean(hasState);
        outputStream.storeBoolean(extendedFlag);
        outputStream.endRecord();
        for (int i = 0; i < this.getParameterCount(); i++) {
            ParameterFieldValues pq = this.getParameterAt(i);
            if (pq.getParameterField() != null)
                pq.writeTo(outputStream);
        }
        if (flag4)
            pso.writeTo(outputStream,doc);
        if(hasState) {
            this.extraState.writeTo(outputStream, reportdocument);
        }
        this.writeSubItems(outputStream);
        // An empty record 51 marks the end of this layout in the archive.
        outputStream.startRecord(51,
                SerializationLevel.CURRENT_ALIAS.getLevel(), 0);
        outputStream.endRecord();
    }
    
    public static RowLayout readFrom(ITslvInputRecordArchive inputStream, ReportDefinition doc) throws ReportException, ReadException {
        // The document passed here is only a placeholder that satisfies the null check; readFields
        // sets the real one from the archive.
        RowLayout result = new RowLayout(doc.getLinks());
        result.readFields(inputStream,doc);
        return result;
    }
    
    private void readFields(ITslvInputRecordArchive inputStream, ReportDefinition doc) throws ReportException, ReadException {
                boolean flag4=false;
                boolean hasState=false;
                inputStream.loadRecord(48,
                        SerializationLevel.CURRENT_ALIAS.getLevel(), 2);
                boolean b1=inputStream.loadBoolean();
                ReportDocument2 reportdocument = doc.getLinks();
                if(b1) {
                	this.reportObject = reportdocument;
                } else {
                	// The stored subreport index selects the document among the linked document's
                	// subreports.
                	this.reportObject = reportdocument.getSubreport(inputStream.loadInt32());
                }
                
                int cnt = inputStream.loadInt32();
                flag4=inputStream.loadBoolean();
                int cnt2=inputStream.loadInt32();
                // One entry follows the depth; it is read and discarded, and the depth entries
                // after it form the path.
                inputStream.loadInt32();
                if (cnt2!=0) {
                	int[]  opath = new int[cnt2]; 
	                for (int i=0; i<cnt2; i++) {
	                	opath[i]=inputStream.loadInt32();
	                }
	                formatValue = new IntPath(opath);
                } else {
                	formatValue = IntPath.EMPTY;
                }
                // Older records may end before the trailing flags. hasState then stays false and
                // extendedFlag true.
                extendedFlag=true;
                if (inputStream.getNBytesLeftInRecord() > 0) {
                    hasState = inputStream.loadBoolean();
                    if (inputStream.getNBytesLeftInRecord() > 0) {
                        extendedFlag = inputStream.loadBoolean();
                    }
                }
                // Skips any later fields of record 48, so newer writers can append data.
                inputStream.skipRestOfRecord();
                
                // Parameters are resolved against the restored document's definition, so
                // reportObject has to be set above before this loop.
                for (int i = 0; i < cnt; i++) {
                	ParameterFieldValues pq = ParameterFieldValues.read(inputStream,reportObject.getReportDefinition());
                    this.items.add(pq);
                }
                if (flag4) {
                	options = GroupLayout.read(inputStream, reportObject.getReportDefinition());
                }
                if(hasState) {
                    ReportDocument2 rd=doc.getLinks();
                    // The snapshot is read against the parent of the linked document when there is
                    // one.
                    ReportDocument2 rd2=(ReportDocument2)rd.getParent();
                    if(rd2!=null) rd=rd2;
                    this.extraState = GlobalFormulaState.Snapshot.read(inputStream,rd);
                }
                this.readSubItems(inputStream,doc);
                inputStream.loadRecord(51,
                        SerializationLevel.CURRENT_ALIAS.getLevel(), 2);
                inputStream.skipRestOfRecord();
    }


    /**
     * Writes the names of the sub items.
     * 
     * @param outputStream
     * @throws ReadException 
     * @throws ReportException 
     */
    void writeSubItems(ITslvOutputRecordArchive outputStream) throws ReportException, ReadException {
        // Record 119 holds the count, each name in list order, then subItemsFlag.
        outputStream.startRecord(119, SerializationLevel.CURRENT_ALIAS.getLevel(), 4);
        int cnt = getSubItemCount();
        outputStream.storeInt32(cnt);
        for (int i = 0; i < cnt; i++) {
            ReportItem st=getSubItem(i);
            outputStream.storeString(st.getName());
        }
        outputStream.storeBoolean(subItemsFlag);
        outputStream.endRecord();
    }

    /**
     * Reads the sub item names and adds the matching items of the report definition.
     *
     * @param inputStream
     * @throws ReadException 
     * @throws ReportException 
     */
    private void readSubItems(ITslvInputRecordArchive inputStream, ReportDefinition rdef) throws ReportException, ReadException
    {
        inputStream.loadRecord(119, SerializationLevel.CURRENT_ALIAS.getLevel(), 51);
        // Reading assumes a fresh layout, as built by readFrom, with no sub items yet.
        CrystalAssert.check(subItems.isEmpty());
        int cnt = inputStream.loadInt32();
        for (int i = 0; i < cnt; i++)
        {
            ReportItem st=rdef.findItemByName(inputStream.loadString());
            CrystalAssert.check(st != null);
            // Names not found in the definition are skipped after the assertion.
            if(st != null){
                addSubItem(st);
            }
        }
        if (inputStream.getNBytesLeftInRecord() > 0) {
            // Without this trailing flag, subItemsFlag keeps the value addSubItem left: true if
            // any name was found.
            subItemsFlag =inputStream.loadBoolean();
        }
        inputStream.skipRestOfRecord();
    }
}

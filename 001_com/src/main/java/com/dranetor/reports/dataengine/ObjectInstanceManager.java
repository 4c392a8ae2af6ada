package com.dranetor.reports.dataengine;

import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IObjectInstance;
import com.dranetor.reports.reportdefinition.IObjectInstanceManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.torvevia.reports.dpom.processingplan.FormulaType;

import java.awt.Rectangle;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the instances of report objects, keyed by the state of the groups they were
 * created for, so that the data engine can tell whether a new instance is required.
 * The instances can be saved to and loaded from the report document.
 */
class ObjectInstanceManager implements IObjectInstanceManager
{

    /** Logger for this class */
    private static final Logger logger = LogManager.getLogger(
        "com.dranetor.reports.dataengine");

    /** The object instances, keyed by their state. */
    private final Map <ReportObjectRecord, ObjectInstanceBase> objectInstances = new HashMap <>();

    /** Formats double values as a string with two decimals **/
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Retrieves the instance of the object for the current context (group or detail)
     * @return The state of the object for the context.
     */
    public ObjectInstanceBase getInstance(DataContext theDataContext, ReportObject theObject) throws DataEngineException
    {
        // Only looks up an existing instance and never creates one. A miss returns null.
        // buildInstanceKey throws for any object that is not a VisualizationObject.
        ReportObjectRecord instanceKey = buildInstanceKey(theDataContext, theObject);
        return findInstance(instanceKey);
    }

    /**
     * Attempts to find an existing instance for the supplied record
     * @param theInstanceKey the key to search for
     * @return The instance of the object
     */
    ObjectInstanceBase findInstance(ReportObjectRecord theInstanceKey)
    {
        // The match depends on the equality of the record key. If no instance is stored under an
        // equal key, this returns null.
        return objectInstances.get(theInstanceKey);
    }

    /**
     * Adds the supplied instance to the manager
     * @param theInstance the object instance to add
     */
    void addInstance(ObjectInstanceBase theInstance)
    {
        ((Map) objectInstances).put(theInstance.getState(), theInstance);
    }

    /**
     * Removes all instances that may have been generated for the supplied report object
     * @param theObject the object to remove instances for
     */
    public void removeInstancesFor(ReportObject theObject)
    {
        // The explicit iterator lets entries be removed while the keys are walked. Removing
        // through the key set also removes the map entry.
        Iterator it = objectInstances.keySet().iterator();
        while (it.hasNext())
        {
            ReportObjectRecord record = (ReportObjectRecord) it.next();
            // Compares report objects by identity, so an equal but distinct report object keeps
            // its instances.
            if (record.getReportObject() == theObject)
            {
                it.remove();
            }
        }
    }

    /**
     * Removes an already created instance from the manager.
     * @param theInstance the instance to delete
     */
    void removeInstance(final ReportDataContext theInstance)
    {
        if (objectInstances.containsKey(theInstance))
        {
            objectInstances.remove(theInstance);
        }
    }
    
        
    /** 
     * Clears out any data that this manager may hold
     */
    void clearInstances() 
    {
        objectInstances.clear();    
    }
    
    @Override
    public void createObjectInstance(ReportObject theReportObject,
                                     ArrayList<CrystalValue> theGroupPath,
                                     ArrayList<Integer> theSummarySuppressed,
                                     ArrayList<CrystalValue> theGroupValues,
                                     Rectangle theBounds,
                                     GraphicInstance theInstance,
                                     VisualizationDataMapper theDataMapper,
                                     Map <String, String> theProperties)
    {
        VisualizationObjectInstance instance = new VisualizationObjectInstance();
        // The key holds the report object, the suppressed-summary flags and the group values, with
        // the group path as the extra values.
        ReportObjectRecord key = new ReportObjectRecord(theReportObject, theSummarySuppressed,  theGroupValues); 
        key.setExtraValues(theGroupPath);
        instance.setState(key);
        instance.setGraphicInstance(theInstance);
        instance.setProperties(theProperties);
        instance.setBounds(theBounds);
        instance.setDataMapper(theDataMapper);
        // put replaces any instance already stored under an equal key, so at most one instance
        // exists per key.
        addInstance(instance);
    }
    
    
    @Override
    public List <IObjectInstance> getObjectInstances() 
    {
        // Returns a copy, so callers can change the list without touching the manager. The order
        // follows HashMap iteration, not insertion.
        return new ArrayList< IObjectInstance> (objectInstances.values());
    }
    
    /**
     * Saves the current state of this object out to the supplied archive.
     * @param theArchive the archive to save the state out to
     * @param theReportDoc the report document.
     * @param theEncryptionInfo encryption information
     * @throws SaveLoadException 
     */
    public void save(
        final ITslvOutputRecordArchive theArchive,
        final ReportDocument theReportDoc, final EncryptionInfo theEncryptionInfo) throws SaveLoadException
    {
        // Record whether any instances follow
        theArchive.startRecord(
            6421,
            3072,
            4);
        // This flag tells load whether the separate instances stream exists. With no instances,
        // that stream is neither created nor read.
        boolean transitionSectionPresent = (objectInstances.values().size() > 0); 
        theArchive.storeBoolean(transitionSectionPresent);
        theArchive.endRecord();
        
        if (transitionSectionPresent) {
            // The count passed here must equal the number of values writeInstances iterates,
            // because load reads exactly that many.
            saveInstances(theReportDoc, objectInstances.values().size(), theEncryptionInfo);
        }
        
        // This empty closing record is written whether or not instances were saved, and load
        // always expects it.
        theArchive.startRecord(
            6422,
            3072,
            0);
        theArchive.endRecord();        
    }
    
    /**
     * Loads the state of the object from the supplied archive.
     * @param theArchive the archive to load from
     * @param theReportDoc the report document.
     * @param theEncryptionInfo encryption information
     * @throws SaveLoadException 
     */
    public void load(
        final ITslvInputRecordArchive theArchive,
        final ReportDocument theReportDoc, final EncryptionInfo theEncryptionInfo)
        throws SaveLoadException
    {
        // Records must be read in the same order, with the same ids, as save writes them. A
        // mismatch fails the load.
        theArchive.loadNextRecord(
            6421,
            3072,
            6001);
        boolean transitionSectionPresent = theArchive.loadBoolean();
        theArchive.skipRestOfRecord();
        
        if (transitionSectionPresent) {
            loadInstances(theReportDoc, theEncryptionInfo);
        }
        
        theArchive.loadNextRecord(
            6422,
            3072,
            6001);
        theArchive.skipRestOfRecord();        

    }
    

    /**
     * save the contents of this object to a separate stream.
     * @param theReportDoc the report document.
     * @param numInstances the number of instances to save
     * @param theEncryptionInfo encryption information
     * @throws SaveLoadException on any error
     */
    private void saveInstances(final ReportDocument theReportDoc, int numInstances, final EncryptionInfo theEncryptionInfo) throws SaveLoadException
    {
        // open the stream
        ITslvOutputRecordArchive transitionStream = null;
        try {
               // Instances live in their own encrypted stream in the document storage. The stream
               // name must match the one loadInstances opens.
               transitionStream = StreamBuilder.createEncryptedRecordArchive(theReportDoc.getStorage(),
                        "ObjectInstancesStream 1l", 3072, theEncryptionInfo);
        } catch (IOException ioex) {
            throw new SaveLoadException("JRC00000220", "", DataEngineResources.getFactory(), "Failed to create object instances stream", ioex);
        }
        
        // save the stuff
        try {
            writeInstances(transitionStream, numInstances, theReportDoc);
        } finally {
            transitionStream.close();
        }
    }

    /**
     * Saves the instances out to supplied stream. 
     * @param theArchive the archive to save to
     * @param numInstances the number of instances to save out to the stream.
     * @param theReportDoc the report document.
     * @throws SaveLoadException on any error.
     */
    private void writeInstances(ITslvOutputRecordArchive theArchive, int numInstances, final ReportDocument theReportDoc) throws SaveLoadException
    {
        // save the number of instances
        theArchive.startRecord(
            6423,
            3072,
            4);
        // readInstances loops exactly this many times, so this must match the number of instances
        // written below.
        theArchive.storeInt32(numInstances);
        theArchive.endRecord();
        
        // Save each instance
        Iterator it = objectInstances.values().iterator();
        while (it.hasNext()) {
            ObjectInstanceBase instance = (ObjectInstanceBase) it.next();
            // Each instance writes its own records. ObjectInstanceBase.loadInstance must consume
            // them in the same order.
            instance.save(theArchive, theReportDoc);
        }
        
        // This closing record is read back after the last instance, which confirms that every
        // instance record was consumed.
        theArchive.startRecord(
            6424,
            3072,
            0);
        theArchive.endRecord();        
    }
    
    private void loadInstances(ReportDocument theReportDoc, final EncryptionInfo theEncryptionInfo) throws SaveLoadException
    {
        // open the stream
        ITslvInputRecordArchive istream = null;        
        try {
            istream = StreamBuilder.openEncryptedRecordArchive(theReportDoc.getStorage(), "ObjectInstancesStream 1l", 3072, theEncryptionInfo);
        } catch (IOException ioex) {
            throw new SaveLoadException("JRC00000221", "", DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", ioex);
        }

        // The finally block closes the stream even if reading fails. A close failure is only
        // logged, so it cannot replace the exception from the read.
        try {
            readInstances(istream, theReportDoc);
        } finally {
            try {
                istream.close();
            } catch (ArchiveException ae) {
                logger.error("Exception trying to close the object instances stream");
            }
        }
    }

    private void readInstances(ITslvInputRecordArchive theArchive, ReportDocument theReportDoc) throws SaveLoadException
    {
        // load the number of instances
        theArchive.loadNextRecord(
            6423,
            3072,
            6001);
        // The loop runs this many times. A count of zero loads nothing.
        int numInstances = theArchive.loadInt32();
        theArchive.skipRestOfRecord();
        
        // Load each instance
        for (int i = 0; i< numInstances; i++) {
            ObjectInstanceBase instance = ObjectInstanceBase.loadInstance(theArchive, theReportDoc);
            // Loaded instances go through the same map, so an instance whose key equals an earlier
            // one replaces it.
            addInstance(instance);
        }
        
        theArchive.loadNextRecord(
            6424,
            3072,
            6001);
        theArchive.skipRestOfRecord();
    }    

    /**
     * 
     * Builds a key that can be used to compare two ordinary instances for the same object
     * If the key matches, then we can consider the objects as being the same.
     * 
     * @param theDataContext the context for the instance
     * @param theObject the object to create a key for
     * @return A key that uniquely identifies this object for this data context.
     * @throws DataEngineException 
     */
    ReportObjectRecord buildInstanceKey (DataContext theDataContext, ReportObject theObject) throws DataEngineException
    {
        ReportObjectRecord key = new ReportObjectRecord();
        
        ArrayList levelNumbers = new ArrayList();
        ArrayList groupNames = new ArrayList();
        ArrayList summariesForThisGroup = new ArrayList();
        
        // Keys exist only for visualization objects. Any other object is treated as an unexpected
        // engine error.
        if (theObject instanceof VisualizationObject) 
        {
            // gather current values for the group, and groupnames        
            fetchGroupValues(theDataContext, theObject, levelNumbers, groupNames, summariesForThisGroup);
            key.setReportObject(theObject);
            key.setIndexes(levelNumbers);
            key.setValues(groupNames);
            key.setExtraValues(summariesForThisGroup);
        }
        else  
        {
            // With assertions enabled this fails here. Otherwise the exception below is thrown.
            assert(false);
            throw new DataEngineException("JRC00000224","",DataEngineResources.getFactory(),"UnexpectedDataEngineError");    
        }

        return key;
    }
    
    /**
     * Fetches the current values for the group that are relevant to tracking the state for the object 
     * @param theDataContext the context holding the current data values for the group
     * @param theObject the object the group that is being processed
     * @param theLevelNumbers the group numbers for the groups that are being tracked 
     * @param theGroupNames the names for the groups that are being tracked
     * @param theSummariesForThisGroup the summary values for the groups that are being tracked.
     * @throws FieldFetchException 
     */
    void fetchGroupValues(
        DataContext theDataContext,
        ReportObject theObject,
        List<Integer> theLevelNumbers,
        List<CrystalValue> theGroupNames,
        List<CrystalValue> theSummariesForThisGroup) throws FieldFetchException {
        // The cast requires the object to be an AnalysisObject. Each group level from 0 up to this
        // count contributes one entry to the name and summary lists.
        final int numGroupLevels = ((AnalysisObject)theObject).getAnalysisDefinition().getGroupCount();

        IReportDefinition reportDefinition = theObject.getReportDefinition();

        // For each group level, add the index of the group according to its current value.
        for (int levelNum = 0; levelNum < numGroupLevels; levelNum++) {
            
            GroupOptions groupOptions = reportDefinition.getGroupAreaPair(levelNum).getGroupOptions();
            
            // work out the group; the index field is the group order formula (specified order / Top N)
            final FormulaFieldDefinition indexField = groupOptions.getGroupOrderFormula();
            FieldDefinition groupField = groupOptions.getConditionField();
            
            // get the index value
            if (indexField != null && groupOptions.needsOrderFormula()){
                // The index field is expected to produce a numeric value, or the cast fails.
                NumericValue indexValue = (NumericValue) theDataContext.getCurrentFieldValue(indexField);
                if (indexValue != null) {
                    // A null index value adds nothing for this level, so the level list can end up
                    // shorter than the number of group levels.
                    theLevelNumbers.add(new Integer(indexValue.getScaledInt()));
                }
            } else {
                // When no index field is used, the fixed value 200 is recorded. Every such level
                // therefore compares equal in this slot.
                theLevelNumbers.add(new Integer(200));                
            }

            // resolve the group name. Something that should uniquely identify the group
            CrystalValue groupValue = theDataContext.getCurrentFieldValue(groupField);
            // A null value is stored as the empty string, so the name list keeps one entry per
            // level.
            if (groupValue != null){
                theGroupNames.add(toStringValue(groupValue));
            } else {
                theGroupNames.add(StringValue.empty);
            }

            // resolve the group data. The actual data that was used to 
            // select the group.  
            groupValue = getGroupValue(theDataContext, groupOptions);
            
            // convert the values to string values
            if (groupValue != null){
                // Values are converted to strings so that keys compare by formatted text rather
                // than by value type.
                theSummariesForThisGroup.add(toStringValue(groupValue));
            } else {
                theSummariesForThisGroup.add(StringValue.empty);
            }
        }                
    }

    /**
     * Resolves the current group value from the supplied group options and data context.
     * @param theDataContext the data context to use
     * @param theGroupOptions the options for the group being processed
     * @return The value used to select the current group, either a summary field, or the group name field
     * @throws FieldFetchException
     */
    public CrystalValue getGroupValue(DataContext theDataContext, IGroupOptions theGroupOptions) throws FieldFetchException
    {
        GroupNameFieldDefinition groupField = theGroupOptions.getGroupNameField();
        // The group name formula (ObjectInstanceRegistry reads it at the same step).
        FormulaFieldDefinition summaryFieldRef = theGroupOptions.getFormulaFieldOfType(FormulaType.groupNameFormula);
        
        CrystalValue groupValue = null;
        // The summary is used only when the group has a summary field, the context does not
        // suppress summary values (it is not in a repeated group header), and the options do not
        // ignore the summary (the group's name format is not the plain condition field); the 006
        // ObjectInstanceCache makes the same two tests at this step (hasRepeat, useConditionField).
        // Otherwise the group name field supplies the value.
        if (summaryFieldRef != null &&  ! theDataContext.isRepeatedGroupHeader() && theGroupOptions.getGroupNameFormat() != GroupNameFormat.CONDITION_FIELD) {
            groupValue = theDataContext.getCurrentFieldValue(summaryFieldRef);
        } else {
            groupValue = theDataContext.getCurrentFieldValue(groupField);
        }
        
        return groupValue;
        
    }

    /**
     * Converts the supplied value to a string
     * @param theValue the value to convert
     * @return A string representing the value. 
     */
    StringValue toStringValue(CrystalValue theValue) {
        StringValue result = StringValue.empty; 
        // The type codes are identified by the casts below: 6 and 7 are numeric doubles, 8
        // boolean, 0 to 5 numeric longs, 9 date, 10 time, 11 and 13 strings, and 15 date-time.
        switch (theValue.getValueType().value()) {
            case 6:
            case 7:
                // floating point types
                final double doubleValue = ((NumericValue)theValue).getDouble(); 
                // The value is rounded to two decimals without grouping. For example, 3.14159
                // gives "3.14" and 1234.5 gives "1234.50", so doubles that differ only past two
                // decimals produce equal keys.
                result = StringValue.fromString(ObjectInstanceManager.decimalFormat.format(doubleValue)); 
                
                break;

            case 8:
                // boolean
                boolean booleanValue = ((BooleanValue)theValue).getBoolean(); 
                if (booleanValue) {
                    result = StringValue.fromString("TRUE"); 
                } else {
                    result = StringValue.fromString("FALSE"); 
                }

                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // deal with all these integer types by merely converting to a long, and then to string
                final long value = ((NumericValue)theValue).getLong();
                // The value goes through getLong. For example, 42 gives "42".
                result = StringValue.fromString(String.valueOf(value));
                break;
                
            case 10:
                TimeValue timeValue = (TimeValue)theValue; 
                // Need a string value.
                result = StringValue.fromString(formatTime(timeValue));
                break;
            case 9:
                // Need a string value.
                DateValue dateValue = (DateValue)theValue; 
                result = StringValue.fromString(formatDate(dateValue));
                break;

            case 11:            
            case 13:                        
                // string types
                result = (StringValue)theValue;
                break;
            case 15: {
                // date and time
                DateTimeValue dtValue = (DateTimeValue)theValue;
                final DateValue datePart = dtValue.getDateValue();
                final TimeValue timePart = dtValue.getTimeValue();
                StringBuffer sbDateValue = new StringBuffer();
                // The time text follows the date text with no separator in between.
                sbDateValue.append(formatDate(datePart));
                sbDateValue.append(formatTime(timePart));
                // Need a string value.
                result = StringValue.fromString(sbDateValue.toString());
                break;
            }
            default: 
                // Every other type maps to this same text, so distinct values of such types
                // produce equal keys.
                result = StringValue.fromString("unknown type");
        }
        
        return result;
    }

    private String formatDate(DateValue dateValue)  {
        // The result has the form "y = <year> m = <month> d = <day>", built from the raw getters
        // with no padding.
        StringBuilder sbDateValue = new StringBuilder();
        sbDateValue.append("y = ");
        sbDateValue.append(dateValue.getYear());
        sbDateValue.append(" m = ");
        sbDateValue.append(dateValue.getMonth());
        sbDateValue.append(" d = ");
        sbDateValue.append(dateValue.getDay());
        return sbDateValue.toString();
    }

    private String formatTime(TimeValue timeValue)  {
        // Only hours and minutes are written, so two times within the same minute produce the same
        // text.
        StringBuilder sbTimeValue = new StringBuilder();
        sbTimeValue.append("h = ");
        sbTimeValue.append(timeValue.getHours());
        sbTimeValue.append(" m = ");
        sbTimeValue.append(timeValue.getMinutes());
        return sbTimeValue.toString();
    }
}

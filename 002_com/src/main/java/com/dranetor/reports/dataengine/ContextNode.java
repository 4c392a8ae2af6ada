package com.dranetor.reports.dataengine;

import com.torvevia.performancemonitoring.EventTimer;
import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.datainterface.dataset.IContextualRow;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.ContextNodeBase;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.dummyfields.DummyField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingDBDriverException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *         Provides a means of keeping context of a report field scope there in.  This allows 
 *         report fields to request values for the context of the Group they are in.
 *         ContextNodes are the hooks to Summary Functions. the report field retrieves the 
 *         context from the DataSource and asks for its value.
 *                 
 * a Node that represents a node in a tree relationship with Groups
 */
public final class ContextNode extends ContextNodeBase implements IReportContextNode
{

    //--------------------------------------------------------------------------------------------
    //              Multiton Designation
    //--------------------------------------------------------------------------------------------
    
    /**
     * Gets the ContextNode instance identified by the groupLevel and recordNumber arguments
     * @param dataSource the dataSource from which to obtain row data
     * @param groupLevel the groupLevel to which this contextNode is associated
     * @param recordN the printTimeRecordNumber to which this contextNode is associated
     * @return a ContextNode which represents the state of the row pointed to by groupLevel and printTimeRecordN
     * @throws DataEngineException if the row cannot be retrieved from the dataSource.
     */
    public static ContextNode getContextNode(ReportDataSource dataSource, int groupLevel, int recordN)
        throws DataEngineException, LogonFailureException, MissingDBDriverException
    {
        return getContextNode(dataSource, groupLevel, recordN, -1);
    }

    /**
     * Gets the ContextNode instance identified by the groupLevel, recordNumber, and hierarchyLevel arguments
     * @param dataSource the dataSource from which to obtain row data
     * @param groupLevel the groupLevel to which this contextNode is associated
     * @param recordN the printTimeRecordNumber to which this contextNode is associated
     * @param hierarchyLevel the hierarchyLevel to which this contextNode is associated. -1 if no associatation.
     * @return a ContextNode which represents the state of the row pointed to by groupLevel, 
     * printTimeRecordN, and hierarchyLevel
     * @throws DataEngineException if the row cannot be retrieved from the dataSource
     */
    public static ContextNode getContextNode(ReportDataSource dataSource, int groupLevel, int recordN, int hierarchyLevel)
        throws DataEngineException, LogonFailureException, MissingDBDriverException
    {                
        // The record bound is checked only once the data source is ready. Before that, the request
        // goes straight to the context lookup.
        assert(dataSource != null);

        //Make sure that the record number requested is no larger than the total number of Records.
        //the check for isReady lets us tell if we are done.
        if(dataSource.isReady() && recordN >= dataSource.getTotalRecords())
        {
            //Don't continue if the requested record number is larger than the total number of records.
            //No error is thrown; the caller just gets no node.
            return null;
        }
        
        // A hierarchy level of -1 means the context has no hierarchy association.
        Context curContext = dataSource.getContext(groupLevel, recordN, hierarchyLevel);
        if(curContext == null) 
        {
            return null;
        }
        // A context without a group path yields no node rather than an error.
        GroupPath curGroupPath = dataSource.fetchGroupPath(curContext);
        if(curGroupPath == null)
        {
            //no group path for this context; nothing to return
            return null;
        }
       
        ContextNode node = getContextNodeHelper(dataSource, curContext, curGroupPath);
        return node;
    }

    /**
     * Returns a ContextNode instance for the supplied <code>groupPath</code>
     *
     * @param dataSource The data source being used by this report.
     * @param gp the Group Path to which this contextNode is associated
     * @return a ContextNode which represents the state of the row pointed to by <code>gp</code>
     * @throws DataEngineException if the row cannot be retrieved from the dataSource
     */
    public static ContextNode getContextNode(ReportDataSource dataSource, GroupPath gp)
        throws DataEngineException
    {    
        assert(dataSource != null);

        //we need to ensure that the dataSource is ready
        //This can throw errors we need to handle.
        try
        {
            // This call is made for its side effect of getting the data source ready. Logon and
            // driver failures are wrapped so this overload declares only DataEngineException.
            dataSource.getRealDataSource();
        }
        catch (LogonFailureException lfe)
        {
            throw new DataEngineException(null, lfe);
        }
        catch (MissingDBDriverException lfe)
        {
            throw new DataEngineException(null, lfe);
        }

        // With zero rows there is nothing to build a context from, so null is returned before any
        // lookup.
        if(dataSource.getTotalRecords() == 0)
        {
            //no rows in tables.
            //return without contextnode.
            return null;
        }
        
        //we need a Context Object to check with the context Definition
        if(gp==null)
        {
            // A null group path stands for the root.
            gp = GroupPath.ROOT_GROUP_PATH;
        }
        Context curContext = dataSource.getContext(gp);
        if(curContext == null)
        {
            return null;
        }

        ContextNode node = getContextNodeHelper(dataSource, curContext, gp);
        return node;
    }

    /**
     * Finishes construction of a ContextNode. First, verifies <code>context</code>
     * is valid and then creates the node from <code>dataSource</code>, <code>context</code>
     * and <code>groupPath</code>.
     *
     * @param dataSource The data source being used by this report.
     * @param context the Context that this ContextNode will represent 
     * @param groupPath The group path which this ContextNode will represent 
     * @return a ContextNode which represents the state of the group path <code>groupPath</code>
     * @throws DataEngineException
     */
    private static ContextNode getContextNodeHelper(ReportDataSource dataSource, Context context, GroupPath groupPath)
    throws DataEngineException
    {
        // This check is repeated here because the record-number overloads reach this method
        // without it.
        if(dataSource.getTotalRecords() == 0)
        {
            //no rows in tables.
            //return without contextnode.
            return null;
        }
        
        // An invalid context gives null rather than an exception.
        boolean isAValidContext = dataSource.isContextValid(context);
        if(!isAValidContext)
        {
            return null;
        }

        //if the context is valid, we can create the node.
        return new ContextNode(dataSource, context, groupPath);
    }

    /**
     * Constructs a ContextNode instance.
     *
     * @param dataSource The data source being used by this report.
     * @param context self-explanitory.
     * @param groupPath the group path which this node represents
     */
    private ContextNode(ReportDataSource dataSource, Context context, GroupPath groupPath)
    {
        m_dataSource   = dataSource;
        m_context      = context;
        m_groupPath    = groupPath;
        // This line goes through getReportDefinition, which reads m_dataSource, so m_dataSource
        // must be assigned before it.
        m_timer        = getReportDefinition().getDocument().getWorkerProgress().getEventTimer();
    }

    /**
     * This class is the Multiton equivalent of equals. Two ContextNodes are logically identical
     * if they share the same root data source, the same Context and the same GroupPath.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }

        if (!(other instanceof ContextNode))
        {
            return false;
        }

        // Nodes count as equal when their data sources share a root, even if the sources
        // themselves differ.
        ContextNode otherNode = (ContextNode)other;
        // Base it on the root data source.
        return isRootDataSourceEqual(m_dataSource, otherNode.m_dataSource) && m_context.equals(otherNode.m_context)
            && m_groupPath.equals(otherNode.m_groupPath);
    }

    /**
     * Walk up the chain of data sources to the root.
     *
     * @param ds1 compare with ds2,
     * @param ds2
     * @return true if the root data sources are equal.
     */
    private boolean isRootDataSourceEqual(ReportDataSource ds1, ReportDataSource ds2)
    {
        // This walks parent links until one is null, so a cycle in the parent chain would never
        // end.
        while (ds1.getParentDataSource() != null)
        {
            ds1 = ds1.getParentDataSource();
        }

        while (ds2.getParentDataSource() != null)
        {
            ds2 = ds2.getParentDataSource();
        }

        return ds1.equals(ds2);
    }

    /**
     * This hash code is based on the dataSource, context, and groupPath of this ContextNode.
     */
    @Override
    public int hashCode() 
    {
        int hash = 17;
        // The hash starts at 17 and each part is folded in as 37*hash + part, with int overflow
        // wrapping. It uses the root of m_dataSource, matching equals.
        ReportDataSource rootDataSource = m_dataSource;
        while (rootDataSource.getParentDataSource() != null)
        {
            rootDataSource = rootDataSource.getParentDataSource();
        }
        hash = 37*hash + rootDataSource.hashCode();
        hash = 37*hash + m_context.hashCode();
        hash = 37*hash + m_groupPath.hashCode();
        return hash;
    }

    //--------------------------------------------------------------------------------------------
    //              Hierarchical Juggling
    //--------------------------------------------------------------------------------------------

    /**
     * Returns the number of children that this ContextNode has.
     */
    @Override
	public int getNChildren() throws DataEngineException
    {
        int nChildren = 0;
        // This is called for its side effect of creating the rowset. Apart from the innermost
        // group context, the child count is the number of rows in this node's rowset.
        getRowSet(); //we need a rowset before we can tell
        
        if(!m_context.isInnermostGroupContext()) //the innermost group context has no children.
        {
            nChildren = m_rowset.getNRows();
        }
                
        return nChildren;
    }

    /**
     * Returns the number of detail records under this node.
     */
    @Override
	public int getNRecords() throws DataEngineException
    {
        // -1 means not yet counted. The count is cached after the first call, so later changes in
        // the data source are not picked up.
        if(m_nRecords < 0)
        {
            getDetailRowSet();
            m_nRecords = m_dataRowset.getNRows();
        }
        
        return m_nRecords;
    }

    /**
     * Gets the nth child node , that is, the nth group immediately under this one. 
     */
    @Override
	public IReportContextNode getNthChildNode(int n) throws DataEngineException
    {
        // Only the upper bound is checked. A negative n goes straight to getChildGroupPath.
        if (n >= getNChildren())
        {
            throw new CrystalIndexOutOfBoundsException(
                      "JRC00004264");
        }
        
        GroupPath childGroupPath = m_groupPath.getChildGroupPath(n);
        // This may return null when the data source yields no node for that child path.
        return ContextNode.getContextNode(m_dataSource, childGroupPath);
    }

    /**
     * Gets the node for the nth record, in print time, at the group level below this one.
     */
    @Override
	public IReportContextNode getChildNode(int n) throws DataEngineException
    {
        // Make sure that the record that we are asking for exists.
        if (n > (getFirstPrintTimeRecordN() + getNRecords() - 1))
        {
            // This is thrown only when n is past this node's last record. With first 10 and 5
            // records, n up to 14 is accepted. Smaller or negative n is not rejected here.
            throw new CrystalIndexOutOfBoundsException(
                      "JRC00004265");
        }

        IReportContextNode child = null;
        try
        {
            // The child lives one group level down and is addressed by record number. Logon and
            // driver failures are wrapped as DataEngineException.
            child = ContextNode.getContextNode(m_dataSource, m_groupPath.getGroupLevel() + 1, n);
        }
        catch (LogonFailureException lfe)
        {
            throw new DataEngineException(null, lfe);
        }
        catch (MissingDBDriverException lfe)
        {
            throw new DataEngineException(null, lfe);
        }

        return child;
    }

    /**
     * The node's parent.
     * @return null if already root
     */
    @Override
	public ContextNode getParentNode() throws DataEngineException
    {
        // Level 0 is the root and has no parent.
        if(m_groupPath.getGroupLevel() == 0) 
        {
            return null;
        }

        GroupPath parentGroupPath  = m_groupPath.getParentGroupPath();
        ContextNode parentNode = ContextNode.getContextNode(m_dataSource, parentGroupPath);        
        return parentNode;
    }
    
    //--------------------------------------------------------------------------------------------
    //              Accessors
    //--------------------------------------------------------------------------------------------
    /**
     * the next record at the group level that we are in.
     */
    ContextNode getNextNode() throws DataEngineException
    {
        // The record number looked up at this same group level is first + count. With first 10
        // and 5 records it is 15. A null result means there is no node there.
        int nGroups = getFirstPrintTimeRecordN() + getNRecords();
        ContextNode child = null;
        try
        {
            child = ContextNode.getContextNode(m_dataSource, m_groupPath.getGroupLevel(), nGroups);
        }
        catch (LogonFailureException lfe)
        {
            throw new DataEngineException(null, lfe);
        }
        catch (MissingDBDriverException lfe)
        {
            throw new DataEngineException(null, lfe);
        }

        return child;
    }
    
    /**
     * return the group path if we need it
     */
    public GroupPath fetchGroupPath()
    {
        return m_groupPath;
    }


    /**
     * this is the value that goes into group name fields. At the root level it is the
     * document title; otherwise it is the formatted group name value.
     */
    public StringValue fetchNodeName(FieldProperties fp) throws FieldFetchException
    {
        // The name is cached on the first call, so only the first caller's fp has any effect.
        // Later calls return that same value whatever properties they pass.
        if (m_nodeName == null)
        {
            final IReportDefinition rd = getReportDefinition();
            final int groupLevel = m_groupPath.getGroupLevel();
            assert(groupLevel >= 0);
            if(groupLevel == 0)
            {
                //Root is a special case: the name is the report title, never formatted
                ReportDocument document = rd.getDocument();
                
                String reportTitle = document.getDocumentTitle();
                // Some reports have no title. Then we use the file name or the report name.
                if (reportTitle==null || reportTitle.length()==0)
                {
                    // The main document falls back to its file name and any other document to its
                    // report name. The root name is never formatted.
                    if(document.isMainDocument())
                    {
                        reportTitle=document.getFileName();
                    }
                    else
                    {
                        reportTitle=document.getReportName();
                    }
                }
                    
                m_nodeName = StringValue.fromString(reportTitle);
                return m_nodeName;
            }

            // if no field properties were passed, the group name field's own properties are used.
            final FormulaValue originalValue = fetchRawNodeNameValue();

            //we need a formatting indication
            final IGroupOptions gp = rd.getGroupRegion(groupLevel-1).getGroupOptions();
            // Formatting is always requested here.
            final boolean isFormatted = true;
            // With no properties passed, the group name field's own properties are used.
            if(fp == null)
            {
                // The group region index is one less than the group level, because level 0 is the
                // root.
                fp = getGroupNameFieldDefinition().getFieldProperties();
            }

            m_nodeName = FormattedFieldValue.FormatGroupNameFieldValue(originalValue, gp, isFormatted, fp, rd.getLocale()); 
        }
        return m_nodeName;
    }

    private final GroupNameFieldDefinition getGroupNameFieldDefinition()
    {
        final IReportDefinition rd = getReportDefinition();
        final int groupLevel = m_groupPath.getGroupLevel();
        assert(groupLevel >= 0);
        // The root has no group name field, so null is returned. At root, getValue compares the
        // field against null.
        if(groupLevel == 0)
        {
           return null; 
        }
        
        GroupNameFieldDefinition gnfd = rd.getGroupRegion(groupLevel-1).getGroupOptions().getGroupNameField();
        return gnfd; 
    }
    
    public FormulaValue fetchRawNodeNameValue()  throws FieldFetchException
    {
        final int groupLevel = m_groupPath.getGroupLevel();
        assert(groupLevel >= 0);
        // The root has no raw group name value.
        if(groupLevel <= 0)
        {
            //there is no Raw
            return null;
        }

        //does the group exist?
        final int groupLevelMinusOne = groupLevel -1;
        final IReportDefinition rd = getReportDefinition();
        // A missing group area pair for that level also yields null instead of an exception.
        if(rd.getNthGroupAreaPair(groupLevelMinusOne) == null)
        {
            //there is no Raw
            return null;
        }

        // The value fetched for the group name field must be a FormulaValue, otherwise this cast
        // throws ClassCastException.
        FormulaValue originalValue = (FormulaValue)getUnderlyingValue(rd.getGroupRegion(groupLevelMinusOne).getGroupOptions().getGroupNameField());
        return originalValue; 
    }  

    
    /**
     * group name of this node, formatted with the group name field's properties
     * @throws FieldFetchException
     */
    public StringValue fetchNodeName() throws FieldFetchException
    {
        return fetchNodeName(null);
    }
    
    //--------------------------------------------------------------------------------------------
    //              Summary Fields
    //--------------------------------------------------------------------------------------------
    
    /**
     * Returns all summaries for this node's group level at one shot, keyed by summary field.
     * @throws FieldFetchException 
     */
    Map<IField, CrystalValue> getSummaries() throws FieldFetchException
    {
        List<SummaryField> summaryFields = new ArrayList<SummaryField>();
        final ContextDefinition cd = getContextDefinition();
        cd.getAllSummariesByGroupLevel(m_groupPath.getGroupLevel(), summaryFields);

        Map<IField, CrystalValue> summaryValues;
        try
        {
            getRowSet(); //need to ensure that the rowset is created
        }
        catch (CrystalException ce)
        {
            throw new FieldFetchException(null, ce);
        }
        // An IdentityHashMap matches keys by reference, so callers must look values up with the
        // same SummaryField instances the context definition supplied, not equal copies.
        summaryValues= new IdentityHashMap<IField, CrystalValue>(summaryFields.size());
        for(Iterator<SummaryField> iter = summaryFields.iterator(); iter.hasNext();)
        {
            SummaryField sf = iter.next();
            // Summary values are read from the first row of this node's own rowset, which is the
            // row getRowSet peeked at.
            CrystalValue value = m_currentRow.getValue(sf);
            summaryValues.put(sf, value);
        }        
        return summaryValues;
    }
    
    //--------------------------------------------------------------------------------------------
    //              Field Values
    //--------------------------------------------------------------------------------------------
    
    /**
     * Gets a field value for this contextNode. The group name field is answered with the
     * node name; every other field comes from the current detail row.
     */
    public CrystalValue getValue(IField f) throws FieldFetchException
    {
        // Since we handle group name fields here, we use this specialized comparison
        // function rather than the simple compare field id's
        if (f.equals(getGroupNameFieldDefinition()))
            return fetchNodeName();
        else
            return getUnderlyingValue(f);
    }
    
    /**
     * A server aggregatable field with a level of 0 or more is read from the contextual row at
     * that level's group path. Anything else goes through getValue(IField), which also handles the
     * group name field.
     */
    public CrystalValue getValue(IDatabaseField dbField, int nodeGroupLevel) throws FieldFetchException
    {
        // server aggregatable fields are read from the contextual row at the given group level
        if (dbField.isServerAggregatable() && nodeGroupLevel >= 0)
        {
            try
            {
                getDetailRowSet(); //get the detail row
                if (m_currentDetailRow instanceof IContextualRow)
                {
                    GroupPath gp = m_groupPath.getLevelGroupPath(nodeGroupLevel);
                    return ((IContextualRow) m_currentDetailRow).getValue(dbField, gp);
                } 
                else
                { 
                    // Contextual values can only come from an IContextualRow, so any other row
                    // type fails the fetch.
                    throw new FieldFetchException("JRC00005358",
                                                  "Couldn't fetch Contexual Row",
                                                  DataEngineResources.getFactory(),
                                                  "FailConextNode");
                }
            } 
            catch (CrystalException e)
            {
                throw new FieldFetchException(null, e);
            }

        }
        else
            return this.getValue(dbField);

    }

        
    private CrystalValue getUnderlyingValue(IField f) 
    {
        // Constant fields skip both the timer and the detail rowset.
        if(f.isConstantField())
        {
            return m_dataSource.fetchConstantFieldValue(f);
        }
        
        // Timing starts before the try, so the finally block ends it on every path, including a
        // thrown exception.
        m_timer.startTiming(ProcessingTimerEvent.FETCHING_RECURRING_FIELD);
        try
        {
            // get the detail row
            getDetailRowSet();
            // with a contextual group level set, server aggregatable fields come from the contextual row
            if (this.contextualGroupLevel != -1
                && f instanceof IDatabaseField
                && (((IDatabaseField) f).isServerAggregatable()))
            {
                if (m_currentDetailRow instanceof IContextualRow)
                {
                    // The group path is cut down to the contextual level set through
                    // setContextualGroupLevel.
                    GroupPath gp = m_groupPath.getLevelGroupPath(this.contextualGroupLevel);
                    return ((IContextualRow) m_currentDetailRow).getValue(f, gp);
                } 
                else
                {
                    throw new FieldFetchException("JRC00004267",
                                                  "Couldn't fetch Contexual Row",
                                                  DataEngineResources.getFactory(),
                                                  "FailConextNode");
                }
            }
            else
                return m_currentDetailRow.getValue(f);
        }
        catch (CrystalException ce)
        {
            throw new FieldFetchException(null, ce);
        }
        finally
        {
            m_timer.endTiming(ProcessingTimerEvent.FETCHING_RECURRING_FIELD);
        }
    }



    /**
     * return if we are on the first row at that groupLevel.
     * see IRowSet.isFirst
     */
    boolean isFirst()  throws CrystalException
    {
        // First and last refer to the detail rowset, not to this node's own rowset.
        getDetailRowSet(); //get the detail row
        return m_dataRowset.isFirst();
    }

    /**
     * @return true if we are on the last row at that groupLevel 
     * @throws CrystalException
     */
    boolean isLast() throws CrystalException
    {
        getDetailRowSet(); //get the detail row
        return m_dataRowset.isLast();
    }
    
    /**
     * Given a [0] based printTimeRecordN, moves this node forward to that record if it lies
     * in this group, otherwise returns a new node.
     * 
     * @param printTimeRecordN requested record at group level
     * @param groupLevel in groupLevel 
     * @throws CrystalException
     */
    ContextNode update(int printTimeRecordN, int groupLevel) throws CrystalException
    {
        //does printTimeRecordN exist under this group?
        //the easiest way to tell is to look at the detail row.
        getDetailRowSet();
        int firstPrintTimeRecordN = getFirstPrintTimeRecordN();
        int lastPrintTimeRecordN = getLastPrintTimeRecordN(); 
        
        // A negative first record, a record outside first..last, or a different group level all
        // mean the record is not under this node.
        boolean isInGroup = (firstPrintTimeRecordN >= 0) && 
                    firstPrintTimeRecordN <= printTimeRecordN && 
                    printTimeRecordN <= (lastPrintTimeRecordN) &&
                    m_groupPath.getGroupLevel() == groupLevel;
        if(isInGroup)
        {
            //we only go forward

     int jumpRN = printTimeRecordN - firstPrintTimeRecordN - m_dataRowset.getRowN();
            
            if(jumpRN>=0)
            {
                for(int i = jumpRN; i>0; i--)
                {
                m_dataRowset.next();
                }

                // This node is changed in place and returned, so anyone holding it sees the new
                // detail row. m_currentRow is left where it was.
                m_currentDetailRow = m_dataRowset.getRow(m_currentDetailRow);
                return this;
            }
            //we've got to return a new context Node.
        }
        
        // This may return null when no context exists for that record.
        ContextNode newContextNode = ContextNode.getContextNode(m_dataSource, groupLevel, printTimeRecordN);    
        return newContextNode; 
    }

    /**
     * Sets the group level whose contextual row values are used for server aggregatable fields.
     * -1 means none.
     * @param contextualGroupLevel the contextual group level
     */
    void setContextualGroupLevel(int contextualGroupLevel)
    {
        this.contextualGroupLevel = contextualGroupLevel;
    }

    /**
     * @return the underlying DataSource. 
     */
    ReportDataSource getDataSource()
    {
        return m_dataSource;
    }

    /**
     * The information that we need to get a row from the DataSource.
     */
    Context getContext()
    {
        return m_context;
    }
    
    int getCurrentPrintTimeRecordN() throws DataEngineException
    {
        // Java evaluates the left operand first, so getFirstPrintTimeRecordN creates m_dataRowset
        // before getRowN is called on it. Swapping the operands would read a null rowset on a
        // fresh node.
        return getFirstPrintTimeRecordN() + m_dataRowset.getRowN();
    }

    /**
     * Really a helper method that finds the last printTimeRecordN in this group.
     */
    private int getLastPrintTimeRecordN() throws DataEngineException
    {
        // For example, first 10 with 5 records gives a last record of 14. With zero records the
        // last is first - 1, so no record falls in the range.
        return getFirstPrintTimeRecordN() + getNRecords() - 1;
    }

    /**
     * Returns the print time record number of the first record in this node, adjusted by the
     * data source's record number offset so that it is [0] based.
     */
    public int getFirstPrintTimeRecordN() throws DataEngineException
    {
       //  base 0 both for [0] and [1] base adapters.
        getDetailRowSet(); 
        
        int startingRecordN = 0;
        // The stored value uses the data source's numbering, and subtracting the offset makes it
        // 0-based. For example, a stored 11 with an offset of 1 gives 10.
        startingRecordN = m_firstPrintTimeRecordN - m_dataSource.getRecordNumberOffset();
        
        assert startingRecordN >= 0;
        return startingRecordN;
    }
    
    public IHierarchyInfo getHierarchyInfo() throws DataEngineException
    {
        // fetched once from the data source and cached
        if (m_hierarchyInfo == null)
        {
            // A null result is not cached, so the data source is asked again on the next call.
            m_hierarchyInfo = m_dataSource.getHierarchyInfo(m_context);
        }
        return m_hierarchyInfo;
    }
    
    
    /**
     * Method to build the GroupNamePath for the current ContextNode,
     * using fully qualified field names.
     * 
     * @return String containing the GroupNamePath
     */
    public String buildGroupNamePath() throws FieldFetchException
    {
    	return buildGroupNamePath(false);
    }
    
    /**
     * Method to build the ShortGroupNamePath, which uses the short field name
     * instead of the fully qualified field name.
     *
     * @return String containing the GroupNamePath
     */
    public String buildShortGroupNamePath() throws FieldFetchException
    {
    	return buildGroupNamePath(true);
    }
        
    
	private String buildGroupNamePath(boolean forParameter) throws FieldFetchException
	{
		//The groupNamePath String to be returned
		StringBuilder groupNamePath = new StringBuilder("");
		//Start at the current ContextNode
		ContextNode contextNode = this;
		try
		{
			//Go thru the ContextNode tree build the GroupPath
			while((contextNode != null) && (contextNode.fetchGroupPath().getGroupLevel()>=1))
			{
				groupNamePath.insert(0, contextNode.buildSingleNodeGroupNamePath(forParameter));
				contextNode = contextNode.getParentNode();
			}
		} 
		catch (CrystalException e)
		{
			throw new FieldFetchException(null, e);
		}

		return groupNamePath.toString();
	}

	/**
     * 
     * Creates the IRowSet for this node's context once and reads its first row.
     *
     * @throws DataEngineException
     */
    private void getRowSet()
    throws DataEngineException
    {
        try
        {
            if(m_rowset == null)
            {
                // The rowset is created once. next() moves onto the first row, and if there is
                // none, m_currentRow stays null.
                m_rowset = m_dataSource.getRowSet(m_context);
                if(m_rowset.next()) //one peek at rowset to ensure that there is at least one row!
                {
                    m_currentRow = m_rowset.getRow();
                }
            }    
        }
        catch (CrystalException ce)
        {
            throw new DataEngineException(null, ce);
        }
       
       return;        
    }

    private void getDetailRowSet()
    throws DataEngineException
    {
        //If the context is not innermost we ask it for the innermost group context.
        
        //only done once
        if(m_dataRowset == null) 
        {
            // When this node's context is already the innermost group context, the detail rowset
            // is the very same object as m_rowset. Moving m_dataRowset forward in update therefore
            // also moves the rowset that getNChildren and getSummaries rely on.
            if(m_context.isInnermostGroupContext())
            {
                try
                {
                    getRowSet();//ensure that we have a rowset
                }
                catch (CrystalException ce)
                {
                    throw new DataEngineException(null, ce);
                }
                
                m_dataRowset = m_rowset;
                m_currentDetailRow = m_currentRow;
                
            }
            else
            {
                try
                {
                    //ask the context for the innermost group context
                    Context dc = m_context.getInnermostGroupContext();

                    //create a rowset
                    m_dataRowset = m_dataSource.getRowSet(dc);

                    //see if we have a row
                    if(m_dataRowset.next()) 
                    {
                        m_currentDetailRow = m_dataRowset.getRow();
                    }
                }
                catch (CrystalException ce)
                {
                    throw new DataEngineException(null, ce);
                }
            }
            
            //print time record number rule 1 - take it from the context when it has one
            if(m_context.getPrintTimeRecordN() >= 0 && m_context.getHierarchyLevel()<0)
            {
                // Rule 1 works back from the context's record number to the node's first record by
                // subtracting the current row index. For example, a context record of 12 with row
                // index 0 gives a first record of 12. It applies only when the context has no
                // hierarchy level.
                m_firstPrintTimeRecordN = m_context.getPrintTimeRecordN() - m_dataRowset.getRowN(); 
            }
            else
            {
                //Rule 2: otherwise read the print time record number field of the current detail row
                int recNo = ((NumberValue)m_currentDetailRow.getValue(DummyField.PRINT_TIME_RECORD_NUMBER_FIELD)).getInt(); 
                m_firstPrintTimeRecordN = recNo; //see getFirstPrintTimeRecordN.  
            }
        }
    }


	/**
	 * Method to build the GroupNamePathPart for the current ContextNode.
	 */
	private String buildSingleNodeGroupNamePath(boolean forParameter) throws FieldFetchException
	{

		//The String to contain the formated groupPart name
		StringBuilder groupNamePathPart = new StringBuilder("");
		
		groupNamePathPart.append('/');
		//The ContextDefinition of the current report
		ContextDefinition contextDefinition = getContextDefinition();
		//The Group Level of the current ContextNode
		int groupLevel = m_groupPath.getGroupLevel(); 
		//The Group related to the groupLevel
		Group group = contextDefinition.getGroupFromGroupingLevel(groupLevel);

		// Levels covered by the context definition's groups give Field[name]. Deeper levels give
		// ChildIndex[index] from the group path.
		if (groupLevel<=contextDefinition.getGroups().size())
		{
			//The GroupOptions for this Group
			GroupOptions groupOptions = group.getGroupOptions();

			//Group Field
			groupNamePathPart.append(forParameter?groupOptions.getConditionField().getName():groupOptions.getConditionField().getFullName());

			groupNamePathPart.append('[');

			//Group Name Value
			StringValue sv = fetchNodeName();
			// A null name leaves empty brackets.
			if(sv != null)
			{
				String sValue = sv.getString();
				assert(sValue != null);

				groupNamePathPart.append(sValue);
			}

			groupNamePathPart.append(']');
		}
		else
		{
			// This text is the same as RECORD_NUMBER_TAG_NAME.
			groupNamePathPart.append("ChildIndex");
			groupNamePathPart.append('[');
                      groupNamePathPart.append(m_groupPath.getGroupIndex(groupLevel));
			groupNamePathPart.append(']');
		}

		return groupNamePathPart.toString();

	}
	 
    @Override
    public String toString()
    {
        // fetchNodeName can throw FieldFetchException, and calling it here also fills the node
        // name cache.
        String ret = (fetchNodeName() == null ? "Unknown Context Node" : "ContextNode: " + fetchNodeName().getString()) + ",  gp: "
                     + fetchGroupPath();
        return ret;
    }

    private IReportDefinition getReportDefinition()
    {
        return m_dataSource.getReportDefinition();
    }

    private ContextDefinition getContextDefinition()
    {
        return m_dataSource.getContextDefinition();
    }
        
    //--------------------------------------------------------------------------------------------
    //              Member Variables
    //--------------------------------------------------------------------------------------------

    // the data source, the context, and the group path identify a ContextNode.
    final private ReportDataSource m_dataSource; 
    /**
     * equals and hashCode depend on these three fields, which is why they are final.
     */
    final private Context          m_context;
    final private GroupPath        m_groupPath; 

    //the rowset for this node's context and its current row
    private IRowSet m_rowset = null;
    private IRow    m_currentRow;
    
    /**
     * This may be the same object as m_rowset when the context is innermost.
     */
    private IRowSet m_dataRowset = null;
    private IRow    m_currentDetailRow;
    
    private int m_nRecords = -1; //num of records in a Group in the report
    private StringValue m_nodeName = null;
    
    /**
     * -1 until getDetailRowSet sets it. It is stored in the data source's numbering, not 0-based.
     */
    private int m_firstPrintTimeRecordN = -1;
    
    private IHierarchyInfo m_hierarchyInfo = null;

    //a timer just for recurring fields
    private final EventTimer<ProcessingTimerEvent> m_timer;

    
    //group level for contextual row values; -1 if none
    private int contextualGroupLevel = -1;

    /**
     * This is the tag that we use to denote the record number that this child represents.
     */
    private final static String RECORD_NUMBER_TAG_NAME = "ChildIndex";

}

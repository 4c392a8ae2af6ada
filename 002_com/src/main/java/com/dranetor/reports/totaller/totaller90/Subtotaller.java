package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.IGroupInstance;
import com.torvevia.reports.dpom.IGroupingConditionValue;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

/**
 * Summarizes data in one point of the totaller tree.  The Totaller and 
 *             SubgroupNodes are the core of the tree.
 */
public abstract class Subtotaller extends SubtotallerBase 
{
	/**
	 * The inner SubgroupNode is optional; it only exists when there is
	 * a deeper group level.
	 */
    private SubgroupNode innerSubgroupNode = null;


	/**
	 * Constructs a new Subtotaller object.
	 * @param groupNameValue The group name value that determined the creation of this 
	 *						 Subtotaller object.
	 */
	Subtotaller (IGroupingConditionValue groupNameValue)
	{	super (groupNameValue);	}

    /**
     * Initialize the instance
     */
    @Override
    public void initialize(){
        // The inner node is created before summaries are initialized, so the summary manager sees
        // the finished node.
        super.initialize();
        this.innerSubgroupNode = createSubgroupNode();
        getSummaryManager().initializeSumaries(this);
    }

    /**
     * Create the inner SubgroupNode.
     * @return The inner SubgroupNode, or null at the innermost group level
     */
    SubgroupNode createSubgroupNode(){
        SubgroupNode subgroupNode = null;

        TotallerInfo totallerInfo  = getTotallerInfo();

        int thisGroupLevel = this.getGroupLevel();

        // Check the subtotal section level and create a child node if necessary.
        if ((thisGroupLevel) < (totallerInfo.getNGroupLevelsTotal() - 1)) {
            // The child node's group level is one greater than that of this.
            GroupSubtotalInfo groupSubtotalInfo
                         = totallerInfo.getGroupSubtotalInfo(thisGroupLevel + 1);

            subgroupNode = new SubgroupNode(getTotaller(), groupSubtotalInfo, this);
        }
        return subgroupNode;
    }

    /**
     * Access parent SubgroupNode.
     * @return the SubgroupNode of which this Subtotaller is a part
     */
    protected abstract SubgroupNode getThisSubgroupNode();

    /**
     * @return inner SubgroupNode  
     */
    public SubgroupNode getInnerSubgroupNode()
    {		return innerSubgroupNode;  }

	/**
	 * Gets the number of child subtotallers of this subtotaller
	 * @return
     */
    int getNChildren(){
        // A leaf (no inner node) has no children.
        return innerSubgroupNode == null ? 0 : innerSubgroupNode.getNGroupSubtotallers();
    }

	/**
	 * Gets the nth subtotaller child
	 * @param pos
	 * @return
     */
    public Subtotaller getNthChild(int pos) {
        // Only the upper bound is checked here; lower bounds are left to the child collection.
        if (pos >= getNChildren()) {
            throw new CrystalIndexOutOfBoundsException("JRC00004979");
        }
        return getInnerSubgroupNode().getNthGroupSubtotaller(pos);
    }


	/**
	 * Searches the totaller tree by record number.
	 * @param groupLevel the level of the group to find
	 * @param recordN the print time record number to look for
	 * @param indices - filled in with the indexes of the groups on the way down.
	 * @return the subtotaller found, or null when it can't be found
	 */
	public Subtotaller findSubtotaller(int groupLevel, int recordN, int indices[])
	{
        if (innerSubgroupNode!= null) {
            return innerSubgroupNode.findSubtotaller(groupLevel,recordN, indices);
        }
		
		// Reaching a leaf while still searching means the level and record number point below the
		// tree. This throws, whereas a miss inside a node returns null.
		throw new CrystalIllegalArgumentException("JRC00004980","Record number / group level does not indicate a valid totaller node");
	}

	
	/**
     * Returns the subtotaller corresponding to the given group path.
     * @param groupPath The group path.
     * @return The subtotaller corresponding to the given group path.
     * @throws TotallerException
     */
    public Subtotaller findSubtotaller(GroupPath groupPath) throws TotallerException
    {
        if (this.innerSubgroupNode != null)
        {
            return this.innerSubgroupNode.findSubtotaller(groupPath);
        }
        else
        {
            // The group path does not indicate a valid totaller node.
            throw new CrystalIllegalArgumentException("JRC00004981","Group path does not indicate a valid totaller node");
        }
    }

	/**
	 * Searches the totaller tree by group name value.
	 * @param groupLevel specifies the group level at which to search (0 = root totaller)
	 * @param groupNameValue The group name value whose subtotaller is
	 *                       to be found.
	 * @param indices - optional arg returns the indexes used in each level 
	 * @return The subtotaller found, or null if it isn't found.
	 */
	public Subtotaller findSubtotaller(int groupLevel, CrystalValue groupNameValue, int[] indices)
	{

        if (innerSubgroupNode != null)
        {
            return innerSubgroupNode.findSubtotaller(groupLevel,groupNameValue,indices);
        }
       
		// The inner node matches only at its own level, so this must be called on the subtotaller
		// directly above the target level. A leaf cannot satisfy the request and throws.
		throw new CrystalIllegalArgumentException("JRC00004982","groupNameValue / group level does not indicate a valid totaller node");

	}

    /**
     * Adds the specified record to this subtotaller and its inner node.
     * @param record Corresponding to the data on which this groupSubtotaller 
     *               is to calculate it's subtotals.
     * @throws TotallerException
     */
    @Override
	public void oneMoreRecord(IRow record)
        throws TotallerException
	{
		// This node's own totals are updated before the record is passed down to the inner groups.
		super.oneMoreRecord(record);

        if(this.innerSubgroupNode != null){
	    	this.innerSubgroupNode.oneMoreRecord(record);
	    }
	}
	
	/**
	 * Recalculates nRecords by summing the nRecords of the child nodes.
	 */
    final int reCalcNRecords() throws TotallerException
    {
        // Leaves keep their own count. Otherwise the count is the sum over the children, for
        // example children with 3 and 4 records give 7.
        if(this.innerSubgroupNode != null){
            int nRecords = 0;
            for (IGroupInstance instance : innerSubgroupNode) {
                nRecords += instance.getNRecords();
            }

            setNRecords(nRecords);
        }
        return getNRecords();
    }

	/**
	 * Spills the summaries of this subtotaller and of its inner node.
	 */
	void spillSummaries()
    throws TotallerException
	{
        // This node's summaries are spilled before those of its inner groups.
        getSummaryManager().spillSummaries(this);
        
        if(innerSubgroupNode != null){
            innerSubgroupNode.spillSummaries();
        }
	}


    @Override
    void postRecordsProcessing()
    throws TotallerException
    {
        if(innerSubgroupNode != null){
            innerSubgroupNode.postRecordsProcessing();
        }
    }

	
    /**
     * The accept method for Visitor pattern.  Each Subtotaller sub-class
     * has a different implementation for accept() which calls
     * a visitor method of right type.
     * @param visitor Must accept subtotallers visitors!
     * @param parameter Passed on to the visitor.
     * @return Return value from visitor
     * @throws TotallerException possible from visitor
     */
    public abstract <T,R> R accept(ISubtotallerVisitor<T,R> visitor, T parameter) throws TotallerException;

    /**
     * @see com.torvevia.reports.dpom.IGroupInstance#getValue(IField)
     */
    public CrystalValue getValue(IField field)
    {
        if (field instanceof ISummaryField)
        {
            ISummaryField summaryField = (ISummaryField)field;
            
            try
            {
                // Delegated summaries are computed by the totaller from the group condition values
                // along the path, with one slot per group level up to this node's level.
                if (summaryField.getSummaryOperation() == SummaryOperation.delegated)
                {
                    // Collect the group condition values per level and let the totaller aggregate.
                    CrystalValue[] groupValues = new CrystalValue[this.getGroupLevel()];
                    int nDims = this.getGroupLevel();
                    
                    Subtotaller testSubtotaller = this;
                    for(int level = nDims-1; level >= 0;--level)
                    {
                        if(this instanceof GroupSubtotaller)
                        {
                            groupValues[level] = testSubtotaller.fetchGroupConditionValue();		
                        }
                        else
                        {
                            groupValues[level] = null;
                        }
                        if(testSubtotaller.getInnerSubgroupNode() != null)
                        {
                            testSubtotaller = testSubtotaller.getThisSubgroupNode().parentSubtotaller;
                        }
                        else
                        {
                            if(level > 0 && this.getThisSubgroupNode().parentSubtotaller instanceof GroupSubtotaller)
                            {
                                groupValues[level - 1]
                                        = this.getThisSubgroupNode().parentSubtotaller.fetchGroupConditionValue();
                            }
                            break;
                        }
                    }
                    return this.getTotaller().getAggregateValue(summaryField.getSummarizedField(), groupValues);
                }
                else
                {        	
		    	    // All other operations come from the summary manager's stored values for this
		    	    // node.
		    	    return getSummaryManager().fetchSummaryValue(this, summaryField);
                }
            }
            catch(TotallerException crpe)
            {
                // TotallerException is rethrown as FieldFetchException, with the original as its
                // cause.
                throw new FieldFetchException(null, crpe);
            }
        }
        
        // Non-summary fields have no value at the group level.
        return null;
    }

    /**
     * @return The "Others" group for this Totaller node
     */
    public IGroupInstance getOthersGroup() 
    {
        // A new OthersGroupSubtotaller is built on every call, sharing this node's SubgroupNode.
        return new OthersGroupSubtotaller(getThisSubgroupNode());
    }

	
    /**
     * @return <code>this.getGroupingConditionValue().toString()</code>
     */
    @Override
    public String toString() {
        // Requires a grouping condition value to be set.
        return this.getGroupingConditionValue().toString();
    }
    
}

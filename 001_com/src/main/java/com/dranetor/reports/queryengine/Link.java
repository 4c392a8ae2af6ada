package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

/**
 * One condition linking a field of one table to a field of another, with its operator, join type
 * and enforced type. It is persisted as a single archive record.
 */
public class Link extends QEBase implements ILink, IQEPersist
{
    protected IDatabaseField fromField = null;
    protected IDatabaseField toField = null;
    protected LinkOperator linkOperator = LinkOperator.unknown;
    protected JoinType joinType = JoinType.innerJoin;
	protected boolean loaded = false;
    protected TableJoinEnforcedType tableJoinEnforcedType = TableJoinEnforcedType.LEFT;

    public Link(Session session) 
	{
		super(session);
	}



    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("Link:");
        sb.append("<fromField=" + (fromField != null ? fromField.getName() : "null") +  ">");
        sb.append("<toField=" + (toField != null ? toField.getName() : "null") +  ">");
        sb.append("<linkOperator=" + linkOperator.value() +  ">");
        sb.append("<joinType=" + joinType.value() +  ">");
        sb.append("<tableJoinEnforced=" + tableJoinEnforcedType.getValue() +  ">");
        return sb.toString();
    }


    /** 
     * @return the expression or fieldRef on the fromSide of the link.
     */
    @Override
    public IDatabaseField getLeftField()
    {
        return fromField;
    }



    /** 
	 * Sets the expression or field on the fromSide of the link.
	 * @param fromField the expression or field on the fromSide of the link.
     */
    @Override
    public void setLeftField(IDatabaseField fromField)
    {
        this.fromField = fromField;
    }



    /** 
     * @return the expression or field on the toSide of the link.
     */
    @Override
    public IDatabaseField getRightField()
    {
        return toField;
    }



    /** 
	 * Sets the expression or field on the toSide of the link.
	 * @param toField the expression or field on the toSide of the link.
     */
    @Override
    public void setRightField(IDatabaseField toField)
    {
        this.toField = toField;
    }



    /** 
     * @return the LinkOperator for this link.
     */
    @Override
    public LinkOperator getOperator()
    {
        return linkOperator;
    }



    /** 
	 * Sets the LinkOperator for the link.
	 * @param linkOperator the link operator for the link.
     */
    @Override
    public void setOperator(LinkOperator linkOperator)
    {
        this.linkOperator = linkOperator;
    }



    /** 
     * @return the JoinType for this link.
     */
    @Override
    public JoinType getJoinType()
    {
        return joinType;
    }



    /** 
	 * Sets the JoinType for this link.
	 * @param joinType the join type for the link. 
     */
    @Override
    public void setJoinType(JoinType joinType)
    {
        this.joinType = joinType;
    }


 	/**
     * Returns the dirty flag of this object; it is set when the
     * object is loaded from an archive.
     * @return true if the object is marked dirty.
	 */
 	@Override
 	public boolean isDirty()
 	{
 		// Set to true by loadFrom, so a freshly loaded link reports dirty until setDirty(false) is
 		// called.
 		return loaded;
 	}


	/**
	 * Sets the dirty flag of this object.
	 * @param dirty true to mark this object dirty,
	 * or false to reset the dirty state.
	 */
	@Override
	public void setDirty(boolean dirty)
	{
		loaded = dirty;
	}


	/**
	 * Save this report object together with the
	 * fields it points to.
	 * @param state the SaveState object that defines the 
	 * state of the entire save.
	 */
	@Override
	public void save(Object state) throws SaveLoadException, ArchiveException, QueryEngineException
	{
		// Both fields must implement IQEPersist, or the casts below throw ClassCastException.
		SaveState saveState = (SaveState) state;

		// Make a list of objects that 'this' report object points to. 
		List outlist = new ArrayList();
		if (fromField != null)
		{
			outlist.add((IQEPersist) fromField);
		}
		if (toField != null)
		{
			outlist.add((IQEPersist) toField);
		}

		// Register 'this' report object with the save state.
		saveState.addObject(this);
		
		// Save this object and the list of objects it points to.
		saveState.save(this, outlist);
	}


	/**
	 * Write this link's record to the
	 * output archive in 'state'.
	 * @param state the SaveState object that defines the 
	 * state of the entire save.
	 */
	@Override
	public synchronized void load(Object state) throws SaveLoadException, ArchiveException, QueryEngineException
	{
		SaveState saveState = (SaveState) state;

		IOutputRecordArchive archive = saveState.getArchive();
		// The record version 2305 is the same value that loadFrom checks before reading
		// TableJoinEnforced, so records written here always carry that field.
		archive.startRecord(QEFileFormat.LINK, 2305, 4, saveState.getId(this));

		// Id 0 stands for an absent field. loadFrom leaves a field null when it reads 0.
		int fromspid = 0;
		int tospid = 0;
		if (fromField != null)
		{
			if (fromField instanceof IQEPersist)
			{
				fromspid = saveState.getId(fromField);
			}
			else
			{
				throw new SaveLoadException("JRC00000768",
										"",
										QueryEngineResources.getFactory(),
										"ObjectCannotBePersisted");
			}
		}

		if (toField != null)
		{
			if (toField instanceof IQEPersist)
			{
				tospid = saveState.getId(toField);
			}
			else
			{
				throw new SaveLoadException("JRC00000769",
										"",
										QueryEngineResources.getFactory(),
										"ObjectCannotBePersisted");
			}
		}

		// Values are written in the order FromField, ToField, LinkOperator, JoinType,
		// TableJoinEnforced, matching the order loadFrom reads them.
		archive.storeInt32("FromField", fromspid);
		archive.storeInt32("ToField", tospid);	

		archive.storeEnum("LinkOperator", linkOperator.value(), saveState.getLinkOperatorNames());
		archive.storeEnum("JoinType", joinType.value(), saveState.getJoinTypeNames());
        archive.storeEnum("TableJoinEnforced", tableJoinEnforcedType.getValue(), saveState.getTableJoinEnforcementNames());
		archive.endRecord();
	}

	static Link load(Session session,
                   LoadState loadState,
                   IInputRecordArchive inputArchive) throws SaveLoadException, ArchiveException
	{
		Link link = new Link(session);
		link.loadFrom(loadState, inputArchive);
		return link;
	}


	synchronized void loadFrom(LoadState loadState,
                   IInputRecordArchive inputArchive) throws SaveLoadException, ArchiveException
	{
		this.loaded = true;
		RecordInfo recinfo =  inputArchive.loadRecord(QEFileFormat.LINK);
		// Registered under the record id before the field ids are resolved.
		loadState.register(this, recinfo.objectId);

		int frompid = inputArchive.loadInt32("FromField");
		int topid = inputArchive.loadInt32("ToField");

		if (frompid != 0)
		{
			// Expects the field with this id to be registered already; the assert flags a missing
			// one.
			fromField = (IDatabaseField)loadState.getObjectForId(frompid);
			CrystalAssert.ASSERT(fromField != null);
		}

		if (topid != 0)
		{	
			toField = (IDatabaseField)loadState.getObjectForId(topid);
			CrystalAssert.ASSERT(toField != null);
		}

		this.linkOperator = LinkOperator.from_int(inputArchive.loadEnum("LinkOperator", loadState.getNameToValue()));
		this.joinType = JoinType.from_int(inputArchive.loadEnum("JoinType", loadState.getNameToValue()));
        
        // Records older than version 2305 have no TableJoinEnforced entry and keep the LEFT
        // default.
        if (recinfo.schemaVersion >= 2305)
        {
            this.tableJoinEnforcedType = TableJoinEnforcedType.fromValue(inputArchive.loadEnum("TableJoinEnforced", loadState.getNameToValue()));
        }
		
		// Skips any entries left in the record, so records with extra trailing fields still load.
		inputArchive.skipRestOfRecord();
	}



    /**
     * @return true if the table of either field of this link has the
     * name of the given table, ignoring case.
     */
	@Override
	public boolean involvesTable(ITable t)
	{
        // Requires t and both fields with their tables to be non-null. Tables are matched by name
        // only, ignoring case.
        if (t.getName().compareToIgnoreCase(this.getLeftField().getTable().getName()) == 0)
        {
            return true;
        }
        else if (t.getName().compareToIgnoreCase(this.getRightField().getTable().getName()) == 0)
        {
            return true;
        }
        
		return false;
	}


	/**
	 * @return the tableJoinEnforcedType
	 */
	@Override
	public TableJoinEnforcedType getEnforcedType() 
    {
		return tableJoinEnforcedType;
	}


	/**
	 * @param tableJoinEnforcedType the tableJoinEnforcedType to set
	 */
	@Override
	public void setEnforcedType(TableJoinEnforcedType tableJoinEnforcedType) 
    {
		this.tableJoinEnforcedType = tableJoinEnforcedType;
	}

}

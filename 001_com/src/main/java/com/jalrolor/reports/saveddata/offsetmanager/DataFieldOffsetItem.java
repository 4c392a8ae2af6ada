/*
 * Offset item for a database field that adds one boolean, the long flag, to the FieldOffsetItem
 * data. save and load wrap the parent's data in their own record tagged 7. They write or read the
 * parent's fields first and the flag last, so both must keep that order. fromArchive builds an
 * empty item and fills it through load.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;

public class DataFieldOffsetItem extends FieldOffsetItem
{
	private final FieldOffsetManager offsetManager;
    private boolean longFlag = false;

    /**
     * Used only by fromArchive, so the parent fields keep their defaults until load fills them.
     */
    private DataFieldOffsetItem(FieldOffsetManager manager)
    {
    		offsetManager = manager;
    }

	DataFieldOffsetItem(FieldOffsetManager manager, DatabaseFieldDefinition field, int offset, int length)
	{
			super(field, offset, length);
			offsetManager = manager;
	}

    @Override
    protected void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
    {
        archive.startRecord(7, 1793, 4);
        super.save(archive, fieldManager);
        archive.storeBoolean(longFlag);
        archive.endRecord();
    }

    public static DataFieldOffsetItem fromArchive(FieldOffsetManager manager, ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
    {
    		DataFieldOffsetItem item = new DataFieldOffsetItem(manager);
        item.load(archive, fieldManager);
        return item;
    }

    @Override
    protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
    {
        archive.startRecord(7, 1793, 2);
        super.load(archive, fieldManager);
        longFlag = archive.loadBoolean();
        archive.endRecord();
    }

    public boolean getLongFlag()
    {
        return longFlag;
    }
}

package com.torvevia.reports.dpom;

import com.torvevia.reports.dpom.processingplan.Field;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 *
 * The <code>IFieldSerializer</code> public interface is implemented by
 * classes that are able to write fields out and read them back.
 *
 */
public interface IFieldSerializer
{
	/**
	 * Writes the specified field out.
     * @param field the field to be written out
	 * @param outputRecordArchive output mechanism
	 * @throws SaveLoadException
	 */
	void writeField(Field field, ITslvOutputRecordArchive outputRecordArchive) throws SaveLoadException;

	/**
	 * Reads back a field.
	 * @param inputRecordArchive input mechanism
	 * @return the field
     * @throws SaveLoadException
	 */
    Field readField(ITslvInputRecordArchive inputRecordArchive) throws SaveLoadException;
}

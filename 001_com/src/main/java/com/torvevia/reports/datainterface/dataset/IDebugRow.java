package com.torvevia.reports.datainterface.dataset;

import com.torvevia.reports.datainterface.fields.IField;

import java.util.List;

/** Intermediate interface for debugging rows. A row implementing this interface should return the stored fields it
 *  contains.
 */
public interface IDebugRow extends IRow
{
	/**
	 * Returns the fields whose values this row holds, for inspection.
	 */
	public List<IField> getFields();
}

package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.dpom.processingplan.Context;
import com.dranetor.reports.common.CrystalException;

/**
 *
 * <b>[CR Internal]</b>
 *
 * Interface implemented for a "cell set" for a CrossTab processor item.
 * A Crosstab cell is defined by a combination of value of multiple
 * variable fields.
 *
 */
public interface ICellSet
{
	/**
	 * Checks if this set of cells responds to the value of the variable
	 * fields specified in the context.
	 */
	boolean matches(Context context);

	/**
	 * This method is called to retrieve a {@link com.torvevia.reports.datainterface.dataset.IRARowSet IRARowSet}
	 * for the given context.
	 */
    IRARowSet getRowSet(Context context)
                     throws CrystalException;

	/**
	 * Resets the state of this cell set.
	 */
	void reset();
}

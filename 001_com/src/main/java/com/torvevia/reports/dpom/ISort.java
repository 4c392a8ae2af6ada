package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.enums.SortDirection;

/**
 *
 * Public interface implemented by sort objects.
 *
 */
public interface ISort
{
	/**
	 * @return the field to which this sort corresponds
	 */
	IField getField();

	/**
     * @return the order in which this sorter wants to sort its field
     */
	SortDirection getSortDirection();
}

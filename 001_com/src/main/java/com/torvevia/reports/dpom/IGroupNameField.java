package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;

/**
 *
 * Public interface implemented by group name field objects.
 *
 */
public interface IGroupNameField extends IField
{
	/**
	 * Returns the name index of the group name field.
	 */
	int getNameIndex();

	/**
	 * Returns the corresponding formula field.
	 */
	IFormulaField getFormulaField();

	/**
	 * Returns the field to which the group name field corresponds.
	 */
	IField getBaseField();
}

/*
 * Field object holding a boolean value, which getValue reads and may throw CrystalException while
 * doing so, displayed using the format from booleanProperties.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.IBooleanFormat;

public interface IRCMBooleanField extends IRCMFieldObject {

	IBooleanFormat booleanProperties();

	boolean getValue() throws CrystalException;

}

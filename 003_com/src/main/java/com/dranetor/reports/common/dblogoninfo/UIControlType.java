package com.dranetor.reports.common.dblogoninfo;

/**
 * The control that shows a logon property on the logon page.
 */
public enum UIControlType
{
    editBox,
    dropdownCombo,
    dropdownList,
    checkBox,
    radioButton
}

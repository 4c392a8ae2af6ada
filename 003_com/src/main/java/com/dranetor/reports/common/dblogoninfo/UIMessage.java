package com.dranetor.reports.common.dblogoninfo;

/**
 * The user action on a logon page element that makes the page call its request handler.
 */
public enum UIMessage
{
    buttonClick,
    doubleClick,
    dropDown,
    selectionChanged
}

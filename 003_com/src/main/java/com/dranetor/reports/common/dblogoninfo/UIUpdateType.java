package com.dranetor.reports.common.dblogoninfo;

/**
 * The change a request handler asks the logon page to make to one of its elements. The type is
 * sent as its ordinal, so the order of the constants is part of the exchange.
 */
public enum UIUpdateType
{
    newProperties,
    clearPageContents,
    setActive,
    setVisibility,
    setEnable,
    updateValue,
    updateList
}

package com.jalrolor.reports.dataengine;

/**
 * Instance of an OLAP grid in one data context; the OLAP grid stream fills it as a cross-tab
 * instance.
 */
class OlapGridInstance extends CrossTabInstance
{
    OlapGridInstance()
    {
    }
}

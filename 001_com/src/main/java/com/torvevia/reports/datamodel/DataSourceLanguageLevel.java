package com.torvevia.reports.datamodel;

/**
 * How far a data source follows the preferred viewing locale. Connections at the multilanguage or
 * multilocale level return locale-dependent data, so they are logged off when that locale changes.
 */
public enum DataSourceLanguageLevel {
    /** The data does not depend on the viewing locale. */
    NONE,
    /** The data source returns metadata and data in the language of the viewing locale. */
    MULTILANGUAGE,
    /** The data source also formats and sorts data by the viewing locale. */
    MULTILOCALE
}

/*
 * Holds six public boolean switches that callers pass to IDFConnection.browse.
 */
package com.torvevia.reports.datamodel;

public class DFBrowseDBOptions {
    public boolean showBaseTables;
    public boolean showViews;
    public boolean showSystemTables;
    public boolean showSynonyms;
    public boolean showStoredProcs;
    public boolean showAliases;

    /**
     * Every switch starts true, so a caller turns off only the kinds it wants left out.
     */
    public DFBrowseDBOptions() {
        this.showBaseTables = true;
        this.showViews = true;
        this.showSystemTables = true;
        this.showSynonyms = true;
        this.showStoredProcs = true;
        this.showAliases = true;
    }
}

/*
 * Turns the formatter's current state into a viewable report model. A caller creates it through
 * create, sets a content source, and then calls modelContent, which builds a single view adapter
 * once and refreshes it with the latest state on later calls.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.formatter.paging.FormatterState;
import com.dranetor.reports.recordcontentmodel.IRCMObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

public class RCMModelledObject extends RCMObjectBase {
    private com.dranetor.reports.dataengine.ReportDataSource dataSource;
    private com.dranetor.reports.formatter.paging.FormatterState contentSource = null;
    private com.jalrolor.reports.reportdefinition.IReportDefinition fieldDefinition;
    private GridFrame model2;
    private boolean flag;
    private ReportViewAdapter modelled;
    private boolean initialized;
    private ObjectFactory factory;

    /**
     * Creates a new modeller
     * @param fieldDefinition the report definition part
     * @param dataSource the report data source
     * @param model the grid model
     * @param convLanguage flag passed on to the modelled content
     * @return RCMModelledObject
     */
    public static RCMModelledObject create(
        IReportDefinition fieldDefinition,
        com.dranetor.reports.dataengine.ReportDataSource dataSource, 
        GridFrame model,
        boolean convLanguage)
    {
        
        // The convLanguage argument is stored as the flag that is later handed to the view
        // adapter.
        return new RCMModelledObject(fieldDefinition, dataSource, model, convLanguage);
    }

    private RCMModelledObject(
        IReportDefinition fieldDefinition,
        com.dranetor.reports.dataengine.ReportDataSource dataSource, 
        GridFrame model,
        boolean flag) 
    {
        super(model);
        this.fieldDefinition = fieldDefinition;
        this.dataSource = dataSource;
        this.model2 = model;
        this.flag = flag;
        this.initialized = false;
    }

    public void setContentSource(FormatterState contentSource) {
        this.contentSource = contentSource;
    }

    public IRCMObject modelContent(boolean pageHeaderSuppressed) {
        // With no content source set there is nothing to model, so null is returned instead of an
        // adapter.
        if (null == contentSource) {
            return null;
        }
        if (null == modelled) {
            // The adapter is created once and refreshed on later calls, so every call returns the
            // same object; suppression is set on each call because the argument can differ between
            // calls.
            modelled = new ReportViewAdapter(contentSource, model2, flag);
        } else {
            modelled.refresh(contentSource);
        }
        modelled.setSuppressed(pageHeaderSuppressed);
        return modelled;
    }    
}

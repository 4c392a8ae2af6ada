/*
 * Holds one set of report parameters and caches the data source that currently matches them.
 * setState, setParameters and applyDrillDown change the parameters, drop the cached data source
 * when it no longer fits, and look it up again. loadDataSource only looks up an existing data
 * source, while resolveDataSource creates one when none is cached. The loading flag stops a lookup
 * that calls back into the same context from starting a second lookup. create, derive and
 * withState build new contexts from a document or from other parameters, and equals and hashCode
 * take the looked-up data source into account.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.log4j.Logger;

class DataEngineContext
{
    private static final Logger logger;
    /**
     * Cached data source for the current state; null means no lookup has been done or none was
     * found, and loadDataSource tries again on every call while it stays null.
     */
    AbstractDataSource dataSource;
    ReportParameters state;
    /**
     * True while a lookup runs, so calls made during that lookup return the current cache instead
     * of recursing.
     */
    boolean loading;
    /**
     * Changed only through setReady; isStale returns its inverse.
     */
    boolean ready;
    
    /**
     * setState runs after the fields are cleared, so building a context already looks up its data
     * source.
     */
    DataEngineContext(final ReportParameters reportParameters) throws DataEngineException {
        this.dataSource = null;
        this.state = null;
        this.loading = false;
        CrystalAssert.assertTrue(reportParameters != null);
        this.setState(reportParameters);
    }
    
    /**
     * The new context gets its own ReportParameters built from the other context's state and looks
     * up its data source again rather than sharing the cached one.
     */
    DataEngineContext(final DataEngineContext dataEngineContext) throws DataEngineException {
        this.dataSource = null;
        this.state = null;
        this.loading = false;
        final ReportParameters state = dataEngineContext.getState();
        CrystalAssert.assertTrue(state != null);
        this.setState(new ReportParameters(state));
    }
    
    static DataEngineContext create(final ReportDocument reportDocument) throws DataEngineException {
        ReportParameters reportParameters = null;
        reportParameters = ReportParameters.create(reportDocument);
        return new DataEngineContext(reportParameters);
    }
    
    /**
     * Builds a context from a new ReportParameters made from the argument; this context's own
     * state is not used.
     */
    DataEngineContext withState(final ReportParameters reportParameters) throws DataEngineException {
        CrystalAssert.assertTrue(reportParameters != null);
        return new DataEngineContext(new ReportParameters(reportParameters));
    }
    
    /**
     * The group path is set on the entry for the context's own document only when it has at least
     * one element. An alert is added to the entry of the alert's own report document, which can be
     * a different document. The data source for the entry is then found or created, and its
     * parameters are added as an entry before the new context is built.
     */
    static DataEngineContext derive(final DataEngineContext dataEngineContext, final GroupPath path, final ReportAlert alert) throws DataEngineException {
        CrystalAssert.assertTrue(dataEngineContext != null);
        final ReportDocument document = dataEngineContext.getDocument();
        final DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl)document.getDataSourceManager();
        final ReportParameters reportParameters = new ReportParameters(dataEngineContext.getState());
        final ParameterViewState entry = reportParameters.findEntry(document);
        if (path != null && path.getLength() > 0) {
            entry.setGroupPath(path);
        }
        if (alert != null) {
            reportParameters.findEntry(alert.getReportDefinition().getReportDocument()).addAlert(alert);
        }
        reportParameters.addEntry((ParameterViewState)dataSourceManager.findOrCreateDataSource(entry, true).getParameters());
        return new DataEngineContext(reportParameters);
    }
    
    /**
     * Two contexts are equal when their documents and states are equal and loadDataSource returns
     * the same object for both, including null for both; a lookup failure is logged and treated as
     * unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null || !o.getClass().equals(this.getClass())) {
            return false;
        }
        final DataEngineContext dataEngineContext = (DataEngineContext)o;
        if (!this.getDocument().equals(dataEngineContext.getDocument())) {
            return false;
        }
        if (!this.getState().equals(dataEngineContext.getState())) {
            return false;
        }
        try {
            if (this.loadDataSource() == dataEngineContext.loadDataSource()) {
                return true;
            }
        }
        catch (DataEngineException ex) {
            DataEngineContext.logger.error("Failed to compare two ViewState objects.  Assuming they are no equal.", ex);
        }
        return false;
    }
    
    /**
     * With a document hash of 1 and a state hash of 0, n is 37 and n2 is 37 + 629 + 0 + 37 = 703;
     * a found data source turns that into 703 + 11951 + 37 = 12691. Only whether a data source
     * exists counts, not which one, and the int arithmetic wraps on overflow.
     */
    @Override
    public int hashCode() {
        final int n = 37 * this.getDocument().hashCode();
        int n2 = n + (n * 17 + this.getState().hashCode() + 37);
        AbstractDataSource loadDataSource = null;
        try {
            loadDataSource = this.loadDataSource();
        }
        catch (DataEngineException ex) {
            DataEngineContext.logger.error("Failed to find a data source for the ViewState object.  Hashcode may be incorrect.", ex);
        }
        if (loadDataSource != null) {
            n2 += n2 * 17 + 37;
        }
        return n2;
    }
    
    void setReady(final boolean ready) {
        this.ready = ready;
    }
    
    boolean isReady() {
        return this.ready;
    }
    
    boolean isStale() {
        return !this.isReady();
    }
    
    ReportDocument getDocument() {
        if (this.state != null) {
            return this.state.getReportDocument();
        }
        return null;
    }
    
    ReportParameters getState() {
        return this.state;
    }
    
    /**
     * Loadable only when the context's own document has no drill-down parameters waiting, the
     * state has no pending changes and a document exists.
     */
    boolean isLoadable() {
        return !this.hasPendingDataSource() && !this.isNewState() && this.getDocument() != null;
    }
    
    boolean hasPendingDataSource() {
        if (this.state != null) {
            return this.state.findEntry(this.getDocument()).getDrillDownParameters() != null;
        }
        return false;
    }
    
    boolean isNewState() {
        if (this.state != null) {
            return this.state.hasPendingChanges();
        }
        return false;
    }
    
    /**
     * Runs a lookup first, so calling this can fill the cache.
     */
    boolean hasLoadedData() throws DataEngineException {
        final AbstractDataSource loadDataSource = this.loadDataSource();
        return loadDataSource != null && loadDataSource.isDrillDownRoot();
    }
    
    /**
     * Passing the current state returns without touching the cache. Otherwise the cache is dropped
     * when an old state existed, and a non-null new state starts a lookup; a null state leaves the
     * context with no document.
     */
    void setState(final ReportParameters reportParameters) throws DataEngineException {
        if (reportParameters == this.state) {
            return;
        }
        final ReportDocument document = this.getDocument();
        if (this.state != null) {
            this.setDataSource((AbstractDataSource)null);
        }
        this.state = reportParameters;
        if (this.state != null) {
            this.loadDataSource();
        }
    }
    
    void setDataSource(final AbstractDataSource dataSource) {
        this.dataSource = dataSource;
    }
    
    /**
     * Looks up, and never creates, a data source for the entry of the state's own document. While
     * loading is set the cache is returned unchanged, and the flag is cleared in finally so a
     * failed lookup does not block later calls.
     */
    AbstractDataSource loadDataSource() throws DataEngineException {
        if (this.dataSource == null && this.state != null && !this.loading) {
            this.loading = true;
            try {
                final ReportDocument reportDocument = this.state.getReportDocument();
                final ParameterViewState entry = this.state.findEntry(reportDocument);
                CrystalAssert.assertTrue(entry != null);
                final AbstractDataSource dataSource = ((DataSourceManagerImpl)reportDocument.getDataSourceManager()).findDataSource(entry);
                if (dataSource != null) {
                    this.setDataSource(dataSource);
                }
            }
            finally {
                this.loading = false;
            }
        }
        return this.dataSource;
    }
    
    /**
     * When the cached data source's parameters differ from the current entry, the cache is cleared
     * and the method calls itself once more, which then takes the create branch.
     */
    AbstractDataSource resolveDataSource() throws DataEngineException {
        if (this.state != null && !this.loading) {
            final ReportDocument reportDocument = this.state.getReportDocument();
            final ParameterViewState entry = this.state.findEntry(reportDocument);
            CrystalAssert.assertTrue(entry != null);
            if (this.dataSource == null) {
                this.loading = true;
                try {
                    this.setDataSource(((DataSourceManagerImpl)reportDocument.getDataSourceManager()).findOrCreateDataSource(entry, true));
                }
                finally {
                    this.loading = false;
                }
            }
            else if (!this.dataSource.getParameters().equals(entry)) {
                // The cached data source no longer matches the current parameters
                this.setDataSource((AbstractDataSource)null);
                return this.resolveDataSource();
            }
        }
        return this.dataSource;
    }
    
    void refresh() {
        if (this.state != null) {
            this.state.refresh();
        }
    }
    
    void setParameters(final ParameterViewState parameterViewState) throws DataEngineException {
        if (this.state != null) {
            CrystalAssert.assertTrue(parameterViewState != null);
            this.state.addEntry(parameterViewState);
            final ReportDocument reportDocument = this.state.getReportDocument();
            // The cache is dropped only when the new entry belongs to this context's own document
            // and differs from the cached data source's parameters; entries for other documents
            // leave it in place.
            if (parameterViewState.getReportDocument() == reportDocument && this.dataSource != null && !this.dataSource.getParameters().equals(parameterViewState)) {
                this.setDataSource((AbstractDataSource)null);
            }
            this.loadDataSource();
        }
    }
    
    void applyDrillDown(final ReportDocument reportDocument, final DrillDownParameters parameters) throws DataEngineException {
        if (this.state != null) {
            final ParameterViewState entry = this.state.findEntry(reportDocument);
            // The drill-down parameters go to the entry for the given document, which may not be
            // this context's own document; the same rule as in setParameters then decides whether
            // the cache is dropped.
            entry.setDrillDownParameters(parameters);
            if (this.state.getReportDocument() == reportDocument && this.dataSource != null && !this.dataSource.getParameters().equals(entry)) {
                this.setDataSource((AbstractDataSource)null);
            }
            this.loadDataSource();
        }
    }
    
    void acceptList(final List list) {
    }
    
    /**
     * Clears the cache so that the next loadDataSource or resolveDataSource call looks the data
     * source up again.
     */
    void reset() {
        this.setDataSource((AbstractDataSource)null);
    }
    
    static {
        logger = Logger.getLogger("com.jalrolor.reports.dataengine");
    }
}

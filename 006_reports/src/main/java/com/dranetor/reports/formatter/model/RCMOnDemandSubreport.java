/*
 * Models an on-demand subreport placed in a section, giving its name and its text content in
 * formatted or plain form. A pooled instance is bound to a formatter object, builds its formatted
 * content lazily on first request and derives the plain content from it. On release it returns
 * that content and then itself to their per-thread pools.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OnDemandSubreportObject;
import com.dranetor.reports.formatter.paging.RecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMOnDemandSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;

class RCMOnDemandSubreport extends SubreportContent implements IRCMOnDemandSubreport {
    private OnDemandSubreportObject onDemandSubreportObject = null;
    private String subreportName = null;
    private StringProperties simpleTextProperties = null;
    private FormattedTextContent formattedContent = null;
    
    private com.dranetor.reports.formatter.paging.model.GridFrame model = null;
    
    private final Pool pool;
    private final FormattedTextContent.FormattedTextFactory formattedTextFactory;
    private final StringProperties.StringPropertiesPool stringPropertiesPool;

    private RCMOnDemandSubreport() {
        // All three pools come from the constructing thread's factory and are kept for the
        // object's lifetime.
        this.pool = ObjectFactory.getInstance().getOnDemandSubreportPool();
        this.stringPropertiesPool = ObjectFactory.getInstance().getStringPropertiesPool();
        this.formattedTextFactory = ObjectFactory.getInstance().getFormattedTextFactory();
    }
    
    RCMOnDemandSubreport bind(OnDemandSubreportObject onDemandSubreportObject, RecordFormatter formatter, com.dranetor.reports.formatter.paging.model.GridFrame model) {
        // The base binding uses the field definition taken from the subreport object, so the
        // object passed in must not be null.
        super.bind(onDemandSubreportObject.getFieldDefinition(), formatter, model);
        this.onDemandSubreportObject = onDemandSubreportObject;
        // Cached state from an earlier use of this pooled instance is cleared so it is rebuilt for
        // the new subreport.
        this.subreportName = null;
        this.formattedContent = null;
        this.simpleTextProperties = null;
        return this;
    }

    protected FormattedObject getBaseFormatter() {
        return this.onDemandSubreportObject;
    }

    public boolean isOnDemandSubreport() {
        return true;
    }

    /**
     * @return the name of the subreport
     */
    public String getSubreportName() {
        // Read from the subreport object on every call, not from a cached field.
        return this.onDemandSubreportObject.getSubreportName();
    }

    /**
     * @return the formatted content for the on-demand subreport
     */
    public IRCMFormattedTextContent getFormattedContent() throws CrystalException {
        if (null == this.formattedContent) {
            // Takes a formatted text object from its factory and initializes it from the subreport
            // object; later calls reuse it until release.
            this.formattedContent = this.formattedTextFactory.get().initFrom(this.onDemandSubreportObject);
        }
        return this.formattedContent;
    }
    
    /**
     * @return the content with formatting stripped out
     */
    public IRCMSimpleTextContent getSimpleContent() throws CrystalException {
        // Makes sure the formatted content exists before delegating to it. Any
        // CrystalException from building that content propagates out of this call.
        getFormattedContent();
        return this.formattedContent.getSimpleContent();
    }
    
    protected void release() {
        // Base state is released first; the lazily built content is returned only if it was
        // created, and all references are cleared before the instance goes back into its pool.
        super.release();
        if (null != this.formattedContent) {
            this.formattedContent.release();
        }
        this.formattedContent = null;
        if (null != this.simpleTextProperties) {
            this.simpleTextProperties.release();
        }
        this.simpleTextProperties = null;
        this.onDemandSubreportObject = null;
        this.model = null;
        this.subreportName = null;
        pool.release(this);
    }

    static class Pool extends ObjectPool {
        protected PooledObject create() {
            // The only place new instances are made, since the constructor is private.
            return new RCMOnDemandSubreport();
        }
        RCMOnDemandSubreport get() {
            return (RCMOnDemandSubreport) super.acquire();
        }
        void release(RCMOnDemandSubreport sr) {
            super.release(sr);
        }
    }
}

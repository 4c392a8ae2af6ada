/*
 * Drives the modelling of one text or field object. modelTextualObject stores the object and loads
 * its bounds from the section modeller along with its suppression flag. It optionally opens a
 * detached grouping unit, calls the subclass's modelObject, then clears all per-object state.
 * Subclasses call layoutObject for each rect they produce, and it forwards the rect with the
 * grouping unit, or null, to the section modeller. State is held in fields between these steps, so
 * one object must be finished before the next begins.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;

import java.util.Properties;

public abstract class AbstractObjectModeller implements ILMTextualObjectModeller
{
    private final Properties properties;
    private final AbstractLMSectionModeller sectionModeller;
    private final ObjectInfo objectInfo;
    private final ModellingJobInfo jobInfo;
    protected IFCMTextualObject textualObject;
    
    @Override
    public void modelTextualObject(final IFCMTextualObject textualObject) {
        this.textualObject = textualObject;
        this.loadObjectInfo();
        // Grouping is on only when UseObjectGrouping is exactly the string "true"; "TRUE" or a
        // missing property leaves layoutUnit null, so each rect becomes its own unit.
        if (String.valueOf(true).equals(this.properties.getProperty("UseObjectGrouping"))) {
            this.jobInfo.layoutUnit = this.sectionModeller.getLineAlgorithm().addDetachedUnit();
        }
        this.modelObject();
        // Runs whether or not the subclass laid anything out, so no object, bounds or unit carries
        // over to the next object.
        this.reset();
    }
    
    @Override
    public AbstractLMSectionModeller getSectionModeller() {
        return this.sectionModeller;
    }
    
    public void layoutObject(final TwipRect twipRect, final LMUserData lmUserData) {
        this.sectionModeller.layoutTextObject(this, twipRect, lmUserData, this.jobInfo.layoutUnit);
    }
    
    protected final Properties getProperties() {
        return this.properties;
    }
    
    protected final ObjectInfo getObjectInfo() {
        return this.objectInfo;
    }
    
    protected final ModellingJobInfo getJobInfo() {
        return this.jobInfo;
    }
    
    public AbstractObjectModeller(final Properties properties, final AbstractLMSectionModeller sectionModeller) {
        this.objectInfo = new ObjectInfo();
        this.jobInfo = new ModellingJobInfo();
        this.textualObject = null;
        this.properties = properties;
        this.sectionModeller = sectionModeller;
    }
    
    protected void reset() {
        this.textualObject = null;
        this.objectInfo.reset();
        this.jobInfo.reset();
    }
    
    private void loadObjectInfo() {
        // These bounds already include pendingHeight and any rect set through startCurrentRect.
        this.objectInfo.bounds = this.sectionModeller.getObjectRect(this.textualObject);
        this.objectInfo.suppressed = this.textualObject.isSuppressed();
    }
    
    protected abstract void modelObject();
    
    /**
     * Per-object facts loaded before modelObject runs and cleared after it.
     */
    public static final class ObjectInfo
    {
        public boolean suppressed;
        public boolean useDefaultHeight;
        public TwipRect bounds;
        
        public ObjectInfo() {
            this.reset();
        }
        
        final void reset() {
            this.suppressed = false;
            this.useDefaultHeight = false;
            this.bounds = null;
        }
    }
    
    /**
     * Per-object job state; layoutUnit holds the detached grouping unit when grouping is on,
     * otherwise null.
     */
    public static final class ModellingJobInfo
    {
        public int lineCount;
        public boolean grouped;
        public TwipRect jobRect;
        public LayoutUnit layoutUnit;
        
        public ModellingJobInfo() {
            this.reset();
        }
        
        final void reset() {
            this.lineCount = 0;
            this.grouped = false;
            this.jobRect = null;
            this.layoutUnit = null;
        }
    }
}

/*
 * Base class for adapters that expose one formatted report object to the record content model.
 * Subclasses supply only getFormattedObject; everything else is read either from that formatted
 * object or from the ReportObject that getReportObject casts it to. Adornments and the full size
 * are fetched once and cached, and field definitions are wrapped by the static
 * createFieldDefinition. These adapters never contain other objects: both counts are fixed at zero
 * and both index lookups throw.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMReportObject;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

import java.awt.Color;

abstract class ReportObjectAdapter implements IRCMReportObject
{
    /**
     * The data context the object sits in; the factory may pass null here, but setSection rejects
     * null when assertions are on.
     */
    private DataContext section;
    private IAdornments adornments;
    private TwipSize minimumFullSize;
    
    ReportObjectAdapter(final DataContext section) {
        this.adornments = null;
        this.minimumFullSize = null;
        this.section = section;
    }
    
    public DataContext getSection() {
        return this.section;
    }
    
    /**
     * Only a ReportSection can be set later, replacing the context given at construction.
     */
    void setSection(final ReportSection section) {
        assert null != section;
        this.section = section;
    }
    
    public String getObjectName() {
        return this.getReportObject().getName();
    }
    
    public String getHyperlink() {
        return this.getReportObject().getObjectProperties().getHyperlinkText();
    }
    
    public String getToolTip() {
        return this.getReportObject().getObjectProperties().getToolTip();
    }
    
    public int getRotation() {
        return this.getReportObject().getObjectProperties().getRotation();
    }
    
    /**
     * Clipping is always off for these objects.
     */
    public boolean getClipping() {
        return false;
    }
    
    public boolean suppressedByDesign() {
        return this.getReportObject().getObjectProperties().isSuppressed();
    }
    
    /**
     * Read from the formatted object, unlike suppressedByDesign, which reads the definition's
     * object properties.
     */
    public boolean suppressed() {
        return this.getFormattedObject().hasFlagSet();
    }
    
    public boolean isDuplicateSuppressed() {
        return this.getFormattedObject().isFinished();
    }
    
    public boolean keepTogether() {
        return this.getFormattedObject().hasValidProperties();
    }
    
    public boolean canGrow() {
        return this.getReportObject().canGrow();
    }
    
    public IAdornments getAdornments() {
        // If getAdornmentProperties returns null, the cache stays empty and the lookup repeats on
        // each call.
        if (null == this.adornments) {
            this.adornments = this.getFormattedObject().getAdornmentProperties();
        }
        return this.adornments;
    }
    
    public Color getBackgroundColour() {
        final IAdornments adornments = this.getAdornments();
        // Null adornments give a null colour, which getDisplayedBackgroundColour treats as a cue
        // to use the section's colour.
        return (adornments == null) ? null : adornments.getBackgroundColour();
    }
    
    // Falls back to the section's colour when the object has none of its own.
    public Color getDisplayedBackgroundColour() {
        final Color backgroundColour = this.getBackgroundColour();
        if (null != backgroundColour) {
            return backgroundColour;
        }
        return this.getSection().getDisplayedBackgroundColour();
    }
    
    public TwipPoint getPosition() {
        return this.getReportObject().getPosition();
    }
    
    public TwipSize getMinimumContentSize() {
        return this.getReportObject().getContentSize();
    }
    
    public TwipSize getMinimumFullSize() {
        // Width and height are read once, so a size change on the report object afterwards is not
        // reflected here.
        if (null == this.minimumFullSize) {
            final ReportObject reportObject = this.getReportObject();
            this.minimumFullSize = new TwipSize(reportObject.getWidth(), reportObject.getHeight());
        }
        return this.minimumFullSize;
    }
    
    public boolean hasSuppressionFormula() {
        // True only when a suppress formula is present and passes the
        // FormulaFieldDefinition.isNullOrInvalid test.
        return !FormulaFieldDefinition.isNullOrInvalid(this.getReportObject().getObjectProperties().getSuppressFormula());
    }
    
    abstract IFormattedObject getFormattedObject();
    
    ReportObject getReportObject() {
        // The cast assumes every formatted object handled here returns a ReportObject.
        return (ReportObject)this.getFormattedObject().getReportObject();
    }
    
    static FieldDefinitionAdapter createFieldDefinition(final FieldDefinition fieldDefinition) {
        // A definition is wrapped by the first check it matches, so if types overlap the order
        // decides; FormulaFieldDefinitionBase is tested before the summary and running-total
        // types.
        if (fieldDefinition instanceof DatabaseFieldDefinition) {
            return new DatabaseFieldAdapter((DatabaseFieldDefinition)fieldDefinition);
        }
        if (fieldDefinition instanceof FormulaFieldDefinitionBase) {
            return new FormulaFieldAdapter((FormulaFieldDefinitionBase)fieldDefinition);
        }
        if (fieldDefinition instanceof GridGroupingFieldDefinition) {
            return new GridGroupingFieldAdapter((GridGroupingFieldDefinition)fieldDefinition);
        }
        if (fieldDefinition instanceof GroupNameFieldDefinition) {
            return new GroupNameFieldAdapter((GroupNameFieldDefinition)fieldDefinition);
        }
        if (fieldDefinition instanceof ParameterFieldDefinition) {
            return new ParameterFieldAdapter((ParameterFieldDefinition)fieldDefinition);
        }
        if (fieldDefinition instanceof SpecialVarFieldDefinition) {
            return new SpecialVarFieldAdapter((SpecialVarFieldDefinition)fieldDefinition);
        }
        if (fieldDefinition instanceof SQLExpressionFieldDefinition) {
            return new SqlExpressionFieldAdapter((SQLExpressionFieldDefinition)fieldDefinition);
        }
        if (fieldDefinition instanceof SummaryFieldDefinition) {
            return new SummaryFieldAdapter((SummaryFieldDefinition)fieldDefinition);
        }
        if (fieldDefinition instanceof RunningTotalFieldDefinition) {
            return new RunningTotalFieldAdapter((RunningTotalFieldDefinition)fieldDefinition);
        }
        // An unknown definition type fails the assertion when assertions are enabled and otherwise
        // returns null.
        assert false;
        return null;
    }
    
    /**
     * Final, so no subclass can report contained objects; the matching lookups always throw
     * IndexOutOfBoundsException whatever the index.
     */
    public final int getContainedObjectCount() {
        return 0;
    }
    
    public final IRCMContentObject getContainedObject(final int index) {
        throw new IndexOutOfBoundsException();
    }
    
    public final int getContainerLevelObjectCount() {
        return 0;
    }
    
    public final IRCMContentObject getContainerLevelObject(final int index) {
        throw new IndexOutOfBoundsException();
    }
}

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

/**
 * Base of the RCM proxies over formatted objects. Each is a leaf with no contained or
 * container-level objects, and it caches adornments and minimum full size after first use.
 */
abstract class RCMFormattedBase implements IRCMReportObject {

    /**
     * The section this Report Object belongs to.
     */
    private RCMObjectContext section;

    /**
     * cached value, set by getAdornments().
     */
    private IAdornments adornments = null;

    /**
     * cached value, set by getMinimumFullSize().
     */
    private TwipSize minimumFullSize = null;

    /**
     * Constructs base of a RCMProxy for getting data out of Formatted objects.
     * @param section RCM object context that owns this object
     */
    RCMFormattedBase(RCMObjectContext section) {
        // The section may be null, since the factory accepts a null context.
        // getDisplayedBackgroundColour needs it when the object has no colour of its own.
        this.section = section;
    }

    abstract IFormattedObject getFormattedObject();

    /**
     * Retrieves the RCM Object Context of the container or owner of this object.
     */
    public RCMObjectContext getSection() {
        return this.section;
    }

    /**
     * Requests reset of this object's parent area.
     */
    void setSection(RCMAreaContentObject newAreaParent) {
        // Checked only when assertions are enabled; otherwise a null is stored.
        assert( null != newAreaParent );
        section = newAreaParent;
    }

    public String getHyperlink() {
        return getReportObject().getObjectProperties().getHyperlinkText();
    }

    public String getToolTip() {
        return getReportObject().getObjectProperties().getToolTip();
    }

    public int getRotation() {
        return getReportObject().getObjectProperties().getRotation();
    }

    public boolean getClipping() {
        // Clipping is always reported as off, whatever the report object says.
        return false;
    }

    public boolean suppressedByDesign() {
        return getReportObject().getObjectProperties().isSuppressed();
    }

    public boolean suppressed() {
        return getFormattedObject().isSuppressed();
    }

    public boolean isDuplicateSuppressed() {
        return getFormattedObject().isFinished();
    }

    public boolean keepTogether() {
        return getFormattedObject().hasValidProperties();
    }

    public boolean hasSuppressionFormula()
    {
        return !FormulaFieldDefinition.isNullOrNoCode( getReportObject().getObjectProperties().getSuppressFormula() );
    }

    public boolean canGrow() {
        // Growth is reported from needsSpecialHandling on the report object.
        return getReportObject().needsSpecialHandling();
    }

    /**
     * Retrieves the adornments around the Report Object.
     */
    public IAdornments getAdornments() {
        // Null marks "not fetched", so a formatted object with no adornments is asked again on
        // every call.
        if (null == adornments) {
            adornments = getFormattedObject().getAdornmentProperties();
        }
        return adornments;
    }

    /**
     * Retrieves the background color of the Report Object.
     */
    public Color getBackgroundColour() {
        final IAdornments adornmentsValue = getAdornments();
        // Missing adornments are treated as no background colour.
        return (null == adornmentsValue) ? null : adornmentsValue.getBackgroundColour();
    }

    /**
     * Retrieves the background color to use when displaying the Report Object.
     * This is the Object's background color, or the section's displayed
     * color if the Object has none.
     */
    public Color getDisplayedBackgroundColour() {
        Color c = getBackgroundColour();
        if (null != c) {
            return c;
        }
        // Falls back to the section's colour; a null section throws here.
        return getSection().getDisplayedBackgroundColour();
    }

    /**
     * Retrieves the position of the Report Object.
     */
    public TwipPoint getPosition() {
        return getReportObject().getPosition();
    }

    /**
     * Retrieves the minimum size of the content area of the Report Object.
     */
    public TwipSize getMinimumContentSize() {
        return getReportObject().getSize();
    }

    /**
     * Retrieves the width and height of the minimum required area to display the
     * Report Object.
     */
    public TwipSize getMinimumFullSize() {
        // Computed once per proxy; later changes to the report object's rectangle are not
        // reflected.
        if (null == minimumFullSize) {
            final ReportObject reportObject = getReportObject();
            minimumFullSize = new TwipSize( reportObject.getFullRectBottom(), reportObject.getFullRectRight() );
        }
        return minimumFullSize;
    }

    ReportObject getReportObject() {
        // The definition object must be a ReportObject, otherwise every property getter throws
        // ClassCastException.
        return (ReportObject) getFormattedObject().getReportObject();
    }

    final public int getContainedObjectCount() { return 0; }

    final public IRCMContentObject getContainedObject(int i) {
        // Leaf objects hold no children, so every index is out of range.
        throw new IndexOutOfBoundsException();
    }

    final public int getContainerLevelObjectCount() {
        return 0;
    }

    final public IRCMContentObject getContainerLevelObject(int i) {
        throw new IndexOutOfBoundsException();
    }

    public String getObjectName() {
        return getReportObject().getName();
    }

    /**
     * Determines which concrete version of the {@link RCMFieldDefinition}
     * to use to wrap a {@link FieldDefinition}.
     * @param fieldDef the {@link FieldDefinition} to wrap
     * @return a wrapped {@link FieldDefinition}, or null if one couldn't be created.
     */
    static RCMFieldDefinition createFieldDefinition(FieldDefinition fieldDef) {
        // The first matching instanceof wins, so the order decides which wrapper a definition
        // matching several types gets.
        if (fieldDef instanceof DatabaseFieldDefinition) {
            return new RCMDatabaseFieldDefinition((DatabaseFieldDefinition)fieldDef);
        } else if (fieldDef instanceof FormulaFieldDefinitionBase) {
            return new RCMFormulaFieldDefinition((FormulaFieldDefinitionBase)fieldDef);
        } else if (fieldDef instanceof GridGroupingFieldDefinition) {
            return new RCMGridGroupingFieldDefinition((GridGroupingFieldDefinition)fieldDef);
        } else if (fieldDef instanceof GroupNameFieldDefinition) {
            return new GroupNameFieldDefinitionModel((GroupNameFieldDefinition)fieldDef);
        } else if (fieldDef instanceof ParameterFieldDefinition) {
            return new RCMParameterFieldDefinition((ParameterFieldDefinition)fieldDef);
        } else if (fieldDef instanceof SpecialVarFieldDefinition) {
            return new RCMSpecialVarField((SpecialVarFieldDefinition)fieldDef);
        } else if (fieldDef instanceof SQLExpressionFieldDefinition) {
            return new RCMSqlExpressionFieldDefinition((SQLExpressionFieldDefinition)fieldDef);
        } else if (fieldDef instanceof SummaryFieldDefinition) {
            return new SummaryFieldDefinitionModel((SummaryFieldDefinition)fieldDef);
        } else if (fieldDef instanceof RunningTotalFieldDefinition) {
            return new RCMRunningTotalField((RunningTotalFieldDefinition)fieldDef);
        } else {
            // Fails only with assertions enabled; otherwise null is returned, and
            // RCMField.getFieldDefinition then retries on every call.
            assert false;
            return null;
        }
    }
}

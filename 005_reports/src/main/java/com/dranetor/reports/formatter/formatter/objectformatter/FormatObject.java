/*
 * Formats a single report object and serializes its formatted state. The static create method
 * picks a concrete formatter from the report object's type and then records the data row. The
 * constructor copies the definition's condition formulas and formatting for the given field
 * definition. prepare(FormatterContext) registers the object properties and the report object with
 * the context, and encapsulate later looks up their indices there, so prepare must run first for
 * the index assertions to hold. The default hooks report no splitting, repeating, page breaks,
 * reformatting or empty children, leaving subclasses to override them.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderWidths;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BlobFieldDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.PictureObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;

import java.awt.Cursor;
import java.util.List;

public abstract class FormatObject extends AbstractFormattedObject
{
    protected ReportObject2 reportObject;
    /**
     * Data row for the object; create assigns it after construction, so constructors still see
     * PageKey.beginning.
     */
    protected PageKey sourceField;
    protected AdornmentProperties adornment;
    protected ReportObjectProperties objectFormat;
    /**
     * Amount by which encapsulate shifts the drawn location when hasShadow is true.
     */
    protected float indent;
    
    /**
     * Types are tested in order, so a report object matching an earlier instanceof check never
     * reaches a later branch. A subreport that is not nested, and any type outside the listed
     * ones, raises a FormatterException. A blob picture also has its cache key updated from the
     * data row before sourceField is assigned.
     */
    static FormatObject create(final FormatState2 options, final FormatState2 context, final ReportObject2 reportObject, final FieldKey fieldDefinition, final PageKey dataField) throws FormatterException {
        FormatObject formatting = null;
        if (reportObject instanceof LayoutElement) {
            formatting = FormatObjectFactory.create(options, context, (LayoutElement)reportObject, fieldDefinition);
        }
        else if (reportObject instanceof TextObject) {
            final TextObject text = (TextObject)reportObject;
            formatting = new TextObjectFormatter(options, context, text, fieldDefinition);
        }
        else if (reportObject instanceof SubreportObject) {
            final SubreportObject subrpt = (SubreportObject)reportObject;
            if (!subrpt.isNestedObject()) {
                throw new FormatterException(FormatterResources.getFactory(), "UnexpectedFormattingError");
            }
            formatting = new SubreportFormatter(options, context, subrpt, fieldDefinition);
        }
        else if (reportObject instanceof GraphObject) {
            final GraphObject graph = (GraphObject)reportObject;
            formatting = new ChartObject(options, context, graph, fieldDefinition);
        }
        else if (reportObject instanceof PictureObject) {
            final PictureObject picture = (PictureObject)reportObject;
            formatting = new OleObject(options, context, picture, fieldDefinition);
        }
        else if (reportObject instanceof BlobFieldDefinition) {
            final BlobFieldDefinition blob = (BlobFieldDefinition)reportObject;
            formatting = new BlobPictureObject(options, context, blob, fieldDefinition);
            ((BlobPictureObject)formatting).updateCacheKey(dataField);
        }
        else {
            if (!(reportObject instanceof CrossTabObject)) {
                throw new FormatterException(FormatterResources.getFactory(), "ObjectTypeNotSupported");
            }
            final CrossTabObject ctab = (CrossTabObject)reportObject;
            formatting = new ContainerFormatter2(options, context, ctab, fieldDefinition);
        }
        formatting.sourceField = dataField;
        return formatting;
    }
    
    /**
     * Fields are reset to defaults before the report object is stored. A FormatException from
     * copying the formulas or formatting is logged and rethrown wrapped in a FormatterException,
     * so construction fails outright.
     */
    protected FormatObject(final FormatState2 options, final FormatState2 context, final ReportObject2 reportObject, final FieldKey fieldDefinition) throws FormatterException {
        super(options, context);
        this.reportObject = null;
        this.sourceField = PageKey.beginning;
        this.adornment = null;
        this.objectFormat = null;
        this.indent = 0.0f;
        this.reportObject = reportObject;
        try {
            this.adornment = this.reportObject.getConditionFormulas().copy(fieldDefinition);
            this.objectFormat = this.reportObject.getFormatting().copyWith(fieldDefinition);
        }
        catch (FormatException fe) {
            ExceptionLogger.logError(fe);
            throw new FormatterException(fe);
        }
    }
    
    @Override
    public String toString() {
        return "Formatted report object (" + this.reportObject.getName() + ")";
    }
    
    public void prepare(final FieldKey flag, final boolean addGroupNameField, final List nameFields) throws FormatterException {
        // The size comes from the report object definition before the superclass prepare runs, so
        // that step sees the definition's size.
        this.size = this.reportObject.getSize();
        super.prepare(flag, addGroupNameField, nameFields);
    }
    
    @Override
    public String getName() {
        return this.reportObject.getName();
    }
    
    public Object getReportObject() {
        return this.reportObject;
    }
    
    @Override
    public boolean isSplittable() {
        // Asserts that the object is not suppressed; the answer here is always false.
        CrystalAssert.check(!this.objectFormat.isSuppressed());
        return false;
    }
    
    /**
     * Returns true when no object format exists, otherwise the keep-together flag of that format.
     */
    public boolean isHidden() {
        if (this.objectFormat == null) {
            return true;
        }
        return this.objectFormat.isKeepObjectTogether();
    }
    
    @Override
    public boolean allChildrenEmpty() {
        return false;
    }
    
    public boolean startsNewPage() {
        return false;
    }
    
    public boolean endsNewPage() {
        return false;
    }
    
    public boolean isRepeating() {
        return false;
    }
    
    @Override
    public boolean needsReformat() {
        return false;
    }
    
    /**
     * Falls back to the report object's name when the tooltip is null or empty, and returns an
     * empty string when there is no object format.
     */
    public String getDisplayText() {
        if (this.objectFormat == null) {
            return "";
        }
        String toolTip = this.objectFormat.getToolTip();
        if (toolTip == null || toolTip.length() == 0) {
            toolTip = this.reportObject.getObjectName();
        }
        return toolTip;
    }
    
    public String getFormatText() {
        // Goes through getObjectFormat, so a subclass override supplies the properties.
        final ReportObjectProperties props = this.getObjectFormat();
        if (props == null) {
            return "";
        }
        return props.getHyperlinkText();
    }
    
    @Override
    protected boolean allowsOpenEdges() {
        // Without an object format the superclass decides; otherwise the close-border flag is the
        // answer.
        if (this.objectFormat == null) {
            return super.allowsOpenEdges();
        }
        return this.objectFormat.isCloseBorder();
    }
    
    public AdornmentProperties getFormat() {
        return this.adornment;
    }
    
    void setAdornment(final AdornmentProperties adornment1) {
        this.adornment = adornment1;
    }
    
    @Override
    public BorderWidths getBorderStyle() {
        // The base borders are kept when the close-border flag is set, when there is no border, or
        // when all four edges are closed; otherwise each open edge gets zero width. Example: base
        // widths of 15 on every side with an open bottom give left 15, right 15, top 15, bottom 0,
        // passed in left, right, top, bottom order.
        final BorderWidths baseBorderStyle = super.getBorderStyle();
        if (this.objectFormat.isCloseBorder() || !baseBorderStyle.hasBorder()) {
            return baseBorderStyle;
        }
        if (this.isClosedAtTop() && this.isClosedAtBottom() && this.isClosedAtLeft() && this.isClosedAtRight()) {
            return baseBorderStyle;
        }
        final int top = this.isClosedAtTop() ? baseBorderStyle.getTop() : 0;
        final int bottom = this.isClosedAtBottom() ? baseBorderStyle.getBottom() : 0;
        final int left = this.isClosedAtLeft() ? baseBorderStyle.getLeft() : 0;
        final int right = this.isClosedAtRight() ? baseBorderStyle.getRight() : 0;
        return new BorderWidths(left, right, top, bottom);
    }
    
    public ReportObjectProperties getObjectFormat() {
        return this.objectFormat;
    }
    
    /**
     * Object properties are registered before the report object; the CSS class name is added as a
     * formula name only when the context is cached and an object format exists.
     */
    public void prepare(final FormatterContext fc) throws EncapsulationException {
        super.prepare(fc);
        if (this.objectFormat != null) {
            fc.registerReportObjectProps(this.objectFormat);
        }
        if (fc.isCached() && this.objectFormat != null) {
            fc.addFormulaName(this.objectFormat.getCssClass());
        }
        this.registerReportObject(fc);
    }
    
    protected void registerReportObject(final FormatterContext fc) {
        if (this.reportObject != null) {
            fc.registerReportObject(this.reportObject);
        }
    }
    
    /**
     * The leading flags word combines 0x1 for an open top, 0x2 for an open bottom, 0x4 when the
     * drawn location or size differs from the definition, and 0x8 always. For example, an open
     * bottom on a moved object writes 0x2|0x4|0x8, which is 14. The properties, adornment and
     * report object indices follow, then the position and size, but only for a moved object.
     */
    public void encapsulate(final FormatterContext encapInfo, final ITslvOutputRecordArchive reb) throws EncapsulationException, ReadException {
        int locationType = 0;
        if (!this.isClosedAtTop()) {
            locationType |= 0x1;
        }
        if (!this.isClosedAtBottom()) {
            locationType |= 0x2;
        }
        boolean movedObject = false;
        final ScreenPoint location = ScreenPoint.ORIGIN.translate(encapInfo.getOutputFormat());
        // With a shadow, the location is offset by the indent rounded through DimensionUtil.round.
        final ScreenPoint drawnLocation = this.hasShadow() ? location.offsetBy(DimensionUtil.round(this.indent)) : location;
        final TwipSize drawnSize = this.getSize(encapInfo);
        final int reportLeft = this.reportObject.getLeft();
        final int reportTop = this.reportObject.getTop();
        final int reportWidth = this.reportObject.getWidth();
        final int reportHeight = this.reportObject.getSizeHeight();
        if (drawnLocation.x != reportLeft || drawnLocation.y != reportTop || drawnSize.getWidth() != reportWidth || drawnSize.getHeight() != reportHeight) {
            locationType |= 0x4;
            movedObject = true;
        }
        reb.storeInt16s(locationType | 0x8);
        final int reportObjectPropsIndex = encapInfo.indexOfReportObjectProps(this.getObjectFormat());
        CrystalAssert.check(reportObjectPropsIndex != -1, "Object properties not found in encapInfo");
        reb.storeInt32(reportObjectPropsIndex);
        this.encodeAdornment(encapInfo, reb);
        CrystalAssert.check(this.getReportObject() instanceof ReportObject2);
        final int reportObjectIndex = encapInfo.indexOfReportObject((ReportObject2)this.getReportObject());
        CrystalAssert.check(reportObjectIndex != -1, "Report object not found in encapInfo");
        reb.storeInt32(reportObjectIndex);
        if (movedObject) {
            try {
                int offsetX = drawnLocation.x;
                int offsetY = drawnLocation.y;
                int heightAdjust = 0;
                // A y at or below zero is written as 0 and its amount taken off the height, which
                // is clamped at zero; e.g. y -100 and height 500 are written as y 0 and height
                // 400.
                if (offsetY <= 0) {
                    heightAdjust = offsetY;
                    offsetY = 0;
                }
                new ScreenPoint(offsetX, offsetY).writeTo(reb);
                int heightChange = drawnSize.getHeight() + heightAdjust;
                if (heightChange < 0) {
                    heightChange = 0;
                }
                new TwipSize(drawnSize.getWidth(), heightChange).writeTo(reb);
            }
            catch (ReportException re) {
                ExceptionLogger.logError(re);
                throw new EncapsulationException(re);
            }
        }
    }
    
    /**
     * Hook for subclasses whose size depends on the context; the default ignores the context.
     */
    protected TwipSize getSize(final FormatterContext fc) {
        return this.getSize();
    }
    
    /**
     * Null names count as empty. The display text is written only when it differs from the report
     * object's name, so the name fallback of getDisplayText is stored as an empty string.
     */
    void encodeName(final ITslvOutputRecordArchive reb) throws EncapsulationException, ReadException {
        String name = this.getDisplayText();
        if (name == null) {
            name = "";
        }
        String reportObjectName = this.reportObject.getObjectName();
        if (reportObjectName == null) {
            reportObjectName = "";
        }
        if (name.equals(reportObjectName)) {
            name = "";
        }
        reb.storeString(name);
    }
    
    /**
     * Empty by default; subclasses write their own content.
     */
    protected void encodeContent(final FormatterContext encapInfo, final ITslvOutputRecordArchive reb) throws EncapsulationException, ReadException {
    }
    
    /**
     * The adornment must already be known to the context, and its index is written as a 32-bit
     * integer.
     */
    protected void encodeAdornment(final FormatterContext encapInfo, final ITslvOutputRecordArchive reb) throws ReadException {
        final int adornmentIndex = encapInfo.indexOfAdornment(this.getFormat());
        CrystalAssert.check(adornmentIndex != -1, "Adornment not found in encapInfo");
        reb.storeInt32(adornmentIndex);
    }
    
    /**
     * Without recordPos, a first-row source is reported as null; with recordPos, the stored key is
     * always returned.
     */
    public PageKey getDataSource(final boolean recordPos) {
        if (!recordPos && this.sourceField.isFirstRow()) {
            return null;
        }
        return this.sourceField;
    }
    
    /**
     * Delegates to getDataSource, so overriding that method also changes this one.
     */
    public PageKey getDataField(final boolean recordPos) {
        return this.getDataSource(recordPos);
    }
    
    @Override
    public int getCornerStyle() {
        // Takes the rotation from the definition's own formatting, not from the per-field copy
        // held in objectFormat.
        return this.reportObject.getFormatting().getRotation();
    }
    
    /**
     * True only when an adornment exists and its tight-horizontal flag is set.
     */
    protected boolean hasShadow() {
        final AdornmentProperties formatting = this.getFormat();
        return formatting != null && formatting.isTightHorizontal();
    }
    
    public Cursor getCursor() {
        return Cursor.getDefaultCursor();
    }
}

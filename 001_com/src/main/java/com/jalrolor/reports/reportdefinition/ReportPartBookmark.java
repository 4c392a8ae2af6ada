/*
 * Holds the three string settings of a report-part bookmark (report URI, object name and data
 * context) in the shared format-property storage. Each value is kept as text, and when the text
 * starts like a formula, a compiled formula field is kept beside it; that field is built through
 * the report definition's field manager and tied to the owning report object. Values are moved
 * through two archive forms: a TSLV record written by writeBookmark and read by readBookmark, and
 * a flag-prefixed form written by save and read by load or loadBookmark. Neither reader compiles
 * formulas; refreshFormulas rebuilds them from the loaded text.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ReportPartBookmark extends FormatProperties {
    public static final String REPORT_URI_PROPERTY = "reportURI";
    public static final String OBJECT_NAME_PROPERTY = "objectName";
    public static final String DATA_CONTEXT_PROPERTY = "dataContext";
    private final IReportDefinition reportDefinition;
    private final ReportObject reportObject;

    /**
     * The only keys this bookmark accepts; getFormattingAttribute rejects any other name by
     * looking it up here.
     */
    public static final Set<String> propertyNames = new HashSet<String>();

    static {
        propertyNames.add(REPORT_URI_PROPERTY);
        propertyNames.add(OBJECT_NAME_PROPERTY);
        propertyNames.add(DATA_CONTEXT_PROPERTY);
    }

    public ReportPartBookmark(final IReportDefinition reportDefinition, final ReportObject reportObject) {
        super();
        this.reportDefinition = reportDefinition;
        this.reportObject = reportObject;
    }

    /**
     * Shares the source's definition and object, then runs each of the source's three values
     * through setFormula, so the copy compiles its own formulas instead of taking over the
     * source's.
     */
    public ReportPartBookmark(final ReportPartBookmark source) {
        this(source.reportDefinition, source.reportObject);
        copyFormulas(source);
    }

    /**
     * The shared flag is ignored and the result has no definition and no object. Formula text set
     * on it keeps its string but gets no compiled formula, because compileFormula returns null
     * without both.
     */
    @Override
    FormatProperties newInstance(boolean shared) {
        return new ReportPartBookmark(null, null);
    }

    @Override
    final Set<String> getPropertyNames() {
        return propertyNames;
    }

    /**
     * Returns null for a name outside propertyNames and for a known name whose value is unset;
     * otherwise the string is wrapped as a StringValue.
     */
    @Override
    public FormattingAttribute getFormattingAttribute(final String propertyName) {
        if (propertyName != null && getPropertyNames().contains(propertyName)) {
            String value = getStringValue(propertyName);
            if (value == null) {
                return null;
            }
            return new FormattingAttribute(propertyName, StringValue.fromString(value));
        }
        return null;
    }

    @Override
    public FormatPropertyType getPropertyValueType(final String propertyName) {
        if (propertyName.equals(REPORT_URI_PROPERTY)
                || propertyName.equals(OBJECT_NAME_PROPERTY)
                || propertyName.equals(DATA_CONTEXT_PROPERTY))
        {
            return FormatPropertyType.STRING;
        }
        return FormatPropertyType.UNKNOWN;
    }

    /**
     * Compares only the three string values. The report definition, report object and compiled
     * formulas play no part, so bookmarks from different reports with the same text are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        ReportPartBookmark otherBookmark = (ReportPartBookmark) other;
        return Objects.equals(otherBookmark.getReportUri(), getReportUri())
            && Objects.equals(otherBookmark.getObjectName(), getObjectName())
            && Objects.equals(otherBookmark.getDataContext(), getDataContext());
    }

    /**
     * Combines the same three values as equals, treating null as 0; with all three null the result
     * is 37*(37*(37*23)) = 1165019.
     */
    @Override
    public int hashCode() {
        int hash = 23;
        hash = 37 * hash  + (getReportUri() == null ? 0 : getReportUri().hashCode());
        hash = 37 * hash  + (getObjectName() == null ? 0 : getObjectName().hashCode());
        hash = 37 * hash  + (getDataContext() == null ? 0 : getDataContext().hashCode());
        return hash;
    }

    void resetProperties() {
        clearValues();
    }

    public String getReportUri() {
        return getStringValue(REPORT_URI_PROPERTY);
    }

    public String getObjectName() {
        return getStringValue(OBJECT_NAME_PROPERTY);
    }

    public String getDataContext() {
        return getStringValue(DATA_CONTEXT_PROPERTY);
    }

    public FormatFormulaFieldDefinition getReportUriFormula() {
        return getFormulaFieldDefinition(REPORT_URI_PROPERTY);
    }

    public FormatFormulaFieldDefinition getDataContextFormula() {
        return getFormulaFieldDefinition(DATA_CONTEXT_PROPERTY);
    }

    public FormatFormulaFieldDefinition getObjectNameFormula() {
        return getFormulaFieldDefinition(OBJECT_NAME_PROPERTY);
    }

    /**
     * Stores the raw value first, then keeps a compiled formula only if the value is formula text;
     * a plain value drops any earlier formula.
     */
    private void setFormula(final String attribute,
                            final FormatFormulaNameIndex formulaFieldDefinitionNameIndex,
                            final String formulaAndValue) {
        setStringValue(attribute, formulaAndValue);
        if (!isFormulaText(formulaAndValue)) {
            setFormulaFieldDefinition(attribute, (FormatFormulaFieldDefinition) null);
            return;
        }
        FormatFormulaFieldDefinition oldFormulaFieldDef = getFormulaFieldDefinition(attribute);
        if (oldFormulaFieldDef != null && formulaAndValue.equals(oldFormulaFieldDef.getFormulaText())) {
            // formula text unchanged; no need to recompile
            return;
        }
        // Can be null when the bookmark lacks a definition or object, or when neither syntax
        // compiles; the value then stays as text with no formula.
        FormatFormulaFieldDefinition newFormulaFieldDef = compileFormula(attribute, formulaFieldDefinitionNameIndex, formulaAndValue);
        setFormulaFieldDefinition(attribute, newFormulaFieldDef);
    }

    /**
     * The record header is written even for a null or empty bookmark, so a reader always finds one
     * record. The three strings follow only when there is an object name, in the order
     * readBookmark reads them back.
     */
    public static void writeBookmark(ITslvOutputRecordArchive tslvArchive,
                                     ReportPartBookmark bookmark)
        throws SaveLoadException, ArchiveException
    {
        tslvArchive.writeRecordInfo(357, 1792, 2);
        if (bookmark != null && !bookmark.isEmpty()) {
            tslvArchive.writeString(bookmark.getReportUri());
            tslvArchive.writeString(bookmark.getObjectName());
            tslvArchive.writeString(bookmark.getDataContext());
        }
        tslvArchive.endRecord();
    }

    /**
     * Returns null when the record has no body, which is how a null or empty bookmark is written.
     * Values are stored as plain strings and no formulas are compiled.
     */
    public static ReportPartBookmark readBookmark(ITslvInputRecordArchive tslvArchive,
                                                  ReportDefinition reportDefinition,
                                                  ReportObject reportObject)
        throws SaveLoadException, ArchiveException
    {
        ReportPartBookmark readBookmark = null;
        // Read recordinfo...
        tslvArchive.readRecordInfoAt(357, 1792, 101);
        if (tslvArchive.readRecordSize() > 0) {
            // A record with a body cannot become a bookmark without a definition, so this case
            // throws rather than returning null.
            if (reportDefinition == null) {
                throw new NullPointerException();
            }
            readBookmark = new ReportPartBookmark(reportDefinition, reportObject);
            readBookmark.setStringValue(REPORT_URI_PROPERTY,
                                        tslvArchive.readString());
            readBookmark.setStringValue(OBJECT_NAME_PROPERTY,
                                        tslvArchive.readString());
            readBookmark.setStringValue(DATA_CONTEXT_PROPERTY,
                                        tslvArchive.readString());
        }
        tslvArchive.endRecord();
        return readBookmark;
    }

    /**
     * Writes an emptiness flag, then the three strings only when the bookmark is not empty.
     * Because isEmpty looks only at the object name, a bookmark with a report URI but no object
     * name is saved as the flag alone.
     */
    @Override
    void save(IOutputArchive tga) throws SaveLoadException, ArchiveException {
        boolean allEmpty = isEmpty();
        tga.writeBoolean(allEmpty);
        if (!allEmpty) {
            tga.writeString(getReportUri());
            tga.writeString(getObjectName());
            tga.writeString(getDataContext());
        }
    }

    static ReportPartBookmark loadBookmark(
        IInputArchive archive, ReportObject reportObject)
        throws SaveLoadException, ArchiveException
    {

        // Without a report definition the bookmark is still read from the archive, and null is
        // returned.
        ReportDefinition reportDefinition = reportObject.getReportDefinition();
        if (reportDefinition == null) {
            // Reading into a throwaway bookmark still consumes the bookmark's bytes, so the
            // archive stays positioned for whatever is read after it.
            new ReportPartBookmark(null, reportObject).load(archive, null);
            return null;
        }
        ReportPartBookmark reportPartBookmark =
            new ReportPartBookmark(reportDefinition, reportObject);
        reportPartBookmark.load(archive, null);
        return reportPartBookmark;
    }

    /**
     * The field manager is not used, and no formulas are compiled here.
     */
    @Override
    void load(IInputArchive tga, IFieldManager fieldManager)
        throws SaveLoadException, ArchiveException
    {
        // The values are only stored when the bookmark is not empty.
        boolean empty = tga.readBoolean();
        if (!empty) {
            setStringValue(REPORT_URI_PROPERTY, tga.readString());
            setStringValue(OBJECT_NAME_PROPERTY, tga.readString());
            setStringValue(DATA_CONTEXT_PROPERTY, tga.readString());
        }
    }

    /**
     * Depends only on the object name: null or empty means empty, whatever the report URI and data
     * context hold.
     */
    public boolean isEmpty() {
        String objectName = getObjectName();
        if (objectName == null || objectName.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses empty strings rather than null and drops all three compiled formulas. Afterwards
     * isEmpty is true, and equals treats the result as different from a bookmark whose values are
     * null.
     */
    public void clearValues() {
        setStringValue(REPORT_URI_PROPERTY, "");
        setStringValue(OBJECT_NAME_PROPERTY, "");
        setStringValue(DATA_CONTEXT_PROPERTY, "");
        setFormulaFieldDefinition(REPORT_URI_PROPERTY, (FormatFormulaFieldDefinition) null);
        setFormulaFieldDefinition(OBJECT_NAME_PROPERTY, (FormatFormulaFieldDefinition) null);
        setFormulaFieldDefinition(DATA_CONTEXT_PROPERTY, (FormatFormulaFieldDefinition) null);
    }

    public IReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    public ReportObject getReportObject() {
        return reportObject;
    }

    /**
     * Re-runs setFormula on the bookmark's own values. A formula whose text matches its stored
     * definition is kept and the rest are compiled, which rebuilds the formulas missing after
     * readBookmark or load.
     */
    void refreshFormulas() {
        copyFormulas(this);
    }

    /**
     * Reads all three values from other and writes them into this bookmark, pairing each key with
     * its formula name index.
     */
    private void copyFormulas(ReportPartBookmark other) {
        setFormula(REPORT_URI_PROPERTY, FormatFormulaNameIndex.REPORT_URI, other.getReportUri());
        setFormula(OBJECT_NAME_PROPERTY, FormatFormulaNameIndex.OBJECT_NAME, other.getObjectName());
        setFormula(DATA_CONTEXT_PROPERTY, FormatFormulaNameIndex.DATA_CONTEXT, other.getDataContext());
    }

    /**
     * Hands each of the three compiled formulas, any of which may be null, to
     * FieldDefinition.buildDependencyFieldSet with the given set and options.
     */
    @Override
    public void collectDependencies(final Set dependencies,
                                    DependencyFieldSetOptions dependencyFieldSetOptions) {
        FieldDefinition
            .buildDependencyFieldSet(getReportUriFormula(), dependencies, dependencyFieldSetOptions);
        FieldDefinition
            .buildDependencyFieldSet(getObjectNameFormula(), dependencies, dependencyFieldSetOptions);
        FieldDefinition
            .buildDependencyFieldSet(getDataContextFormula(), dependencies, dependencyFieldSetOptions);
    }

    @Override
    void copyStateFrom(FormatProperties source) {
    }
    
    /**
     * Both overrides make stored values ReportPartBookmarkProperty instances, so that class's
     * formula attaching and withValue behaviour apply to bookmark values.
     */
    @Override
    protected StringProperty createStringProperty(final String propertyName, final String value) {
        return new ReportPartBookmarkProperty(propertyName, value);
    }
    
    @Override
    protected StringProperty createStringProperty(final String propertyName, final StringValue value) {
        return new ReportPartBookmarkProperty(propertyName, value);
    }

    /**
     * Formula text starts with '{', a single quote or a double quote. A null or empty string counts
     * as a plain value.
     */
    private boolean isFormulaText(final String formula) {
        if (formula == null || formula.length() == 0) {
            return false;
        }
        final char qual = formula.charAt(0);
        if (qual != '{' && qual != '\'' && qual != '\"') {
            return false;
        }
        return true;
    }

    /**
     * Returns null unless both a definition and a report object are present. Otherwise it asks the
     * field manager for a new format formula field tied to the object's field definition, which
     * may be null, and keeps the field only if tryCompile succeeds.
     */
    private FormatFormulaFieldDefinition compileFormula(final String attribute,
                                                        FormatFormulaNameIndex formulaFieldDefinitionNameIndex,
                                                        String formulaText) {
        if (reportDefinition == null || reportObject == null) {
            return null;
        }
        FieldDefinition rofield = null;
        if (reportObject != null) {
            rofield = reportObject.getFieldDefinition();
        }
        FormatFormulaFieldDefinition ffdef =
           reportDefinition.getFieldManager().createFormatFormulaField(
               attribute, formulaFieldDefinitionNameIndex, rofield, reportObject);
        if (!tryCompile(ffdef, formulaText)) {
            ffdef = null;
        }
        return ffdef;
    }

    /**
     * Compiles against the document's null report formula context, first as Crystal syntax and, if
     * that throws FormulaException, again as Basic syntax. The first success returns true and
     * leaves the definition in that syntax; if both fail it returns false.
     */
    private boolean tryCompile(FormatFormulaFieldDefinition ffdef, String formulaText) {
        if (ffdef.getFieldDefinitionBeingFormatted() == null && reportObject != null) {
            // may not have been set yet
            FormatFormulaFieldDefinition.setReportObjectBeingFormatted(ffdef, reportObject);
        }
        ffdef.setFormulaText(formulaText, FormulaInfo.Syntax.crystalSyntax);
        try {
            ffdef.compile(reportDefinition.getReportDocument().getNullReportFormulaContext());
            return true;
        }
        catch (FormulaException x) {
            // Try again below
        }
        ffdef.setFormulaText(formulaText, FormulaInfo.Syntax.basicSyntax);
        try {
            ffdef.compile(reportDefinition.getReportDocument().getNullReportFormulaContext());
            return true;
        }
        catch (FormulaException x) {
            // Ignore... bad formula.
        }
        return false;
    }
}

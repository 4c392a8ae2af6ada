package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.datamodel.DataSourceLanguageLevel;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.torvevia.reports.datamodel.QueryInfoManager;
import com.torvevia.reports.dpom.processingplan.BurstingIndexExpressionBuilderBase;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.DMPaperSize;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.formulas.FormulaException;
import com.priterio.sdk.enums.PageOrientationType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A report or subreport definition. It holds layout area pairs, cross-tabs, fields and
 * report-level flags, and listens for changes in objects it depends on.
 */
final class ReportDefinition extends CDObjectWithDependencies implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider {

    private static final Logger logger = Logger.getLogger(com.dranetor.reports.reportdefinition.ReportDefinition.class);

    ReportDocument document = null;

    private FieldManager fieldManager = null;

    private boolean alwaysSortLocally = false;

    private boolean needToVerifyForDbDriverUpgrade = false;

    private List<AreaPair> areaPairs = new ArrayList<>();

    private List<CrossTabObject> crossTabObjects = new ArrayList<>(0);

    private boolean suppressPrintingIfNoRecordsSelected = false;

    private boolean showTriggeredAlerts = true;

    private boolean readOnly = false;

    private int pageWidthMultiplier;

    private boolean keepImageColourDepth = false;

    private boolean isOldHyperlink = true;

    private int reportStyle = 0;


    private int previewPanelWidth = 0;

    private String linkEditorProperties = "";

    //flag to indicate whether we should keep "ordered" tables in order
    //  - if false, we CAN reorder the tables.
    private boolean linkOrderingEnforced = false;

    private StyleSetDefinition styleSetDefinition;

    /**
     * The manager is given this object during field initialisation, before the constructor body
     * runs.
     */
    private final QueryInfoManager queryInfoManager = new QueryInfoManager(this);


/**
     * Set the value of a property.
     *
     * @param propertyName The name of the property to set
     * @param obj The value for the property
     * @param ignoreUnknown If true an illegal argument exception is not thrown if the property set is not recognized.
     */
    private void _setProperty(String propertyName, Object obj, boolean ignoreUnknown) {
        try {
            // Values are unboxed by cast. A wrong type is reported as an illegal argument below,
            // but a null value for a boolean or int property throws NullPointerException on
            // unboxing, which is not converted.
            if ("pageWidthMultiplier".equals(propertyName)) {
                pageWidthMultiplier = (Integer) obj;
            } else if ("keepImageColourDepth".equals(propertyName)) {
                keepImageColourDepth = (Boolean) obj;
            } else if ("needToVerifyForDbDriverUpgrade".equals(propertyName)) {
                needToVerifyForDbDriverUpgrade = (Boolean) obj;
            } else if ("isOldHyperlink".equals(propertyName)) {
                isOldHyperlink = (Boolean) obj;
            } else if ("readOnly".equals(propertyName)) {
                readOnly = (Boolean) obj;
            } else if ("showTriggeredAlerts".equals(propertyName)) {
                showTriggeredAlerts = (Boolean) obj;
            } else if ("previewPanelWidth".equals(propertyName)) {
                previewPanelWidth = ((Integer) obj);
            } else if ("SuppressPrintingIfNoRecordsSelected".equals(propertyName)) {
                suppressPrintingIfNoRecordsSelected = (Boolean) obj;
            } else if ("alwaysSortLocally".equals(propertyName)) {
                alwaysSortLocally = (Boolean) obj;
            } else if ("reportImportInfo.strLoadedDocPath".equals(propertyName)) {
                // The reimport properties live on the document, not on this object, so
                // getDocument() must return a document when they are set.
                getDocument().getReportReimportInfo().setStrLoadedDocPath((String) obj);
            } else if ("reportImportInfo.lastImportDateTime".equals(propertyName)) {
                getDocument().getReportReimportInfo().setLastImportDateTime((DateTimeValue)obj);
            } else if ("reportImportInfo.reportReimportOption".equals(propertyName)) {
                // The option arrives as the integer written by _image and is turned back into the
                // enum with fromValue.
                getDocument().getReportReimportInfo().setReportReimportOption(ReportReimportInfo.ReimportOption.fromValue((Integer)obj));
            } else if ("reportImportInfo.dateTimeWrite".equals(propertyName)) {
                getDocument().getReportReimportInfo().setDateTimeWrite((DateTimeValue)obj);
            } else if ("reportStyle".equals(propertyName)) {
                reportStyle = ((Integer) obj);
            } else if ("alwaysSortLocally".equals(propertyName)) {
                alwaysSortLocally = (Boolean) obj;
            } else if (! ignoreUnknown) {
                throw new CrystalIllegalArgumentException("JRC00004469", "Unknown property: " + propertyName);
            }
        } catch (ClassCastException e) {
            throw new CrystalIllegalArgumentException("JRC00004470", "Invalid value type for property: " + propertyName, e);
        }
    }

    /**
     * Get the properties of the report definition which we want sent to the client.
     */
    public Map<String, Object> _image() {
        // There are 14 distinct keys, so a capacity of 15 with load factor 1.0 holds them all
        // without rehashing. The keys match the names accepted by _setProperty, so an image can be
        // fed back property by property.
        Map map = new HashMap<>(15, 1.0F);  //initial capacity = 15, load factor = 1.0
        map.put("pageWidthMultiplier", pageWidthMultiplier);
        map.put("keepImageColourDepth", keepImageColourDepth);
        map.put("needToVerifyForDbDriverUpgrade", needToVerifyForDbDriverUpgrade);
        map.put("isOldHyperlink", isOldHyperlink);
        map.put("SuppressPrintingIfNoRecordsSelected", suppressPrintingIfNoRecordsSelected);
        map.put("alwaysSortLocally", alwaysSortLocally);
        map.put("previewPanelWidth", previewPanelWidth);
        map.put("showTriggeredAlerts", showTriggeredAlerts);
        map.put("readOnly", readOnly);
        map.put("reportStyle", reportStyle);
        map.put("alwaysSortLocally", alwaysSortLocally);

        //add the reimport info properties
        ReportReimportInfo info = getDocument().getReportReimportInfo();
        map.put("reportImportInfo.strLoadedDocPath", info.getStrLoadedDocPath());
        map.put("reportImportInfo.lastImportDateTime", info.getLastImportDateTime());
        // The option is sent as its integer value, the form _setProperty expects.
        map.put("reportImportInfo.reportReimportOption", info.getReportReimportOption().value());
        map.put("reportImportInfo.dateTimeWrite", info.getDateTimeWrite());

        // Callers get a read-only view and cannot change the report through this map.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Get a report's link editor properties
     *
     * @return string containing link editor properties
     */
    public String getLinkEditorProperties() {
        return linkEditorProperties;
    }

    /**
     * Set the report's link editor properties
     */
    public void setLinkEditorProperties(String str) {
        linkEditorProperties = str;
    }

    /**
     * Get the value of LinkOrderingEnforced
     *
     * @return value of LinkOrderingEnforced
     */
    public boolean getLinkOrderingEnforced() {
        return linkOrderingEnforced;
    }

    /**
     * Set the value of LinkOrderingEnforced
     */
    public void setLinkOrderingEnforced(boolean b) {
        linkOrderingEnforced = b;
    }

    /**
     * Get all the fields on this report definition that are found on the report's DataFoundation.
     *
     * @return in-use database fields
     */
    @Override
    public Collection<IDFField> getInUseFields() {
        IReportDataFoundation rdf = getReportDataFoundation();
        Set<FieldDefinition> fieldsInUse = getFieldsInUseSnapShot();

        Set<IDFField> dbFields = new HashSet<>();

        // Only database field definitions are looked up on the data foundation. Formula, parameter
        // and other fields are skipped, and the set removes duplicates.
        for (FieldDefinition fd : fieldsInUse) {
            if (fd instanceof DatabaseFieldDefinition) {
                // The lookup runs over a snapshot of the in-use fields.
                IDFField dbField = rdf.fetchDatabaseField(fd.getFullName());
                dbFields.add(dbField);
            }
        }

        // The returned set is read-only.
        return Collections.unmodifiableSet(dbFields);
    }


    /**
     * Return manager associated with managing the query info objects
     *
     * @return manager for query info objects
     */
    @Override
    public QueryInfoManager getQueryInfoManager() {
        return queryInfoManager;
    }

    /**
     * returns the report name of this report definition. For the main report this will be null.
     *
     * @return subreport name
     */
    public String getReportName() {
        // The main report has no name here. Only subreports report their document name.
        String name = !getDocument().isMainDocument() ? getDocument().getReportName() : null;
        return name;
    }

    /**
     * Returns whether triggered alerts are shown for this report
     *
     * @return true if triggered alerts are shown, false otherwise
     */
    public boolean getShowTriggeredAlerts() {
        return showTriggeredAlerts;
    }

    void setShowTriggeredAlerts(boolean showTriggeredAlerts) {
        this.showTriggeredAlerts = showTriggeredAlerts;
    }

    /**
     * Return the styles in this report
     *
     * @return the styles for this report
     */
    public StyleSetDefinition getStyleSetDefinition() {
        return styleSetDefinition;
    }

    /**
     * Walks every section of every area pair. Subreports are updated recursively, and objects held
     * in a cross-tab are updated one level down.
     */
    void updateReportObjectsForPVL() {
        Iterator iterator1 = areaPairs.iterator();
        do {
            if (!iterator1.hasNext()) {
                break;
            }
            AreaPair areapair = (AreaPair) iterator1.next();
            Iterator iterator2 = areapair.getAllSections().iterator();
            while (iterator2.hasNext()) {
                Section section = (Section) iterator2.next();
                Iterator iterator3 = section.getReportObjects().iterator();
                while (iterator3.hasNext()) {
                    ReportObject reportobject = (ReportObject) iterator3.next();
                    updateFieldAndTextObjects(reportobject);
                    //subreports and the objects inside cross-tabs are updated as well
                    if(reportobject instanceof SubreportObject)
                    {
                        ((SubreportObject)reportobject).getSubreportDefinition().updateReportObjectsForPVL();
                    }
                    if(reportobject instanceof CrossTabObject)
                    {
                        Iterator iter = ((CrossTabObject)reportobject).getReportObjects().iterator();
                        while(iter.hasNext())
                        {
                            ReportObject ro = (ReportObject)iter.next();
                            updateFieldAndTextObjects(ro);
                        }
                    }
                }
            }
        } while (true);
    }


    /**
     * Applies system default formatting to fields at print time. This covers field objects and
     * field elements inside text objects. Other objects are left unchanged.
     */
    void updateFieldAndTextObjects(ReportObject ro) {
        //update the field objects if they use system default formatting
        if (ro instanceof FieldObject) {
            FieldObject fobj = (FieldObject) ro;
            FieldProperties fps = fobj.getFieldProperties();
            FieldDefinition fd = fobj.getFieldDefinition();

            // Only properties flagged for system default formatting are replaced. The result of
            // applySystemDefaults is set back onto the field.
            if (fps.isUseSystemDefaultFormatting()) {
                //apply the system format to this field at the last moment
                fobj.setFieldProperties(fps.applySystemDefaults(this, fd));
            }
        }

        if (ro instanceof TextObject) {
            TextObject tObj = (TextObject) ro;
            TextDefinition td = tObj.getTextDefinition();

            // Need to loop through and update all field elements updating their
            // format if required.
            for (int pIdx = 0; pIdx < td.getParagraphCount(); pIdx++) {
                Paragraph paragraph = td.getNthParagraph(pIdx);
                for (Iterator iterator = paragraph.getElements().iterator(); iterator.hasNext();) {
                    ParagraphElement elem = (ParagraphElement) iterator.next();
                    if (elem instanceof FieldElement) {
                        FieldElement fieldElem = (FieldElement) elem;

                        FieldProperties fps = fieldElem.getFieldProperties();
                        FieldDefinition fd = fieldElem.getFieldDefinition();

                        if (fps.isUseSystemDefaultFormatting()) {
                            //apply the system format to this field at the last moment
                            fieldElem.setFieldProperties(fps.applySystemDefaults(this, fd));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only open connections at the multilanguage or multilocale level are logged off. Other
     * connections stay open, and nothing happens without a data foundation design.
     */
    void updateReportConnectionsForPVL() {
        //log off open multilanguage and multilocale connections
        if (getReportDataFoundation().getDFDesign() != null) {
            Collection dfmCons = getReportDataFoundation().getDFDesign().getConnections();
            assert (dfmCons != null);
            for (Iterator iterator = dfmCons.iterator(); iterator.hasNext();) {
                IDFMConnection dfmConn = (IDFMConnection) iterator.next();
                if (dfmConn.isOpen() && ((dfmConn.getDataSourceLanguageLevel() == DataSourceLanguageLevel.MULTILANGUAGE) ||
                                         (dfmConn.getDataSourceLanguageLevel() == DataSourceLanguageLevel.MULTILOCALE))) {
                    dfmConn.logoff();
                }
            }
        }
    }

    /**
     * Method for providing all the formula fields which may interact with
     * bursting index selection.
     *
     * Includes record selection, group  selection, savedDataSelection, viewTimeSelection
     */
    private List<IFormulaField> getRecordSelectionFormulas() throws FormulaException {
        // Collects, in order, the record, view-time and saved-data selection formulas and then the
        // group select formulas. Formulas that skipEvaluation reports are left out.
        NullReportFormulaContext nullContext = getDocument().getNullReportFormulaContext();
        // 	create a new list to send back
        // 	holds various formulas
        List<IFormulaField> formulas = new ArrayList<>(5);
        // get the main record selection
        FormulaFieldDefinition ffd = getRecordSelectionFormula();
        // Each of the three report-level formulas is compiled against the null context before
        // skipEvaluation is consulted. The group select formulas below are added without being
        // compiled here.
        ffd.compile(nullContext);
        if (!FormulaUtils.skipEvaluation(ffd)) {
            formulas.add(ffd);
        }
        // get the view time selection
        ffd = getViewTimeRecordSelectionFormula();
        ffd.compile(nullContext);
        if (!FormulaUtils.skipEvaluation(ffd)) {
            formulas.add(ffd);
        }

        // get the saved data selection
        ffd = getSavedDataSelectionFormula();
        ffd.compile(nullContext);
        if (!FormulaUtils.skipEvaluation(ffd)) {
            formulas.add(ffd);
        }
        // get any discardable select formulas
        // 	gather all the groups, if their options can discard values add the formula
        List<AreaPair.GroupAreaPair> groups = ReportHelper.getGroupAreaPairs(this);
        for (Iterator<AreaPair.GroupAreaPair> iton = groups.iterator(); iton.hasNext();) {
            AreaPair.GroupAreaPair group = iton.next();
            IGroupOptions options = group.getGroupOptions();
            // Only groups whose options can discard unspecified values contribute a formula. Other
            // groups cannot narrow the selected data.
            if (options.canDiscardUnspecifiedValues()) {
                ffd = options.getGroupSpecifiedSelectFormula();
                if (!FormulaUtils.skipEvaluation(ffd)) {
                    formulas.add(ffd);
                }
            }
        }
        return formulas;
    }

    /*
     * Find all the fields a report can burst on, based on its selection formulas
     */
    public Set<IField> getBestFieldsForBurstingIndex() throws FormulaException {
        List<IFormulaField> formulas = getRecordSelectionFormulas();
        Set<IField> fields;
        // if we have no record selection formulas then return no fields
        if (formulas.isEmpty()) {
            fields = Collections.emptySet();
        } else {
            fields = (new BurstingIndexExpressionBuilderBase(document.getFormulaService(), formulas)).getBestFields();
        }
        return fields;
    }

    /**
     * True as soon as any cross-tab has hierarchical groups. An empty list gives false.
     */
    public boolean hasHierarchicalCrosstabs() {
        for (CrossTabObject cto: crossTabObjects) {
            if (cto.hasHierarchicalGroups()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param name the parameter field name or its original name
     * @return the corresponding parameter definition
     * @throws ParameterException if a parameter field definition cannot be found
     */
    public ParameterFieldDefinition findParameterFieldDefinitionByName(String name) throws ParameterException {
        //get main report parameter field by name field
        ParameterFieldDefinition value = fieldManager.findParameterFieldDef(name);
        // The current name is tried first and the original name only as a fallback, so a parameter
        // whose current name matches takes precedence.
        if (value == null) { //not found by name
            //try to see if this can be found by original name
            value = fieldManager.findParameterFieldDefByOriginalName(name);
        }
        // The failing name is passed as the message argument.
        if (value == null) {
            String[] params = new String[]{name};
            throw new ParameterException("JRC00003180", "", ReportDefinitionResources.getFactory(), "ParameterFieldNotFound", params);
        }
        return value;

    }


    /* Mark the given data selection parameters as mandatory in this report
     * and, for the main report, in all its subreports
     */
    public void updateDSParametersMandatoryProperty(Set<String> parameters) {
        updateDSParametersMandatoryPropertyInCurrentDocument(parameters);
        // Only the main document walks its subreports. Each subreport updates only itself, so the
        // walk is one level deep.
        if (document.isMainDocument()) {
            for (Document doc : document.getSubreports()) {
                assert (doc instanceof ReportDocument);
                ((ReportDocument) doc).getReportDefinition().updateDSParametersMandatoryProperty(parameters);
            }
        }
    }

    private void updateDSParametersMandatoryPropertyInCurrentDocument(Set<String> parameters) {
        // A null set is a no-op.
        if (parameters == null) {
            return;
        }
        for (String paramName : parameters) {
            // A missing parameter is logged and skipped, so the remaining names are still marked
            // mandatory.
            try {
                ParameterFieldDefinition parameterFieldDefinition = findParameterFieldDefinitionByName(paramName);
                parameterFieldDefinition.setOptional(false);
            } catch (ParameterException e) {
                //the field definition for the parameter may be missing
                logger.error("Failed to find parameter with name:" + paramName);
            }
        }
    }
    /**
     * A class to hold all the information about a page size that is not changed after this object is created:
     * the normalized paper size and the corresponding DMPAPER type.
     */
    private static class LogicalReportPageSize {

        /**
         * This is the normalized paper size, or in other words, it corresponds to a DMPAPER type. It can
         * be transformed further to the layout size by taking into account the paperOrientation.
         */
        private final TwipSize normalizedPaperSize;
        /**
         * This is an enumeration giving the corresponding DMPAPER type.
         */
        private final int paperSizeInt;


        /**
         * This is the default page size that a logical page size can have when creating the class, in case
         * it cannot find the actual normalized size.
         */
        private static final DMPaperSize defaultPaperSize = DMPaperSize.DMPAPER_LETTER;


        /**
         * A static method to create an instance of LogicalReportPageSize starting from an enum of type DMPAPERSize.
         *
         * @param enumPaperSize - the DMPaperSize Type for this enumeration.
         * @return an instance of the class
         */
        private static LogicalReportPageSize create(int enumPaperSize) {
            //if an unknown size, use the defaultPaperSize
            int normalizedEnumPaperSize = getPaperSizeGiven(enumPaperSize);

            PrinterSettings.PaperDimension paperDim = DMPaperSize.getPaperDimensionFromDMPaperSizeInt(normalizedEnumPaperSize);
            // No dimension is known for this number, so both the size and the number switch to the
            // default paper. The pair always describes the same paper.
            if (paperDim == null) {
                paperDim = defaultPaperSize.toDefinedPaperDimension();
                //flag the new normalized size and keep continue
                normalizedEnumPaperSize = defaultPaperSize.toDMPaperSizeInt();
            }

            return new LogicalReportPageSize(new TwipSize(paperDim.getWidthInTwips(), paperDim.getLengthInTwips()),
                    normalizedEnumPaperSize);
        }

        /**
         * This method creates the logical report page size type using the given twip size and the paper size
         * calculated from it. If the twip size is null, return the default instance.
         *
         * @param normalizedTwipSize - the enumeration representing the Twip Size (it should be a normalized size)
         * @return an instance of the class
         */
        private static LogicalReportPageSize create(TwipSize normalizedTwipSize) {
            // A null size produces the default paper instance rather than a null size.
            if (normalizedTwipSize == null) {
                return create(defaultPaperSize.toDMPaperSizeInt());
            }
            //get the paperSizeInt corresponding to this layout size
            int wellKnownSizeInt = PrinterSettings.calculatePaperSizeIntFromSize(normalizedTwipSize);
            return new LogicalReportPageSize(normalizedTwipSize, wellKnownSizeInt);

        }

        /**
         * This method creates the logical report page size type, giving more priority to paperSize.
         *
         * @param normalizedTwipSize - the enumeration representing the Twip Size
         * @param enumPaperSize - the DMPaperSize Type for this enumeration
         *
         * @return an instance of the class
         */
        private static LogicalReportPageSize create(TwipSize normalizedTwipSize, int enumPaperSize) {
            if (normalizedTwipSize == null) {
                return create(enumPaperSize);
            }
            // Paper size wins over twip size here. The number is normalised first, so 0 becomes
            // the default letter size and an unmapped size becomes 256 before the range test and
            // the table lookup.
            if (DMPaperSize.isPaperSizeInRange(getPaperSizeGiven(enumPaperSize)) == true) {
                PrinterSettings.PaperDimension paperDim = DMPaperSize.getPaperDimensionFromDMPaperSizeInt(getPaperSizeGiven(enumPaperSize));
                if (paperDim != null) {
                    int currWidthInTwips = normalizedTwipSize.getWidth();
                    int currLengthInTwips = normalizedTwipSize.getHeight();
                    int widthInTwips = paperDim.getWidthInTwips();
                    int lengthInTwips = paperDim.getLengthInTwips();
                    // When the stored size differs from the table size, the table size replaces
                    // it. For example, a stored 12000 x 15000 with a table size of 12240 x 15840
                    // yields 12240 x 15840. Equal sizes keep the original object.
                    if ((lengthInTwips != currLengthInTwips) || (widthInTwips != currWidthInTwips)) {
                        normalizedTwipSize = new TwipSize(widthInTwips, lengthInTwips); //priority to paperSize
                    }
                }
            } else {
                // An out-of-range paper number is dropped. The paper number is then recomputed
                // from the twip size, so the given number never reaches the result.
                return create(normalizedTwipSize); //defaults: priority to the twip size
            }

            // When the number is in range but the table gives no dimension, the given twip size is
            // kept and paired with the normalised number.
            return new LogicalReportPageSize(normalizedTwipSize, getPaperSizeGiven(enumPaperSize));
        }

        /**
         *  This method rectifies the paperSize: a missing paper size becomes the default one and an unmapped
         *  paper size becomes 256.
         * @param enumPaperSize an integer value related with the enum DMPAPER type
         * @return the rectified paper size
         */
        private static int getPaperSizeGiven(int enumPaperSize) {
            // Zero means no paper size was given. It is resolved to the default so callers never
            // see 0.
            if (enumPaperSize == 0) { //the case when nobody specified a paper size
                return defaultPaperSize.toDMPaperSizeInt(); //resolve this to a known paper size
            }

            if (DMPaperSize.isUnMappedPaperSize(enumPaperSize)) {
                return 256;
            }

            return enumPaperSize;
        }


        /**
         * This constructor creates the class by giving it the normalized paper size, i.e. TwipSize, and
         * the corresponding DMPAPER paperSize.
         *
         * @param normalizedTwipSize - This represents the normalized size for a DMPAPER type.
         * @param enumPaperSize - This represents the DMPAPER size.
         */
        private LogicalReportPageSize(TwipSize normalizedTwipSize, int enumPaperSize) {
           // Neither value is checked here. The factory methods supply an already normalised size
           // and number.
           normalizedPaperSize = normalizedTwipSize;

           paperSizeInt = enumPaperSize;
        }

        /**
         * @return the normalizedPageSize
         */
        private TwipSize getNormalizedPageSize() {
            return normalizedPaperSize;
        }


        /**
         * @return the paperSizeInt
         */
        private int getPaperSizeInt() {
            return paperSizeInt;
        }


        /**
         * Return the layout size taking into account the pageOrientation type of the report.
         *
         * @param orientationType
         * @return the layoutPageSize depending on the orientationType.
         */
        private TwipSize getLayoutPageSize(PageOrientationType orientationType){
            // A null orientation counts as portrait. Any other orientation swaps width and height,
            // so 12240 x 15840 becomes 15840 x 12240.
            if ((orientationType == null) || (orientationType == PageOrientationType.portrait))
            //initial size is taken as the normalized size; that is paperSize size
            {
                return getNormalizedPageSize();
            } else {
                //return here the transpose of paperSize
                return new TwipSize(normalizedPaperSize.getHeight(),
                                    normalizedPaperSize.getWidth());
            }
        }

    } // end class LogicalReportPageSize

}

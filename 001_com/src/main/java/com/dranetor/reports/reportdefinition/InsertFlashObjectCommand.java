/*
 * Provides the shared base for commands that insert a flash object, with an OLE fallback object,
 * into a report section. Subclass constructors pass every setting up to the constructor here,
 * which stores them. A subclass's createObject builds the fallback and passes it to
 * createFlashObject. createFlashObject finds or creates the linked cross-tab, builds the optional
 * picture format and XC interface, and hands everything to FlashObject.create. The target section
 * is looked up again from the inherited sectionIndex each time it is needed; it is not stored as a
 * field.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class InsertFlashObjectCommand extends InsertObjectCommand
{
    /**
     * commandName and logger are static and protected, so the subclasses share them when they log
     * their own create calls; the logger's name ends with the command name.
     */
    protected static String commandName = "InsertFlashObjectCommand";
    protected static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private String crossTabName;
    private boolean createPlaceholder;
    private FlashDataDescription dataDescription;
    private String xciName;
    private byte[] xciData;
    private int xciType;
    private int displayFlags;
    private TwipSize objectSize;
    private boolean preserveAspect;
    /**
     * sourceFile and the picture fields below are protected because the subclasses read them to
     * load and format their fallback object.
     */
    protected String sourceFile;
    protected TwipRect pictureRect;
    protected int pictureDpiX;
    protected int pictureDpiY;

    protected InsertFlashObjectCommand(ReportDocument reportDoc, Section section, TwipRect insertPoint, String objectName, FlashDataDescription dataDescription, String crossTabName, boolean createPlaceholder, String xciName, byte[] xciData, int xciType, int displayFlags, TwipSize objectSize, boolean preserveAspect, String sourceFile, TwipRect pictureRect, int pictureDpiX, int pictureDpiY)
    {
        super(reportDoc, commandName, section, insertPoint, objectName);
        this.dataDescription = dataDescription;
        this.crossTabName = crossTabName;
        this.createPlaceholder = createPlaceholder;
        this.xciName = xciName;
        this.xciData = xciData;
        this.xciType = xciType;
        this.displayFlags = displayFlags;
        this.objectSize = objectSize;
        this.preserveAspect = preserveAspect;
        this.sourceFile = sourceFile;
        this.pictureRect = pictureRect;
        this.pictureDpiX = pictureDpiX;
        this.pictureDpiY = pictureDpiY;
    }

    /**
     * Looks the section up by its stored index on each call, so a subclass can build its fallback
     * in the same section that createFlashObject uses.
     */
    protected Section getSection()
    {
        return findSection(this.sectionIndex);
    }

    protected ReportObject createFlashObject(OleObject fallbackObject)
    {
        Section section = findSection(this.sectionIndex);
        CrystalAssert.ASSERT(section != null);

        CrossTabObject ctObject = null;
        // A cross-tab is looked up only when a non-empty name is given; a null or empty name
        // leaves ctObject null, and the flash object is created without one.
        if (crossTabName != null && crossTabName.length() > 0)
        {
            ctObject = getReportDefinitionModel().findCrossTab(crossTabName);

            // An existing cross-tab with this name is reused unchanged. A new one is built only
            // when none exists and createPlaceholder is set; otherwise ctObject stays null.
            if (ctObject == null)
            {
                if (createPlaceholder)
                {
                    // create cross-tab placeholder
                    ctObject = CrossTabObject.createDefault(section);
                    ReportDefinitionModel definitionModel = getReportDocument().getDefinitionModel();
                    FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver) definitionModel.getFieldManager();
                    FormulaFieldDefinition formulaField = fieldManager.createFormulaField(
                            ReportDefinitionResources.loadString(this.getReportDefinitionModel().getLocale(),"GRIDPLACEHOLDERLABEL"), FormulaType.gridPlaceholderFormula);
                    // The placeholder gets one placeholder summary on a grid-placeholder formula
                    // field whose label is loaded for the report's locale; updateLayout then runs
                    // before the cross-tab takes the requested name.
                    ctObject.addSummary(formulaField,SummaryOperation.PLACE_HOLDER,null,0);
                    ctObject.updateLayout();
                    ctObject.setName(crossTabName);
                }
            }
        }

        PictureFormat pictureFormat = null;
        // The DPI values are used only when a picture rectangle is given; otherwise the flash
        // object gets a null picture format.
        if (pictureRect != null)
        {
            pictureFormat = new PictureFormat(pictureRect, pictureDpiX, pictureDpiY);
        }

        XCInterface xciInterface = null;
        // Either a non-empty XC name or non-null XC data is enough to build the interface, and
        // xciType is passed in both cases.
        if ((xciName != null && xciName.length() > 0) || xciData != null)
        {
            xciInterface = XCInterface.create(xciName, xciData, xciType);
        }

        // createPlaceholder is passed on even when an existing cross-tab was found, together with
        // the constructor settings, which are passed unchanged.
        return FlashObject.create(section, ctObject, createPlaceholder, dataDescription,
                xciInterface, fallbackObject, pictureFormat, displayFlags, 
                objectSize, preserveAspect,sourceFile);
    }
}

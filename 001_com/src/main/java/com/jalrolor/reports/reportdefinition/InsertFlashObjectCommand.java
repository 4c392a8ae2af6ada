/*
 * Builds an undoable command that inserts a flash object into a report section. The static factory
 * checks the required arguments, stores every option in the command, and checks the object name.
 * Later, createObject builds the pieces from that stored state: an optional cross-tab, an OLE
 * object and an optional XCInterface. It then hands them all to FlashObject.create.
 */
package com.jalrolor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.PictureFormat;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.XCInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertFlashObjectCommand extends InsertObjectCommand
{
    private static String className = "InsertFlashObjectCommand";
    private static Logger logger = LogManager.getLogger( "com.jalrolor.reports.reportdefinition.ReportCommand" + "." + className );
    private FlashDataDescription m_description;
    private boolean m_hasCrossTab;
    private String m_xciText;
    private byte[] m_xciData;
    private int m_xciKind;
    private int m_flags;
    private TwipSize m_size;
    private boolean m_maintainAspectRatio;
    private String m_caption;
    private PictureFormat m_pictureFormat;
    private DirectoryEntry m_oleStorage;
    private int m_oleId;

    /**
     * Only reportDoc, targetSection and contentrect are required. Every other argument, including
     * null ones, is stored as given and reaches FlashObject.create unchanged when the object is
     * built.
     */
    public static Command createFlashObject( ReportDocument reportDoc, Section targetSection, 
                TwipRect contentrect, String objectName, FlashDataDescription description, 
                boolean hasCrossTab, DirectoryEntry oleStorage, int oleId, String xciText, 
                byte[] xciData, int xciKind, int flags, TwipSize size, boolean maintainAspectRatio, 
                String caption, PictureFormat customPictureFormat ) throws InvalidArgumentException
    {

        if( logger.isEnabled( ReportCommand.logLevel ) )
        {
            Object[] arguments = { "section=" + targetSection, "insertPoint=" + contentrect, 
                    "objectName=" + objectName };
            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, className, null, true, reportDoc, 
                        arguments );
        }
        // The assert runs only when the JVM has assertions enabled. The if below repeats the same
        // check, so a null argument always throws InvalidArgumentException.
        assert reportDoc != null && targetSection != null && contentrect != null;

        if( reportDoc == null || targetSection == null || contentrect == null )
        {
            throw new InvalidArgumentException();
        }
        InsertFlashObjectCommand newCommand = new InsertFlashObjectCommand( reportDoc, targetSection, 
                    contentrect, objectName, description, hasCrossTab, oleStorage, oleId, xciText, xciData, xciKind, 
                    flags, size, maintainAspectRatio, caption, customPictureFormat );

        // The name is checked here, while the command is being created, before it is logged or
        // returned to the caller.
        newCommand.validateName();
        if( logger.isEnabled( ReportCommand.logLevel ) )
        {

            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, className, newCommand, false,
                        reportDoc, null );
        }

        return newCommand;
    }

    private InsertFlashObjectCommand( ReportDocument reportDoc, Section targetSection, TwipRect contentrect, 
                String objectName, FlashDataDescription description, boolean hasCrossTab, 
                DirectoryEntry oleStorage, int oleId, String xciText, byte[] xciData, int xciKind, int flags, TwipSize size, 
                boolean maintainAspectRatio, String caption, PictureFormat customPictureFormat )
    {
        // The superclass keeps the section, rectangle and name. createObject later finds the
        // target section through the inherited sectionIndex.
        super( reportDoc, className, targetSection, contentrect, objectName );
        m_description = description;
        m_hasCrossTab = hasCrossTab;
        m_oleStorage = oleStorage;
        m_oleId = oleId;
        m_xciText = xciText;
        // The array reference is kept as passed. Any change the caller makes to it before
        // createObject runs is what XCInterface.create receives.
        m_xciData = xciData;
        m_xciKind = xciKind;
        m_flags = flags;
        m_size = size;
        m_maintainAspectRatio = maintainAspectRatio;
        m_caption = caption;
        m_pictureFormat = customPictureFormat;
    }

    @Override
    protected ReportObject createObject() throws CrystalException
    {

        // The section is looked up again by index each time the object is created, rather than
        // reusing the Section instance passed to the factory.
        Section targetSection = getSection( sectionIndex );
        CrystalAssert.assertTrue( targetSection != null );
        // When m_hasCrossTab is false, this stays null and FlashObject.create receives a null
        // cross-tab.
        CrossTabObject crossTabObject = null;
        // The cross-tab receives a placeholder formula field with a placeholder summary, as
        // InsertCrossTabObjectCommand builds it. layoutGrid runs after the summary is added, so the
        // grid includes it.
        if( m_hasCrossTab )
        {
            crossTabObject = CrossTabObject.createCrossTab( targetSection );

            // the cross-tab gets a placeholder formula field as its summary
            FieldDefinitionArchiver fieldDefLoader = (FieldDefinitionArchiver) getReportDocument().getReportDefinition().getFieldManager();

            // The placeholder formula text comes from resources for the report's locale, so a
            // cross-tab created for a different locale gets different text.
            String tempGrid = ReportDefinitionResources.loadString( getCurrentReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL" );
            FieldDefinition tempGridFieldDefinition = fieldDefLoader.createFormulaField( tempGrid,
                        FormulaFieldDefinitionBase.FormulaType.reservedFormula );
            // The summary uses the placeholder operation, with null and 0 for its remaining
            // arguments.
            crossTabObject.addSummary( tempGridFieldDefinition, SummaryOperation.placeHolder, null, 0 );
            crossTabObject.layoutGrid();
        }
        // An OLE object is always built, even when m_oleStorage is null, because
        // FlashObject.create takes it unconditionally.
        OleObject oleObject = new OleObject( targetSection, m_oleStorage, m_oleId );
        XCInterface xci = null;
        // An XCInterface is created only when there is non-empty text or any data array. For
        // example, zero-length text with null data leaves xci null.
        if( ( m_xciText != null && m_xciText.length() > 0 ) || m_xciData != null )
        {
            xci = XCInterface.create( m_xciText, m_xciData, m_xciKind );
        }

        // All stored display options (flags, size, aspect ratio, caption, picture format) are
        // passed through unchanged.
        FlashObject flashObject = FlashObject.create( targetSection, crossTabObject, m_description, xci, 
                    oleObject, m_pictureFormat, m_flags, m_size, m_maintainAspectRatio, m_caption );
        return flashObject;
    }
}

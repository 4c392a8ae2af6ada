/*
 * Builds a flash-insert command whose fallback object comes from an existing storage directory
 * entry and an index, not from raw bytes. The static create does the same logging, XC-binding
 * placement check and object-name validation as the raw-data variant. createObject wraps the
 * stored entry in an OleObject, applies the optional picture format, scales it to the object
 * rectangle and passes it to the inherited createFlashObject. No file is read here; sourceFile is
 * only passed through to the flash object.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;

public class InsertFlashObjectCommandFromStorage extends InsertFlashObjectCommand
{
    /**
     * The entry and index are stored as given and are used only when createObject runs.
     */
    private DirectoryEntry storageEntry;
    private int storageIndex;

    public static Command create(ReportDocument reportDoc, Section section, TwipRect fileRect, String objectName, FlashDataDescription dataDescription, String crossTabName, boolean createPlaceholder, DirectoryEntry directoryEntry, int storageIndex, String xciName, byte[] xciData, int xciType, int displayFlags, TwipSize objectSize, boolean preserveAspect, String sourceFile, TwipRect pictureRect, int pictureDpiX, int pictureDpiY)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[]
            {
                "section=" + section,
                "insertPoint=" + fileRect,
                "objectName=" + objectName
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDoc, params);
        }

        // This Java assert runs only when assertions are enabled; otherwise null arguments pass on
        // to the constructor.
        assert reportDoc != null && section != null && fileRect != null;

        // As in the raw-data variant, only an XC-bound data description limits the object to group
        // sections or the report header and footer.
        if (dataDescription != null && dataDescription.getXcBinding() != null)
        {
            // CrossTab is only allowed if inserted in a group section or report header/footer
            if (!section.isGroupSection() && !section.isReportHeaderSection() && !section.isReportFooterSection())            {
                  throw new GeneralException("JRC00001178", "", ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "CrossTab");
            }
        }

        InsertFlashObjectCommand command = new InsertFlashObjectCommandFromStorage(reportDoc,
                section, fileRect, objectName,
                dataDescription, crossTabName, createPlaceholder,
                directoryEntry, 
                    storageIndex, 
                    xciName, xciData, xciType, displayFlags,
                objectSize, preserveAspect,
                sourceFile,
                pictureRect, pictureDpiX, pictureDpiY);
        command.validateObjectName();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDoc, null);
        }

        return command;
    }

    private InsertFlashObjectCommandFromStorage(ReportDocument reportDoc, Section section, TwipRect insertPoint, String objectName, FlashDataDescription dataDescription, String crossTabName, boolean createPlaceholder, DirectoryEntry directoryEntry, int storageIndex, String xciName, byte[] xciData, int xciType, int displayFlags, TwipSize objectSize, boolean preserveAspect, String sourceFile, TwipRect pictureRect, int pictureDpiX, int pictureDpiY)
    {
        super (reportDoc,  section, insertPoint, objectName, dataDescription, crossTabName, createPlaceholder, xciName, xciData, xciType, displayFlags, objectSize, preserveAspect, sourceFile, pictureRect, pictureDpiX, pictureDpiY);
        this.storageEntry = directoryEntry;
        this.storageIndex = storageIndex;
    }

    @Override
    protected ReportObject createObject()
    {
        // The OleObject is built straight from the stored entry and index, where the raw-data
        // variant passes the document's output format instead.
        OleObject oleObject = new OleObject(getSection(), this.storageEntry, this.storageIndex);

        // This picture format belongs to the fallback; createFlashObject builds a separate
        // PictureFormat from the same three values for the flash object.
        if (this.pictureRect != null)
        {
            oleObject.setPictureFormat(new PictureFormat(this.pictureRect, this.pictureDpiX, this.pictureDpiY));
        }

        // Scales the fallback to the inherited objectRect, the rectangle that was passed to create
        // as fileRect.
        oleObject.scaleToRect(this.objectRect);

        return createFlashObject(oleObject);
    }
}

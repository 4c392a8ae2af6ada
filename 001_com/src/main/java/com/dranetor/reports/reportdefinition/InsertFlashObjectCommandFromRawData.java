/*
 * Builds a flash-insert command whose fallback image comes from raw bytes, or from a file read at
 * run time when no bytes are given. The static create logs the call, checks where an XC-bound
 * object may be placed, builds the command and validates its object name. createObject later turns
 * the bytes into an embedding entry for the document's output format. It then wraps that entry in
 * an OleObject scaled to the object rectangle and passes it to the inherited createFlashObject.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.OleObjectStorage;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;

import java.io.File;
import java.io.IOException;

public class InsertFlashObjectCommandFromRawData extends InsertFlashObjectCommand
{
    /**
     * May be null at construction; createObject can fill it from sourceFile, so the field's value
     * can change the first time the object is created.
     */
    protected byte[] fileBytes;

    public static Command create(ReportDocument reportDoc, Section section, TwipRect fileRect, String objectName, FlashDataDescription dataDescription, String crossTabName, boolean createPlaceholder, byte[] fileBytes, String xciName, byte[] xciData, int xciType, int displayFlags, TwipSize objectSize, boolean preserveAspect, String  sourceFile, TwipRect pictureRect, int pictureDpiX, int pictureDpiY)
    {
        // The entry log records only the section, insert point and name, not the data or XC
        // settings.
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

        // This Java assert runs only when assertions are enabled; without them, null arguments are
        // not caught here.
        assert reportDoc != null && section != null && fileRect != null;
        
        // The placement check applies only when the data description carries an XC binding;
        // without one, any section is accepted.
        if (dataDescription != null && dataDescription.getXcBinding() != null)
        {
            // CrossTab is only allowed if inserted in a group section or report header/footer
            if (!section.isGroupSection() && !section.isReportHeaderSection() && !section.isReportFooterSection())            {
                  throw new GeneralException("JRC00001178", "", ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "CrossTab");
            }
        }

        InsertFlashObjectCommand command = new InsertFlashObjectCommandFromRawData(reportDoc,
                section, fileRect, objectName,
                dataDescription, crossTabName, createPlaceholder,
                fileBytes, 
                xciName, xciData, xciType, displayFlags,
                objectSize, preserveAspect,
                sourceFile,
                pictureRect, pictureDpiX, pictureDpiY);
        // Runs the inherited object-name validation while the command is being built, before it is
        // returned or run.
        command.validateObjectName();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDoc, null);
        }

        return command;
    }

    /**
     * The constructor is private, so instances come only from create, after its placement check.
     */
    private InsertFlashObjectCommandFromRawData(ReportDocument reportDoc, Section section, TwipRect insertPoint, String objectName, FlashDataDescription dataDescription, String crossTabName, boolean createPlaceholder, byte[] fileBytes,  String xciName, byte[] xciData, int xciType, int displayFlags, TwipSize objectSize, boolean preserveAspect, String sourceFile, TwipRect pictureRect, int pictureDpiX, int pictureDpiY)
    {
        super (reportDoc,  section, insertPoint, objectName, dataDescription, crossTabName, createPlaceholder, xciName, xciData, xciType, displayFlags, objectSize, preserveAspect, sourceFile, pictureRect, pictureDpiX, pictureDpiY);
        this.fileBytes = fileBytes;
    }

    @Override
    protected ReportObject createObject()
    {
        // The output format is read once and used both for the embedding entry and for the
        // OleObject.
        int outputFormat = getReportDocument().getOutputFormat();

        DirectoryEntry directoryEntry = null;
        try
        {
             // Load the fallback image from the source file if no bytes were given
             if (this.fileBytes == null && this.sourceFile != null)
             {
                 this.fileBytes = OleObjectStorage.readFile(new File(this.sourceFile));
             }

             directoryEntry = OleObject.createEmbeddingEntry(getReportDocument(), this.fileBytes, outputFormat);
        }
        catch (IOException exception)
        {
            String[] arguments = new String[]
            {
                getDescription()
            };
            throw new GeneralException("JRC99999999", "", ReportDefinitionResources.getFactory(), "Cannot load fallback image for flash insert", arguments);
        }
        // A null entry returned without an exception is also treated as a failure and reported
        // with its own message.
        if (directoryEntry == null)
        {
            String[] arguments = new String[]
            {
                getDescription()
            };
            throw new GeneralException("JRC99999999", "", ReportDefinitionResources.getFactory(), "Failed to create flash fallback image", arguments);
        }

        OleObject oleObject = new OleObject(getSection(), directoryEntry, outputFormat);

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

/*
 * Builds a report command that inserts a field object showing binary (blob) data from a database
 * field. The static create method checks the arguments, requires a blob-typed field that comes
 * from the database, builds the command and validates its object name before returning it. On
 * redo, the superclass inserts the object first. This command then looks that object up again,
 * optionally loads its current binary value from the document's data source manager, and resizes
 * it to the stored original size within the content rectangle.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.ValueType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertBlobFieldObjectCommand extends InsertFieldObjectCommand {
    /**
     * Must be declared before the logger, because Java runs static initialisers in textual order
     * and the logger name appends commandName to a fixed prefix.
     */
    private static String commandName = "InsertBlobFieldObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
    /**
     * Original size passed to create, applied on every redo through resize; create does not check
     * it for null.
     */
    private TwipSize size;
    /**
     * When true, redo loads the field's binary value into the object before resizing it.
     */
    private boolean fetchBlobValue;

    /**
     * Logs the arguments on entry and the built command on exit, but only when the logging level
     * is enabled; contentRect, objectName and originalSize are passed through unchecked.
     */
    public static Command create(ReportDocument reportDocIn, FieldDefinition fieldDef, Section section, TwipRect contentRect, boolean needInsertTitle, String objectName, TwipSize originalSize, boolean bFetchDesignTimeBlobValue) throws InvalidArgumentException {
        if (logger.isEnabled(logLevel)) {
            Object[] argObjects = {"fieldDef=" + fieldDef, "section=" + section, "contentRect=" + contentRect, "needInsertTitle=" + needInsertTitle, "objectName=" + objectName, "originalSize=" + originalSize, "bFetchDesignTimeBlobValue=" + bFetchDesignTimeBlobValue};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocIn, argObjects);
        }
        if (reportDocIn == null || fieldDef == null || section == null) {
            throw new InvalidArgumentException();
        }
        // Both conditions must hold: a blob-typed field that is not from the database is rejected,
        // and so is a database field of any other type.
        if (fieldDef.getBaseValueType() != ValueType.blobType || !fieldDef.isFromDatabase()) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ProgrammingError");
        }
        // The name check runs on the new command before it is returned, so a name failure
        // propagates as an exception and no command reaches the caller.
        ReportCommand result = new InsertBlobFieldObjectCommand(reportDocIn, (DatabaseFieldDefinition) fieldDef, section, contentRect, needInsertTitle, objectName, originalSize, bFetchDesignTimeBlobValue);
        ((InsertBlobFieldObjectCommand) result).validateName();
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, result, false, reportDocIn, null);
        }
        return result;
    }

    InsertBlobFieldObjectCommand(ReportDocument reportDocument, DatabaseFieldDefinition fieldDef, Section section, TwipRect contentRect, boolean bInsertTitleObject, String objectName, TwipSize originalSize, boolean bFetchDesignTimeBlobValue) {
        super(reportDocument, fieldDef, null, section, contentRect, bInsertTitleObject, null, objectName);
        // The defaults set here are replaced by the constructor arguments, so the arguments alone
        // decide both fields.
        this.size = null;
        this.fetchBlobValue = true;
        this.size = originalSize;
        this.fetchBlobValue = bFetchDesignTimeBlobValue;
    }

    @Override
    protected ReportObject createObject() throws CrystalException {
        // The section is resolved from the stored index each time, not held as a reference.
        return BlobFieldObject.createWithField(getSection(this.sectionIndex), (DatabaseFieldDefinition) getFieldDefinition(), this.objectName);
    }

    private BinaryValue getBinaryValue(BlobFieldObject blobfieldobj) {
        // Looks up the value through the current report definition's document, keyed by the
        // underlying database field of the object's field definition.
        return getCurrentReportDefinition().getReportDocument().getDataSourceManager().getBinaryValueFor(((DatabaseFieldDefinition) blobfieldobj.getFieldDefinition()).getDatabaseField());
    }

    @Override
    protected void redo() throws CrystalException {
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // Must run first so the object exists and objectReference resolves to it before the cast
        // below.
        super.redo();
        BlobFieldObject blob = (BlobFieldObject) getReportObject(this.objectReference);
        if (this.fetchBlobValue) {
            blob.setBinaryValue(getBinaryValue(blob));
        }
        // Runs whether or not a value was fetched, so every redo leaves the object at the stored
        // size inside the content rectangle.
        blob.resize(this.size, new TwipRect(0, 0, 0, 0), this.contentRect);
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }
}

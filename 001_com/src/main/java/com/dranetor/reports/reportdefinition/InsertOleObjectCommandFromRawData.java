package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.OleObjectStorage;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;

/**
 * This command inserts a new OLE object.
 */
public class InsertOleObjectCommandFromRawData extends InsertOleObjectCommand {

  private byte[] imageBytes = null;
  private boolean autoSize = false;

  /**
   * Create factory method for writing a OLE to a report. The source of the image must be a byte array.
   * @param doc report doc receiving this object
   * @param section Section into which the image will be placed
   * @param imageBytes bytes to insert for this image.
   * @param objectRect Rectangle that the image object is to contain
   * @param objectName the object name (or null for default)
   * @param autoSize Whether to resize the object when image is set
   * @throws com.dranetor.reports.reportdefinition.ReportModificationException
   */
  public static Command createFromBytes(final ReportDocument doc, final Section section, final byte[] imageBytes, final TwipRect objectRect, final String objectName, final boolean autoSize) throws ReportModificationException {
    if (InsertOleObjectCommandFromRawData.logger6.isEnabled(InsertOleObjectCommand.logLevel)) {
      final Object[] argumentsArray = { "section=" + section, "imageBytes=TODO", "contentRect=" + objectRect, "objectName=" + objectName };
      CommandLogHelper.logCommand(InsertOleObjectCommandFromRawData.logger6, InsertOleObjectCommand.logLevel, InsertOleObjectCommand.oleCommandName, null, true, doc, argumentsArray);
    }
    assert doc != null && section != null && objectRect != null && imageBytes != null;
    // The raw bytes are converted into OLE storage form first; a null result means the format is
    // unsupported, and that failure surfaces as a checked exception.
    final byte[] convertedBytes = OleObjectStorage.convert(imageBytes);
    if (convertedBytes == null) {
      throw new ReportModificationException("JRC00001205", "", ReportDefinitionResources.getFactory(), "ImageTypeNotSupported");
    }
    else {
      final InsertOleObjectCommand command = new InsertOleObjectCommandFromRawData(doc, section, objectRect, convertedBytes, objectName, autoSize);
      // Validating at creation makes a bad or duplicate name fail before the command is queued;
      // perform checks again.
      command.validateObjectName();
      if (InsertOleObjectCommand.logger6.isEnabled(InsertOleObjectCommand.logLevel)) {
        CommandLogHelper.logCommand(InsertOleObjectCommand.logger6, InsertOleObjectCommand.logLevel, InsertOleObjectCommand.oleCommandName, command, false, doc, null);
      }
      return command;
    }
  }

  /**
   * Create factory method for writing a OLE to a report. The source of the image must be a file on disk.
   * @param doc report doc receiving this object
   * @param section Section into which the image will be placed
   * @param imageFile Source for this image
   * @param objectRect Rectangle that the image object is to contain
   * @param objectName the object name (or null for default)
   * @param autoSize Whether to resize the object when image is set
   */
  public static Command createFromFile(final ReportDocument doc, final Section section, final File imageFile, final TwipRect objectRect, final String objectName, final boolean autoSize) {
    if (InsertOleObjectCommandFromRawData.logger6.isEnabled(InsertOleObjectCommand.logLevel)) {
      final Object[] argumentsArray = { "section=" + section, "imageFile=" + imageFile, "contentRect=" + objectRect, "objectName=" + objectName };
      CommandLogHelper.logCommand(InsertOleObjectCommandFromRawData.logger6, InsertOleObjectCommand.logLevel, InsertOleObjectCommand.oleCommandName, null, true, doc, argumentsArray);
    }
    assert doc != null && section != null && imageFile != null && objectRect != null;
    byte[] streamedData = null;
    try {
      streamedData = OleObjectStorage.load(imageFile);
    }
    catch (final IOException ex) {
      // I/O failures and headless-environment failures are reported under separate error ids.
      throw new GeneralException("JRC00001207", "", ReportDefinitionResources.getFactory(), "ErrorLoadingImage", ex);
    }
    catch (final HeadlessException ex2) {
      CrystalAssert.ASSERT(false, "Headless exception");
      throw new GeneralException("JRC00001208", "", ReportDefinitionResources.getFactory(), "ErrorLoadingImageHeadlessException", ex2);
    }
    if (streamedData == null) {
      throw new GeneralException("JRC00001209", "", ReportDefinitionResources.getFactory(), "ErrorLoadingImage");
    }
    final InsertOleObjectCommand command = new InsertOleObjectCommandFromRawData(doc, section, objectRect, streamedData, objectName, autoSize);
    command.validateObjectName();
    if (InsertOleObjectCommandFromRawData.logger6.isEnabled(InsertOleObjectCommand.logLevel)) {
      CommandLogHelper.logCommand(InsertOleObjectCommandFromRawData.logger6, InsertOleObjectCommand.logLevel, InsertOleObjectCommand.oleCommandName, command, false, doc, null);
    }
    return command;
  }

  /**
   * Constructor for a InsertOleObjectCommand.
   * @param doc Report definition that will receive the object
   * @param section Section into which the image will be placed
   * @param objectRect Rectangle that the image object is to contain
   * @param objectName the object name
   * @param imageBytes bytes to replace the current image with.
   * @param autoSize Whether to resize the object when image is set
   */
  private InsertOleObjectCommandFromRawData(final ReportDocument doc, final Section section, final TwipRect objectRect, final byte[] imageBytes, final String objectName, final boolean autoSize) {
    super(doc, section, objectRect, objectName);
    this.imageBytes = imageBytes;
    this.autoSize = autoSize;
  }

  /**
   * Creates the image object to be inserted
   * @return a new object for the image
   */
  @Override
  protected ReportObject createObject() {
    final Section section = this.getSection(this.sectionIndex);
    if (section == null || this.imageBytes == null) {
      final String[] array = { this.getCommandName() };
      throw new GeneralException("JRC00001211", "", ReportDefinitionResources.getFactory(), "ReportModificationError3", array);
    }
    final OleObject oleObject = OleObject.create(section, this.imageBytes);
    if (oleObject == null) {
      final String[] array = { this.getCommandName() };
      throw new GeneralException("JRC00001212", "", ReportDefinitionResources.getFactory(), "ReportModificationError3", array);
    }
    // With autoSize, the rectangle keeps its top-left corner but takes the image's own size,
    // replacing the requested size.
    if (this.autoSize) {
      this.objectRect = new TwipRect(this.objectRect.topLeft(), oleObject.getImage().getSize());
    }
    oleObject.scaleToRect(this.objectRect);
    // The bytes are dropped after use, so createObject can succeed only once; a second call fails
    // the null check above.
    this.imageBytes = null;
    return oleObject;
  }

}

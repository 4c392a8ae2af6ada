package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;

/**
 * Inserts an OLE object read from an existing storage entry instead of raw bytes.
 */
public class InsertOleObjectCommandFromStorage extends InsertOleObjectCommand {

  private DirectoryEntry storageEntry;
  private int storageIndex;
  /**
   * Only types 1 and 4 are accepted, and that rule is checked only by assertion.
   */
  private int storageType = 0x1;

  /**
   * Create factory method for writing a OLE to a report. The source of the object is a storage entry.
   * @param doc report doc receiving this object
   * @param section Section into which the image will be placed
   * @param entry storage entry holding the object
   * @param storageIndex index of the object within the storage
   * @param objectRect Rectangle that the image object is to contain
   * @param objectName the object name (or null for default)
   * @param storageType type of the storage (1 or 4)
   * @throws com.dranetor.reports.reportdefinition.ReportModificationException
   */
  public static Command createFromStorage(final ReportDocument doc, final Section section, final DirectoryEntry entry, final int storageIndex, final TwipRect objectRect, final String objectName, final int storageType) throws ReportModificationException {
    if (InsertOleObjectCommandFromStorage.logger6.isEnabled(InsertOleObjectCommand.logLevel)) {
      final Object[] argumentsArray = { "section=" + section, "imageBytes=TODO", "contentRect=" + objectRect, "objectName=" + objectName };
      CommandLogHelper.logCommand(InsertOleObjectCommandFromStorage.logger6, InsertOleObjectCommand.logLevel, InsertOleObjectCommand.oleCommandName, null, true, doc, argumentsArray);
    }
    assert doc != null && section != null && objectRect != null && entry != null && storageIndex >= 0;
    final InsertOleObjectCommand command = new InsertOleObjectCommandFromStorage(doc, section, objectRect, entry, storageIndex, objectName, storageType);
    command.validateObjectName();
    if (InsertOleObjectCommandFromStorage.logger6.isEnabled(InsertOleObjectCommand.logLevel)) {
      CommandLogHelper.logCommand(InsertOleObjectCommand.logger6, InsertOleObjectCommand.logLevel, InsertOleObjectCommand.oleCommandName, command, false, doc, null);
    }
    return command;
  }

  /**
   * Constructor for a InsertOleObjectCommand.
   * @param doc Report definition that will receive the object
   * @param section Section into which the image will be placed
   * @param objectRect Rectangle that the image object is to contain
   * @param entry storage entry holding the object
   * @param storageIndex index of the object within the storage
   * @param objectName the object name
   * @param storageType type of the storage (1 or 4)
   */
  protected InsertOleObjectCommandFromStorage(final ReportDocument doc, final Section section, final TwipRect objectRect, final DirectoryEntry entry, final int storageIndex, final String objectName, final int storageType) {
    super(doc, section, objectRect, objectName);
    this.storageEntry = entry;
    this.storageIndex = storageIndex;
    assert storageType == 1 || storageType == 4;
    this.storageType = storageType;
  }

  @Override
  protected ReportObject createObject() {
    final Section section = this.getSection(this.sectionIndex);
    // storageIndex is checked again here because the factory checks it only by assertion.
    if (section == null || this.storageIndex < 0) {
      final String[] array = { this.getCommandName() };
      throw new GeneralException("JRC00001211", "", ReportDefinitionResources.getFactory(), "ReportModificationError3", array);
    }
    // Unlike the raw-data path, no size is taken from the object, so the given rectangle is always
    // used as is.
    final OleObject oleObject = new OleObject(section, this.storageEntry, this.storageIndex, this.storageType);
    oleObject.scaleToRect(this.objectRect);
    return oleObject;
  }
}

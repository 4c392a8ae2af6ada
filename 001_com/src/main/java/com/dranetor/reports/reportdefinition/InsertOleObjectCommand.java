package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the base class for insertion of OLE objects into reports
 */
public abstract class InsertOleObjectCommand extends InsertObjectCommand {

  protected static String oleCommandName = "InsertOleObjectCommand";
  protected static Logger logger6 = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + InsertOleObjectCommand.oleCommandName);

  /**
   * Constructor for a InsertOleObjectCommand.
   * @param doc Report definition that will receive the object
   * @param section Section into which the image will be placed
   * @param objectRect Rectangle that the image object is to contain
   * @param objectName the object name (or null for default)
   */
  protected InsertOleObjectCommand(final ReportDocument doc, final Section section, final TwipRect objectRect, final String objectName) {
    super(doc, InsertOleObjectCommand.oleCommandName, section, objectRect, objectName);
  }

  /**
   * Cleans up the object.
   */
  @Override
  protected void release() {
    super.release();
  }

  /**
   * Validates the object name and checks that the document supports OLE objects.
   */
  @Override
  protected void validateObjectName() {
    super.validateObjectName();
    // A document with no OLE support rejects the insert here, at validation time, before any
    // object is created.
    if (this.getDocument().getOleSupport() == null) {
      throw new GeneralException("JRC00001210", "", ReportDefinitionResources.getFactory(), "ErrorLoadingImage");
    }
  }
}

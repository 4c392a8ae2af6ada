/*
 * Builds an undoable command that rewrites the left field, right field, join type, operator and
 * enforced type of one link that a report's data interface already holds. The create factory
 * checks two things: the target must be a Link, and it must be the very instance the data
 * interface finds for it. It returns null for an incomplete or type-incompatible descriptor. The
 * private constructor pairs the new descriptor and the target link with the data interface in
 * LinkInfoHolder objects. Redo copies the new values onto the link and undo copies the earlier
 * ones back, each after finding the link again.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.Link;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifyTableLinkCommand
  extends ReportCommand
{
  /**
   * Key passed to findMatchingLink in redo and undo; at creation it is the exact instance the data
   * interface returned for itself.
   */
  private ILink targetLink;
  /**
   * Values that undo writes back onto the link.
   */
  private ILink currentInfo;
  /**
   * Values that redo writes onto the link.
   */
  private ILink newInfo;
  private static String commandName = "ModifyTableLinkCommand";
  private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  


  public static ReportCommand create(ReportDocument reportDocument, ILink targetLink, ILink newLinkDescriptor)
    throws InvalidArgumentException
  {
    if (logger.isEnabled(logLevel))
    {

      String td = "targetLink=" + targetLink;
      String nl = "newLinkDescriptor=" + newLinkDescriptor;
      Object[] params = { td, nl };
      
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, params);
    }
    

    // Any ILink that is not a Link, null included, is rejected with ModifyLinkError1 before the
    // data interface is consulted.
    if (!(targetLink instanceof Link))
    {
      throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "ModifyLinkError1");
    }
    

    DataInterface di = reportDocument.getReportDefinition().getDataInterface();
    ILink link = di.findMatchingLink(targetLink);
    // The test is identity, not equality: a link that only matches one held by the data interface,
    // or no match at all, fails with LinkNotExistError.
    if (targetLink != link)
    {
      throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "LinkNotExistError");
    }
    

    try
    {
      // Callers must handle a null return here as well as an exception. The two ends must have
      // types a link can join (typesCompatible, the rule the data interface keeps links by).
      if ((newLinkDescriptor.getLeftField() == null) || (newLinkDescriptor.getRightField() == null) || (newLinkDescriptor.getJoinType() == null) || (newLinkDescriptor.getOperator() == null) || (newLinkDescriptor.getEnforcedType() == null) || (!DataInterface.typesCompatible(newLinkDescriptor.getLeftField().getValueType(), newLinkDescriptor.getRightField().getValueType())))
      {
        // incomplete descriptor or incompatible fields: no command
        return null;
      }
    }
    catch (NullPointerException ne)
    {
      // A null newLinkDescriptor ends here as an unchecked IllegalArgumentException with no
      // message key, not as an InvalidArgumentException.
      throw new IllegalArgumentException();
    }
    catch (QueryEngineException qee)
    {
      // Query engine failures while reading the descriptor's fields or their value types become
      // ModifyLinkError2.
      throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "ModifyLinkError2");
    }
    
    // The constructor is private, so create is the only path and every command has passed the
    // checks above.
    ModifyTableLinkCommand command = new ModifyTableLinkCommand(reportDocument, targetLink, newLinkDescriptor);
    
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, reportDocument, null);
    }
    
    return command;
  }
  

  private ModifyTableLinkCommand(ReportDocument reportDocument, ILink targetLink, ILink newLinkDescriptor)
  {
    super(reportDocument, commandName);
    
    this.targetLink = targetLink;
    DataInterface dataInterface = getCurrentReportDefinition().getDataInterface();
    newInfo = new LinkInfoHolder(newLinkDescriptor, dataInterface);
    // Both holders are built against the report definition that is current at construction, before
    // any redo has run.
    currentInfo = new LinkInfoHolder(targetLink, dataInterface);
  }
  

  @Override
  protected void redo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    getReportDocument();
    DataInterface dataInterface = getCurrentReportDefinition().getDataInterface();
    // The link is looked up again rather than taken from targetLink, and the result is used
    // without a null check, so the link must still be in the data interface.
    ILink link = dataInterface.findMatchingLink(targetLink);
    // Redo writes the five values newInfo holds; undo writes the same five from currentInfo in the
    // same order.
    link.setLeftField(newInfo.getLeftField());
    link.setRightField(newInfo.getRightField());
    link.setJoinType(newInfo.getJoinType());
    link.setOperator(newInfo.getOperator());
    link.setEnforcedType(newInfo.getEnforcedType());
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  

  @Override
  public boolean canExecute() {
    // No state is checked here; all validation happens in create.
    return true;
  }
  
  @Override
  protected void undo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    getReportDocument();
    DataInterface dataInterface = getCurrentReportDefinition().getDataInterface();
    // Same lookup as redo, so undo also needs the link to still be present.
    ILink link = dataInterface.findMatchingLink(targetLink);
    link.setLeftField(currentInfo.getLeftField());
    link.setRightField(currentInfo.getRightField());
    link.setJoinType(currentInfo.getJoinType());
    link.setOperator(currentInfo.getOperator());
    link.setEnforcedType(currentInfo.getEnforcedType());
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
}

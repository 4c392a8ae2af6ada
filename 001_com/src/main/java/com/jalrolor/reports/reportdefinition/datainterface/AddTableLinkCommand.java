/*
 * Adds a join link between two tables of a report's data interface as an undoable command.
 * createLink checks the link's shape, then rejects self-links, duplicates and join types that
 * conflict with an existing link between the same tables. The command keeps a LinkInfoHolder
 * instead of the ILink itself. redo builds a fresh link from that holder using the data
 * interface's session. undo finds the matching link through the holder and removes it. Each step
 * fetches the data interface again from the current report definition.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.LinkOperator;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddTableLinkCommand
  extends ReportCommand
{
  private static String commandName = "AddTableLinkCommand";
  private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  public static ReportCommand createLink(ReportDocument reportDocument, ILink link)
    throws InvalidArgumentException
  {
    if (logger.isEnabled(logLevel))
    {
      Object[] args = { "link=" + link };
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, args);
    }
    try
    {
      // Rejects a null link, a missing field on either side, both fields on the very same table
      // object, and a join type or operator that is null or none. reportDocument must be non-null,
      // because it is dereferenced next without a check.
      if ((link == null) || (link.getLeftField() == null) || (link.getRightField() == null) || (link.getRightField().getTable() == link.getLeftField().getTable()) || (link.getJoinType() == null) || (link.getJoinType() == JoinType.none) || (link.getOperator() == null) || (link.getOperator() == LinkOperator.none))
      {
        throw new InvalidArgumentException();
      }
      validateLink(reportDocument.getReportDefinition().getDataInterface(), link);
    }
    catch (QueryEngineException e)
    {
      // A QueryEngineException from the getters or from validation is wrapped, so callers handle
      // only InvalidArgumentException.
      throw new InvalidArgumentException(e);
    }
    
    AddTableLinkCommand command = new AddTableLinkCommand(reportDocument, link);
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, reportDocument, null);
    }
    
    return command;
  }
  
  /**
   * Runs after the shape checks, so both fields and their tables are known to be non-null here.
   * Each failure raises an InvalidArgumentException whose message is keyed through
   * DataInterfaceResources.
   */
  private static void validateLink(DataInterface dataInterface, ILink link)
    throws QueryEngineException, InvalidArgumentException
  {
    IDatabaseField parLeftField = link.getLeftField();
    IDatabaseField parRightField = link.getRightField();
    
    ITable leftTable = parLeftField.getTable();
    ITable rightTable = parRightField.getTable();
    
    // Uses equals, so two distinct table objects that compare equal are also refused, with a
    // resource-keyed message.
    if (leftTable.equals(rightTable)) {
      throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "LinkToSameTableError");
    }
    
    ILink existingLink = dataInterface.findMatchingLink(link);
    if (existingLink != null) {
      throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "LinkAlreadyExistError");
    }
    
    // an existing link between the two tables, in either direction, fixes the join type
    ILink linkWithIncorrectJoinType = null;
    // Only the first link found is compared, and the reverse direction is searched only if the
    // left-to-right search finds none. For example, if tables A and B are already joined one way
    // and the new A-B link asks for another join type, the error names the new join type.
    List tableLinks = dataInterface.getLinksBetween(leftTable.getAlias(), rightTable.getAlias());
    
    if (tableLinks.size() > 0)
    {
      linkWithIncorrectJoinType = (ILink)tableLinks.get(0);
    }
    else
    {
      tableLinks = dataInterface.getLinksBetween(rightTable.getAlias(), leftTable.getAlias());
      if (tableLinks.size() > 0) {
        linkWithIncorrectJoinType = (ILink)tableLinks.get(0);
      }
    }
    if ((linkWithIncorrectJoinType != null) && (linkWithIncorrectJoinType.getJoinType() != link.getJoinType())) {
      throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "IncorrectTableLinkJoinType", link.getJoinType());
    }
  }
  
  /**
   * Holds the link's details instead of the ILink, so every redo can build a new link object in
   * whichever session is current.
   */
  private LinkInfoHolder linkInfo;
  
  private AddTableLinkCommand(ReportDocument reportDocument, ILink link)
  {
    super(reportDocument, commandName);
    
    // The holder is built against the data interface of the definition that is current when the
    // command is created.
    DataInterface dataInterface = getCurrentReportDefinition().getDataInterface();
    
    this.linkInfo = new LinkInfoHolder(link, dataInterface);
  }
  
  @Override
  protected void redo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    DataInterface dataInterface = getCurrentReportDefinition().getDataInterface();
    // The session is cast to Session, so a session of another class fails here with
    // ClassCastException.
    Session session = (Session)dataInterface.getSession();
    dataInterface.addLink(this.linkInfo.toLink(session));
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  @Override
  protected void undo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    DataInterface dataInterface = getCurrentReportDefinition().getDataInterface();
    // findMatchingLink is called with the holder, and its result goes to removeLink without a null
    // check here.
    dataInterface.removeLink(dataInterface.findMatchingLink(this.linkInfo));
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
}

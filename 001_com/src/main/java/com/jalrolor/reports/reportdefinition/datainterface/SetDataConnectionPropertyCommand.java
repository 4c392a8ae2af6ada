/*
 * Builds an undoable command that sets one property of a report's data connection and can put the
 * earlier value back. The two factories check that every argument is non-null and that the
 * property id is valid. They then call the private constructor, which records the target
 * connection, the property and the new value. Prepare must run before redo or undo: it creates the
 * DatabaseConnection wrapper that applyValue writes through and captures the property's current
 * value in resultValue. Redo passes the new value to applyValue and undo passes the captured one,
 * so both share one dispatch on the property id.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetDataConnectionPropertyCommand
  extends ReportCommand
{
  private IConnection targetConnection;
  private DataConnectionProperty property;
  /**
   * Stays null until prepare runs; applyValue dereferences it for every id except 0, which writes
   * to targetConnection instead.
   */
  private DatabaseConnection databaseConnection;
  private String propertyName;
  /**
   * New value that redo hands to applyValue; its runtime type must suit the cast applyValue makes
   * for the property id.
   */
  private Object value;
  /**
   * Value read in prepare and handed to applyValue by undo.
   */
  private Object resultValue;
  private static String commandName = "SetDataConnectionPropertyCommand";
  private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  


  public static ReportCommand createWithValue(ReportDocument reportDocument, IConnection connection, DataConnectionProperty property, CrystalValue crystalValue)
    throws InvalidArgumentException
  {
    if (logger.isEnabled(logLevel))
    {

      String conn = "connection=" + connection;
      String prop = "property=" + property;
      String val = "value=" + crystalValue;
      Object[] params = { conn, prop, val };
      
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, params);
    }
    

    // A null in any of the four arguments fails the assertion and throws an
    // InvalidArgumentException with no message key.
    if ((reportDocument != null) && (connection != null) && (property != null) && (crystalValue != null))
    {
      if (!(crystalValue instanceof CrystalValue))
      {
        CrystalAssert.assertTrue(false);
        throw new InvalidArgumentException();
      }
      
      int id = property.getId();
      // Ids that DataConnectionProperty does not accept are refused here, before any command
      // exists.
      if (!DataConnectionProperty.isValid(id))
      {
        CrystalAssert.assertTrue(false);
        throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "DataConnectionPropertyInvalidValueError");
      }
      
      SetDataConnectionPropertyCommand command = new SetDataConnectionPropertyCommand(reportDocument, connection, property, crystalValue);
      if (logger.isEnabled(logLevel)) {
        CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, true, reportDocument, null);
      }
      
      return command;
    }
    else
    {
      CrystalAssert.assertTrue(false);
      throw new InvalidArgumentException();
    }
  }
  



  /**
   * Unlike createWithValue, this accepts any non-null Object. For ids 0 to 6 and 8 it must be a
   * StringValue, or redo ends in a ClassCastException.
   */
  public static Command create(ReportDocument reportDocument, IConnection targetConnection, DataConnectionProperty property, Object newValue)
    throws InvalidArgumentException
  {
    if (logger.isEnabled(logLevel))
    {

      String conn = "connection=" + targetConnection;
      String prop = "property=" + property;
      String val = "value=" + newValue;
      Object[] params = { conn, prop, val };
      
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, params);
    }
    

    if ((reportDocument != null) && (targetConnection != null) && (property != null) && (newValue != null))
    {
      int id = property.getId();
      if (!DataConnectionProperty.isValid(id))
      {
        CrystalAssert.assertTrue(false);
        throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "DataConnectionIncorrectPropertyTypeError");
      }
      
      int propertyId = property.getId();
      if (!DataConnectionProperty.isValid(propertyId))
      {
        CrystalAssert.assertTrue(false);
        throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "DataConnectionPropertyInvalidValueError");
      }
      
      SetDataConnectionPropertyCommand command = new SetDataConnectionPropertyCommand(reportDocument, targetConnection, property, newValue);
      if (logger.isEnabled(logLevel)) {
        CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, true, reportDocument, null);
      }
      
      return command;
    }
    else {
      CrystalAssert.assertTrue(false);
      throw new InvalidArgumentException();
    }
  }
  




  private SetDataConnectionPropertyCommand(ReportDocument reportDocument, IConnection targetConnection, DataConnectionProperty property, Object newValue)
  {
    super(reportDocument, commandName);
    
    this.targetConnection = targetConnection;
    this.property = property;
    // Key string used by several of the reads in prepare.
    propertyName = this.property.toString();
    value = newValue;
    databaseConnection = null;
  }
  



  // Captures the property's current value so that undo can restore it.
  @Override
  protected void prepare()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    DataInterface dataInterface = getCurrentReportDefinition().getDataInterface();
    databaseConnection = new DatabaseConnection(dataInterface, targetConnection);
    
    // One getConnectionInfo call fills all four builders and only the part matching the property
    // is kept, so a user id change captures just the user id.
    if ((property.equals(DataConnectionProperty.PRE_QE_SERVER_NAME)) || (property.equals(DataConnectionProperty.DATABASE)) || (property.equals(DataConnectionProperty.USER_ID)))
    {
      StringBuilder serverName = new StringBuilder();
      StringBuilder databaseName = new StringBuilder();
      StringBuilder userid = new StringBuilder();
      StringBuilder password = new StringBuilder();
      databaseConnection.getConnectionInfo(serverName, databaseName, userid, password);
      
      if (property.equals(DataConnectionProperty.PRE_QE_SERVER_NAME)) {
        resultValue = StringValue.fromString(serverName.toString());
      }
      if (property.equals(DataConnectionProperty.DATABASE)) {
        resultValue = StringValue.fromString(databaseName.toString());
      }
      if (property.equals(DataConnectionProperty.USER_ID)) {
        resultValue = StringValue.fromString(userid.toString());
      }
      
    }
    else if (property.equals(DataConnectionProperty.JDBC_CONNECTION_STRING))
    {

      StringBuilder s = new StringBuilder();
      
      s.append(databaseConnection.getValue(propertyName.toString()));
      

      resultValue = StringValue.fromString(s.toString());
    }
    else if (property.equals(DataConnectionProperty.PASSWORD))
    {

      // The current password is never read, so undo sets the password to the empty string rather
      // than to its earlier value.
      resultValue = StringValue.empty;
    }
    else if (property.equals(DataConnectionProperty.DATABASE_DLL))
    {

      // The earlier value is taken from getUrl.
      resultValue = StringValue.fromString(databaseConnection.getUrl());
    }
    else if (property.equals(DataConnectionProperty.PRE_QE_SERVER_TYPE))
    {

      resultValue = StringValue.fromString(databaseConnection.getStringProperty(propertyName));
    }
    else if (property.equals(DataConnectionProperty.JAVA_RESULT_SET))
    {

      resultValue = databaseConnection.getRawProperty(DataConnectionProperty.JAVA_RESULT_SET.toString());
    }
    else if (property.equals(DataConnectionProperty.CONNECTION_STRING))
    {

      resultValue = databaseConnection.getValue(DataConnectionProperty.CONNECTION_STRING.toString());
    }
    else if (property.equals(DataConnectionProperty.CUSTOM))
    {

      // getValue is tried first; getRawProperty is the fallback only when that returns null.
      resultValue = databaseConnection.getValue(property.toString());
      if (resultValue == null)
        resultValue = databaseConnection.getRawProperty(property.toString());
    }
    else if (property.equals(DataConnectionProperty.XML_DATASET))
    {

      resultValue = databaseConnection.getRawProperty(DataConnectionProperty.XML_DATASET.toString());
    }
    else
    {
      // A property outside these branches stops the command in prepare, before redo can run.
      CrystalAssert.assertTrue(false);
      throw new NotImplementedException();
    }
    

    if (resultValue == null)
    {
      // For ids 0 to 4, 6 and 8, applyValue calls getString on the value, so a missing string
      // becomes the empty string. Ids 7, 9 and 10 keep null, and undo passes it on as is.
      switch (property.getId())
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 6: 
      case 8: 
        resultValue = StringValue.empty;
      }
    }
    
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  

  @Override
  protected void redo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    applyValue(value);
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  




  private void applyValue(Object newValue)
    throws CrystalException
  {
    // Passed to setStringProperty as false in cases 1, 8 and 9; only case 5 sets it.
    boolean cachedPropertyValueChanged = false;
    switch (property.getId())
    {
    case 0: 
      // Id 0 renames the connection object itself rather than going through databaseConnection.
      targetConnection.setName(((StringValue)newValue).getString());
      break;
    case 4: 
      databaseConnection.setUserId(((StringValue)newValue).getString());
      break;
    case 5: 
      cachedPropertyValueChanged = true;
      databaseConnection.setPassword(((StringValue)newValue).getString());
      break;
    case 3: 
      databaseConnection.setDatabaseName(((StringValue)newValue).getString());
      break;
    case 6: 
      databaseConnection.setConnectionString(((StringValue)newValue).getString());
      break;
    case 2: 
      databaseConnection.setServerName(((StringValue)newValue).getString());
      break;
    case 1: 
      databaseConnection.setStringProperty(property.toString(), ((StringValue)newValue).getString(), cachedPropertyValueChanged);
      
      break;
    case 8: 
      databaseConnection.setStringProperty(property.toString(), ((StringValue)newValue).getString(), cachedPropertyValueChanged);
      
      break;
    case 9: 
      // Id 9 picks the setter by the value's runtime type: a StringValue, a BooleanValue, a
      // NumberValue stored as a long, or else the object itself.
      if ((newValue instanceof StringValue))
      {
        databaseConnection.setStringProperty(property.toString(), ((StringValue)newValue).getString(), cachedPropertyValueChanged);
      }
      else if ((newValue instanceof BooleanValue))
      {
        BooleanValue bv = (BooleanValue)newValue;
        databaseConnection.setBooleanProperty(property.toString(), bv);
      }
      else if ((newValue instanceof NumberValue))
      {
        databaseConnection.setLongProperty(property.toString(), ((NumberValue)newValue).getLong());
      } else
        databaseConnection.setObjectProperty(property.toString(), newValue);
      break;
    case 7: 
      // Stores the value unconverted under the JAVA_RESULT_SET key, the same key prepare reads
      // with getRawProperty.
      databaseConnection.setObjectProperty(DataConnectionProperty.JAVA_RESULT_SET.toString(), newValue);
      break;
    case 10: 
      // Same as above for the XML_DATASET key.
      databaseConnection.setObjectProperty(DataConnectionProperty.XML_DATASET.toString(), newValue);
      break;
    default: 
      // Ids without a setter throw here, which also makes undo throw for them.
      CrystalAssert.assertTrue(false);
      throw new NotImplementedException();
    }
  }
  
  @Override
  public boolean canExecute() {
    // Always true; the argument checks live in the factories.
    return true;
  }
  
  private Object getResult() throws QueryEngineException {
    return resultValue;
  }
  
  @Override
  protected void undo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    // Undo restores only what prepare captured, so a password comes back empty.
    Object oldValue = getResult();
    applyValue(oldValue);
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
}

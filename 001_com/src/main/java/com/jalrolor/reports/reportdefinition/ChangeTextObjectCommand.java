package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base for commands that change a text object. Undo does not keep per-property old values. It
 * serialises the whole TextDefinition before the change and loads it back to undo.
 */
public abstract class ChangeTextObjectCommand extends AggregatableChangeObjectCommand
{


  /**
   * The serialised definition written by prepareAggregate. Null means there is no snapshot, either
   * because none was taken or because releaseState dropped it.
   */
  private InputStream savedStream;

  /**
   * Set only by prepareAggregate. Undo refuses to run unless it is true, so a subclass that
   * overrides prepareAggregate without calling super fails loudly.
   */
  private boolean setupApplied = false;

 ChangeTextObjectCommand(ReportDocument rptDoc, String commandName, TextObject textObj, boolean bAllowUndo)
  {
    super(rptDoc, commandName, textObj, bAllowUndo);
  }
  
  
  @Override
  void prepareChange() throws CrystalException
  {
    validate();
  }

  @Override
  void prepareAggregate() throws CrystalException
  {
    // The flag is set before saving. If the save throws, the flag is true but savedStream stays
    // null, and undo then reports ReportModificationError2 from restoreTextDefinition.
    setupApplied = true;
    saveTextDefinition();
  }

  @Override
  protected void undo() throws CrystalException
  {
    if (!setupApplied)
    {
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),"Programmer error: default setup behaviour changed without changing default undo behaviour"); //$NON-NLS-1$
    }
    
    restoreTextDefinition();
  }

  @Override
  protected void release()
  {
    super.release();
    // After this, undo fails with ReportModificationError2 because there is no snapshot left.
    savedStream = null;      
  }
  
    
  //private methods
  private final void saveTextDefinition() throws CrystalException
  {
    TextObject textObj = (TextObject)this.getReportObject();
    TextDefinition textDef = textObj.getTextDefinition();
	RandomAccessMemoryFile rndAcessFile = new RandomAccessMemoryFile();
	IOutputArchive objArchive = new TslvOutputRecordArchive(rndAcessFile, 1792);
    try
    {
      textDef.saveParagraphs(objArchive);
      // The stream is taken from the file before the finally block closes the file.
      savedStream = rndAcessFile.toInputStream();
    }
    catch (IOException ex)
    {
      String[] substitutionValues = 
      { 
        this.getCommandName(),
        textObj.getName()      
      };        
      throw new ReportModificationException(
              ReportDefinitionResources.getFactory(),
              "ReportModificationError2", 
              substitutionValues);          
    }
    finally
    {
      // The archive is reset and the file closed on every path. An exception thrown while closing
      // replaces any exception from the try block, so both failures surface as the same
      // ReportModificationError2.
      if (objArchive != null)
      {         
        objArchive.reset();
      }
      
      try
      {
        if (rndAcessFile != null)
        {
        	rndAcessFile.close();
        }
      }
      catch (IOException ex)
      {
        String[] substitutionValues = 
        { 
          this.getCommandName(),
          textObj.getName()      
        };        
        throw new ReportModificationException(
              ReportDefinitionResources.getFactory(),
              "ReportModificationError2", 
              substitutionValues);         
      }
    } 
    
  }

  private void restoreTextDefinition() throws CrystalException
  {
    TextObject textObj = (TextObject)this.getReportObject();
    
    // Reached when the save failed, the state was released, or prepareAggregate never ran.
    if (savedStream == null)
    {
      String[] substitutionValues = 
      { 
        this.getCommandName(),
        textObj.getName()      
      };        
      throw new ReportModificationException(
          ReportDefinitionResources.getFactory(),
          "ReportModificationError2", 
          substitutionValues);      
    }
    
    // The snapshot loads into a fresh definition, not the live one. If loading throws, the object
    // keeps its current definition, because the replacement below is never reached.
    TextDefinition textDef = new TextDefinition();
    
    //input archive over the saved stream
    IInputArchive archive = null;
    
    try
    {
      // Rewinds to the start of the snapshot before the reader is created.
      savedStream.reset();
    }
    catch (IOException ex)
    {
      String[] substitutionValues = 
      { 
        this.getCommandName(),
        textObj.getName()      
      };        
      throw new ReportModificationException(
              ReportDefinitionResources.getFactory(),
              "ReportModificationError2", 
              substitutionValues);        
    }

    archive = new TslvInputRecordArchive(savedStream, 1792);
     
    try
    {
      textDef.loadParagraphs(archive, textObj.getSection());
    }
    finally
    {
      if (archive != null)
      {         
        archive.reset();
      }
      
      try
      {
        if (savedStream != null)
        {
          // The stream is closed on every path, including after a failed load. savedStream itself
          // is left set.
          savedStream.close();
        }
      }
      catch (IOException ex)
      {
        String[] substitutionValues = 
        { 
          this.getCommandName(),
          textObj.getName()      
        };        
        throw new ReportModificationException(
            ReportDefinitionResources.getFactory(),
            "ReportModificationError2", 
            substitutionValues);
      }
      
    }
    
    textObj.setTextDefinition(textDef);
    ChangeObjectData objData = new ChangeObjectData(textObj);
    // Content change, not format change, because the whole definition is replaced.
    getReportDocument().notifyAllListeners(ChangeType.OBJECT_CONTENT_CHANGED, objData);
    
  }
    
    
  /**
   * Argument checks shared by the text commands.
   */
  static class ArgumentChecks
  {
    /**
     * The minimum allowable character spacing value. 
     */
    final static int MIN_CHARACTER_SPACING = 0;
    /**
     * The maximum allowable character spacing value. 
     */    
    final static int MAX_CHARACTER_SPACING = 10000;
    
    /**
     * Checks whether the given character spacing value is valid or not.
     * @param characterSpacing The character spacing to check.
     * @throws InvalidArgumentException Thrown if the character spacing is invalid.
     */
    public static void validateCharacterSpacing(int characterSpacing)
      throws InvalidArgumentException
    {
      // check whether user entered a valid range for character spacing
      if ((characterSpacing < MIN_CHARACTER_SPACING ) || (characterSpacing > MAX_CHARACTER_SPACING))
      {
        // Both bounds are inclusive: 0 and 10000 pass, -1 and 10001 fail.
        throw new InvalidArgumentException(
                  ReportDefinitionResources.getFactory(),
                  "InvalidCharacterSpacing");
      }
    }
    
    /**
     * Checks whether the given selection indices are valid or not.
     * @param startIndex The starting selection index to check.
     * @param endIndex The ending selection index to check.
     * @throws InvalidArgumentException Thrown if the selection indices are invalid.
     */
    public static void validateSelectionIndices(int startIndex, int endIndex)
      throws InvalidArgumentException
    {
      // check whether user entered a valid range for start pos and end pos 
      if (( startIndex < 0) || (startIndex >= endIndex))
      {
        // The end index must be greater than the start, so an empty selection is rejected: (2,5)
        // passes, (5,5) and (-1,3) fail. Neither index is checked against the text length here.
        throw new InvalidArgumentException(
                ReportDefinitionResources.getFactory(),
                "InvalidTextSelectionIndices");
      }
    }
    
  }
  
  /**
   * Validates paragraph, tab stop, indentation and line spacing arguments.
   *
   */
  protected static class Validator
  {
      /**
       * Used as the lower bound for indices and as a zero term in the width sums.
       */
      private static final int NO_OFFSET = 0;
  
    /**
     * Check if the paragraph number passed in is valid for the text given.
     * @param paragraphNumber paragraph number to be checked
     * @param textobject text object
     * @throws InvalidArgumentException thrown if number is invalid
     */
    public static void validateParagraphNumber(
            int paragraphNumber, 
            TextObject textobject) throws InvalidArgumentException
    {
        
        int paragraphCount = textobject.getTextDefinition().getParagraphCount();    

      // The valid range is 0 to count-1. With an empty text (count 0), every number fails.
      if( (paragraphNumber  < NO_OFFSET) 
          || (paragraphNumber >= paragraphCount) )
      {
        throw new InvalidArgumentException(
              ReportDefinitionResources.getFactory(),
              "InvalidParagraphNumberError");
      }
      
    }
    
    /**
     * Widens the range to -1 through count. With 3 paragraphs, -1, 0, 1, 2 and 3 pass and 4 fails.
     */
    public static void validateParagraphNumberOrLast(
        int paragraphNumber,
        TextObject textobject) throws InvalidArgumentException
    {
    	// -1 and the paragraph count have a special meaning and are accepted as they are
    	if ( paragraphNumber == -1 || paragraphNumber == (textobject.getTextDefinition().getParagraphCount()) ) {
    		return;
    	} else {
    		Validator.validateParagraphNumber(paragraphNumber, textobject);
    	}
    }
    	
    /**
     * Check if the tabstop number passed in is valid for the text given.
     * @param paraNumber paragraph number to be checked
     * @param tabstopNumber tabstop number to be checked
     * @param textobject text object
     * @see com.jalrolor.reports.reportdefinition.TextObject
     * @throws InvalidArgumentException thrown if number is invalid
     */
    public static void validateTabStopNumber(
            int paraNumber, 
            int tabstopNumber, 
            TextObject textobject)
        throws InvalidArgumentException
    {
        // paraNumber is not checked here. Validate it first with validateParagraphNumber.
        int tabStopCount = textobject.getTextDefinition().getParagraph(paraNumber).getTabStopCount();
        
        if( (tabstopNumber < NO_OFFSET) 
            || (tabstopNumber >=  tabStopCount) )
        {
          throw new InvalidArgumentException(
                ReportDefinitionResources.getFactory(),
                "InvalidTabStopNumberError");
        }
    }
    
    /**
     * Check if the first line indentation, left and right margins passed in is valid for the text given.
     * @param reportObject report object
     * @param firstLineIndent first line indentation to be checked
     * @param leftIndent left indent to be checked
     * @param rightIndent right indent to be checked
     * @see com.jalrolor.reports.reportdefinition.ReportObject
     * @throws InvalidArgumentException thrown if firstLineIndent, leftIndent, rightIndent are invalid
     */
    public static void validateIndentation(ReportObject reportObject, int firstLineIndent, int leftIndent, int rightIndent) 
        throws InvalidArgumentException
    {
        int totalWidth = reportObject.getBaseWidth();
        
        String messageID = null;
        Object[] messageParam = new Object[0];            
        
        // The checks run in order and only the first failure is reported. A negative first-line
        // indent is never rejected on its own. With width 1000, left 300 and right 400: a
        // first-line indent of 300 passes (sum equal to width is allowed), 400 fails as
        // FirstLineIndent, and left 600 with right 500 fails as LeftAndRightIndentsTooLarge.
        if (leftIndent < 0)
        {
          messageID = "InvalidIndentation";
          final Object[] args = {"LeftIndent"};
          messageParam =  args ;                
        }
        else if (rightIndent < 0)
        {
          messageID = "InvalidIndentation";
          final Object[] args = {"RightIndent"};
          messageParam = args;                
        }
        else if (totalWidth < rightIndent + leftIndent + NO_OFFSET)
        {
          messageID = "LeftAndRightIndentsTooLarge";
          messageParam = new Object[0];                
        }          
        else if (totalWidth < rightIndent + leftIndent + firstLineIndent + NO_OFFSET)
        {    
          messageID = "InvalidIndentation";
          final Object[] args = {"FirstLineIndent"};
          messageParam = args;
        }
        
        if ( messageID != null )
        {
            throw new InvalidArgumentException(
                ReportDefinitionResources.getFactory(),
                messageID,
                messageParam);
        }
        
    }
    
    /**
     * Check if the line spacing value passed in or type is valid.
     * @param lineSpacingType line spacing type
     * @param value line spacing value
     * @see com.jalrolor.reports.common.enums.LineSpacingType
     * @throws InvalidArgumentException thrown if line spacing type or value is invalid
     */
    public static void validateLineSpacing(LineSpacingType lineSpacingType, int value) throws InvalidArgumentException
    {
        // Only the multiple type is checked, and it needs at least 1. Other types accept any
        // value, including zero or negatives.
        if (lineSpacingType == LineSpacingType.multiple && value < 1)
            {
                throw new InvalidArgumentException(
                    ReportDefinitionResources.getFactory(),
                    "InvalidLineSpacingValue");
            }
    }
  }
}

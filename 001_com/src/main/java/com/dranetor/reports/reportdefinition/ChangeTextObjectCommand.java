package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.priterio.sdk.enums.LineSpacingType;

import java.io.InputStream;

/** 
 * Superclass for ChangeTextObjectXXXCommands
 */
public abstract class ChangeTextObjectCommand
extends AggregatableChangeObjectCommand
{
	/**
	 * A serialized copy of the text definition taken at setup; undo rebuilds the definition from
	 * it.
	 */
	private InputStream savedState;
	
	private boolean setupDone = false;
	
	ChangeTextObjectCommand(ReportDocument rd, String cmdName, TextObject object, boolean isGroupCommand)
	{
		super(rd, cmdName, object, isGroupCommand);
	}
	
    /**
     * Validates the command before setup.
     */
    @Override
    void prepareSetup()
    {
        validate();        
    }    
    
    /**
     * Saves the text definition for a restore on undo.
     */
    @Override
    void saveUndoState()
    {
        // The flag is set before the snapshot, so a failed store still leaves undo enabled.
        setupDone = true;
        saveTextState();
    }
    
    // perform must be implemented by subclasses

	
	/**
     * Restores the text definition saved by {@link #saveUndoState()}.
     */    
	@Override
	protected void undo()
    {
        // Undo relies on the snapshot; a subclass that overrides saveUndoState without calling
        // super must also override undo.
        if (!setupDone)
            throw new GeneralException("JRC00001011", "", ReportDefinitionResources.getFactory(),
                    "Programmer error: default setup behaviour changed without changing default undo behaviour");
        restoreTextState();
    }
    
    /**
     * The forward and reverse operations are now dead, so the saved state
     * is dropped for garbage collection.
     */
    @Override
    protected void dispose()
    {
        // Dropping the snapshot means undo must never run after dispose.
        savedState = null;
    }
    
    
    private final void saveTextState()
    {
        final TextObject textObject = (TextObject) getReportObject();
        final TextDefinition textDefinition = textObject.getTextDefinition();

        this.savedState = StoreHelper.toStream(new StoreHelper.StoreDelegate()
        {
            @Override
            public void writeTo(IOutputArchive archive) throws SaveLoadException
            {
                textDefinition.save(archive);
            }
            @Override
            public CrystalRuntimeException createError()
            {
                String[] msgParameters = new String[]
                                                    {
                        ChangeTextObjectCommand.this.getCommandName(),
                        textObject.getName()
                                                    };
                return new CrystalRuntimeException("JRC00001012", "", ReportDefinitionResources.getFactory(),
                               "ReportModificationError2", msgParameters);
            }
        });
    }

    private void restoreTextState()
    {
        final TextObject textObject = (TextObject) getReportObject();
        
        RestoreHelper.restoreFromStream(this.savedState, new RestoreHelper.RestoreDelegate<TextDefinition>()
                                        {
            @Override
            public TextDefinition readFrom(IInputArchive archive) throws SaveLoadException
            {
                // A fresh definition is loaded and swapped in, so anything holding the old
                // definition object keeps seeing the state before undo.
                TextDefinition textDefinition = new TextDefinition();
                // Loading against the object's owner ties restored field references to the current
                // report.
                textDefinition.load(archive, textObject.getSection());
                textObject.setTextDefinition(textDefinition);
                return textDefinition;
            }

            @Override
            public CrystalRuntimeException createRestoreError()
            {
                String[] msgParameters = new String[]
                                                    {
                        ChangeTextObjectCommand.this.getCommandName(),
                        textObject.getName()
                                                    };
                return new CrystalRuntimeException("JRC00001014", "", ReportDefinitionResources.getFactory(),
                               "ReportModificationError2", msgParameters);
            }
        });
    }

	/**
	 * Static helper class to validate text object properties.  
	 */
	protected static class StaticValidator
	{
		private static final int MIN_CHARACTER_SPACING = 0;
		/**
		 * Both bounds are inclusive, so 0 and 10000 are valid.
		 */
		private static final int MAX_CHARACTER_SPACING = 10000;

		/** Throws an exception if there are problems with the character
		 * spacing properties.
		 */
		public static void validateCharacterSpacing(int charSpacing)
		{
			if (charSpacing < MIN_CHARACTER_SPACING || charSpacing > MAX_CHARACTER_SPACING)
			{
				throw new GeneralException("JRC00001017", "", ReportDefinitionResources.getFactory(),
						"InvalidCharacterSpacing");
			}
		}

		/** Throws an exception if there are problems with the text desc
		 * selection properties.
		 */
		public static void validateTextSelection(int start, int end)
		{
			// The range is half-open and must not be empty: start 2, end 3 passes, while start
			// equal to end fails.
			if (start < 0 || start >= end)
			{
				throw new GeneralException("JRC00001018", "", ReportDefinitionResources.getFactory(),
						"InvalidTextSelectionIndices");
			}
		}
	}

	/**
	 * Static helper class to validate text object properties.  
	 */
	protected static class Validator
	{
		private static final int MIN_INDEX = 0;
		
		/** Throws an exception if the input text object does not have N paragraphs.
		 * @param n index of the paragraph
		 * @param textObj text object to validate
		 * @throws GeneralException
		 */
		public static void validateParagraphIndex(int n, TextObject textObj)
		{
			int total = textObj.getTextDefinition().paragraphCount();
			if (n < MIN_INDEX || n >= total)
				throw new GeneralException("JRC00001019", "", ReportDefinitionResources.getFactory(),
						"InvalidParagraphNumberError");
		}

		/** Skips validation of n if it is -1 or equal to the paragraph count. Note -1 is used to specify
		 * no change.
		 * @param n index of the paragraph
		 * @param textObj text object to validate
		 * @throws GeneralException
		 */
		public static void validateParagraphIndexIfSet(int n, TextObject textObj)
		{
			int total = textObj.getTextDefinition().paragraphCount();
			// The paragraph count itself is allowed, so a count of 3 accepts index 3 as well as 0
			// to 2.
			if (n != -1 && n != total)
				validateParagraphIndex(n, textObj);
		}
		
		/** Throws an exception if a paragraph does not have N tab stops. 
		 * @param paragraphIndex index of the paragraph.
		 * @param tabstopIndex index of the <code>TabStop</code>
		 * @param textObj text object to validate
		 * @throws GeneralException
		 */
		public static void validateTabStopIndex(int paragraphIndex, int tabstopIndex, TextObject textObj)
		{
			// The paragraph index must already be valid; this method does not check it.
			int total = textObj.getTextDefinition().getParagraph(paragraphIndex).getTabStopCount();
			if (tabstopIndex < MIN_INDEX || tabstopIndex >= total)
				throw new GeneralException("JRC00001020", "", ReportDefinitionResources.getFactory(),
						"InvalidTabStopNumberError");
		}
		
		/** Throws an exception if there are problems with the indentation properties.
		 * 
		 * @param relativeFirstLineIndent
		 * @param relativeLeftIndent
		 * @param relativeRightIndent
		 * @throws GeneralException
		 */
		public static void validateIndentation(ReportObject ro, int relativeFirstLineIndent, int relativeLeftIndent, int relativeRightIndent)
		{
			int paraWidth = ro.getWidth();
			// Use the bounding width when the border has lines.
			if( ro.getAdornmentProperties().getLineSideCount() != 0  )
				paraWidth = ro.getBoundingWidth();
				
			String messageKey = null;
			Object[] messagePlaceholders = new Object[0];

			if (relativeLeftIndent < 0)
			{
				messageKey = "InvalidIndentation";
				messagePlaceholders = new Object[]{"LeftIndent"};
			}
			else if (relativeRightIndent < 0)
			{
				messageKey = "InvalidIndentation";
				messagePlaceholders = new Object[]{"RightIndent"};
			}
			else if (paraWidth < relativeLeftIndent + relativeRightIndent + MIN_INDEX)
			{
				messageKey = "LeftAndRightIndentsTooLarge";
			}
			else if (paraWidth < relativeLeftIndent + relativeRightIndent + relativeFirstLineIndent + MIN_INDEX)
			{
				messageKey = "InvalidIndentation";
				messagePlaceholders = new Object[]{"FirstLineIndent"};
			}
			
			if (messageKey != null)
				throw new GeneralException("JRC00001021", "", ReportDefinitionResources.getFactory(), messageKey, messagePlaceholders);
		}
		
		/** Throws an exception if the line spacing type and the value do not agree with each other 
		 * @param type
		 * @param value
		 * @throws GeneralException
		 */
		public static void validateLineSpacing(LineSpacingType type, int value)
		{
			// Only multiple spacing needs a value of at least 1; other spacing types accept any
			// value.
			if (type == LineSpacingType.multiple && value < 1)
			{
				throw new GeneralException("JRC00003216", "", ReportDefinitionResources.getFactory(),
						"InvalidLineSpacingValue");	
			}
		}

	}

}

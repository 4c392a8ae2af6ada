package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;

/**
 * Delete a paragraph within a text object. The index into the paragraph list
 * is taken on construction.
 */
public class DeleteParagraphCommand extends ReportCommand2
{
	private int paragraphIndex;

	/**
	 * Constructor.
	 * 
	 * @param document
	 *            the document the command is executed on.
	 * @param obj
	 *            The TextObject2 to remove the paragraph from.
	 * @param index
	 *            The index to remove.
	 */
	private DeleteParagraphCommand( ReportDocument document, TextObject2 obj,
	                           int index )
	{
		super( document, "DeleteParagraphCommand", obj );
		this.paragraphIndex = index;
	}

	/**
	 * Factory Method
	 * 
	 * @param document
	 *            the document the command is executed on.
	 * @param textObject
	 *            The TextObject2 to remove the paragraph from.
	 * @param index
	 *            The paragraph index to remove.
	 * @return a new instance of DeleteParagraphCommand, or null if the
	 *         document or text object is null.
	 */
	public static CommandResult create( ReportDocument document,
	                                              TextObject2 textObject,
	                                              int index )
	{
		// Returns null rather than throwing when either argument is null. The index is not checked
		// here; execute checks it.
		if ( !( document == null || textObject == null ) )
		{
			return new DeleteParagraphCommand( document, textObject, index );
		}
		else
		{
			return null;
		}
	}

	public boolean isUndoable()
	{
		return true;
	}

    /**
     * Deletes the paragraph at paragraphIndex.
     * 
     * @throws ReportCommandException
     *            when text object paragraph list is being accessed
     *            at an invalid index.
     */
	public void execute() throws ReportCommandException
	{
		TextObject2 textObject = (TextObject2)getTarget();
		int count = textObject.getSections().getCount();

		// The bound is read when the command runs, so an index that was valid at creation fails if
		// the paragraph count has dropped since then.
		if ( ( paragraphIndex < 0 ) || ( paragraphIndex >= count ) )
		{
			ReportModificationException e = new ReportModificationException( ReportDefinitionResources.getFactory(), "InvalidParagraphNumberError"  );
			throw e;
		}

		textObject.getSections().removeAt(paragraphIndex);

			
	}

}

package com.dranetor.reports.reportdefinition;

import java.awt.Color;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.reportdefinition.notifications.ColourTextCommandHelper;

/**
 * This command is used to change the text colour for an object.
 * 
 * <P>
 * For a text object the work is delegated to a TextColourCommand; for a
 * field object the colour is set directly. After execution and undo a
 * state change notification is sent and a refresh is requested.
 * </P>
 * 
 * @see ReportCommand
 */
public class ChangeObjectFontColourCommand extends BaseCommand
{
	private Color previousColour; // the _previous colour.
	private Color newColour; // the _new colour.
	protected CommandResult delegate; // the delegate command which will be
									// executed

	/**
	 * Static factory method
	 * 
	 * @param doc
	 *            the document to execute this command upon.
	 * @param target
	 *            the target upon which this command will be executed.
	 * @param newColour
	 *            the new colour to apply to the object.
	 * @return a newly created ChangeObjectFontColour command.
	 */
	public static CommandResult create(
		ReportDocument doc,
		ConnectionTarget target,
		Color newColour )
	{
		// The assertion reports null arguments. The check below still returns null in that case,
		// so the caller gets no command.
		Assertions.check( ( target != null
				&& doc != null && newColour != null ) );

		//If Parameters are NULL; no need to create a command object.
		if ( target == null || doc == null || newColour == null )
		{
			return null;
		}

		// Only field and text objects are supported; any other target gets a null command.
		Assertions.check( target.isFieldObject()
		    || target.isTextObject() );

		if ( target.isFieldObject()
		    || target.isTextObject() )
		{
			return new ChangeObjectFontColourCommand(
				doc,
				target,
				newColour );
		}
		else
		{
			return null;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param doc
	 *            the document to execute this command upon.
	 * @param target
	 *            the target upon which this command will be executed.
	 * @param newColour
	 *            the new colour to apply to the object.
	 */
	protected ChangeObjectFontColourCommand(
		ReportDocument doc,
		ConnectionTarget target,
		Color newColour )
	{
		super( doc, "ChangeObjectFontColourCommand", target );
		this.newColour = newColour;
	}

	public void prepare() throws ReportCommandException
	{
		// prepare must run before execute and undo. For a text object it creates the delegate; for
		// a field object it records the colour that undo restores.
		ConnectionTarget target = getOwner2();

		Assertions.check( target.isFieldObject()
		    || target.isTextObject() );

		if ( target.isTextObject() )
		{
			// create a TextColourCommand which will perform the work for us
			TextObject2 textObj = (TextObject2)target;
			delegate = TextColourCommand.create(
			    getDocument(),
			    textObj,
			    newColour );

			// prepare the delegate command as well
			delegate.prepare();
		}
		else if ( target.isFieldObject() )
		{
			//Store the previous colour, for the undo operation
			previousColour = target.getFontFormat().getFontColour();
		}
	}

	public void clear()
	{
		// After this, execute or undo on a text object needs prepare to be called again, since
		// both use the delegate.
		delegate = null;
	}

	/**
	 * Execute command.
	 * 
	 * <p>
	 * For a text object the TextColourCommand delegate is executed; for a
	 * field object the new colour is set on it. Then a state change
	 * notification is sent and a refresh is requested.
	 * </p>
	 * 
	 * @throws ReportCommandException
	 *             if the change cannot be made.
	 */
	public void execute() throws ReportCommandException
	{
		ConnectionTarget target = getOwner2();

		if ( target.isFieldObject() )
		{
			((FieldInsertFactory)target).setBackgroundColor( newColour );
		}
		else if ( target.isTextObject() )
		{
			//Execute TextColourCommand delegate.
			delegate.execute();
		}

		// The notification and refresh are sent for both kinds of target, after the change itself
		// is made.
		getDocument().onStateChange(
		    ObjectKey.FONT_COLOUR,
		    new ColourTextCommandHelper( target ) );

		getDocument().requestRefresh( true );
	}

	public boolean isUndoable()
	{
		return true;
	}

	public void undo() throws ReportCommandException
	{
		ConnectionTarget target = getOwner2();

		// previousColour is set only by prepare, and only for field objects.
		if ( target.isFieldObject() )
		{
			((FieldInsertFactory)target).setBackgroundColor( previousColour );
		}
		else if ( target.isTextObject() )
		{
			//Undo TextColourCommand delegate.
			delegate.undo();
		}

		getDocument().onStateChange(
		    ObjectKey.FONT_COLOUR,
		    new ColourTextCommandHelper( target ) );

		getDocument().requestRefresh( true );
	}
}

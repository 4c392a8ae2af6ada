/*
 * Undoable report command that inserts a field into a text object at a cursor position, either
 * plain or with a font and a color. The static factories check their arguments and return null
 * when a required one is null; otherwise they build the command through the matching private
 * constructor. Each constructor keeps the field's formula-source Expression instead of the field
 * itself. execute turns that Expression back into a field through the document's definition root
 * before inserting it.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogicalFont;

import java.awt.Color;

public class InsertEmbeddedFieldIntoTextObjectCommand extends ReportCommand2
{
    /**
     * Resolved again through getFieldFor each time execute runs, rather than kept as a
     * FieldDefinition2.
     */
    private Expression embeddedField;
    private int position;
    private LogicalFont textStyle;
    private Color color;
    /**
     * Picks the insert call in execute: true means insertObject, false means insertElement with
     * textStyle and color.
     */
    private boolean insertPlain;

    private InsertEmbeddedFieldIntoTextObjectCommand(ReportDocument document, FieldDefinition2 field, com.jalrolor.reports.reportdefinition.TextObject textObject, int cursorPosition)
    {
        super(document, "InsertEmbeddedFieldIntoTextObjectCommand", textObject);
        this.position = cursorPosition;
        this.embeddedField = field.getFormulaSource();
        this.insertPlain = true;
        this.textStyle = null;
        this.color = null;
    }

    /**
     * Returns null when document, field or textObject is null; cursorPosition is passed on
     * unchecked.
     */
    public static CommandResult createPlain( ReportDocument document, FieldDefinition2 field, com.jalrolor.reports.reportdefinition.TextObject textObject, int cursorPosition )
    {
        if( document != null && field != null && textObject != null )
        {
            return new InsertEmbeddedFieldIntoTextObjectCommand(document, field, textObject, cursorPosition);
        }
        return null;
    }

    private InsertEmbeddedFieldIntoTextObjectCommand( ReportDocument document, FieldDefinition2 field, com.jalrolor.reports.reportdefinition.TextObject textObject, int cursorPosition, LogicalFont context, Color color) 
    {
        super(document, "InsertEmbeddedFieldIntoTextObjectCommand", textObject);
        this.position = cursorPosition;
        this.embeddedField = field.getFormulaSource();
        this.insertPlain = false;
        this.textStyle = context;
        this.color = color;
    }

    /**
     * Also returns null when the font or the color is null, so a styled command always carries
     * both.
     */
    public static CommandResult createStyled( ReportDocument document, FieldDefinition2 field, com.jalrolor.reports.reportdefinition.TextObject textObject, int cursorPosition, LogicalFont context, Color color )
    {
        if( document != null && field != null && textObject != null && context != null && color != null ) 
        {
            return new InsertEmbeddedFieldIntoTextObjectCommand(document, field, textObject, cursorPosition, context, color);
        }
        return null;
    }

    public boolean isUndoable()
    {
        return true;
    }

    /*
     *  Command execution
     */
    public void execute() throws CrystalException
    {
        try 
        {
            com.jalrolor.reports.reportdefinition.TextObject textObject = (com.jalrolor.reports.reportdefinition.TextObject)this.getOwner();
            FieldDefinition2 field = this.getDocument().getDefinitionRoot().getFieldFor(this.embeddedField);
            if ( this.insertPlain )
            {
                textObject.insertObject(field, this.position); 
            } 
            else
            {
                textObject.insertElement(field, this.textStyle, this.color, this.position);
            }
        }
        catch( Exception ex )
        {
            // Any failure, including a failed cast or lookup, is replaced by a
            // ReportModificationException carrying the command description and the owner's kind
            // name; the caught exception is not attached to it.
            String[] args = new String[]{getDescription(), getOwner().getKindName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args );

        }
    }
}

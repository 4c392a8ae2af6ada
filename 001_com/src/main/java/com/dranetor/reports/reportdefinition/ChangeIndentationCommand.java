/*
 * Builds an undoable command that sets the left, right and first-line indents of a report object.
 * Callers use create, which rejects other target types and has the indent values checked before
 * the command is returned. prepare snapshots the current indents into originalIndents, execute
 * writes the requested values, and undo writes the snapshot back, so prepare must run before undo.
 * A field keeps a three-slot snapshot, and only when its value type is string or memo; a text
 * object keeps three slots per paragraph.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

class ChangeIndentationCommand extends ChangeObjectCommand
{

    /**
     * Creates and validates a command that changes the indentation of a field object.
     * Text objects are not supported yet.
     */
    public static Command create(
        ReportDocument reportDocument,
        ReportObject targetObj,
        int left,
        int right,
        int first)
    {

        assert reportDocument != null && targetObj != null;

        // Anything other than a field or text object is rejected here with
        // IllegalArgumentException; a text object passes this check and is then flagged by the
        // assertion on the next line.
        if( !(targetObj instanceof FieldObject) && !(targetObj instanceof TextObject))
            throw new IllegalArgumentException();

        CrystalAssert.ASSERT(! (targetObj instanceof TextObject),"this command cannot deal with TextObject yet");

        ChangeIndentationCommand ricc =
            new ChangeIndentationCommand(reportDocument, targetObj, left, right, first);

        // Validation runs on the built command because validateTargetExists is an overridden
        // instance method that reads the three stored indents, not the raw arguments.
        ricc.validateTargetExists();

        return ricc;
    }

    private ChangeIndentationCommand(
        ReportDocument    reportDocument,
        ReportObject targetObject,
        int               left,
        int               right,
        int               first)
    {
        // The command name string is handed to the base class together with the document and
        // target.
        super(reportDocument, "ChangeIndentationCommand", targetObject);
        this.leftIndent = left;
        this.rightIndent = right;
        this.firstLineIndent = first;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void validateTargetExists()
    {
        super.validateTargetExists();

        // The validator takes its arguments in the order first, left, right, unlike the
        // constructor's left, right, first; keep that order when editing this call.
        ChangeTextObjectCommand.Validator.validateIndentation(this.getTargetObject(), this.firstLineIndent, this.leftIndent, this.rightIndent);

    }

    @Override
    protected void prepare()
    {
        ReportObject targetObj = getTargetObject();

        // prepare is expected to run once per command; a second call trips this assertion when
        // assertions are enabled.
        assert this.originalIndents == null;

        if (targetObj instanceof FieldObject)
        {
            FieldObject field = (FieldObject)targetObj;
            ValueType type = field.getFieldDefinition().getValueType();
            // For any other field value type nothing is recorded and originalIndents stays null.
            if (type == ValueType.string || type == ValueType.memo)
            {
                // Slot layout is [left, right, first]; undo reads the same indexes.
                this.originalIndents = new int[3];
                StringFieldProperties props = field.getFieldProperties().getStringProperties();
                this.originalIndents[0] = props.getLeftIndent();
                this.originalIndents[1] = props.getRightIndent();
                this.originalIndents[2] = props.getFirstLineIndent();
            }
        }
        else if (targetObj instanceof TextObject)
        {
            TextObject textObject = (TextObject)targetObj;
            int numberOfParagraphs = textObject.getTextDefinition().paragraphCount();
            // Paragraph p uses slots 3p, 3p+1 and 3p+2; with two paragraphs the array has six
            // slots and the second paragraph's left indent sits at index 3.
            this.originalIndents = new int[numberOfParagraphs * 3];
            int i = 0;
            for( int paraNum = 0; paraNum < numberOfParagraphs; paraNum++ )
            {
                Paragraph paragraph = textObject.getTextDefinition().getParagraph( paraNum );
                this.originalIndents[i++] = paragraph.getLeftIndent();
                this.originalIndents[i++] = paragraph.getRightIndent();
                this.originalIndents[i++] = paragraph.getFirstLineIndent();
            }
        }
	}

    @Override
    protected void execute()
    {
        ReportObject targetObj = getTargetObject();

        if (targetObj instanceof FieldObject)
        {
            FieldObject field = (FieldObject)targetObj;
            // The properties are fetched, edited through their string sub-properties, and passed
            // back through setFieldProperties on the last line of this block.
            FieldProperties props = field.getFieldProperties();
            StringFieldProperties stringProps = props.getStringProperties();
            stringProps.setLeftIndent(this.leftIndent);
            stringProps.setRightIndent(this.rightIndent);
            stringProps.setFirstLineIndent(this.firstLineIndent);
            field.setFieldProperties(props);
        }
        else if (targetObj instanceof TextObject)
        {
            // text objects are not supported by this command yet
            assert false;

            TextObject textObject = (TextObject)targetObj;
            int numberOfParagraphs = textObject.getTextDefinition().paragraphCount();
            for( int paraNum = 0; paraNum < numberOfParagraphs; paraNum++ )
            {
                Paragraph paragraph = textObject.getTextDefinition().getParagraph( paraNum );
                // Every paragraph receives the same three values.
                paragraph.setLeftIndent(this.leftIndent);
                paragraph.setRightIndent(this.rightIndent);
                paragraph.setFirstLineIndent(this.firstLineIndent);
            }
        }
    }

    @Override
    protected void undo()
    {
        ReportObject targetObj = getTargetObject();

        if (targetObj instanceof FieldObject)
        {
            FieldObject field = (FieldObject)targetObj;
            FieldProperties props = field.getFieldProperties();
            StringFieldProperties stringProps = props.getStringProperties();
            // Reads back the slots that prepare filled, in the same order.
            stringProps.setLeftIndent(this.originalIndents[0]);
            stringProps.setRightIndent(this.originalIndents[1]);
            stringProps.setFirstLineIndent(this.originalIndents[2]);
            field.setFieldProperties(props);
        }
        else if (targetObj instanceof TextObject)
        {
            // text objects are not supported by this command yet
            assert false;

            TextObject textObject = (TextObject)targetObj;
            int numberOfParagraphs = textObject.getTextDefinition().paragraphCount();
            int i = 0;
            for( int paraNum = 0; paraNum < numberOfParagraphs; paraNum++ )
            {
                Paragraph paragraph = textObject.getTextDefinition().getParagraph( paraNum );
                // Walks the slots in the order prepare filled them, which matches only while the
                // paragraph count is unchanged since prepare.
                paragraph.setLeftIndent(this.originalIndents[i++]);
                paragraph.setRightIndent(this.originalIndents[i++]);
                paragraph.setFirstLineIndent(this.originalIndents[i++]);
            }
        }

    }

    private int leftIndent;
    private int rightIndent;
    private int firstLineIndent;
    /**
     * Null until prepare runs, and still null afterwards for a field whose type is not string or
     * memo.
     */
    private int[] originalIndents;
}

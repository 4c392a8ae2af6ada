/*
 * Builds an undoable command that sets the first-line, left and right indents of a report object.
 * create checks the arguments and then calls checkTargetExists, so bad indents fail before the
 * command is returned. prepare must run before redo, because it snapshots the current indents into
 * savedIndents for undo to write back. Field objects are changed through their string format. Text
 * objects are handled paragraph by paragraph, three saved values per paragraph, but create asserts
 * against them.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;

/**
 * This class is responsible for building and executing "change the indent"
 * commands.
 */
class ChangeIndentationCommand extends ChangeObjectCommand
{
    /**
     * The requested indents that redo applies. checkTargetExists validates them against the target
     * object.
     */
    private int firstLineIndent;
    private int leftIndent;
    private int rightIndent;

    /**
     * The indents of the object before executing "indent", saved for undo.
     */
    private int[] savedIndents;

    /**
     * Throws InvalidArgumentException for a null document or object, or for an object that is
     * neither a field nor a text object.
     */
    public static Command create(ReportDocument reportDocument, ReportObject obj, int firstLineIndent, int leftIndent, int rightIndent) throws InvalidArgumentException
    {
        if (reportDocument == null || obj == null)
        {
            throw new InvalidArgumentException();
        }

        // target object must be field object or text object
        if (!obj.isFieldObject() && !obj.isTextObject())
        {
            throw new InvalidArgumentException();
        }

        // A text object passes the type check above but then trips this assertion.
        CrystalAssert.assertWithMessage(!obj.isTextObject(), "this command cannot deal with TextObject yet"); //$NON-NLS-1$

        ChangeObjectCommand changeIndentationCommand = new ChangeIndentationCommand(reportDocument, obj, firstLineIndent, leftIndent, rightIndent);

        // Validating here means an invalid target or invalid indent values surface from create,
        // not later when the command runs.
        changeIndentationCommand.checkTargetExists();

        return changeIndentationCommand;
    }

    private ChangeIndentationCommand(ReportDocument reportDocument, ReportObject obj, int firstLineIndent, int leftIndent, int rightIndent)
    {
        super(reportDocument, "ChangeIndentationCommand", obj); //$NON-NLS-1$

        this.firstLineIndent = firstLineIndent;
        this.leftIndent = leftIndent;
        this.rightIndent = rightIndent;
    }

    @Override
    public boolean canExecute()
    {
        // Always true, because every check was already made in create.
        return true;
    }

    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        super.checkTargetExists();
        // The base existence check runs first, so indent validation only sees an object that
        // exists.
        ChangeTextObjectCommand.Validator.validateIndentation(getReportObject(), firstLineIndent, leftIndent, rightIndent);
    }

    @Override
    protected void prepare() throws CrystalException
    {
        ReportObject obj = getReportObject();

        // Requires that nothing has been saved yet. A second prepare on the same command instance
        // trips this assertion.
        CrystalAssert.assertTrue(savedIndents == null);

        // save the current indents
        if (obj.isFieldObject())
        {
            FieldObject fieldObject = (FieldObject) obj;
            ValueType valueType = fieldObject.getFieldDefinition().getValueType();
            // Only string and memo fields take a snapshot. For any other field type, savedIndents
            // stays null.
            if (valueType == ValueType.stringType || valueType == ValueType.memoType)
            {
                // Layout is [first-line, left, right], the same order undo reads back.
                savedIndents = new int[3];

                StringFieldProperties tsfp = fieldObject.getFieldProperties().getStringFormat();
                savedIndents[0] = tsfp.getFirstLineIndent();
                savedIndents[1] = tsfp.getLeftIndent();
                savedIndents[2] = tsfp.getRightIndent();
            }

        }
        else if (obj.isTextObject())
        {
            TextObject textObject = (TextObject) obj;
            int nParagraphs = textObject.getTextDefinition().getParagraphCount();

            // The array has three slots per paragraph. With 2 paragraphs it holds 6 entries, and
            // paragraph 1's left indent sits at index 4.
            savedIndents = new int[3 * nParagraphs];
            int indentIndex = 0;

            // three saved indents per paragraph
            for (int i = 0; i < nParagraphs; ++i)
            {
                Paragraph pgrf = textObject.getTextDefinition().getParagraph(i);

                savedIndents[indentIndex++] = pgrf.getFirstLineIndent();
                savedIndents[indentIndex++] = pgrf.getLeftIndent();
                savedIndents[indentIndex++] = pgrf.getRightIndent();
            }
        }
    }

    /**
     * Executes "indent"
     */
    @Override
    protected void redo() throws CrystalException
    {
        ReportObject obj = getReportObject();

        // change indent
        if (obj.isFieldObject())
        {
            FieldObject fieldObject = (FieldObject) obj;

            FieldProperties fieldProps = fieldObject.getFieldProperties();

            StringFieldProperties tsfp = fieldProps.getStringFormat();
            tsfp.setFirstLineIndent(firstLineIndent);
            tsfp.setLeftIndent(leftIndent);
            tsfp.setRightIndent(rightIndent);

            // The edited properties object is handed back through setFieldProperties after its
            // string format has been changed.
            fieldObject.setFieldProperties(fieldProps);
        }
        else if (obj.isTextObject())
        {
            CrystalAssert.assertTrue(false);
            TextObject textObject = (TextObject) obj;
            int nParagraphs = textObject.getTextDefinition().getParagraphCount();

            // Every paragraph receives the same three indents.
            for (int i = 0; i < nParagraphs; ++i)
            {
                Paragraph pgrf = textObject.getTextDefinition().getParagraph(i);

                pgrf.setFirstLineIndent(firstLineIndent);
                pgrf.setLeftIndent(leftIndent);
                pgrf.setRightIndent(rightIndent);

            }
        }
    }

    @Override
    protected void undo() throws CrystalException
    {
        ReportObject obj = getReportObject();

        // restore indent
        if (obj.isFieldObject())
        {
            FieldObject fieldObject = (FieldObject) obj;

            FieldProperties fieldProps = fieldObject.getFieldProperties();

            StringFieldProperties tsfp = fieldProps.getStringFormat();
            // Restores indices 0 to 2 exactly as prepare stored them.
            tsfp.setFirstLineIndent(savedIndents[0]);
            tsfp.setLeftIndent(savedIndents[1]);
            tsfp.setRightIndent(savedIndents[2]);

            fieldObject.setFieldProperties(fieldProps);
        }
        else if (obj.isTextObject())
        {
            CrystalAssert.assertTrue(false);
            TextObject textObject = (TextObject) obj;
            int nParagraphs = textObject.getTextDefinition().getParagraphCount();

            // Walks savedIndents in the order prepare filled it. This assumes the paragraph count
            // has not changed since prepare.
            int savedIndentIndex = 0;
            for (int i = 0; i < nParagraphs; ++i)
            {
                Paragraph pgrf = textObject.getTextDefinition().getParagraph(i);

                pgrf.setFirstLineIndent(savedIndents[savedIndentIndex++]);
                pgrf.setLeftIndent(savedIndents[savedIndentIndex++]);
                pgrf.setRightIndent(savedIndents[savedIndentIndex++]);

            }
        }
    }
}//class ChangeIndentationCommand

/*
 * Tests the three indents of text formatting, each set through its own command on a new report.
 * One test applies a ParagraphFormat to a paragraph of a text object, the other applies
 * ChangeIndentationCommand to a string field object. Objects are inserted into the first details
 * section by command and fetched back by their names. The second test records the field's indents
 * before the change, so that undo is checked against them without assuming any defaults.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import java.awt.Color;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** The left, right and first-line indents set on a text object's paragraph and on a string field, and undone. */
class IndentCommandTest
{
    /**
     * Same no-data proxy as the other command tests: false, 0 or null according to the return
     * type.
     */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * Both tests put their object into section 0 of the details pair's primary area, and they rely
     * on a report made by ReportDocument.create having that section.
     */
    private static Section details(ReportDocument doc)
    {
        return doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
    }

    @Test
    void aParagraphFormatWithAHangingIndentSetsEachIndentInItsOwnRole() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.addCommand(InsertTextObjectCommand.insertTextWithContent(doc, details(doc), new TwipRect(0, 0, 4320, 240),
                "note", "Some text"));
        TextObject text = (TextObject) doc.getObjectByName("note");
        // first line -100 (hanging), left 300, right 200
        ParagraphFormat format = new ParagraphFormat(AlignmentType.left, LineSpacingType.multiple, 1, -100, 300, 200,
                ReadingOrderType.leftToRightOrder);

        // The format applies to paragraph 0, the one paragraph of "Some text".
        doc.addCommand(ChangeParagraphFormatCommand.create(doc, text, 0, format, false));

        Paragraph paragraph = text.getTextDefinition().getParagraph(0);
        // The constructor takes first-line, left and right in that order, while
        // ChangeIndentationCommand below takes left, right and first-line; these checks catch any
        // value landing in another indent's role.
        assertEquals(300, paragraph.getLeftIndent());
        assertEquals(200, paragraph.getRightIndent());
        assertEquals(-100, paragraph.getFirstLineIndent());
    }

    @Test
    void indentingAStringFieldSetsEachIndentAndUndoRestoresThem() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.addCommand(NewFormulaCommand.create(doc, "label", "'abc'",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition label = doc.getReportDefinition().getFieldManager().getFormulaFieldByName("label");
        doc.addCommand(InsertFieldObjectCommand.createNamedFieldObject(doc, label, doc.getDefinitionModel().getLogicalFont(4),
                details(doc), new TwipRect(0, 0, 4320, 240), false, Color.black, "labelField"));
        FieldObject field = (FieldObject) doc.getObjectByName("labelField");
        StringFieldProperties before = field.getFieldProperties().getStringProperties();
        // The starting indents are read rather than assumed, so the undo check holds whatever a
        // new string field begins with.
        int left = before.getLeftIndent(), right = before.getRightIndent(), first = before.getFirstLineIndent();

        // left 300, right 200, first line -100 (hanging)
        doc.addCommand(ChangeIndentationCommand.create(doc, field, 300, 200, -100));

        StringFieldProperties after = field.getFieldProperties().getStringProperties();
        assertEquals(300, after.getLeftIndent());
        assertEquals(200, after.getRightIndent());
        assertEquals(-100, after.getFirstLineIndent());

        // The change was a single command, so one undo must put back all three values.
        doc.undo();
        StringFieldProperties undone = field.getFieldProperties().getStringProperties();
        assertEquals(left, undone.getLeftIndent());
        assertEquals(right, undone.getRightIndent());
        assertEquals(first, undone.getFirstLineIndent());
    }
}

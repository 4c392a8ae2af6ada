/*
 * Undoable command that inserts a string into a text object at a given position. The factory
 * returns null when the document, the target or the text is null. prepare casts the command's
 * target back to a text object and performs the insertion.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

public class InsertTextCommand2 extends ReportCommand2 {

    private InsertTextCommand2(ReportDocument doc, com.jalrolor.reports.reportdefinition.TextObject target, String text, int position)
    {
        super(doc, "InsertTextCommand", target);
        this.text = text;
        this.position = position;
    }
    
    public static com.dranetor.reports.common.CommandResult create(ReportDocument doc, com.jalrolor.reports.reportdefinition.TextObject target, String text, int position)
    {
        if (doc == null || target == null || text == null)
            return null;
        return new InsertTextCommand2(doc, target, text, position);
    }

    
    public boolean isUndoable()
    {
        return true;
    }
    
    public void prepare() throws com.dranetor.reports.common.CrystalException
    {
        com.jalrolor.reports.reportdefinition.TextObject textObject = (com.jalrolor.reports.reportdefinition.TextObject)getTarget();
        textObject.insertText(text, position, false);
    }

    private String text;
    /**
     * Insertion offset passed unchanged to insertText; nothing here checks its range.
     */
    private int position;    
}

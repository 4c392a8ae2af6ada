/*
 * Collects paragraphs for a block of text: add starts a new paragraph from a definition, addToLast
 * and addEntry extend what is collected, flushLast drops a trailing empty paragraph and detach
 * hands the finished list over.
 */
package com.dranetor.reports.reportdefinition;

public final class ElementStack
{
    private ParagraphList items;
    
    public ElementStack() {
        this.items = new ParagraphList();
    }
    
    public int size() {
        return this.items.size();
    }
    
    public void add(final ParagraphDef paragraphDef) {
        final ParagraphDef copyOf = ParagraphDef.copyOf(paragraphDef);
        this.items.addParagraph(copyOf);
    }
    
    public void addToLast(final TextElement textElement) {
        // Needs at least one paragraph, because it indexes size() minus 1.
        final ParagraphDef paragraph = this.items.getParagraph(this.items.size() - 1);
        paragraph.addElement(textElement);
    }
    
    public void addEntry(final String s, final FontColourProperties fontColourProperties, final int n, final boolean b) {
        this.items.appendTextRun(s, fontColourProperties, n, b);
    }
    
    // Removes the last paragraph if it has no content.
    public void flushLast() {
        if (this.items.size() > 0) {
            final ParagraphDef paragraph = this.items.getParagraph(this.items.size() - 1);
            if (paragraph.isEmpty()) {
                this.items.removeParagraph(paragraph);
            }
        }
    }
    
    // Hands out the collected paragraphs and starts a fresh list.
    public ParagraphList detach() {
        // Later additions go into the new list; the returned one is no longer referenced by this
        // stack.
        final ParagraphList items = this.items;
        this.items = new ParagraphList();
        return items;
    }
}

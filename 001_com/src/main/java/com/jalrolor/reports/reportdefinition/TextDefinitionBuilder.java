package com.jalrolor.reports.reportdefinition;

/**
 * Builds a flattened copy of a text definition for TextDefinition.resolveFields, as the
 * com.dranetor TextDefinitionBuilder does: paragraphs are copied with their formatting, text
 * elements are copied, tag elements are added as they are, and field elements become text
 * elements holding the field's formula form.
 */
final class TextDefinitionBuilder
{
    private TextDefinition definition = new TextDefinition();

    TextDefinitionBuilder()
    {
    }

    /**
     * Appends a new paragraph with the formatting of the given one; its elements follow through
     * addElement.
     */
    void startParagraph(Paragraph p)
    {
        definition.addParagraph(Paragraph.copy(p));
    }

    /**
     * Appends an element to the last paragraph.
     */
    void addElement(ParagraphElement element)
    {
        Paragraph last = definition.getParagraph(definition.getParagraphCount() - 1);
        if (element instanceof TextElement)
        {
            last.addElement(TextElement.copyOf((TextElement) element));
        }
        else if (element instanceof TagElement)
        {
            last.addElement(element);
        }
        else if (element instanceof FieldElement)
        {
            FieldElement fe = (FieldElement) element;
            FieldDefinition fd = fe.getFieldDefinition();
            String text;
            // Special and group name fields have a bare formula form, so they are wrapped in braces.
            if (fd.isSpecialVariableField() || fd.isNameField())
                text = '{' + fd.getFormulaForm() + '}';
            else
                text = fd.getFormulaForm();
            FontColourProperties fcp = fe.getFontColourProperties();
            FontColourProperties props = new FontColourProperties(fcp.getFontManager(), fcp.getFont(), fcp.getColour());
            last.addElement(new TextElement(text, props, fe.getSpacing()));
        }
        else
        {
            assert false : "Unhandled element type";
        }
    }

    /**
     * Returns the definition built so far; later calls build a new one.
     */
    TextDefinition build()
    {
        TextDefinition result = definition;
        definition = new TextDefinition();
        return result;
    }
}

/*
 * Builds the text block for a cross-tab field cell whose value is a section-heading text object.
 * An object that is bound to a section or suppressed gets text built from its single paragraph,
 * which keeps the first element's font, flags and paragraph layout. Suppressed objects also get
 * the field format applied; any other object uses the inherited text block.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ContentOrigin;
import com.jalrolor.reports.reportdefinition.SectionHeadingTextObject;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.jalrolor.reports.reportdefinition.ParagraphFormat;
import com.jalrolor.reports.reportdefinition.TextDefinition;
import com.jalrolor.reports.reportdefinition.TextElement;

public class FormattedFieldCell extends CrossTabFieldFormatter
{

    protected FormattedFieldCell(FormatNode dimensionpair, FormatNode dimensionpair1, SectionHeadingTextObject elementbinding, ChangeContext changecontext)
        throws FormatException
    {
        super(dimensionpair, dimensionpair1, elementbinding, changecontext);
    }

    protected TextDefinition createTextBlock(ChangeContext changecontext)
        throws FormatException
    {
        // The cell's value must be a SectionHeadingTextObject, or the cast fails.
        SectionHeadingTextObject elementbinding = (SectionHeadingTextObject)getValue();
        if(elementbinding.isBoundToSection() || elementbinding.isSuppressed())
        {
            // The prefix stays empty unless the object is bound to a section; then it is the name
            // followed by " = ".
            String s = "";
            if(elementbinding.isBoundToSection())
                s = elementbinding.getName() + " = ";
            TextDefinition paragraphlist1 = elementbinding.getParagraphList();
            // The checks require exactly one paragraph holding exactly one element, and that
            // element must be a text element.
            CrystalAssert.check(paragraphlist1 != null);
            CrystalAssert.check(paragraphlist1.getParagraphCount() == 1);
            Paragraph paragraph2 = paragraphlist1.getParagraph(0);
            CrystalAssert.check(paragraph2 != null && paragraph2.getElementCount() == 1);
            ParagraphElement paragraphelement2 = paragraph2.getElement(0);
            CrystalAssert.check(paragraphelement2 != null && (paragraphelement2 instanceof TextElement));
            TextElement textfragment1 = (TextElement)paragraphelement2;
            // Alignment, spacing, indents and line rule are copied so that the new block keeps the
            // paragraph's layout.
            ParagraphFormat paragraphformatsource = new ParagraphFormat(paragraph2.getAlignment(), paragraph2.getLineSpacingType(), paragraph2.getLineSpacing(), paragraph2.getFirstLineIndent(), paragraph2.getLeftIndent(), paragraph2.getRightIndent(), paragraph2.getLineRule());
            // Suppressed objects are built from the prefix and the first element with the prefix's
            // length, then formatted. Bound objects instead join the prefix with the paragraph
            // text and skip field formatting.
            if(elementbinding.isSuppressed())
                return applyFormatting(TextDefinition.create(s, elementbinding.getFirstElement(), s.length(), textfragment1.getFontColourProperties(), textfragment1.getFlags(), paragraphformatsource, paragraph2.getOwner(), ContentOrigin.Kind.FIELD), elementbinding.getFieldFormat(), changecontext);
            String s1 = paragraphlist1.getText();
            return TextDefinition.parseOrCreate(s + s1, textfragment1.getFontColourProperties(), textfragment1.getFlags(), paragraphformatsource, paragraph2.getOwner(), ContentOrigin.Kind.FIELD);
        } else
        {
            return super.createTextBlock(changecontext);
        }
    }
}

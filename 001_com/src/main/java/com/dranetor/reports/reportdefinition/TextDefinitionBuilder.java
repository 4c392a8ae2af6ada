package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;
import com.priterio.sdk.enums.TextInterpretationType;

import java.awt.Color;

/**
         * Helper class dedicated for flattening textdef. (See comments in
         * textdef for flatten()).
         */
public final class TextDefinitionBuilder
{

    public TextDefinitionBuilder()
    { 
    }

    /**
     * Replaced by a fresh definition on each build, so one builder can produce several
     * definitions.
     */
    private TextDefinition definition = new TextDefinition();
  
    /** 
         * Get the number of paragraphs currently in the builder.
         * @return number of paragraphs currently in the builder.
         */
     public int getParagraphCount() 
     {
         return definition.paragraphCount();
     }
   
    
    /** 
         * Append a new paragraph created from the given one.
         */
     public void appendParagraph( Paragraph p ) 
     {
         definition.appendParagraph( Paragraph.copyOf(p) );
     }

     /**
         * Append an element to the last paragraph.
         *
         * Text elements are copied, tag elements are added as they are, and
         * field elements are flattened into a text element holding the
         * field's formula form.
         */
     public void appendElement( ParagraphElement newElement )
     {
         if( newElement instanceof TextElement )
         {
             appendTextElement( TextElement.copy((TextElement)newElement) );
         }
         else if( newElement instanceof TagElement )
         {
             appendTagElement( (TagElement)newElement );
         }
         else if( newElement instanceof FieldElement )
         {
             appendFieldElement ( (FieldElement)newElement );
         }
         else
         {
             assert false : "Unhandled element type";
         }
     }

    // Add to the last paragraph
    private void appendTextElement( TextElement t )
    {
        // All append methods assume at least one paragraph exists; appendParagraph must be called
        // first.
        final Paragraph lastp = definition.getParagraph( definition.paragraphCount()-1 );
        lastp.addElement(t);
    }

    // Add to the last paragraph. A tag of type 1 (beginning of field) marks
    // the definition as interpreted.
    private void appendTagElement(TagElement e)
    {
        final Paragraph lastp = definition.getParagraph( definition.paragraphCount()-1 );
        lastp.addElement(e);
        // Only a field-opening tag sets the flag; a builder fed no such tag yields a definition
        // that is not marked interpreted.
        if( e.getTagType() == 1 )
            definition.markInterpreted();
    }

    // Special and group name fields have a bare formula form (no braces of their own).
    private static boolean isImmediateFieldFormula(FieldDefinition fd)
    {
        return fd.isSpecialVarField() || fd.isGroupNameField();
    }

    // Add to the last paragraph
    private void appendFieldElement(FieldElement e)
    {
        final Paragraph lastp = definition.getParagraph( definition.paragraphCount()-1 );
        final FieldDefinition fd = e.getFieldDefinition();

        String newtext = "";
        // Immediate field formulas are wrapped in braces, giving for example "{" + form + "}";
        // other fields use their formula form as is.
        if (isImmediateFieldFormula(fd) ) {
            newtext = '{' + fd.getFormulaForm() + '}';
        }
        else {
            newtext = fd.getFormulaForm();
        }

        FontManager fontManager = e.getFontColourProperties().getFontManager();
        LogicalFont font = e.getFontColourProperties().getFont();
        Color colour = e.getFontColourProperties().getColour();

        // A new FontColourProperties is built from the field's font, colour and manager, so the
        // text element does not share the field's properties object.
        FontColourProperties props = new FontColourProperties(fontManager, font, colour);
        lastp.addElement(new TextElement( newtext, props, e.getFlags()) );
    }

    /**
     * Append text string to the definition.
     */
    public void appendText(String newtext, FontColourProperties fcp, int textFlags, boolean trimCR)
    {
        definition.appendText(newtext, fcp, textFlags, trimCR);
    }
    
    /**
     *  Append text to definition, interpretting first when needed
     */
    public void appendInterpretedText(String text, FontColourProperties fcp, int flags, 
    		                          boolean trimCR, ReportDefinitionModel fc, TextInterpretationType interpretType)
    {
    	if(interpretType != TextInterpretationType.uninterpreted)
    	{
    		// interpret before appending
            final Paragraph lastp = definition.getParagraph( definition.paragraphCount()-1 );

            TextDefinition td = TextDefinition.create(text, fcp, flags, 
            											 new ParagraphFormat(lastp.getAlignment(),
            											 					 lastp.getLineSpacingType(),
            											 					 lastp.getLineSpacing(),
            											 					 lastp.getFirstLineIndent(),
            											 					 lastp.getLeftIndent(),
            											 					 lastp.getRightIndent(),
            											 					 lastp.getReadingOrder()), 
            					                                  fc, interpretType);
            
            // Copies the whole parsed text. Its first paragraph joins the current last paragraph,
            // and each further one becomes a new paragraph.
            definition.appendRange(td, 0, Integer.MAX_VALUE);
    	}
    	else
    		appendText(text, fcp, flags, trimCR);
    }

    public void removeEmptyLastParagraph()
    {
        if (definition.paragraphCount () > 0)
        {
            Paragraph lastp = definition.getParagraph (definition.paragraphCount () - 1);
            if (lastp.isEmpty ())
                definition.removeParagraph (lastp);
        }
    }

    /**
     * Ends the last paragraph's text with a line break ("\n", the separator the text model and
     * the text formatter split lines on), in the font, colour and flags of its last element.
     */
    public void addLineBreak()
    {
        definition.appendTextToLast("\n", false);
    }

    /**
         * Create a TextDefinition, and reinitiallizes this builder.
         */
    public TextDefinition build()
    {
        TextDefinition result =  definition;
        // The returned definition is handed off, and later appends go to a new, empty definition.
        definition = new TextDefinition();
        return result;
    }
}

package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.border.BorderRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationMode;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ExtraSettings;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormatSettings;
import com.dranetor.reports.reportdefinition.IntPair;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.jalrolor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarType;
import com.dranetor.reports.reportdefinition.TagElement;
import com.dranetor.reports.reportdefinition.TextDefinitionBuilder;
import com.dranetor.reports.reportdefinition.TextFragment;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.reportdefinition.ValueFormatter;

import java.util.Locale;

/**
 * This formatter renders text based on a single report object.
 */
public class CrossTabFieldFormatter extends FormattedTextObject
{
    
    /**
     * Creates a new TextObject formatter
     * @param previous  A FormatState object used to access the formatted text
     *                   in the previous TextObject for layout. This can be
     *                   null if there is no previous TextObject
     * @param next      A FormatState object used to access the formatted text
     *                   in the next TextObject for splitting. This can be null
     *                   if there is no more TextObject left.
     * @param text      The textObject definition wrapped by this formatter.
     * @param reportContext     The change context.
     * @throws FormatException  Thrown by the base formatter.
     */
    protected CrossTabFieldFormatter( FormatState previous, FormatState next, TextObject2 text, ChangeContext reportContext ) throws FormatException
    {
        super(previous,next,text,reportContext);
    }
    
    protected void encapsulateReportObject( EncapsulationInfo ec )
    {
        if( this.reportObject != null )
        {
            ec.putReportObject( this.reportObject, this );
        }
    }
    
    /**
     * Encapsulate the text object. This function generates the formatted
     * text.
     * @param ec        The encapsulation context
     * @param bw        The binary writer to write the result into
     * @throws EncapsulationException Thrown when an error occurs while encapsulating
     */
    public void encapsulate( EncapsulationInfo ec, ITslvOutputRecordArchive bw ) throws EncapsulationException, ArchiveException
    {
        
        CrystalAssert.check( this.getTextLayout() != null );
        
        // One band length is shared by the start and end headers.
        int bandLength = 1360;
        
        // noGap selects the start record type and the x offset, and decides whether borders and a
        // band end follow.
        boolean noGap = ((TextObject2) this.reportObject).isPopulated() || 
                objectProperties.getRoundness() != 0.  || 
                ((TextObject2) this.reportObject).isInGridCell() ||
                false;
        
        // The band start precedes the base record and every field written below. The end is
        // written only when noGap is set.
        writeBandStart( bw, noGap, bandLength );
        
        super.encapsulate( ec, bw );
        
        ParagraphLayoutResult text = this.getTextLayout();
        int     firstLine   = 0;
        int     lineCount   = 0;
        
        // When the object is cut below its text, firstLine and lineCount stay 0.
        if ( !this.isCutBelowText() )
        {
            firstLine = this.getFirstLine();
            lineCount = this.getLineCount();
        }
        
        // For example, without noGap a firstLine of 3 gives xOffset 4. yOffset then adds the
        // line's y offset to that.
        int xOffset = ( noGap ) ? 1 : firstLine + 1;
        int yOffset = xOffset + this.getYOffset(firstLine);
        
        // Both offsets are written as shorts.
        CrystalAssert.check( yOffset < Short.MAX_VALUE );
        
        bw.storeInt16s( xOffset );
        bw.storeInt16s( yOffset );
        
        // The grid position is written for grid and grid-cell objects. The grid size is written
        // later, only for grid objects. Readers depend on this order.
        if ( this.getTextObject().isInGrid() || ( ( this.getTextObject().isInGridCell() ) ) )
        {
            this.writeGridPosition(ec,bw);
        }

        writeFormatting( bw );
        
        bw.writeValue( getTextFlags() );
        
        int startOffset = 0;
        
        // The first line starts at offset 0, so no lookup is needed.
        if ( firstLine > 0)
        {
            startOffset = text.getOffsetAt(firstLine, false);
        }
        
        bw.storeInt32(startOffset);
        // A zero byte follows the start offset.
        bw.storeInt8u(0);

        /******************************************************************
         **
         ** Plain text
         **
         ******************************************************************/
        
        this.writeText( ec, bw );
        
        /******************************************************************
         **
         ** Write out the grid size
         **
         ******************************************************************/
        
        if ( this.getTextObject().isInGrid() )
        {
            this.writeGridSize( ec, bw );
        }

        // The text record is closed before the borders, so the border records stand apart from it.
        bw.endRecord();
        
        if( noGap )
        {
            BorderRenderer borders = new BorderRenderer( text );
            borders.render( ec, bw, EncapsulationMode.NORMAL, firstLine, lineCount );

            writeBandEnd( bw, bandLength );
        }
    }
    
    private void writeBandEnd( ITslvOutputRecordArchive bw, int bandLength ) throws ArchiveException
    {
        // The end header type follows grid membership, as the start header does.
        if ( this.getTextObject().isInGrid() || ( this.getTextObject().isInGridCell() ) )
        {
            bw.startRecord( 60, bandLength, 0 );
        }
        else
        {
            bw.startRecord( 50, bandLength, 0 );
        }
        bw.endRecord();
    }

    private void writeBandStart( ITslvOutputRecordArchive bw, boolean noGap , int bandLength  ) throws ArchiveException
    {
        if ( this.getTextObject().isInGrid() || ( this.getTextObject().isInGridCell() ) )
        {
            if ( noGap )
            {
                bw.startRecord( 59, bandLength, 2 );
            }
            else
            {
                bw.startRecord( 61, bandLength, 2 );
            }
        }
        else
        {
            if ( noGap )
            {
                bw.startRecord( 49, bandLength, 2 );
            }
            else
            {
                bw.startRecord( 51, bandLength, 2 );
            }
            
        }
    }


    private void writeGridPosition(EncapsulationInfo ec,ITslvOutputRecordArchive bw)
                throws ArchiveException
    {
        CrystalAssert.checkWithMessage( this.getTextObject().isInGrid() || ( this.getTextObject().isInGridCell() ) , "Text objet not in grid" );
        
        IntPair gridPos = ec.getGridCell();
                   
        // The position is written as two shorts. writeGridSize writes the same pair as two ints.
        bw.storeInt16s( gridPos.getFirst() );
        bw.storeInt16s( gridPos.getSecond() );
    }
    
    private void writeGridSize( EncapsulationInfo ec, ITslvOutputRecordArchive bw ) throws ArchiveException
    {
        CrystalAssert.checkWithMessage( this.getTextObject().isInGrid() , "Text objet not in grid" );
        
        IntPair gridSize = ec.getGridCell();
        
        bw.storeInt32( gridSize.getFirst() );
        bw.storeInt32( gridSize.getSecond() );
    }
    
    /**
     * Renders the borders around all lines of the text.
     */
    public void renderFooter( EncapsulationInfo ec, ITslvOutputRecordArchive writer ) throws EncapsulationException, ArchiveException
    {
        ParagraphLayoutResult paragraphRenderer = this.getTextLayout();
        
        BorderRenderer borders = new BorderRenderer( paragraphRenderer );
        
        // The footer draws borders for every line, from 0 over the total height.
        borders.render( ec, writer, EncapsulationMode.NORMAL, 0, paragraphRenderer.getTotalHeight() );
        
    }
    
    /**
     * Returns the paragraphs to render. Paragraph lists with embedded fields
     * are expanded into a new <code>ParagraphList</code>.
     */
    @Override
    protected TextDefinition createTextBlock( ChangeContext context ) throws FormatException
    {
        TextDefinition original = this.getTextObject().getSections();
        // Only lists with a flagged paragraph are expanded. Others are returned from the
        // definition as they are.
        if (original.hasFlaggedParagraph())
        {
            return expandEmbeddedFields(original, this.getTextObject().isCanGrow(), context);
        }
        else
        {
            return this.getTextObject().getSections();
        }
        
    }
    
    /**
     * Returns <code>true</code> if the field linked to <code>ro</code> is a
     * special field of type <code>hPageNumber</code>.
     *
     * @param ro
     *        The field to be inspected.
     *
     * @return
     *        <code>true</code> if <code>ro</code> is a page number field, <code>false</code> otherwise.
     */
    private static boolean hasOuterBorder( ReportObjectDefinition ro )
    {
        FieldDefinition2 field = ro.getLinkedObject();
        // Any field that is not a database field yields false. All other fields are cast to
        // SpecialVarField.
        if( !field.isDatabase() )
        {
            return false;
        }
        
        SpecialVarField specialVarField = (SpecialVarField) field;
        if( specialVarField.getSpecialVarType() == SpecialVarType.hPageNumber )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Fills the paragraphs of <code>rawText</code> into a
     * <code>TextFormatStack</code>, replacing embedded fields by their
     * formatted values, and returns the detached result.
     *
     * @param rawText
     *        A <code>ParagraphList</code> which contains
     *        at least one embedded field.
     * @param isMultiLine
     *        Whether paragraphs with embedded fields are closed.
     * @param context
     *        The change context used to obtain field values.
     * @return
     *        The <code>ParagraphList</code> produced from <code>rawText</code>.
     * @throws FormatException
     */
    protected TextDefinition expandEmbeddedFields(TextDefinition rawText, boolean isMultiLine, ChangeContext context) throws FormatException
    {
        CrystalAssert.checkWithMessage(rawText.hasFlaggedParagraph(), "Failed Assert: originalDefinition.hasEmbeddedFields ()" );
        TextDefinitionBuilder paraStack = new TextDefinitionBuilder();
        
        final int paraCount = rawText.getParagraphCount();
        for(int paraIndex = 0; paraIndex < paraCount; ++paraIndex)
        {
            boolean hasFields = false;
            final Paragraph para = rawText.getParagraph(paraIndex);
            // The paragraph format is pushed before its elements, so fragments and fields inherit
            // it.
            paraStack.appendParagraph(para);
            
            int elemCount = para.getElementCount();
            for(int elemIndex = 0; elemIndex < elemCount; ++elemIndex)
            {
                ParagraphElement elem = para.getElement(elemIndex);
                if (elem instanceof TextFragment)
                {
                    TextFragment tf = (TextFragment) elem;
                    paraStack.addFormatStyle(tf);
                }
                else
                {
                    hasFields = true;
                    // Every non-fragment element must be a report object definition.
                    CrystalAssert.check(elem instanceof ReportObjectDefinition );
                    
                    boolean addBorderLines = hasOuterBorder( (ReportObjectDefinition) elem );
                    if ( addBorderLines )
                    {
                        // The field's text is bracketed by tagged start (1) and end (2) entries.
                        TagElement frameStart = new TagElement( 1, elem );
                        paraStack.appendTagElement( frameStart );
                    }
                    
                    appendFieldText( (ReportObjectDefinition) elem, paraStack, context );
                    
                    if ( addBorderLines )
                    {
                        TagElement frameEnd = new TagElement( 2, elem );
                        paraStack.appendTagElement( frameEnd );
                    }
                }
            }
            // Only paragraphs that held a field are closed, and only for multi-line text. The last
            // paragraph stays open when the stack holds a single entry.
            if ( hasFields && isMultiLine )
            {
                
                /* Close the paragraph unless it is the last one and holds
                 * a single entry.
                 */
                if ( ( paraIndex != paraCount-1 ) || ( paraStack.getParagraphCount() > 1 ) )
                {
                    paraStack.closeFormat();
                }
            }
        }
        
        // The expanded list is detached from the stack and returned.
        return paraStack.detachFormats();
    }
    
    private void appendFieldText(ReportObjectDefinition element, TextDefinitionBuilder paraStack, ChangeContext context) throws FormatException
    {
        ValueType defaultFormat = element.getLinkedObject().getDefaultFormat();
        FontColourProperties props = element.getObjectProperties();
        FormatSettings fs = element.getFormatSettings();

        // the change context may hold a modified value for this field
        Value vh;
        try {
        	vh = context.getModifiedValue(element.getLinkedObject());
        	// Properties and settings are resolved against the context only when a modified value
        	// exists.
        	if (vh != null) {
    			props = props.resolveProperties(context);
    			fs = fs.resolveSettings(context);
        	}
        }
        catch (ChangeException e) {
        	ExceptionLogger.log(e);
        	// A ChangeException is logged, then rethrown wrapped as a FormatException.
        	throw new FormatException(e);
        }
        if (vh == null)
        {
            // Without a value, an empty entry still carries the field's properties and text
            // format.
            paraStack.addFormatEntry("", props, element.getTextFormat(), false );
        }
        else
        {
            // The locale comes from the document, which is cast to FieldCollection.
            Locale      locale  = ((IReportDefinition)this.getTextObject().getDocument()).getLocale();

            ValueFormatter vf = ValueFormatter.create( vh, defaultFormat, fs, this.objectProperties, locale, true );

            // If no value formatter can be created, the field contributes an empty string.
            String  text = "";
            
            if ( vf != null )
            {
                text = vf.buildFullString();
            }
            
            ExtraSettings hf = fs.getExtraSettings();
            
            paraStack.addFormatEntryWithContext(text,props,element.getTextFormat(), false, this.getTextObject().getDocument(), hf.getSettingValue());
        }        
    }
    
    public TextObject2 getTextObject()
    {
        return (TextObject2) this.getDefinition();
    }
    

    /**
     * Returns the maximum number of lines of the text object.
     */
    @Override
    int getTextTop()
    {
        // The maximum line count of the text object.
        return getTextObject().getMaxLines();
    }
    
    
}

/*
 * Writes one formatted-content text element into an RTFDocument. processElement or writeText sends
 * a tab element as a document tab. For a text run, it first applies the element's font, colour and
 * direction to the document's text format state and then writes the run. The colour chosen from
 * setDefaultColor and setOverrideColor becomes the effective colour, which applyCharacterFormat
 * compares with the font colour to decide whether to invert it.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.jalrolor.reports.common.Twip;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.TextElementType;

import java.awt.Color;
import java.io.IOException;

public class RTFTextElementProcessor {
    private RTFDocument document;
    private IFCMTextElement element;
    private Color defaultColor;
    private Color overrideColor;
    /**
     * Set only by writeText when a non-empty run is written; formatElement reuses whatever value
     * is left from the last run.
     */
    private Color effectiveColor;
    private static final int boldWeight = 700;

    public RTFTextElementProcessor(RTFDocument theDocument) {
        this.document = theDocument;
        this.element = null;
        this.defaultColor = null;
        this.overrideColor = null;
        this.effectiveColor = null;
    }

    public final void setElement(IFCMTextElement newElement) {
        this.element = newElement;
    }

    public final void setDefaultColor(Color theColor) {
        this.defaultColor = theColor;
    }

    public final void setOverrideColor(Color theColor) {
        this.overrideColor = theColor;
    }

    public final Color getEffectiveColor() {
        return this.effectiveColor;
    }

    public void processElement(IFCMTextElement currentTextElement, boolean trimOverlappedText) throws IOException {
        this.element = currentTextElement;
        this.writeText(trimOverlappedText);
    }

    public void writeText(boolean trimOverlappedText) throws IOException {
        if (null == this.element) {
            // A null element fails the assertion and writes nothing.
            CrystalAssert.ASSERT(false);
        } else if (TextElementType.tab == this.element.getTextElementType()) {
            this.document.writeTab();
        } else {
            String runText = this.element.getTextRun();
            if (trimOverlappedText && null != runText) {
                // Keeps only the visible characters, never more than the text length.
                runText = runText.substring(0, Math.min(this.element.getVisibleCharacterCount(), runText.length()));
            }

            // A null or empty run, including one trimmed to zero visible characters, writes no
            // formatting and no text, and leaves the effective colour as it was.
            if (null != runText && 0 != runText.length()) {
                this.updateEffectiveColor();
                this.applyCharacterFormat();
                this.document.writeText(runText);
            }
        }
    }

    private void updateEffectiveColor() {
        // The override wins when set; otherwise the default colour is used, which may be null.
        this.effectiveColor = null != this.overrideColor ? this.overrideColor : this.defaultColor;
    }

    public void formatElement(IFCMTextElement formatElement) throws IOException {
        this.element = formatElement;
        this.applyCharacterFormat();
    }

    private void applyCharacterFormat() throws IOException {
        RTFTextFormatState textFormatState = this.document.getTextFormat();
        // This local shadows the effectiveColor field, which is only read in the comparison below.
        Color effectiveColor = this.element.getFont().getFontColour();
        if (effectiveColor == null) {
            textFormatState.setForegroundColour(RTFDefaults.defaultForeground);
        } else {
            // invert a font colour that would not stand out against the background
            if (null == this.effectiveColor && effectiveColor.equals(Color.white) || effectiveColor.equals(this.effectiveColor)) {
                // The test groups as (no effective colour and a white font) or (font colour equals
                // the effective colour). Inverting flips each RGB bit and the mask drops alpha:
                // white 0xFFFFFF becomes black 0x000000, and red 0xFF0000 becomes 0x00FFFF.
                int rgbValue = effectiveColor.getRGB();
                int rgbInvert = ~rgbValue;
                rgbInvert &= 16777215;
                effectiveColor = new Color(rgbInvert);
            }

            textFormatState.setForegroundColour(effectiveColor);
        }

        textFormatState.setRtl(this.element.isRTLReadingOrder());
        textFormatState.setCharacterSpacing(this.element.getCharacterSpacing());
        IFCMFontInfo fontInfo = this.element.getFont();
        // The low four bits of pitch-and-family give the family code and the high four bits,
        // shifted down, give the pitch; 0x22 gives family 2 and pitch 2.
        textFormatState.setFont(fontInfo.getFontName(), RTFFont.RTFFontFamily.fromCode(fontInfo.getPitchAndFamily() & 15), fontInfo.getCharSet(), (fontInfo.getPitchAndFamily() & 240) >> 4);
        // Font size arrives in twips and is set in points.
        textFormatState.setFontSize((float)Twip.TwipsToPoints(fontInfo.getFontSize()));
        // Bold is set when the font is flagged bold or its weight is 700 or more, so weight 700
        // with the flag off still gives bold.
        if (fontInfo.isBold()) {
            textFormatState.setBold(true);
        } else if (fontInfo.getWeight() >= 700L) {
            textFormatState.setBold(true);
        } else {
            textFormatState.setBold(false);
        }

        textFormatState.setItalic(fontInfo.isItalic());
        textFormatState.setUnderline(fontInfo.isUnderlined());
        textFormatState.setStrike(fontInfo.isStruckOut());
    }
}

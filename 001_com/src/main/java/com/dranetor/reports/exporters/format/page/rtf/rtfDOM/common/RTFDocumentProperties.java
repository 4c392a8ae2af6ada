package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import java.io.IOException;

/**
 * Writes the document-wide defaults as a single line of control words. Every value is written as
 * it is, with no range check.
 */
public class RTFDocumentProperties implements RTFDocumentPart {
    private int language = 1033;
    private int asianLanguage = 1033;
    private int ansiCodePage = 1252;
    /**
     * With the default of 0, the output is "\deftab0".
     */
    private int defaultTabWidth = 0;

    public RTFDocumentProperties() {

    }

    /**
     * Sets the default lcid language code.
     */
    public final void setLanguage(int language) {
        this.language = language;
    }

    /**
     * Sets the default lcid language code for East Asian text.
     */
    public final void setAsianLanguage(int asianLanguage) {
        this.asianLanguage = asianLanguage;
    }

    /**
     * Sets the ANSI code page.
     */
    public final void setAnsiCodePage(int ansiCodePage) {
        this.ansiCodePage = ansiCodePage;
    }

    /**
     *  Sets the default tab width, in twips.
     */
    public final void setDefaultTabWidth(int defaultTabWidth) {
        this.defaultTabWidth = defaultTabWidth;
    }

    /**
     * Gets the default lcid language code.
     */
    public final int getLanguage() {
        return this.language;
    }

    /**
     * Gets the default lcid language code for East Asian text.
     */
    public final int getAsianLanguage() {
        return this.asianLanguage;
    }

    /**
     * Gets the ANSI code page.
     */
    public final int getAnsiCodePage() {
        return this.ansiCodePage;
    }

    /**
     *  Gets the default tab width, in twips.
     */
    public final int getDefaultTabWidth() {
        return this.defaultTabWidth;
    }

    @Override
    public String getKeywords() {
        return null;
    }

    /**
     * \deflang     If there is no RTF control word specifying the language,
     * then characters will be marked as this language.
     * \deflangfe   Default language for East Asian text.
     * \ansicpg     Specifies the "default" character set.
     * \deftab      Sets the default tab width, in twips.
     */
    @Override
    public void writeTo(IRTFWriter writer) throws IOException {
        // With the defaults, this produces "\deflang1033\deflangfe1033\ansicpg1252\deftab0"
        // followed by CRLF.
        StringBuilder parms = new StringBuilder();

        parms.append("\\deflang");
        parms.append(this.language);
        parms.append("\\deflangfe");
        parms.append(this.asianLanguage);
        parms.append("\\ansicpg");
        parms.append(this.ansiCodePage);
        parms.append("\\deftab");
        parms.append(this.defaultTabWidth);
        parms.append("\r\n");

        // Written as one control word, so a space is left pending after the line break.
        writer.writeControlWord(parms.toString());
    }
}

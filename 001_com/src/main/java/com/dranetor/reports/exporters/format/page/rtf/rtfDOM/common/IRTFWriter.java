package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import java.io.IOException;

/**
 * Writes RTF while tracking brace nesting and whether a space must separate a control word from
 * the text that follows it.
 */
public interface IRTFWriter
{
    /**
     * Writes an opening brace and increases the group depth.
     */
    void openGroup() throws IOException;

    /**
     * Writes a closing brace and decreases the group depth.
     */
    void closeGroup() throws IOException;

    /**
     * Writes an opening brace followed by the given text, e.g.
     *          {@code openGroupWithText("\\colortbl")}
     */
    void openGroupWithText(String openGroupText) throws IOException;

    /**
     * Writes a pending space, the given text and a closing brace.
     */
    void closeGroupWithText(String closeGroupText) throws IOException;

    /*
     *  openGroupWithControlWord marks a space as pending after the control
     *  word, and closeGroupWithText writes it before its text.  Note that you must
     *  be a little aware of RTF rules regarding spaces:
     *
     *  --- a space is required if the next char (if next isn't a space):
     *              a-zA-Z_.#?-~*
     *         since these are used by control words
     *
     *  --- a non-breaking space \~ is required if the next char:
     *              \~{} -  <lf/cr>
     *
     *  --- there's a special kludge for [-0-9], e.g.
     *             {\\tx-10} due to negative numbers => {\\tx-10 }
     */
    void openGroupWithControlWord(String openGroupWithControlWordText) throws IOException;

    /**
     * Counterpart of openGroupWithControlWord; a pending space is written before the text, as in
     * closeGroupWithText.
     */
    void closeGroupWithControlWord(String closeGroupWithControlWordText) throws IOException;

    /**
     * Counts groups opened through this writer and not yet closed. Braces passed inside text or
     * control words are not counted.
     */
    int getGroupDepth();

    /**
     * Writes the text as it is: no escaping and no pending space before it.
     */
    void write(String text) throws IOException;

    /**
     * Writes the control word and marks a space as pending. The word itself must include the backslash.
     */
    void writeControlWord(String controlword) throws IOException;

    /**
     * Writes plain text as is, preceded by a pending space.
     */
    void writeText(String text) throws IOException;

    /**
     * Writes the chars as is, preceded by a pending space; no space is
     *         appended after them.
     */
    void writeChars(char[] chars, int offset, int length) throws IOException;

    /**
     * Writes the escaped text, preceded by a pending space.
     */
    void writeEscaped(String escaped,
                    boolean removeNewLines,
                    boolean escapeSpaces) throws IOException;
}

/*
 * Holds optional title, author, subject, company and comment strings and writes them as an RTF
 * \info group. writeTo writes nothing when all five are null. Otherwise it wraps each non-null
 * field in its own group with its escaped text, then adds a \creatim group stamped with the
 * current local time.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import java.io.IOException;
import java.util.Calendar;

public class RTFDocumentInfo implements RTFDocumentPart {
    private String title = null;
    private String author = null;
    private String subject = null;
    private String company = null;
    private String comment = null;

    public RTFDocumentInfo() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getCompany() {
        return this.company;
    }

    public String getComment() {
        return this.comment;
    }

    @Override
    public String getKeywords() {
        return null;
    }

    /**
     * Writes title, author, subject, company, comment, start date (=now),
     * with their respective control words and white space.
     */
    @Override
    public void writeTo(IRTFWriter writer) throws IOException {
        // The check covers only the five text fields, so the creation time is written only
        // alongside at least one of them.
        if ((null == title) &&
                (null == author) && (null == subject) &&
                (null == company) && (null == comment)) {
            return;
        }

        // The enclosing braces are written as control words rather than through openGroup and
        // closeGroup, so they leave the writer's group depth unchanged; the final "}\r\n" closes
        // this one.
        writer.writeControlWord("{\\info");

        if (null != title) {
            writer.openGroup();
            // The control word leaves a space pending, which writeEscaped emits, giving e.g.
            // "{\title Q1}".
            writer.writeControlWord("\\title");
            // With both flags false, newlines become \line and spaces stay plain spaces.
            writer.writeEscaped(title, false, false);
            writer.closeGroup();
        }

        if (null != author) {
            writer.openGroup();
            writer.writeControlWord("\\author");
            writer.writeEscaped(author, false, false);
            writer.closeGroup();
        }

        if (null != subject) {
            writer.openGroup();
            writer.writeControlWord("\\subject");
            writer.writeEscaped(subject, false, false);
            writer.closeGroup();
        }

        if (null != company) {
            writer.openGroup();
            writer.writeControlWord("\\company");
            writer.writeEscaped(company, false, false);
            writer.closeGroup();
        }

        if (null != comment) {
            writer.openGroup();
            writer.writeControlWord("\\comment");
            writer.writeEscaped(comment, false, false);
            writer.closeGroup();
        }

        Calendar now = Calendar.getInstance();
        // The \creatim word leaves a space pending, but the following writeControlWord calls never
        // emit it, so the fields follow it directly.
        writer.openGroupWithControlWord("\\creatim");
        writer.writeControlWord("\\yr" + now.get(Calendar.YEAR));
        // Calendar months are 0-based, RTF months are 1-based
        writer.writeControlWord("\\mo" + (now.get(Calendar.MONTH) + 1));
        writer.writeControlWord("\\dy" + now.get(Calendar.DATE));
        // HOUR_OF_DAY ranges from 0 to 23, so 3 in the afternoon is written as "\hr15".
        writer.writeControlWord("\\hr" + now.get(Calendar.HOUR_OF_DAY));
        writer.writeControlWord("\\min" + now.get(Calendar.MINUTE));
        writer.closeGroup();

        // Closes the \info brace written above.
        writer.writeControlWord("}\r\n");
    }
}

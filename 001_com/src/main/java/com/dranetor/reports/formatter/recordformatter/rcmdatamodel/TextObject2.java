/*
 * Wraps a formatted report object as a text object. Its content adapter is chosen from the
 * formatted object's runtime type and built once, on first request. isSimpleContent and
 * getSimpleContent both go through getFormattedContent, so either call triggers that choice and
 * can throw CrystalException from it.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedFieldStringProperties;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;

class TextObject2 extends RCMContentBase implements IRCMTextObject {
    private FormattedReportObject formattedObject;
    /**
     * Null until getFormattedContent first runs, then reused for every later call.
     */
    private RCMAbstractFormattedTextObject formattedContent;

    TextObject2(RCMContext section, FormattedReportObject formattedObject) {
        super(section);
        this.formattedObject = formattedObject;
        this.formattedContent = null;
    }

    @Override
    protected IFormattedObject getFormattedObject() {
        return this.formattedObject;
    }

    public boolean isSimpleContent() throws CrystalException {
        return this.getFormattedContent().isSimpleContent();
    }

    /**
     * Text objects and on-demand subreport objects are checked first and handled as textual
     * objects with TextualContent. Only other objects that implement
     * IFormattedFieldStringProperties get FormattedTextContent, so an object matching both tests
     * takes the first path.
     */
    public IRCMFormattedTextContent getFormattedContent() throws CrystalException {
        if (this.formattedContent == null) {
            if (!(this.formattedObject instanceof FormattedTextObject) && !(this.formattedObject instanceof FormattedOnDemandSubreportObject)) {
                if (this.formattedObject instanceof IFormattedFieldStringProperties) {
                    this.formattedContent = new FormattedTextContent(this.getSection(), (IFormattedFieldStringProperties)this.formattedObject);
                }
            } else {
                this.formattedContent = new TextualContent(this.getSection(), (AbstractFormattedTextualObject)this.formattedObject);
            }

            // States the precondition that the wrapped object is of one of these two kinds.
            assert this.formattedContent != null;
        }

        return this.formattedContent;
    }

    public IRCMSimpleTextContent getSimpleContent() throws CrystalException {
        return this.getFormattedContent().getSimpleContent();
    }
}

/*
 * Models a text-bearing formatted report object and hands out its text content. On first request
 * the content wrapper is chosen by the formatted object's type. Text objects and on-demand
 * subreport objects get RCMTextualContent, and other objects exposing field string properties get
 * FormattedTextContent. The wrapper is cached, and isSimpleContent and getSimpleContent both
 * delegate to that same instance.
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

class RCMTextObject extends RCMFormattedBase implements IRCMTextObject
{

    /**
    * {@link FormattedReportObject} that contains the text
    */
    private FormattedReportObject formattedReportObject;

    /**
    * Formatted text content
    */
    private RCMAbstractFormattedTextObject formattedContent;

    RCMTextObject(RCMObjectContext objectContext,
             FormattedReportObject formattedObject)
    {
        super(objectContext);
        this.formattedReportObject = formattedObject;
        this.formattedContent = null;
    }

    protected IFormattedObject getFormattedObject()
    {
        return formattedReportObject;
    }

    /**
    * This method checks whether there is any simple or formatted text inside the object
    *
    * @return    boolean      <code>true</code> if there is only simple text inside the object
    * @throws CrystalException
    */

    public boolean isSimpleContent() throws CrystalException
    {
        return getFormattedContent().isSimpleContent();
    }

    /**
    * Gets formatted content contained inside the text object.
    *
    * @return <code>IRCMFormattedTextContent</code>
    * @throws CrystalException
    */
    public IRCMFormattedTextContent getFormattedContent() throws CrystalException

    {
        // lazy instantiation of formatted content
        if(formattedContent == null)
        {
            // Order matters: the textual types are tested first, so they take this branch even if
            // they also implement IFormattedFieldStringProperties.
            if( formattedReportObject instanceof FormattedTextObject ||
                formattedReportObject instanceof FormattedOnDemandSubreportObject)
            {
                formattedContent = new RCMTextualContent(getSection(), (AbstractFormattedTextualObject)formattedReportObject);
            }
            else if(formattedReportObject instanceof IFormattedFieldStringProperties)
            {
                formattedContent = new FormattedTextContent(getSection(), (IFormattedFieldStringProperties)formattedReportObject);
            }

            // Any other object type leaves the content null. With assertions enabled this fails
            // here; otherwise null is returned, and isSimpleContent and getSimpleContent then
            // throw NullPointerException.
            assert formattedContent != null;
        }

        return formattedContent;

    }

    public IRCMSimpleTextContent getSimpleContent() throws CrystalException
    {
        return getFormattedContent().getSimpleContent();
    }

}

package com.torvevia.reports.reportconverter;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for report converters.
 */
public abstract class AbstractReportConverter<T>
{
    /**
     * Both are fixed at construction and read directly by subclasses; only the message list
     * changes afterwards.
     */
    protected final T subject;
    protected final ReportDocument reportDocument;
    private final List<Message> messages;

    protected AbstractReportConverter(final T subject, final ReportDocument reportDocument)
    {
        this.subject = subject;
        this.reportDocument = reportDocument;
        // The list starts empty, so isLastSuccessful and isExactlySuccessful both return false
        // until a subclass adds a message.
        this.messages = new ArrayList<>();
    }

    /**
     *
     * @throws UnsupportedOperationException
     *  If the class does not support this operation. By default, this exception
     *  will be thrown.
     */
    public void convertToNew() throws SaveLoadException
    {
        // By default this refuses the conversion; a subclass that supports old-to-new conversion
        // overrides it.
        throw new UnsupportedOperationException("This converter does not support old-to-new conversion");
    }

    /**
     *
     * @throws UnsupportedOperationException
     *  If the class does not support this operation. By default, this exception
     *  will be thrown.
     */
    public void convertToOld()
    {
        throw new UnsupportedOperationException("This converter does not support new-to-old conversion");
    }

    public T getSubject()
    {
        return this.subject;
    }

    /**
     * Gets the ReportDocument which the converter is attempting to be used in conjunction with.
     *
     * @return
     *  The ReportDocument which will be used later.
     */
    public ReportDocument getReportDocument()
    {
        return this.reportDocument;
    }

    /**
     *
     * @return
     *  True if the last message has type SUCCESS; false otherwise.
     */
    public boolean isLastSuccessful()
    {
        final int size = this.messages.size();
        // An empty list gives false rather than an index error. Because addMessage appends, size-1
        // is the most recent message.
        return (size > 0) && (this.messages.get(size-1).getType() == Message.Type.SUCCESS);
    }

    /**
     *
     * @return
     *  True if the number of messages is 1, and the only message has a type
     *  of SUCCESS.
     */
    public boolean isExactlySuccessful()
    {
        // A second message of any type makes this false, even another SUCCESS.
        return (this.messages.size() == 1) && (this.messages.get(0).getType() == Message.Type.SUCCESS);
    }

    protected void clearMessages()
    {
        this.messages.clear();
    }

    protected void addMessage(final Message message)
    {
        this.messages.add(message);
    }

    public List<Message> getMessages()
    {
        // Callers get a read-only view, which still reflects later addMessage and clearMessages
        // calls.
        return Collections.unmodifiableList(this.messages);
    }
}

package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * Label, help text, footer, kind and direction of a field.
 */
public class ReportFieldFormat implements Cloneable
{
    protected String label; //the label
    protected String helpText; //a short helptext
    protected String footer; //a footer
    protected ToggleState kind;
    protected ObjectKind2 direction;
    protected com.jalrolor.reports.reportdefinition.ReportObject owner;

    /**
     * Constructor.
     */
    public ReportFieldFormat()
    {
        // The fields start non-null because equals and hashCode dereference all five without null
        // checks. A setter given null makes those calls throw NullPointerException.
        this.label = "";
        this.helpText = "";
        this.footer = "";
        this.kind = ToggleState.ON;
        this.direction = ObjectKind2.FIVE;
        owner = null;
    }

    /**
     * Clones this object.
     */
    public Object clone () throws CloneNotSupportedException
    {
        // A shallow copy: every field, owner included, refers to the same objects as the source.
        return super.clone();
    }

    /**
     * Gets the field label.
     */
    String getLabel ()
    {
        return this.label;
    }

    /**
     * Sets the field label.
     */
    void setLabel (final String label)
    {
        this.label = label;
    }

    /**
     * Get the field help text.
     */
    String getHelpText ()
    {
        return this.helpText;
    }

    /**
     * Sets the field help text.
     */
    void setHelpText (final String helpText)
    {
        this.helpText = helpText;
    }

    /**
     * Get the field footer.
     */
    String getFooter ()
    {
        return this.footer;
    }

    /**
     * Sets the field footer.
     */
    void setFooter (final String footer)
    {
        this.footer = footer;
    }

    /**
     * @return the field kind
     */
    ToggleState getKind () {
        return this.kind;
    }

    /**
     * Set the kind
     * @param kind
     */
    void setKind (final ToggleState kind)
    {
        this.kind = kind;
    }

    /**
     * Return the field direction.
     */
    ObjectKind2 getDirection ()
    {
        return this.direction;
    }

    /**
     * Sets the field direction.
     */
    void setDirection (final ObjectKind2 direction)
    {
        this.direction = direction;
    }

    /**
     * Returns the owner.
     */
    com.jalrolor.reports.reportdefinition.ReportObject getOwner ()
    {
        return owner;
    }

    /**
     * Sets the owner.
     */
    void setOwner (final com.jalrolor.reports.reportdefinition.ReportObject owner)
    {
        this.owner = owner;
    }

    /**
     * Compares this object to another for equality.
     */
    public boolean equals (final Object obj)
    {
        // Exact class comparison, so a subclass instance never equals a ReportFieldFormat. owner
        // is not compared.
        if (obj == null || getClass() != obj.getClass ()) return false;

        final ReportFieldFormat fieldFormat = (ReportFieldFormat) obj;

        return (this.kind == fieldFormat.kind && this.direction == fieldFormat.direction && this.label.equals (fieldFormat.label) && this.helpText.equals (fieldFormat.helpText) && this.footer.equals (fieldFormat.footer));
    }

    public int hashCode ()
    {
        // Uses the same five fields as equals, so equal formats hash alike; owner is left out of
        // both.
        int ans = 103;
        ans = 307 * ans + this.kind.hashCode();
        ans = 307 * ans + this.direction.hashCode();
        ans = 307 * ans + this.label.hashCode();
        ans = 307 * ans + this.helpText.hashCode();
        ans = 307 * ans + this.footer.hashCode();
        return ans;
    }

    /**
     * @param writer
     * @throws ReportException
     * @throws ArchiveException
     */
    void write (final ITslvOutputRecordArchive writer)  throws ReportException, ArchiveException
    {
        // Written as label, kind, help text, footer, direction. readFields, writeFields and
        // readFrom must keep this order.
        writer.startRecord (339, 1792, 1);
        writer.storeString (this.label);
        writer.storeEnum (this.kind.getValue());
        writer.storeString (this.helpText);
        writer.storeString (this.footer);
        writer.storeEnum (this.direction.getValue());
        writer.endRecord ();
    }

    /**
     * Reads a field format record.
     *
     * @param reader is the input stream.
     * @throws ReportException
     */
    static ReportFieldFormat read(final ITslvInputRecordArchive reader)  throws ReportException, ArchiveException
    {
        final ReportFieldFormat field = new ReportFieldFormat();
        field.readFields(reader);
        return field;
    }

    /**
     * Reads the fields of a field format record.
     *
     * @param reader is the input stream.
     * @throws ReportException
     */
    void readFields (final ITslvInputRecordArchive reader)  throws ReportException, ArchiveException
    {
        reader.loadRecord (339, 1792, 101);

        this.label = reader.loadString();
        this.kind = ToggleState.fromValue (reader.loadEnum());
        this.helpText = reader.loadString();
        this.footer = reader.loadString();

        // the direction is only read if the record has more data
        if (reader.getNBytesLeftInRecord() > 0)
        {
            this.direction = ObjectKind2.fromValue (reader.loadEnum());
        }
        reader.skipRestOfRecord ();
    }

    /**
     * Saves the field state to an xml writer.
     *
     * @param writer
     * @throws ReportException
     * @throws ArchiveException
     */
    void writeFields (final ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        writer.storeString (this.label);
        writer.storeEnum (this.kind.getValue());
        writer.storeString (this.helpText);
        writer.storeString (this.footer);
        writer.storeEnum (this.direction.getValue ());
    }

    /**
     * Reads the field state from a report data reader.
     *
     * @param reader is the input stream.
     * @throws ReportException
     */
    void readFrom (final ITslvInputRecordArchive reader)  throws ReportException,     ArchiveException
    {
        this.label = reader.loadString();
        this.kind = ToggleState.fromValue (reader.loadEnum());
        this.helpText = reader.loadString();
        this.footer = reader.loadString();
        // Unlike readFields, the direction is always read here.
        this.direction = ObjectKind2.fromValue (reader.loadEnum());
    }
}

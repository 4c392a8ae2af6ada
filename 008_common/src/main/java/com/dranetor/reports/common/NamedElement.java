package com.dranetor.reports.common;

import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ByteWriter;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.ValueReader;

/**
 * The NamedElement is the base representation of all report objects that can be
 * identified by a name.  ReportElements may or may not be NamedElements.
 */

public abstract class NamedElement
        extends ReportElement
{
    protected Namespace owner = null;
    private String name = null;

    public NamedElement()
    {
        // NOOP
    }

    // Sanity check the name.
    public static boolean isValidIdentifier(String str)
    {
        // A valid name is a letter followed by letters, digits or underscores; null and "" are
        // rejected.
        if (str == null || str.length() == 0)
        {
            return false;
        }

        if (!isIdentifierStart(str.charAt(0)))
        {
            return false;
        }

        for (int i = 1; i < str.length(); i++)
        {
            if (!isIdentifierPart(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    public void initialize()
    {
        // Removes the element from its namespace; the name itself is kept.
        this.detach();
    }

    /**
     * @return the name of this element
     */
    public String getName()
    {
        if (name == null)
        {
            // The name is created lazily. If there is no prefix or namespace, it stays null.
            generateName();
        }
        return name;
    }

    /**
     * @param newName the name to give the element
     * @return true if this element was successfully renamed to newName
     */
    public boolean setName(String newName)
    {
        // if the element already has this same name then just return true
        if (this.nameEquals(newName))
        {
            return true;
        }
        if (isNameAvailable(newName))
        {
            // Removes the entry under the old name before the new one is stored; an element with
            // no name yet is not attached.
            if (name != null)
            {
                detach();
            }
            this.name = newName;
            // This adds the element to the default namespace, not to the current owner.
            return attach(null);
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares the name of this element with testName, ignoring case.
     * Two null names are equal.
     */
    public boolean nameEquals(String testName)
    {
        // if one is null, then the must both be null to be equal
        if ((this.name == null) || (testName == null))
        {
            return ((this.name == null) && (testName == null));
        }
        return this.name.equalsIgnoreCase(testName);
    }

    /**
     * Saves the name of this element.
     */
    public void save(ByteWriter byteWriter) throws CommonException, ReaderException, WriterException
    {
        byteWriter.writeString(this.getName());
    }

    /**
     * Reads the name of this element and renames the element to it.
     */
    public void load(ValueReader valueReader) throws CommonException, ReaderException
    {
        String searchableName = valueReader.readString();
        setName(searchableName);
    }

    public void save(ObjectWriter objectWriter) throws CommonException, ReaderException
    {
        objectWriter.writeString(this.getName());
    }

    // Contract: Read the properties of this class, need a Namespace to
    // add the ReportElement to.
    public void load(ByteReader byteReader, Namespace namespace)
            throws CommonException, ReaderException
    {
        // Sets the field directly and skips validation; an empty or null name is left unattached.
        name = byteReader.readString();
        if (name != null && name.length() > 0)
        {
            attach(namespace);
        }
    }

    /**
     * @return the prefix to use when generating names
     */
    protected abstract String namePrefix();

    /**
     * @return the index passed to the namespace when generating names, or 0
     *      to number them by a plain counter
     */
    protected abstract int firstIndex();

    /**
     * @return the namespace to place the element in
     */
    protected abstract Namespace defaultNamespace();

    protected void generateName()
    {
        String prefix = namePrefix();
        int index = firstIndex();
        Namespace ns = defaultNamespace();

        if (prefix == null || prefix.length() == 0 || ns == null)
        {
            return;
        }

        // With firstIndex 0 the candidates are prefix1, prefix2 and so on until one is not in the
        // namespace.
        int count = 0;

        // look for a free slot
        Object object;
        String newName;
        do
        {
            if (index == 0)
            {
                // if index was 0 then just use the counter as the index
                count++;
            }
            else
            {
                // ask the namespace for the next index
                count = ns.nextIndex(index);
            }
            newName = new StringBuffer().append(prefix).append(count).toString();
            // while the name exists in the namespace, try the next number
        }
        while ((object = ns.lookup(newName)) != null);

        name = newName;
        attach((Namespace) null);
    }

    protected boolean isNameAvailable(String newName)
    {
        if (!isValidIdentifier(newName))
        {
            return false;
        }

        Object o = this.defaultNamespace().lookup(newName);
        // The element's own current entry counts as available.
        return (o == null || o == this);
    }

    protected static boolean isIdentifierStart(char ch)
    {
        return Character.isLetter(ch);
    }

    protected static boolean isIdentifierPart(char ch)
    {
        if (Character.isLetterOrDigit(ch))
        {
            return true;
        }

        switch (ch)
        {
        case '_':
            return true;
        default:
            return false;
        }
    }

    /**
     * Adds this element to owner.  Uses the default namespace if owner is null.
     */
    protected boolean attach(Namespace owner)
    {
        // Adds to the given namespace; the owner field changes only if the add succeeds.
        if (owner == null)
        {
            owner = defaultNamespace();
        }
        if (owner.add(this))
        {
            this.owner = owner;
            return true;
        }
        else
        {
            return false;
        }
    }

    protected boolean detach()
    {
        if (owner != null)
        {
            return owner.remove(this);
        }
        return true;
    }

    public boolean clearName()
    {
        // The element is detached, and its name set to "" rather than null, so getName will not
        // generate a new one.
        if ((name != null) && (!name.equals("")))
        {
            detach();
            this.name = "";
        }
        return true;
    }
}

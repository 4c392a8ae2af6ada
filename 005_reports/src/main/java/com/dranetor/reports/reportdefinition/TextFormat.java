package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named set of field format elements that can be enabled, compared,
 * cloned and serialized.
 *
 * @see FieldFormatInfo
 */
public class TextFormat
    implements Cloneable
{
    /** The name of this set of formats */
    protected String            name = "";

    /**
     * Holds FieldFormatInfo items. Order matters to isSameElementList and to the written stream.
     */
    protected List elements = new ArrayList();

    /** If true, then this set of formats is enabled */
    protected boolean			enabled = false;

        /**
         * When true and the name is not empty, the complete set of all
         * formats is written.
         */
    protected boolean			modified = false;

    /**
     * Clones an object.
     *
     * @return a cloned object.
     * @throws CloneNotSupportedException if failed to clone the object.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies only references. The list is replaced below so the clone and the
        // original never share elements.
        TextFormat theClone = (TextFormat)super.clone();
        
        // deep-clone all fieldformatInfos
        theClone.elements = new ArrayList();
        
        Iterator it = elements.iterator();
        while(it.hasNext())
        {
            FieldFormatInfo aField = (FieldFormatInfo) it.next();
            theClone.elements.add(aField.clone());
        }
        
        return theClone;
    }
    
    /**
     * Compares enabled, name and the elements pairwise in order. The modified flag is not
     * compared.
     */
    boolean isSameElementList(TextFormat textformat)
    {
      if(textformat == null)
          return false;

      if(!(textformat instanceof TextFormat))
      {
          return false;
      }

      TextFormat textformat1 = (TextFormat)textformat;
      if(enabled == textformat1.enabled && name.equals(textformat1.name))
      {
          if(elements.size() != textformat1.elements.size())
          {
              return false;
          }
          for(int i = 0; i < elements.size(); i++)
          {
              if(!((FieldFormatInfo)elements.get(i)).equals((FieldFormatInfo)textformat1.elements.get(i)))
              {
                  return false;
              }
          }

      } else
      {
          return false;
      }
      return true;
    }

    /**
     * Returns true if this set of formats is enabled.
     * @return True if this set of formats is enabled.
     */
    boolean isEnabled() 
    { 
        return enabled; 
    }
    
    void setEnabled(boolean flag) 
    { 
        enabled = flag; 
    }

    void setModified(boolean b) 
    { 
        modified = b; 
    }

    /** Returns symbolic name of this object */
    String getName() 
    { 
        return name; 
    }
    
    void setName(String s) 
    { 
        name = s; 
    }

    /**
     * Return a list of all elements in format.
     */
    List getElements()
    {
        return this.elements;
    }

    /**
     * Add given list of elements to format. duplicates added.
     */
    void addElements(List lst) 
    {
        // Unlike putElement, this does not check descriptions, so two elements may end up with the
        // same description.
        this.elements.addAll(lst);
    }

    /** Return element for given index */
    FieldFormatInfo getElement(int index)
    {
        return (FieldFormatInfo)elements.get(index);
    }
    
    
    /**
     * Returns the first element whose description matches, or -1 if none does. The description
     * must not be null.
     */
    int indexOfElement(String description)
    {
        int retval = -1;
        for (int i = 0; i < elements.size(); i++)
        {
            FieldFormatInfo fieldformatinfo = (FieldFormatInfo)elements.get(i);
            if(description.equals(fieldformatinfo.getDescription()))
            {
                return i;
            }
        }
        return retval;
    }

    int getElementCount()
    {
        return elements.size();
    }

    // Set all values back to defaults, including the name and enabled.
    void reset()
    {
        // The modified flag is left unchanged.
        name = "";
        enabled = false;
        elements.clear();
    }    

    /**
     * Insert or update the given element. If an element with the same
     * description is already in the list and differs from the given one, it
     * is replaced; if there is none, the given element is added.
     *
     * @param info the element to add or replace with
     * @return true if list changed;
     */
    boolean putElement(FieldFormatInfo info)
    {
        // Descriptions act as keys. At most one element per description is kept this way.
        int index = indexOfElement(info.getDescription());
        if (index == -1)
        {
            // Add as unique item
            elements.add(info);
            return true;
        }
        else  if (!info.equals(elements.get(index)))
        {
            elements.set(index, info);
            return true;
        }
        // False means an equal element is already present. read() relies on this to reject
        // duplicates.
        return false;
    } // End of putElement method

    /**
     * Remove the element with the given item's description from the list.
     *
     * @param item the item to remove.
     * @return true if the element existed and removed; false otherwise
     */
    boolean removeElement(FieldFormatInfo item)
    {
        int index = indexOfElement(item.getDescription());
        if (index == -1)
        {
            return false;
        }
        
        elements.remove(index);
        return true;
    }

    void clearElements()
    {
        this.elements.clear();
    }

    /**
     * Resolves references to formulas used as the formatting controlling 
     * formula.
     *
     * @param archive the owning archive. 
     */
    void resolveFormulaRefs(ReportDocument archive)
    {
        // Scan for formulas here and resolve
        Iterator iter = this.elements.iterator();
        while (iter.hasNext())
        {
            FieldFormatInfo info = (FieldFormatInfo)iter.next();
            FlagValue val = info.getAlignment();
            // Only elements flagged ZERO_INSTANCE are resolved.
            if (val == FlagValue.ZERO_INSTANCE)
            {
                ReportObject2 formulaRef = findFormulaField(archive,
                    info.getFormula());
                if (formulaRef != null)
                {
                    info.setBorderInfo(formulaRef);
                }
                else
                {
                    // Can't find the formula.
                    info.setAlignment(FlagValue.ONE_INSTANCE);
                }
            }
        } // End of while statement
    } // End of resolveFormulaRefs method

    /**
     * Finds the named formula field object within the report's sections.
     * @param archive the document that contains the report object.
     * @param formulaName the formula name to search for (case sensitive);
     * @return the formula field object, or null if the formula could not
     * be found.
     */
    protected ReportObject2 findFormulaField(ReportDocument archive, String formulaName)
    {
        // Returns the first match, taking sections in order and then objects within each section.
        // The formula name must not be null.
        for (int x = 0, l = archive.getSectionCount(); x < l; ++x)
        {
            Section section = archive.getSection(x);
            for (int y = 0, m = section.getObjectCount(); y < m; ++y)
            {
                ReportObject2 obj = section.getObject(y);
                if (obj.isFieldObject())
                {
                    LayoutElement fieldObj = (LayoutElement)obj;
                    if (formulaName.equals(fieldObj.getFieldDefinition().getName()))
                    {
                        return fieldObj;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes this set of formats to a serialization stream.
     *
     * @param out a WriteStream in which to write object
     * @throws ReportException, ArchiveException If write fails for any reason.
     */
    void write(ITslvOutputRecordArchive out)
        throws ReportException, ArchiveException
    {
        // An empty record is written when there is no name or nothing was modified. read() detects
        // its zero length and leaves the fields as they are.
        if (name == null || name.length() == 0 || modified == false)
        {
            out.startRecord(337,
                     1792,
                     0);
            out.endRecord ();
            return;
        }
       
        out.startRecord(337,
                 1792,
                 2);
        out.storeString(name);
        // read() reads and discards this short, so both sides must keep it.
        out.storeInt16s(0);
        out.storeBoolean(enabled);
        // The count must equal the number of element records that follow, because read() takes
        // exactly this many.
        out.storeInt32(getElementCount());
        out.endRecord ();

        Iterator iter = elements.iterator();
        while (iter.hasNext())
        {
            FieldFormatInfo info = (FieldFormatInfo)iter.next();
            info.writeTo(out);
        }

        // Closing record; read() expects it right after the last element.
        out.startRecord(338,
                 1792,
                 0);
        out.endRecord ();
    }

    void read(ITslvInputRecordArchive in) 
        throws ReportException, ArchiveException
    {
        in.loadRecord(337,
                 1792,
                 101);

        // Early exit if the record is empty.
        if (in.getRecordLength() == 0)
        {
            in.skipRestOfRecord ();

            return;
        }
        this.name = in.loadString ();
        // A loaded set with a name counts as modified, so write() writes it back in full.
        if ((name != null) && (name.length() > 0))
        {
            this.modified = true;
        }

        in.loadInt16s ();

        this.enabled = in.loadBoolean ();

        int count = in.loadInt32 ();
        in.skipRestOfRecord ();
        for (int i = 0; i < count; ++i)
        {
            // An equal element repeated in the stream fails the load. An element with the same
            // description but different content silently replaces the earlier one.
            boolean changed = putElement(FieldFormatInfo.read(in));
            if (!changed)
            {
                // Stream contains duplicate Item.
                throw new ReportException(
                    ReportDefinitionResources.getFactory(),
                    "ErrorLoadingXmlTag");
            }
        }

        in.loadRecord(338,
                 1792,
                 101);
        in.skipRestOfRecord ();
    }
}

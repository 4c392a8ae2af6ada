package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.util.ArrayList;
import java.util.List;

/**
 * A Pdf array that holds in its entries both objects and references to
 * objects.
 */
public class PdfArray extends PdfObject
{
   /**
    * Wraps a PdfObject with a flag: a reference entry is written with writeReference, and a direct
    * one is written in full with writeContent.
    */
   class Element
   {
      private PdfObject value;
      private boolean reference;

      public Element(PdfObject value, boolean reference)
      {
         super();
         this.value = value;
         this.reference = reference;
      }

      PdfObject getValue()
      {
         return value;
      }

      boolean isReference()
      {
         return reference;
      }
   }

   /**
    * Entries are mixed: Element wrappers, boxed numbers, other raw objects added by addRaw, and
    * nulls. writeContent and get dispatch on the runtime type.
    */
   private List<Object> elements;

   private static final int ITEMS_PER_LINE = 10;

   /**
    * Construct a Pdf Array with an initial capacity of 5.
    * The array will grow as needed.
    */
   public PdfArray()
   {
      super();
      this.elements = new ArrayList<Object>(5);
   }

   /**
    * Construct a Pdf Array with a given capacity.
    * The array will grow as needed, however it will
    * not need to resize itself if the initially.
    * specified capacity is maintained.
    * @param capacity the wanted capacity of the array.
    */
   public PdfArray(int capacity)
   {
      super();
      this.elements = new ArrayList<Object>(capacity);
   }

   /**
    * Construct array and add the values in the input array.
    * @param array the array with values
    */
   public PdfArray(int[] array)
   {
      super();

      // A null input array gives an empty PdfArray with capacity 5.
      int capacity = 5;
      if (null != array)
      {
         capacity = array.length;
      }

      this.elements = new ArrayList<Object>(capacity);

      if (null != array)
      {
         for (int i = 0; i < array.length; i++)
         {
            elements.add(new Integer(array[i]));
         }
      }
   }

   /**
    * Construct array and add the values in the input array.
    * @param array the array with values
    */
   public PdfArray(float[] array)
   {
      super();

      int capacity = 5;
      if (null != array)
      {
         capacity = array.length;
      }

      this.elements = new ArrayList<Object>(capacity);

      if (null != array)
      {
         for (int i = 0; i < array.length; i++)
         {
            elements.add(new Float(array[i]));
         }
      }
   }

   /**
    * Construct array and add the values in the input array.
    * @param array the array with values
    */
   public PdfArray(double[] array)
   {
      super();

      int capacity = 5;
      if (null != array)
      {
         capacity = array.length;
      }

      this.elements = new ArrayList<Object>(capacity);

      if (null != array)
      {
         for (int i = 0; i < array.length; i++)
         {
            elements.add(new Double(array[i]));
         }
      }
   }



   /**
    * Construct array and add the values in the input array.
    * @param array the array with values
    */
   public PdfArray(long[] array)
   {
      super();

      int capacity = 5;
      if (null != array)
      {
         capacity = array.length;
      }

      this.elements = new ArrayList<Object>(capacity);

      if (null != array)
      {
         for (int i = 0; i < array.length; i++)
         {
            elements.add(new Long(array[i]));
         }
      }
   }


   /**
    * Construct array and add the values in the input array.
    * @param array the array with values
    */
   public PdfArray(short[] array)
   {
      super();

      int capacity = 5;
      if (null != array)
      {
         capacity = array.length;
      }

      this.elements = new ArrayList<Object>(capacity);

      if (null != array)
      {
         for (int i = 0; i < array.length; i++)
         {
            elements.add(new Short(array[i]));
         }
      }
   }


   /**
    * Make class garbage collection friendly
    */
   @Override
   void release()
   {
      if (null != elements)
      {
         elements.clear();
      }

      // After release the array is unusable; any method that touches elements throws
      // NullPointerException.
      elements = null;
   }

   /**
    * A Pdf array is always direct
    * @see com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfObject#isIndirect()
    */
   @Override
   public boolean isIndirect()
   {
      // Since this is never indirect, PdfDictionary.putChecked accepts a PdfArray as a nested
      // value.
      return false;
   }

   /**
    * Return the number of elements in the array
    * @return number of elements in the array
    */
   public int size()
   {
      return elements.size();
   }

   /**
    * Add a Pdf object to the direct objects in the array.
    * @param obj the Pdf object to add, not null
    * @return true if the object was successfully added to the array, false if params are invalid
    */
   public boolean addDirect(PdfObject obj)
   {
      if (null == obj)
      {
         return false;
      }

      // Direct: the object's full content is written inline in the array.
      return elements.add(new Element(obj, false));
   }

   /**
    * Add a Pdf object to the reference objects in the array.
    * @param obj the Pdf object to add, not null
    * @return true if the object was successfully added to the array, false if params are invalid
    */
   public boolean addReference(PdfObject obj)
   {
      if (null == obj)
      {
         return false;
      }
      return elements.add(new Element(obj, true));
   }

   /**
    * Add an int object to the direct objects in the array. This is a convenience method
    * equivalent to a call to addRaw.
    * @param num the int to add
    * @return true if the object was successfully added to the array
    * @see #addRaw(Object)
    */
   public boolean addInt(int num)
   {
      // Stored unboxed-wrapped, not as an Element, and written with toString.
      return elements.add(new Integer(num));
   }

   /**
    * Add an double object to the array. This is a convenience method
    * equivalent to a call to addRaw.
    * @param num the double to add
    * @return true if the object was successfully added to the array
    * @see #addRaw(Object)
    */
   public boolean addDouble(double num)
   {
      return elements.add(new Double(num));
   }

   /**
    * Add an object as is, without marking it as direct or reference.
    * @param value the object to add to the array
    * @return true if the object was successfully added to the array
    */
   public boolean addRaw(Object value)
   {
      return elements.add(value);
   }

   /**
    * Return the first index at which a particular object is found, otherwise return -1.
    *
    * @param _object the object to search for; a PdfObject is matched against the wrapped entries
    * @return the first index at which a particular object is found, otherwise -1.
    */
   public int indexOf(Object _object)
   {
      // if we're search for a PdfObject, first check the object contained in the element
      if (_object instanceof PdfObject)
      {
         // A PdfObject is compared with equals against the value inside each Element only. A
         // PdfObject added through addRaw is not an Element, so this branch never finds it.
         PdfObject obj = (PdfObject) _object;

         int size = elements.size();
         Object temp = null;
         for (int i = 0; i < size; i++)
         {
            temp = elements.get(i);
            if (null != temp)
            {
               if (temp instanceof Element)
               {
                  if (obj.equals(((Element) temp).getValue()))
                     return i;
               }
            }
         }

         return -1;
      }

      // fallback to default behavior
      return elements.indexOf(_object);
   }

   /**
    * Return a particular object at the specified index.
    * @param index the index at which the object is to be returned
    * @return an object at the specified index
    */
   Object get(int index)
   {
      // An out-of-range index throws IndexOutOfBoundsException from the list. Element wrappers are
      // unwrapped, so the direct/reference flag is not visible to callers.
      Object temp = elements.get(index);
      if (null == temp)
      {
         return null;
      }

      if (temp instanceof Element)
      {
         temp = ((Element)temp).getValue();
      }

      return temp;
   }

   /**
    * Replace the entry at the index with the given raw value.
    * @param index
    * @param value
    */
   void set(int index, Object value)
   {
      if (index >= 0 && elements.size() > index)
      {
         // Accepts any value, including null, which writeContent prints as null.
         elements.set(index, value);
      }
      else
      {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Replace the entry at the index with a reference to the given object.
    *
    * @param index
    * @param value
    */
   void setReference(int index, PdfObject value)
   {
      if (index >= 0 && elements.size() > index)
      {
         // A null value is stored as a raw null, not wrapped in an Element.
         if (null == value)
         {
            set(index, (Object) null);
            return;
         }

         elements.set(index, new Element(value, true));
      }
      else
      {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Replace the entry at the index with the given direct object.
    *
    * @param index
    * @param value
    */
   void setDirect(int index, PdfObject value)
   {
      if (index >= 0 && elements.size() > index)
      {
         if (null == value)
         {
            set(index, (Object) null);
            return;
         }

         elements.set(index, new Element(value, false));
      }
      else
      {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    *
    *
    * @param output
    * @param parent
    *
    * @throws PdfException
    *
    * @see com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfObject#writeContent(com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPrintStream, com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfObject)
    */
   @Override
   protected void writeContent(PdfPrintStream output, PdfObject parent) throws PdfException
   {

      // Three ints 1, 2, 3 are written as "[ 1 2 3 ] ". Each item is followed by a space.
      output.writeString("[ ");

      int itemsOnLine = 0;

      int size = this.elements.size();

      Object obj = null;
      PdfObject tempObj = null;
      for (int i = 0; i < size; i++)
      {
         obj = elements.get(i);
         if (null == obj)
         {
            output.writeString("null ");
         }
         else if (obj instanceof Element)
         {
            Element temp = (Element) obj;
            tempObj = temp.getValue();

            // The stream error state is checked before each wrapped element, but only once at the
            // end for raw values.
            if(output.hasError()) {
                throw new IllegalStateException();
            }
            if (temp.isReference())
            {
               tempObj.writeReference(output);
            }
            else
            {
               // The array's own parent is passed on, not the array itself.
               tempObj.writeContent(output, parent);
            }
            output.writeString(" ");
         }
         else
         {
            if (obj instanceof Double)
            {
               // Decimals go through DoubleFormatter instead of toString, which can produce
               // exponent forms such as 1.0E-5 that PDF number syntax lacks.
               output.writeString(DoubleFormatter.format(((Double)obj).doubleValue()));

            }
            else if (obj instanceof Float)
            {
               output.writeString(DoubleFormatter.format(((Float) obj).floatValue()));
            }
            else
            {
               output.writeString(obj.toString());
            }
            output.writeString(" ");
         }

         itemsOnLine++;
         // A line break follows every tenth item except the last item. With 25 items, breaks come
         // after items 10 and 20.
         if (i < size-1)
         {
            if (itemsOnLine == PdfArray.ITEMS_PER_LINE)
            {
               output.writeString("\n");
               itemsOnLine = 0;
            }
         }
      }

      output.writeString("] ");

      if(output.hasError())
          throw new IllegalStateException();
   }
}

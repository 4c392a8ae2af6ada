/*
 * Builds or reuses the object for one typed XML element while loading. If the context already
 * holds an object under the element's id, or failing that its content-id, that object is returned
 * and outSkipContent[0] is set true so the caller ignores the element's content. Otherwise
 * XMLConverter maps the xsi:type value to a class name, which is instantiated with its no-argument
 * constructor and registered under the id.
 */
package com.jalrolor.xml.serialization;

import java.util.MissingResourceException;

import org.xml.sax.Attributes;

public class ClassFactory
{
    public static Object createObject(Attributes attrs, XMLSerializationContext context, boolean[] outSkipContent)
    {
        String idStr = attrs.getValue("id");
        int id = -1;
        Object result = null;
        if (idStr != null && context != null)
        {
            // A non-numeric id or content-id throws NumberFormatException here.
            id = Integer.valueOf(idStr, 10);
            result = context.getObject(id);
            if (result == null) 
            {
                String contentIDStr = attrs.getValue("content-id");
                if (contentIDStr != null)
                {
                    id = Integer.valueOf(contentIDStr, 10);
                    result = context.getObject(id);
                }
            }
        }
        outSkipContent[0] = false;
        if (result == null)
        {
            String xsiType = attrs.getValue("xsi:type");
            try
            {
                result = Class.forName(XMLConverter.getClassNameFromXML(xsiType)).newInstance();
            }
            catch (MissingResourceException e)
            {
                
            }
            catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            catch (InstantiationException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            // The id registered is the last one parsed. With id="5" unknown and content-id="3"
            // also unknown, the new object is stored under 3. A negative id, a null context or a
            // null result skips registration.
            if ((id >= 0) && (result != null))
            {
                context.setObject(id, result);
            }
        }
        else
        {
            outSkipContent[0] = true;
        }
        return result;
    }
}

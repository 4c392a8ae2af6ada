package com.dranetor.xml.serialization;

/**
 * This interface houses all the save options that can be set to influence the output XML
*/
public interface IXMLSerializationOptions
{
    /**
     * Determines whether we should write objects that would be double-serialized
     * if they were not skipped consequently writing an "alias" for them (i.e.
     * writing a content-id element for them) or not write it all because they
     * will appear elsewhere.
     */
    public boolean skipWritingIdenticalObject ();
}

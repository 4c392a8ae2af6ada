package com.dranetor.threedg.converter;

/**
 * Wraps a ClassObjectList whose element class is loaded by name once and cached statically. It
 * offers a count and indexed lookup that never throws. This class adds no elements itself; it only
 * reads slots filled through the package-visible list.
 */
class FontNameList
{

    ClassObjectList fontNames;

    public FontNameList()
    {
        fontNames = new ClassObjectList(fontNameInfoClass == null ? fontNameInfoClass = classForName("com.dranetor.threedg.converter.FontNameInfo") : fontNameInfoClass);
    }

    public int getCount()
    {
        return fontNames.size();
    }

    /**
     * Returns null when the index is out of range, and also when the slot holds null.
     */
    public FontNameInfo getFontName(int pIndex)
    {
        if(pIndex >= 0 && pIndex < getCount())
            return (FontNameInfo)fontNames.getOrNull(pIndex);
        else
            return null;
    }

    static Class fontNameInfoClass;

    /**
     * Turns a missing class into NoClassDefFoundError so the constructor needs no throws clause.
     */
    static Class classForName(String s)
    {
        Class loadedClass;
        try
        {
            loadedClass = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return loadedClass;
    }
}

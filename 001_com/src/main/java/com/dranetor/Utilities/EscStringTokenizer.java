/*
 * Splits a string into tokens once, at construction, and stores them in a Vector that the
 * accessors then consume from the front. A delimiter of any length ends a token unless it follows
 * the escape character or sits between two quote characters. Escape and quote characters stay in
 * the tokens. For example, with delimiter "," and quote '\'' the input a,\,b,'c,d' gives the
 * tokens "a", "\,b" and "'c,d'". An empty input gives one empty token.
 */
package com.dranetor.Utilities;

import java.util.NoSuchElementException;
import java.util.Vector;

public class EscStringTokenizer
{

    /**
     * Holds the tokens not yet consumed; countTokens, nextElement and restOfString all read or
     * shrink this list.
     */
    private final Vector tokens
            = new Vector();
    private boolean stripEscapes;
    private char quoteChar;
    private char escapeChar;
    private String delimiter;


    public EscStringTokenizer(String s, String s1)
    {
        this('\\', false, (char) 0, s, s1);
    }

    public EscStringTokenizer(char c, String s, String s1)
    {
        this('\\', false, c, s, s1);
    }

    /**
     * Every public constructor passes '\\' as the escape and false for stripping. A quote of
     * (char) 0 turns quoting off.
     */
    private EscStringTokenizer(char c, boolean flag, char c1, String s, String s1)
    {
        escapeChar = c;
        stripEscapes = flag;
        quoteChar = c1;
        delimiter = s1;
        tokenize(s);
    }

    public int countTokens()
    {
        return tokens.size();
    }

    public boolean hasMoreElements()
    {
        return tokens.size() > 0;
    }

    public boolean hasMoreTokens()
    {
        return hasMoreElements();
    }

    /**
     * Takes the head of the list. When the list is empty, firstElement throws
     * NoSuchElementException.
     */
    public Object nextElement()
        throws NoSuchElementException
    {
        Object obj = tokens.firstElement();
        tokens.removeElement(obj);
        return obj;
    }

    public String nextToken()
        throws NoSuchElementException
    {
        return (String)nextElement();
    }

    /**
     * Joins the remaining tokens with the delimiter and empties the list, so later calls to
     * hasMoreTokens return false.
     */
    public String restOfString()
    {
        if(tokens.size() == 0)
            return "";
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < tokens.size(); i++)
        {
            if(i > 0)
                stringbuffer.append(delimiter);
            stringbuffer.append(tokens.elementAt(i));
        }

        tokens.removeAllElements();
        return stringbuffer.toString();
    }

    private void tokenize(String s)
        throws NoSuchElementException
    {
        int i = s.length();
        char ac[] = s.toCharArray();
        int k = 0;
        // One extra slot of room. The escaped and quoted branches copy at most one character for
        // each input character, so k never runs past the input length.
        char ac1[] = new char[i + 1];
        boolean flag = false;
        for(int j = 0; j < i; j++)
            if(ac[j] == escapeChar)
            {
                if(!stripEscapes)
                    ac1[k++] = ac[j];
                // An escape at the very end of the input is copied on its own, and nothing follows
                // it.
                if(++j < i)
                    ac1[k++] = ac[j];
            } else
            if(quoteChar != 0 && ac[j] == quoteChar)
            {
                ac1[k++] = ac[j];
                flag = !flag;
            } else
            if(!flag && matchesDelimiterAt(ac, j, delimiter))
            {
                tokens.addElement(new String(ac1, 0, k));
                k = 0;
                // Skips the rest of the delimiter. The loop's own j++ then moves past its last
                // character.
                j += delimiter.length() - 1;
            } else
            {
                ac1[k++] = ac[j];
            }

        // Adds the last token even when it is empty, so "a," gives "a" and "".
        tokens.addElement(new String(ac1, 0, k));
    }

    private boolean matchesDelimiterAt(char ac[], int i, String s)
    {
        int j = s.length();
        // A delimiter that would run past the end of the array does not match.
        if(ac.length < i + j)
            return false;
        for(int k = 0; k < j; k++)
            if(s.charAt(k) != ac[i + k])
                return false;

        return true;
    }
}

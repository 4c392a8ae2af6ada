/*
 * Immutable pair of a CrystalValue and its description. The private constructor is reached only
 * through create, which throws InvalidArgumentException when either part is null, so both getters
 * always return non-null values.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.value.CrystalValue;

public class PromptValueData
{
    private final CrystalValue value;


    private final String description;


    private PromptValueData(CrystalValue value, String description)
    {
        this.value = value;
        this.description = description;
    }


    public static PromptValueData create(CrystalValue value, String description) throws InvalidArgumentException
    {
        if (value == null || description == null)
        {
            throw new InvalidArgumentException();
        }
        else
        {
            return new PromptValueData(value, description);
        }
    }


    public CrystalValue getValue()
    {
        return this.value;
    }


    public String getDescription()
    {
        return this.description;
    }


    public String toString()
    {
        // For a value printing as 5 and the description Five, this yields
        // PromptValueData:<value=5><description=Five>.
        StringBuilder sbuf = new StringBuilder("PromptValueData:");
        sbuf.append("<value=");
        sbuf.append(this.value);
        sbuf.append(">");
        sbuf.append("<description=");
        sbuf.append(this.description);
        sbuf.append(">");
        return sbuf.toString();
    }
}

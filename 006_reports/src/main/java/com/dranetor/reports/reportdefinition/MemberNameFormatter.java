/*
 * Turns a cube member into display text for a display mode, reading the name, caption or unique
 * name from the member and rethrowing any COMException as a SofaException.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.SofaDimension;
import com.jalrolor.reports.reportdefinition.SofaException;

import com.dranetor.sofa.ISCOMember;
import com.develop.jawin.COMException;

public class MemberNameFormatter
{
    private final ISCOMember member;

    MemberNameFormatter(ISCOMember member)
    {
        this.member = member;
    }

    String format(SofaDimension.DisplayMode displayMode) throws SofaException
    {
        String memberText = "";
        try
        {
            // Mode 1 gives the name, 0 the caption, 2 the caption then the name, as in "Sales :
            // SLS", and 3 the unique name; any other value returns the empty string.
            switch (displayMode.getValue())
            {
                case 1:
                    memberText = this.member.getName();
                    break;
                case 0:
                    memberText = this.member.getCaption();
                    break;
                case 2:
                    String caption = this.member.getCaption();
                    String name = this.member.getName();
                    memberText = new StringBuffer().append(caption).append(" : ").append(name).toString();
                    break;
                case 3:
                    memberText = this.member.getUniqueName();
            }
        }
        catch (COMException e)
        {
            throw new SofaException(e);
        }
        return memberText;
    }
}

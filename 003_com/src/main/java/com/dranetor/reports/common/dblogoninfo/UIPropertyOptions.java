package com.dranetor.reports.common.dblogoninfo;

/**
 * Option bits of a logon property: 1 = not editable, 8 = private (a password), 0x20 = required.
 * The bits combine, so 9 is a private value that cannot be edited.
 */
public final class UIPropertyOptions
{
    public static final int _readOnlyValue = 0x01;
    public static final int _password      = 0x08;

    public static final UIPropertyOptions readOnlyValue = new UIPropertyOptions(_readOnlyValue);
    public static final UIPropertyOptions password      = new UIPropertyOptions(_password);

    private final int options;

    public UIPropertyOptions(int options)
    {
        this.options = options;
    }
}

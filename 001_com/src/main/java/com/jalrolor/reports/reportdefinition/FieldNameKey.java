/*
 * Converts a field key (name, level, name style) to and from its text form "name, Level n" with an
 * optional " (long)" suffix. findField chains the two, parse then format, to rewrite a database
 * field's name into that standard form before looking it up among the formula fields by name and
 * value type. NameStyle is a fixed pair of shared instances, each carrying an integer code.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A field name together with its level and name style. It is written as
 * "name, Level n" for a non-negative level, with " (long)" appended when
 * the long name style is used.
 */
class FieldNameKey
{
    final String fieldName;
    final int level;
    final NameStyle nameStyle;

    FieldNameKey(String fieldName, int level, NameStyle nameStyle)
    {
        this.fieldName = fieldName;
        this.level = level;
        this.nameStyle = nameStyle;
    }

    static FieldNameKey parse(String definitionFieldName)
    {
        NameStyle nameStyle = NameStyle.SHORT;
        // do our best guess here
        String name = "";
        // The level is read from hackname. When " (long)" follows the comma it is cut off here so
        // that the level digits end the string.
        String hackname = definitionFieldName;
        int pos = definitionFieldName.indexOf(",");
        // Without a comma the name stays empty, but the level is still parsed from the whole
        // string. For example, "Amount, Level 3 (long)" gives name "Amount", hackname "Amount,
        // Level 3", level 3 and LONG.
        if (pos > -1)
        {
            name = definitionFieldName.substring(0, pos);
            int posn = definitionFieldName.indexOf(" (long)", pos);
            if (posn >= 0)
            {
                nameStyle = NameStyle.LONG;
                hackname = definitionFieldName.substring(0, posn);
            }
        }
        // The trailing run of digits is read as the level, so "Level 12" parses as 12; a non-digit
        // final character throws NumberFormatException.
        int start = hackname.length() - 1;
        while (start > 0 && Character.isDigit(hackname.charAt(start - 1)))
        {
            start--;
        }
        String levelstr = hackname.substring(start);
        int level = Integer.parseInt(levelstr);
        return new FieldNameKey(name, level, nameStyle);
    }

    static String format(FieldNameKey fieldNameKey)
    {
        String name = fieldNameKey.fieldName;
        // A negative level writes the bare name with no level or style suffix.
        if (fieldNameKey.level >= 0)
        {
            String levelstr = "";
            levelstr = String.valueOf(fieldNameKey.level);
            name = name + ", " + "Level " + levelstr;
            if (fieldNameKey.nameStyle == NameStyle.LONG)
            {
                name = name + " (long)";
            }
        }
        return name;
    }

    static DatabaseFieldDefinition findField(FormulaFieldArchiver formulaFields, DatabaseFieldDefinition dbFieldDef) throws FieldNotFoundException
    {
        CrystalAssert.assertTrue(dbFieldDef != null);
        // Get the formula name
        String name = dbFieldDef.getName();
        // The parse and format round trip rewrites the name into the standard form, so "Amount,Lvl
        // 3" is looked up as "Amount, Level 3".
        FieldNameKey key = FieldNameKey.parse(name);
        name = FieldNameKey.format(key);
        CrystalAssert.assertTrue(formulaFields != null);
        // A match needs both the rewritten name and the original field's value type.
        DatabaseFieldDefinition fieldDef = formulaFields.findField(name, dbFieldDef.getValueType());
        return fieldDef;
    }

    final static class NameStyle
    {
        static final int SHORT_CODE = 0;
        static final int LONG_CODE = 1;

        /**
         * The codes match SHORT_CODE and LONG_CODE. fromCode hands back these shared instances,
         * which is why format can compare styles with ==.
         */
        static final NameStyle SHORT = new NameStyle(0);
        static final NameStyle LONG = new NameStyle(1);

        private final int code;

        private NameStyle(int code)
        {
            this.code = code;
        }

        static NameStyle fromCode(int code)
        {
            NameStyle type = null;
            switch(code)
            {
                case 0:
                {
                    type = SHORT;
                    break;
                }
                case 1:
                {
                    type = LONG;
                    break;
                }
                default:
                {
                    CrystalAssert.assertTrue(false);
                    // For an unknown code, a new instance is built once the assertion returns.
                    // toString renders it as "?" and isValidCode rejects its code.
                    type = new NameStyle(code);
                }
            }
            return type;
        }

        public static boolean isValidCode(int code)
        {
            return (code >= 0 && code <= 1);
        }

        public int getCode()
        {
            return this.code;
        }

        @Override
        public String toString()
        {
            switch(this.code)
            {
                case 0:
                    return "shortFieldName";

                case 1:
                    return "longFieldName";

            }
            return "?";
        }
    }
}

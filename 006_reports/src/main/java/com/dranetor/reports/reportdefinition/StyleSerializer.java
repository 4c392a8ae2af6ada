/*
 * Writes and reads a type code that identifies a report object's class so the object can be
 * recreated. writeObject maps the object's class to an integer. readObject turns the integer back
 * into an ObjectTypeCode and builds an empty object of that class from the given formatting. Only
 * the code is handled here; the object's own data is not stored or loaded by this class. Codes
 * already written to archives depend on these numbers staying fixed.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

public class StyleSerializer
{
    // Writes the type code identifying the concrete class of the object.
    public static void writeObject(ConnectionTarget connectionTarget, com.dranetor.reports.common.archive.ITslvOutputRecordArchive binaryWriter) throws com.dranetor.reports.common.archive.ArchiveException
    {
        // The instanceof tests run in this order and the first match wins, so TextElement is
        // checked ahead of TextObject2.
        if (connectionTarget instanceof TextElement)
        {
            binaryWriter.storeInt32(10);
        }
        else if (connectionTarget instanceof TextObject2)
        {
            binaryWriter.storeInt32(0);
        }
        else if (connectionTarget instanceof FieldInsertFactory)
        {
            binaryWriter.storeInt32(1);
        }
        else if (connectionTarget instanceof LineObject)
        {
            binaryWriter.storeInt32(2);
        }
        else if (connectionTarget instanceof BoxObject)
        {
            binaryWriter.storeInt32(3);
        }
        else if (connectionTarget instanceof Section)
        {
            binaryWriter.storeInt32(4);
        }
        else if (connectionTarget instanceof EmbeddedPicture)
        {
            binaryWriter.storeInt32(5);
        }
        else if (connectionTarget instanceof SummaryFieldRef)
        {
            binaryWriter.storeInt32(6);
        }
        else if (connectionTarget instanceof LinkedObject)
        {
            binaryWriter.storeInt32(7);
        }
        else if (connectionTarget instanceof TextInsertFactory)
        {
            binaryWriter.storeInt32(8);
        }
        else if (connectionTarget instanceof CrossTabObject)
        {
            binaryWriter.storeInt32(9);
        }
        else
        {
            // An unrecognized class is written as -1. readObject maps -1 to NONE, which has no
            // case in its switch, so it asserts and returns null.
            binaryWriter.storeInt32(-1);
            CrystalAssert.check(false);
        }
    }

    // Reads a type code and creates an empty object of the matching class.
    public static ConnectionTarget readObject(ITslvInputRecordArchive binaryReader, Formatting legacyFormatting) throws com.dranetor.reports.common.archive.ArchiveException
    {
        // Codes 0–10 map to shared instances. Any other code, for example 42, fails the assertion
        // in fromCode, gets a new instance, fails again in the default branch below, and yields
        // null.
        ObjectTypeCode idFromReader = ObjectTypeCode.fromCode(binaryReader.loadInt32());
        ConnectionTarget connectionTarget = null;
        switch (idFromReader.getCode())
        {
            case 0:
                // Text objects and several other types are built through their own factory methods
                // rather than constructors.
                connectionTarget = TextObject2.createDefault(legacyFormatting);
                break;
            case 1:
                connectionTarget = FieldInsertFactory.create(legacyFormatting);
                break;
            case 2:
                connectionTarget = new LineObject(legacyFormatting);
                break;
            case 3:
                connectionTarget = new BoxObject(legacyFormatting);
                break;
            case 4:
                connectionTarget = new Section(legacyFormatting);
                break;
            case 5:
                connectionTarget = EmbeddedPicture.create(legacyFormatting);
                break;
            case 6:
                connectionTarget = new SummaryFieldRef(legacyFormatting);
                break;
            case 7:
                connectionTarget = new LinkedObject(legacyFormatting);
                break;
            case 8:
                connectionTarget = TextInsertFactory.create(legacyFormatting);
                break;
            case 9:
                connectionTarget = CrossTabObject.create(legacyFormatting);
                break;
            case 10:
                // Code 10 is the last code added and is created through createEmpty.
                connectionTarget = TextElement.createEmpty(legacyFormatting);
                break;
            default:
                CrystalAssert.check(false);
        }
        return connectionTarget;
    }

    /**
     * Pairs each integer code with one shared instance for -1..10, so known codes can be compared
     * by identity. Unknown codes get a new, unshared instance each time.
     */
    public static final class ObjectTypeCode
    {
        public static final int NONE_CODE = -1;
        public static final int TEXT_OBJECT_CODE = 0;
        public static final int FIELD_CODE = 1;
        public static final int LINE_CODE = 2;
        public static final int BOX_CODE = 3;
        public static final int SECTION_CODE = 4;
        public static final int PICTURE_CODE = 5;
        public static final int SUMMARY_FIELD_CODE = 6;
        public static final int LINKED_CODE = 7;
        public static final int TEXT_INSERT_CODE = 8;
        public static final int CROSS_TAB_CODE = 9;
        public static final int TEXT_ELEMENT_CODE = 10;
        public static final ObjectTypeCode NONE = new ObjectTypeCode(-1);
        public static final ObjectTypeCode TEXT_OBJECT = new ObjectTypeCode(0);
        public static final ObjectTypeCode FIELD = new ObjectTypeCode(1);
        public static final ObjectTypeCode LINE = new ObjectTypeCode(2);
        public static final ObjectTypeCode BOX = new ObjectTypeCode(3);
        public static final ObjectTypeCode SECTION = new ObjectTypeCode(4);
        public static final ObjectTypeCode PICTURE = new ObjectTypeCode(5);
        public static final ObjectTypeCode SUMMARY_FIELD = new ObjectTypeCode(6);
        public static final ObjectTypeCode LINKED = new ObjectTypeCode(7);
        public static final ObjectTypeCode TEXT_INSERT = new ObjectTypeCode(8);
        public static final ObjectTypeCode CROSS_TAB = new ObjectTypeCode(9);
        public static final ObjectTypeCode TEXT_ELEMENT = new ObjectTypeCode(10);
        private int code;

        private ObjectTypeCode(int code)
        {
            this.code = -1;
            this.code = code;
        }

        /**
         * Covers every code from -1 to 10.
         */
        public final static ObjectTypeCode fromCode(int code)
        {
            switch (code)
            {
                case 0 :
                    return TEXT_OBJECT;
                case 1 :
                    return FIELD;
                case 2 :
                    return LINE;
                case 3 :
                    return BOX;
                case 4 :
                    return SECTION;
                case 5 :
                    return PICTURE;
                case 6 :
                    return SUMMARY_FIELD;
                case 7 :
                    return LINKED;
                case 8 :
                    return TEXT_INSERT;
                case 9 :
                    return CROSS_TAB;
                case 10 :
                    return TEXT_ELEMENT;
                case -1 :
                    return NONE;
                default :
                    CrystalAssert.check(false);
                    return new ObjectTypeCode(code);
            }
        }

        public int getCode()
        {
            return code;
        }
    }
}

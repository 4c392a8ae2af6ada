/*
 * Maps each kind of report object to a small integer id and back, so that an archive can record
 * which concrete class to rebuild. writeObjectType picks the id by a chain of instanceof tests and
 * writes it to the output archive. readObject reads an id, turns it into a ReportObjectType
 * through forValue, and switches on that type's value to create an empty object of the matching
 * class for the given section. Only the type id passes through these methods; the object's
 * contents are read and written elsewhere.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ReportObjectFactory
{

    /**
     * Internal class for encapsulating the type of a ReportObject.<br>
     * Instances of this class have private constructors so that it is type safe.
     * Instances of this class are immutable.
     */
    public static final class ReportObjectType {

        /**
         * The private constructor always overwrites this value, so the -1 initialiser never
         * survives construction.
         */
        private int typeValue = -1; // default is the unknown type.

        /**
         * Ids 0 to 10 name the known kinds of object, and -1 marks an object whose class
         * writeObjectType does not recognise.
         */
        public static final int unknownTypeId = -1;

        public static final int textTypeId = 0;

        public static final int fieldTypeId = 1;

        public static final int lineTypeId = 2;

        public static final int boxTypeId = 3;

        public static final int subreportTypeId = 4;

        public static final int oleTypeId = 5;

        public static final int mapTypeId = 6;

        public static final int chartTypeId = 7;

        public static final int blobFieldTypeId = 8;

        public static final int crossTabTypeId = 9;

        public static final int fieldHeadingTypeId = 10;

        /**
         * There is one shared instance per id, built when the class is initialised. forValue hands
         * these out, so for known ids the same value always yields the same reference.
         */
        public static final ReportObjectType unknownType =
            new ReportObjectType(unknownTypeId);

        public static final ReportObjectType textType =
            new ReportObjectType(textTypeId);

        public static final ReportObjectType fieldType =
            new ReportObjectType(fieldTypeId);

        public static final ReportObjectType lineType =
            new ReportObjectType(lineTypeId);

        public static final ReportObjectType boxType =
            new ReportObjectType(boxTypeId);

        public static final ReportObjectType subreportType =
            new ReportObjectType(subreportTypeId);

        public static final ReportObjectType oleType =
            new ReportObjectType(oleTypeId);

        public static final ReportObjectType mapType =
            new ReportObjectType(mapTypeId);

        public static final ReportObjectType chartType =
            new ReportObjectType(chartTypeId);

        public static final ReportObjectType blobFieldType =
            new ReportObjectType(blobFieldTypeId);

        public static final ReportObjectType crossTabType =
            new ReportObjectType(crossTabTypeId);

        public static final ReportObjectType fieldHeadingType =
            new ReportObjectType(fieldHeadingTypeId);

        /**
         * The constructor is private, so new instances come only from the constants above and from
         * the default branch of forValue.
         */
        private ReportObjectType(int typeValue) // constructor
        {
            this.typeValue = typeValue;
        }

        /**
         * Returns the reportObjectType with the given typeValue, <br>
         * or asserts and returns a new type if no type exists for the given value.
         */
        public static final ReportObjectType forValue(int typeValue) {
            // For example, forValue(7) returns the chartType constant itself. forValue(12) reaches
            // the assertion, and if execution continues it returns a fresh instance holding 12
            // that is not any of the constants. readObject then sends that value to its default
            // branch.
            switch (typeValue) {
                case unknownTypeId:
                    return unknownType;
                case textTypeId:
                    return textType;
                case fieldTypeId:
                    return fieldType;
                case lineTypeId:
                    return lineType;
                case boxTypeId:
                    return boxType;
                case subreportTypeId:
                    return subreportType;
                case oleTypeId:
                    return oleType;
                case mapTypeId:
                    return mapType;
                case chartTypeId:
                    return chartType;
                case blobFieldTypeId:
                    return blobFieldType;
                case crossTabTypeId:
                    return crossTabType;
                case fieldHeadingTypeId:
                    return fieldHeadingType;
                default:
                    CrystalAssert.ASSERT(false);
                    return new ReportObjectType(typeValue);
            }
        }

        public int getTypeValue() {
            return this.typeValue;
        }
    }

    public static void writeObjectType(ReportObject object,
                                       IOutputArchive oa)
        throws ArchiveException {
        // FieldHeadingObject is tested first. If it is also an instance of a class tested later,
        // such as TextObject or FieldObject, it still gets its own id; moving this test lower
        // would write the later class's id instead.
        if (object instanceof FieldHeadingObject) {
            oa.writeInt(ReportObjectType.fieldHeadingTypeId);
        } else if (object instanceof TextObject) {
            oa.writeInt(ReportObjectType.textTypeId);
        } else if (object instanceof FieldObject) {
            oa.writeInt(ReportObjectType.fieldTypeId);
        } else if (object instanceof LineObject) {
            oa.writeInt(ReportObjectType.lineTypeId);
        } else if (object instanceof BoxObject) {
            oa.writeInt(ReportObjectType.boxTypeId);
        } else if (object instanceof SubreportObject) {
            oa.writeInt(ReportObjectType.subreportTypeId);
        } else if (object instanceof OleObject) {
            oa.writeInt(ReportObjectType.oleTypeId);
        } else if (object instanceof MapObject) {
            oa.writeInt(ReportObjectType.mapTypeId);
        } else if (object instanceof ChartObject) {
            oa.writeInt(ReportObjectType.chartTypeId);
        } else if (object instanceof BlobFieldObject) {
            oa.writeInt(ReportObjectType.blobFieldTypeId);
        } else if (object instanceof CrossTabObject) {
            oa.writeInt(ReportObjectType.crossTabTypeId);
        } else {
            // Don't know about this type of object..
            oa.writeInt(ReportObjectType.unknownTypeId);
            // The unknown id is written before the assertion, so the archive has already received
            // an id whatever the assertion does.
            CrystalAssert.ASSERT(false);
        }
    }

    public static ReportObject readObject(IInputArchive ia,
                                          Section section)
        throws ArchiveException {
        ReportObject object = null;
        // An unrecognised value reaches the assertion inside forValue and again in the default
        // branch below.
        ReportObjectType objectType =
            ReportObjectType.forValue(ia.readByte());
        // now factory to the right type.
        switch (objectType.getTypeValue()) {
            case ReportObjectType.fieldHeadingTypeId:
                object = FieldHeadingObject.createEmpty(section);
                break;
            case ReportObjectType.textTypeId:
                // Only this branch casts the section to IReportObjectContainer, so it throws
                // ClassCastException if the section does not implement that interface.
                object = TextObject.createEmptyTextObject((IReportObjectContainer) section);
                break;
            case ReportObjectType.fieldTypeId:
                object = FieldObject.create(section);
                break;
            case ReportObjectType.lineTypeId:
                object = new LineObject(section);
                break;
            case ReportObjectType.boxTypeId:
                object = new BoxObject(section);
                break;
            case ReportObjectType.subreportTypeId:
                object = new SubreportObject(section);
                break;
            case ReportObjectType.oleTypeId:
                object = OleObject.create(section);
                break;
            case ReportObjectType.mapTypeId:
                object = new MapObject(section);
                break;
            case ReportObjectType.chartTypeId:
                object = new ChartObject(section);
                break;
            case ReportObjectType.blobFieldTypeId:
                object = BlobFieldObject.create(section);
                break;
            case ReportObjectType.crossTabTypeId:
                object = CrossTabObject.createCrossTab(section);
                break;
            // For -1 or any unrecognised id no object is created, and the caller receives null.
            default:
                CrystalAssert.ASSERT(false);
                break;
        }
        return object;
    }
}

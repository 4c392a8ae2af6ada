/*
 * Links a connector point at positionX/positionY to a report object and serialises that link. On
 * write, the object's spacing spec comes from the report definition; a fresh SpacingSpec is used
 * if there is no object or no spec. The record stores the spec's first two fields, the position,
 * the connection state and then the spec's other four fields. On read, the same layout is loaded,
 * the last four fields only if bytes remain. The spec then finds the target object through the
 * read context when one is given, or else through the report definition. detach asks the object to
 * remove this connector and clears the link.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class ReportObjectConnector {
    /**
     * null while the connector is attached to nothing.
     */
    com.jalrolor.reports.reportdefinition.ReportObject reportObject = null;
    /**
     * Starts with the SECOND direction and the SECOND kind, as set by ConnectionState's defaults.
     */
    ConnectionState connection = new ConnectionState();
    int positionX = 0;
    int positionY = 0;

    /**
     * A fixed set of direction values 0..3, each backed by a shared instance, so values from
     * fromValue compare with ==.
     */
    static class ConnectionDirection {
        public static final int NONE = 0;
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final ConnectionDirection NONE_VALUE = new ConnectionDirection(0);
        public static final ConnectionDirection FIRST_VALUE = new ConnectionDirection(1);
        public static final ConnectionDirection SECOND_VALUE = new ConnectionDirection(2);
        public static final ConnectionDirection THIRD_VALUE = new ConnectionDirection(3);
        private int value = 0;

        private ConnectionDirection(int value) {
            this.value = value;
        }

        public static final ConnectionDirection fromValue(int value) {
            switch (value) {
                case 0:
                    return NONE_VALUE;
                case 1:
                    return FIRST_VALUE;
                case 2:
                    return SECOND_VALUE;
                case 3:
                    return THIRD_VALUE;
                default:
                    CrystalAssert.check(false);
                    // A value outside 0..3 fails the assertion and then gets a new unshared
                    // instance. For example, fromValue(7).getValue() is 7, but that instance is
                    // not == to any constant.
                    return new ConnectionDirection(value);
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The same scheme as ConnectionDirection, for kind values 0..3.
     */
    static class ConnectionKind {
        public static final int NONE = 0;
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final ConnectionKind NONE_VALUE = new ConnectionKind(0);
        public static final ConnectionKind FIRST_VALUE = new ConnectionKind(1);
        public static final ConnectionKind SECOND_VALUE = new ConnectionKind(2);
        public static final ConnectionKind THIRD_VALUE = new ConnectionKind(3);
        private int value = 0;

        private ConnectionKind(int value) {
            this.value = value;
        }

        public static final ConnectionKind fromValue(int value) {
            switch (value) {
                case 0:
                    return NONE_VALUE;
                case 1:
                    return FIRST_VALUE;
                case 2:
                    return SECOND_VALUE;
                case 3:
                    return THIRD_VALUE;
                default:
                    CrystalAssert.check(false);
                    // Out-of-range kinds fail the assertion and get a new instance that keeps the
                    // raw value.
                    return new ConnectionKind(value);
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Pairs a direction with a kind. Both default to their SECOND value.
     */
    static class ConnectionState {
        private ConnectionDirection kind = ConnectionDirection.SECOND_VALUE;
        private ConnectionKind style = ConnectionKind.SECOND_VALUE;

        ConnectionState() {
        }

        ConnectionState(ConnectionDirection kind, ConnectionKind style) {
            this.kind = kind;
            this.style = style;
        }

        void write(ITslvOutputRecordArchive writerObject) throws ReportException, ArchiveException {
            // Direction first, then kind. read loads them in the same order.
            writerObject.storeEnum(this.kind.getValue());
            writerObject.storeEnum(this.style.getValue());
        }

        void read(ITslvInputRecordArchive readerObject) throws ReportException, ArchiveException {
            this.kind = ConnectionDirection.fromValue(readerObject.loadEnum());
            this.style = ConnectionKind.fromValue(readerObject.loadEnum());
        }
    }

    ReportObjectConnector() {
    }

    /**
     * Keeps the given state object itself; later changes to it are seen here.
     */
    ReportObjectConnector(com.jalrolor.reports.reportdefinition.ReportObject reportObject, ConnectionState connection, int x, int y) {
        this.reportObject = reportObject;
        this.connection = connection;
        this.positionX = x;
        this.positionY = y;
    }

    /**
     * Asks the object to remove this connector before dropping the reference. A second call does
     * nothing once reportObject is null.
     */
    void detach() {
        if (this.reportObject != null) {
            this.reportObject.removeConnector(this);
            this.reportObject = null;
        }
    }

    /**
     * Returns null while the connector is not attached.
     */
    com.jalrolor.reports.reportdefinition.ReportDefinition getDocument() {
        if (this.reportObject != null) {
            return this.reportObject.getDocument();
        }
        return null;
    }

    boolean isEmpty() {
        return false;
    }

    boolean isLinked() {
        return false;
    }

    com.jalrolor.reports.reportdefinition.ReportObject getReportObject() {
        return this.reportObject;
    }

    ConnectionState getConnection() {
        return this.connection;
    }

    void setConnection(ConnectionState connectionState) {
        this.connection = connectionState;
    }

    int getPositionX() {
        return this.positionX;
    }

    void setPositionX(int x) {
        this.positionX = x;
    }

    int getPositionY() {
        return this.positionY;
    }

    void setPositionY(int y) {
        this.positionY = y;
    }

    void write(ITslvOutputRecordArchive writer, com.jalrolor.reports.reportdefinition.ReportDefinition rd) throws ReportException, ArchiveException {
        writer.startRecord(273, 1792, 1);
        SpacingSpec ss = null;
        if (this.reportObject != null) {
            ss = rd.getSpacingSpec(this.reportObject);
        }
        // A missing object and a null spec from getSpacingSpec both fall back to a default
        // SpacingSpec, so the record layout never changes.
        if (ss == null) {
            ss = new SpacingSpec();
        }
        writer.storeInt32(ss.first);
        writer.storeInt32(ss.second);
        // The position sits between the spec's first two fields and its last four. read depends on
        // this order.
        writer.storeInt32(this.positionX);
        writer.storeInt32(this.positionY);
        this.connection.write(writer);
        writer.storeInt32(ss.third);
        writer.storeInt32(ss.fourth);
        writer.storeInt32(ss.fifth);
        writer.storeInt32(ss.sixth);
        writer.endRecord();
    }

    void read(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition rd, ReadContext reportContext) throws ReportException, ArchiveException {
        reader.loadRecord(273, 1792, 101);
        // Fields not loaded keep SpacingSpec's defaults. This happens when the record ends before
        // the last four values.
        SpacingSpec pagespec = new SpacingSpec();
        pagespec.first = reader.loadInt32();
        pagespec.second = reader.loadInt32();
        this.positionX = reader.loadInt32();
        this.positionY = reader.loadInt32();
        this.connection.read(reader);
        // Records can end right after the connection state, so the last four spec fields are read
        // only when bytes remain.
        if (reader.getNBytesLeftInRecord() > 0) {
            pagespec.third = reader.loadInt32();
            pagespec.fourth = reader.loadInt32();
            pagespec.fifth = reader.loadInt32();
            pagespec.sixth = reader.loadInt32();
        }
        // -1 in both leading ids means the connector is not attached to an object.
        if (pagespec.first != -1 || pagespec.second != -1) {
            // The lookup goes through the read context when one is given, otherwise through the
            // report definition.
            if (reportContext != null) {
                this.reportObject = reportContext.findConnectionTarget(pagespec);
            } else {
                this.reportObject = rd.findConnectionTarget(pagespec);
            }
            // If a spec refers to an object that cannot be found, the load stops with
            // ErrorLoadingObjectConnection.
            if (this.reportObject == null) {
                throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingObjectConnection");
            }
        } else {
            this.reportObject = null;
        }
        // Skips any unread bytes, so the next record starts at its own header.
        reader.skipRestOfRecord();
    }
}

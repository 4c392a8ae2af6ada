/*
 * Defines a fixed set of connection kinds as a class with a private constructor, giving seven
 * shared instances that each pair an int code with a text name. Because no other instances can be
 * built, kinds can be compared with ==, as ConnectionInfo does. from_int and from_string map codes
 * and names back to those instances. from_string accepts exactly the names toString produces,
 * which lets the XML Kind element round-trip.
 */
package com.jalrolor.sdk.occa.report.data;

public final class ConnectionInfoKind {
    /**
     * Int codes match each instance's value() and the case labels used in switches over kinds.
     */
    public static final int _unknown = 0;
    public static final int _SQL = 1;
    public static final int _query = 2;
    public static final int _metaData = 3;
    public static final int _DBFile = 4;
    public static final int _CRQE = 5;
    public static final int _OLAP = 6;
    public static final ConnectionInfoKind unknown = new ConnectionInfoKind(0);
    public static final ConnectionInfoKind SQL = new ConnectionInfoKind(1);
    public static final ConnectionInfoKind query = new ConnectionInfoKind(2);
    public static final ConnectionInfoKind metaData = new ConnectionInfoKind(3);
    public static final ConnectionInfoKind DBFile = new ConnectionInfoKind(4);
    public static final ConnectionInfoKind CRQE = new ConnectionInfoKind(5);
    public static final ConnectionInfoKind OLAP = new ConnectionInfoKind(6);
    /**
     * The initial 1 is always replaced by the constructor argument.
     */
    private int _value = 1;

    private ConnectionInfoKind(int value) {
        this._value = value;
    }

    /**
     * Codes outside 0 to 6 throw IndexOutOfBoundsException rather than returning null.
     */
    public static final ConnectionInfoKind from_int(int value) {
        switch (value) {
            case 0:
                return unknown;
            case 1:
                return SQL;
            case 2:
                return query;
            case 3:
                return metaData;
            case 4:
                return DBFile;
            case 5:
                return CRQE;
            case 6:
                return OLAP;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, so sql or query fails with IndexOutOfBoundsException.
     * A null name throws NullPointerException on the first equals call.
     */
    public static final ConnectionInfoKind from_string(String name) {
        if (name.equals("SQL"))
        {
            return SQL;
        }
        else if (name.equals("Query"))
        {
            return query;
        }
        else if (name.equals("MetaData"))
        {
            return metaData;
        }
        else if (name.equals("DBFile"))
        {
            return DBFile;
        }
        else if (name.equals("CRQE"))
        {
            return CRQE;
        }
        else if (name.equals("OLAP"))
        {
            return OLAP;
        }
        else if (name.equals("Unknown"))
        {
            return unknown;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public String toString() {
        switch (this._value) {
            case 0:
                return "Unknown";
            case 1:
                return "SQL";
            case 2:
                return "Query";
            case 3:
                return "MetaData";
            case 4:
                return "DBFile";
            case 5:
                return "CRQE";
            case 6:
                return "OLAP";
            // Every instance holds a value from 0 to 6, so no instance reaches this branch.
            default:
                return null;
        }
    }

    public int value() {
        return this._value;
    }
}

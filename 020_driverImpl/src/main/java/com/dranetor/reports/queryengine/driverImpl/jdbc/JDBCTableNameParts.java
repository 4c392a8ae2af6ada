/*
 * Splits qualified table names into catalog, schema and table parts and joins them back, following
 * the rules the JDBC driver reports through DatabaseMetaData. Splitting is done by
 * QueryBuilder.ExtractTableQualifiers, which fills an output buffer with the last name and a list
 * with the qualifiers before it. The parse methods then assign those pieces by how many qualifiers
 * came back and by whether the driver supports catalogs or schemas in data manipulation. Array
 * overloads first join their non-empty elements with dots and then parse the result. Instances
 * hold the three parts, any of which may be null.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilder;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

public class JDBCTableNameParts {
    public static final char schemaSeparatorChar = '.';
    /**
     * The parse methods leave this null for any level the name did not supply.
     */
    private String catalogName = null;
    private String schemaName = null;
    private String tableName = null;

    public JDBCTableNameParts(String catalog, String schema, String table) {
        this.catalogName = catalog;
        this.schemaName = schema;
        this.tableName = table;
    }

    public void setCatalogName(String cat) {
        this.catalogName = cat;
    }

    public void setSchemaName(String schema) {
        this.schemaName = schema;
    }

    public void setTableName(String table) {
        this.tableName = table;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getTableName() {
        return this.tableName;
    }

    /**
     * Metadata is consulted only when a catalog is given. For catalog "sales", schema "dbo" and
     * table "orders", a driver with the catalog at the start and separator "." gives
     * "sales.dbo.orders", while one with the catalog at the end and separator "@" gives
     * "dbo.orders@sales". The schema is always joined with a plain dot.
     */
    public static String makeQualifiedTableName(JDBCConnection conn, String catalog, String schema, String table) throws DBException {
        StringBuffer buf = null;
        try {
            DatabaseMetaData dmd = conn.GetDatabaseMetaData();
            boolean atStart = true;
            String catalogSep = null;
            if (catalog != null && catalog.length() > 0) {
                try {
                    atStart = dmd.isCatalogAtStart();
                    catalogSep = dmd.getCatalogSeparator();
                }
                catch (SQLException e) {
                    // Failures reading the catalog placement or separator get their own message
                    // key, distinct from the one in the outer catch.
                    throw new DBException("CRC00000240", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", e);
                }
            }
            buf = new StringBuffer();
            // A null or empty separator, or no catalog at all, falls back to a dot.
            if (catalogSep == null || catalogSep.length() == 0) {
                catalogSep = ".";
            }
            if (catalog != null && catalog.length() > 0 && atStart) {
                buf.append(catalog);
                buf.append(catalogSep);
            }
            if (schema != null && schema.length() > 0) {
                buf.append(schema);
                buf.append('.');
            }
            // The table is appended without a check, so a null table shows up as the text "null".
            buf.append(table);
            if (catalog != null && catalog.length() > 0 && !atStart) {
                buf.append(catalogSep);
                buf.append(catalog);
            }
        }
        catch (SQLException e) {
            throw new DBException("CRC00000241", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", e);
        }
        return buf.toString();
    }

    public static JDBCTableNameParts parseQualifierName(JDBCConnection conn, String[] qualifierArray) throws DBException {
        return JDBCTableNameParts.parseQualifierName(conn, JDBCTableNameParts.makeQualifiedNameFromArray(qualifierArray));
    }

    /**
     * Null and empty elements are skipped, the rest are joined with dots, and then the trailing
     * dot is cut: {"db", null, "t"} gives "db.t", and an array of only empties gives the empty
     * string. Elements are not quoted, so a dot inside one adds a level.
     */
    private static String makeQualifiedNameFromArray(String[] qualifierArray) {
        StringBuffer ml_qualifier = new StringBuffer();
        for (int i = 0; i < qualifierArray.length; ++i) {
            if (qualifierArray[i] == null || qualifierArray[i].equals("")) continue;
            ml_qualifier.append(qualifierArray[i] + '.');
        }
        if (ml_qualifier.toString().endsWith(new StringBuffer().append('.').toString())) {
            return ml_qualifier.substring(0, ml_qualifier.length() - 1);
        }
        return ml_qualifier.toString();
    }

    /**
     * Parses a qualifier that has no table name. Two prefixes mean catalog and schema, and the
     * trailing name is kept as the table. With one prefix and both levels supported, "sales.dbo"
     * reads as catalog sales and schema dbo. A single bare name becomes the catalog if catalogs
     * are supported, else the schema. An empty qualifier gives null catalog and schema.
     */
    public static JDBCTableNameParts parseQualifierName(JDBCConnection conn, String qualifier) throws DBException {
        try {
            JDBCTableNameParts result;
            DatabaseMetaData dmd = conn.GetDatabaseMetaData();
            String server = conn.GetQueryTarget();
            String dbname = conn.GetDefaultQueryTarget();
            ExtendableOptions extdOptions = conn.GetExtendableOptions();
            StringBuffer last = new StringBuffer();
            ArrayList<StringBuffer> prefix = new ArrayList<StringBuffer>();
            QueryBuilder qbuilder = new QueryBuilder(server.toString(), dbname.toString(), extdOptions);
            // last and prefix are output parameters filled by this call; everything after it reads
            // only them.
            qbuilder.ExtractTableQualifiers(server, dbname, qualifier, extdOptions, last, prefix);
            String catalog = null;
            String schema = null;
            int qualifierCount = prefix.size();
            if (qualifierCount == 2) {
                StringBuffer catalogbuf = prefix.get(0);
                StringBuffer schemabuf = prefix.get(1);
                catalog = catalogbuf.toString();
                schema = schemabuf.toString();
                // Only this branch puts the trailing name in the table slot; every other path
                // returns an empty table.
                return new JDBCTableNameParts(catalog, schema, last.toString());
            } else if (qualifierCount == 1) {
                boolean catalogIsSupported = dmd.supportsCatalogsInDataManipulation();
                boolean schemaIsSupported = dmd.supportsSchemasInDataManipulation();
                StringBuffer qualifierbuf = prefix.get(0);
                if (schemaIsSupported && catalogIsSupported) {
                    catalog = qualifierbuf.toString();
                    schema = last.toString();
                } else if (schemaIsSupported && !catalogIsSupported) {
                    schema = qualifierbuf.toString();
                } else if (catalogIsSupported && !schemaIsSupported) {
                    catalog = qualifierbuf.toString();
                } else {
                    // A driver that supports neither level trips the assert, and the qualifier is
                    // still kept as a schema.
                    CrystalAssert.ASSERT(false);
                    schema = qualifierbuf.toString();
                }
            } else if (qualifierCount == 0 && !qualifier.equals("")) {
                boolean catalogIsSupported = dmd.supportsCatalogsInDataManipulation();
                if (catalogIsSupported) {
                    catalog = last.toString();
                } else {
                    schema = last.toString();
                }
            }
            result = new JDBCTableNameParts(catalog, schema, "");
            return result;
        }
        catch (SQLException e) {
            throw new DBException("CRC00000242", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", e);
        }
    }

    public static JDBCTableNameParts parseQualifiedTableName(JDBCConnection conn, String[] tableArray) throws DBException {
        return JDBCTableNameParts.parseQualifiedTableName(conn, JDBCTableNameParts.makeQualifiedNameFromArray(tableArray));
    }

    /**
     * The last name is always the table. For "sales.dbo.orders" the parts are catalog sales,
     * schema dbo and table orders; with more than two prefixes, catalog and schema stay null.
     */
    public static JDBCTableNameParts parseQualifiedTableName(JDBCConnection conn, String qualifiedTable) throws DBException {
        try {
            DatabaseMetaData dmd = conn.GetDatabaseMetaData();
            String server = conn.GetQueryTarget();
            String dbname = conn.GetDefaultQueryTarget();
            ExtendableOptions extdOptions = conn.GetExtendableOptions();
            StringBuffer last = new StringBuffer();
            ArrayList<StringBuffer> prefix = new ArrayList<StringBuffer>();
            QueryBuilder qbuilder = new QueryBuilder(server.toString(), dbname.toString(), extdOptions);
            qbuilder.ExtractTableQualifiers(server, dbname, qualifiedTable, extdOptions, last, prefix);
            String catalog = null;
            String schema = null;
            String table = null;
            int qualifierCount = prefix.size();
            if (qualifierCount == 2) {
                StringBuffer catalogbuf = prefix.get(0);
                StringBuffer schemabuf = prefix.get(1);
                catalog = catalogbuf.toString();
                schema = schemabuf.toString();
            } else if (qualifierCount == 1) {
                boolean catalogIsSupported = dmd.supportsCatalogsInDataManipulation();
                boolean schemaIsSupported = dmd.supportsSchemasInDataManipulation();
                StringBuffer qualifierbuf = prefix.get(0);
                if (schemaIsSupported && !catalogIsSupported) {
                    schema = qualifierbuf.toString();
                } else if (catalogIsSupported && !schemaIsSupported) {
                    catalog = qualifierbuf.toString();
                } else {
                    CrystalAssert.ASSERT(false);
                    schema = qualifierbuf.toString();
                }
            }
            table = last.toString();
            return new JDBCTableNameParts(catalog, schema, table);
        }
        catch (SQLException e) {
            throw new DBException("CRC00000243", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", e);
        }
    }

    /**
     * Returns the non-empty parts in catalog, schema order, and an empty array rather than null
     * when neither is given.
     */
    public static String[] makeTableQualifierList(String catalogString, String schemaString) {
        String[] tableQualifiers = new String[]{};
        ArrayList<String> qualifierlist = new ArrayList<String>();
        if (catalogString != null && catalogString.length() > 0) {
            qualifierlist.add(catalogString);
        }
        if (schemaString != null && schemaString.length() > 0) {
            qualifierlist.add(schemaString);
        }
        if (!qualifierlist.isEmpty()) {
            tableQualifiers = qualifierlist.toArray(new String[0]);
        }
        return tableQualifiers;
    }

    /**
     * Adds the table after catalog and schema, and returns null rather than an empty array when
     * all three are empty.
     */
    public String[] makeTableQualifierList() {
        String[] tableQualifiers = null;
        ArrayList<String> qualifierlist = new ArrayList<String>();
        if (this.catalogName != null && this.catalogName.length() > 0) {
            qualifierlist.add(this.catalogName);
        }
        if (this.schemaName != null && this.schemaName.length() > 0) {
            qualifierlist.add(this.schemaName);
        }
        if (this.tableName != null && this.tableName.length() > 0) {
            qualifierlist.add(this.tableName);
        }
        if (!qualifierlist.isEmpty()) {
            tableQualifiers = qualifierlist.toArray(new String[0]);
        }
        return tableQualifiers;
    }
}

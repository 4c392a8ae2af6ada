package com.jalrolor.reports.queryengine.driverImpl;

/**
 * A table name split into the parts JDBC metadata calls take: catalog, schema and the bare name.
 * A part the name does not carry stays null, which the metadata calls read as "any".
 */
class QualifiedName
{
    String catalog;
    String schema;
    String name;
}

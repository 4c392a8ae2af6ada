/*
 * Checks that JoinBuilderType.getJoinBuilderType picks the join syntax from the driver name, tries
 * the default name when the driver is not listed, and gives unknown when neither name is listed.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JoinBuilderTypeTest {

    @Test
    void driverNameSelectsTheJoinSyntax() {
        // The driver name is used when it is known, even though the default names another syntax.
        assertSame(JoinBuilderType.oracleJoinBuilder, JoinBuilderType.getJoinBuilderType("nativeoracle", "ODBC3Default"));
        assertSame(JoinBuilderType.oracle9JoinBuilder, JoinBuilderType.getJoinBuilderType("ODBC3Oracle9", "x"));
        assertSame(JoinBuilderType.starEqualJoinBuilder, JoinBuilderType.getJoinBuilderType("ODBC3Sybase11", "x"));
        // An unlisted driver falls back to the default name, then to unknown.
        assertSame(JoinBuilderType.sqlServerJoinBuilder, JoinBuilderType.getJoinBuilderType("PostgreSQL", "ODBC3Default"));
        // Neither PostgreSQL nor MariaDB is listed, so the result is unknown.
        assertSame(JoinBuilderType.unknown, JoinBuilderType.getJoinBuilderType("PostgreSQL", "MariaDB"));
    }
}

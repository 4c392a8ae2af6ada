/*
 * Checks how the join and where-clause builder types are picked from two driver names. A name that
 * matches a known dialect picks that builder, and lower-case names still match. The second name is
 * tried when the first matches nothing, and when neither matches the result is UNKNOWN.
 */
package com.jalrolor.reports.queryengine.querybuilder;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.JoinBuilderType;
import com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder.WhereClauseBuilderType;
import org.junit.jupiter.api.Test;

class BuilderTypeLookupTest {

    @Test
    void driverNamesPickTheDialectBuilder() {
        assertSame(JoinBuilderType.ORACLE9, JoinBuilderType.fromDriver("odbc3oracle9", "none"));
        assertSame(JoinBuilderType.SYBASE, JoinBuilderType.fromDriver("NativeSybase", "none"));
        assertSame(WhereClauseBuilderType.SYBASE, WhereClauseBuilderType.fromNames("ODBC3Sybase", "none"));
    }

    @Test
    void secondNameIsTheFallbackAndUnknownNamesGiveUnknown() {
        assertSame(JoinBuilderType.DB2, JoinBuilderType.fromDriver("someDriver", "NativeDB2"));
        assertSame(JoinBuilderType.UNKNOWN, JoinBuilderType.fromDriver("someDriver", "otherDriver"));
        // An Oracle name gives UNKNOWN from the where-clause lookup, although the join lookup has
        // Oracle entries.
        assertSame(WhereClauseBuilderType.UNKNOWN, WhereClauseBuilderType.fromNames("NativeOracle", "x"));
    }
}

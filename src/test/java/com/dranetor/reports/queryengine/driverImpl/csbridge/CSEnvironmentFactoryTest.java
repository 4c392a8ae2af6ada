/*
 * Checks that CSEnvironmentFactory.create throws LogonFailedException for the managed relational
 * driver in two cases. In one, a token and the target settings are given but no server accepts the
 * token. In the other, nothing but the driver name is set.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import org.junit.jupiter.api.Test;

class CSEnvironmentFactoryTest {

    @Test
    void managedDriverFailsLogonWhenNoEnterpriseServerTakesTheToken() {
        CSEnvironmentFactory factory = CSEnvironmentFactory.newInstance();
        factory.setDriverName("CRDB_MANAGEDRELATIONAL.DLL");
        // The token, connection id, network layer and database target are all set, yet create
        // still ends in a logon failure.
        factory.setLogonToken("token@localhost");
        factory.setConnectionCUID("AbCdEf");
        factory.setNetworkLayer("JDBC");
        factory.setDatabaseTarget("MySQL 5");
        assertThrows(LogonFailedException.class, factory::create);
    }

    @Test
    void managedDriverWithoutTokenOrSessionFailsLogon() {
        CSEnvironmentFactory factory = CSEnvironmentFactory.newInstance();
        factory.setDriverName("crdb_ManagedRelational.dll");
        // Only the driver name is set here, with no token or session.
        assertThrows(LogonFailedException.class, factory::create);
    }
}

/*
 * Checks that the CMS info of a repository session gives the user name of the enterprise session.
 * The session is a proxy that hands back three stubs: user info, logon token manager and info
 * store. The store's query answers null, so getting the user name must not depend on a query
 * result.
 */
package com.dranetor.reports.enterpriserepository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.security.ILogonTokenMgr;
import com.dranetor.sdk.occa.security.IUserInfo;

class LazyCmsInfoTest
{
    /** An instance of the interface answering the named method, and 0 or null to the others. */
    private static <T> T stub(Class<T> type, final String method, final Object answer)
    {
        // An int return gets 0, because returning null to a primitive int return throws on
        // unboxing.
        return type.cast(Proxy.newProxyInstance(LazyCmsInfoTest.class.getClassLoader(), new Class[] { type },
            (proxy, m, args) -> m.getName().equals(method) ? answer : m.getReturnType() == int.class ? (Object)0 : null));
    }

    @Test
    void userNameIsTheSessionUsersName() throws Exception
    {
        final IUserInfo user = stub(IUserInfo.class, "getUserName", "alice");
        final ILogonTokenMgr tokens = stub(ILogonTokenMgr.class, "getDefaultToken", "token-1");
        final IInfoStore store = stub(IInfoStore.class, "query", null);
        // Answers getUserInfo, getLogonTokenMgr and getService with the stubs, and null to every
        // other call.
        IEnterpriseSession session = (IEnterpriseSession)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { IEnterpriseSession.class }, (proxy, m, args) ->
                m.getName().equals("getUserInfo") ? user : m.getName().equals("getLogonTokenMgr") ? tokens
                    : m.getName().equals("getService") ? store : null);

        assertEquals("alice", new EnterpriseRepositorySessionImpl(session).getCmsInfo().getUserName());
    }
}

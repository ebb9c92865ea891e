/*
 * Exercises the per-user JDBC connection pool twice, once directly and once through
 * DashboardServices. Interfaces are answered by dynamic proxies from stub, so neither path needs a
 * metadata server. The first test adds one connection for a person and returns it with the last
 * flag set, then checks that the pool is left empty. The second test registers an in-memory H2 URL
 * and checks that getSqlConnection hands out a connection.
 */
package com.ralnoro.bi.dashboard.context;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

/** The per-user JDBC connection pool behind DashboardServices.getSqlConnection and returnSqlConnectionToPool. */
public class SqlConnectionPoolTest
{
    /**
     * A stand-in that answers each named method with the value after its name (pairs of name and value),
     * any other with false or null; equal only to itself.
     */
    private static <T> T stub(Class<T> type, Object... answers)
    {
        final List<Object> pairs = Arrays.asList(answers);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                // equals and hashCode go by identity, so a lookup keyed by a proxy matches only
                // that same proxy.
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                // Names and values share one list: a name found at index i answers with the entry
                // at i + 1, so the pair "getName", "dashboarduser" makes getName() return
                // "dashboarduser".
                int i = pairs.indexOf(method.getName());
                if (i >= 0) {
                    return pairs.get(i + 1);
                }
                // A boolean return type gets FALSE, since null cannot be unboxed to a primitive
                // boolean.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        }));
    }

    @Test
    public void aConnectionReturnedAfterAFailedQueryLeavesThePool() throws Exception
    {
        SqlConnectionPool pool = new SqlConnectionPool("workspace", 5, 1000, 60000);
        try {
            IdentityInterface person = stub(IdentityInterface.class, "getName", "dashboarduser");
            Connection conn = stub(Connection.class);
            pool.addConnection(person, null, conn, true);
            assertSame(conn, pool.getConnection(person));
            pool.returnConnection(person, conn, true);
            assertTrue(pool.getConnWrapperList().isEmpty());
        } finally {
            // The pool has a timeout thread; stopping it in finally keeps it from outliving the
            // test when an assertion fails.
            pool.killTimeoutThread();
        }
    }

    @Test
    public void aProviderWithAPlainJdbcDriverGetsAPooledConnection() throws Exception
    {
        DashboardServices services = new DashboardServices();
        // The private syncObjectCache field is filled by reflection with a proxied Cache, whose
        // methods all answer null or false.
        Field syncObjects = DashboardServices.class.getDeclaredField("syncObjectCache");
        syncObjects.setAccessible(true);
        syncObjects.set(services, stub(Cache.class));
        services.registerConnectionProps("h2", "org.h2.Driver", "jdbc:h2:mem:pooltest", new Properties(), 5, 1000, 60000);
        IdentityInterface person = stub(IdentityInterface.class, "getName", "dashboarduser");
        UserContextInterface uc = stub(UserContextInterface.class, "getName", "dashboarduser", "getPerson", person);
        // The context answers its user context, and through it the person, plus a session context
        // whose lock() returns a new Object rather than null.
        DashboardContext ctx = stub(DashboardContext.class, "getUserContext", uc,
                "getSessionContext", stub(SessionContextInterface.class, "lock", new Object()));
        Connection conn = services.getSqlConnection("h2", ctx);
        try {
            assertNotNull(conn);
        } finally {
            // Only the handing out of a connection is asserted; closing it in finally releases it
            // whatever the assertion does.
            conn.close();
        }
    }
}

package com.ralnoro.bi.dashboard.context;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import org.junit.Test;

import com.ralnoro.services.information.metadata.IdentityInterface;

/** The per-user JDBC connection pool behind DashboardServices.getSqlConnection and returnSqlConnectionToPool. */
public class SqlConnectionPoolTest
{
    /** A stand-in whose methods answer false, null or the given name; equal only to itself. */
    private static <T> T stub(Class<T> type, final String name)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (method.getName().equals("getName") || method.getName().equals("toString")) {
                    return name;
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        }));
    }

    @Test
    public void aConnectionReturnedAfterAFailedQueryLeavesThePool() throws Exception
    {
        SqlConnectionPool pool = new SqlConnectionPool("workspace", 5, 1000, 60000);
        try {
            IdentityInterface person = stub(IdentityInterface.class, "dashboarduser");
            Connection conn = stub(Connection.class, "conn");
            pool.addConnection(person, null, conn, true);
            assertSame(conn, pool.getConnection(person));
            pool.returnConnection(person, conn, true);
            assertTrue(pool.getConnWrapperList().isEmpty());
        } finally {
            pool.killTimeoutThread();
        }
    }
}

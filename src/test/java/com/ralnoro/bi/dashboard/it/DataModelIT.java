/*
 * Integration tests that drive the running dashboard over AMF, as the Flex client does. One checks
 * that the workspace data source is listed, then saves a model whose single query is SQL on that
 * source and reads its data set's columns back. Another does the same after the admin servlet
 * reloads the data source definitions. A third checks that a model whose query fails is refused
 * with a message. Http supplies the sessions, the AMF connections and the wait for the application
 * to come up.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.indicator.Column;
import com.ralnoro.bi.dashboard.indicator.DataSet;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.ModelQuery;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import flex.messaging.validators.ClassDeserializationValidator;

/** The data-model job: a model's SQL query runs on the workspace server's data source (JdbcProvider). */
public class DataModelIT
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Runs once before the tests, since each of them opens sessions against the running
        // application.
        Http.awaitDashboard();
    }

    @Test
    public void aModelsSqlQueryOnTheWorkspaceDataSourceAnswersItsColumns() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            boolean listed = false;
            for (Object dataSource : (List<?>) flex.call("IndicatorModelManagerService.getDataSourceDefs")) {
                // Definitions arrive as maps, not typed objects; |= keeps listed true once any
                // definition has the id "workspace".
                listed |= "workspace".equals(((Map<?, ?>) dataSource).get("id"));
            }
            assertTrue(listed);

            // SELECT 1 AS ONE, 'a' AS LETTER gives one row and two columns, named by their aliases
            // in select order. The number comes back as the double 1.0.
            Column[] columns = columns(flex, "One Letter", "SELECT 1 AS ONE, 'a' AS LETTER");
            assertEquals(2, columns.length);
            assertEquals("ONE", columns[0].getName());
            assertEquals(1.0, columns[0].getNumberAt(0), 0);
            assertEquals("LETTER", columns[1].getName());
            assertEquals("a", columns[1].getStringAt(0));
        } finally {
            flex.close();
        }
    }

    @Test
    public void afterTheAdminReloadsTheDataSourcesASqlModelStillAnswersItsRows() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            // the data sources are loaded before they are reloaded, else the admin command is their first load
            flex.call("IndicatorModelManagerService.getDataSourceDefs");
            // The reload is an admin command sent with dashboardadmin's session id as
            // saspfs_sessionid; its HTML answer is checked only for the confirmation text.
            assertTrue(Http.get(Http.DASHBOARD + "DashboardAdminServlet?_cmd=reinitDataSourceDefs&saspfs_sessionid="
                    + Http.session("dashboardadmin")).text().contains("The data source definitions have been reloaded."));
            // Ordered by REGION, then MONTH_NO, the six rows start with East, and the sixth AMOUNT
            // is 80.
            Column[] columns = columns(flex, "Sales After Reload", "SELECT REGION, AMOUNT FROM SALES ORDER BY REGION, MONTH_NO");
            assertEquals("East", columns[0].getStringAt(0));
            assertEquals(6, columns[1].getSize());
            assertEquals(80.0, columns[1].getNumberAt(5), 0);
        } finally {
            flex.close();
        }
    }

    /** Saves a model of the SQL query on the workspace data source and answers its data set's columns. */
    private static Column[] columns(AMFConnection flex, String name, String sql) throws Exception
    {
        // Each model gets one empty query on the workspace source, and its SQL is stored under the
        // default locale's string, for example "en_US".
        IndicatorModelConfig config = new IndicatorModelConfig();
        config.setName(name);
        config.addEmptyModelQuery("workspace");
        ModelQuery query = config.getModelQuery(0);
        query.setLocalizedQuery(Locale.getDefault().toString(), sql);
        // The save answers the stored config as a map, and its locationPath is what getDataSet
        // later uses to find the model.
        config.setQueriesNonEmpty();
        Map<?, ?> saved = (Map<?, ?>) flex.call("IndicatorModelManagerService.saveIndicatorModelConfig", config);

        // no parameters (a Flex object); the columns are Externalizable: read them as the program's own classes
        flex.setInstantiateTypes(true);
        ((ClassDeserializationValidator) SerializationContext.getSerializationContext().getDeserializationValidator())
                .addAllowClassPattern("com\\.ralnoro\\.bi\\.dashboard\\.indicator\\.(DataSet|Column)");
        // ObjectLocation.fromPath rebuilds the location from the saved path. The cast to DataSet
        // holds only because the pattern above allows both DataSet and Column.
        return ((DataSet) flex.call("IndicatorModelManagerService.getDataSet",
                ObjectLocation.fromPath((String) saved.get("locationPath")), new ASObject())).getColumns();
    }

    @Test
    public void aModelWhoseQueryFailsAnswersTheMessage() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            IndicatorModelConfig config = new IndicatorModelConfig();
            config.setName("No Table");
            config.addEmptyModelQuery("workspace");
            config.getModelQuery(0).setLocalizedQuery(Locale.getDefault().toString(), "SELECT X FROM NO_TABLE");
            config.setQueriesNonEmpty();
            try {
                // A missing table makes the save fail on the server. The client sees this as a
                // ServerStatusException whose text carries the server's message.
                flex.call("IndicatorModelManagerService.saveIndicatorModelConfig", config);
                fail("a failing query is not saved");
            } catch (ServerStatusException e) {
                assertTrue(e.toString(), e.toString().contains("The model could not be created"));
            }
        } finally {
            flex.close();
        }
    }
}

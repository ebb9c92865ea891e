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
        Http.awaitDashboard();
    }

    @Test
    public void aModelsSqlQueryOnTheWorkspaceDataSourceAnswersItsColumns() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            boolean listed = false;
            for (Object dataSource : (List<?>) flex.call("IndicatorModelManagerService.getDataSourceDefs")) {
                listed |= "workspace".equals(((Map<?, ?>) dataSource).get("id"));
            }
            assertTrue(listed);

            IndicatorModelConfig config = new IndicatorModelConfig();
            config.setName("One Letter");
            config.addEmptyModelQuery("workspace");
            ModelQuery query = config.getModelQuery(0);
            query.setLocalizedQuery(Locale.getDefault().toString(), "SELECT 1 AS ONE, 'a' AS LETTER");
            config.setQueriesNonEmpty();
            Map<?, ?> saved = (Map<?, ?>) flex.call("IndicatorModelManagerService.saveIndicatorModelConfig", config);

            // no parameters (a Flex object); the columns are Externalizable: read them as the program's own classes
            flex.setInstantiateTypes(true);
            ((ClassDeserializationValidator) SerializationContext.getSerializationContext().getDeserializationValidator())
                    .addAllowClassPattern("com\\.ralnoro\\.bi\\.dashboard\\.indicator\\.(DataSet|Column)");
            DataSet dataSet = (DataSet) flex.call("IndicatorModelManagerService.getDataSet",
                    ObjectLocation.fromPath((String) saved.get("locationPath")), new ASObject());
            Column[] columns = dataSet.getColumns();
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

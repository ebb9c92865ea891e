package com.ralnoro.bi.dashboard.metadata;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.XMLContext;
import org.junit.Test;
import org.xml.sax.InputSource;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.config.impl.ClassesMapImpl;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.report.repository.DirectoryInterface;
import com.ralnoro.report.repository.OMRReportDirectory;
import com.ralnoro.services.information.metadata.Metadata;

public class ImportedDashboardRuntimesTest
{
    /** createEntry reads the runtimes of a dashboard file as the dashboard's persistence writes it. */
    @Test
    public void anImportedDashboardGetsTheRuntimesItsFileNames() throws Exception
    {
        // the persistence's Castor mapping files for a dashboard (XMLBindFactory.init)
        Mapping mapping = new Mapping();
        for (String name : new ClassesMapImpl().getMappingFile(DashboardConfig.class)) {
            mapping.loadMapping(new InputSource(getClass().getResourceAsStream("/com/ralnoro/bi/dashboard/xmlbind/mapping/" + name)));
        }
        XMLContext context = new XMLContext();
        context.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesJDK5XMLSerializerFactory");
        context.addMapping(mapping);
        DashboardConfig config = new DashboardConfig();
        String runtimes = "SBIP://METASERVER/System/Applications/BI Dashboard/4.3/RuntimeDefinitions/";
        config.setRuntimeDefinitionLocations(Arrays.asList(ObjectLocation.fromPath(runtimes + "flex.rtx(DashboardDisplayEnvironment)"),
                ObjectLocation.fromPath(runtimes + "mobile.rtx(DashboardDisplayEnvironment)")));
        File file = File.createTempFile("sales", ".dcx");
        file.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        Marshaller marshaller = context.createMarshaller();
        marshaller.setWriter(out);
        marshaller.marshal(config);
        out.close();

        OMRReportDirectory folder = (OMRReportDirectory) Metadata.of(MdStore.folders("/Shared Data/Imported"), null);
        SmartDashboard imported = (SmartDashboard) DashboardUtil.tryCreateEntry(folder.getOMRID(),
                (DirectoryInterface) folder.newServiceObject(), file, "Sales.dcx").getMetadataObject();
        assertEquals("flex,mobile", imported.getRuntimes());
    }
}

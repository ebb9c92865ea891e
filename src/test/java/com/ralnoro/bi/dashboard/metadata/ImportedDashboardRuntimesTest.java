/*
 * Imports dashboard and indicator content into a metadata folder through DashboardUtil and checks
 * what the import derives from it. The first two tests write a .dcx file and pass it to
 * tryCreateEntry, one as the dashboard persistence would marshal it with Castor, the other through
 * MappingBinder. The last two create an indicator entry, then hand its marshalled indicator and a
 * marshalled configuration stream to fixImportedObjectContent, and read back the configuration
 * stored under the IndicatorConfigs folder. Folders and stored content are reached through
 * MdStore.
 */
package com.ralnoro.bi.dashboard.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.XMLContext;
import org.junit.Test;
import org.xml.sax.InputSource;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.config.impl.ClassesMapImpl;
import com.ralnoro.bi.dashboard.domain.AlertConfig;
import com.ralnoro.bi.dashboard.domain.Dashboard;
import com.ralnoro.bi.dashboard.domain.Indicator;
import com.ralnoro.bi.dashboard.domain.IndicatorConfig;
import com.ralnoro.bi.dashboard.domain.MappingBinder;
import com.ralnoro.bi.dashboard.domain.NotificationConfig;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.report.repository.DirectoryInterface;
import com.ralnoro.report.repository.OMRReportDirectory;
import com.ralnoro.services.information.MetadataRepository;
import com.ralnoro.services.information.metadata.Metadata;

public class ImportedDashboardRuntimesTest
{
    /** createEntry reads the runtimes of a dashboard file as the dashboard's persistence writes it. */
    @Test
    public void anImportedDashboardGetsTheRuntimesItsFileNames() throws Exception
    {
        // the persistence's Castor mapping files for a dashboard (XMLBindFactory.init)
        Mapping mapping = new Mapping();
        // Loading every file listed for DashboardConfig into the same Mapping lets one marshaller
        // resolve all the classes reachable from the configuration.
        for (String name : new ClassesMapImpl().getMappingFile(DashboardConfig.class)) {
            mapping.loadMapping(new InputSource(getClass().getResourceAsStream("/com/ralnoro/bi/dashboard/xmlbind/mapping/" + name)));
        }
        XMLContext context = new XMLContext();
        // The serializer factory is set on the context before createMarshaller, so the marshaller
        // made below is created with it.
        context.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesJDK5XMLSerializerFactory");
        context.addMapping(mapping);
        DashboardConfig config = new DashboardConfig();
        // Both locations share this folder path and differ only in the file name; the expected
        // runtimes "flex,mobile" are the two file names before ".rtx", in list order, joined by a
        // comma with no space.
        String runtimes = "SBIP://METASERVER/System/Applications/BI Dashboard/4.3/RuntimeDefinitions/";
        config.setRuntimeDefinitionLocations(Arrays.asList(ObjectLocation.fromPath(runtimes + "flex.rtx(DashboardDisplayEnvironment)"),
                ObjectLocation.fromPath(runtimes + "mobile.rtx(DashboardDisplayEnvironment)")));
        // createTempFile adds a random part to the prefix, so the file's own name differs from the
        // name the entry is given below.
        File file = File.createTempFile("sales", ".dcx");
        file.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        Marshaller marshaller = context.createMarshaller();
        marshaller.setWriter(out);
        marshaller.marshal(config);
        // The writer buffers, so it is closed before the import to have the whole marshalled XML
        // on disk when tryCreateEntry reads the file.
        out.close();

        OMRReportDirectory folder = (OMRReportDirectory) Metadata.of(MdStore.folders("/Shared Data/Imported"), null);
        // tryCreateEntry takes the target folder's OMR id, its directory service object, the
        // content file and the entry name; getMetadataObject gives the created object, cast here
        // to SmartDashboard to read the runtimes it was given.
        SmartDashboard imported = (SmartDashboard) DashboardUtil.tryCreateEntry(folder.getOMRID(),
                (DirectoryInterface) folder.newServiceObject(), file, "Sales.dcx").getMetadataObject();
        assertEquals("flex,mobile", imported.getRuntimes());
    }

    /** A plain file whose own name holds a parenthesis is imported under its whole name. */
    @Test
    public void aFileNameWithAParenthesisIsKeptWhole() throws Exception
    {
        // A default Dashboard is enough content here, because the assertion looks only at the
        // entry name.
        File file = File.createTempFile("sales", ".dcx");
        file.deleteOnExit();
        Files.write(file.toPath(), MappingBinder.getInstance().marshallToByteArray(SmartDashboard.class, new Dashboard()));
        OMRReportDirectory folder = (OMRReportDirectory) Metadata.of(MdStore.folders("/Shared Data/Imported"), null);
        // The name is expected with " (Q1)" intact, the same as the argument, although the temp
        // file itself is named "sales" plus a random part.
        assertEquals("Sales (Q1).dcx", DashboardUtil.tryCreateEntry(folder.getOMRID(),
                (DirectoryInterface) folder.newServiceObject(), file, "Sales (Q1).dcx").getName());
    }

    /** An imported indicator whose alert notifies with no e-mail template gets its configuration written with a new id. */
    @Test
    public void anImportedConfigurationWithAnAlertWithoutTemplateGetsANewId() throws Exception
    {
        OMRReportDirectory folder = (OMRReportDirectory) Metadata.of(MdStore.folders("/Shared Data/Imported"), new MetadataRepository(null));
        // The indicator entry is created directly through the folder's directory service with an
        // OMRIndicatorEntry bound to the folder's OMR id; its identifier later names the written
        // configuration.
        SmartIndicator imported = (SmartIndicator) ((DirectoryInterface) folder.newServiceObject())
                .createEntry("Revenue.idx", new OMRIndicatorEntry(folder.getOMRID())).getMetadataObject();
        Indicator indicator = new Indicator();
        // The location name ends in "_" and 17 characters ("A1B2C3D4_B5E6F7G8"), so it counts as a
        // source object id: per the lookup below, the file is written as "Revenue_" plus the
        // imported indicator's identifier with '.' turned into '_', then ".icx".
        indicator.setIndicatorConfigLocation(ObjectLocation.fromCustom("Revenue_A1B2C3D4_B5E6F7G8"));
        // The notification sets only a subject and no e-mail template, which is the case under
        // test; its subject is what the assertion later finds in the stored XML.
        NotificationConfig notification = new NotificationConfig();
        notification.setSubject("Revenue is low");
        AlertConfig alert = new AlertConfig();
        alert.setNotificationConfig(notification);
        IndicatorConfig config = new IndicatorConfig();
        // This source id must not survive the import; the stored configuration is expected to
        // carry a different one.
        config.setId("SourceConfigId");
        config.setAlertConfigs(Arrays.asList(alert));
        // The map key "IndicatorConfiguration" names the stream holding the marshalled
        // configuration; the other arguments are null, and the test only requires the returned
        // value to be non-null.
        assertNotNull(DashboardUtil.fixImportedObjectContent(imported, MappingBinder.getInstance().marshall(SmartIndicator.class, indicator), null, null,
                Collections.singletonMap("IndicatorConfiguration", new ByteArrayInputStream(
                        MappingBinder.getInstance().marshallToByteArray(SmartIndicatorConfiguration.class, config))), null));
        String name = "Revenue_" + imported.getIdentifier().replace('.', '_') + ".icx";
        String written = new String(MdStore.child(MdStore.folders("/System/Applications/BI Dashboard/4.3/IndicatorConfigs"), name, null).getContent(), "UTF-8");
        // The written XML is the assertion message, so a failure shows what was stored.
        assertTrue(written, written.contains("Revenue is low") && !written.contains("SourceConfigId"));
    }

    /** A configuration name too short to end in an object id ("_" and 17 characters) is kept, and the configuration written. */
    @Test
    public void anImportedConfigurationWithAShortNameKeepsItsName() throws Exception
    {
        OMRReportDirectory folder = (OMRReportDirectory) Metadata.of(MdStore.folders("/Shared Data/Imported"), new MetadataRepository(null));
        SmartIndicator imported = (SmartIndicator) ((DirectoryInterface) folder.newServiceObject())
                .createEntry("Margin.idx", new OMRIndicatorEntry(folder.getOMRID())).getMetadataObject();
        Indicator indicator = new Indicator();
        // "Margin" is 6 characters, shorter than the 18 an id suffix needs, so nothing is replaced
        // and the file is "Margin.icx".
        indicator.setIndicatorConfigLocation(ObjectLocation.fromCustom("Margin"));
        IndicatorConfig config = new IndicatorConfig();
        config.setId("SourceConfigId");
        // The return value is not checked here; the test only looks at what was stored.
        DashboardUtil.fixImportedObjectContent(imported, MappingBinder.getInstance().marshall(SmartIndicator.class, indicator), null, null,
                Collections.singletonMap("IndicatorConfiguration", new ByteArrayInputStream(
                        MappingBinder.getInstance().marshallToByteArray(SmartIndicatorConfiguration.class, config))), null);
        String written = new String(MdStore.child(MdStore.folders("/System/Applications/BI Dashboard/4.3/IndicatorConfigs"), "Margin.icx", null).getContent(), "UTF-8");
        // An <id> element must still be written even though the source id is dropped.
        assertTrue(written, written.contains("<id>") && !written.contains("SourceConfigId"));
    }
}

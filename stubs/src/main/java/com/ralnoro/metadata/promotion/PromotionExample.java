/*
 * Stand-in for the outside platform: the host's part of a promotion, which the platform's import/export framework
 * does. Over the in-memory metadata store it saves a dashboard that refers to two indicators, asks the dashboard's
 * metadata plug-in for the dashboard's dependent objects and to verify an export, has it create the import entry
 * and fix up the imported content, and prints what came back. Run by hand (README); nothing in the web programs calls it.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.domain.Dashboard;
import com.ralnoro.bi.dashboard.domain.MappingBinder;
import com.ralnoro.bi.dashboard.metadata.DashboardUtil;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardEntry;
import com.ralnoro.bi.dashboard.metadata.OMRIndicatorEntry;
import com.ralnoro.bi.dashboard.metadata.SmartDashboard;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.report.repository.DirectoryInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRReportDirectory;
import com.ralnoro.services.information.MetadataRepository;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.PublicObjectInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public final class PromotionExample
{
    private static final String FLEX = "SBIP://METASERVER/System/Applications/BI Dashboard/4.3/RuntimeDefinitions/flex.rtx(DashboardDisplayEnvironment)";

    public static void main(String[] args) throws Exception
    {
        // the source folder: two indicators and a dashboard that shows them on the flex runtime
        OMRReportDirectory source = folder("/Shared Data/Sales");
        MetadataInterface revenue = create(source, "Revenue.idx", new OMRIndicatorEntry(source.getOMRID())).getMetadataObject();
        MetadataInterface margin = create(source, "Margin.idx", new OMRIndicatorEntry(source.getOMRID())).getMetadataObject();
        Dashboard dashboard = new Dashboard();
        dashboard.setIndicatorDefinitionLocations(Arrays.asList(location(revenue), location(margin)));
        dashboard.setRuntimeDefinitionLocations(Arrays.asList(ObjectLocation.fromPath(FLEX)));
        byte[] content = bytes(MappingBinder.getInstance().marshall(SmartDashboard.class, dashboard));
        EntryInterface saved = create(source, "Sales.dcx", new OMRDashboardEntry(source.getOMRID()));
        write(saved, content);
        SmartDashboard sales = (SmartDashboard) saved.getMetadataObject();

        // export: first the dashboard alone, then with its indicators
        final List<PathUrl> exported = new ArrayList<PathUrl>(Arrays.asList(sales.getPathUrl()));
        ExportOperationInterface export = new ExportOperationInterface() {
            public List<PublicObjectInterface> getExportedObjects()
            {
                List<PublicObjectInterface> objects = new ArrayList<PublicObjectInterface>();
                for (final PathUrl path : exported) {
                    objects.add(() -> path);
                }
                return objects;
            }

            public Object getPromotionItem(PathUrl pathUrl)
            {
                return exported.contains(pathUrl) ? pathUrl : null;
            }

            public Object getPromotionItem(PathUrl pathUrl, boolean implied)
            {
                return getPromotionItem(pathUrl);
            }

            public Logger getLogger()
            {
                return Logger.getLogger(PromotionExample.class);
            }
        };
        ResourceBundle messages = new ListResourceBundle() {
            protected Object[][] getContents()
            {
                return new Object[][] { { "missing", "{0} is not in the export of {1}" } };
            }
        };
        System.out.println("dependent objects: " + DashboardUtil.getDependentObjects(sales, export));
        System.out.println("export of the dashboard alone verified: " + DashboardUtil.verifyDependentObjects(sales, export, messages, "missing"));
        exported.add(revenue.getPathUrl());
        exported.add(margin.getPathUrl());
        System.out.println("export with its indicators verified: " + DashboardUtil.verifyDependentObjects(sales, export, messages, "missing"));

        // import into another folder: the indicators first (the framework gives them their new ids), then the dashboard
        OMRReportDirectory target = folder("/Shared Data/Imported");
        String[] targetPath = { "Shared Data", "Imported" };
        final Map<PathUrl, DefaultImportItem> items = new HashMap<PathUrl, DefaultImportItem>();
        for (MetadataInterface indicator : Arrays.asList(revenue, margin)) {
            String id = create(target, indicator.getName(), new OMRIndicatorEntry(target.getOMRID())).getMetadataObject().getIdentifier();
            items.put(indicator.getPathUrl(), new DefaultImportItem(indicator.getName(), id, targetPath));
        }
        File file = File.createTempFile("Sales", ".dcx");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        EntryInterface imported = new DashboardUtil().createEntry(target.getOMRID(), (DirectoryInterface) target.newServiceObject(), file, "Sales.dcx");
        write(imported, content);
        SmartDashboard importedSales = (SmartDashboard) imported.getMetadataObject();
        System.out.println("import entry: " + importedSales.getPathUrl() + ", runtimes " + importedSales.getRuntimes());
        ImportOperationInterface importing = new ImportOperationInterface() {
            public Object getPromotionItem(PathUrl pathUrl)
            {
                return items.get(pathUrl);
            }

            public Object getPromotionItem(PathUrl pathUrl, boolean implied)
            {
                return getPromotionItem(pathUrl);
            }
        };
        Document fixed = DashboardUtil.fixImportedObjectContent(importedSales,
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file), new String[] { "Shared Data", "Sales" },
                targetPath, null, importing);
        write(imported, bytes(fixed));
        System.out.println("imported content after the fix-up:\n" + new String(bytes(fixed), "UTF-8"));
    }

    private static OMRReportDirectory folder(String path)
    {
        return (OMRReportDirectory) Metadata.of(MdStore.folders(path), new MetadataRepository(null));
    }

    private static EntryInterface create(OMRReportDirectory folder, String name, OMRGeneralEntry type) throws Exception
    {
        return ((DirectoryInterface) folder.newServiceObject()).createEntry(name, type);
    }

    private static ObjectLocation location(MetadataInterface object) throws Exception
    {
        return ObjectLocation.fromKeyPath(object.getIdentifier(), object.getPathUrl().toString());
    }

    private static byte[] bytes(Document document) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    private static void write(EntryInterface entry, byte[] content) throws Exception
    {
        OutputStream out = entry.getOutputStream();
        out.write(content);
        out.close();
    }
}

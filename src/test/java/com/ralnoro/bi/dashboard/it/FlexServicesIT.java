/*
 * Integration tests against the running dashboard. Each one opens an AMF connection under a user's
 * session and calls remoting destinations such as DashboardManagerService,
 * IndicatorModelManagerService and CommentServiceFacadeProxy. The answers arrive as maps and lists
 * rather than typed objects. saveDashboard and listed are shared helpers. The Director redirect
 * and the DataTransferServlet's attachment and comment endpoints are reached over plain HTTP
 * through Http. Each AMF connection is closed in finally, so a failing assertion leaves none open.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.RuntimeDashboardConfig;
import com.ralnoro.svcs.comments.client.Comment;

import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;

/**
 * The BlazeDS remoting destinations, called as the Flex client calls them, and the comment jobs of the mobile data
 * feed (DataTransferServlet).
 */
public class FlexServicesIT
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Blocks once for the whole class until the dashboard application answers.
        Http.awaitDashboard();
    }

    /** Saves a dashboard as the builder does (with its runtime list) and answers the saved config. */
    static Map<?, ?> saveDashboard(AMFConnection flex, String name) throws Exception
    {
        DashboardConfig config = new DashboardConfig();
        config.setName(name);
        config.setRuntimeDashboardConfigs(new ArrayList<RuntimeDashboardConfig>());
        // Answers the config as the server saved it, a map whose locationPath, locationKey and
        // guid the tests read.
        return (Map<?, ?>) flex.call("DashboardManagerService.saveDashboardConfig", config);
    }

    static boolean listed(AMFConnection flex, String path) throws Exception
    {
        // no dashboards at all: null
        List<?> configs = (List<?>) flex.call("DashboardManagerService.getDashboardConfigs");
        boolean listed = false;
        // A null answer is treated as an empty list, so listed returns false instead of throwing.
        for (Object config : configs == null ? new ArrayList<Object>() : configs) {
            // Only exact equality with a config's locationPath counts as a match.
            listed |= path.equals(((Map<?, ?>) config).get("locationPath"));
        }
        return listed;
    }

    @Test
    public void aSavedDashboardIsListedAndReadBack() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            Map<?, ?> saved = saveDashboard(flex, "Quarterly Sales");
            String path = (String) saved.get("locationPath");
            // Only the end of the path is checked, which leaves open the part before
            // DashboardConfigs.
            assertTrue(path, path.endsWith("/DashboardConfigs/Quarterly Sales.dcx(Dashboard)"));

            assertTrue(listed(flex, path));

            Map<?, ?> read = (Map<?, ?>) flex.call("DashboardManagerService.getCompositeDashboardConfig", ObjectLocation.fromPath(path));
            assertEquals("Quarterly Sales", read.get("name"));
            // Equal guids show that the read returned the object just saved, not merely one with
            // the same name.
            assertEquals(saved.get("guid"), read.get("guid"));
        } finally {
            flex.close();
        }
    }

    @Test
    public void aDeletedDashboardIsNoLongerListed() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            String path = (String) saveDashboard(flex, "Old Sales").get("locationPath");
            // The delete takes the location rebuilt from the saved path; a later listing must no
            // longer contain that path.
            flex.call("DashboardManagerService.deleteDashboard", ObjectLocation.fromPath(path));
            assertFalse(listed(flex, path));
        } finally {
            flex.close();
        }
    }

    @Test
    public void theModelBuilderFindsTheEntityKeyOfAPath() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            Map<?, ?> saved = saveDashboard(flex, "Keyed Sales");
            String key = (String) flex.call("IndicatorModelManagerService.getEntityKey", saved.get("locationPath"));
            // The key ends with the Transformation type and the saved dashboard's locationKey as
            // its id, so both name the same object.
            assertTrue(key, key.endsWith("/Transformation;id=" + saved.get("locationKey")));
        } finally {
            flex.close();
        }
    }

    @Test
    public void savedBookmarksAreTheUsersBookmarks() throws Exception
    {
        // Runs under dashboardadmin, which is what makes the folder check below meaningful.
        AMFConnection flex = Http.flex(Http.session("dashboardadmin"));
        try {
            // the bookmarks store holds DashboardConfigs (DashboardManager.init)
            DashboardConfig bookmarks = new DashboardConfig();
            bookmarks.setName("bookmarks");
            // A single location is saved; only its path coming back unchanged is checked.
            bookmarks.setIndicatorDefinitionLocations(Arrays.asList(ObjectLocation.fromPath("SBIP://METASERVER/Shared/Margin.idx")));
            flex.call("DashboardManagerService.saveBookmarks", bookmarks);

            Map<?, ?> read = (Map<?, ?>) flex.call("DashboardManagerService.getBookmarks");
            // Saved in the admin's session, the bookmarks come back from a path inside that user's
            // own folder, /Users/dashboardadmin/.
            assertTrue((String) read.get("locationPath"), ((String) read.get("locationPath")).contains("/Users/dashboardadmin/"));
            // Locations come back as maps, so the path is read under the key "path".
            Map<?, ?> location = (Map<?, ?>) ((List<?>) read.get("indicatorDefinitionLocations")).get(0);
            assertEquals("SBIP://METASERVER/Shared/Margin.idx", location.get("path"));
        } finally {
            flex.close();
        }
    }

    @Test
    public void anIPhoneAskingTheDirectorForADashboardIsSentToTheApp() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        // The save runs over AMF, and that connection is closed before the redirect is checked,
        // since the redirect needs only plain HTTP.
        Map<?, ?> saved;
        try {
            saved = saveDashboard(flex, "Mobile Sales");
        } finally {
            flex.close();
        }
        String path = (String) saved.get("locationPath");
        // The path goes URL-encoded as a query parameter because it holds spaces, slashes and
        // parentheses. The iPhone User-Agent is what the redirect depends on.
        Http answer = Http.get(Http.DASHBOARD + "Director?_directive=DisplayDashboard&dashboard="
                + java.net.URLEncoder.encode(path, "UTF-8"), "User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 4_0)");
        // The Location joins the saved path, its locationKey and the server's base address into
        // the app's own URL scheme.
        assertEquals(302, answer.status);
        assertEquals("SASBIDashboard://Dashboard=" + path + "&DashboardKey=" + saved.get("locationKey")
                + "&Server=http://localhost:8080/SASBIDashboard", answer.location);
    }

    @Test
    public void anAddedCommentIsInTheObjectsCommentTree() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            Comment comment = new Comment();
            // Object type 1 and the id indicator-41 name what the comment is attached to.
            // getCommentTree looks the comment up by the same pair, with the type passed as a
            // long.
            comment.setObjectType(1);
            comment.setObjectId("indicator-41");
            comment.setSubject("Q3 dip");
            comment.setText("Stock-out in week 32.");
            flex.call("CommentServiceFacadeProxy.addComment", comment);

            Map<?, ?> tree = (Map<?, ?>) flex.call("CommentServiceFacadeProxy.getCommentTree", 1L, "indicator-41");
            // The tree's root has a child per thread; its first child's data holds the comment,
            // and no other test here uses indicator-41.
            Map<?, ?> thread = (Map<?, ?>) ((List<?>) ((Map<?, ?>) tree.get("root")).get("children")).get(0);
            Map<?, ?> first = (Map<?, ?>) thread.get("data");
            assertEquals("Q3 dip", first.get("subject"));
            assertEquals("Stock-out in week 32.", first.get("text"));
        } finally {
            flex.close();
        }
    }

    @Test
    public void aFlexCommentHasTheCallerAsAuthorAndTheAdministratorAdministersComments() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            Comment comment = new Comment();
            comment.setObjectType(1);
            comment.setObjectId("indicator-43");
            comment.setSubject("Returns");
            // addComment answers the object's comment tree directly. The comment is sent without
            // an author, so the author that comes back is the one the server set from the session.
            Map<?, ?> tree = (Map<?, ?>) flex.call("CommentServiceFacadeProxy.addComment", comment);
            Map<?, ?> thread = (Map<?, ?>) ((List<?>) ((Map<?, ?>) tree.get("root")).get("children")).get(0);
            assertEquals("dashboarduser", ((Map<?, ?>) thread.get("data")).get("author"));
            // isUserAdmin is false under dashboarduser's session and, below, true under a new
            // connection with dashboardadmin's session.
            assertEquals(false, flex.call("CommentServiceFacadeProxy.isUserAdmin"));
        } finally {
            flex.close();
        }
        flex = Http.flex(Http.session("dashboardadmin"));
        try {
            assertEquals(true, flex.call("CommentServiceFacadeProxy.isUserAdmin"));
        } finally {
            flex.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentsAttachmentIsServedByTheDataTransferServlet() throws Exception
    {
        String session = Http.session("dashboarduser");
        AMFConnection flex = Http.flex(session);
        Map<?, ?> attachment;
        try {
            // as the Flex client sends it: the comment with its attachment holders
            ASObject holder = new ASObject("com.ralnoro.svcs.comments.manager.model.AttachmentHolder");
            holder.put("name", "week32.csv");
            holder.put("docType", "text/csv");
            holder.put("data", "sku,lost\n41,120\n".getBytes("UTF-8"));
            ASObject comment = new ASObject("com.ralnoro.svcs.comments.client.Comment");
            comment.put("objectType", 1);
            comment.put("objectId", "indicator-42");
            comment.put("subject", "Lost sales");
            comment.put("attachments", Arrays.asList(holder));
            // addCommentNoTree answers only the new comment's id, which is then used to fetch the
            // stored comment with its attachment ids.
            Object id = flex.call("CommentServiceFacadeProxy.addCommentNoTree", comment);

            Map<?, ?> stored = (Map<?, ?>) flex.call("CommentServiceFacadeProxy.getCommentById", id);
            attachment = (Map<?, ?>) ((List<?>) stored.get("attachments")).get(0);
        } finally {
            flex.close();
        }
        // The attachment is fetched outside AMF with the same session id, and the answer carries
        // the docType as its content type and the bytes unchanged.
        Http answer = Http.get(Http.DASHBOARD + "dataTransfer/getAttachment?id=" + ((Number) attachment.get("id")).longValue()
                + "&saspfs_sessionid=" + session);
        assertEquals(200, answer.status);
        assertEquals("text/csv", answer.contentType);
        assertEquals("sku,lost\n41,120\n", answer.text());
    }

    @Test
    public void aMobileCommentOnAnUnknownIndicatorIsRefused() throws Exception
    {
        // The multipart body is built by hand: each field is a part opened by "--" plus the
        // boundary, and "------its--" closes the body. For example, the subject part is
        // "------its\r\nContent-Disposition: form-data; name=\"subject\"\r\n\r\nQ3\r\n".
        String boundary = "----its";
        StringBuilder body = new StringBuilder();
        // indicator_path points to None.icx, an indicator config that does not exist; per the
        // test's name, the refusal rests on that.
        String[][] fields = {{"subject", "Q3"}, {"text", "Stock-out"}, {"parent_id", "0"},
            {"indicator_path", "SBIP://METASERVER/Products/BI Dashboard/4.3/IndicatorConfigs/None.icx"}};
        for (String[] field : fields) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0])
                    .append("\"\r\n\r\n").append(field[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        Http answer = Http.post(Http.DASHBOARD + "dataTransfer/addComment?saspfs_sessionid=" + Http.session("dashboarduser"),
                body.toString().getBytes("UTF-8"), "Content-Type", "multipart/form-data; boundary=" + boundary);
        // The servlet answers an XML fragment; trim drops surrounding whitespace before the whole
        // text is compared.
        assertEquals("<comment><OP_CODE>INVALID PARAMS</OP_CODE></comment>", answer.text().trim());
    }

    @Test
    public void theBuilderIsOfferedTheAlertTemplate() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            List<?> templates = (List<?>) flex.call("DashboardManagerService.getDashboardTemplates");
            // The alert template must be the first entry in the list the builder is offered.
            assertEquals("alert", ((Map<?, ?>) templates.get(0)).get("name"));
        } finally {
            flex.close();
        }
    }

    @Test
    public void noDashboardIsListedForAnUnknownRuntime() throws Exception
    {
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            // A dashboard is saved first, so an empty answer comes from the unknown runtime
            // "nosuch" and not from there being no dashboards at all.
            saveDashboard(flex, "Runtime Sales");
            List<?> configs = (List<?>) flex.call("DashboardManagerService.getDashboardConfigByRuntimes", "nosuch");
            // Both null and an empty list count as no dashboard for that runtime.
            assertTrue(String.valueOf(configs), configs == null || configs.isEmpty());
        } finally {
            flex.close();
        }
    }
}

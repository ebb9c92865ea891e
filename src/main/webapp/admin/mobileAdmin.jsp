<%-- /adminServlet.do: the mobile administration page. Request attributes: blacklist (device ids), errorMsg,
     and DAS.Result (an HTML fragment) when reached from DashboardAdminServlet --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Mobile administration</title></head>
<body>
<h2>Mobile administration</h2>
<p class="error"><%= request.getAttribute("errorMsg") == null ? "" : request.getAttribute("errorMsg") %></p>
<div><%= request.getAttribute("DAS.Result") == null ? "" : request.getAttribute("DAS.Result") %></div>
<p>
<a href="adminLogonManager.do">Logon history</a> |
<a href="adminBlacklistManager.do">Blacklist</a> |
<a href="adminBlacklistAuditingManager.do">Blacklist audit</a>
</p>
<p>
<a href="DashboardAdminServlet?_cmd=viewAllLogs">viewAllLogs</a> |
<a href="DashboardAdminServlet?_cmd=checkReferences">checkReferences</a> |
<a href="DashboardAdminServlet?_cmd=reinitDataSourceDefs">reinitDataSourceDefs</a> |
<a href="DashboardAdminServlet?_cmd=reinitDashboards">reinitDashboards</a> |
<a href="DashboardAdminServlet?_cmd=reinitIndicators">reinitIndicators</a> |
<a href="DashboardAdminServlet?_cmd=diagnostics">diagnostics</a>
</p>
<form action="DashboardAdminServlet"><input type="hidden" name="_cmd" value="viewLogsByUser"/>
<input type="text" name="_user"/> <input type="submit" value="viewLogsByUser"/></form>
<h3>Blacklist</h3>
<%
    java.util.Set blacklist = (java.util.Set) request.getAttribute("blacklist");
%>
<form method="post" action="adminServlet.do">
<input type="hidden" name="command" value="delete"/>
<table>
<% if (blacklist != null) for (Object deviceId : blacklist) { %>
<tr><td><input type="checkbox" name="deviceids" value="<%= deviceId %>"/></td><td><%= deviceId %></td></tr>
<% } %>
</table>
<input type="submit" value="Remove"/>
</form>
<form method="post" action="adminServlet.do">
<input type="hidden" name="command" value="add"/>
<input type="text" name="deviceid"/> <input type="submit" value="Add"/>
</form>
</body>
</html>

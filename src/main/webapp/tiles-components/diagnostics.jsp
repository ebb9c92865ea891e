<%-- DashboardAdminServlet _cmd=diagnostics redirects here --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%
    Runtime rt = Runtime.getRuntime();
%>
<html>
<head><title>Diagnostics</title></head>
<body>
<h2>Diagnostics</h2>
<table>
<tr><td>Java</td><td><%= System.getProperty("java.version") %></td></tr>
<tr><td>Free memory</td><td><%= rt.freeMemory() %></td></tr>
<tr><td>Total memory</td><td><%= rt.totalMemory() %></td></tr>
<tr><td>Maximum memory</td><td><%= rt.maxMemory() %></td></tr>
<tr><td>Active threads</td><td><%= Thread.activeCount() %></td></tr>
</table>
</body>
</html>

<%-- Forward "appcontent": the content page the display and builder actions redirect to, with their query string --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Dashboard</title></head>
<body>
<h2>Dashboard</h2>
<table>
<tr><td>contentType</td><td><%= request.getParameter("contentType") %></td></tr>
<tr><td>content</td><td><%= request.getParameter("content") %></td></tr>
<tr><td>contentKey</td><td><%= request.getParameter("contentKey") %></td></tr>
<tr><td>contentMode</td><td><%= request.getParameter("contentMode") %></td></tr>
</table>
</body>
</html>

<%-- /dashboardFrame.do forward.direct: the dashboard frame page --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Dashboard</title></head>
<body>
<h2>Dashboard</h2>
<p>Limited user: <%= "true".equals(request.getAttribute("DASHBOARD_LIMITEDUSER")) %></p>
<p>Return: <%= request.getParameter("jsr168return") != null ? request.getParameter("jsr168return") : "" %></p>
<p>Portal: <%= request.getParameter("PURL") != null ? request.getParameter("PURL") : "" %></p>
</body>
</html>

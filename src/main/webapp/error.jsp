<%-- Forward "bid.error" (and PortalLogoff's EDITOR_ERROR_PAGE): the messages in request attribute EDITOR_ERROR_MSGS --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Dashboard</title></head>
<body>
<h2>Dashboard</h2>
<%
    java.util.List msgs = (java.util.List) request.getAttribute("EDITOR_ERROR_MSGS");
    if (msgs != null) {
        for (Object msg : msgs) {
%>
<p class="error"><%= msg %></p>
<%
        }
    }
%>
</body>
</html>

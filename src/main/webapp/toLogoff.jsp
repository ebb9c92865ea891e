<%-- /toLogoff.do: the not-authorized notice (EDITOR_ERROR_MSG) and the logon page to close to (EDITOR_CLOSER_PAGE) --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%
    String closer = (String) request.getAttribute("EDITOR_CLOSER_PAGE");
    String key = (String) request.getAttribute("EDITOR_ERROR_MSG");
    java.util.Locale locale = request.getLocale();
%>
<html>
<head><title><%= com.ralnoro.bi.dashboard.i18n.RB.getString("ManageDashboardTitle.txt", locale) %></title></head>
<body>
<p class="error"><%= key == null ? "" : com.ralnoro.bi.dashboard.i18n.RB.getString(key, locale) %></p>
<% if (closer != null) { %><p><a href="<%= closer %>">OK</a></p><% } %>
</body>
</html>

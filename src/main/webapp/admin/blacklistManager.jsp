<%-- /adminBlacklistManager.do: the device blacklist. Request attributes: blacklist (device ids), errorMsg --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Blacklist</title></head>
<body>
<h2>Blacklist</h2>
<p class="error"><%= request.getAttribute("errorMsg") == null ? "" : request.getAttribute("errorMsg") %></p>
<%
    java.util.Set blacklist = (java.util.Set) request.getAttribute("blacklist");
%>
<form method="post" action="adminBlacklistManager.do">
<input type="hidden" name="command" value="delete"/>
<table>
<% if (blacklist != null) for (Object deviceId : blacklist) { %>
<tr><td><input type="checkbox" name="deviceids" value="<%= deviceId %>"/></td><td><%= deviceId %></td></tr>
<% } %>
</table>
<input type="submit" value="Remove"/>
</form>
<form method="post" action="adminBlacklistManager.do">
<input type="hidden" name="command" value="add"/>
<input type="text" name="deviceid"/> <input type="submit" value="Add"/>
</form>
</body>
</html>

<%-- /adminLogonManager.do: mobile logon history. Session: bid_logon_tableViewModel (the table),
     bid_admin_logon_filter_fields/_field/_value, bid_admin_logon_showdetail; request: bltooltip, urlprefix
     (start of a link that blacklists a device id), errorMsg --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%
    Object model = session.getAttribute("bid_logon_tableViewModel");
    java.util.Map fields = (java.util.Map) session.getAttribute("bid_admin_logon_filter_fields");
    Object field = session.getAttribute("bid_admin_logon_filter_field");
    Object value = session.getAttribute("bid_admin_logon_filter_value");
    String urlprefix = (String) request.getAttribute("urlprefix");
    Object tooltip = request.getAttribute("bltooltip");
%>
<html>
<head><title>Logon history</title></head>
<body>
<h2>Logon history</h2>
<p class="error"><%= request.getAttribute("errorMsg") == null ? "" : request.getAttribute("errorMsg") %></p>
<p class="error"><%= request.getAttribute("filterErrorMsg") == null ? "" : request.getAttribute("filterErrorMsg") %></p>
<form action="adminLogonManager.do">
<input type="hidden" name="buildmodel" value="true"/>
<select name="filterfield">
<option value="none"></option>
<% if (fields != null) for (Object k : fields.keySet()) { %>
<option value="<%= k %>"<%= k.equals(field) ? " selected" : "" %>><%= fields.get(k) %></option>
<% } %>
</select>
<input type="text" name="filtervalue" value="<%= value == null ? "" : value %>"/>
<input type="checkbox" name="showdetail" value="y"<%= "y".equals(session.getAttribute("bid_admin_logon_showdetail")) ? " checked" : "" %>/> Details
<input type="submit" value="Filter"/>
</form>
<% if (model instanceof javax.swing.table.TableModel) {
       javax.swing.table.TableModel table = (javax.swing.table.TableModel) model; %>
<table border="1">
<tr><% for (int c = 0; c < table.getColumnCount(); c++) { %><th><%= table.getColumnName(c) %></th><% } %></tr>
<% for (int r = 0; r < table.getRowCount(); r++) { %>
<tr><% for (int c = 0; c < table.getColumnCount(); c++) { Object cell = table.getValueAt(r, c); if (cell != null) cell = org.apache.commons.lang.StringEscapeUtils.escapeHtml(cell.toString()); %><td><%= c == 3 && urlprefix != null && cell != null ? urlprefix + cell + "\" title=\"" + tooltip + "\">" + cell + "</a>" : (cell == null ? "" : cell) %></td><% } %></tr>
<% } %>
</table>
<% } %>
</body>
</html>

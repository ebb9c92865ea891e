<%-- AxisServlet's service list (/services/listServices): session attributes servicemap (name to AxisService)
     and errprservicemap (name to the deployment fault) --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%
    java.util.Map services = (java.util.Map) session.getAttribute("servicemap");
    java.util.Map faulty = (java.util.Map) session.getAttribute("errprservicemap");
%>
<html>
<head><title>Services</title></head>
<body>
<h2>Services</h2>
<ul>
<% if (services != null) for (Object name : new java.util.TreeSet(services.keySet())) { %>
<li><a href="<%= name %>?wsdl"><%= name %></a></li>
<% } %>
</ul>
<% if (faulty != null && !faulty.isEmpty()) { %>
<h3>Faulty services</h3>
<ul>
<% for (Object name : faulty.keySet()) { %>
<li><%= name %>: <%= faulty.get(name) %></li>
<% } %>
</ul>
<% } %>
</body>
</html>

<%-- /displayIndicatorHtml.do forward.direct: the one-indicator dashboard in the layout named by DASHBOARD_LAYOUT --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Dashboard</title><meta name="sas.bidashboard.moniker" content="displayIndicatorHtml"/></head>
<body>
<jsp:include page='<%= (String) request.getAttribute("DASHBOARD_LAYOUT") %>'/>
</body>
</html>

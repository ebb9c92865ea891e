<%-- /displayIFrameDashboard.do forward.direct (also included whole for a JSR-168 call) --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<div class="dashboard">
<p>Dashboard: <%= request.getAttribute("DASHBOARD_ID") %></p>
<p>Display configuration: <%= request.getAttribute("DASHBOARD_DISPLAY_CONFIG") %></p>
<p>Context id: <%= request.getAttribute("ddid") %></p>
<p>Limited user: <%= "true".equals(request.getAttribute("DASHBOARD_LIMITEDUSER")) %></p>
</div>

<%-- The dashboard CURRENT_DASHBOARD (Dashboard.registerToPresentationLayer) laid out horizontally: each indicator is
     handed to its view (Indicator.getIndicatorTemplate) as request attribute CURRENT_INDICATOR --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%
    com.ralnoro.bi.dashboard.common.Dashboard dashboard =
        (com.ralnoro.bi.dashboard.common.Dashboard) request.getAttribute("CURRENT_DASHBOARD");
    java.util.List indicators = dashboard == null ? new java.util.ArrayList() : dashboard.getIndicators();
%>
<h3><%= dashboard == null || dashboard.getName() == null ? "" : dashboard.getName() %></h3>
<table class="dashboard"><tr>
<%
    for (Object o : indicators) {
        com.ralnoro.bi.dashboard.indicator.Indicator indicator = (com.ralnoro.bi.dashboard.indicator.Indicator) o;
        request.setAttribute("CURRENT_INDICATOR", indicator);
%>
<td valign="top"><jsp:include page='<%= indicator.getIndicatorTemplate() %>'/></td>
<%
    }
%>
</tr></table>

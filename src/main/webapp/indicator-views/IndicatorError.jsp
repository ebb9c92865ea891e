<%-- The error view of an indicator (IndicatorViewDefinition.errorViewTemplate): CURRENT_INDICATOR's name and messages --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%
    com.ralnoro.bi.dashboard.indicator.Indicator indicator =
        (com.ralnoro.bi.dashboard.indicator.Indicator) request.getAttribute("CURRENT_INDICATOR");
%>
<div class="indicator">
<p><%= indicator == null ? "" : indicator.getName() %></p>
<p class="error"><%= indicator == null || indicator.getErrorMessages() == null ? "" : indicator.getErrorMessages() %></p>
</div>

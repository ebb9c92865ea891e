<%-- The default gauge tile (GaugeAppearanceDef): CURRENT_INDICATOR's image, name and primary value --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%
    com.ralnoro.bi.dashboard.indicator.Indicator indicator =
        (com.ralnoro.bi.dashboard.indicator.Indicator) request.getAttribute("CURRENT_INDICATOR");
%>
<% if (indicator != null) { %>
<div class="indicator">
<p><%= indicator.getName() %></p>
<% if (indicator.getPrimaryImageUrl() != null) { %><img src="<%= indicator.getPrimaryImageUrl() %>" alt=""/><% } %>
<p><%= indicator.getPrimaryNameLabel() == null ? "" : indicator.getPrimaryNameLabel() %>
   <%= indicator.getPrimaryValueLabel() == null ? "" : indicator.getPrimaryValueLabel() %></p>
</div>
<% } %>

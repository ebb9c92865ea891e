<%-- The query editor tile of a data model (AbstractProvider.getQueryEditorTile): the model in EDITOR_DATA_MODEL --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<div class="queryPane">
<p><%= request.getAttribute("EDITOR_DATA_MODEL") == null ? "" : request.getAttribute("EDITOR_DATA_MODEL") %></p>
</div>

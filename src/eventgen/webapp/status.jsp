<%-- The event generator's status page, included by EventGeneratorServlet.doGet --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.ralnoro.bi.eventgen.EventCandidateRequestManager,com.ralnoro.bi.dashboard.egfhandlers.IndicatorEventCandidateTypeHandler,java.util.Map" %>
<% EventCandidateRequestManager mgr = EventCandidateRequestManager.getInstance();
   long last = mgr.getLastEnqueueTimestamp(); %>
<html>
<head><title>Dashboard Event Generator</title></head>
<body>
<h1>Dashboard Event Generator</h1>
<p>Event candidates in the queue: <%= mgr.getCurrentEventCandidateRefQueue().size() %></p>
<p>Last enqueued: <%= last == 0 ? "never" : new java.util.Date(last).toString() %></p>
<p>Indicator events sent (not sent again while their conditions hold):</p>
<ul>
<% for (Map<String, Object> sent : IndicatorEventCandidateTypeHandler.getSkippedConditions()) { %>
<li>Event for <%= sent.get("IndicatorId") %>, subscriber <%= sent.get("Subscriber") %></li>
<% } %>
</ul>
</body>
</html>

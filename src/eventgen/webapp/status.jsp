<%-- The event generator's status page, included by EventGeneratorServlet.doGet --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.ralnoro.bi.eventgen.EventCandidateRequestManager" %>
<% EventCandidateRequestManager mgr = EventCandidateRequestManager.getInstance();
   long last = mgr.getLastEnqueueTimestamp(); %>
<html>
<head><title>Dashboard Event Generator</title></head>
<body>
<h1>Dashboard Event Generator</h1>
<p>Event candidates in the queue: <%= mgr.getCurrentEventCandidateRefQueue().size() %></p>
<p>Last enqueued: <%= last == 0 ? "never" : new java.util.Date(last).toString() %></p>
</body>
</html>

/*
 * Runs a test requestor's doWork against a queue of refs in the shared manager, and records each
 * request's refs as id/principal strings. One test checks which refs land in the same request
 * under a batch limit, and the other checks that refs from a request that throws are handed out
 * again.
 */
package com.ralnoro.bi.eventgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

/** How a requestor takes queued candidate refs into one request (IndicatorRequestHandler's doWork). */
public class CandidateRequestBatchingTest
{
    /**
     * One manager per test instance, shared by enqueue and every Requestor built in that test, so
     * both see the same queue.
     */
    private final EventCandidateRequestManager manager = new EventCandidateRequestManager();

    /** Keeps each request as IndicatorRequestHandler does, and answers none or fails. */
    private class Requestor extends AbstractEventCandidateRequestHandler
    {
        /**
         * One entry per request, holding its refs in order, so a single equality check covers both
         * grouping and order.
         */
        final List<List<String>> batches = new ArrayList<List<String>>();
        boolean fail;
        private CandidateRequest current;

        Requestor(int maxBatch)
        {
            setRequestorType("h");
            setMaxNumRequestsToBatch(maxBatch);
            setEventCandidateRequestManager(manager);
        }

        public CandidateRequestResponse doCandidateRequest(CandidateRequest req)
        {
            current = req;
            List<String> ids = new ArrayList<String>();
            for (Object ref : req.getEventCandidateRefs()) {
                // The principal comes from the request's context, not from each ref's own.
                ids.add(((EventCandidateRef) ref).getId() + "/" + req.getRequestingContext().getPrincipal());
            }
            // Recorded before the throw, so a failed attempt still takes a slot in batches.
            batches.add(ids);
            if (fail) {
                throw new IllegalStateException("the dashboard did not answer");
            }
            return null;
        }

        public void init(EventCandidateRequestHandlerConfig config, ConfigurationServiceInterface configSvc,
                ServicesFacadeInterface services, String username, String password)
        {
        }

        protected CandidateRequest getCurrentCandidateRequest()
        {
            return current;
        }
    }

    private void enqueue(String... idsAndPrincipals)
    {
        List<EventCandidateRef> refs = new ArrayList<EventCandidateRef>();
        // Arguments come in id, principal pairs, so an even count is required.
        for (int i = 0; i < idsAndPrincipals.length; i += 2) {
            // The type "h" matches the requestor type set in the constructor.
            refs.add(new BasicEventCandidateRefImpl(idsAndPrincipals[i], ObjectLocation.fromPath("/I/" + idsAndPrincipals[i]), "h",
                    new RequestingContext(idsAndPrincipals[i + 1], false)));
        }
        manager.enqueueEventCandidateRefList(refs);
    }

    @Test
    public void aRequestTakesTheFirstRefAndAtMostTheBatchSizeMoreOfTheSameRequestingContext()
    {
        enqueue("1", "alice", "2", "bob", "3", "alice", "4", "alice");
        Requestor requestor = new Requestor(1);
        // With batch size 1, the first request takes 1 and one more alice ref (3), then 2 goes
        // alone for bob, and 4 is left for a third request.
        while (requestor.doWork()) {
        }
        assertEquals(Arrays.asList(Arrays.asList("1/alice", "3/alice"), Arrays.asList("2/bob"), Arrays.asList("4/alice")),
                requestor.batches);
    }

    @Test
    public void aFailedRequestPutsItsRefsBackToWaitForTheNextRequestor()
    {
        enqueue("1", "alice", "2", "alice");
        Requestor requestor = new Requestor(10);
        requestor.fail = true;
        assertTrue(requestor.doWork());

        requestor.fail = false;
        assertTrue(requestor.doWork());
        // Index 1, because the failed attempt sits at index 0; both refs come back together.
        assertEquals(Arrays.asList("1/alice", "2/alice"), requestor.batches.get(1));
        assertFalse(requestor.doWork());
    }
}

/*
 * Checks EventCandidateRequestManager's queue of event candidate refs: a ref is handed to a worker
 * asking for its handler, marked as taken through setStatus, and its id can be queued again only
 * after that. Workers may also filter by the RequestingContext the ref was made for. The last test
 * hooks setStatus to start a second worker while the first hand-out is still in progress, so two
 * workers of one handler must not both get the same ref.
 */
package com.ralnoro.bi.eventgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

public class EventCandidateRequestManagerTest
{
    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * manager.
     */
    private final EventCandidateRequestManager manager = new EventCandidateRequestManager();

    private static EventCandidateRef ref(String id, String handler, String principal)
    {
        // Each ref is located at "/Indicators/" plus its id and carries the principal as its
        // requesting context; the second argument of RequestingContext is false throughout.
        return new BasicEventCandidateRefImpl(id, ObjectLocation.fromPath("/Indicators/" + id), handler,
                new RequestingContext(principal, false));
    }

    @Test
    public void queuedRefsGoOnceToTheirHandlerAndAreQueuedAgainAfterBeingTaken()
    {
        EventCandidateRef first = ref("1", "indicator.handler", "alice");
        manager.enqueueEventCandidateRefList(Arrays.asList(first, ref("2", "other", "alice")));

        // The handler name is matched ignoring case and surrounding blanks, and handing the ref
        // out sets its status to 1.
        assertSame(first, manager.getNextEventCandidateRef(" Indicator.Handler ", null));
        assertEquals(1, first.getStatus());
        // Ref 1 is taken and ref 2 belongs to another handler, so nothing is left for this one.
        assertNull(manager.getNextEventCandidateRef("indicator.handler", null));

        // A ref with the same id is accepted again once the first was taken, and the new object is
        // the one handed out.
        EventCandidateRef again = ref("1", "indicator.handler", "alice");
        manager.enqueueEventCandidateRefList(Collections.singletonList(again));
        assertSame(again, manager.getNextEventCandidateRef("indicator.handler", null));
    }

    @Test
    public void aWaitingRefIsNotQueuedTwiceAndFinishedRefsLeaveTheQueue()
    {
        manager.enqueueEventCandidateRefList(Collections.singletonList(ref("1", "h", "alice")));
        // Enqueuing an id that is still waiting in the queue is ignored, so the queue size stays
        // 1.
        manager.enqueueEventCandidateRefList(Collections.singletonList(ref("1", "h", "alice")));
        assertEquals(1, manager.getCurrentEventCandidateRefQueue().size());

        EventCandidateRef taken = manager.getNextEventCandidateRef("h", new RequestingContext("alice", false));
        // Status 3 marks the ref finished: it is no longer handed out and leaves the queue.
        taken.setStatus(3);
        assertNull(manager.getNextEventCandidateRef("h", null));
        assertEquals(0, manager.getCurrentEventCandidateRefQueue().size());
    }

    @Test
    public void onlyRefsOfTheGivenRequestingContextAreHandedOut()
    {
        manager.enqueueEventCandidateRefList(Collections.singletonList(ref("1", "h", "alice")));
        // A context with another principal gets nothing even though the handler matches.
        assertNull(manager.getNextEventCandidateRef("h", new RequestingContext("bob", false)));
        assertEquals("1", manager.getNextEventCandidateRef("h", new RequestingContext("alice", false)).getId());
    }

    @Test
    public void aRefTakenByOneWorkerIsNotHandedToAnotherWhileItsStatusIsBeingSet() throws Exception
    {
        final AtomicReference<EventCandidateRef> second = new AtomicReference<EventCandidateRef>();
        final Thread other = new Thread() {
            public void run()
            {
                second.set(manager.getNextEventCandidateRef("h", null));
            }
        };
        // a second worker of the same handler asks while the first one's ref is being marked as taken
        EventCandidateRef ref = new BasicEventCandidateRefImpl("1", ObjectLocation.fromPath("/Indicators/1"), "h",
                new RequestingContext("alice", false)) {
            public void setStatus(int status)
            {
                // The check on NEW starts the second worker only once, on the first status change;
                // join(500) bounds the wait in case that worker is blocked until this hand-out
                // ends.
                if (other.getState() == Thread.State.NEW) {
                    other.start();
                    try {
                        other.join(500);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                super.setStatus(status);
            }
        };
        manager.enqueueEventCandidateRefList(Collections.singletonList(ref));
        // Whether the second worker ran during the hand-out or waited for it, it must come back
        // empty.
        assertSame(ref, manager.getNextEventCandidateRef("h", null));
        other.join();
        assertNull(second.get());
    }
}

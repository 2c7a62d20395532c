/*
 * Checks the polled Timer with tasks that log a letter when they run. Each checkTasks call runs
 * whatever is due, including tasks scheduled during that check, and cancel drops whatever is still
 * pending.
 */
package com.dorridex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the polled Timer. */
public class TimerTest {
    private final StringBuilder log = new StringBuilder();
    private final Timer timer = new Timer();
    /**
     * All tasks start 10 s in the past, so a 0 delay is due at once and a 60 s delay is still 50 s
     * away.
     */
    private final long past = System.currentTimeMillis() - 10000;

    private class Logged extends TimerTask {
        private final String name;
        Runnable then;

        Logged(String name, int delay, boolean repeat) {
            super(delay, past, repeat, 60000);
            this.name = name;
        }

        public void run() {
            log.append(name);
            if (then != null)
                then.run();
        }
    }

    @Test
    public void runsDueTasksInOrderAndKeepsTheRest() {
        Logged later = new Logged("L", 60000, false);
        Logged repeating = new Logged("R", 0, true);
        Logged spawner = new Logged("S", 0, false);
        // C is scheduled while S runs and still runs in the same check, which gives RSC.
        spawner.then = () -> timer.scheduleTask(new Logged("C", 0, false));
        timer.scheduleTask(later);
        timer.scheduleTask(repeating);
        timer.scheduleTask(spawner);

        long before = System.currentTimeMillis();
        timer.checkTasks();
        assertEquals("RSC", log.toString());
        // a repeating task is due again repeatDelay after the check that ran it
        assertTrue(repeating.startTime >= before);
        assertEquals(60000, repeating.delay);
        // Nothing is due now: R waits 60 s and L waits 50 s.
        timer.checkTasks();
        assertEquals("RSC", log.toString());

        // Moving L's start back 60 s makes it due 10 s ago.
        later.startTime -= 60000;
        timer.checkTasks();
        assertEquals("RSCL", log.toString());

        timer.scheduleTask(new Logged("X", 0, false));
        timer.cancel();
        timer.checkTasks();
        assertEquals("RSCL", log.toString());
    }

    @Test(expected = NullPointerException.class)
    public void refusesANullTask() {
        timer.scheduleTask(null);
    }
}

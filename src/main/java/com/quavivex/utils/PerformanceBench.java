/*
 * Collects per-frame timings for seven named libGDX performance counters, plus one counter per
 * callback class created on first use. Callers bracket work with start/end by index, or
 * startClassCallback/endClassCallback by class, and count events with increaseType. tick is meant
 * to be called once per frame. It logs a frame whose total time exceeds 0.02, adds the event
 * counts into running totals and resets them. outputAvg prints averages over the frames since its
 * last call and resets those totals.
 */
package com.quavivex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PerformanceCounter;
import com.badlogic.gdx.utils.PerformanceCounters;

import java.util.Arrays;

public class PerformanceBench {
    /**
     * Two event counters, so increaseType accepts only types 0 and 1.
     */
    int[] counts = new int[2];
    int[] countsTotal = new int[2];
    int frames = 0;

    PerformanceCounters counters;
    PerformanceCounter total;
    PerformanceCounter quad;
    PerformanceCounter insert;
    PerformanceCounter pre;
    PerformanceCounter poly;
    PerformanceCounter callback;
    PerformanceCounter clear;
    ArrayMap<Class, PerformanceCounter> klassCallbacks;

    PerformanceCounter[] pcs;


    public PerformanceBench() {
        counters = new PerformanceCounters();
        total = counters.add("total");
        quad = counters.add("quad");
        insert = counters.add("insert");
        pre = counters.add("pre");
        poly = counters.add("poly");
        callback = counters.add("callback");
        clear = counters.add("clear");

        klassCallbacks = new ArrayMap<>();

        // Index order defines the type numbers for start and end: 0 total, 1 quad, 2 insert, 3
        // pre, 4 poly, 5 callback, 6 clear.
        pcs = new PerformanceCounter[]{total, quad, insert, pre, poly, callback, clear};
    }

    /** Times this performance counters. You have to manually call {@link #end(int)} */
    public void start(int type) { pcs[type].start(); }

    /** Times this performance counters. You have to manually call {@link #endClassCallback(Class)} */
    public void startClassCallback(Class klass) {
        PerformanceCounter counter = klassCallbacks.get(klass);
        if (counter == null) {
            // Adding it to counters lets counters.tick update it with the named counters.
            counter = counters.add(klass.getName());
            klassCallbacks.put(klass, counter);
        }
        counter.start();
    }

    public void endClassCallback(Class klass) {
        // startClassCallback must have been called earlier for this class; otherwise get returns
        // null and stop fails.
        klassCallbacks.get(klass).stop();
    }

    public void increaseType(int type) {
        counts[type]++;
    }

    public void end(int type) {
        pcs[type].stop();
    }

    private StringBuilder tmp = new StringBuilder();

    public void tick() {
        counters.tick();
        // Detailed output is only logged for frames whose total time value exceeds 0.02.
        if (total.time.value > 0.02f) {
            Gdx.app.log("PerformanceX", "total " + total.time.value
                    + " quad " + quad.time.value
                    + " insert " + insert.time.value
                    + " pre " + pre.time.value
                    + " poly " + poly.time.value
                    + " callback " + callback.time.value
                    + " clear " + clear.time.value
                    + " (" + counts[0] + "/" + counts[1] + ")");

            // print class callbacks
            tmp.setLength(0);
            tmp.append("Callbacks: ");
            for (ObjectMap.Entry<Class, PerformanceCounter> pc: klassCallbacks) {
                tmp.append(pc.key.getName()).append(':').append(pc.value.time.value).append(' ');
            }
            Gdx.app.log("PerformanceX", tmp.toString());
        }
        countsTotal[0] +=  counts[0];
        countsTotal[1] +=  counts[1];

        frames++;
        Arrays.fill(counts, 0);

        // A zero-length start and stop gives every counter a stopped measurement. The next tick
        // then records even counters not timed during the frame.
        for (PerformanceCounter pc: pcs) {
            pc.start();
            pc.stop();
        }
        for (PerformanceCounter pc: klassCallbacks.values()) {
            pc.start();
            pc.stop();
        }
    }

    public void outputAvg() {
        // With frames at zero the float division gives NaN and Math.round returns 0.
        int allt = Math.round((float) countsTotal[0] / frames);
        int allq = Math.round((float) countsTotal[1] / frames);
        Gdx.app.log("PerformanceX", "AVG total " + total.time.average
                + " quad " + quad.time.average
                + " insert " + insert.time.average
                + " (" + allt + "/" + allq + ")");
        Arrays.fill(countsTotal, 0);
        frames = 0;

        // Only the three counters whose averages are printed are reset.
        total.reset();
        quad.reset();
        insert.reset();
    }

}

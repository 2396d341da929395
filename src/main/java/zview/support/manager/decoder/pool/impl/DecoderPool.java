/*
 * Lends decoders out in batches. acquire hands over every idle decoder that is still registered,
 * release puts one back, and releaseAll unregisters and frees them all. Membership in decoders
 * decides whether a decoder is valid, so one released after releaseAll is dropped instead of being
 * lent again.
 */
package zview.support.manager.decoder.pool.impl;

import com.ixvoro.android.zview.decoder.Decoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * A pool of decoders: each is either idle or lent out to one decode task. Callers add to
 * {@link #decoders} and {@link #idleDecoders} themselves while holding {@link #lock}.
 */
public final class DecoderPool {
    public final Object lock = new Object();
    public final Collection<Decoder> decoders = new LinkedHashSet<>();
    public final Collection<Decoder> idleDecoders = new LinkedHashSet<>();

    /**
     * Takes every idle decoder that is still in the pool and marks it busy; empty when all are
     * busy.
     */
    public Collection<Decoder> acquire() {
        synchronized (lock) {
            // A fresh set, so the caller iterates its own collection outside the lock.
            Collection<Decoder> acquired = new HashSet<>();
            for (Decoder decoder : idleDecoders) {
                if (decoders.contains(decoder)) {
                    acquired.add(decoder);
                }
            }
            idleDecoders.clear();
            return acquired;
        }
    }

    /**
     * Returns a decoder to the idle set, unless it was removed from the pool meanwhile.
     */
    public void release(Decoder decoder) {
        synchronized (lock) {
            if (decoders.contains(decoder)) {
                idleDecoders.add(decoder);
            }
        }
    }

    /**
     * Releases every decoder and empties the pool, so new decoders can be added afterwards.
     */
    public void releaseAll() {
        Collection<Decoder> all;
        synchronized (lock) {
            all = new ArrayList<>(decoders);
            decoders.clear();
            idleDecoders.clear();
        }
        // Decoders are freed after the lock is released, so a slow release does not block acquire
        // or release on other threads.
        for (Decoder decoder : all) {
            decoder.release();
        }
    }
}

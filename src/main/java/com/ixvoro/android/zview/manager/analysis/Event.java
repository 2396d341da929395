/*
 * Holds the outcome of one decode action as an immutable value: the event name, the decoder's
 * string form, whether decoding succeeded and its cost in milliseconds. Instances are built
 * directly or copied out of a DecodeResult by createFromResult.
 */
package com.ixvoro.android.zview.manager.analysis;

import com.ixvoro.android.zview.decoder.DecodeResult;

/**
 * event record for one decode action
 */
public final class Event {
    public final String name;
    public final String decoderId;
    public final boolean decoded;
    public final long costMillis;

    public Event(final String name, final String decoderId, final boolean decoded,
                 final long costMillis) {
        this.name = name;
        this.decoderId = decoderId;
        this.decoded = decoded;
        this.costMillis = costMillis;
    }

    /**
     * The result and its decoder must be non-null, since the decoder's toString is called. The
     * cost is cast to long, so a fractional cost would be truncated toward zero (12.9 becomes 12).
     */
    public static Event createFromResult(final String name, final DecodeResult result) {
        final String decoderId = result.getDecoder().toString();
        final boolean decoded = result.isDecoded();
        final long costMillis = (long) result.getCostMillis();

        return new Event(name, decoderId, decoded, costMillis);
    }

    public long getCostMillis() {
        return costMillis;
    }

    public String getDecoderId() {
        return decoderId;
    }

    public String getName() {
        return name;
    }

    public boolean isDecoded() {
        return decoded;
    }
}

/*
 * Mutable tally of decode results for one pair of string keys: counts, average costs and an update
 * time, exposed both as public fields and through getters. Precision and recall are derived from
 * the counts on each call rather than stored.
 */
package com.ixvoro.android.zview.manager.analysis;

/**
 * event result statistics
 */
public final class Statistics {
    public String eventName;
    public String decoderId;
    public long averageMillis;
    public long averageDecodedMillis;
    public int correctedCount;
    public int decodedCount;
    public int totalCount;
    public long updatedTime;

    public long getAverageDecodedMillis() {
        return averageDecodedMillis;
    }

    public long getAverageMillis() {
        return averageMillis;
    }

    public int getCorrectedCount() {
        return correctedCount;
    }

    public int getDecodedCount() {
        return decodedCount;
    }

    public String getDecoderId() {
        return decoderId;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Float division of corrected by decoded results: 3 corrected of 4 decoded gives 0.75. A zero
     * decodedCount yields NaN (0/0) or Infinity rather than an exception.
     */
    public float getPrecision() {
        return (float) correctedCount / decodedCount;
    }

    /**
     * Share of all results that decoded: 4 decoded of 5 total gives 0.8. A zero totalCount behaves
     * as in getPrecision.
     */
    public float getRecall() {
        return (float) decodedCount / totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }
}

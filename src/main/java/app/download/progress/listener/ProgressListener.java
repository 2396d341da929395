/*
 * Callback that ProgressHelper calls after each read of a response body.
 */
package app.download.progress.listener;

/**
 * Download progress: bytes read so far, the body length (-1 if unknown) and whether it is done.
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}

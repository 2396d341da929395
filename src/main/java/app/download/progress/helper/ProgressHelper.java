/*
 * Wraps every network response body of a derived OkHttp client so that each read from it is
 * counted and reported to a ProgressListener. addProgressListener builds a new client from the
 * given client's builder, so the original client is unchanged. Its network interceptor swaps in a
 * ProgressResponseBody. That body's source() lazily wraps the real source in a counting
 * ForwardingSource.
 */
package app.download.progress.helper;

import java.io.IOException;

import app.download.progress.listener.ProgressListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Gives a client whose response bodies report their reading progress to a listener.
 */
public class ProgressHelper {

    public static OkHttpClient addProgressListener(OkHttpClient client, ProgressListener listener) {
        return client.newBuilder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
        }).build();
    }

    public static class ProgressResponseBody extends ResponseBody {
        public final ResponseBody body;
        public final ProgressListener listener;
        public BufferedSource source;

        public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // The wrapped source is built once and cached, so repeated source() calls share
                // one stream and one running total.
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // End of stream reads as -1, which must not lower the total. For example,
                        // reads of 8192, 1808 and then -1 on a 10000-byte body give totals of
                        // 8192, 10000 and 10000.
                        total += read != -1 ? read : 0;
                        // The listener runs on the thread that reads the body, once per read. done
                        // is true for a read that hits the end of the stream.
                        listener.onProgress(total, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}

/*
 * Wraps a multipart body so its bytes pass through a counting sink on their way out. Type and
 * length are taken straight from the wrapped body, and each chunk written adds to a running total
 * that is reported to the listener as (total, sent) before the chunk is forwarded.
 */
package com.dorvofen.app.hapu.task.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The multipart twin of ExPostBody: counts the bytes written and reports them to the listener.
 */
public class ExMultipartBody extends RequestBody {
    private MultipartBody mMultipartBody;
    private UploadProgressListener mProgressListener;
    /**
     * Kept as a field rather than a local, so it keeps accumulating if writeTo runs more than once
     * on the same instance.
     */
    private long mCurrentLength;

    public ExMultipartBody(MultipartBody multipartBody, UploadProgressListener progressListener) {
        this.mMultipartBody = multipartBody;
        this.mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return mMultipartBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mMultipartBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long totalLength = contentLength();
        // The multipart writer writes into this buffer, and each time the buffer empties into the
        // forwarding sink the chunk size is counted.
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counted before the write, so the listener sees a total that already includes the
                // chunk about to be sent; e.g. with a total of 10000 and chunks of 8192 and 1808,
                // it is called with 8192, then 10000.
                mCurrentLength += byteCount;
                if (mProgressListener != null)
                    mProgressListener.onProgress(totalLength, mCurrentLength);
                super.write(source, byteCount);
            }
        });
        mMultipartBody.writeTo(bufferedSink);
        // Pushes the buffered tail through the counting sink; without it the last bytes and the
        // final progress call would stay in the buffer.
        bufferedSink.flush();
    }
}

/*
 * Passes a form body through unchanged while reporting upload progress to an optional listener.
 * Type and length come from the wrapped form. writeTo sends the form's bytes through a counting
 * sink that reports each chunk, then flushes.
 */
package com.dorvofen.app.hapu.task.network;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ExPostBody extends RequestBody {
    private FormBody mMultipartBody;
    private UploadProgressListener mProgressListener;
    private long mCurrentLength;

    public ExPostBody(FormBody multipartBody) {
        this.mMultipartBody = multipartBody;
    }

    public ExPostBody(FormBody multipartBody, UploadProgressListener progressListener) {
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
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            // Fixed when the sink is built, so every report carries the same total. A 1,000-byte
            // form written as 600 then 400 bytes, counting from zero, reports (1000, 600) then
            // (1000, 1000).
            final long totalLength = contentLength();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                mCurrentLength += byteCount;
                if (mProgressListener != null)
                    mProgressListener.onProgress(totalLength, mCurrentLength);
                super.write(source, byteCount);
            }
        });
        mMultipartBody.writeTo(bufferedSink);
        // The flush drains the buffer, so the last bytes are both counted and sent.
        bufferedSink.flush();
    }
}

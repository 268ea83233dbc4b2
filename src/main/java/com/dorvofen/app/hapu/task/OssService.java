/*
 * Uploads local files to an object storage bucket through the Alibaba Cloud OSS SDK, using
 * temporary credentials given to the constructor. The constructor builds the client at once, with
 * a credential provider backed by the stored key id, secret, security token and expiration.
 * beginUpload starts an asynchronous put and passes progress percentage, success and failure on to
 * whichever ProgressCallback is set when each event fires. Set the callback before uploading to
 * receive every event.
 */
package com.dorvofen.app.hapu.task;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class OssService {
    private String bucketName;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private OSS oss;
    private Context context;
    private ProgressCallback progressCallback;

    public OssService(Context context, String accessKeyId, String accessKeySecret, String bucketName, String securityToken, String expiration) {
        this.context = context;
        this.bucketName = bucketName;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration=expiration;
        initOSSClient();
    }

    public void initOSSClient() {
        // Every token request returns the values stored at construction, since no member of this
        // class changes those fields.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
            }
        };

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // initOSSClient is public, so calling it again replaces the client with a new one built
        // from the same fields.
        oss = new OSSClient(this.context, "oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
    }

    public void beginUpload(String objName, String path) {

        PutObjectRequest put = new PutObjectRequest(bucketName, objName, path);
        // A null or empty path makes the call return without starting an upload or calling any
        // callback.
        if (path != null && !path.equals("")) {

            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Multiplying by 1.0 first makes the division floating point; 256 of 1024
                    // bytes gives 25.0 instead of 0.
                    double i = currentSize * 1.0 / totalSize * 100;
                    if (progressCallback != null) {
                        progressCallback.onProgressCallback(i);
                    }
                }
            });

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Each event checks for null separately, so the callback may be absent or
                    // swapped between events.
                    if (progressCallback != null) {
                        progressCallback.onSuccess(request, result);
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (progressCallback != null) {
                        // The request is not passed on for failures; only the two exceptions reach
                        // the callback.
                        progressCallback.onFailure(clientException, serviceException);
                    }
                }
            });

        }
    }

    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Receives upload events; progress is a percentage from 0 to 100.
     */
    public interface ProgressCallback {

        void onProgressCallback(double process);

        void onFailure(ClientException clientException, ServiceException serviceException);

        void onSuccess(PutObjectRequest request, PutObjectResult result);

    }
}

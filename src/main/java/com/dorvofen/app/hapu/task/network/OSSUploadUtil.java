/*
 * Uploads a local file to an OSS bucket under a generated key and returns or reports that key.
 * Each call builds a fresh OSSClient whose credential provider fetches temporary credentials by
 * posting to oss/getOssAuth through HttpUtil. upload blocks until putObject returns. uploadAsync
 * returns at once and reports through OnUploadListener. The shorter overloads only turn a path
 * string into a File or pass null listeners. Both forms forward byte progress to an optional
 * UploadProgressListener and build the key as the folder prefix followed by getUUID.
 */
package com.dorvofen.app.hapu.task.network;

import android.content.Intent;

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
import com.dorvofen.app.hapu.HaPuApplication;
import com.dorvofen.app.hapu.model.OSSConfigBean;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.UUID;

public class OSSUploadUtil {
    /**
     * Read once when the class loads; the system property replaces the built-in default host, and
     * every client here uses it.
     */
    public static final String OSS_ENDPOINT = System.getProperty("hapu.oss.endpoint", "oss-cn-shanghai.aliyuncs.com");

    /**
     * 上传本地文件
     * @param modelUri 模板
     * @param file 文件
     */
    public static String upload(String modelUri, File file,final UploadProgressListener uploadProgressListener) throws ClientException, ServiceException {
        OSSFederationCredentialProvider ossCp = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {

                // If the auth request fails, its message is broadcast under action
                // MainActivity.SYSTEM_ALERT with extra "error" and null is returned; any exception
                // is only printed and also yields null.
                try {
                    ActionResult resultJson =HttpUtil.doPost("oss/getOssAuth");
                    if(resultJson.isSuccess()){
                        OSSConfigBean config = new OSSConfigBean(resultJson.getMapList());
                        return new OSSFederationToken(config.getAccessKeyId(), config.getAccessKeySecret(), config.getSecurityToken(), config.getExpiration());
                    }else{
                        Intent intent = new Intent("MainActivity.SYSTEM_ALERT");
                        intent.putExtra("error",resultJson.getMessage());
                        HaPuApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        OSS oss = new OSSClient(HaPuApplication.getInstance().getApplicationContext(), OSS_ENDPOINT, ossCp);
        String objectKey = modelUri+getUUID(file);
        PutObjectRequest put = new PutObjectRequest("hapu-prd", objectKey, file.getAbsolutePath());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if(uploadProgressListener!=null){
                    // The SDK passes current before total, but the listener takes total first, so
                    // the order is swapped here.
                    uploadProgressListener.onProgress(totalSize,currentSize);
                }
            }
        });


        oss.putObject(put);
        return objectKey;
    }

    /**
     * onUploadListener gets (true, objectKey) on success or (false, error text) on failure, so msg
     * means different things by case; it must be non-null, as both callbacks call it unchecked. If
     * client setup throws, the exception is only printed and onResult is never called.
     */
    public static void uploadAsync(String modelUri,File file,final OnUploadListener onUploadListener,final UploadProgressListener uploadProgressListener){
        try{
            OSSFederationCredentialProvider ossCp = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    // Unlike the blocking upload, this provider neither checks isSuccess nor
                    // catches exceptions.
                    ActionResult resultJson =HttpUtil.doPost("oss/getOssAuth");
                    OSSConfigBean config = new OSSConfigBean(resultJson.getMapList());
                    return new OSSFederationToken(config.getAccessKeyId(),config.getAccessKeySecret(),config.getSecurityToken(),config.getExpiration());
                }
            };

            OSS oss = new OSSClient(HaPuApplication.getInstance().getApplicationContext(), OSS_ENDPOINT, ossCp);

            final String objectKey = modelUri+getUUID(file);
            PutObjectRequest put = new PutObjectRequest("hapu-prd", objectKey, file.getAbsolutePath());
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if(uploadProgressListener!=null){
                        uploadProgressListener.onProgress(totalSize,currentSize);
                    }
                }
            });

            // returns at once; the callback reports when the upload ends
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    onUploadListener.onResult(true,objectKey);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Takes the first non-empty message: the client exception's, then the service
                    // exception's getMessage, then its raw message; if all are empty msg stays "".
                    // A null client exception with an empty service message yields the raw
                    // message.
                    String msg="";
                    if(clientException!=null){
                        msg = clientException.getMessage();
                    }
                    if(serviceException!=null){
                        if(ToolUtil.stringIsNull(msg)){
                            msg = serviceException.getMessage();
                        }
                        if(ToolUtil.stringIsNull(msg)){
                            msg = serviceException.getRawMessage();
                        }
                    }
                    onUploadListener.onResult(false,msg);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public static String upload( String modelUri,String file) throws ClientException, ServiceException{
        return upload(modelUri,new File(file));
    }


    public static String upload( String modelUri,File file) throws ClientException, ServiceException{
        return upload(modelUri,file,null);
    }



    public static String upload( String modelUri,String file,final UploadProgressListener uploadProgressListener) throws ClientException, ServiceException{
        return upload(modelUri,new File(file),uploadProgressListener);
    }

    public static void uploadAsync( String modelUri,String file,final OnUploadListener onUploadListener){
        uploadAsync(modelUri,new File(file),onUploadListener);
    }

    public static void uploadAsync( String modelUri,File file,final OnUploadListener onUploadListener){
        uploadAsync(modelUri,file,onUploadListener,null);
    }

    public static void uploadAsync( String modelUri,String file,final OnUploadListener onUploadListener,final UploadProgressListener uploadProgressListener){
        uploadAsync(modelUri,new File(file),onUploadListener,uploadProgressListener);
    }


    /**
     * Random UUID with dashes removed (32 hex characters) plus the extension from the last dot,
     * dot included: "photo.jpg" gives 32 characters then ".jpg", "notes" gives just the 32, and
     * ".profile" has its dot at index 0, so the whole name becomes the suffix.
     */
    private static String getUUID(File file){
        String fileName = file.getName();
        int dot = fileName.lastIndexOf(".");
        return UUID.randomUUID().toString().replace("-","")+(dot >= 0 ? fileName.substring(dot) : "");
    }


    /**
     * Called at most once per uploadAsync, and not at all if setup throws.
     */
    public static interface OnUploadListener{
        public void onResult(boolean success,String msg);
    }
}

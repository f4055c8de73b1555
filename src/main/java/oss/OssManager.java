/*
 * Keeps one OSS client and a bucket name in a single instance that is made on first use. configure
 * builds the client from plain access keys with retries turned off, and setBucket can later switch
 * the bucket that every later call uses. upload decodes Base64 text and sends an async put,
 * reporting progress and the result to the script through JSBridge. deleteObject and copyObject
 * only log how they end, and they return at once if configure has not run.
 */
package oss;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.norlazo.pro.JSBridge;

/**
 * Uploads, deletes and copies the script's files in one OSS bucket. setOss configures the client;
 * uploads report oTj_upProgress (percent) while they run and oTj_UploadResult (ret 0 or -1) at the
 * end.
 */
public class OssManager {
    private static final String TAG = "OssManager";
    private static OssManager instance;
    /**
     * This holds the application context, so the client does not keep a reference to the activity.
     */
    private Context context;
    private OSSClient client;
    /**
     * Stays empty until configure or setBucket runs; each request reads the bucket as it stands
     * when the call is made.
     */
    private String bucket = "";

    public static OssManager getInstance() {
        if (instance == null) {
            instance = new OssManager();
        }
        return instance;
    }

    /**
     * Only stores the context; client stays null, so uploads report -1 and deletes and copies do
     * nothing until configure runs.
     */
    public void initOss(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void configure(Activity activity, String accessKeyId, String accessKeySecret, String endpoint, String bucket) {
        context = activity.getApplicationContext();
        ClientConfiguration conf = new ClientConfiguration();
        // With retries off, a failing request reaches onFailure after one try, and the script gets
        // ret -1 without waiting on repeated attempts.
        conf.setMaxErrorRetry(0);
        client = new OSSClient(context, endpoint, new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret), conf);
        this.bucket = bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void upload(String name, String base64) {
        byte[] data;
        try {
            // Malformed Base64 throws IllegalArgumentException here; turning it into null reports
            // it to the script as ret -1 instead of throwing.
            data = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            data = null;
        }
        // A missing client and undecodable data both end in the same -1 result, carrying the name
        // so the script can match it to its request.
        if (client == null || data == null) {
            uploadResult(name, -1);
            return;
        }
        PutObjectRequest put = new PutObjectRequest(bucket, name, data);
        // Multiplying before dividing keeps whole percents, e.g. current 512 of total 2048 gives
        // 512*100/2048 = 25; a total of 0 reports 100 instead of dividing by zero.
        put.setProgressCallback((request, current, total) ->
                JSBridge.callJSMethod("oTj_upProgress", "name", name, "progress", total > 0 ? (int) (current * 100 / total) : 100));
        client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                uploadResult(name, 0);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The service exception is logged when there is one, since only one of the two is
                // passed to the log; otherwise the client exception is logged.
                Log.e(TAG, "upload failed: " + name, serviceException != null ? serviceException : clientException);
                uploadResult(name, -1);
            }
        });
    }

    /**
     * ret is 0 on success and -1 on any failure, each sent with the object name.
     */
    private void uploadResult(String name, int ret) {
        JSBridge.callJSMethod("oTj_UploadResult", "name", name, "ret", ret);
    }

    /**
     * The result is only logged, and the script is never told how the delete ended.
     */
    public void deleteObject(String path) {
        if (client == null) return;
        client.asyncDeleteObject(new DeleteObjectRequest(bucket, path), new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                Log.d(TAG, "deleted " + path);
            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.e(TAG, "delete failed: " + path, serviceException != null ? serviceException : clientException);
            }
        });
    }

    public void copyObject(String from, String to) {
        if (client == null) return;
        // Source and target are both in the current bucket, so this copies under a new key within
        // it.
        client.asyncCopyObject(new CopyObjectRequest(bucket, from, bucket, to), new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                Log.d(TAG, "copied " + from + " to " + to);
            }

            @Override
            public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.e(TAG, "copy failed: " + from, serviceException != null ? serviceException : clientException);
            }
        });
    }
}

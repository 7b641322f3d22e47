package com.dalnoria.funpet.utils;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dalnoria.funpet.sql.ImageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uploads images to Aliyun OSS with the temporary (STS) credentials from /api/ossSTS.
 * The endpoint can be overridden by the system property funpet.oss.endpoint.
 */
public class AliYunPutClient {
    /**
     * The bucket name also becomes the first label of the public host for OSS endpoints.
     */
    public static final String BUCKET = "funpet";

    private final String endpoint;
    private final OSSClient oss;

    public AliYunPutClient(Context context, String accessKeyId, String accessKeySecret, String securityToken) {
        // The system property is read once per client. A change after construction is not picked
        // up.
        endpoint = System.getProperty("funpet.oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com");
        // For an IP endpoint the SDK puts to ip/key and sends ipWithHeader as the Host header (null fails the request)
        ClientConfiguration conf = new ClientConfiguration();
        // isIp swallows errors, so an endpoint whose host cannot be read is treated as not an IP.
        if (isIp(Uri.parse(endpoint).getHost())) conf.setIpWithHeader(Uri.parse(endpoint).getEncodedAuthority());
        oss = new OSSClient(context, endpoint, new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken), conf);
    }

    /** Uploads each image under post/ and returns their public URLs in the same order; blocks. */
    public List<String> putImages(List<ImageBean> images) throws ClientException, ServiceException {
        // The first failing upload throws out of the loop. Objects already put stay in the bucket.
        List<String> urls = new ArrayList<>();
        for (ImageBean image : images) {
            String key = objectKey("post/", image.getFileName());
            // fileName is used as the local path of the file to upload.
            oss.putObject(new PutObjectRequest(BUCKET, key, image.getFileName()));
            urls.add(getUrl(key));
        }
        return urls;
    }

    /** Uploads one file under folder (e.g. "user/"); the callback gets the request with its object key. */
    public OSSAsyncTask<PutObjectResult> putImage(String folder, String localPath,
                                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return oss.asyncPutObject(new PutObjectRequest(BUCKET, objectKey(folder, localPath), localPath), callback);
    }

    /** A new unique object name keeping the file's extension. */
    private static String objectKey(String folder, String localPath) {
        int dot = localPath.lastIndexOf('.');
        // The dot must come after the last '/': /a/b.jpg gives .jpg, /a.b/c gives "", and no dot
        // gives "".
        String ext = dot > localPath.lastIndexOf('/') && dot >= 0 ? localPath.substring(dot) : "";
        // The dashless UUID is 32 hex characters, e.g. post/ + 32 hex + .jpg.
        return folder + UUID.randomUUID().toString().replace("-", "") + ext;
    }

    /**
     * Public URL of an object, addressed the way the SDK sends the upload: bucket.host/key for an
     * OSS host, host/key for an IP address or any other (custom) domain.
     */
    public String getUrl(String objectKey) {
        Uri uri = Uri.parse(endpoint);
        String base = uri.getScheme() + "://";
        if (OSSUtils.isOssOriginHost(uri.getHost())) {
            return base + BUCKET + "." + uri.getEncodedAuthority() + "/" + objectKey;
        }
        return base + uri.getEncodedAuthority() + "/" + objectKey;
    }

    private static boolean isIp(String host) {
        try {
            return OSSUtils.isValidateIP(host);
        } catch (Exception e) {
            return false;
        }
    }
}

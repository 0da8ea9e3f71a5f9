package com.dordavo.wyfi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.dordavo.wyfi.WFConstants;

import java.io.File;
import java.util.UUID;

/**
 * Uploads and deletes profile photos in the S3 bucket. Work runs on a background thread; listeners
 * are answered on the UI thread. The Java system property "wyfi.s3.url" points the client at
 * another endpoint, addressed path-style.
 */
public class WFAmazonS3Manager {

    private static final String TAG = "WFAmazonS3Manager";

    private static WFAmazonS3Manager instance;

    private Context mContext;
    private AmazonS3Client mS3Client;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface WFAmazonS3FileProcessListener {
        void onCompleted(String url);
    }

    private WFAmazonS3Manager(Context context) {
        mContext = context;
        mS3Client = new AmazonS3Client(new AnonymousAWSCredentials());
        String endpoint = System.getProperty("wyfi.s3.url");
        if (endpoint != null) {
            mS3Client.setEndpoint(endpoint);
            mS3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }
    }

    public static WFAmazonS3Manager getInstance(Context context) {
        if (instance == null) {
            instance = new WFAmazonS3Manager(context);
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * Puts the file, publicly readable, at "profile/photo/<random name>" and answers its URL, or
     * null when the upload fails.
     */
    public void uploadFile(final String path, final WFAmazonS3FileProcessListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    String key = "profile/photo/" + UUID.randomUUID().toString() + ".jpg";
                    mS3Client.putObject(new PutObjectRequest(WFConstants.S3_BUCKET_NAME, key, new File(path))
                            .withCannedAcl(CannedAccessControlList.PublicRead));
                    url = mS3Client.getUrl(WFConstants.S3_BUCKET_NAME, key).toString();
                } catch (Exception e) {
                    Log.e(TAG, "upload failed", e);
                }
                answer(listener, url);
            }
        }).start();
    }

    /**
     * Deletes the object named by the URL's last path segment inside folder, then answers the URL
     * (also when the delete fails).
     */
    public void deleteFile(final String folder, final String url, final WFAmazonS3FileProcessListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mS3Client.deleteObject(WFConstants.S3_BUCKET_NAME, folder + url.substring(url.lastIndexOf('/') + 1));
                } catch (Exception e) {
                    Log.e(TAG, "delete failed", e);
                }
                answer(listener, url);
            }
        }).start();
    }

    private void answer(final WFAmazonS3FileProcessListener listener, final String url) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(url);
            }
        });
    }
}

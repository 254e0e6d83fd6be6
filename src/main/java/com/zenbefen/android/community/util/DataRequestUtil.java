package com.zenbefen.android.community.util;

import android.content.Context;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class DataRequestUtil {

    /**
     * Keyed by the Context passed to getInstance; an entry stays until cancel is called with that
     * same Context.
     */
    private static HashMap<Context, DataRequestUtil> mDataRequestUtilMap = new HashMap<Context, DataRequestUtil>();

    private Context mContext;

    /**
     * Connect timeout in milliseconds used whenever a caller passes 0, so request(url, 0, ...)
     * connects with 30000 ms.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    /**
     * Synchronized so two threads asking for the same Context cannot each create and store a
     * separate instance; a cached entry is returned as is.
     */
    public static synchronized DataRequestUtil getInstance(Context context) {
        DataRequestUtil instance = mDataRequestUtilMap.get(context);
        if (instance == null) {
            instance = new DataRequestUtil(context);
            mDataRequestUtilMap.put(context, instance);
        }
        return instance;
    }

    /**
     * Public, so callers can also build an uncached instance that getInstance and cancel never
     * see.
     */
    public DataRequestUtil(Context context) {
        mContext = context;
    }

    /**
     * Convenience GET with timeout 0, which the overload maps to DEFAULT_TIMEOUT_MS.
     */
    public void request(String url,
                        final SuccessResponseListener successResponseListener,
                        final ErrorResponseListener errorResponseListener) {
        request(url, 0, successResponseListener, errorResponseListener);
    }

    /**
     * Neither listener is required; a null listener means that outcome is ignored.
     */
    public void request(String url, int timeout,
                        final SuccessResponseListener successResponseListener,
                        final ErrorResponseListener errorResponseListener) {
        // TextUtils.isEmpty covers both null and "", so neither reaches OkHttp.
        if (TextUtils.isEmpty(url)) {
            if (errorResponseListener != null) {
                errorResponseListener.errorResponse("接口异常");
            }
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // A schemeless or relative address such as "api/list" also ends here, so it never
            // reaches the network.
            if (errorResponseListener != null) {
                errorResponseListener.errorResponse("接口异常");
            }
        } else {
            // Runs after the checks, so the scheme test sees the caller's original string.
            url = ConvertUtils.convertChinese(url);
            // Tagging with mContext is what lets cancel(mContext) find and abort this call later.
            OkHttpUtils.get().tag(mContext).url(url).headers(Util.getRequestHeader(mContext)).build()
                    .connTimeOut(timeout == 0 ? DEFAULT_TIMEOUT_MS : timeout).execute(new StringCallback() {
                @Override
                public void onResponse(String response) {
                    if (successResponseListener != null) {
                        successResponseListener.successResponse(response);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (errorResponseListener != null) {
                        // Prefixing "" turns a null exception message into the text null instead
                        // of passing null on.
                        errorResponseListener.errorResponse("" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Form POST without progress reporting; timeout 0 means DEFAULT_TIMEOUT_MS.
     */
    public void post(String url,
                     final SuccessResponseListener successResponseListener,
                     final ErrorResponseListener errorResponseListener,
                     HashMap<String, Object> params) {
        post(url, 0, successResponseListener, errorResponseListener, params);
    }

    public void post(String url, int timeout,
                     final SuccessResponseListener successResponseListener,
                     final ErrorResponseListener errorResponseListener,
                     HashMap<String, Object> params) {
        // Delegates with a null progress listener, so every POST shares one form-building path.
        postWithProgress(url, timeout, successResponseListener, errorResponseListener, null, params);
    }

    public void postWithProgress(String url,
                                 final SuccessResponseListener successResponseListener,
                                 final ErrorResponseListener errorResponseListener,
                                 final ProgressResponseListener progressResponseListener,
                                 HashMap<String, Object> params) {
        postWithProgress(url, 0, successResponseListener, errorResponseListener, progressResponseListener, params);
    }

    /**
     * params must be non-null, because its entries are iterated without a check.
     */
    public void postWithProgress(String url, int timeout,
                                 final SuccessResponseListener successResponseListener,
                                 final ErrorResponseListener errorResponseListener,
                                 final ProgressResponseListener progressResponseListener,
                                 HashMap<String, Object> params) {
        if (TextUtils.isEmpty(url)) {
            if (errorResponseListener != null) {
                errorResponseListener.errorResponse("接口异常");
            }
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (errorResponseListener != null) {
                errorResponseListener.errorResponse("接口异常");
            }
        } else {
            url = ConvertUtils.convertChinese(url);
            PostFormBuilder builder = OkHttpUtils.post().tag(mContext);
            // Each value type maps to a form part: a File becomes an upload part named after the
            // file, a String is sent as is, an Integer goes through String.valueOf, and an
            // ArrayList is expanded; values of any other type, including null, are skipped
            // silently.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    builder.addFile(entry.getKey(), file.getName(), file);
                } else if (entry.getValue() instanceof String) {
                    builder.addParams(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    builder.addParams(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getValue() instanceof ArrayList) {
                    // A list under key "img" holding two files and one text yields parts img[0],
                    // img[1] and img[2]; a File element becomes an upload part, and any other
                    // element is sent as String.valueOf of it, so a null element becomes the text
                    // null.
                    ArrayList<?> objList = (ArrayList<?>) entry.getValue();
                    if (objList != null && objList.size() > 0) {
                        for (int i = 0; i < objList.size(); i++) {
                            if (objList.get(i) instanceof File) {
                                File file = (File) objList.get(i);
                                builder.addFile(entry.getKey() + "[" + i + "]", file.getName(), file);
                            } else {
                                builder.addParams(entry.getKey() + "[" + i + "]", String.valueOf(objList.get(i)));
                            }
                        }
                    }
                }
            }
            // The URL is set only after all parts are added; the same zero-timeout rule as request
            // applies.
            builder.url(url).headers(Util.getRequestHeader(mContext)).build()
                    .connTimeOut(timeout == 0 ? DEFAULT_TIMEOUT_MS : timeout)
                    .execute(new StringCallback() {
                // progress arrives as a fraction: 0.456 becomes 45 after multiplying by 100 and
                // truncating to int.
                @Override
                public void inProgress(float progress) {
                    super.inProgress(progress);
                    if (progressResponseListener != null) {
                        progressResponseListener.progressResponse((int) (progress * 100));
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (successResponseListener != null) {
                        successResponseListener.successResponse(response);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (errorResponseListener != null) {
                        errorResponseListener.errorResponse("" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Downloads into the file name inside filePath via FileCallBack. Unlike request and post, it
     * sets no tag and no timeout, so cancel(context) has no tag to match it.
     */
    public void downLoad(String url, String filePath, String name,
                         final FileResponseListener fileResponseListener,
                         final ErrorResponseListener errorResponseListener,
                         final ProgressResponseListener progressResponseListener) {
        if (TextUtils.isEmpty(url)) {
            if (errorResponseListener != null) {
                errorResponseListener.errorResponse("接口异常");
            }
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (errorResponseListener != null) {
                errorResponseListener.errorResponse("接口异常");
            }
        } else {
            url = ConvertUtils.convertChinese(url);
            OkHttpUtils.get().url(url).headers(Util.getRequestHeader(mContext)).build()
                    .execute(new FileCallBack(filePath, name) {
                @Override
                public void onResponse(File response) {
                    if (fileResponseListener != null) {
                        fileResponseListener.successResponse(response);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (errorResponseListener != null) {
                        // Here the raw message is passed, so a null exception message reaches the
                        // listener as null.
                        errorResponseListener.errorResponse(e.getMessage());
                    }
                }

                @Override
                public void inProgress(float progress, long total) {
                    super.inProgress(progress);
                    if (progressResponseListener != null) {
                        progressResponseListener.progressResponse((int) (progress * 100));
                    }
                }
            });
        }
    }

    /**
     * Cancels OkHttpUtils calls tagged with the given Context and forgets its cached instance, so
     * a later getInstance(context) creates a fresh one.
     */
    public void cancel(Context context) {
        OkHttpUtils.getInstance().cancelTag(context);
        mDataRequestUtilMap.remove(context);
    }

    public interface StartResponseListener {
        void startResponse();
    }

    /**
     * Receives the response body as a String.
     */
    public interface SuccessResponseListener {
        void successResponse(String json);
    }

    public interface ProgressResponseListener {
        void progressResponse(int progress);
    }

    public interface ErrorResponseListener {
        void errorResponse(String errorMsg);
    }

    public interface FileResponseListener {
        void successResponse(File file);
    }

}

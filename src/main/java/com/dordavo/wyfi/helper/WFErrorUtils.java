/*
 * Turns failed network results into user feedback. For a Retrofit Response, a 401 logs the user
 * out; any other code has its error body parsed as WFBaseResponse with a converter from the
 * application's Retrofit builder. For a Throwable, it shows a fixed no-connection toast.
 * getInstance keeps one shared instance and replaces its context on every call, so the latest
 * caller's context is used for toasts and logout.
 */
package com.dordavo.wyfi.helper;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dordavo.WFApplication;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.network.response.WFBaseResponse;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WFErrorUtils {

    private Context mContext;
    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static WFErrorUtils instance = null;

    public WFErrorUtils(Context context) {
        mContext = context;
    }

    public static WFErrorUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WFErrorUtils(context);
        }
        instance.setContext(context);

        return instance;
    }

    public void onSuccess(WFBaseResponse response) {

    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void onFail(Object object) {

        if (object instanceof Response) {
            Response response = (Response) object;
            Retrofit retrofit = WFApplication.getInstance().retrofitBuilder.build();
            // A new Retrofit instance and converter are built on every failure; the empty
            // annotation array asks for the converter with no qualifiers.
            Converter<ResponseBody, WFBaseResponse> converter = retrofit.responseBodyConverter(WFBaseResponse.class, new Annotation[0]);

            try {
                // A 401's body is not converted, so it logs out whatever the body says, even an
                // empty or non-JSON one.
                WFBaseResponse errorResponse = response.code() == 401 ? null : converter.convert(response.errorBody());
                // Other codes show a toast only when showToUser is set and error is non-empty. A
                // failed conversion is printed and nothing is shown.
                if (response.code() == 401) {
                    // unauthorized error
                    WFBaseUserManager.getInstance(mContext).logout(false);
                } else if (errorResponse != null && errorResponse.showToUser && errorResponse.error != null && errorResponse.error.length() > 0) {
                    Toast.makeText(mContext, errorResponse.error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (object instanceof Throwable) {
            Throwable throwable = (Throwable) object;
            // Every Throwable, whatever its cause, gives the same message.
            onFail(mContext, "NO INTERNET CONNECTION");
        }
    }

    public void onFail(Context context, String message) {
        onFail(context, message, null);
    }

    public void onFail(Context context, String message, final DialogListener dialogListener) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogListener != null)
                    dialogListener.onDismiss();
            }
        }, 3000);
    }

    /**
     * Lets callers run code once an error message has had time to be seen.
     */
    public interface DialogListener {
        void onDismiss();
    }
}

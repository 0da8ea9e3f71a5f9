package com.dordavo.wyfi.activities.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of every screen: a custom action bar (title and right item), initUI once the content
 * views exist, runtime permissions answered by request code, and a blurred screenshot.
 */
public class WFActionBarBaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    /**
     * The screenshot is shrunk by this factor; stretched back as a background it looks blurred.
     */
    private static final int BLUR_SCALE = 8;

    private WFTextView mActionBarTitle;
    private WFTextView mRightItem;
    private final SparseArray<WFRuntimePermissionCallback> mPermissionCallbacks = new SparseArray<>();

    public interface WFRuntimePermissionCallback {
        void onFinished(boolean granted);
    }

    public interface BlurListener {
        void onImageReady(String path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here because screens call setTitle before setContentView.
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        View customView = getLayoutInflater().inflate(R.layout.view_actionbar, null);
        mActionBarTitle = customView.findViewById(R.id.tv_actionbar_title);
        mActionBarTitle.setText(getTitle());
        mRightItem = customView.findViewById(R.id.tv_actionbar_right_item);
        mRightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightItemClicked(v);
            }
        });
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        setHomeButtonEnable(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initUI();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (params == null) {
            super.setContentView(view);
        } else {
            super.setContentView(view, params);
        }
        initUI();
    }

    /**
     * Called once the content views exist; screens look up and bind their views here.
     */
    protected void initUI() {
    }

    protected String screenName() {
        return TAG;
    }

    public void setTitle(String title) {
        mActionBarTitle.setText(title);
    }

    /**
     * Shows the right item with the given text next to the title.
     */
    public void setTitle(String title, String rightItem) {
        setTitle(title);
        setText4RightItem(rightItem);
        mRightItem.setVisibility(View.VISIBLE);
    }

    public WFTextView getRightItem() {
        return mRightItem;
    }

    public void setText4RightItem(String text) {
        mRightItem.setText(text);
    }

    protected void onRightItemClicked(View view) {
    }

    /**
     * Shows or hides the up arrow; tapping it finishes the screen.
     */
    public void setHomeButtonEnable(boolean enable) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        getSupportActionBar().setHomeButtonEnabled(enable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers at once when all are granted; otherwise asks for them and answers from
     * onRequestPermissionsResult. A later request with the same code replaces the callback.
     */
    public void getRuntimePermission(String[] permissions, int requestCode, WFRuntimePermissionCallback callback) {
        if (hasPermissions(permissions)) {
            callback.onFinished(true);
            return;
        }
        mPermissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Answers whether all are granted, without asking the user.
     */
    public void checkRuntimePermission(String[] permissions, int requestCode, WFRuntimePermissionCallback callback) {
        callback.onFinished(hasPermissions(permissions));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WFRuntimePermissionCallback callback = mPermissionCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        mPermissionCallbacks.remove(requestCode);

        // An empty result means the request was interrupted: not granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callback.onFinished(granted);
    }

    /**
     * Draws this screen under a white veil, shrinks it (stretched back as a background it looks
     * blurred), writes it as PNG to the cache dir and hands the path on; null when writing fails.
     */
    public void getBlurBitmap(BlurListener listener) {
        View decorView = getWindow().getDecorView();
        int width = Math.max(1, decorView.getWidth());
        int height = Math.max(1, decorView.getHeight());
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decorView.draw(canvas);
        // A white veil over the picture, as the invite screen's blur has, keeps text over it readable.
        canvas.drawColor(ContextCompat.getColor(this, R.color.transparent_white_4));
        Bitmap blurred = Bitmap.createScaledBitmap(screen,
                Math.max(1, width / BLUR_SCALE), Math.max(1, height / BLUR_SCALE), true);

        File file = new File(getCacheDir(), "blur_" + System.currentTimeMillis() + ".png");
        String path = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
            path = file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "failed to write blur image", e);
        }
        listener.onImageReady(path);
    }

    @Override
    protected void onDestroy() {
        WFDialog.removeDialogsForActivity(this);
        super.onDestroy();
    }
}

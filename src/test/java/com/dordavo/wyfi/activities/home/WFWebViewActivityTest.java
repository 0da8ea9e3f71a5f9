/*
 * Checks that the web screen loads the URL from its "url" extra and shows its "title" extra in the
 * custom action bar.
 */
package com.dordavo.wyfi.activities.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordavo.wyfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WFWebViewActivityTest {

    @Test
    public void showsThePageAtItsUrlWithItsTitle() {
        // Both values travel as extras; the address is never fetched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WFWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/terms").putExtra("title", "TERMS");
        WFWebViewActivity screen = Robolectric.buildActivity(WFWebViewActivity.class, intent).setup().get();

        // The shadow records the last URL the WebView was asked to load.
        assertEquals("http://127.0.0.1/terms", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_title);
        assertEquals("TERMS", title.getText().toString());
    }
}

/*
 * Robolectric tests of the application start and the font views. They check the package name, the
 * sleep flag taken from the power state at start, and dp scaling. They also check that text views
 * get their typeface from FontCache and that TextViewPlus paints and clears a white triangle near
 * its bottom.
 */
package com.ms.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.ms.unlock.ui.MainActivity;
import com.ms.unlock.ui.SettingActivity;
import com.ms.unlock.ui.views.TextViewPlus;
import com.ms.unlock.util.FontCache;
import com.ms.unlock.util.LayoutUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start and its font views. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "hdpi")
    public void startFillsPackageNameSleepFlagAndHelpers() {
        assertEquals("com.ms.unlock", PlusApplication.PACKAGENAME);
        // Robolectric reports the device as interactive by default, so the app starts awake.
        assertFalse(PlusApplication.isSleep());
        // Under hdpi the density is 240, so 5 dp * 240 / 160 = 7.5 px.
        assertEquals(7.5f, LayoutUtil.convertDpToPixel(5), 0.001f);

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // onCreate is called again by hand so the application rereads the power state, now
        // non-interactive; the runner already created it once.
        app.onCreate();
        assertTrue(PlusApplication.isSleep());
    }

    @Test
    public void fontViewsApplyTheNamedAssetFontOrRobotoRegular() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView named = main.findViewById(R.id.sensorTv);
        // assertSame needs FontCache.get to return the very instance the view received, not merely
        // an equal one.
        assertSame(FontCache.get("Roboto-Light.ttf", app), named.getTypeface());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The uninstall row's first child is expected to fall back to
        // FontCache.DEFAULT_ROBOTO_REGULAR.
        TextView row = (TextView) ((android.view.ViewGroup) settings.findViewById(R.id.unInstallLayout)).getChildAt(0);
        assertSame(FontCache.get(FontCache.DEFAULT_ROBOTO_REGULAR, app), row.getTypeface());
    }

    /**
     * Native graphics mode makes Canvas drawing produce real pixels, which the pixel checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textViewPlusDrawsAndRemovesItsFooterTriangle() {
        TextViewPlus view = new TextViewPlus(app);
        view.setBackgroundColor(Color.BLACK);
        // Measure and layout give the view its 200x48 bounds; without them draw would have no area
        // to paint.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 48);

        view.setIndicator();
        assertEquals(Color.WHITE, pixelAboveBottomCentre(view));
        view.unIndicator();
        assertEquals(Color.BLACK, pixelAboveBottomCentre(view));
    }

    private static int pixelAboveBottomCentre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples two pixels above the bottom edge, at the horizontal centre (100 of 200), where
        // the triangle is expected.
        return bitmap.getPixel(100, 46);
    }
}

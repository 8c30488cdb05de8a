/*
 * Creates each of the two launch widgets through Robolectric's widget manager shadow with its own
 * layout, then checks the views the provider filled in. For each one, it confirms that the image
 * is shown and the text is hidden, and that a click on the root layout starts ActivityMain.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import com.renrilin.advantage.myair5.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Both home-screen widgets show the logo, and a tap on either opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetsTest {
    @Test
    public void bothWidgets_showLogo_tapOpensMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow lets the test create widget instances and read back the views the provider
        // set, with no real home screen involved.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The provider and layout arrays are matched by index: each provider is created with the
        // layout at the same position.
        Class<?>[] providers = {LaunchWidgetProvider.class, LaunchWidgetProviderSmallerImage.class};
        int[] layouts = {R.layout.widget_layout, R.layout.widget_layout_smaller_image};
        for (int i = 0; i < providers.length; i++) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) providers[i], layouts[i]);
            View widget = widgets.getViewFor(id);
            assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_image).getVisibility());
            assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_text).getVisibility());
            // The click runs the pending intent the provider attached to the layout; the activity
            // it started is then read from the application shadow.
            widget.findViewById(R.id.layout).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        }
    }
}

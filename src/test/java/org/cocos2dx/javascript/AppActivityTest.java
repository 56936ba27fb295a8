/*
 * Launches AppActivity under Robolectric and checks three effects of setup: it stores itself in
 * AppActivity._activity, Cocos2dxHelper returns it, and it starts PrivActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.pp.sdk.PrivActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts the game and opens the privacy screen over it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchSetsActivityAndOpensPrivacyScreen() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity._activity);
        assertSame(activity, Cocos2dxHelper.getActivity());
        // Robolectric records the intent instead of launching it, so the component class is
        // compared by name.
        assertEquals(PrivActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

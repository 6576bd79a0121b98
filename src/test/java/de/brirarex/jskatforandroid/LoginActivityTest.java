/*
 * Checks that a freshly set-up sign-in screen shows an enabled sign-in button and hides its
 * progress view.
 */
package de.brirarex.jskatforandroid;

import android.view.View;

import de.brirarex.jskatforandroid.gui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherStartsWithItsSignInButton() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = activity.findViewById(R.id.sign_in_button);
        // isShown also requires every parent of the button to be visible.
        assertTrue(button.isShown() && button.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
    }
}

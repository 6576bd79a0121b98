package de.brirarex.jskatforandroid.gui;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the screens: hosts androidx fragments and keeps the theme's action bar.
 */
public class LifecycleActivity extends FragmentActivity {
}

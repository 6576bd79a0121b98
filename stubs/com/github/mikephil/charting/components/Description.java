// Stand-in for MPAndroidChart (not served here): the chart's description label. The stand-in
// chart has no description text, so it only keeps whether it is enabled. Not the library's code.
package com.github.mikephil.charting.components;

public class Description {

    /**
     * This flag has no effect here, because the stub chart draws no description label.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

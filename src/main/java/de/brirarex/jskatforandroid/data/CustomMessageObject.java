package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A message from the server for the menu, shown only when showMessage is set, with a button that
 * opens actionUrl
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomMessageObject {
    /**
     * Absent in the JSON means false, so the message is not shown. Unknown server fields are
     * skipped when parsing.
     */
    private boolean showMessage;
    private String message;
    private String actionButtonLabel;
    private String actionUrl;

    public boolean isShowMessage() {
        return showMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getActionButtonLabel() {
        return actionButtonLabel;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}

package com.meldatra.movistarmoto;

/**
 * Opened by NavigationActivity when getState answers code 1 with a message. Nothing here
 * leads back into the app: back closes the whole task.
 */
public class ExitActivity extends DefaulterActivity {

    /**
     * The server's "text", set by NavigationActivity before it starts this screen.
     */
    public static String txt;

    @Override
    protected CharSequence text() {
        return txt;
    }
}

package com.meldatra.movistarmoto;

/**
 * Opened by NavigationActivity when getState answers code -1 (account closed). Nothing here
 * leads back into the app: back closes the whole task.
 */
public class BajaActivity extends DefaulterActivity {

    @Override
    protected CharSequence text() {
        return getString(R.string.baja_text);
    }
}

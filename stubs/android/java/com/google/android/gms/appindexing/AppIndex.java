/* Stand-in for Google Play services' App Indexing entry point: the API a GoogleApiClient adds. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}

// Stand-in for the image library's image request builder (imagepipeline.l.b_2): a(Uri) or a(resource
// id) starts a request, and a() builds it as the Uri that the image view loads.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resourceId) {
        return new b_2(new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build());
    }

    public Uri a() {
        return uri;
    }
}

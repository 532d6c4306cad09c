// Stand-in for the image library's controller builder (drawee.a.a.c_2): it takes the image request
// (a Uri), and c() builds the controller that SimpleDraweeView shows.
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class c_2 {
    private Uri uri;

    public c_2 a(Uri imageRequest) {
        uri = imageRequest;
        return this;
    }

    /** Whether animated images play at once; this stand-in shows still images only. */
    public c_2 a(boolean autoPlayAnimations) {
        return this;
    }

    /** The view's previous controller, which the built one replaces. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}

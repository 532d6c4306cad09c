// Stand-in for the image library's image view: it shows what its controller asks for, a resource
// image ("res" Uri) or any other Uri through ImageView's own loading.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 controller) {
        this.controller = controller;
        if ("res".equals(controller.getUri().getScheme())) {
            setImageResource(Integer.parseInt(controller.getUri().getLastPathSegment()));
        } else {
            setImageURI(controller.getUri());
        }
    }
}

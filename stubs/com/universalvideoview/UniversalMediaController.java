/*
 * Stand-in for the UniversalVideoView library's media controller, which no registry here serves:
 * the platform MediaController does the work, with the constructor that inflation needs.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class UniversalMediaController extends MediaController {

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

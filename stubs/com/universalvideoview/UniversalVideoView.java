/*
 * Stand-in for the UniversalVideoView library's video view, which no registry here serves: the
 * platform VideoView does the work, with the constructor that inflation from a layout needs.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

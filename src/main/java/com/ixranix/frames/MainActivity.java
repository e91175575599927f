package com.ixranix.frames;

import android.os.Bundle;

/**
 * The launcher: the main layout on FrameActivity.
 */
public class MainActivity extends FrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        start();
    }
}

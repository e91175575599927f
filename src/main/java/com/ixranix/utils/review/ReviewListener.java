package com.ixranix.utils.review;

public interface ReviewListener{

    /**
     * Receives the DialogInterface button id clicked in the positive or simple dialog.
     */
    void onReview(int num);

}

/*
 * Callback for a press on the second screen reached after declining the review prompt.
 */
package com.ixranix.utils.review;

public interface NegativeReviewListener {

    /**
     * Receives the pressed button's DialogInterface constant, as passed to onClick.
     */
    void onNegativeReview(int num);
}

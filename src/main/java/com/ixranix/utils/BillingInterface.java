package com.ixranix.utils;

/**
 * Implemented by the screen that sells the removal of ads; NavDrawerExt calls it from its remove
 * ads item.
 */
public interface BillingInterface {
    void removeAds();
}

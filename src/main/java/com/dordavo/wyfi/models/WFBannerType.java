/*
 * Names the two banner kinds: error and info.
 */
package com.dordavo.wyfi.models;

public enum WFBannerType {
    BANNER_ERROR, BANNER_INFO
}

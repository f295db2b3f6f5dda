/* Stand-in for the ad SDK's banner size; there is no ad network here. */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}

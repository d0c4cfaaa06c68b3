/*
 * Stand-in for Facebook Audience Network, an ad service that is not rebuilt here:
 * just the members the app calls. No ad ever loads.
 */
package com.facebook.ads;

/**
 * Declares no members, unlike the SDK's Ad.
 */
public interface Ad {
}

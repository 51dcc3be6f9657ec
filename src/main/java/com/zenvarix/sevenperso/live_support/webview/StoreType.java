/*
 * Package-private enumeration of two store kinds: Google Play and Amazon.
 */
package com.zenvarix.sevenperso.live_support.webview;

enum StoreType {
    GOOGLEPLAY, AMAZON
}

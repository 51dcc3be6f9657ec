/*
 * Single-method callback interface taking one int argument in onClickButton.
 */
package com.zenvarix.sevenperso.live_support.webview;

interface OnClickButtonListener {
    void onClickButton(int pI);
}

/*
 * Declares three setup steps for a screen: finding views, initialisation, attaching listeners.
 */
package com.zenvarix.sevenperso.interfaces;

public interface Initialisation {
    void getViews();

    void init();

    void setListener();

}

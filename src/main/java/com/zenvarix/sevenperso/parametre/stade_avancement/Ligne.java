/*
 * Base row type for the editable tables; each subclass reports whether its content means anything.
 */
package com.zenvarix.sevenperso.parametre.stade_avancement;

import android.content.Context;
import android.widget.TableRow;

public abstract class Ligne extends TableRow{
    public Ligne(Context pContext) {
        super(pContext);
    }

    public abstract boolean aUnSens();
}

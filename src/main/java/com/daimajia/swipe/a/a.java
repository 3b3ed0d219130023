package com.daimajia.swipe.a;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.b.e;
import com.daimajia.swipe.c.b;

public abstract class a <VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements com.daimajia.swipe.c.a, b {

    public e a = new e(this);

    /**
     * Forwards the mode to the e instance that is built with this adapter.
     */
    public void a(com.daimajia.swipe.d.b mode) {
        a.a(mode);
    }
}

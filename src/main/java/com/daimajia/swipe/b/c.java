package com.daimajia.swipe.b;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.c_2;

class c extends c_2 {

    final a a_3;
    private int b_3;

    c(a adapter, int position) {
        this.a_3 = adapter;
        this.b_3 = position;
    }

    @Override
    public void d(SwipeLayout swipeLayout) {
        // In Multiple mode a set of open positions is kept; other modes keep one position, reset
        // here to -1.
        if (a_3.g == com.daimajia.swipe.d.b.Multiple) {
            a_3.c.remove(b_3);
        } else {
            a_3.b_3 = -1;
        }
    }

    @Override
    public void a(SwipeLayout swipeLayout) {
        if (a_3.g == com.daimajia.swipe.d.b.Single) {
            a_3.a(swipeLayout);
        }
    }

    @Override
    public void b(SwipeLayout swipeLayout) {
        if (a_3.g == com.daimajia.swipe.d.b.Multiple) {
            a_3.c.add(b_3);
        } else {
            // Outside Multiple mode, a_3.a gets the layout before this position is stored as the
            // open one.
            a_3.a(swipeLayout);
            a_3.b_3 = b_3;
        }
    }

    public void a(int position) {
        this.b_3 = position;
    }
}

// Stand-in for RippleEffect (com.github.traex.rippleeffect:ripple, which no registry serves), as used by the
// LolliPin 2.0.0 AAR: told when a ripple has finished.
package com.andexert.library;

public interface RippleAnimationListener {

    void onRippleAnimationEnd();
}

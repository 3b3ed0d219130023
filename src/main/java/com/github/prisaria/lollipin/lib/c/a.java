package com.github.prisaria.lollipin.lib.c;

/**
 * Implementers get either a result object or the argument-less a_().
 */
public interface a {
    void a(com.github.prisaria.lollipin.lib.b.a result);

    void a_();
}

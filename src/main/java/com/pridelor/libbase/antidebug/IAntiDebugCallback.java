/*
 * A callback with a single method, so a lambda can implement it.
 */
package com.pridelor.libbase.antidebug;

public interface IAntiDebugCallback {

    void beInjectedDebug();
}

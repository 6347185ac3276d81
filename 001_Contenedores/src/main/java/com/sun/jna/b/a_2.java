package com.sun.jna.b;

import com.sun.jna.Callback;

/** Callback carrying a flags constant. */
public interface a_2 extends Callback
{
    /**
     * Interface fields are implicitly public static final compile-time constants.
     */
    final int a = 16;
}

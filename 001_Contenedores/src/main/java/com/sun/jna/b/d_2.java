/*
 * JNA library interface on the alternate calling convention, with one shared function mapper and a
 * callback type using that convention.
 */
package com.sun.jna.b;

import com.sun.jna.Callback;
import com.sun.jna.FunctionMapper;
import com.sun.jna.Library;

public interface d_2
    extends Library, b_2
{
    final int a = 63;

    static final FunctionMapper b = new c_2();
    
    public interface a_2 extends Callback, b_2 {}
}

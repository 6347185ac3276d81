/*
 * Holds one native pointer in Pointer.SIZE bytes of native memory; a writes or reads it at offset
 * zero, and the no-argument form stores null.
 */
package com.sun.jna.a;

import com.sun.jna.Pointer;

/** Utility class for a Pointer reference. */
public class h_2
    extends a_2
{
    public h_2() { this(null); }
    public h_2(Pointer init) { super(Pointer.SIZE); a(init); }
    
    public void a(Pointer value) { getPointer().setPointer(0, value); }
    public Pointer a() { return getPointer().getPointer(0); }
}

/*
 * Holds one NativeLong in NativeLong.SIZE bytes of native memory; the overloaded a writes or reads
 * it at offset zero.
 */
package com.sun.jna.a;

import com.sun.jna.NativeLong;

/** Utility class for a NativeLong reference. */
public class g_2
    extends a_2
{
    public g_2() { this(new NativeLong(0L)); }
    public g_2(NativeLong init) { super(NativeLong.SIZE); a(init); }
    
    public void a(NativeLong value) { getPointer().setNativeLong(0, value); }
    public NativeLong a() { return getPointer().getNativeLong(0); }
}

package com.sun.jna.a;

/** Utility class for a short reference. */
public class i_2
    extends a_2
{
    public i_2() { this((short)0); }
    /**
     * Two bytes hold one short; the default value is 0.
     */
    public i_2(short init) { super(2); a(init); }
    
    public void a(short value) { getPointer().setShort(0, value); }
    public short a() { return getPointer().getShort(0); }
}

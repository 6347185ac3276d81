package com.sun.jna.a;

/** Utility class for a byte reference. */
public class b_2
    extends a_2
{
    public b_2() { this((byte)0); }
    /**
     * One byte; the no-argument form starts at zero.
     */
    public b_2(byte init) { super(1); a(init); }
    
    public void a(byte value) { getPointer().setByte(0, value); }
    public byte a() { return getPointer().getByte(0); }
}

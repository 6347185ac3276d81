package com.sun.jna.a;

/** Utility class for an int reference. */
public class e_2
    extends a_2
{
    public e_2() { this(0); }
    /**
     * Four bytes hold one int; the default value is 0.
     */
    public e_2(int init) { super(4); a(init); }
    
    public void a(int value) { getPointer().setInt(0, value); }
    public int a() { return getPointer().getInt(0); }
}

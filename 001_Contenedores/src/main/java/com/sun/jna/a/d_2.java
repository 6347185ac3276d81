package com.sun.jna.a;

/** Utility class for a float reference. */
public class d_2
    extends a_2
{
    public d_2() { this(0f); }
    /**
     * Four bytes hold one float; the default value is 0.
     */
    public d_2(float init) { super(4); a(init); }
    
    public void a(float value) { getPointer().setFloat(0, value); }
    public float a() { return getPointer().getFloat(0); }
}

package com.sun.jna.a;

/** Utility class for a double reference. */
public class c_2
    extends a_2
{
    public c_2() { this(0.0); }
    /**
     * Eight bytes hold one double; the default value is 0.0.
     */
    public c_2(double init) { super(8); a(init); }
    
    public void a(double value) { getPointer().setDouble(0, value); }
    public double a() { return getPointer().getDouble(0); }
}

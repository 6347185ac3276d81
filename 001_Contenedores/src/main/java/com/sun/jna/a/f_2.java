package com.sun.jna.a;

/** Utility class for a long reference. */
public class f_2
    extends a_2
{
    public f_2() { this(0L); }
    /**
     * Eight bytes hold one long; the default value is 0.
     */
    public f_2(long init) { super(8); a(init); }
    
    public void a(long value) { getPointer().setLong(0, value); }
    public long a() { return getPointer().getLong(0); }
}

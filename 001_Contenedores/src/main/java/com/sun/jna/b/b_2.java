package com.sun.jna.b;

import com.sun.jna.AltCallingConvention;

/** Marker for the alternate calling convention. */
public interface b_2 extends AltCallingConvention
{}

package com.sun.jna.a;

import com.sun.jna.Memory;
import com.sun.jna.PointerType;

/** Base class for pointer types backed by memory of a fixed size. */
public abstract class a_2
    extends PointerType
{
    /**
     * Allocates exactly dataSize bytes; subclasses read and write their value at offset 0.
     */
    protected a_2(int dataSize) { setPointer(new Memory(dataSize)); }
}

/*
 * Wraps raw slot flags and tests bit 1, so flags 7 give true and flags 6 give false.
 */
package Contenedores;

public class SlotFlags
{
	private long _flags = 0;
	
	public SlotFlags(long flags)
	{
		_flags = flags;
	}
	
	// Bit CKF_TOKEN_PRESENT
	public boolean TokenPresent ()
	{
		return (_flags & 1) == 1;
	}
}

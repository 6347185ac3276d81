/*
 * Lists the update kinds, each with an int code from 0 to 4 in declaration order; setValue changes
 * a code for every user, since each constant is a single shared instance.
 */
package bccr.modelos;

public enum UpdateType {
	ActualizacionPorCambioDeVersion(0),
	ActualizacionPorCambioDeNombre(1),
	ActualizacionPorCambioDeNombreLogo(2),
	ActualizacionPorCambioDeLogo(3),
	NoDebeActualizar(4);
	private int value;
	public static UpdateType[] copyValues()
	{
		return values().clone();
	}

	public static UpdateType fromName(String name)
	{
		return Enum.valueOf(UpdateType.class, name);
	}
	UpdateType(int elValor)
	{
		value = elValor;
	}
	public int getValue()
	{
		return value;
	}
	public void setValue(int elValor)
	{
		value = elValor;
	}
}

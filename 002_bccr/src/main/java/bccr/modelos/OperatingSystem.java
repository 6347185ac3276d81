/*
 * Detects the host platform once, when the class loads, by lowercasing the os.name property and
 * testing for "mac", "win" and "nux" in that order; an absent property becomes "generic" and so
 * desconocido.
 */
package bccr.modelos;

public enum OperatingSystem {
	win, mac, linux, desconocido;
	public static OperatingSystem current;

	static
	{
		String sistemaOperativo = System.getProperty("os.name", "generic").toLowerCase();
		if (sistemaOperativo.contains("mac"))
			current = mac;
		else if (sistemaOperativo.contains("win"))
			current = win;
		else if (sistemaOperativo.contains("nux"))
			current = linux;
		else
			current = desconocido;
	}

	public static OperatingSystem[] copyValues()
	{
		return values().clone();
	}

	public static OperatingSystem fromName(String name)
	{
		return Enum.valueOf(OperatingSystem.class, name);
	}
}

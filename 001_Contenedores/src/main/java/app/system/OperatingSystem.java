/*
 * Classifies the OS once, at class load, from lowercase os.name and stores it in current. For
 * example, "windows 11" gives win and "linux" matches "nux". A missing property falls back to
 * "generic", which gives desconocido.
 */
package app.system;

public enum OperatingSystem {
	win,
	mac,
	linux,
	desconocido;
	
	public static OperatingSystem current;
	
	static {
		String sistemaOperativo = System.getProperty("os.name", "generic").toLowerCase();
		if (sistemaOperativo.contains("mac")) {
			current = mac;
		} else if (sistemaOperativo.contains("win")) {
			current = win;
		} else if (sistemaOperativo.contains("nux")) {
			current = linux;
		} else {
			current = desconocido;
		}
	}
	
	public static OperatingSystem[] getValues() {
		return values().clone();
	}
	
	public static OperatingSystem fromName(String name) {
		return Enum.valueOf(OperatingSystem.class, name);
	}
}

/*
 * Classifies the platform once, when the enum loads, from lowercase os.name substrings into a
 * public static field. For example, Windows 10 gives win, Linux gives linux, and a missing
 * property reads as generic, giving desconocido.
 */
package microsoft.aspnet.signalr.client.ssl;

public enum SistemaOperativo {
	win, 
	mac, 
	linux, 
	desconocido;
	
	public static SistemaOperativo sistemaOperativoActual;
	
	static {
		String sistemaOperativo = System.getProperty("os.name", "generic").toLowerCase();
		if (sistemaOperativo.contains("mac")) {
			sistemaOperativoActual = SistemaOperativo.mac;
		}
		else if (sistemaOperativo.contains("win")) {
			sistemaOperativoActual = SistemaOperativo.win;
		}
		else if (sistemaOperativo.contains("nux")) {
			sistemaOperativoActual = SistemaOperativo.linux;
		}
		else {
			sistemaOperativoActual = SistemaOperativo.desconocido;
		}
	}
}

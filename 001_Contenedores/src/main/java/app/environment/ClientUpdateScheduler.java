/*
 * Periodically asks the remote configuration whether the signing client or its updater is behind.
 * If either is, it launches the client again and exits the current JVM. scheduleUpdateChecks reads
 * the interval in hours and hands an UpdateCheckTask to a single-thread scheduler. Each run calls
 * needsUpdate, which compares local client and updater versions with the server's, and
 * restartClient then runs the platform launch command. Every version lookup builds a new
 * RemoteVersionConfig, so each check downloads the configuration again.
 */
package app.environment;

import app.runtime.VersionLoader;
import app.runtime.ClientJarHandler;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import app.system.OperatingSystem;

public class ClientUpdateScheduler {

	static final Logger logger = Logger.getLogger(ClientUpdateScheduler.class);

	public void restartClient() {
		String laLineaDeComandoParaIniciarElFirmador = getLaunchCommand();
		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(laLineaDeComandoParaIniciarElFirmador);
			// Exits only after exec has started the new process; if exec throws, the catch skips
			// the exit and this process keeps running.
			System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void scheduleUpdateChecks() {
		// A value that is not an integer makes parseInt throw in getUpdateCheckIntervalHours, so
		// nothing gets scheduled.
		int elTiempoEnHoras = readUpdateIntervalHours();
		ScheduledExecutorService executor = Executors
				.newSingleThreadScheduledExecutor();
		// The first check waits one full interval, and each later one starts that many hours after
		// the previous run ends, e.g. 24 gives checks near hours 24, 48, 72; a zero or negative
		// interval makes scheduleWithFixedDelay throw IllegalArgumentException.
		executor.scheduleWithFixedDelay(new UpdateCheckTask(), elTiempoEnHoras,
				elTiempoEnHoras, TimeUnit.HOURS);
	}

	class UpdateCheckTask implements Runnable {
		@Override
		public void run() {
			if (needsUpdate()) {
				restartClient();
			}
		}
	}

	private String getLaunchCommand() {
		String laLineaDeComandoParaIniciarElFirmador = "";
		try {
			// Only mac and linux get a command; any other platform keeps the initial empty string.
			switch (OperatingSystem.current) {
			case mac:
				laLineaDeComandoParaIniciarElFirmador = "open -n -a /Applications/Agente-MIBEDEX.app";
				break;
			case linux:
				laLineaDeComandoParaIniciarElFirmador = "/opt/Agente-MIBEDEX/bin/Agente-MIBEDEX";
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			logger.error(
					"ObtengaLaLineaDeComandoParaIniciarElFirmador: "
							+ ex.getMessage());
		}
		return laLineaDeComandoParaIniciarElFirmador;
	}

	private int readUpdateIntervalHours() {
		RemoteVersionConfig elConsultanteDelServicio = new RemoteVersionConfig();
		return elConsultanteDelServicio.getUpdateCheckIntervalHours();

	}

	/**
	 * The || skips isUpdaterOutdated once isClientOutdated has already returned true.
	 */
	public Boolean needsUpdate() {
		Boolean hayActualizacion = false;
		if (isClientOutdated() || isUpdaterOutdated()) {
			hayActualizacion = true;
		}
		return hayActualizacion;
	}

	private Boolean isClientOutdated() {
		RemoteVersionConfig elServicio = new RemoteVersionConfig();
		// getClientVersion yields 0 when the server value can't be read or parsed, so for local 5
		// against 0 no update is reported.
		int laVersionEnServidor = elServicio.getClientVersion();
		int laVersionLocal = ClientJarHandler.readFirmadorVersion();
		Boolean tieneQueActualizar;
		if (isLocalVersionKnown(Integer.valueOf(laVersionLocal))) {
			// Only strictly lower triggers an update: local 3 against server 4 updates, while 4
			// against 4 does not.
			if (laVersionLocal < laVersionEnServidor) {
				tieneQueActualizar = true;
			} else {
				tieneQueActualizar = false;
			}
		} else {
			tieneQueActualizar = false;
		}
		return tieneQueActualizar;
	}

	private Boolean isLocalVersionKnown(Integer laVersionLocal) {
		if (laVersionLocal != null) {
			return true;
		}
		return false;
	}

	private Boolean isUpdaterOutdated() {
		VersionLoader elManejadorDeJarActualizador = new VersionLoader();
		RemoteVersionConfig lasPropiedadesDeConfiguracionEnServidor = new RemoteVersionConfig();
		int laVersionDelActualizadorEnLaPrivada = elManejadorDeJarActualizador
				.readUpdaterVersion();
		int laVersionDelActualizadorEnServidor = lasPropiedadesDeConfiguracionEnServidor
				.getUpdaterVersion();
		boolean debeActualizar;
		// Same strict comparison for the updater: 2 against 3 updates, 3 against 3 does not.
		if (laVersionDelActualizadorEnLaPrivada < laVersionDelActualizadorEnServidor) {
			debeActualizar = true;
		} else {
			debeActualizar = false;
		}
		return debeActualizar;
	}
}

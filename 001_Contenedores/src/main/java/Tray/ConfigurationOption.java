package Tray;

import Configuracion.RepositorioDeConfiguracion;

import Contenedores.ConfiguracionDeAplicacion;

import Estados.ActivationMode;
import Estados.ConnectionState2;
import Estados.FeatureToggle;
import Estados.OptionToggle;

import Tray.Opciones.ConfiguracionMibedex.FormularioDeCarga.FormularioConfiguracionMibedexCargaDeAutenticacionControlador;

import app.session.AppState;
import app.system.AppPaths;

/**
 * La opción Configuración de la consola, sobre config.properties. Conectado con la tarjeta abre la configuración que
 * se autentica con ella; en Linux, desconectado (la bandeja habilita el botón así), el formulario del modo de inicio.
 */
public class ConfigurationOption {

	private RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();

	public void open() {
		if (AppPaths.isLinux() && AppState.getInstance().state != ConnectionState2.Conectado) new FormularioDeConfiguracionLinuxControlador(this);
		else new FormularioConfiguracionMibedexCargaDeAutenticacionControlador(this);
	}

	public boolean isShortcutsEnabled() {
		return elRepositorio.getAtajosDelTeclado() == OptionToggle.Habilitado;
	}

	public boolean isAutomaticLogin() {
		return elRepositorio.getTipoDeInicio() == ActivationMode.Automatico;
	}

	public boolean isAutomaticStartup() {
		return isAutomaticLogin();
	}

	public boolean isAccessibilityEnabled() {
		return elRepositorio.cargarConfiguracion().Accesibilidad == FeatureToggle.Habilitado;
	}

	/**
	 * El formulario de Linux solo llena el modo de inicio; el de configuración llena también los atajos.
	 */
	public void saveConfiguration(ConfiguracionDeAplicacion laConfiguracion) {
		elRepositorio.guardarTipoDeInicio(laConfiguracion);
		if (laConfiguracion.Atajos != null) elRepositorio.guardarAtajosDelTeclado(laConfiguracion.Atajos);
	}
}

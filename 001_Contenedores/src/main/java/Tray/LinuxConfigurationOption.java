/*
 * Holds the Linux Configuración menu item and reads and saves the start mode through
 * RepositorioDeConfiguracion; it passes itself to the form it opens.
 */
package Tray;

import Configuracion.RepositorioDeConfiguracion;

import Contenedores.ConfiguracionDeAplicacion;

import Estados.ActivationMode;

import javax.swing.JMenuItem;

/**
 * La opción "Configuración" del menú de la bandeja en Linux: abre el formulario del modo de inicio.
 */
public class LinuxConfigurationOption {

	public JMenuItem menuItem = new JMenuItem("Configuración");
	private RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();

	public LinuxConfigurationOption() {
		menuItem.addActionListener(e -> {
			// The item is disabled before the form opens so repeated clicks cannot open a second
			// form; nothing in this class enables it again.
			menuItem.setEnabled(false);
			new FormularioDeConfiguracionLinuxControlador(this);
		});
	}

	public boolean isAutomaticLogin() {
		return elRepositorio.getTipoDeInicio() == ActivationMode.Automatico;
	}

	/**
	 * Returns the same answer as isAutomaticLogin, because one stored start mode drives both.
	 */
	public boolean isAutomaticStartup() {
		return isAutomaticLogin();
	}

	/**
	 * Stores only the start mode from the given configuration; any other fields it carries are not
	 * saved here.
	 */
	public void saveConfiguration(ConfiguracionDeAplicacion laConfiguracion) {
		elRepositorio.guardarTipoDeInicio(laConfiguracion);
	}
}

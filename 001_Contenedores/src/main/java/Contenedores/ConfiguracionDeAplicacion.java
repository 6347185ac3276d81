/*
 * Mutable holder of the settings that RepositorioDeConfiguracion fills from the properties file;
 * all fields start null.
 */
package Contenedores;

import Estados.FeatureToggle;
import Estados.OptionToggle;
import Estados.ActivationMode;

public class ConfiguracionDeAplicacion {

	public OptionToggle Atajos;
	public ActivationMode Inicio;
	public FeatureToggle Accesibilidad;
}

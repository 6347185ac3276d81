/*
 * Holds fixed strings: install paths for Windows, macOS and Linux made by joining an application
 * name with directory fragments, server-relative resource paths, file names and user messages. It
 * has no state or behavior. Paths come in two families, one built from EL_NOMBRE_DE_APLICACION and
 * one, suffixed _ACTUAL, built from EL_NOMBRE_DE_APLICACION_ACTUAL. Both names hold the same text,
 * so paired constants are currently equal. Fragments that start with "/" but have no root become
 * full paths only after an install directory such as "/Applications" or "/opt".
 */
package bccr.modelos;

/**
 * Every String field is set by a constant expression, so Java copies its value into the classes
 * that use it, and those classes must be recompiled after an edit; the Integer
 * VERSION_DE_ACTUALIZADOR is not a constant expression and is read at run time.
 */
public class Constantes {
	
    /**
     * Feeds DIRECTORIO_FIRMADOR_WINDOWS, the un-suffixed Mac and Linux bundle paths and commands,
     * and both configuration-folder names; changing it leaves the _ACTUAL constants and the logo,
     * .cfg and .desktop names as they are.
     */
    public static final String EL_NOMBRE_DE_APLICACION = "Agente-MIBEDEX";  
    /**
     * NombreAplicacion/app
     */
    public final static String DIRECTORIO_FIRMADOR_WINDOWS = "/"+ EL_NOMBRE_DE_APLICACION + "/app/";
    
    
    /**
     * Holds the same text as EL_NOMBRE_DE_APLICACION, so, for example,
     * DIRECTORIO_FIRMADOR_MAC_ACTUAL equals DIRECTORIO_FIRMADOR_MAC until one of the two names
     * changes.
     */
    public final static String EL_NOMBRE_DE_APLICACION_ACTUAL = "Agente-MIBEDEX"; 

    /**
     * Gives "/Agente-MIBEDEX.app/Contents/app/". It has no root, unlike
     * DIRECTORIO_MACOS_FIRMADOR_MAC_ACTUAL, which begins at /Applications.
     */
    public final static String DIRECTORIO_FIRMADOR_MAC_ACTUAL = "/"+ EL_NOMBRE_DE_APLICACION_ACTUAL+".app/Contents/app/";
    
    /**
     * Absolute and without a trailing slash, unlike the Contents/app/ and Resources/ fragments, so
     * a file name joined to it needs its own separator.
     */
    public final static String DIRECTORIO_MACOS_FIRMADOR_MAC_ACTUAL = "/Applications/"+EL_NOMBRE_DE_APLICACION_ACTUAL+".app/Contents/MacOS";
      
    public final static String DIRECTORIO_LOGO_FIRMADOR_MAC_ACTUAL = "/" + EL_NOMBRE_DE_APLICACION_ACTUAL + ".app/Contents/Resources/";
    
    /**
     * A shell command, not a path: the macOS open command with -n starts a new instance even when
     * one is running, and -a names the application to open.
     */
    public final static String EJECUTABLE_FIRMADOR_MAC_ACTUAL = "open -n -a /Applications/"  +EL_NOMBRE_DE_APLICACION_ACTUAL  +  ".app";

    public final static String EJECUTABLE_FIRMADOR_SIN_COMANDO_MAC_ACTUAL = "/Applications/"  +EL_NOMBRE_DE_APLICACION_ACTUAL  +  ".app";
    
    public final static String DIRECTORIO_ARCHIVO_CAMBIO_LOGO_FIRMADOR_MAC_ACTUAL = "/" +EL_NOMBRE_DE_APLICACION_ACTUAL + ".app/";
   
    public final static String DIRECTORIO_CONTENTS_FIRMADOR_MAC_ACTUAL = "/"+ EL_NOMBRE_DE_APLICACION_ACTUAL + ".app/Contents/";

    /**
     * Has no root ("/Agente-MIBEDEX/lib/app/"), whereas the bin and lib constants below already
     * include "/opt".
     */
    public final static String DIRECTORIO_FIRMADOR_LINUX_ACTUAL = "/" + EL_NOMBRE_DE_APLICACION_ACTUAL + "/lib/app/";
    
    /**
     * Already absolute; joining it after DIRECTORIO_INSTALACION_LINUX would give
     * "/opt/opt/Agente-MIBEDEX/bin/".
     */
    public final static String DIRECTORIO_BIN_FIRMADOR_LINUX_ACTUAL = "/opt/" +EL_NOMBRE_DE_APLICACION_ACTUAL + "/bin/";

    /**
     * With "/opt" in front, the rootless DIRECTORIO_FIRMADOR_LINUX_ACTUAL gives
     * "/opt/Agente-MIBEDEX/lib/app/", which is this path plus "app/".
     */
    public final static String DIRECTORIO_LIB_FIRMADOR_LINUX_ACTUAL = "/opt/" +EL_NOMBRE_DE_APLICACION_ACTUAL + "/lib/";

    public final static String DIRECTORIO_LOGO_FIRMADOR_LINUX_ACTUAL = "/" + EL_NOMBRE_DE_APLICACION_ACTUAL + "/lib/";

    /**
     * XDG autostart directory: desktops that follow that specification start the .desktop files
     * found here when a user logs in.
     */
    public static final String DIRECTORIO_AUTOINICO_LINUX = "/etc/xdg/autostart/";

    /*
     * CACHE
     */
    public static final String DIRECTORIO_CACHE = "cache";
    
    /*
     * CACERT
     */
    public static final String NombreDelArchivoCacert = "bccr.cacerts";
    
    /*
     * CONFIG.PROPERTIES
     */
    public static final String NombreDelArchivoConfigProperties = "config.properties";

    // MAC
    public final static String DIRECTORIO_INICIO_AUTOMATICO_MAC = "/Library/LaunchAgents/";
    
    
        /*
        * Actualizador
        */
        public static final String MENSAJE_ACTUALIZADO_EXITO = "Actualizado con \u00c3\u00a9xito Versi\u00c3\u00b3n ";
        public static final String MENSAJE_ACTUALIZADO_EXITO_CAMBIO_NOMBRE = ". Ejecute nuevamente la aplicaci\u00c3\u00b3n.";
        public static final String MENSAJE_INICIAR = "Iniciar MIBEDEX";
        public static final String MENSAJE_ERROR_SERVICIO = "Servicio Firmador no disponible";
        public static final String LA_DIRECCION_DE_SOPORTE = "https://www.ayuda.example/";

        /**
         * Both configuration-folder names equal the plain application name, so Windows, macOS and
         * Linux use the same folder name.
         */
        public static final String EL_FOLDER_DE_CONFIGURACION_Windows_Mac = EL_NOMBRE_DE_APLICACION;  
        public static final String EL_FOLDER_DE_CONFIGURACION_Linux = EL_NOMBRE_DE_APLICACION;  
     
        public static final String DIRECTORIO_CONFIG = "config";
        
    	
    // UNIX

    public final static String DIRECTORIO_INSTALACION_MAC = "/Applications";
    public final static String DIRECTORIO_FIRMADOR_MAC = "/" + EL_NOMBRE_DE_APLICACION  + ".app/Contents/app/";

    
    public final static String DIRECTORIO_INSTALACION_LINUX = "/opt";

    public final static String DIRECTORIO_FIRMADOR_LINUX = "/" +EL_NOMBRE_DE_APLICACION + "/lib/app/";

    public final static String DIRECTORIO_LOGO_FIRMADOR_LINUX = "/" + EL_NOMBRE_DE_APLICACION + "/lib/";

    public final static String DIRECTORIO_LOGO_FIRMADOR_MAC = "/" + EL_NOMBRE_DE_APLICACION + ".app/Contents/Resources/";
    
    public final static String DIRECTORIO_ARCHIVO_CAMBIO_LOGO_FIRMADOR_MAC = "/" + EL_NOMBRE_DE_APLICACION + ".app/";

    
    public final static String EJECUTABLE_FIRMADOR_Mac = "open -n -a /Applications/"  +EL_NOMBRE_DE_APLICACION  +  ".app";
    public final static String EJECUTABLE_FIRMADOR_SIN_COMANDO_MAC = "/Applications/"  + EL_NOMBRE_DE_APLICACION  +  ".app";

    /**
     * Gives "/opt/Agente-MIBEDEX/bin/Agente-MIBEDEX": the launcher takes the application's own name.
     */
    public final static String EJECUTABLE_FIRMADOR_LINUX = "/opt/" + EL_NOMBRE_DE_APLICACION    + "/bin/" + EL_NOMBRE_DE_APLICACION;
    
    public final static String DIRECTORIO_MACOS_FIRMADOR_MAC = "/Applications/"  + EL_NOMBRE_DE_APLICACION+".app/Contents/MacOS";
    
    /*
     * DEB
     */
    public final static String DIRECTORIO_SISTEMA_DEB_FIRMADOR_LINUX = "/usr/share/applications/";

    

    /*
     * RPM
     */
    public final static String DIRECTORIO_SISTEMA_RPM_FIRMADOR_LINUX = "/usr/local/share/applications/";

   

    public static final String RutaEnServidorDelArchivoPropiedadesDeConfiguracion = "recursosLiberica17/configuracion.properties";
    public static final String RutaEnServidorDeLaCarpetaDeRecursosMasRecientes = "recursosLiberica17/actualizador/";
    public static final String NombreDeLaCarpetaLocalDeDescarga = "descarga";

    public static final String MENSAJE_CONTRASENIA_INCORRECTA = "Contrase\u00c3\u00b1a incorrecta.";
    public static final String MENSAJE_CONTRASENIA_INCORRECTA_MAXIMO = "N\u00c3\u00bamero maximo de intentos permitidos";
    public static final String MENSAJE_CONTRASENIA_VACIA = "Por favor ingrese una contrase\u00c3\u00b1a";


    /**
     * Same text as RutaEnServidorDeLaCarpetaDeRecursosMasRecientes but a separate literal, so
     * editing one leaves the other pointing at the old folder.
     */
    public static final String RECURSOS_ACTUALIZADOR = "recursosLiberica17/actualizador/";
    public static final String RutaEnServidorDeLaCarpetaDeArchivosNuevoNombre = "recursosLiberica17/archivosNuevoNombre/";
    
    public static final String MENSAJE_ERROR_AL_ACTUALIZAR = "Se ha producido un error durante la actualizaci\u00c3\u00b3n. Si el problema persiste, proceda a reinstalar la aplicaci\u00c3\u00b3n descarg\u00c3\u00a1ndola del siguiente enlace:";
    
    /**
     * NOMBRE DE ARCHIVOS
     */
    public static final String NombreDelJarDelClienteFirmador = "bccr-firma-fva-clienteMultiplataforma.jar";
    public static final String NombreDelJarDelActualizador = "ServicioActualizadorClienteBCCR.jar";



    /**
     * The updater jar name plus ".tmp", written as its own literal, so renaming
     * NombreDelJarDelActualizador does not change it.
     */
    public static final String NombreDelArchivoDeBloqueoDelActualizador = "ServicioActualizadorClienteBCCR.jar.tmp";

    public static final String NombreDelArchivoParaCambiarElLogoDeMac = "Icon.txt";

    public static final String RECURSO_INFO_PLIST = "Info.plist";

    /**
     * Inside DIRECTORIO_INICIO_AUTOMATICO_MAC, a plist of this name is a launchd agent, which
     * macOS loads for users at login.
     */
    public static final String RECURSO_PLIST = "com.bccr.Launchserviciofirmadigital.plist";


    
    /**
     * For example, "Agente-MIBEDEX.icns". The names below follow the *_ACTUAL application name.
     */
    public static final String NombreDelArchivoLogoMac = EL_NOMBRE_DE_APLICACION_ACTUAL + ".icns";
    public static final String NombreDelArchivoLogoLinux = EL_NOMBRE_DE_APLICACION_ACTUAL + ".png";
    
    
    public static final String NombreDelArchivoCfg = EL_NOMBRE_DE_APLICACION_ACTUAL + ".cfg";
    
    /**
     * Gives "Agente-MIBEDEX.desktop", the launcher-file form that desktops read from the DEB and
     * RPM applications folders and from the autostart folder.
     */
    public static final String NombreDelArchivoDesktop = EL_NOMBRE_DE_APLICACION_ACTUAL + ".desktop";


     /**
     * Version del actualizador
     */
    public static final Integer VERSION_DE_ACTUALIZADOR =14;
}

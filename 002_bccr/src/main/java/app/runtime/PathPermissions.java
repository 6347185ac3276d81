package app.runtime;

import java.io.File;

public class PathPermissions {

    //Permisos sobre la carpeta pública y la privada
    public Boolean verifyPublicAndPrivateAccess(String laContrasena) {
        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Defino la ruta de acceso al directorio virtual público
        //Defino una variable que contenga el punto que representa el contenido de la carpeta
        String todosLosArchivosDeLaCarpeta = ".";
        //Defino le direccion completa del directorio virtual, con el contenido de la carpeta
        String elDirectorioDeDescargasPublica = elManejadorDeRutas.getDownloadDirPath()
                + File.separator + todosLosArchivosDeLaCarpeta;
        //Defino el directorio virtual privado
        String elDirectorioPrivado = elManejadorDeRutas.getInstallDirectory();

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.copyWithSudo(laContrasena, elDirectorioDeDescargasPublica, elDirectorioPrivado);
    }

    public Boolean verifyPrivateFolderAccess(String laContrasena) {
        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Defino la ruta de acceso al directorio virtual público
        //Defino una variable que contenga el punto que representa el contenido de la carpeta
        String todosLosArchivosDeLaCarpeta = ".";
        //Defino le direccion completa del directorio virtual, con el contenido de la carpeta
        String elDirectorioDeDescargasPublica = elManejadorDeRutas.getDownloadDirPath()
                + File.separator + todosLosArchivosDeLaCarpeta;
        //Defino el directorio virtual privado
        String elDirectorioPrivado = elManejadorDeRutas.getResourcesDirectory();

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.copyWithSudo(laContrasena, elDirectorioDeDescargasPublica, elDirectorioPrivado);
    }

    public Boolean verifyIconAccess(String laContrasena) {
        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Defino la ruta de acceso al archivo virtual público
        String elDirectorioDeDescargasPublica = elManejadorDeRutas.getDownloadDirPath()
                + File.separator + "Icon.txt";
        //Defino el directorio virtual privado del icono
        String elDirectorioPrivado = elManejadorDeRutas.getAppBundleDirectory();

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.copyWithSudo(laContrasena, elDirectorioDeDescargasPublica, elDirectorioPrivado);
    }

    //Pemisos de renombramiento
    public Boolean renameWithPermission(String laContrasena, String elDirectorioOrigen, String elNuevoNombre) {

        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.renameWithSudo(laContrasena, elDirectorioOrigen, elNuevoNombre);
    }
    
    public Boolean deleteWithPermission(String laContrasena, String laRutaDelArchivoAEliminar) {

        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.removeWithSudo(laContrasena, laRutaDelArchivoAEliminar);
    }

    public Boolean copyWithPermission(String laContrasena, String elArchivoACopiar, String elDirectorioPrivado) {
        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Defino la ruta de acceso al directorio virtual público
        String elDirectorioDeDescargasPublica = elManejadorDeRutas.getDownloadDirPath()
                + File.separator + elArchivoACopiar;

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.copyWithSudo(laContrasena, elDirectorioDeDescargasPublica, elDirectorioPrivado);
    }

    public Boolean moveWithPermission(String laContrasena, String elDirectorioOrigen, String elNuevoNombre) {

        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.copyWithSudo(laContrasena, elDirectorioOrigen, elNuevoNombre);
    }

    public Boolean verifyFolderAccess(String laContrasena, String elDirectorioPrivado) {

        //Acceso a rutas y a comandar por directorio
        PathResolver elManejadorDeRutas = new PathResolver();
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();

        //Defino la ruta de acceso al directorio virtual público
        //Defino una variable que contenga el punto que representa el contenido de la carpeta
        String todosLosArchivosDeLaCarpeta = ".";
        //Defino le direccion completa del directorio virtual, con el contenido de la carpeta
        String elDirectorioDeDescargasPublica = elManejadorDeRutas.getDownloadDirPath()
                + File.separator + todosLosArchivosDeLaCarpeta;

        //Verifica la permisología sobre el directorio público y privado
        return losPermisosSobreRuta.copyWithSudo(laContrasena, elDirectorioDeDescargasPublica, elDirectorioPrivado);
    }
}

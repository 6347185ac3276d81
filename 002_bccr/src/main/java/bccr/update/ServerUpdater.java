/*
 * Updates without credentials by downloading the signer jar and returning its version, throwing
 * when that version cannot be read. showUpdateUI hands this object to the update form.
 */
package bccr.update;

import app.updater.Updater;
import app.runtime.ClientJarHandler;
import bccr.vista.ActualizadorFormController;

public class ServerUpdater implements UpdateTask {

    public ServerUpdater() {
    }

    public void showUpdateUI(){
        new ActualizadorFormController(this);
    }

    @Override
    public int performUpdate() throws Exception {

        Updater elDescargadorDeArchivos = new Updater();
        elDescargadorDeArchivos.downloadSignerJar();

        Integer laVersion = ClientJarHandler.readFirmadorVersion();
        if (laVersion == null) {
            throw new Exception("No se pudo leer la versión del jar del cliente firmador");
        }
        return laVersion;
    }

}

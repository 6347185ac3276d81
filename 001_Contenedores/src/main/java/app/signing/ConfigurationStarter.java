/*
 * Loads the agent configuration on its own thread and publishes it through the shared AppState.
 * The result of SigningService.getConfiguration becomes notificationsActive. When that result is
 * false, accessibility is set to Habilitado and an AgentRestarter thread is started; otherwise
 * accessibility becomes Deshabilitado.
 */
package app.signing;

import Estados.FeatureToggle;
import Tray.AgentRestarter;
import app.session.AppState;
import signing.SigningService;

import org.apache.log4j.Logger;

public class ConfigurationStarter extends Thread{

    static final Logger LOGGER = Logger.getLogger(ConfigurationStarter.class);

    @Override
    public void run() {
        loadConfiguration();
    }

    /**
     * Stores getConfiguration's result as notificationsActive first. SignatureRequestChecker skips its
     * check whenever that flag is true.
     */
    private void loadConfiguration() {
        // If getConfiguration throws, neither AppState field is written; any Throwable is printed
        // and the thread simply ends.
        try{
            SigningService elCoordinador = new SigningService();
            boolean elResultado = elCoordinador.getConfiguration();
            AppState.getInstance().notificationsActive = elResultado;

            if(!AppState.getInstance().notificationsActive){
                AppState.getInstance().accessibility = FeatureToggle.Habilitado;
                AgentRestarter elHilo = new AgentRestarter();
                elHilo.start();
            }else{
                AppState.getInstance().accessibility = FeatureToggle.Deshabilitado;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
}

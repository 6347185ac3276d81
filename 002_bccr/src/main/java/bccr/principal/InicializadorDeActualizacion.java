/*
 * JavaFX entry point: start shows an empty zero-size stage, runs the String-path
 * CoordinadorActualizacion on the application thread until it returns, then hides the stage; with
 * implicit exit off, hiding the stage does not stop the JavaFX runtime.
 */
package bccr.principal;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class InicializadorDeActualizacion extends Application {

    public static void main(String[] args) {
        launch(args);
    }
    @Override
    public void start(Stage primeraEtapa) throws Exception{
        Platform.setImplicitExit(false);
        StackPane raiz = new StackPane();
        Scene escena = new Scene(raiz,0,0);
        primeraEtapa.setScene(escena);
        
        primeraEtapa.show();
        new CoordinadorActualizacion("");
        primeraEtapa.hide();
    }
}

/*
 * Shows an undecorated, always-on-top JavaFX window that lists certificate data and blocks the
 * calling thread until the user accepts or cancels a choice. The constructor that takes data
 * stores the array in a static field and starts the window through run. run schedules start on the
 * JavaFX thread using a fresh instance, and the constructor then waits on the static app object.
 * Each certificate pane keeps its array index in a label; clicking the pane or pressing space
 * stores that index as the static selection and enables Aceptar. Both buttons notify app to
 * release the caller, who then reads getSlotSeleccionado and AppState's certificateChoiceCancelled
 * flag.
 */
package Sesiones;

import Contenedores.DatosDeCertificadoAMostrar;

import app.session.AppState;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Clase que modela la ventana emergente que hace el llamado a mostrar los certificados y
 * donde el usuario selecciona el certificado que desea utilizar para iniciar sesión
 */
public class VisorDeCertificadosControlador extends Application implements Runnable {

    @FXML
    private FlowPane flowPane;
    @FXML
    Label nombreCertificado;
    @FXML
    Label emisor;
    @FXML
    Label valido;
    @FXML
    Label slot;
    @FXML
    Label subTitulo;

    @FXML
    Pane panelCertificados;

    @FXML
    TitledPane tituloDeLaPantalla;

    /**
     * Static because the instance that builds the window is created inside run, not the one given
     * the data, and start reads the array from here.
     */
    private static DatosDeCertificadoAMostrar[] losDatos;
    /**
     * Shared monitor: the caller waits on it and both button handlers notify it, even though the
     * window belongs to another instance.
     */
    private static VisorDeCertificadosControlador app;

    /**
     * Index into losDatos of the chosen certificate, or -1 after a cancel. It is static and the
     * constructor does not reset it, so it keeps the previous window's value until a pane is
     * selected or Cancelar is pressed.
     */
    private static int slotSeleccionado = -1;
    private FXMLLoader fxmlLoader;

    /**
     * Coordenada x del puntero cuando se arrastra la pantalla
     */
    private double xOffset = 0;
    /**
     * Coordenada y del puntero cuando se arrastra la pantalla
     */
    private double yOffset = 0;

    /**
     * Muestra la ventana y espera hasta que el usuario acepte o cancele la selección
     * 
     * @param losDatos La información de los certificados que se encontraron
     */
    public VisorDeCertificadosControlador(DatosDeCertificadoAMostrar[] losDatos) {
        VisorDeCertificadosControlador.losDatos = losDatos;
        // The no-arg constructor runs first, so implicit exit is already off when run starts the
        // toolkit.
        app = new VisorDeCertificadosControlador();
        app.run();
        // Reset before waiting; only the Cancelar handler sets it back to true.
        AppState.getInstance().certificateChoiceCancelled = false;

        synchronized (app) {
            try {
                // Blocks this thread until a button handler calls notify, so it must not be the
                // JavaFX thread, which has to stay free to run start and process those clicks.
                app.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Evita que JavaFX termine al cerrarse la ventana
     */
    public VisorDeCertificadosControlador() {
        // With implicit exit off, hiding this window does not shut JavaFX down, so later windows
        // can still be shown in the same process.
        Platform.setImplicitExit(false);
    }

    @FXML
    private TextField txtMensajeAccesibilidad;

    /**
     * Inicializa y muestra los componentes visuales
     */
    @Override
    public synchronized void start(Stage stage) throws Exception {

        Group root = new Group();
        Scene scene = new Scene(root, 664, 420, Color.WHITE);

        // A missing resource makes getResource return null, and the next line then throws, which
        // ends start before the stage is shown.
        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        flowPane = new FlowPane();
        flowPane.setPrefWidth(664);
        flowPane.setPrefHeight(420);
        flowPane.setStyle("-fx-border-color: #334261;");

        fxmlLoader = new FXMLLoader();
        fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());

        root.getChildren().add(flowPane);

        Label titulo = new Label();
        titulo.setText("Certificados conectados");
        titulo.setLayoutX(30);
        titulo.setLayoutY(30);
        titulo.setFont(Font.font("Arial", 22));
        titulo.setFocusTraversable(false);

        root.getChildren().add(titulo);

        /// logo
        final Image imageFooter;
        // The stream is closed as soon as the Image has been built from it.
        try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
        ImageView imageViewFooter = new ImageView();
        imageViewFooter.setImage(imageFooter);
        imageViewFooter.setFitWidth(33);
        imageViewFooter.setFitHeight(33);
        imageViewFooter.setLayoutX(601);
        imageViewFooter.setLayoutY(20);

        root.getChildren().add(imageViewFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(604);
        elSeparador.setMaxWidth(604);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        root.getChildren().add(elSeparador);


        // This local variable shadows the field. It sits at the same position as the subtitle
        // label and carries the same instruction as accessible text, so assistive technology can
        // read it from a focusable node.
        TextField txtMensajeAccesibilidad = new TextField();
        txtMensajeAccesibilidad.setEditable(false);
        txtMensajeAccesibilidad.setAccessibleText("Seleccione un certificado para iniciar sesión");
        txtMensajeAccesibilidad.setLayoutX(45);
        txtMensajeAccesibilidad.setLayoutY(75);
        txtMensajeAccesibilidad.setPrefWidth(485);
        txtMensajeAccesibilidad.getStyleClass().add("estiloTransparenteTextfield");
        root.getChildren().add(txtMensajeAccesibilidad);

        Label subTitulo = new Label();
        subTitulo.setText("Seleccione un certificado para iniciar sesión");
        subTitulo.setLayoutX(45);
        subTitulo.setLayoutY(75);
        subTitulo.setAlignment(Pos.CENTER);
        subTitulo.setWrapText(true);
        subTitulo.setTextAlignment(TextAlignment.CENTER);
        subTitulo.setFont(Font.font("Arial", 16));
        subTitulo.setFocusTraversable(false);

        root.getChildren().add(subTitulo);

        FlowPane panelPantalla = new FlowPane();
        panelPantalla.setPrefWidth(604);
        panelPantalla.setPrefHeight(210);
        panelPantalla.setPadding(new Insets(10, 10, 10, 10));
        panelPantalla.setStyle("-fx-background-color:#FFFFFF;");


        // Scrolling is vertical only; the 570-wide panes fit inside the 604-wide content panel.
        ScrollPane scroll = new ScrollPane();
        scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scroll.setLayoutX(30);
        scroll.setLayoutY(115);

        final Button buttonAceptar = new Button("Aceptar");

        // With an empty array no pane is added and setContent is never called, so Aceptar stays
        // disabled and only Cancelar can close the window.
        for (int i = 0; i < losDatos.length; i++) {
            // Each iteration overwrites the panelCertificados field, so after the loop it refers
            // only to the last pane.
            panelCertificados = new Pane();
            panelCertificados.setPrefWidth(570);
            panelCertificados.setPrefHeight(90);
            panelCertificados.setLayoutY(80);
            panelCertificados.setLayoutX(10);
            panelCertificados.setStyle("-fx-border-color: #274063");

            Label nombreCertificado = new Label("");
            nombreCertificado.setText(losDatos[i].NombreDeSuscriptor);
            nombreCertificado.setId("textNombre");
            nombreCertificado.setPrefWidth(485);
            nombreCertificado.setPrefHeight(20);
            nombreCertificado.setLayoutX(100);
            nombreCertificado.setLayoutY(10);


            Label emisor = new Label("");
            emisor.setText("Emisor: " + losDatos[i].Emisor);
            emisor.setId("textLabel");
            emisor.setLayoutX(100);
            emisor.setLayoutY(35);
            emisor.setPrefWidth(485);
            emisor.setPrefHeight(20);

            // Laid over the labels, its accessible text gives screen readers the whole certificate
            // description as one string.
            TextField txtMensajeAccesibilidadCertificado = new TextField();
            txtMensajeAccesibilidadCertificado.setEditable(false);
            txtMensajeAccesibilidadCertificado.setAccessibleText(losDatos[i].NombreDeSuscriptor + ", Emisor: " + losDatos[i].Emisor + ", Válido desde " + losDatos[i].FechaEmision + " hasta " + losDatos[i].FechaVencimiento + ". Seleccionado");
            txtMensajeAccesibilidadCertificado.setLayoutX(85);
            txtMensajeAccesibilidadCertificado.setLayoutY(10);
            txtMensajeAccesibilidadCertificado.setPrefWidth(445);
            txtMensajeAccesibilidadCertificado.setPrefHeight(70);
            txtMensajeAccesibilidadCertificado.getStyleClass().add("estiloTransparenteTextfield");
            // A click on the labels it covers must reach the pane, which selects the certificate.
            txtMensajeAccesibilidadCertificado.setMouseTransparent(true);


            Label valido = new Label("");
            valido.setText("Válido desde " + losDatos[i].FechaEmision + " hasta " + losDatos[i].FechaVencimiento);
            valido.setId("textLabel");
            valido.setLayoutX(100);
            valido.setLayoutY(55);


            // El índice del certificado se guarda en esta etiqueta para recuperarlo al seleccionar el panel
            slot = new Label(i + "");
            slot.setPrefHeight(3000.3);

            Image image;
            try (InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/icono_de_certificado.png")) {
                image = new Image(imagenUrl);
            }
            ImageView boximageSmartCard = new ImageView(image);
            boximageSmartCard.setImage(image);
            boximageSmartCard.setFitWidth(65);
            boximageSmartCard.setFitHeight(65);
            boximageSmartCard.setLayoutX(20);
            boximageSmartCard.setLayoutY(15);


            // Order matters: the slot label must be child 4, because both selection handlers read
            // it with getChildren().get(4).
            panelCertificados.getChildren().addAll(boximageSmartCard,
                    nombreCertificado,
                    emisor,
                    valido,
                    slot,
                    txtMensajeAccesibilidadCertificado);

            panelCertificados.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {
                    // Clears the highlight from every pane before highlighting the clicked one, so
                    // only one pane appears selected.
                    for (int i = 0; i < panelPantalla.getChildren().size(); i++) {
                        Node elPanel = panelPantalla.getChildren().get(i);
                        elPanel.setStyle("-fx-border-color: #274063");
                    }
                    Pane pa = (Pane) mouseEvent.getSource();
                    // For example, a label reading "2" stores selection 2, which points to
                    // losDatos[2].
                    Label slotSeleccionado = (Label) pa.getChildren().get(4);
                    setSlotSeleccionado(Integer.parseInt(slotSeleccionado.getText()));
                    pa.setStyle("-fx-background-color:#E8EEF5;-fx-border-color: #274063;");
                    buttonAceptar.setDisable(false);
                }
            });
            // As a filter on the pane, it receives space presses aimed at any of its children,
            // such as the focusable accessibility field, so keyboard selection has the same effect
            // as a click.
            panelCertificados.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                if (event.getCode().equals(KeyCode.SPACE)) {
                    for (int e = 0; e < panelPantalla.getChildren().size(); e++) {
                        Node elPanel = panelPantalla.getChildren().get(e);
                        elPanel.setStyle("-fx-border-color: #274063");
                    }
                    Pane pa = (Pane) event.getSource();
                    Label slotSeleccionado = (Label) pa.getChildren().get(4);
                    setSlotSeleccionado(Integer.parseInt(slotSeleccionado.getText()));
                    pa.setStyle("-fx-background-color:#E8EEF5;-fx-border-color: #274063;");
                    buttonAceptar.setDisable(false);
                }

            });
            panelPantalla.getChildren().add(panelCertificados);

            scroll.setContent(panelPantalla);
        }

        buttonAceptar.setLayoutX(150);
        buttonAceptar.setLayoutY(350);
        buttonAceptar.setPrefHeight(40);
        buttonAceptar.setPrefWidth(148);
        // Disabled until a pane is selected, so accepting always leaves an index chosen in this
        // window as the selection.
        buttonAceptar.setDisable(true);


        Button buttonCancelar = new Button("Cancelar");
        buttonCancelar.setLayoutX(373);
        buttonCancelar.setLayoutY(350);
        buttonCancelar.setPrefHeight(40);
        buttonCancelar.setPrefWidth(148);
        buttonCancelar.setId("btnCancelar");

        buttonCancelar.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent mouseEvent) {
                try {
                    // The notify and both writes happen under the same lock. The waiting
                    // constructor can resume only after this block releases it, so it sees -1 and
                    // the cancel flag.
                    synchronized (app) {
                        app.notify();
                        setSlotSeleccionado(-1);
                        AppState.getInstance().certificateChoiceCancelled = true;
                    }
                    ((Node) mouseEvent.getSource()).getScene().getWindow().hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        buttonAceptar.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent mouseEvent) {
                try {
                    synchronized (app) {
                        // The pane handler has already stored the selection, so this only releases
                        // the caller.
                        app.notify();
                    }
                    ((Node) mouseEvent.getSource()).getScene().getWindow().hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        root.getChildren().add(scroll);
        root.getChildren().add(buttonAceptar);
        root.getChildren().add(buttonCancelar);

        // Records where inside the scene the press happened; the undecorated style leaves no title
        // bar, so dragging anywhere on the root moves the window.
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Keeps the grab point under the cursor: pressing at scene (100, 20) and dragging
                // to screen (650, 330) puts the stage at (550, 310).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });

        stage.setScene(scene);
        stage.setTitle("Seleccione un certificado");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setMaximized(false);
        stage.setResizable(false);
        stage.setAlwaysOnTop(true);
        stage.show();
    }

    public void initialize() {
    }

    /**
     * Read by the caller after it wakes: -1 means cancelled, any other value is an index into the
     * data array.
     */
    public static int getSlotSeleccionado() {
        return slotSeleccionado;
    }

    /**
     * An instance method that writes the static field, so the handlers of whichever instance built
     * the window update the value the caller reads.
     */
    public void setSlotSeleccionado(int slotSeleccionado) {
        VisorDeCertificadosControlador.slotSeleccionado = slotSeleccionado;
    }

    /**
     * Permite presentar la ventana en un hilo diferente al principal
     */
    @Override
    public void run() {
        // Creating a JFXPanel starts the JavaFX toolkit if it is not already running, which
        // Platform.runLater requires.
        new JFXPanel();

        // A Stage must be created on the JavaFX thread, so both the new Stage and the call to
        // start run inside this task; exceptions there are only printed.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                try {
                    (new VisorDeCertificadosControlador()).start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

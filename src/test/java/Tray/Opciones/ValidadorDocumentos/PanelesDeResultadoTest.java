/*
 * Parses one validation report, written with the service's JSON field names, into
 * DocumentValidationResult with Gson. Each test then builds a result panel from one part of the
 * report on the JavaFX thread and reads its controls' text or accessible text. The report is
 * parsed once and only read afterwards.
 */
package Tray.Opciones.ValidadorDocumentos;

import static servicios.ServiciosDePrueba.enJavaFx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Contenedores.validation.SignatureRow;
import Contenedores.validation.results.DocumentValidationResult;
import Contenedores.validation.results.SignatureVerification;
import Tray.Opciones.ValidadorDocumentos.Paneles.SignersPanel;
import Tray.Opciones.ValidadorDocumentos.Paneles.ValidationErrorPanel;
import Tray.Opciones.ValidadorDocumentos.detalle.PanelDetalleFirmaAutoria;
import Tray.Opciones.ValidadorDocumentos.detalle2.PanelDetalleResultado;
import com.google.gson.Gson;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Del reporte del servicio de validación (nombres del cable) a lo que muestran los paneles.
 * Necesita las vistas FXML de los paneles y una pantalla (xvfb-run).
 */
class PanelesDeResultadoTest {

    /**
     * Unquoted names and single-quoted strings are accepted by Gson's default parsing. The report
     * holds one signer summary and one signature whose trust hierarchy succeeds and integrity
     * fails, so both result wordings are covered. It also carries an error message even though
     * FueExitosa is true, so the error panel can be built from the same report.
     */
    static final String REPORTE = "{FueExitosa:true,NombreDelDocumento:'contrato.pdf',Tamano:'12 KB',Formato:'PDF',"
            + "RespuestaAlValidarElDocumento:{FueExitosa:true,ErrorGeneradoAlValidar:'El documento no contiene firmas.',"
            + "ResultadoAdvertenciaCambiosEnDocumentoPDf:{DebeMostrarLaAdvertencia:false,Mensaje:''},"
            + "Resumen:{GarantiaDeIntegridadYAutenticidad:true,GarantiaDeValidezEnElTiempo:false,ResumenDeFirmas:["
            + "{Firmante:'JUAN PEREZ SOTO',Identificacion:'01-0123-0456',GarantiaDeIntegridadYAutenticidad:true,"
            + "GarantiaDeValidezEnElTiempo:false,TipoIdentificacion:1,TieneFechaEstampaDeTiempo:false}]},"
            + "Firmas:[{EsValida:true,OcurrioUnError:false,GarantiaDeIntegridadYAutenticidad:true,"
            + "GarantiaDeValidezEnElTiempo:{Mensaje:'Sin estampa de tiempo',Resultado:1},"
            + "AutoriaDelFirmante:{Nombre:'JUAN PEREZ SOTO',Identificacion:'01-0123-0456',SeObtuvoAutoria:true},"
            + "Detalle:{JerarquiaDeConfianza:{EstadoRespuesta:2,Respuesta:'Jerarquía de confianza nacional',SeEvalua:true},"
            + "Integridad:{EstadoRespuesta:false,Respuesta:'El documento fue modificado',SeEvalua:true}}}]}}";

    /**
     * Shared by every test; no test changes it.
     */
    static DocumentValidationResult elReporte;

    @BeforeAll
    static void prepare() {
        // Starts the JavaFX toolkit before any panel is built.
        new JFXPanel();
        // A plain Gson maps JSON names to fields by field name or @SerializedName, so the wire
        // names here must match those mappings; otherwise fields such as validationResponse stay
        // null.
        elReporte = new Gson().fromJson(REPORTE, DocumentValidationResult.class);
    }


    /**
     * Finds the panel's TextField by id and returns its current text.
     */
    static String texto(FlowPane elPanel, String elId) {
        return ((TextField) elPanel.lookup("#" + elId)).getText();
    }

    @Test
    void laTablaDeFirmantesMuestraNombreTipoEIdentificacion() throws Exception {
        FlowPane elPanel = enJavaFx(() -> new SignersPanel().buildPanel(elReporte.validationResponse.summary.signerSummaries));
        SignatureRow laFila = (SignatureRow) ((TableView<?>) elPanel.lookup("#tableFirmantes")).getItems().get(0);
        // The name cell puts the identification on a second line, labelled by its type:
        // TipoIdentificacion 1 shows as "Cédula".
        assertEquals("JUAN PEREZ SOTO\nCédula: 01-0123-0456", laFila.getSignerName());
        // With TieneFechaEstampaDeTiempo false, the date column shows "Sin fecha".
        assertEquals("Sin fecha", laFila.getSigningDate());
    }

    @Test
    void laAutoriaYLasVerificacionesDeLaFirma() throws Exception {
        SignatureVerification laFirma = elReporte.validationResponse.signatures.get(0);
        FlowPane laAutoria = enJavaFx(() -> new PanelDetalleFirmaAutoria().crearPanel(laFirma));
        assertEquals("JUAN PEREZ SOTO", texto(laAutoria, "lblNombre"));
        assertEquals("01-0123-0456", texto(laAutoria, "lblIdentificacion"));

        FlowPane laJerarquia = enJavaFx(() -> new PanelDetalleResultado().crearPanel(laFirma.detail.trustHierarchy));
        // The accessible text is the response message followed by a status wording: this trust
        // hierarchy's EstadoRespuesta 2 yields "Con éxito", while the integrity result's false,
        // below, yields "Con error".
        assertEquals("Jerarquía de confianza nacional Con éxito", laJerarquia.lookup("#txtResultadoHTML").getAccessibleText());
        FlowPane laIntegridad = enJavaFx(() -> new PanelDetalleResultado().crearPanel(laFirma.detail.integrity));
        assertEquals("El documento fue modificado Con error", laIntegridad.lookup("#txtResultadoHTML").getAccessibleText());
    }

    @Test
    void unReporteFallidoMuestraElErrorDelServicio() throws Exception {
        // The error panel is built from ErrorGeneradoAlValidar alone, so it shows the message even
        // though the report says FueExitosa true.
        FlowPane elPanel = enJavaFx(() -> new ValidationErrorPanel().buildPanel(elReporte.validationResponse.validationError));
        assertEquals("El documento no contiene firmas.", texto(elPanel, "lblError"));
    }
}

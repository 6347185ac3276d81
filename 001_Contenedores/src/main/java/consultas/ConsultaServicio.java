package consultas;

import Contenedores.requests.CancelRequest;
import Contenedores.requests.ConsultRequest;
import Contenedores.requests.IdentityRequest;
import Contenedores.responses.IdentityResponse;
import Contenedores.responses.SignatureResponse;

import app.session.AppState;

import servicios.cliente.ClienteMibedex;

/**
 * Fachada sobre ClienteMibedex para la autenticación con el dispositivo móvil.
 * Cada operación consulta primero si el servicio está disponible; si no lo está,
 * devuelve la respuesta construida con false y no envía nada.
 */
public class ConsultaServicio {

    private static String apiKey = "AUTHENTICATION_APP_KEY_PLACEHOLDER";

    private boolean estaDisponible() {
        ClienteMibedex elConsultante = new ClienteMibedex();
        return elConsultante.verificarDisponibilidad();
    }

    /**
     * Solicita la autenticación de la identificación en el dispositivo móvil.
     */
    public SignatureResponse queryIdentity(String laIdentificacion) {
        SignatureResponse laRespuesta = new SignatureResponse(false);
        if (estaDisponible()) {
            ClienteMibedex elConsultante = new ClienteMibedex();
            laRespuesta = elConsultante.solicitarAutenticacion(new IdentityRequest(apiKey, laIdentificacion));
        }
        return laRespuesta;
    }

    /**
     * Consulta el estado de la solicitud de autenticación con el token guardado en AppState.
     */
    public IdentityResponse queryFullData(String laIdentificacion) {
        IdentityResponse laRespuesta = new IdentityResponse(false);
        if (estaDisponible()) {
            ClienteMibedex elConsultante = new ClienteMibedex();
            laRespuesta = elConsultante.consultarEstado(new ConsultRequest(AppState.getInstance().authToken, laIdentificacion, apiKey));
        }
        return laRespuesta;
    }

    /**
     * Cancela la solicitud de autenticación del token indicado.
     */
    public boolean cancelRequest(String elToken) {
        boolean seCancelo = false;
        if (estaDisponible()) {
            ClienteMibedex elConsultante = new ClienteMibedex();
            seCancelo = elConsultante.cancelarSolicitud(new CancelRequest(elToken, apiKey));
        }
        return seCancelo;
    }
}

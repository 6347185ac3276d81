/*
 * Runs the identity login with ConsultaServicio against the test authentication service, started
 * once for the class. queryIdentity starts a request, solicite stores its token as the form does,
 * and queryFullData is polled until the request is resolved. Other tests cancel a request with its
 * token and submit an identification the service rejects.
 */
package consultas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.responses.IdentityResponse;
import Contenedores.responses.SignatureResponse;
import Mapeo.TokenSetter;
import Mapeo.TokenValidator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * Ingreso con la identificación: solicitud, consultas hasta que el móvil aprueba y cancelación,
 * como las hace el formulario de autenticación, contra el stand-in del servicio de autenticación
 * (servidores.ServicioDeAutenticacion, que aprueba sola tras unas consultas).
 */
class ConsultaServicioTest {

    @BeforeAll
    static void prepare() throws Exception {
        ServiciosDePrueba.iniciar();
    }

    /** Lo que hace el formulario al recibir la respuesta: guarda el token de la solicitud. */
    static SignatureResponse solicite(String laIdentificacion) {
        SignatureResponse laRespuesta = new ConsultaServicio().queryIdentity(laIdentificacion);
        // Storing the token is what lets TokenValidator report a valid session; a failed response
        // stores nothing.
        if (laRespuesta.fueExitosa) new TokenSetter().setAuthToken(laRespuesta.token, laRespuesta.fechaExpiracionDelToken);
        return laRespuesta;
    }

    @Test
    void elMovilApruebaTrasUnasConsultas() throws Exception {
        SignatureResponse laSolicitud = solicite(ServiciosDePrueba.IDENTIFICACION);
        assertTrue(laSolicitud.fueExitosa);
        assertNotNull(laSolicitud.codigoDeVerificacion);
        assertTrue(new TokenValidator().isAuthTokenValid());

        IdentityResponse laConsulta = new ConsultaServicio().queryFullData(ServiciosDePrueba.IDENTIFICACION);
        // The first poll right after the request is not yet resolved, because approval comes only
        // after several queries.
        assertFalse(laConsulta.seRealizo);
        // At most ten more polls; if approval has not come by then, the next assertion fails.
        for (int i = 0; i < 10 && !laConsulta.seRealizo; i++) {
            laConsulta = new ConsultaServicio().queryFullData(ServiciosDePrueba.IDENTIFICACION);
        }
        assertTrue(laConsulta.seRealizo && laConsulta.fueExitosa);
        assertEquals("JUAN PEREZ SOTO", laConsulta.nombreCompleto);
        assertEquals(ServiciosDePrueba.IDENTIFICACION, laConsulta.identificacion);
    }

    @Test
    void unaSolicitudCanceladaTerminaSinExito() throws Exception {
        SignatureResponse laSolicitud = solicite(ServiciosDePrueba.IDENTIFICACION);
        // cancelRequest returns true once the service accepts the cancellation for that token.
        assertTrue(new ConsultaServicio().cancelRequest(laSolicitud.token));
        IdentityResponse laConsulta = new ConsultaServicio().queryFullData(ServiciosDePrueba.IDENTIFICACION);
        // A cancelled request counts as resolved but unsuccessful, with an error meant to be
        // shown.
        assertTrue(laConsulta.seRealizo);
        assertFalse(laConsulta.fueExitosa);
        assertTrue(laConsulta.debeMostrarElError);
    }

    @Test
    void unaIdentificacionSinMovilMuestraElErrorDelServicio() {
        // Called directly rather than through solicite, so nothing is stored for this failed
        // request.
        SignatureResponse laSolicitud = new ConsultaServicio().queryIdentity("09-9999-9999");
        assertFalse(laSolicitud.fueExitosa);
        assertTrue(laSolicitud.debeMostrarElError);
        assertFalse(laSolicitud.descripcionDelError.isEmpty());
    }
}

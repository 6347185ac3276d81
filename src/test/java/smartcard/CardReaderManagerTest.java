package smartcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static servicios.ServiciosDePrueba.tarjeta;

import Contenedores.DatosPersonales;
import Contenedores.EventoDeLector;
import Contenedores.Lector;
import Contenedores.Tarjeta;
import Estados.CardEvent;
import Sesiones.CertificateParser;
import Valvavo.InvocadorPKCS11;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Con la tarjeta SoftHSM2 de stubs/tarjeta/crear-token.sh (hecha antes de iniciar la JVM): el sondeo de slots avisa la
 * inserción con la descripción del slot, la tarjeta trae sus dos certificados y el titular, y al quitarla avisa el
 * retiro. Al final se rehace la tarjeta.
 */
class CardReaderManagerTest {

	@Test
	void avisaLaInsercionLeeLaTarjetaYAvisaElRetiro() throws Throwable {
		BlockingQueue<EventoDeLector> losEventos = new LinkedBlockingQueue<>();
		CardReaderManager elManejador;
		// El hilo de sondeo espera este monitor para avisar (setChanged): así no se pierde el primer evento.
		synchronized (InvocadorPKCS11.Instancia()) {
			elManejador = CardReaderManager.getInstance();
			elManejador.addObserver((o, elEvento) -> losEventos.add((EventoDeLector) elEvento));
		}
		EventoDeLector laInsercion = losEventos.poll(10, TimeUnit.SECONDS);
		assertEquals(CardEvent.Insercion, laInsercion.TipoDeEvento);

		List<Lector> losLectores = elManejador.listReadersWithCard();
		assertEquals(1, losLectores.size());
		Tarjeta laTarjeta = losLectores.get(0).getTarjeta();
		assertEquals(laTarjeta.getIdSlotDescription(), laInsercion.IdDeLector);
		assertTrue(laTarjeta.getTieneCertificadosValidos());
		assertTrue(laTarjeta.getCertificadoDeFirma().getSubjectX500Principal().getName().contains("(FIRMA)"));
		DatosPersonales elTitular = CertificateParser.extractPersonalData(laTarjeta.getCertificadoDeAutenticacion());
		assertEquals("JUAN PEREZ SOTO", elTitular.Nombre);
		assertEquals("01-0123-0456", elTitular.Identificacion);

		tarjeta("--quitar");
		EventoDeLector elRetiro = losEventos.poll(10, TimeUnit.SECONDS);
		assertEquals(CardEvent.Remocion, elRetiro.TipoDeEvento);
		assertEquals(laInsercion.IdDeLector, elRetiro.IdDeLector);
	}

	@AfterAll
	static void rehagaLaTarjeta() throws Exception {
		tarjeta();
	}

}

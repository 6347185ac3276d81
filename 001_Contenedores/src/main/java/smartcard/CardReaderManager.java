package smartcard;

import Contenedores.Lector;
import Contenedores.Slot;
import Contenedores.Tarjeta;

import Valvavo.InvocadorPKCS11;

import app.session.AppState;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * CardReaderManager transforma la información necesaria de los slots en 
 * objetos Lector y Tarjeta.<p>
 * Singleton
 * @see Lector
 * @see Tarjeta
 * @see Slot
 *
 */
public class CardReaderManager extends Observable implements Observer
{

    /**
     * Fetched once per manager; startMonitoring registers this manager on it and runs it on
     * monitorThread.
     */
    private final InvocadorPKCS11 invoker = InvocadorPKCS11.Instancia();
    private Thread monitorThread;
    
    private static CardReaderManager instance;
    static final Logger log = Logger.getLogger( CardReaderManager.class );
    
    /**
     * Construction already starts the invoker on a new thread and sets monitoringActive.
     */
    private CardReaderManager() throws Throwable {
        startMonitoring();
    }
    
    /**
     * Creates the instance on first call. If construction throws, instance stays null and the next
     * call tries again.
     */
    public static CardReaderManager getInstance() throws Throwable {
        if(instance == null){
            instance = new CardReaderManager();
        }

        return instance;
    } 

    private void setMonitoringActive()
    {
        AppState.getInstance().monitoringActive = true;
    }

    
    public List<Lector> listReadersWithCard() throws Throwable
    {
        List<Slot> laInformacionDeLosSlots = invoker.ListeLosLectoresConTarjeta();
        List<Lector> losLectores = new ArrayList<Lector>();
        
        /*
         * Por cada SLOT identificado se crea la Tarjeta, se cargan los certificados
         * y se crea un nuevo objeto de Lector.
         */
        for (Slot elSlot : laInformacionDeLosSlots)
        {
            // createCard may return null; the Lector is still added, holding a null Tarjeta.
            Tarjeta laTarjeta = createCard(elSlot);

            Lector elLector = new Lector();
            elLector.setTarjeta(laTarjeta);
            
            losLectores.add(elLector);           
        }
        
        return losLectores;
    }
    
    public List<Lector> listConnectedReaders() throws Throwable
    {
        // Builds one Lector per slot the invoker reports, also when its Tarjeta is null.
        List<Slot> laInformacionDeLosSlots = invoker.ListeLosLectoresConectados();
        List<Lector> losLectores = new ArrayList<Lector>();

        /*
         * Por cada SLOT identificado se crea la Tarjeta, se cargan los certificados
         * y se crea un nuevo objeto de Lector.
         */
        for (Slot elSlot : laInformacionDeLosSlots)
        {
            Tarjeta laTarjeta = createCard(elSlot);

            Lector elLector = new Lector();
            elLector.setTarjeta(laTarjeta);

            losLectores.add(elLector);
        }

        return losLectores;
    }


    /**
     * Crea la Tarjeta del slot y carga sus certificados.
     * 
     * @param elSlot
     * @return la Tarjeta, o null si ocurrió un error
     */
    private Tarjeta createCard(Slot elSlot) {

        // A constructor failure returns null. A failure while loading certificates returns the
        // Tarjeta with only the values set before the error.
        Tarjeta laTarjeta = null;

        try {
            laTarjeta = new Tarjeta(elSlot);
            loadCertificates(laTarjeta,elSlot);
        } catch (Throwable e) {
            log.error("Ocurrió un error en ObtengaLaTarjeta",e);
        }

        return laTarjeta;
    }
    
    /**
     * @param IdDelDelLector
     * @return la Tarjeta del lector, o null si no existe el slot
     */
    public Tarjeta getCardByReaderId(long IdDelDelLector) throws Throwable
    {
        // Null when the invoker has no slot for this id or when building the card fails.
        Slot elSlot = invoker.ObtengaElSlotPorId(IdDelDelLector);
        Tarjeta laTarjeta = null;
        
        if(elSlot != null)
        {
            laTarjeta = createCard(elSlot);
        }
        
        return laTarjeta;
    }    
    
/**
 * @return Cantidad de lectores conectados
 * @throws Throwable 
 */
    public int countConnectedReaders() throws Throwable
    {
        // Queries the invoker on every call; nothing is cached.
        List<Slot> losLectores = invoker.ListeLosLectoresConectados();
        return losLectores.size();
    }    
    
    /**
     * Loads certificates.
     * 
     * @param laTarjeta
     * @param elSlot
     * @throws Throwable 
     */
    private void loadCertificates(Tarjeta laTarjeta, Slot elSlot) throws Throwable  {

        // The flags below are only ever set to true here, never reset to false.
        CertificateSelector elControlador = new CertificateSelector();
        List<X509Certificate> losCertificados = invoker.ObtengaLosCertificados(elSlot);
        
        laTarjeta.setCertificadoDeAutenticacion(elControlador.selectAuthCertificate(losCertificados));
        laTarjeta.setCertificadoDeFirma(elControlador.selectSigningCertificate(losCertificados));
        laTarjeta.setTieneObjetosDeMas(elControlador.hasUnvalidObjects(elSlot));
        
        // Valid needs both certificates and no extra objects. For example, both certificates plus
        // one unrelated object gives false.
        if(laTarjeta.getCertificadoDeAutenticacion() != null && laTarjeta.getCertificadoDeFirma() != null){
            laTarjeta.setTieneElCertificadoDeFirmaYAutenticacion(true);
        }
        
        if(laTarjeta.getTieneElCertificadoDeFirmaYAutenticacion() && ! laTarjeta.getTieneObjetosDeMas()){
            laTarjeta.setTieneCertificadosValidos(true);
        }
    }
    
    /**
     * Inicia el monitoreo en el hilo.
     * 
     * @see InvocadorPKCS11#run()
     */
    public void startMonitoring()
    {
        // Register before starting the thread so that no notification from the invoker is missed.
        invoker.addObserver(this);
        monitorThread = new Thread(invoker);
        monitorThread.start();
        setMonitoringActive();
    }

    @Override
    public void update(Observable observable, Object e) {
        // java.util.Observable ignores notifyObservers unless setChanged came first. The invoker's
        // event object is relayed unchanged.
        setChanged();
        notifyObservers( e );
    }

    public boolean certificatesArePresent()
    {
        boolean estanPresentes = false;
       
        // Any exception, including a missing certificate in AppState, ends with false.
        try {
            long IdDelDelLector = AppState.getInstance().readerSlotId;
            Tarjeta laTarjetaAComparar = getCardByReaderId(IdDelDelLector);

            // Order matters: the null checks must run before the match checks, which dereference
            // the card and its certificates.
            if (cardIsPresent(laTarjetaAComparar)
                && hasSigningCertificate(laTarjetaAComparar)
                && hasAuthCertificate(laTarjetaAComparar)
                && matchesSigningCertificate(laTarjetaAComparar) 
                && matchesAuthCertificate(laTarjetaAComparar) ) 
            {
                estanPresentes = true;
            }
        } catch (Throwable e) {
            log.error("Ocurrió un error en losCertificadosEstanPresentesEnLaTarjeta", e);
        }
        
        return estanPresentes;
    }
    
    private boolean cardIsPresent(Tarjeta laTarjeta)
    {
       return laTarjeta != null; 
    }
    
    private boolean hasSigningCertificate(Tarjeta laTarjeta)
    {
        return laTarjeta.getCertificadoDeFirma() != null;
    }
    
    private boolean hasAuthCertificate(Tarjeta laTarjeta)
    {
        return laTarjeta.getCertificadoDeAutenticacion() != null;
    }
    
    /**
     * Requires a signing certificate on the card and AppState.signCertificate to be set, otherwise
     * this throws.
     */
    public boolean matchesSigningCertificate(Tarjeta laTarjeta)
    {
        return AppState.getInstance().signCertificate.getSerialNumber().intValue() 
                == laTarjeta.getCertificadoDeFirma().getSerialNumber().intValue();
    }
            
    public boolean matchesAuthCertificate(Tarjeta laTarjeta)
    {
        return AppState.getInstance().authCertificate.getSerialNumber().intValue() 
                == laTarjeta.getCertificadoDeAutenticacion().getSerialNumber().intValue();
    }
    
    /**
     * Verifica si existe una tarjeta que no pudo ser reconocida.
     *
     * @return true: si existe una tarjeta no reconocida. False en cualquier otro caso.
     * @throws iaik.pkcs.pkcs11.wrapper.PKCS11Exception
     */
    public boolean hasUnrecognizedCard() throws iaik.pkcs.pkcs11.wrapper.PKCS11Exception 
    {
        return invoker.ExisteUnaTarjetaNoReconocida();
    }
}

/*
 * Holds process-wide session state in one lazily created instance whose public fields are read and
 * written directly by the token helpers, the hub credentials and the hub client. The constructor
 * sets an initial outcome status, the directory the code runs from, a fresh equipment-info object
 * and a cleanup slot of -1. Every other field keeps its Java default until some caller assigns it.
 */
package app.session;

import Contenedores.InformacionDelEquipo;

import Estados.ActivationMode;
import Estados.ConnectionChannel;
import Estados.ConnectionState2;
import Estados.FeatureToggle;
import Estados.OptionToggle;
import Estados.OutcomeStatus;
import Estados.SignerDeviceType;
import Codigos.ErrorCategory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

public class AppState {
    private static AppState instance;
    public ConnectionState2 state = ConnectionState2.Desconectado;
    public String readerId;
    public long readerSlotId;
    public String cardSerialNumber;
    public OptionToggle shortcuts;
    public ActivationMode startMode;
    public FeatureToggle accessibility;
    public boolean monitoringActive;
    public String holderName;
    public String holderId;
    public X509Certificate authCertificate;
    public X509Certificate signCertificate;
    public OutcomeStatus errorCode;
    public String executionPath;
    public InformacionDelEquipo equipmentInfo;
    public boolean certificateChoiceCancelled;
    public boolean isLoaded;
    public boolean connecting;
    public boolean noReadersFound;
    /**
     * Encoded certificates that HubCredentials sends as numbered headers; while this is null, no
     * such headers are added.
     */
    public List<byte[]> invalidCertificates;
    public long cleanupSlotId;
    public boolean componentOutdated;
    public int currentYear;
    public String authToken;
    /**
     * TokenValidator treats a null value here as already expired.
     */
    public Date authTokenExpiry;
    public String signToken;
    public Date signTokenExpiry;
    public String pendingToken;
    public Date pendingTokenExpiry;
    public String cancelToken;
    public Date cancelTokenExpiry;
    public ErrorCategory pendingOption;
    public boolean notificationsActive;
    public boolean nativeHookRegistered;
    public boolean canOpenConfiguration;
    public boolean canOpenSign;
    public boolean canOpenValidate;
    public boolean canOpenMobileRegistration;
    public boolean canOpenMobileUnlock;
    public boolean canOpenMyAccount;
    public boolean canReauthenticate;
    public boolean canOpenConsole;
    public boolean pkcs11LibraryFound;
    public SignerDeviceType signerDeviceType;
    public ConnectionChannel signingMode;
    public ConnectionChannel authenticationMode;

    public static AppState getInstance() {
        // Created on the first call and reused afterwards, so every caller shares the same fields.
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    private AppState() {
        this.errorCode = OutcomeStatus.Correcto;
        executionPath = resolveExecutionPath();
        equipmentInfo = new InformacionDelEquipo();
        cleanupSlotId = -1;
    }

    // Directory of the running code location, URL-decoded.
    private String resolveExecutionPath() {
        String laRutaDeEjecucion = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        // Drops everything from the last slash on, so a code location of /home/c++%20tools/app.jar
        // becomes /home/c++%20tools.
        laRutaDeEjecucion = laRutaDeEjecucion.substring(0, laRutaDeEjecucion.lastIndexOf("/"));
        try {
            // URLDecoder turns a plus into a space, so pluses are escaped first; the example then
            // decodes to /home/c++ tools instead of having each plus become a space.
            laRutaDeEjecucion = URLDecoder.decode(laRutaDeEjecucion.replace("+", "%2B"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return laRutaDeEjecucion;
    }
}

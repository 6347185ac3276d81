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

/**
 * Process-wide singleton whose public fields other classes read and write directly, for example
 * TokenSetter, TokenValidator and HubCredentials.
 */
public class AppState {
    private static AppState instance;
    public ConnectionState2 state = ConnectionState2.Desconectado;
    public String signatureHash;
    public long timestamp;
    public String message;
    public OptionToggle signingConfig;
    public ActivationMode cardReader;
    public FeatureToggle certificateStore;
    public boolean forceLogout;
    public String serverUrl;
    public String userName;
    public X509Certificate authCertificate;
    public X509Certificate signCertificate;
    public OutcomeStatus errorCode;
    public String executionPath;
    public InformacionDelEquipo equipmentInfo;
    public boolean hasConfigured;
    public boolean isLoaded;
    public boolean isSigned;
    public boolean isCancelled;
    /**
     * HubCredentials sends each entry as its own numbered header. When this is null, none are
     * sent.
     */
    public List<byte[]> invalidCertificates;
    public long sessionTimeout;
    public boolean autoStart;
    public int retryCount;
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
    public ErrorCategory signatureStatus;
    public boolean isTestMode;
    public boolean isSilent;
    public boolean isOffline;
    public boolean isSigning;
    public boolean isAuthenticating;
    public boolean isDebug;
    public boolean isLocked;
    public boolean isUpdated;
    public boolean isInitialized;
    public boolean isReady;
    public boolean isRegistered;
    public SignerDeviceType signerDeviceType;
    public ConnectionChannel signingMode;
    public ConnectionChannel authenticationMode;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    private AppState() {
        OutcomeStatus estadoAnterior = this.errorCode;
        this.errorCode = OutcomeStatus.Correcto;
        // Computed once, when the singleton is first created.
        executionPath = resolveExecutionPath();
        equipmentInfo = new InformacionDelEquipo();
        sessionTimeout = -1;
    }

    // Directory of the running code location, URL-decoded.
    private String resolveExecutionPath() {
        String laRutaDeEjecucion = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        // Keeps the part before the last '/', so "/opt/app/firmador.jar" becomes "/opt/app". For a
        // directory location ending in "/", only that slash is dropped.
        laRutaDeEjecucion = laRutaDeEjecucion.substring(0, laRutaDeEjecucion.lastIndexOf("/"));
        try {
            // Turns escapes such as "%20" back into characters. If decoding fails, the undecoded
            // path is kept.
            laRutaDeEjecucion = URLDecoder.decode(laRutaDeEjecucion.replace("+", "%2B"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return laRutaDeEjecucion;
    }
}

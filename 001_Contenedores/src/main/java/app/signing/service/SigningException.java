/*
 * Wraps a failure from the signing path and keeps two texts: a technical message and a user-facing
 * message. The Throwable constructor classifies the cause's message. Text containing "0x" is
 * looked up as a PKCS#11 return code; other text is looked up among the known error phrases;
 * unmatched cases fall back to a generic user message. Both lookup maps are instance fields read
 * only by that constructor, and the String constructor does not consult them.
 */
package app.signing.service;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Genera el mensaje de error a partir de un Throwable. Si el mensaje de error
 * contiene un código de error (ej: 0x00000190), convierte el código de error en
 * uno más descriptivo. Si la excepción contiene un texto con un error descrito,
 * lo captura y lo almacena para posteriormente mostrarlo al usuario.
 *
 */
public class SigningException extends Throwable {

    private static final long serialVersionUID = 1L;

    /**
     * Tested anywhere in the message with contains, not only as a prefix.
     */
    private static final String HEX_PREFIX = "0x";

    /**
     * Keys are the full text "0x" plus eight uppercase hex digits. Only a cause message equal to
     * one of them, such as "0x000000A0", is renamed; lowercase hex or any extra words miss.
     */
    private final Map<String, String> pkcs11ErrorNames = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            put("0x00000000", "CKR_OK");
            put("0x00000001", "CKR_CANCEL");
            put("0x00000002", "CKR_HOST_MEMORY");
            put("0x00000003", "CKR_SLOT_ID_INVALID");
            put("0x00000005", "CKR_GENERAL_ERROR");
            put("0x00000006", "CKR_FUNCTION_FAILED");
            put("0x00000007", "CKR_ARGUMENTS_BAD");
            put("0x00000008", "CKR_NO_EVENT");
            put("0x00000009", "CKR_NEED_TO_CREATE_THREADS");
            put("0x0000000A", "CKR_CANT_LOCK");
            put("0x00000010", "CKR_ATTRIBUTE_READ_ONLY");
            put("0x00000011", "CKR_ATTRIBUTE_SENSITIVE");
            put("0x00000012", "CKR_ATTRIBUTE_TYPE_INVALID");
            put("0x00000013", "CKR_ATTRIBUTE_VALUE_INVALID");
            put("0x00000020", "CKR_DATA_INVALID");
            put("0x00000021", "CKR_DATA_LEN_RANGE");
            put("0x00000030", "CKR_DEVICE_ERROR");
            put("0x00000031", "CKR_DEVICE_MEMORY");
            put("0x00000032", "CKR_DEVICE_REMOVED");
            put("0x00000040", "CKR_ENCRYPTED_DATA_INVALID");
            put("0x00000041", "CKR_ENCRYPTED_DATA_LEN_RANGE");
            put("0x00000050", "CKR_FUNCTION_CANCELED");
            put("0x00000051", "CKR_FUNCTION_NOT_PARALLEL");
            put("0x00000054", "CKR_FUNCTION_NOT_SUPPORTED");
            put("0x00000060", "CKR_KEY_HANDLE_INVALID");
            put("0x00000062", "CKR_KEY_SIZE_RANGE");
            put("0x00000063", "CKR_KEY_TYPE_INCONSISTENT");
            put("0x00000064", "CKR_KEY_NOT_NEEDED");
            put("0x00000065", "CKR_KEY_CHANGED");
            put("0x00000066", "CKR_KEY_NEEDED");
            put("0x00000067", "CKR_KEY_INDIGESTIBLE");
            put("0x00000068", "CKR_KEY_FUNCTION_NOT_PERMITTED");
            put("0x00000069", "CKR_KEY_NOT_WRAPPABLE");
            put("0x0000006A", "CKR_KEY_UNEXTRACTABLE");
            put("0x00000070", "CKR_MECHANISM_INVALID");
            put("0x00000071", "CKR_MECHANISM_PARAM_INVALID");
            put("0x00000082", "CKR_OBJECT_HANDLE_INVALID");
            put("0x00000090", "CKR_OPERATION_ACTIVE");
            put("0x00000091", "CKR_OPERATION_NOT_INITIALIZED");
            put("0x000000A0", "CKR_PIN_INCORRECT");
            put("0x000000A1", "CKR_PIN_INVALID");
            put("0x000000A2", "CKR_PIN_LEN_RANGE");
            put("0x000000A3", "CKR_PIN_EXPIRED");
            put("0x000000A4", "CKR_PIN_LOCKED");
            put("0x000000B0", "CKR_SESSION_CLOSED");
            put("0x000000B1", "CKR_SESSION_COUNT");
            put("0x000000B3", "CKR_SESSION_HANDLE_INVALID");
            put("0x000000B4", "CKR_SESSION_PARALLEL_NOT_SUPPORTED");
            put("0x000000B5", "CKR_SESSION_READ_ONLY");
            put("0x000000B6", "CKR_SESSION_EXISTS");
            put("0x000000B7", "CKR_SESSION_READ_ONLY_EXISTS");
            put("0x000000B8", "CKR_SESSION_READ_WRITE_SO_EXISTS");
            put("0x000000C0", "CKR_SIGNATURE_INVALID");
            put("0x000000C1", "CKR_SIGNATURE_LEN_RANGE");
            put("0x000000D0", "CKR_TEMPLATE_INCOMPLETE");
            put("0x000000D1", "CKR_TEMPLATE_INCONSISTENT");
            put("0x000000E0", "CKR_TOKEN_NOT_PRESENT");
            put("0x000000E1", "CKR_TOKEN_NOT_RECOGNIZED");
            put("0x000000E2", "CKR_TOKEN_WRITE_PROTECTED");
            put("0x000000F0", "CKR_UNWRAPPING_KEY_HANDLE_INVALID");
            put("0x000000F1", "CKR_UNWRAPPING_KEY_SIZE_RANGE");
            put("0x000000F2", "CKR_UNWRAPPING_KEY_TYPE_INCONSISTENT");
            put("0x00000100", "CKR_USER_ALREADY_LOGGED_IN");
            put("0x00000101", "CKR_USER_NOT_LOGGED_IN");
            put("0x00000102", "CKR_USER_PIN_NOT_INITIALIZED");
            put("0x00000103", "CKR_USER_TYPE_INVALID");
            put("0x00000104", "CKR_USER_ANOTHER_ALREADY_LOGGED_IN");
            put("0x00000105", "CKR_USER_TOO_MANY_TYPES");
            put("0x00000110", "CKR_WRAPPED_KEY_INVALID");
            put("0x00000112", "CKR_WRAPPED_KEY_LEN_RANGE");
            put("0x00000113", "CKR_WRAPPING_KEY_HANDLE_INVALID");
            put("0x00000114", "CKR_WRAPPING_KEY_SIZE_RANGE");
            put("0x00000115", "CKR_WRAPPING_KEY_TYPE_INCONSISTENT");
            put("0x00000120", "CKR_RANDOM_SEED_NOT_SUPPORTED");
            put("0x00000121", "CKR_RANDOM_NO_RNG");
            put("0x00000150", "CKR_BUFFER_TOO_SMALL");
            put("0x00000160", "CKR_SAVED_STATE_INVALID");
            put("0x00000170", "CKR_INFORMATION_SENSITIVE");
            put("0x00000180", "CKR_STATE_UNSAVEABLE");
            put("0x00000190", "CKR_CRYPTOKI_NOT_INITIALIZED");
            put("0x00000191", "CKR_CRYPTOKI_ALREADY_INITIALIZED");
            put("0x000001A0", "CKR_MUTEX_BAD");
            put("0x000001A1", "CKR_MUTEX_NOT_LOCKED");
            put("0x80000000", "CKR_VENDOR_DEFINED");
        }
    };

    /**
     * Each key must equal the cause's entire getMessage() text to select its user message; a
     * message with any added text falls back to the default.
     */
    public static final String KEY_LOAD_FAILED = "load failed";
    public static final String KEY_PKCS11_NOT_FOUND = "PKCS11 not found";
    public static final String KEY_TOKEN_REMOVED = "Token has been removed";
    public static final String KEY_GET_WINDOW_NULL = "getWindow null";
    public static final String KEY_VERSION_INCOMPATIBLE = "Version incompatible";
    public static final String KEY_JAVA_VERSION_ERROR = "Error obteniendo la versiÃ³n de java";
    public static final String KEY_CERTIFICATES_NOT_FOUND = "Certificados no encontrados.";
    public static final String KEY_CERTIFICATE_REMOVED = "Certificado retirado del lector.";
    
    /**
     * Holds one entry for every KEY_ constant above, so a new key needs a matching put here or the
     * default text is shown instead.
     */
    private final Map<String, String> errorMessages = new HashMap<String, String>() {
        {
            put(KEY_LOAD_FAILED, "Error al leer el certificado. La contraseÃ±a es invÃ¡lida o el certificado fue removido" + " del lector.");
            put(KEY_PKCS11_NOT_FOUND, "No se encontrÃ³ el certificado seleccionado. Verifique que la tarjeta se encuentre correctamente"
                    + " insertada en el lector.");
            put(KEY_TOKEN_REMOVED, "Error al leer el certificado. El certificado fue removido del lector.");
            put(KEY_GET_WINDOW_NULL, "No es posible llamar funciones de javascript desde este navegador. El objeto JSObject.getWindow retornÃ³ null.");
            put(KEY_CERTIFICATES_NOT_FOUND, "No se encontraron certificados de firma vÃ¡lidos. Por favor, verifique lo siguiente e intente "
                    + "nuevamente:\n\n"
                    + "1. Que la tarjeta se encuentre insertada de forma correcta en su correspondiente lector.\n"
                    + "2. Que correspondan a certificados de FIRMA y no Ãºnicamente de AUTENTICACIÃ“N.\n"
                    + "3. Que los certificados se encuentren vigentes.");
            put(KEY_CERTIFICATE_REMOVED, "El certificado fue retirado del lector por lo que la operaciÃ³n fue cancelada.");
            put(KEY_VERSION_INCOMPATIBLE, "VersiÃ³n de java instalada no compatible. Se requiere la versiÃ³n 7 de java.");
            put(KEY_JAVA_VERSION_ERROR, "No fue posible obtener la versiÃ³n de java instalada.");
        }
    };

    /**
     * Not final because the Throwable constructor first copies the cause's text here, then
     * replaces it with a PKCS#11 name or a stack trace.
     */
    private String message;
    private final String userMessage;
    /**
     * Fallback user text for PKCS#11 codes and for unrecognised or null cause messages.
     */
    private final String defaultUserMessage = "OcurriÃ³ un error durante la lectura de la informaciÃ³n del certificado o durante"
                + " el proceso de firma del archivo. Intentelo nuevamente.";

    /**
     * Example: a cause message "Token has been removed" has no "0x", so userMessage becomes the
     * removed-certificate text and message becomes the cause's stack trace. A cause message
     * "0x000000A0" gives message "CKR_PIN_INCORRECT" with the default user text.
     */
    public SigningException(Throwable ex) {

        message = ex.getMessage();

        // The null check also keeps contains from throwing; a null message goes to the else
        // branch.
        if (message != null && message.contains(HEX_PREFIX)) {
            if (pkcs11ErrorNames.containsKey(message)) {
                message = pkcs11ErrorNames.get(message);
            } else {
                // Text with "0x" that is not an exact key, such as "CKR 0x000000A0", is kept in
                // full detail as the stack trace instead.
                message = stackTraceToString(ex);
            }

            // PKCS#11 failures get the generic text, even for a recognised code.
            userMessage = defaultUserMessage;

        } else {
            // HashMap accepts a null lookup key and holds no null key here, so a null cause
            // message yields the default.
            if (errorMessages.containsKey(this.message)) {
                userMessage = errorMessages.get(this.message);

            } else {
                userMessage = defaultUserMessage;
            }

            // Runs after the lookup because the lookup needs the cause's original text.
            message = stackTraceToString(ex);
        }
    }

    /**
     * Uses one text for both messages with no lookup or stack trace, so a string like "0x000000A0"
     * is not renamed.
     */
    public SigningException(String error) {
        message = error;
        userMessage = error;
    }

    /**
     * The superclass is built without a detail message, so this override is the only source;
     * Throwable's toString and the printStackTrace header read it through getLocalizedMessage.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * From the Throwable constructor this is never a stack trace, only a table entry or the
     * default text.
     */
    public String getUserMessage() {
        return userMessage;
    }

    /**
     * Captures what printStackTrace would print, including any Caused by chain, into a string;
     * close flushes the PrintWriter before the buffer is read.
     */
    public static String stackTraceToString(Throwable ex) {
        CharArrayWriter cw = new CharArrayWriter();
        PrintWriter w = new PrintWriter(cw);
        ex.printStackTrace(w);
        w.close();
        return cw.toString();
    }
}

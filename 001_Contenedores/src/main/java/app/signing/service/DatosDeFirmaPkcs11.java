package app.signing.service;

import Estados.SignatureAlgorithm;

/**
 * What Pkcs11Signer needs to sign a hub request with the card.
 */
public class DatosDeFirmaPkcs11 {
    public SignatureAlgorithm algoritmo;
    public String certificadoEnBase64;
    public String hashDocumento;
    public String hashResumen;
    public String idLector;
    public long idSlotLector;
    public String pin;
}

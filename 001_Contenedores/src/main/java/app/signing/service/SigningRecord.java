/*
 * Public-field holder for one signing attempt's PIN, verification code, document name, error
 * details, timestamp and hash.
 */
package app.signing.service;

import Estados.SignatureAlgorithm;

public class SigningRecord {
    
    public String pin;
    public String verificationCode;
    public String documentName;

    public SignatureAlgorithm errorCode;                    
    
    public String errorMessage;    
    public long timestamp;    
    public String hash;    
    
}

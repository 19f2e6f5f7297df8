/*
 * Holds per-connection handshake and record state and routes keys, signing and verification
 * between two cipher directions. isServer decides which of writeState and readState acts as the
 * client side and which as the server side, and every key and IV setter maps client and server
 * material onto them through it. version and keyExchangeType pick the algorithms in encryptRecord,
 * signHash, buildCertificateVerify and decryptPreMasterSecret, so both must be set before those
 * run. initCipherSuite fills keyExchangeType from the write cipher. Certificate keys from the JDK
 * key interfaces are turned into unsigned byte arrays for Packet and DsaKeyParams, and one shared
 * RSA key set is built lazily under a lock.
 */
package crypto2;

import app.StringDecoder;
import crypto.DataSource;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * holds tls session state, nonces keys algorithms and traffic keys.
 */
public class ConnectionState {

    /**
     * selects which of writeState and readState takes the client side
     * and which the server side.
     */
    public boolean isServer=true;

    public boolean secureRenegotiation=false;

    /**
     * ssl or tls version.
     */
    public short version;
    /**
     * legacy version for handshake.
     */
    public short legacyVersion;

    public byte[] serverRandom;

    public byte[] clientRandom;

    public byte[] clientNonce;

    public byte[] serverNonce;

    public DataSource cipherSuite=null;

    /**
     * Compares the raw number, and 772 is the only value accepted; isTls13 applies this to the
     * version field.
     */
    public static boolean isTls13Version(int v){
        return (v==772);
    }
    /**
     * The version checks compare numbers, so 770 passes isTls10OrLater and isTls11OrLater but
     * fails isTls12 and isSsl30.
     */
    public boolean isSsl30(){
        return((version==768));
    }
    public boolean isTls10OrLater(){
        return((version>=769));
    }
    public boolean isTls11OrLater(){
        return((version>=770));
    }
    public boolean isTls12(){
        return((version==771));
    }
    public boolean isTls13(){
        return((isTls13Version(version)));
    }
    /**
     * 0, 1 or 2; selects the algorithms used by encryptRecord,
     * signHash and decryptPreMasterSecret.
     */
    public int keyExchangeType=0;

    public DataSource peerCertificate;


    /**
     * Set by setRsaKeys or copyFrom. Once rsaKeysSet is true, toPublicRsaKey returns this for any
     * type-1 certificate instead of reading that certificate's key.
     */
    public Packet rsaKeys;

    /**
     * when set, toPublicRsaKey returns rsaKeys.
     */
    public boolean rsaKeysSet=false;



    public DhKeyAgreement hashState;


    /**
     * Both states are created here, so their ciphers exist before any key setter runs. Which one
     * acts as the client side depends on isServer at the time of each call.
     */
    public CipherSession2 writeState=new CipherSession2();

    public CipherSession2 readState=new CipherSession2();

    public byte[] masterSecret,sessionId,
    clientMacKey,serverMacKey,
    clientIv,serverIv;
    public int messageCount;
    public byte[] pendingData;
    public int suiteId;
    public boolean compressed;
    public int sequenceNumber;
    public byte[] handshakeHash;

    /**
     * update server/client state when you have both keys.
     * @param clientKey material.
     * @param serverKey material.
     * @throws FormatException if algorithm is not available.
     */
    public void updateClientState(
            byte[] clientKey,byte[] serverKey) throws FormatException{
        // A server reads what the client sends, so client-side keys go to readState on a server
        // and to writeState on a client. updateServerState mirrors this for the server side.
        if(isServer){
            readState.cipher.setKeys(clientKey,serverKey);
        }else{
            writeState.cipher.setKeys(clientKey,serverKey);
        }
    }
    /**
     * update server/client state when you have both keys.
     * @param clientKey material.
     * @param serverKey material.
     * @throws FormatException if algorithm is not available.
     */
    public void updateServerState(byte[] clientKey,byte[] serverKey)
            throws FormatException{
        if(isServer){
            writeState.cipher.setKeys(clientKey,serverKey);
        }else{
            readState.cipher.setKeys(clientKey,serverKey);
        }
    }

    /**
     * keys1 is the client direction's material and keys2 the server's. With isServer true,
     * writeState gets keys2 and readState gets keys1, and the reverse on a client. setIvs uses the
     * same mapping but assigns cipher.iv directly instead of calling applyIv.
     */
    public void setClientKeys(byte[] keys1,byte[] keys2) throws FormatException{
        if(isServer){
            writeState.applyIv(keys2);
            readState.applyIv(keys1);
        }else{
            writeState.applyIv(keys1);
            readState.applyIv(keys2);
        }
    }

    public void setIvs(byte[] keys1,byte[] keys2) throws FormatException{
        if(isServer){
            writeState.cipher.iv=keys2;
            readState.cipher.iv=keys1;
        }else{
            writeState.cipher.iv=keys1;
            readState.cipher.iv=keys2;
        }
    }

    public void setRsaKeys(Packet rk){
        rsaKeys=rk;
        rsaKeysSet=true;
    }

    public void initCipherSuite(){
        // Must run after writeState.cipher and version are set. The stored value is what
        // encryptRecord, signHash and decryptPreMasterSecret branch on, and encryptRecord throws a
        // ProtocolException for anything other than 0, 1 or 2.
        keyExchangeType=writeState.cipher.getKeyLength(version);
    }

    //processes the data with the algorithm chosen by keyExchangeType.
    public byte[] encryptRecord(byte[] b) throws FormatException{
        switch(keyExchangeType){
        case 0:
            return CryptoUtil.getBlockCipher(StringDecoder.decodeAt(7, "")).processAll(b);
        case 1:
            return CryptoUtil.getCipher(StringDecoder.decodeAt(693, "")).processAll(b);
        case 2:
            return CryptoUtil.getCipher(StringDecoder.decodeAt(43, "")).processAll(b);
        default:
            throw new ProtocolException(276,StringDecoder.decodeAt(59, ""));
        }
    }

    /**
     * builds 64 spaces, the side's label, a zero byte and the processed
     * output, then processes that again unless the scheme is 2055 or 2056.
     * @param output
     * output of handshake message.
     * @param isClient
     * true if this is client certificate verify.
     * @return
     * the built content.
     * @throws FormatException
     * if an algorithm is not available.
     */
    public byte[] buildCertificateVerify(byte[] output,boolean isClient) throws FormatException{
        // The output is processed first by encryptRecord, so an unknown keyExchangeType fails here
        // before any bytes are built.
        byte[] y=encryptRecord(output);
        ByteBuilder j=new ByteBuilder();
        for(int i=0;i<64;i++){
            j.appendByte((byte)' ');
        }
        // LABEL_N is used when isServer and isClient agree and LABEL_M when they differ. For
        // example, a client (isServer false) building its own verify (isClient true) gets LABEL_M.
        if(isServer){
            if(isClient){
                j.append(ByteUtils.LABEL_N);
            }else{
                j.append(ByteUtils.LABEL_M);
            }
        }else{
            if(isClient){
                j.append(ByteUtils.LABEL_M);
            }else{
                j.append(ByteUtils.LABEL_N);
            }
        }
        j.appendByte((byte)0);
        j.append(y);
        // The client case reads suiteId and the other case reads messageCount. For 2055 or 2056
        // the built bytes are returned unprocessed; any other value names the algorithm through
        // getLocaleLabel.
        int suiteId2= (isClient?suiteId:messageCount);
        if(suiteId2==2055 || suiteId2==2056){
            return j.toByteArray();
        } else{
            String alg=ByteUtils.getLocaleLabel(suiteId2);
            return CryptoUtil
                    .getCipher(alg).processAll(j.toByteArray());
        }
    }

    /**
     * returns the label for the given side; ssl 3.0 has its own labels.
     * @param isServer
     * selects the side.
     * @return
     * the label.
     */
    public byte[] getSignatureLabel(boolean isServer){
        // The parameter shadows the field. LABEL_I (SSL 3.0) or LABEL_C is returned when the
        // parameter equals this.isServer, and LABEL_J or LABEL_D when it differs.
        if(isServer){
            if(isSsl30()){
                return this.isServer ? ByteUtils.LABEL_I : ByteUtils.LABEL_J;
            }else{
                return this.isServer ? ByteUtils.LABEL_C : ByteUtils.LABEL_D;
            }
        }else{
            if(isSsl30()){
                return this.isServer ? ByteUtils.LABEL_J : ByteUtils.LABEL_I;
            }else{
                return this.isServer ? ByteUtils.LABEL_D : ByteUtils.LABEL_C;
            }
        }
    }

    /**
     * Copies references, so arrays and objects are shared with s. The master secret, MAC keys,
     * IVs, session id, suiteId, isServer and both cipher states are not copied.
     */
    public void copyFrom(ConnectionState s){
        clientRandom=s.clientRandom;
        clientNonce=s.clientNonce;
        legacyVersion=s.legacyVersion;
        secureRenegotiation=s.secureRenegotiation;
        rsaKeys=s.rsaKeys;
        rsaKeysSet=s.rsaKeysSet;
        peerCertificate=s.peerCertificate;
        cipherSuite=s.cipherSuite;
        version=s.version;
        serverNonce=s.serverNonce;
        serverRandom=s.serverRandom;
        keyExchangeType=s.keyExchangeType;
    }

    /**
     * true when the write cipher is rsa based and the peer key is missing,
     * unreadable or longer than 512 bits.
     */
    public boolean hasWeakKey(){
        if(writeState.cipher.isRsaKeyExchange()){
            if(peerCertificate!=null){
                try{
                    // The modulus is read as unsigned; a 1024-bit modulus gives 1024, so the
                    // method returns true.
                    return new BigInteger(1,toPrivateRsaKey(peerCertificate).modulus)
                            .bitLength()>512;
                }catch (FormatException e) {
                    return true;
                }
            }
            return true;
        }
        return false;
    }
    public byte[] signWithContext(byte[] data, byte[] labelData, byte[] customKey,
            int algorithm) throws Exception {
        byte[] input=customKey;
        // An empty labelData leaves customKey unchanged; otherwise labelData goes in front of it,
        // so 3 label bytes and 32 key bytes give 35 bytes of input.
        if(labelData.length>0){
            input=ByteUtils.concat(labelData,input);
        }
        return signHash(data, input, algorithm);
    }

    //the function used depends on the version, keyExchangeType and Defaults.nativeEnabled.
    public byte[] signHash(byte[] data, byte[] customKey,
            int algorithm) throws Exception {
        // SSL 3.0 is checked first, so keyExchangeType is ignored there. Types 1 and 2 choose
        // between a MAC-based keystream and the native call, which is passed the type number.
        // Every other type, including 0, goes to transform.
        if(isSsl30()){
            return TlsPrf.runCipher(data, customKey, algorithm);
        }
        if(keyExchangeType==1){
            if(!Defaults.nativeEnabled){
                KeyedParameters signFunc=CryptoUtil
                    .getMac(StringDecoder.decode("", 1073));
                // The MAC is keyed with data before generateKeystream applies it to customKey and
                // algorithm.
                CryptoUtil.applyKey(signFunc,data);
                return TlsPrf
                    .generateKeystream(signFunc,
                            customKey,algorithm);
            }else{
                return TlsPrf
                        .invokeCipher(data,customKey,algorithm,1);
            }
        }
        if(keyExchangeType==2){
            if(!Defaults.nativeEnabled){
                KeyedParameters signFunc=CryptoUtil
                        .getMac(StringDecoder.decodeAt(3, ""));
                CryptoUtil.applyKey(signFunc,data);
                return TlsPrf
                        .generateKeystream(signFunc,
                                customKey,algorithm);
            }else{
                return TlsPrf
                        .invokeCipher(data,customKey,algorithm,2);
            }
        }
        return TlsPrf.transform(data,customKey,algorithm);
    }

    public final boolean isPssSuite(int suiteId){
        // True only for a TLS 1.3 version together with a suite id from 2052 to 2054; for example,
        // 2053 with version 771 gives false.
        return(isTls13()&&((suiteId==2052)
                           ||(suiteId==2053)
                           ||(suiteId==2054)));
    }

    //processes the input with the private key of peerCertificate.
    public byte[] decryptPreMasterSecret(byte[] input) throws
            FormatException {
        // The key type of peerCertificate picks the branch. Types 1 and 3 choose a name by
        // keyExchangeType, type 4 is taken only on TLS 1.3, and anything else is handled as a DSA
        // private key. A null peerCertificate throws at the first getKeyType call.
        DataSource certificate2 = peerCertificate;
        if (certificate2.getKeyType() == 1) {
            String keyStr = StringDecoder.decode("", 23);
            if (keyExchangeType == 1) {
                keyStr = StringDecoder.decode("", 5);
            }
            if (keyExchangeType == 2) {
                keyStr = StringDecoder.decode("", 1189);
            }
            Packet keys = toPrivateRsaKey(certificate2);
            // On TLS 1.3 the name comes from suiteId and overrides whatever keyExchangeType chose;
            // isPssSuite can also only be true on this version.
            if(isTls13()){
                keyStr=ByteUtils.getLocaleLabel(suiteId);
            }
            return CryptoUtil.encryptDefault(keys, input, keyStr, isPssSuite(suiteId));
        }
        if (certificate2.getKeyType() == 3) {

            String keyStr = StringDecoder.decode("", 5);
            if (keyExchangeType == 1) {
                keyStr = StringDecoder.decode("", -3);
            }
            if (keyExchangeType == 2) {
                keyStr = StringDecoder.decode("", 142);
            }
            if(isTls13()){
                keyStr=ByteUtils.getLocaleLabel(suiteId);
            }
            return CryptoUtil.encryptFull(
                    getSignatureAlgorithm(certificate2), input, keyStr, false,
                    null, 0, true,true);
        }
        if (isTls13() && certificate2.getKeyType() == 4) {
            return CryptoUtil.encrypt(getSignatureAlgorithm(certificate2), input,
                    "");
        }

        // The private key is cast to DSAPrivateKey. A null key leaves x, p, g and q unset, and
        // null parameters leave only p, g and q unset.
        PrivateKey aPublicKey= certificate2.getPrivateKey();
        DSAPrivateKey aprivateKey = (DSAPrivateKey)aPublicKey;
        DSAParams params = null;
        DsaKeyParams dsaKeyParams = new DsaKeyParams();
        if(aprivateKey!=null){
            dsaKeyParams.x = toUnsignedBytes(aprivateKey.getX());
            params = aprivateKey.getParams();
        }
        if(params!=null){
            dsaKeyParams.p = toUnsignedBytes(params.getP());
            dsaKeyParams.g = toUnsignedBytes(params.getG());
            dsaKeyParams.q = toUnsignedBytes(params.getQ());
        }
        byte[] signature = CryptoUtil.encryptDefault(dsaKeyParams, input, StringDecoder.decode("", -8), false);


        //the first 20 bytes and the rest are encoded as two values.
        byte[] nonce = new byte[20];
        // The raw output is split into r, the first 20 bytes, and s, the rest, then DER-encoded;
        // 40 bytes give a 20-byte r and a 20-byte s. Output shorter than 20 bytes gives a negative
        // array size and throws.
        byte[] y = signature;
        byte[] result = new byte[y.length - nonce.length];
        byte[] r=nonce;
        byte[] s=result;
        System.arraycopy(y, 0, r, 0, r.length);
        System.arraycopy(y, r.length, s, 0, s.length);
        return CryptoUtil.encodeDerSignature(nonce,result);
    }

    public final boolean verifySignature(DataSource signatureCert,
    byte[] encrypted,byte[] fullTrans,String labelStr,boolean isSsl30)
            throws Exception {
        // Type 1 uses toPublicRsaKey, so a stored rsaKeys takes precedence over the certificate's
        // key. Types 3 and 4 use getSignatureAlgorithm, and type 4 here has no TLS 1.3 check,
        // unlike in decryptPreMasterSecret.
        if (signatureCert.getKeyType() == 1) {
            return CryptoUtil
                    .verifyFull(toPublicRsaKey(signatureCert),fullTrans, encrypted, labelStr,
                            isSsl30, labelStr, -1,
                            true);
        }
        if (signatureCert.getKeyType() == 3) {
            return CryptoUtil
                    .verifyFull(
                            getSignatureAlgorithm(signatureCert),
                            fullTrans, encrypted, labelStr, false,
                            labelStr, -1,true);
        }
        // Type 2 is accepted only with a non-null public key, which the condition also stores in
        // aDsakey; every other case throws a ProtocolException.
        DSAPublicKey aDsakey;
        if (signatureCert.getKeyType() == 4) {
            return CryptoUtil
                    .verify(
                            getSignatureAlgorithm(signatureCert),
                            fullTrans, encrypted, "");
        }
        else if (signatureCert.getKeyType() == 2
                && (aDsakey = (DSAPublicKey)signatureCert.getPublicKey()) != null) {//dsa
            DSAParams params = null;
            DsaKeyParams dsaKeyParams = new DsaKeyParams();
            dsaKeyParams.y = toUnsignedBytes(aDsakey.getY());
            params = aDsakey.getParams();
            if(params!=null){
                dsaKeyParams.p = toUnsignedBytes(params.getP());
                dsaKeyParams.g = toUnsignedBytes(params.getG());
                dsaKeyParams.q = toUnsignedBytes(params.getQ());
            }

            return CryptoUtil.verifyFull(dsaKeyParams, fullTrans,
                    encrypted, labelStr, false,
                    labelStr, -1,true);

        } else {
            throw new ProtocolException(278, StringDecoder.decode("", -61));

        }
    }
    public final Packet toPrivateRsaKey(DataSource certificate2) throws
            ProtocolException, FormatException {
        // A null certificate is rejected before any key is read. Each call returns a new Packet,
        // and the local name shadows the field, so the rsaKeys field is left unchanged.
        if(certificate2==null){
            throw new ProtocolException(278,StringDecoder.decodeAt(3, ""));
        }
        Packet rsaKeys=new Packet();
        PrivateKey aPrivateKey = certificate2.getPrivateKey();
        RSAPrivateKey aPrivateKey2 = (RSAPrivateKey)aPrivateKey;
        rsaKeys.modulus =
                toUnsignedBytes(aPrivateKey2.getModulus());
        rsaKeys.privateExponent = toUnsignedBytes(aPrivateKey2.getPrivateExponent());
        // CRT values are filled only for an RSAPrivateCrtKey; otherwise the Packet holds just the
        // modulus and the private exponent.
        if(aPrivateKey2 instanceof RSAPrivateCrtKey){
            RSAPrivateCrtKey aPrivateKey3 =
                    (RSAPrivateCrtKey) aPrivateKey2;
            rsaKeys.publicExponent = toUnsignedBytes(aPrivateKey3.getPublicExponent());
            rsaKeys.primeP = toUnsignedBytes(aPrivateKey3.getPrimeP());
            rsaKeys.primeQ = toUnsignedBytes(aPrivateKey3.getPrimeQ());
            rsaKeys.primeExponentP = toUnsignedBytes(aPrivateKey3.getPrimeExponentP());
            rsaKeys.primeExponentQ = toUnsignedBytes(aPrivateKey3.getPrimeExponentQ());
            rsaKeys.crtCoefficient = toUnsignedBytes(aPrivateKey3.getCrtCoefficient());
        }
        return rsaKeys;
    }

    public final Packet toPublicRsaKey(DataSource certificate2)
            throws ProtocolException {
        // The type check runs before the rsaKeysSet shortcut, so a stored key is never returned
        // for a certificate whose type is not 1.
        if(certificate2==null||certificate2.getKeyType()!= 1){
            throw new ProtocolException(278,StringDecoder.decodeAt(39, ""));
        }
        if(rsaKeysSet){
            return rsaKeys;
        }
        Packet rsaKeys=new Packet();
        RSAPublicKey b=(RSAPublicKey)certificate2.getPublicKey();
        // A null public key gives a Packet without modulus or exponent rather than an exception.
        if(b!=null){
            rsaKeys.modulus = toUnsignedBytes(b.getModulus());
            rsaKeys.publicExponent = toUnsignedBytes(b.getPublicExponent());
        }
        return rsaKeys;

    }

    /**
     * key material of the certificate, by key type 4 or otherwise.
     * @param certificate2
     * the certificate.
     * @return
     * its key material.
     */
    public final Block getSignatureAlgorithm(DataSource certificate2) {
        // Type 4 goes to toXKeyParams and every other type, including RSA type 1, goes to
        // toEcKeyParams.
        if(certificate2.getKeyType()== 4){
            return (Block)CertificateUtils.toXKeyParams(certificate2);
        }else{
            return (Block)CertificateUtils.toEcKeyParams(certificate2);
        }
    }
    public final byte[] toUnsignedBytes(BigInteger i) {
        if(i==null){
            return null;
        }
        // Re-reads the two's-complement bytes as a positive magnitude, then drops the sign byte.
        // For example, 255 gives {0x00,0xFF} and then {0xFF}, while zero gives {0x00} and then an
        // empty array.
        byte[] betaCoefficients=new BigInteger(
                1,i.toByteArray()).toByteArray();
        return stripLeadingZero(betaCoefficients);
    }
    
    public static byte[] stripLeadingZero(byte[] a) {
        // Removes at most one leading zero byte; an empty array throws at a[0].
        if(a[0]==0) {
            byte[] casted=new byte[a.length-1];
            System.arraycopy(a, 1, casted, 0, casted.length);
            return casted;
        } return a;
    }
    
    /**
     * Static, so one key set is shared by all instances. initialized is set only after
     * cachedRsaKeys has been assigned.
     */
    public static Packet cachedRsaKeys;
    public static Object lock=new Object();
    public static boolean initialized=false;

    
    //created once with size 512 and shared.
    public static Packet getSharedRsaKeys() throws FormatException{
        // The outer check skips the lock once the keys are built. The inner check keeps a thread
        // that waited on the lock from generating a second key set.
        if(!initialized){
            synchronized (lock) {
                if(!initialized){
                    CipherParams crt=CryptoUtil.getEngine(StringDecoder.decode("", 9));
                    CryptoUtil.setChecked(crt,512);
                    cachedRsaKeys=(Packet)CryptoUtil.getValue(crt,true);
                    initialized=true;
                }
            }
        }
        return (cachedRsaKeys);
    }
}

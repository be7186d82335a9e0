/*
 * Signs bytes with the private key found in a PKCS12 store and checks signatures against an X.509
 * certificate's public key, using the SpongyCastle provider registered once when the class loads.
 * sign and verifyData are independent static calls, and the caller supplies the streams and the
 * algorithm name.
 */
package com.torletec.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class SignVerifyUtils {

	static {
		// Registration must happen before the "SC" lookups below, or they throw
		// NoSuchProviderException; adding an already installed provider again has no effect.
		Security.addProvider(new BouncyCastleProvider());
	}

	public static byte[] sign(final InputStream privateKeyStoreStream,
			final String privateKeyPfxPassword,
			final byte[] dataToBeSigned,
			final String signatureAlgorithm) throws IOException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException,
			UnrecoverableKeyException, CertificateException {
		// Get key
		KeyStore privateKeyStore = KeyStore.getInstance("PKCS12");
		// The same password opens the store and, below, each key entry.
		privateKeyStore.load(privateKeyStoreStream, privateKeyPfxPassword.toCharArray());
		Enumeration<String> aliasForKeyPair = privateKeyStore.aliases();
		Certificate publicKey = null;
		Key privateKey = null;
		// Only the last key entry's key and certificate survive the loop. Key entries before it
		// are overwritten.
		while (aliasForKeyPair.hasMoreElements()) {
			String aliasName = aliasForKeyPair.nextElement();
			// Certificate-only entries are skipped, so only key entries feed the pair.
			if (!privateKeyStore.isKeyEntry(aliasName)) {
				continue;
			}
			privateKey = privateKeyStore.getKey(aliasName, privateKeyPfxPassword.toCharArray());
			publicKey = privateKeyStore.getCertificate(aliasName);
		}
		// If the store has no key entry, publicKey is still null here and this line throws
		// NullPointerException.
		KeyPair keyPair = new KeyPair(publicKey.getPublicKey(),	(PrivateKey)privateKey);
		// Sign the data
		Signature signature = Signature.getInstance(signatureAlgorithm, "SC");
		signature.initSign(keyPair.getPrivate());
		signature.update(dataToBeSigned);
		byte[] signedAck = signature.sign();
		return signedAck;
	}	

	public static boolean verifyData(InputStream publicCertStream, String signatureAlgorithm,
    		byte[] dataToBeVerified, byte[] signedData) throws InvalidKeyException, NoSuchAlgorithmException, 
			NoSuchProviderException, SignatureException, CertificateException {
		// Get key
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "SC");	
		// Reads one certificate from the stream; only its public key is used for checking.
		Certificate uidaiCertificate = certFactory.generateCertificate(publicCertStream);
		// No provider is named here, so the highest-priority installed provider for the algorithm
		// is used, which may differ from the SC provider used in sign.
		Signature signature = Signature.getInstance(signatureAlgorithm);
		signature.initVerify(uidaiCertificate.getPublicKey());
		signature.update(dataToBeVerified);
		boolean status = signature.verify(signedData);
		return status;
	}
}

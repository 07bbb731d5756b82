/*
 * Checks that a string was signed with the RSA private key matching one fixed Base64 public key.
 * verifyPurchase rejects empty input, builds the key with generatePublicKey and passes it to
 * verify. Bad key or signature data makes it return false; a missing algorithm throws unchecked.
 */
package com.galveto.birthdaycalendar.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    private static final String TAG = "tapmax";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns false without touching any key if either string is null or empty. An IOException
     * from key building also becomes false, so callers only ever see true or false.
     */
    public boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            key = generatePublicKey("YOUR_BASE64_ENCODED_PUBLIC_KEY");
        } catch (IOException e) {
            return false;
        }
        return verify(key, signedData, signature);
    }

    /**
     * The decoded bytes must be an X.509 SubjectPublicKeyInfo structure. A bad spec is rethrown as
     * an IOException, which verifyPurchase turns into false.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" should be available on all conformant Java runtimes
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 returns false here, before any Signature object
            // is created.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
            s.initVerify(publicKey);
            // getBytes() uses the platform default charset, so signedData must give the same bytes
            // the signer hashed.
            s.update(signedData.getBytes());
            return s.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            // "RSA" should be available on all conformant Java runtimes.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // If the key is malformed or not of type RSA.
        } catch (SignatureException e) {
            // This happens if the signature is encoded improperly
        }
        // Reached when an InvalidKeyException or SignatureException is caught, and also gives
        // false.
        return false;
    }
}

/*
 * Signs the full contents of an input stream with SHA256withRSA using the private key given at
 * construction. The stream is read to its end in 1024-byte chunks, and the signature bytes are
 * returned once read reports -1.
 */
package com.facebook.sign.lib;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class FBSignSigner {
    private final PrivateKey mPrivateKey;

    public FBSignSigner(PrivateKey privateKey) {
        mPrivateKey = privateKey;
    }

    public byte[] sign(InputStream file) throws SignatureException, IOException, InvalidKeyException, NoSuchAlgorithmException {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(mPrivateKey);
        byte[] buf = new byte[1024];
        while (true) {
            // The stream is not closed here, so the caller keeps ownership of it.
            int len = file.read(buf);
            if (len == -1) {
                return signer.sign();
            }
            signer.update(buf, 0, len);
        }
    }
}

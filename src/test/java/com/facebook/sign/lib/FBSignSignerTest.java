/*
 * Checks that FBSignSigner signs a stream with SHA256withRSA over its bytes. The signature over
 * 2500 random bytes must verify with the matching public key, and must fail once the last byte is
 * changed.
 */
package com.facebook.sign.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Random;

import org.junit.Test;

public class FBSignSignerTest {
    @Test
    public void signatureCoversTheWholeStreamAndOnlyIt() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        byte[] data = new byte[2500];
        // A fixed seed gives the same data on every run.
        new Random(7).nextBytes(data);

        byte[] signature = new FBSignSigner(keys.getPrivate()).sign(new ByteArrayInputStream(data));

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
        // Flipping the lowest bit of the final byte shows that the signature covers the stream to
        // its end.
        data[2499] ^= 1;
        // initVerify resets the verifier before the changed data is fed to it.
        verifier.initVerify(keys.getPublic());
        verifier.update(data);
        assertFalse(verifier.verify(signature));
    }
}

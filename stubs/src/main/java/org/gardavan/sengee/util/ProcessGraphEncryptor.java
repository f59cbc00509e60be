// Stand-in for the maker's engine library: encrypts and decrypts process graph text.
package org.gardavan.sengee.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.util.encrypt.AesSecurity;

public final class ProcessGraphEncryptor {
    private ProcessGraphEncryptor() {
    }

    public static String decrypt(String encryptedGraph) {
        try {
            byte[] graph = AesSecurity.defaultInstantce.decrypt(encryptedGraph.trim());
            return new String(graph, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new SengeeRuntimeException("Decrypt process graph failed!", e);
        }
    }

    public static String encrypt(String graph) {
        try {
            return AesSecurity.defaultInstantce.encrypt(graph.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new SengeeRuntimeException("Encrypt process graph failed!", e);
        }
    }
}

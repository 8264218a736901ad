/*
 * Encrypts a string with an RSA public key and decrypts bytes with a private key. Each key is
 * deserialized with ObjectInputStream from its own file in the app's data directory, and is read
 * again on every call. Both operations log any exception and return null, so callers must check
 * for null.
 */
package br.edu.obtemex.sigecad_app_professor.comunicacao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class EncriptarRSA {

    /**
     * The same transformation is used by both criptografa and decriptografa, so their output and
     * input have to match.
     */
    private final String ALGORITHM = "RSA/ECB/NOPADDING";

    private PrivateKey privateKey = null;

    public EncriptarRSA() {

    }

    /**
     * Checks only for the public key file; the private key file used by decriptografa is not
     * checked.
     */
    public boolean arquivoPublicKeyBaixado(){
        File file = new File("/data/data/br.edu.obtemex.sigecad_app_professor/public.key");

        return file.exists();
    }

    /**
     * Returns null after an IOException or ClassNotFoundException. A file holding some other
     * object makes the cast throw ClassCastException, which is not caught here.
     */
    private PrivateKey obterChavePrivada() {
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new FileInputStream("/data/data/br.edu.obtemex.sigecad_app_professor/private.key"));
            PrivateKey privateKey = (PrivateKey) inputStream.readObject();

            return privateKey;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    private PublicKey obterChavePublica(){
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new FileInputStream("/data/data/br.edu.obtemex.sigecad_app_professor/public.key"));
            PublicKey publicKey = (PublicKey) inputStream.readObject();

            return publicKey;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when any step fails, for example when the key cannot be loaded.
     */
    public byte[] criptografa(String s){
        byte[] bytes = null;
        try {

            Cipher cipher = Cipher.getInstance(ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, obterChavePublica());
            // getBytes uses the platform default charset, and decriptografa rebuilds the string
            // with the same default, so both agree on one device.
            bytes = cipher.doFinal(s.getBytes());

        } catch ( Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public String decriptografa(byte[] buffer){
        byte[] decriptado;

        try {
            Cipher c1 = Cipher.getInstance(ALGORITHM);
            c1.init(Cipher.DECRYPT_MODE, obterChavePrivada());
            decriptado = c1.doFinal(buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
            decriptado = null;
        }

        // Keeps null for a failed decryption rather than building a String.
        return decriptado == null ? null : new String(decriptado);
    }
}

/*
 * Substituto (stub) simples do serviço de login da escola, que não pode ser obtido aqui. Um socket
 * em loopback: lê um bloco RSA, decifra com a chave privada do seu par (RSA/ECB/NoPadding, como
 * comunicacao.EncriptarRSA cifra) e responde o byte 1 quando o texto é o "login senha" do docente
 * de stubs/dados.json, senão 0. O ServidorWeb serve a chave pública.
 */
package servidor;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class ServidorLogin {
    private static final int TAMANHO_BLOCO = 128;
    private final KeyPair chaves;
    private final String loginSenha;
    private final ServerSocket servidor;

    public ServidorLogin(int porta, String loginSenha) throws Exception {
        KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
        gerador.initialize(TAMANHO_BLOCO * 8);
        chaves = gerador.generateKeyPair();
        this.loginSenha = loginSenha;
        servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
        Thread atendente = new Thread(this::atender, "ServidorLogin");
        atendente.setDaemon(true);
        atendente.start();
    }

    public PublicKey chavePublica() {
        return chaves.getPublic();
    }

    public void parar() {
        try {
            servidor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void atender() {
        while (!servidor.isClosed()) {
            try (Socket cliente = servidor.accept()) {
                InputStream entrada = cliente.getInputStream();
                byte[] bloco = entrada.readNBytes(TAMANHO_BLOCO);
                cliente.getOutputStream().write(valido(bloco) ? 1 : 0);
            } catch (IOException e) {
                // socket fechado por parar(), ou cliente que desistiu
            }
        }
    }

    private boolean valido(byte[] bloco) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, chaves.getPrivate());
            byte[] texto = cipher.doFinal(bloco);
            int inicio = 0;
            while (inicio < texto.length && texto[inicio] == 0) inicio++;
            return new String(texto, inicio, texto.length - inicio, StandardCharsets.UTF_8).equals(loginSenha);
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Stand-in for the update server (the host that publishes seven/update_sevenperso.json), which
 * can't be had here: a small HTTP server on this machine (loopback, a free port) serving the files
 * of a folder by their path, 404 for a missing one. The runs point the app's request at it.
 */
package com.zenvarix.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServeurFichiers {

    private final HttpServer mServeur;

    public ServeurFichiers(final File pRacine) throws IOException {
        mServeur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServeur.createContext("/", pEchange -> {
            File lFichier = new File(pRacine, pEchange.getRequestURI().getPath());
            byte[] lContenu = lFichier.isFile() ? Files.readAllBytes(lFichier.toPath()) : new byte[0];
            pEchange.sendResponseHeaders(lFichier.isFile() ? 200 : 404, lContenu.length == 0 ? -1 : lContenu.length);
            try (OutputStream lSortie = pEchange.getResponseBody()) {
                lSortie.write(lContenu);
            }
        });
        mServeur.start();
    }

    /** Address of this server, e.g. http://127.0.0.1:40123 */
    public String getAdresse() {
        return "http://" + mServeur.getAddress().getAddress().getHostAddress() + ":" + mServeur.getAddress().getPort();
    }

    public void arrete() {
        mServeur.stop(0);
    }
}

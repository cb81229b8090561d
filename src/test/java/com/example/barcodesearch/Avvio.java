package com.example.barcodesearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.SearchServer;

// Avvio dell'app sotto Robolectric, che qui le fa da host, con il sostituto di search.php:
// mvn -q test -Dtest=Avvio -Dsearch="Coca-Cola"   oppure   -Dscan=CODICE (-Dscan= annulla)
@RunWith(RobolectricTestRunner.class)
public class Avvio {

    /**
     * Shared by every launch, so the server starts once per JVM and is never stopped.
     */
    static HttpServer server;

    // Avvia MainActivity puntata al server sostitutivo (o a -Dserver=URL)
    static MainActivity launch() throws Exception {
        if (server == null) {
            // Port 0 lets the OS pick a free port; the URL below reads the real one back.
            server = SearchServer.start(0);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup(), so only requests made from here on use this URL; -Dserver overrides
        // the local server.
        activity.serverUrl = System.getProperty("server",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/USA_companies/search.php");
        return activity;
    }

    // Scrive il testo, tocca Cerca e attende la risposta
    static String search(MainActivity activity, String text) throws Exception {
        activity.searchField.setText(text);
        activity.searchButton.performClick();
        return answer(activity);
    }

    // Tocca Scansiona e fa la parte della fotocamera: il codice, o annulla se vuoto
    static String scan(MainActivity activity, String code) throws Exception {
        activity.scanButton.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "UPC_A");
        // An empty code answers RESULT_CANCELED; the extras are sent anyway. This fails if the
        // click did not start an activity for result.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                code.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return answer(activity);
    }

    // Volley risponde dal looper principale: lo fa girare finché resultView cambia
    static String answer(MainActivity activity) throws InterruptedException {
        // Gives up after 200 rounds of 50 ms, about 10 s, and then returns whatever text is there,
        // possibly empty.
        for (int i = 0; i < 200 && activity.resultView.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.resultView.getText().toString();
    }

    @Test
    public void run() throws Exception {
        String code = System.getProperty("scan");
        MainActivity activity = launch();
        // -Dscan wins over -Dsearch; an empty -Dscan= means a cancelled scan.
        System.out.println(code != null ? scan(activity, code) : search(activity, System.getProperty("search", "")));
    }
}

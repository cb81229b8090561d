/*
 * Drives MainActivity under Robolectric against the local search server that Avvio.launch starts,
 * either typing into the search field or acting as the camera's result, and compares the exact
 * text left in resultView. The cases covered are empty input, exact match, suggestions, unknown
 * name, digits typed as a barcode, an unreachable server, a scanned code and a cancelled scan.
 */
package com.example.barcodesearch;

import static com.example.barcodesearch.Avvio.launch;
import static com.example.barcodesearch.Avvio.scan;
import static com.example.barcodesearch.Avvio.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void emptyFieldAsksForInput() throws Exception {
        assertEquals("Inserisci un nome o un codice a barre.", search(launch(), "  "));
    }

    @Test
    public void exactNameShowsCompanyAndCategory() throws Exception {
        MainActivity activity = launch();
        assertEquals("✅ Azienda U.S.A. \"Coca-Cola\" è presente nel database.\nCategoria: Bevande",
                search(activity, "coca-cola"));
        // Una seconda ricerca non avvia altri thread di Volley
        long threads = volleyThreads();
        // Avvio.answer stops waiting as soon as resultView holds any text, so it is cleared here;
        // otherwise the second search would return the first answer at once, before its own
        // request had started any threads.
        activity.resultView.setText("");
        search(activity, "coca-cola");
        assertEquals(threads, volleyThreads());
    }

    /**
     * Counts the live Volley dispatcher threads, so comparing the count before and after a second
     * search shows that no new dispatchers were started.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void partialNameShowsSuggestions() throws Exception {
        // "Col" equals no name but is contained in both, so suggestions are listed instead, each
        // bullet ending with a newline, including the last.
        assertEquals("⚠️ Nessuna corrispondenza esatta.\nForse intendevi:\n• Coca-Cola\n• Colgate-Palmolive\n",
                search(launch(), "Col"));
    }

    @Test
    public void unknownNameIsNotFound() throws Exception {
        assertEquals("❌ Azienda non trovata nel database.", search(launch(), "Volkswagen"));
    }

    @Test
    public void typedDigitsAreSentAsBarcode() throws Exception {
        assertEquals("✅ Azienda U.S.A. \"Hershey's\" è presente nel database.\nCategoria: Dolciumi",
                search(launch(), "034000002405"));
    }

    @Test
    public void unreachableServerShowsConnectionError() throws Exception {
        MainActivity activity = launch();
        // Port 0 reserves a free port, and closing the socket at the end of the block leaves that
        // port with no listener, so the request fails and the activity shows its connection error.
        try (ServerSocket closed = new ServerSocket(0)) {
            activity.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/USA_companies/search.php";
        }
        assertEquals("Errore di connessione", search(activity, "Mars"));
    }

    @Test
    public void scannedCodeIsSearched() throws Exception {
        MainActivity activity = launch();
        assertEquals("✅ Azienda U.S.A. \"Kraft\" è presente nel database.\nCategoria: Alimentari",
                scan(activity, "021000658831"));
        // The intent fired by the Scan button must open the barcode library's capture activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.getComponent().getClassName());
    }

    @Test
    public void cancelledScanSaysSo() throws Exception {
        // An empty code makes Avvio.scan answer with RESULT_CANCELED instead of a result.
        assertEquals("❌ Scansione annullata.", scan(launch(), ""));
    }
}

/*
 * Turns a typed company name, or a scanned barcode, into a POST to one search endpoint and shows
 * the outcome in a single text view. Both inputs end in searchCompany: the search button passes
 * the trimmed field text, and the scan button starts the scanner, whose result comes back through
 * onActivityResult. searchCompany queues a Volley request on the shared queue. The response
 * callback sorts the JSON reply by its "status" value into a found, suggestions, not-found or
 * unknown message.
 */
package com.example.barcodesearch;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    EditText searchField;
    Button searchButton, scanButton;
    TextView resultView;
    /**
     * Created in onCreate and stopped in onDestroy, so it exists only while the activity lives.
     */
    RequestQueue queue;

    // URL esatto al tuo file PHP
    String serverUrl = "https://companies.example/USA_companies/search.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_main);

        searchField = findViewById(R.id.searchField);
        searchButton = findViewById(R.id.searchButton);
        scanButton = findViewById(R.id.scanButton);
        resultView = findViewById(R.id.resultView);
        // Una sola coda di richieste per tutte le ricerche
        queue = Volley.newRequestQueue(this);

        // Bottone per cercare manualmente un'azienda
        searchButton.setOnClickListener(v -> {
            // Trimming means input made only of spaces becomes empty and gets the prompt, not a
            // request.
            String query = searchField.getText().toString().trim();
            searchCompany(query);
        });

        // Bottone per scansionare un codice a barre
        scanButton.setOnClickListener(v -> {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
            integrator.setPrompt("Scansiona un codice a barre");
            // The scanner result does not come back here; it arrives later in onActivityResult.
            integrator.initiateScan();
        });
    }

    // Ferma i thread della coda quando l'activity viene distrutta
    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    // Gestisce il risultato della scansione del barcode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This returns null for results that are not the scanner's, and those go to the
        // superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the user backed out of the scanner without a code.
            if (result.getContents() != null) {
                searchCompany(result.getContents()); // Passa il barcode al metodo searchCompany
            } else {
                resultView.setText("❌ Scansione annullata.");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Metodo che gestisce la ricerca per nome o barcode
    private void searchCompany(String query) {
        // An empty query never reaches the server.
        if (query.isEmpty()) {
            resultView.setText("Inserisci un nome o un codice a barre.");
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without "status" throws here and ends in the catch below.
                        String status = json.getString("status");

                        if (status.equals("exact")) {
                            JSONArray data = json.getJSONArray("data");
                            // Only the first match in "data" is shown, even if the server sends
                            // several.
                            if (data.length() > 0) {
                                JSONObject company = data.getJSONObject(0);
                                String name = company.getString("company_name");
                                String kind = company.getString("company_kind");
                                resultView.setText("✅ Azienda U.S.A. \"" + name + "\" è presente nel database.\nCategoria: " + kind);
                            } else {
                                resultView.setText("⚠️ Nessuna azienda trovata.");
                            }

                        } else if (status.equals("suggestions")) {
                            JSONArray suggestions = json.getJSONArray("suggestions");
                            StringBuilder text = new StringBuilder("⚠️ Nessuna corrispondenza esatta.\nForse intendevi:\n");
                            // Each suggestion goes on its own bulleted line, after the two header
                            // lines.
                            for (int i = 0; i < suggestions.length(); i++) {
                                text.append("• ").append(suggestions.getString(i)).append("\n");
                            }
                            resultView.setText(text.toString());

                        } else if (status.equals("not_found")) {
                            resultView.setText("❌ Azienda non trovata nel database.");
                        } else {
                            resultView.setText("⚠️ Risposta sconosciuta.");
                        }

                    } catch (Exception e) {
                        // Malformed JSON and missing keys both land here, as well as
                        // connection-free parse failures.
                        resultView.setText("Errore nell'elaborazione della risposta.");
                        e.printStackTrace();
                    }

                }, error -> resultView.setText("Errore di connessione")) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Controlla se il valore è numerico → barcode, altrimenti nome aziendale
                if (query.matches("\\d+")) {
                    params.put("barcode", query);
                } else {
                    params.put("companyName", query);
                }
                return params;
            }
        };

        // The request runs in the background, and the listeners above update resultView when it
        // finishes.
        queue.add(stringRequest);
    }
}

// Sostituto del server remoto USA_companies/search.php, che qui non si può avere:
// cerca per nome o per codice a barre (prefisso GS1) in stubs/companies.csv e
// risponde in JSON come lo legge MainActivity. Da solo: java stubs/server/SearchServer.java [porta]
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {

    // Avvia il server sulla porta data (0 = una libera) di questa macchina
    public static HttpServer start(int port) throws IOException {
        List<String[]> companies = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "companies.csv"))) {
            companies.add(line.split(";"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/USA_companies/search.php", exchange -> {
            Map<String, String> params = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            byte[] answer = search(companies, params).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    // Corrispondenza esatta, suggerimenti o non trovata
    static String search(List<String[]> companies, Map<String, String> params) {
        String barcode = params.get("barcode");
        String name = params.getOrDefault("companyName", "").toLowerCase();
        List<String> suggestions = new ArrayList<>();
        for (String[] company : companies) {
            if (barcode != null ? barcode.startsWith(company[2]) : company[0].equalsIgnoreCase(name)) {
                return "{\"status\":\"exact\",\"data\":[{\"company_name\":" + quote(company[0])
                        + ",\"company_kind\":" + quote(company[1]) + "}]}";
            }
            if (barcode == null && !name.isEmpty() && company[0].toLowerCase().contains(name)) {
                suggestions.add(quote(company[0]));
            }
        }
        if (suggestions.isEmpty()) {
            return "{\"status\":\"not_found\"}";
        }
        return "{\"status\":\"suggestions\",\"suggestions\":[" + String.join(",", suggestions) + "]}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("search.php su http://127.0.0.1:" + server.getAddress().getPort() + "/USA_companies/search.php");
    }
}

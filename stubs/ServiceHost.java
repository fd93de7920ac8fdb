// Stand-in for the service host www.service-host.example:8443, which can't be had here.
// An HTTPS server on 127.0.0.1:8443 with a self-signed certificate (stubs/service-host.p12)
// that takes the app's device registrations and photo uploads.
// Start it from the project's root: java stubs/ServiceHost.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ServiceHost {
	static final String[] FIELDS = { "DeviceID", "Platform", "OSVersion", "DeviceName", "PhoneNumber", "Locale" };
	static final Map<String, Map<String, Map<String, String>>> accounts = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/service-host.p12"), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/Accounts.asmx/UpdateDevice", handler(ServiceHost::updateDevice));
		server.createContext("/Upload", handler(ServiceHost::upload));
		server.start();
		System.out.println("ServiceHost: listening on https://127.0.0.1:8443");
	}

	interface Action {
		String answer(Map<String, String> form) throws Exception;
	}

	static HttpHandler handler(Action action) {
		return exchange -> {
			String answer;
			try {
				answer = action.answer(form(exchange));
			} catch (Exception ex) {
				answer = "error: " + ex;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		};
	}

	static Map<String, String> form(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static String updateDevice(Map<String, String> form) throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(form.getOrDefault("deviceXml", "").getBytes(StandardCharsets.UTF_8)));
		String account = text(xml, "AccountID");
		Map<String, String> device = new HashMap<>();
		for (String field : FIELDS)
			device.put(field, text(xml, field));
		if (account.isEmpty() || device.get("DeviceID").isEmpty())
			return "error: AccountID and DeviceID are required";
		accounts.computeIfAbsent(account, id -> new ConcurrentHashMap<>()).put(device.get("DeviceID"), device);
		System.out.println("ServiceHost: account " + account + " device " + device);
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string>updated</string>";
	}

	static String text(Document xml, String tag) {
		NodeList nodes = xml.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	static String upload(Map<String, String> form) throws Exception {
		int width = Integer.parseInt(form.getOrDefault("scrnWidth", ""));
		byte[] image = form.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
		if (image.length == 0)
			return "error: no file";
		Path saved = Path.of("target", "upload-" + width + ".jpg");
		Files.createDirectories(saved.getParent());
		Files.write(saved, image);
		System.out.println("ServiceHost: upload " + saved + " " + image.length + " bytes, scrnWidth " + width);
		return "saved " + saved.getFileName();
	}
}

/*
 * Stand-in for the app's content server (its AppDataAccessService SOAP service and the file tree
 * beside it), which can't be had here. It runs on this machine and serves the data folder it is
 * given:
 * - POST, SOAP 1.1 GetAppsData1 (namespace GetAppsData): lists the folder
 *   <data>/<PackageId>/<TokenId>/<FolderName>. CallActionName "Url" answers each file's URL on
 *   this server, "Name"/"name" each file's name; a folder that isn't there answers the single
 *   string "Invalid Arguments !".
 * - GET /admin/apps/<path>: the file <data>/<path> with its Content-Length, 404 when missing.
 * The app reaches it through AppConstants.serverAddress. From a shell:
 *   java stubs/java/contentserver/ContentServer.java <data folder> [port]
 * (no port or 0: a free port) prints the address to give that setting.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

public class ContentServer {

	static final String FILES = "/admin/apps/";
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	final File data;
	final HttpServer http;

	public ContentServer(File data, int port) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** host:port of this server, the value for AppConstants.serverAddress. */
	public String address() {
		return http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				soap(exchange);
			} else {
				file(exchange);
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(data, path.startsWith(FILES) ? path.substring(FILES.length()) : "");
		if (!path.startsWith(FILES) || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		Files.copy(file.toPath(), exchange.getResponseBody());
	}

	void soap(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
		StringBuilder body = new StringBuilder();
		int status = 200;
		if (request.getElementsByTagNameNS("GetAppsData", "GetAppsData1").getLength() == 0) {
			status = 500;
			body.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method</faultstring></soap:Fault>");
		} else {
			body.append("<GetAppsData1Response xmlns=\"GetAppsData\"><GetAppsData1Result>");
			for (String entry : list(request)) {
				body.append("<string>").append(escape(entry)).append("</string>");
			}
			body.append("</GetAppsData1Result></GetAppsData1Response>");
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
	}

	/** The answer of GetAppsData1: the folder's file URLs or names, sorted by name. */
	String[] list(Document request) {
		String[] segments = {param(request, "PackageId"), param(request, "TokenId"), param(request, "FolderName")};
		String action = param(request, "CallActionName");
		File folder = new File(new File(new File(data, segments[0]), segments[1]), segments[2]);
		boolean named = !segments[0].isEmpty() && !segments[1].isEmpty() && !segments[2].isEmpty();
		File[] files = named ? folder.listFiles(File::isFile) : null;
		if (files == null || !(action.equals("Url") || action.equalsIgnoreCase("Name"))) {
			return new String[] {"Invalid Arguments !"};
		}
		String[] entries = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			entries[i] = files[i].getName();
		}
		Arrays.sort(entries);
		if (action.equals("Url")) {
			for (int i = 0; i < entries.length; i++) {
				entries[i] = "http://" + address() + FILES + String.join("/", segments) + "/" + entries[i];
			}
		}
		return entries;
	}

	static String param(Document request, String name) {
		NodeList nodes = request.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + server.data.getAbsolutePath() + " at " + server.address());
	}
}

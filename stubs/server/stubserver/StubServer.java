/*
 * Stand-in for the outside servers that the game and its SDKs name, which can't be had here: the
 * analytics gateway (gw. and dev.metrics-service.example), its rates and ip pages
 * (work.metrics-service.example), the purchase server (purchases.example) and the content server
 * for the engine's downloads (any other host). The product's URLs stay as they are: the JVM reaches
 * this one server through its http.proxyHost and http.proxyPort settings.
 *
 * On its own: java -cp target/test-classes stubserver.StubServer PORT CONTENT_FOLDER
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubServer
{
	public static final File RATES = new File("stubs/server/rates.txt");

	/** One request as the server saw it. */
	public static final class Request
	{
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Request(String host, String path, Map<String, String> params, String body)
		{
			this.host = host;
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public boolean isGateway()
		{
			return host.endsWith(".metrics-service.example") && path.equals("/gw");
		}
	}

	private final HttpServer m_server;
	private final Map<String, BigDecimal> m_rates = new HashMap<String, BigDecimal>();
	private final File m_content;
	private final String m_accountId = UUID.randomUUID().toString().replace("-", "");
	private final List<Request> m_requests = new ArrayList<Request>();
	private volatile int m_gatewayStatus = 200;

	public StubServer(int port, File rates, File content) throws IOException
	{
		for (String line : Files.readAllLines(rates.toPath())) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && !fields[0].startsWith("#"))
				m_rates.put(fields[0], new BigDecimal(fields[1]));
		}
		m_content = content;
		m_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.start();
	}

	/** Points the JVM's HTTP connections at this server. */
	public void useAsProxy()
	{
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(m_server.getAddress().getPort()));
	}

	/** The status that the gateway answers from now on. */
	public void setGatewayStatus(int status)
	{
		m_gatewayStatus = status;
	}

	public synchronized List<Request> requests()
	{
		return new ArrayList<Request>(m_requests);
	}

	/** Waits up to ten seconds for a request that matches, and returns it, or null. */
	public synchronized Request await(Predicate<Request> match) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		for (long left = 10000; left > 0; left = end - System.currentTimeMillis()) {
			for (Request request : m_requests) {
				if (match.test(request))
					return request;
			}
			wait(left);
		}
		return null;
	}

	public void stop()
	{
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() == null ? "localhost" : uri.getHost();
		String path = uri.getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Request request = new Request(host, path, query(uri.getRawQuery()), body);
		synchronized (this) {
			m_requests.add(request);
			notifyAll();
		}
		System.out.println("stub server: " + exchange.getRequestMethod() + " " + host + path + " " + request.params
				+ (body.isEmpty() ? "" : " body " + body.length() + " bytes"));

		if (request.isGateway()) {
			answer(exchange, m_gatewayStatus, "");
		} else if (host.equals("work.metrics-service.example") && path.equals("/rates.php")) {
			BigDecimal from = m_rates.get(request.params.get("from"));
			BigDecimal to = m_rates.get(request.params.get("to"));
			if (from == null || to == null)
				answer(exchange, 404, "unknown currency");
			else
				answer(exchange, 200, from.divide(to, MathContext.DECIMAL64).stripTrailingZeros().toPlainString());
		} else if (host.equals("work.metrics-service.example") && path.equals("/ip.php")) {
			answer(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
		} else if (host.equals("purchases.example") && path.equals("/purchasetrack/getAID.php")) {
			answer(exchange, 200, m_accountId);
		} else if (host.equals("purchases.example") && exchange.getRequestMethod().equals("POST")) {
			answer(exchange, 200, "OK");
		} else {
			File file = new File(m_content, path);
			if (file.isFile())
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				answer(exchange, 404, "not found");
		}
	}

	private static Map<String, String> query(String rawQuery)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException
	{
		answer(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, byte[] data) throws IOException
	{
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException
	{
		new StubServer(Integer.parseInt(args[0]), RATES, new File(args[1]));
		System.out.println("stub server on port " + args[0] + ", content from " + args[1]);
	}
}

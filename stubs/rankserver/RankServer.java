/*
 * Stand-in for the game's rank server, which can't be had here. It listens on 127.0.0.1 only and
 * keeps, in memory, the players it registers and the best score of each on each product's board:
 *   POST /QuickRegister.jsp        -> "uid\npassword\n" for a new player
 *   POST /top.jsp uid=&pid=&score= -> keeps score >= 0 (the best counts; -1 only asks), answers
 *                                     "place\nscore\nname#score#...\n" (best ten; "#" when empty)
 * setErrorStatus makes every answer that HTTP status until it is set back to 200.
 * Run: java -cp target/classes rankserver.RankServer PORT
 */
package rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer {
	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Map<String, Integer>> boards = new HashMap<String, Map<String, Integer>>();
	private final SecureRandom random = new SecureRandom();
	private volatile int errorStatus = 200;

	public RankServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setErrorStatus(int status) {
		errorStatus = status;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String answer = null;
		int status = errorStatus;
		if (status == 200) {
			if (path.equals("/QuickRegister.jsp")) answer = register();
			else if (path.equals("/top.jsp")) answer = top(form(body));
			else status = 404;
		}
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String register() {
		String uid = String.valueOf(1001 + passwords.size());
		String password = Integer.toString(100000 + random.nextInt(900000));
		passwords.put(uid, password);
		return uid + "\n" + password + "\n";
	}

	private synchronized String top(Map<String, String> form) {
		String uid = form.get("uid");
		Map<String, Integer> board = boards.get(form.get("pid"));
		if (board == null) {
			board = new HashMap<String, Integer>();
			boards.put(form.get("pid"), board);
		}
		int score = Integer.parseInt(form.get("score"));
		Integer kept = board.get(uid);
		if (passwords.containsKey(uid) && score >= 0 && (kept == null || score > kept)) board.put(uid, score);
		List<Map.Entry<String, Integer>> order = new ArrayList<Map.Entry<String, Integer>>(board.entrySet());
		order.sort((a, b) -> a.getValue().equals(b.getValue())
				? Integer.compare(Integer.parseInt(a.getKey()), Integer.parseInt(b.getKey()))
				: b.getValue() - a.getValue());
		int place = 0;
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < order.size(); i++) {
			if (order.get(i).getKey().equals(uid)) place = i + 1;
			if (i < 10) rows.append(order.get(i).getKey()).append('#').append(order.get(i).getValue()).append('#');
		}
		Integer own = board.get(uid);
		return place + "\n" + (own == null ? 0 : own) + "\n" + (rows.length() == 0 ? "#" : rows) + "\n";
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		RankServer server = new RankServer(Integer.parseInt(args[0]));
		System.out.println("rank server on 127.0.0.1:" + server.getPort());
	}
}

// Stand-in for the publisher's order server behind s_url, b_url and the pay notify url
// (debug_callback_url), on this machine. It keeps which orders are paid and which are delivered:
//   /pay/notify    orderId            the pay platform says the order is paid
//   /order/deliver appId, qd, orderId the game delivered the order
//   /order/budan   appId, qd, ids     answers the ids among them that are paid and not delivered
package com.vellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OrderServer {
	public final Map<String, Map<String, String>> deliveries = new ConcurrentHashMap<>();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	// listens on the host and port of one of the config's urls (this machine)
	public static OrderServer start(String url) throws IOException {
		return new OrderServer(URI.create(url));
	}

	private OrderServer(URI uri) throws IOException {
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		handle("/pay/notify", form -> {
			paid.add(form.get("orderId"));
			return "success";
		});
		handle("/order/deliver", form -> {
			deliveries.put(form.get("orderId"), form);
			return "success";
		});
		handle("/order/budan", form -> {
			List<String> ids = new ArrayList<>();
			for (String id : form.get("ids").split(",")) {
				if (paid.contains(id) && !deliveries.containsKey(id)) {
					ids.add(id);
				}
			}
			return String.join(",", ids);
		});
		server.start();
	}

	interface FormHandler {
		String answer(Map<String, String> form);
	}

	private void handle(String path, FormHandler handler) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = new HashMap<>();
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				for (String pair : (body.hasNext() ? body.next() : "").split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) {
						form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
					}
				}
				exchange.sendResponseHeaders(200, 0);
				OutputStream out = exchange.getResponseBody();
				out.write(handler.answer(form).getBytes("UTF-8"));
				out.close();
			}
		});
	}

	public void stop() {
		server.stop(0);
	}
}

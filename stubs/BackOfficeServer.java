/*
 * Each POST body is split into decoded form fields, and handle picks the reply by URI path.
 * Replies other than the apk bytes, a 404 or a 500 are built by xml as a Data document. That
 * document holds a Master element with ReturnCode, ReturnMessage and any extra fields, then one
 * Detail element per row. An exception from a handler becomes a 500 whose body is the exception's
 * text, and the exchange is closed after every request. A row shorter than the header line is
 * padded with empty strings, so those fields are left out of the reply.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the back-office server that the tablets talk to (not the real server): it answers
 * the app's POSTs on 127.0.0.1 from the plain text files of a data folder, read anew on every
 * request. Files (tab-separated, first line = column names):
 * accounts.tsv (account, password, CompanyNo, ButtonAlign, VersionInfo), companies.tsv (account,
 * CompanyID, CompanyNM, DateFormat), tables/&lt;Table&gt;.tsv per downloadable table (its rows are
 * served filtered by the request's CompanyID, ScanDate and UserNO where the file has that column),
 * apkinfo.tsv (Key, Value: Version, WillDataBeDelete, ResetSetting, H&lt;version&gt;, U&lt;version&gt;) and
 * the apk file itself (FileSize = its length).
 * Paths: /verifyUser, /apkInfo, /apkFile, /download, /downloadFinish.
 * Run: java stubs/BackOfficeServer.java PORT DATADIR (e.g. 18080 stubs/data).
 */
public class BackOfficeServer {

	private final File dir;

	private BackOfficeServer(File dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("back-office stand-in on 127.0.0.1:" + args[0] + ", data " + args[1]);
	}

	/** Starts serving; the caller stops it with stop(0). */
	public static HttpServer start(int port, File dataDir) throws IOException {
		final BackOfficeServer s = new BackOfficeServer(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				s.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				s.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			ex.close();
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> req = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = ex.getRequestURI().getPath();
		System.out.println(path + " " + req.get("accountNo") + " " + req.get("companyID") + " " + req.get("tableName"));
		switch (path) {
			case "/verifyUser": verifyUser(ex, req); break;
			case "/apkInfo": apkInfo(ex, req); break;
			case "/apkFile":
				File apk = apk(req);
				if (apk == null) {
					xml(ex, "0401", "無此安裝檔", null, null);
				} else {
					send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
				}
				break;
			case "/download": download(ex, req); break;
			case "/downloadFinish":
				xml(ex, "0000", "公司 " + req.get("companyID") + " " + req.get("lineDate") + " 資料下載完成", null, null);
				break;
			default: send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void verifyUser(HttpExchange ex, Map<String, String> req) throws IOException {
		Map<String, String> account = null;
		for (Map<String, String> row : rows("accounts.tsv")) {
			if (row.get("account").equals(req.get("accountNo")) && row.get("password").equals(req.get("password"))) {
				account = row;
			}
		}
		if (account == null) {
			xml(ex, "0101", "帳號或密碼錯誤", null, null);
			return;
		}
		Map<String, String> master = new LinkedHashMap<String, String>(account);
		master.remove("account");
		master.remove("password");
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows("companies.tsv")) {
			if (row.remove("account").equals(req.get("accountNo"))) {
				details.add(row);
			}
		}
		xml(ex, "0000", "登入成功", master, details);
	}

	private void apkInfo(HttpExchange ex, Map<String, String> req) throws IOException {
		File apk = apk(req);
		if (apk == null) {
			xml(ex, "0401", "無此安裝檔", null, null);
			return;
		}
		Map<String, String> master = new LinkedHashMap<String, String>();
		for (Map<String, String> row : rows("apkinfo.tsv")) {
			master.put(row.get("Key"), row.get("Value"));
		}
		master.put("FileSize", String.valueOf(apk.length()));
		xml(ex, "0000", "", master, null);
	}

	private File apk(Map<String, String> req) {
		String name = req.get("apkFileName");
		File f = name == null ? null : new File(dir, new File(name).getName());
		return f != null && f.isFile() && name.endsWith(".apk") ? f : null;
	}

	private void download(HttpExchange ex, Map<String, String> req) throws IOException {
		String table = String.valueOf(req.get("tableName"));
		File f = new File(dir, "tables/" + new File(table).getName() + ".tsv");
		if (!f.isFile()) {
			xml(ex, "0201", "無此資料表 " + table, null, null);
			return;
		}
		boolean known = false;
		for (Map<String, String> row : rows("companies.tsv")) {
			known |= row.get("account").equals(req.get("accountNo")) && row.get("CompanyID").equals(req.get("companyID"));
		}
		if (!known) {
			xml(ex, "0202", "帳號無此公司 " + req.get("companyID"), null, null);
			return;
		}
		Map<String, String> filter = new HashMap<String, String>();
		filter.put("CompanyID", req.get("companyID"));
		filter.put("ScanDate", req.get("lineDate"));
		filter.put("UserNO", req.get("accountNo"));
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows("tables/" + f.getName())) {
			boolean ok = true;
			for (Map.Entry<String, String> e : filter.entrySet()) {
				ok &= !row.containsKey(e.getKey()) || row.get(e.getKey()).equals(e.getValue());
			}
			if (ok) {
				details.add(row);
			}
		}
		xml(ex, "0000", table + " " + details.size() + " 筆", null, details);
	}

	private List<Map<String, String>> rows(String file) throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** Writes the answer; an empty value leaves its element out (the app then reads null). */
	private void xml(HttpExchange ex, String code, String message, Map<String, String> master,
			List<Map<String, String>> details) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Master>");
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("ReturnCode", code);
		m.put("ReturnMessage", message);
		if (master != null) {
			m.putAll(master);
		}
		elements(sb, m);
		sb.append("</Master>");
		if (details != null) {
			for (Map<String, String> d : details) {
				elements(sb.append("<Detail>"), d).append("</Detail>");
			}
		}
		sb.append("</Data>");
		send(ex, 200, "text/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static StringBuilder elements(StringBuilder sb, Map<String, String> m) {
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (!e.getValue().isEmpty()) {
				String v = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
			}
		}
		return sb;
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}

/*
 * Stand-in for the app's web servers (feeds.example, www.feeds.example, www.appmaker.example,
 * www.app-server.example, www.push-server.example): an HTTPS server on 127.0.0.1:443 answering the
 * news and club RSS, the other-feeds list, the apps list, images and the push token calls, all
 * computed from the files in the folder of system property stub.data and the request.
 * Data (tab-separated, UTF-8): items.tsv "feedIndex lang yyyy-MM-dd HH:mm image title description"
 * (an empty date leaves the item without its pubDate),
 * feeds.tsv "key title" (the other-feeds list; a numeric key is a feedIndex, any other a club's q
 * value whose title names it in items), apps.tsv "title type icon description", img/*.png.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FeedServer
{
	private static final String APPS = "/android/apps/europe_football_feeds/";
	private static final String NEWS_URL = "https://feeds.example" + APPS + "get_news_feed.php";
	private static final String CLUB_URL = "https://www.feeds.example" + APPS + "get_club_feed.php";
	private static final DateTimeFormatter PUB_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
	private static HttpsServer server;

	public static synchronized void start()
	{
		if (server != null)
			return;
		try
		{
			String pass = System.getProperty("stub.keystorePassword", "stubpass");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12")))
			{
				ks.load(in, pass.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", FeedServer::handle);
			// Started from a daemon thread, so the server's own threads are daemons and never keep a
			// finished JVM alive.
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The tokens registered and not unregistered so far. */
	public static Set<String> registeredTokens()
	{
		return new HashSet<>(TOKENS);
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String lang = q.getOrDefault("newsLanguage", "en");
		byte[] body = null;
		String type = "text/xml; charset=UTF-8";
		int code = 200;
		switch (path)
		{
			case APPS + "get_news_feed.php":
				String index = q.get("feedIndex");
				body = rss("Feed " + index, items(it -> it[0].equals(index), lang));
				break;
			case APPS + "get_club_feed.php":
				String club = club(q.get("q"));
				body = rss("Club " + q.get("q"), items(it -> club != null && (it[4] + " " + it[5]).contains(club), lang));
				break;
			case APPS + "get_other_feeds.php":
				body = otherFeeds();
				break;
			case APPS + "get_other_apps.php":
				body = apps();
				break;
			case "/android/register_token.php":
			case "/android/unregister_token.php":
				String token = params(new String(ex.getRequestBody().readAllBytes(), UTF_8)).get("token");
				if (token == null || token.isEmpty())
					code = 400;
				else if (path.startsWith("/android/register"))
					TOKENS.add(token);
				else
					TOKENS.remove(token);
				break;
			default:
				Path img = path.matches("/images/\\w+\\.png") ? data("img").resolve(path.substring(8)) : null;
				if (img != null && Files.exists(img))
				{
					body = Files.readAllBytes(img);
					type = "image/png";
				}
				else
					code = 404;
		}
		if (body != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		ex.close();
	}

	/** Decodes a query string or form body; a repeated name keeps its last value. */
	private static Map<String, String> params(String raw)
	{
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	private static Path data(String name)
	{
		return Paths.get(System.getProperty("stub.data", "stubs/feedserver/data"), name);
	}

	private static List<String[]> rows(String file) throws IOException
	{
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data(file), UTF_8))
			if (!line.isEmpty())
				rows.add(line.split("\t"));
		return rows;
	}

	/** The items matching in that language, or in English when that language has none. */
	private static List<String[]> items(Predicate<String[]> match, String lang) throws IOException
	{
		List<String[]> all = rows("items.tsv"), found = new ArrayList<>();
		for (String l : new String[] { lang, "en" })
		{
			for (String[] it : all)
				if (it[1].equals(l) && match.test(it))
					found.add(it);
			if (!found.isEmpty())
				break;
		}
		return found;
	}

	/** The club name feeds.tsv gives the q value, null when none. */
	private static String club(String q) throws IOException
	{
		for (String[] f : rows("feeds.tsv"))
			if (!f[0].matches("\\d+") && f[0].equalsIgnoreCase(q))
				return f[1];
		return null;
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] xml(StringBuilder sb)
	{
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb).getBytes(UTF_8);
	}

	private static byte[] rss(String title, List<String[]> items)
	{
		StringBuilder sb = new StringBuilder("<rss version=\"2.0\"><channel><title>").append(esc(title))
				.append("</title><link>https://feeds.example/</link><description>Europe football news</description>\n");
		for (String[] it : items)
		{
			sb.append("<item><title>").append(esc(it[4])).append("</title><link>https://feeds.example/news/")
					.append(Integer.toHexString(it[4].hashCode())).append(".html</link><description>").append(esc(it[5])).append("</description>");
			if (!it[2].isEmpty())
				sb.append("<pubDate>").append(LocalDateTime.parse(it[2].replace(' ', 'T')).atOffset(ZoneOffset.UTC).format(PUB_DATE)).append("</pubDate>");
			sb.append("<enclosure url=\"https://feeds.example/images/").append(it[3]).append(".png\" type=\"image/png\"/></item>\n");
		}
		return xml(sb.append("</channel></rss>\n"));
	}

	/** Each feeds.tsv row with a %@ link back to this server and the languages its items have. */
	private static byte[] otherFeeds() throws IOException
	{
		StringBuilder sb = new StringBuilder("<feedlist>\n");
		List<String[]> all = rows("items.tsv");
		for (String[] f : rows("feeds.tsv"))
		{
			boolean news = f[0].matches("\\d+");
			Set<String> langs = new TreeSet<>();
			for (String[] it : all)
				if (news ? it[0].equals(f[0]) : (it[4] + " " + it[5]).contains(f[1]))
					langs.add(it[1]);
			sb.append("<feeds><title>").append(esc(f[1])).append("</title><link>").append(news ? NEWS_URL + "?feedIndex=" : CLUB_URL + "?q=")
					.append(f[0]).append("&amp;newsLanguage=%@</link><acceptedLangs>").append(String.join(",", langs)).append("</acceptedLangs></feeds>\n");
		}
		return xml(sb.append("</feedlist>\n"));
	}

	private static byte[] apps() throws IOException
	{
		StringBuilder sb = new StringBuilder("<apps>\n");
		for (String[] a : rows("apps.tsv"))
			sb.append("<app><title>").append(esc(a[0])).append("</title><type>").append(esc(a[1]))
					.append("</type><url>https://www.appmaker.example/apps/").append(a[0].replace(" ", "").toLowerCase(Locale.US))
					.append("</url><image>https://www.appmaker.example/images/").append(a[2]).append(".png</image><description>")
					.append(esc(a[3])).append("</description></app>\n");
		return xml(sb.append("</apps>\n"));
	}
}

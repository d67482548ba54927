import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvalor.cloudmanagement.handlers.TemplateFilter;
import com.renvalor.cloudmanagement.rest.CustomVariablesImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module as it starts: the real web.xml and shiro.ini under Jetty on 8080, the CAS stand-in on
 * 8081 (the ports that shiro.ini names). In the default package, beside CasServer.
 */
public class SignInAndRenderTest {
	private static final String APP = "http://localhost:8080";
	private static final String CAS_LOGIN = "http://localhost:8081/cas/login";

	private static HttpServer cas;
	private static Server jetty;

	@BeforeClass
	public static void start() throws Exception {
		cas = CasServer.start(8081);
		jetty = new Server(8080);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		jetty.setHandler(webapp);
		jetty.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		cas.stop(0);
	}

	private static HttpClient client(HttpClient.Redirect redirect) {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(redirect).build();
	}

	private static HttpResponse<String> get(HttpClient client, String url) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> post(HttpClient client, String url, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Asks for the home page, fills the CAS form and lands back on the page. */
	private static HttpResponse<String> signIn(HttpClient client, String email, String nickname) throws Exception {
		HttpResponse<String> form = get(client, APP + "/web/home");
		assertTrue(form.uri().toString().startsWith(CAS_LOGIN));
		return post(client, form.uri().toString(), "username=user&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
				+ "&nickname=" + URLEncoder.encode(nickname, StandardCharsets.UTF_8));
	}

	@Test
	public void signsInThroughCasAndRendersTheListedPages() throws Exception {
		HttpClient client = client(HttpClient.Redirect.NORMAL);
		HttpResponse<String> home = signIn(client, "ming@example.com", "小明");
		assertEquals(APP + "/web/home", home.uri().toString());
		assertEquals("text/html;charset=utf-8", home.headers().firstValue("Content-Type").get());
		assertTrue(home.body(), home.body().contains("Welcome, 小明 (ming@example.com)"));
		assertTrue(home.body(), home.body().contains("Theme: blue"));
		assertTrue(home.body(), home.body().contains("Page: " + APP + "/web/home<"));

		assertTrue(get(client, APP + "/web/users/alice").body().contains("User: alice"));
		assertEquals(404, get(client, APP + "/web/unlisted").statusCode());
	}

	@Test
	public void aUserWithoutEmailOrNicknameIsEmptyAndGuest() throws Exception {
		HttpResponse<String> home = signIn(client(HttpClient.Redirect.NORMAL), "", "");
		assertTrue(home.body(), home.body().contains("Welcome, GUEST ()"));
	}

	@Test
	public void aUsedTicketSignsNobodyIn() throws Exception {
		String service = post(client(HttpClient.Redirect.NEVER), CAS_LOGIN + "?service=" + APP + "/shiro-cas", "username=user").headers().firstValue("Location").get();
		HttpClient first = client(HttpClient.Redirect.NORMAL);
		get(first, service);
		assertEquals(200, get(first, APP + "/web/home").statusCode());
		HttpResponse<String> again = get(client(HttpClient.Redirect.NORMAL), service);
		assertTrue(again.uri().toString(), again.uri().toString().startsWith(CAS_LOGIN));
	}

	@Test
	public void aVisitorWithoutPrincipalIsGuest() throws Exception {
		TemplateFilter filter = new TemplateFilter();
		filter.setCustomVariables(new CustomVariablesImpl());
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getRequestURI") ? "/web/users/bob"
						: method.getName().equals("getContextPath") ? "" : method.getName().equals("getRequestURL") ? new StringBuffer(APP + "/web/users/bob") : null);
		StringWriter body = new StringWriter();
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(body) : null);
		ThreadContext.bind(new Subject.Builder(new DefaultSecurityManager()).buildSubject());
		try {
			filter.doFilter(request, response, null);
		} finally {
			ThreadContext.unbindSubject();
		}
		assertTrue(body.toString(), body.toString().contains("Signed in as GUEST"));
	}
}

package com.renvalor.cloudmanagement.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.renvalor.cloudmanagement.webview.config.IniPathConfigReader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * path.ini through IniPathConfigReader, PathMatchConfigurator and PathMatcher, as TemplateFilter joins them.
 */
public class PathMatcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PathMatcher matcherFor(String pathIni) throws IOException {
		Path file = folder.getRoot().toPath().resolve("com/renvalor/cloudmanagement/webview/path.ini");
		Files.createDirectories(file.getParent());
		Files.write(file, pathIni.getBytes(StandardCharsets.UTF_8));
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL() }, null)) {
			thread.setContextClassLoader(loader);
			PathMatcher matcher = new PathMatcher();
			new PathMatchConfigurator().config(new IniPathConfigReader().read(), matcher);
			return matcher;
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	@Test
	public void literalPathsWinOverPatternsAndPatternsGiveTheirValues() throws IOException {
		PathMatcher matcher = matcherFor("[path]\n/web/{name} = user.ftl\n/web/home = home.ftl\n");
		MatchResult literal = matcher.match("/web/home");
		assertEquals("home.ftl", literal.templateName);
		assertTrue(literal.parameter.isEmpty());
		MatchResult pattern = matcher.match("/web/bob");
		assertEquals("user.ftl", pattern.templateName);
		assertEquals(ImmutableMap.of("name", "bob"), pattern.parameter);
	}

	@Test
	public void longerPatternsAreTriedFirst() throws IOException {
		MatchResult result = matcherFor("[path]\n/web/{name} = user.ftl\n/web/{name}.html = page.ftl\n").match("/web/x.html");
		assertEquals("page.ftl", result.templateName);
		assertEquals(ImmutableMap.of("name", "x"), result.parameter);
	}

	@Test
	public void onlyAMatchOfTheWholePathCounts() throws IOException {
		PathMatcher matcher = matcherFor("[path]\n/web/{name} = user.ftl\n/web/home = home.ftl\n");
		assertNull(matcher.match("/web/bob/more"));
		assertNull(matcher.match("/web/home/"));
	}
}

/*
 * Renders FreeMarker pages for request paths that match configured patterns. The constructor
 * builds one FreeMarker configuration and loads the path-to-template pairs into a PathMatcher.
 * Each request then drops the context path, asks the matcher for a template, and either renders it
 * or passes the request down the chain. The data model mixes request details, the injected
 * CustomVariables, the Shiro user name and a put method, so setCustomVariables must be called
 * before any matched request.
 */
package com.renvalor.cloudmanagement.handlers;

import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.renvalor.cloudmanagement.rest.CustomVariables;
import com.renvalor.cloudmanagement.webview.MatchResult;
import com.renvalor.cloudmanagement.webview.PathMatchConfigurator;
import com.renvalor.cloudmanagement.webview.PathMatcher;
import com.renvalor.cloudmanagement.webview.config.IniPathConfigReader;
import com.renvalor.common.servlet.HttpFilter;
import com.supermap.services.rest.util.ExtendedPluginLoader;
import com.supermap.services.util.IterableUtil;
import com.supermap.services.util.Tool;
import com.supermap.services.util.UTF8;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;

/**
 * 渲染用户页面。
 */
public class TemplateFilter extends HttpFilter {

	/**
	 * Created once in the constructor and reused for every request; it also holds the shared
	 * variables loaded from plugins.
	 */
	private Configuration templateConfiguration;
	private CustomVariables customVariables;

	public void setCustomVariables(CustomVariables customVariables) {
		this.customVariables = customVariables;
	}

	public TemplateFilter() throws IOException {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_22);

		// Templates are looked up on the classpath under /templates, through the context class
		// loader.
		ClassTemplateLoader templateLoader = new ClassTemplateLoader(Thread.currentThread().getContextClassLoader(),
				"/templates");
		cfg.setTemplateLoader(templateLoader);

		cfg.setDefaultEncoding(Charsets.UTF_8.name());
		cfg.setOutputEncoding(Charsets.UTF_8.name());
		// Pattern "#" prints numbers with no grouping separators or decimals, so 12345.6 renders
		// as 12346.
		cfg.setNumberFormat("#");

		DefaultObjectWrapper wrapper = new DefaultObjectWrapper(Configuration.VERSION_2_3_22);
		wrapper.setExposeFields(true);

		cfg.setObjectWrapper(wrapper);

		setCfgShareVariables(cfg);

		templateConfiguration = cfg;

		pathMatcher = new PathMatcher();
		new PathMatchConfigurator().config(new IniPathConfigReader().read(), pathMatcher);
	}

	/**
	 * Registers the variables from the plugin loader as shared variables, visible to templates
	 * without being in the data model.
	 */
	private static void setCfgShareVariables(final Configuration cfg) {
		Map<String, TemplateModel> shareVars = ExtendedPluginLoader.loadFreeMarkerVariables();
		IterableUtil.iterate(shareVars.entrySet(), new IterableUtil.Visitor<Map.Entry<String, TemplateModel>>() {

			@Override
			public boolean visit(Map.Entry<String, TemplateModel> element) {
				cfg.setSharedVariable(element.getKey(), element.getValue());
				return false;
			}
		});
	}

	private PathMatcher pathMatcher;

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		// Strips the context path: with context "/portal" and URI "/portal/web/home" the path is
		// "/web/home"; for a context of "/" the URI is used as is.
		String path = StringUtils.equals("/", contextPath) ? uri : StringUtils.substring(uri, contextPath.length());

		// A null match means this filter renders no page for the path.
		MatchResult matchResult = pathMatcher.match(path);
		if (matchResult == null) {
			chain.doFilter(request, response);
			return;
		}
		String templateName = matchResult.templateName;
		// Missing templates give null (ignoreMissing), so the request passes down the chain.
		Template template = templateConfiguration.getTemplate(templateName, getLocale(request), null, true, true);
		if (template == null) {
			chain.doFilter(request, response);
			return;
		}

		// Content type and encoding are set before getWriter, since the writer's charset is fixed
		// once it is obtained.
		response.setContentType("text/html");

		response.setCharacterEncoding(Charsets.UTF_8.name());
		final Writer out = response.getWriter();
		try {
			Map<String, Object> dataModel = getDataModel(request, matchResult.parameter);
			template.process(dataModel, out);
		} catch (TemplateException e) {
			throw new IOException(e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Every request renders with the China locale; the request itself is not read.
	 */
	@SuppressWarnings("unused")
	private Locale getLocale(HttpServletRequest request) {
		return Locale.CHINA;
	}

	/**
	 * 提供可供模版文件使用的变量
	 *
	 * @param servletRequest
	 *            Servlet请求
	 * @param parameter
	 *            uri中包含的变量值
	 * @return 可供模版文件使用的变量
	 */
	private Map<String, Object> getDataModel(HttpServletRequest servletRequest, Map<String, String> parameter) {

		// This map is what templates see as "resource"; the put method below writes into it, so it
		// must stay mutable.
		Map<String, Object> resource = new HashMap<>();
		String contextPath = servletRequest.getContextPath();
		String requestURL = servletRequest.getRequestURL().toString();

		requestURL = UTF8.decodeUrl(requestURL);

		if (requestURL.endsWith("/")) {
			requestURL = requestURL.substring(0, requestURL.length() - 1);
		}

		resource.put("cloudRootPath", contextPath + "/web/cloud");
		resource.put("productType", "iPortal");
		resource.put("osname", Tool.getOSName()); // os名称
		resource.put("jdkbit", Tool.getJDKbit()); // jdk bit
		resource.put("url", StringEscapeUtils.escapeHtml4(requestURL));
		resource.put("staticRoot", contextPath + "/web/static/");// 静态文件根路径
		resource.put("contextPath", contextPath);
		String queryString = servletRequest.getQueryString();
		// A missing query string becomes "", otherwise it is re-encoded as UTF-8 URL text.
		if (queryString == null) {
			queryString = "";
		} else {
			queryString = Tool.encodeURLWithUTF8(queryString);
		}
		resource.put("queryString", queryString);
		resource.put("session", Collections.emptyMap());
		resource.put("customVariables", Maps.newHashMap(customVariables.get()));

		resource.put("getMethodAsForm", false);
		try {
			// No principal, or a lookup failure such as no subject bound to the thread, falls back to "GUEST".
			resource.put("userName", Objects.toString(ThreadContext.getSubject().getPrincipal(), "GUEST"));
		} catch (RuntimeException e) {
			resource.put("userName", "GUEST");
		}

		Map<String, Object> dataModel = new HashMap<>();
		// URI variables parsed by the path matcher; empty for literal paths.
		resource.put("content", parameter);
		dataModel.put("resource", resource);
		// put(key, value, name...) stores value under key; each extra argument names a nested map
		// to step into first, starting from resource. For example put("k", x, "customVariables")
		// sets resource.customVariables.k to x.
		dataModel.put("put", new TemplateMethodModelEx() {

			@Override
			public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
				// Arguments arrive as FreeMarker models; the key uses their string form and the
				// value is stored unconverted.
				String key = arguments.get(0).toString();
				Object value = arguments.get(1);
				Map<String, Object> map = resource;
				for (int i = 2; i < arguments.size(); i++) {
					map = (Map<String, Object>) map.get(arguments.get(i).toString());
				}
				map.put(key, value);
				return null;
			}

		});

		return dataModel;
	}

	/**
	 * 得到web应用的URL根路径，包括context path和servlet path的URL路径。
	 *
	 * @param servletRequest
	 *            Servlet请求
	 * @return 应用的根路径
	 */
	protected String getApplicationRootPath(HttpServletRequest servletRequest) {
		String contextPath = servletRequest.getServletContext().getContextPath();
		String servletPath = servletRequest.getServletPath();
		String rootPath = contextPath + servletPath;
		String requestURI = servletRequest.getRequestURL().toString();
		int index = requestURI.indexOf(rootPath);
		rootPath = requestURI.substring(0, index + rootPath.length());
		if ("".equals(contextPath) && "/".equals(servletPath)) {
			rootPath = requestURI;
			if (rootPath.endsWith("//")) {
				rootPath = rootPath.substring(0, rootPath.length() - 1);
			}
		}
		return rootPath;
	}
}

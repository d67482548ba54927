// Stand-in for the host server's plugin loader: only the member this module calls. It reads
// name=class lines from every class-path resource freemarker-variables.properties.
package com.supermap.services.rest.util;

import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ExtendedPluginLoader {

	public static Map<String, TemplateModel> loadFreeMarkerVariables() {
		Map<String, TemplateModel> result = new HashMap<>();
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			for (URL url : Collections.list(loader.getResources("freemarker-variables.properties"))) {
				Properties properties = new Properties();
				try (InputStream in = url.openStream()) {
					properties.load(in);
				}
				for (String name : properties.stringPropertyNames()) {
					Class<?> type = loader.loadClass(properties.getProperty(name).trim());
					result.put(name, (TemplateModel) type.getDeclaredConstructor().newInstance());
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load the FreeMarker variables of the plugins", e);
		}
		return result;
	}
}

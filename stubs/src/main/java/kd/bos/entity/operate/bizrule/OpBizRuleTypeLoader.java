/*
 * Stand-in for the platform's OpBizRuleTypeLoader: reads the operation tasks from every class-path
 * resource "operationtask.properties" (lines "name=task class", in file order) once, and hands
 * them out by name.
 */
package kd.bos.entity.operate.bizrule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class OpBizRuleTypeLoader {

	private static Map<String, String> operationTasks;

	public static synchronized Map<String, String> loadOperationTask() {
		if (operationTasks == null) {
			Map<String, String> tasks = new LinkedHashMap<>();
			try {
				Enumeration<URL> urls = OpBizRuleTypeLoader.class.getClassLoader().getResources("operationtask.properties");
				while (urls.hasMoreElements()) {
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
						String line;
						while ((line = reader.readLine()) != null) {
							int eq = line.indexOf('=');
							if (!line.trim().startsWith("#") && eq > 0) {
								tasks.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
							}
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			operationTasks = tasks;
		}
		return operationTasks;
	}
}

<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${resource.customVariables.siteName}</title></head>
<body>
${put("greeting", "Welcome", "customVariables")!}
<p>${resource.customVariables.greeting}, ${resource.customVariables.nickname?html} (${resource.userName?html})</p>
<p>Theme: ${resource.customVariables.theme}</p>
<p>Page: ${resource.url}</p>
<p>Query: ${resource.queryString}</p>
<p>Static files: ${resource.staticRoot}; ${resource.osname}, ${resource.jdkbit}-bit JDK</p>
</body>
</html>

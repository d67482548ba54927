<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${resource.content.name?html}</title></head>
<body>
<p>User: ${resource.content.name?html}</p>
<p>Signed in as ${resource.userName?html}</p>
</body>
</html>

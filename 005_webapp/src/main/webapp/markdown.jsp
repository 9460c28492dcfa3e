<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Markdown</title></head>
<body>
${text}
</body>
</html>

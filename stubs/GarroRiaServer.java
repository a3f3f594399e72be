// Stand-in for the GarroRia web server, which can't be had here. It serves a folder of this
// machine on localhost, over HTTP, with the requests the client sends:
//   java stubs/GarroRiaServer.java <folder> <port> <user> <password>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GarroRiaServer
{
	public static void main(String[] aArgs) throws IOException
	{
		Path root = Paths.get(aArgs[0]).toAbsolutePath().normalize();
		Files.createDirectories(root);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(aArgs[1])), 0);
		server.createContext("/", aExchange -> handle(aExchange, root, aArgs[2], aArgs[3]));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("GarroRia server stand-in: " + root + " on http://localhost:" + aArgs[1] + "/");
	}

	private static void handle(HttpExchange aExchange, Path aRoot, String aUser, String aPwd) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = aExchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		int status = 200;
		byte[] answer = new byte[0];
		if (!aUser.equals(query.get("uname")) || !aPwd.equals(query.get("pwd")))
		{
			status = 401;
		}
		else
		{
			try
			{
				switch (String.valueOf(query.get("action")))
				{
					case "getFsStructure":
						answer = structure(aRoot, query.get("folder"), Long.parseLong(query.get("time")))
								.getBytes(StandardCharsets.UTF_8);
						break;
					case "getFile":
						answer = Files.readAllBytes(resolve(aRoot, query.get("file")));
						break;
					case "uploadFile":
						Files.write(resolve(aRoot, query.get("file")), aExchange.getRequestBody().readAllBytes());
						break;
					case "createFolder":
						Files.createDirectories(resolve(aRoot, query.get("folder")));
						break;
					case "delete":
						try (Stream<Path> tree = Files.walk(resolve(aRoot, query.get("file"))))
						{
							for (Path path : tree.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
							{
								Files.delete(path);
							}
						}
						break;
					default:
						status = 400;
				}
			}
			catch (IOException | RuntimeException e)
			{
				status = 404;
				answer = e.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		System.out.println(status + " " + query.get("action") + " " + query.getOrDefault("file", query.get("folder")));
		aExchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = aExchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	private static Path resolve(Path aRoot, String aFullPath)
	{
		return aRoot.resolve(aFullPath.replaceFirst("^/+", "")).normalize();
	}

	/**
	 * Folder aFolder and all below it changed after aTime (unix seconds), as records split by
	 * U+001E with the fields id, type (1 file, 2 folder), id of the folder holding it, path
	 * (full path of that folder), name, last change (unix seconds) and hash, split by U+001F.
	 */
	private static String structure(Path aRoot, String aFolder, long aTime) throws IOException
	{
		Map<Path, Integer> ids = new HashMap<Path, Integer>();
		List<String> records = new ArrayList<String>();
		List<Path> paths;
		try (Stream<Path> tree = Files.walk(resolve(aRoot, aFolder)))
		{
			paths = tree.collect(Collectors.toList());
		}
		for (Path path : paths)
		{
			ids.put(path, ids.size() + 1);
			boolean folder = Files.isDirectory(path);
			String fullPath = "/" + aRoot.relativize(path).toString().replace('\\', '/');
			if (folder && !fullPath.endsWith("/"))
			{
				fullPath += "/";
			}
			int split = fullPath.lastIndexOf('/', fullPath.length() - 2) + 1;
			long lastChange = Files.getLastModifiedTime(path).toMillis() / 1000;
			if (lastChange > aTime)
			{
				byte[] hashed = folder ? fullPath.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(path);
				records.add(String.join("\u001F", String.valueOf(ids.get(path)), folder ? "2" : "1",
						String.valueOf(ids.getOrDefault(path.getParent(), 0)), fullPath.substring(0, split),
						fullPath.substring(split), String.valueOf(lastChange), md5(hashed)));
			}
		}
		return String.join("\u001E", records);
	}

	private static String md5(byte[] aData)
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(aData));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

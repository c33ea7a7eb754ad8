/*
 * Runs the experience REST services end to end over real HTTP. start() boots an embedded Jetty
 * server that registers ApplicationConfig through Jersey's servlet container initializer, and it
 * must run before any request because it sets host. Every request goes through call(). status,
 * list and create build on call(), and list and create also assert a 200 answer and unwrap its
 * "results" member. The server is static and started once, so all tests share it and the objects
 * they create; each test works on the objects it creates itself.
 */
package com.lanvebex.experience.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.glassfish.jersey.servlet.init.JerseyServletContainerInitializer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * <br/>The jobs of the services over HTTP, in a servlet container that starts ApplicationConfig
 * <br/>as the platform's web application does
 */
class ExperienceRestServicesTest {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static Server server;
	private static String host;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets Jetty bind any free port, so the real port can only be read after start().
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// Jersey's initializer receives ApplicationConfig as the class it handles and builds the
		// JAX-RS application from it.
		context.addServletContainerInitializer(new JerseyServletContainerInitializer(), ApplicationConfig.class);
		server.setHandler(context);
		server.start();
		// getLocalPort gives the bound port only once the server has started, which is why this
		// line follows start().
		host = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Calls a job; gives its status, then its body.
	 */
	private static String[] call(String method, String path, String body) throws Exception {
		// Every path is joined under /resources/experience/, and every request carries the
		// SESSION=s1 cookie, which the precheckin test expects back. A null body sends no body, as
		// GET and DELETE do here.
		HttpRequest request = HttpRequest.newBuilder(URI.create(host + "/resources/experience/" + path))
				.header("Content-Type", "application/json").header("Cookie", "SESSION=s1")
				.method(method, null == body ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
		java.net.http.HttpResponse<String> response = CLIENT.send(request, BodyHandlers.ofString());
		// The status goes first as text, then the body, for example {"200",
		// "{\"results\":[...]}"}.
		return new String[] {Integer.toString(response.statusCode()), response.body()};
	}

	private static int status(String method, String path, String body) throws Exception {
		return Integer.parseInt(call(method, path, body)[0]);
	}

	private static JSONArray list(String path) throws Exception {
		String[] response = call("GET", path, null);
		// The path is the assertion message, so a failing status names the request that failed.
		assertEquals("200", response[0], path);
		return new JSONObject(response[1]).getJSONArray("results");
	}

	private static JSONObject create(String path, String body) throws Exception {
		String[] response = call("POST", path, body);
		assertEquals("200", response[0], body);
		return new JSONObject(response[1]).getJSONObject("results");
	}

	/**
	 * Encodes the expression for the query string; attribute[V_Name]=="first" becomes
	 * where=attribute%5BV_Name%5D%3D%3D%22first%22.
	 */
	private static String where(String expression) {
		return "where=" + URLEncoder.encode(expression, StandardCharsets.UTF_8);
	}

	private static String checkin(String physicalId, String filename, String receipt) {
		// The correlation ID is fixed, and largefile is the string "false" rather than a JSON
		// boolean.
		return new JSONObject().put("receipt", receipt).put("filename", filename).put("physicalID", physicalId)
				.put("correlationID", "c-1").put("largefile", "false").toString();
	}

	@Test
	void mediasAreCreatedListedAndDeleted() throws Exception {
		JSONObject first = create("medias", "{\"V_Name\":\"first\",\"V_description\":\"one\"}");
		assertTrue(first.getString("physicalid").matches(CAT3DExpConstants.REGEX_PHYSICALID_VALIDATION));
		assertEquals("first", first.getString("V_Name"));
		// A null body sends no body, and the service still creates a media, naming it itself.
		JSONObject unnamed = create("medias", null);
		assertTrue(unnamed.getString("V_Name").startsWith("Media3DExperience-"));

		// There are two select parameters, and the second is encoded by hand. Each result row is
		// keyed by its select string, and physicalid appears even though it was not selected.
		JSONArray found = list("medias?" + where("attribute[V_Name]==\"first\"") + "&select=name&select=attribute%5BV_description%5D");
		assertEquals(1, found.length());
		assertEquals(first.getString("physicalid"), found.getJSONObject(0).getString("physicalid"));
		assertEquals("one", found.getJSONObject(0).getString("attribute[V_description]"));
		assertTrue(found.getJSONObject(0).getString("name").startsWith("Media3DExperience-"));
		// The physical id is compared as a bare, unquoted value.
		assertEquals(unnamed.getString("V_Name"), list("medias?" + where("physicalid==" + unnamed.getString("physicalid")))
				.getJSONObject(0).getString("V_Name"));

		assertEquals(200, status("DELETE", "medias/" + first.getString("physicalid"), null));
		assertEquals(0, list("medias?" + where("attribute[V_Name]==\"first\"")).length());
	}

	@Test
	void mediaErrorsAnswer500() throws Exception {
		assertEquals(500, status("POST", "medias", "{\"mediaType\":\"NoSuchType\"}"));
		assertEquals(500, status("POST", "medias", "{\"V_NoSuchAttribute\":\"x\"}"));
		// V_Name is valid but V_description is a number, so the create fails part-way through.
		assertEquals(500, status("POST", "medias", "{\"V_Name\":\"half\",\"V_description\":5}"));
		// No object named half remains, so the failed create left nothing behind.
		assertEquals(0, list("medias?" + where("attribute[V_Name]==half")).length());
		// An operator other than == or != gives 500.
		assertEquals(500, status("GET", "medias?" + where("attribute[V_Name] ~= first"), null));
		// Deleting an id that no object has gives 500.
		assertEquals(500, status("DELETE", "medias/0123456789ABCDEF0123456789ABCDEF", null));
	}

	@Test
	void storiesAreCreatedListedAndDeleted() throws Exception {
		JSONObject story = create("stories", "{\"V_Name\":\"tale\",\"V_description\":\"long\"}");
		JSONObject unnamed = create("stories", null);
		assertTrue(unnamed.getString("V_Name").startsWith("Stu3DExperience-"));
		// Querying medias with a story's physical id finds nothing, so the two kinds are listed
		// apart.
		assertEquals(0, list("medias?" + where("physicalid==" + story.getString("physicalid"))).length());

		// Two comparisons are joined with &&, and != takes a bare value.
		JSONArray found = list("stories?" + where("attribute[V_Name]!=untold && attribute[V_description]==long") + "&select=policy");
		assertEquals(1, found.length());
		assertEquals("tale", found.getJSONObject(0).getString("V_Name"));
		assertEquals("StoryPolicy", found.getJSONObject(0).getString("policy"));

		assertEquals(200, status("DELETE", "stories/" + story.getString("physicalid"), null));
		assertEquals(0, list("stories?" + where("attribute[V_Name]==tale")).length());
		// Deleting the same story a second time gives 500.
		assertEquals(500, status("DELETE", "stories/" + story.getString("physicalid"), null));
		assertEquals(500, status("POST", "stories", "{\"V_Name\":\"half\",\"V_description\":5}"));
		assertEquals(0, list("stories?" + where("attribute[V_Name]==half")).length());
	}

	@Test
	void precheckinGivesANewTicketOfTheStore() throws Exception {
		String[] response = call("GET", "streams/precheckin?nbfiles=2", null);
		assertEquals("200", response[0]);
		JSONObject ticket = new JSONObject(response[1]);
		assertEquals("http://localhost:8080/fcs", ticket.getString("actionUrl"));
		assertEquals("SESSION=s1", ticket.getString("cookies"));
		assertEquals(host, ticket.getString("mcsURL"));
		// Each precheckin gives a different ticket, and the second call, which has no nbfiles,
		// still succeeds.
		assertNotEquals(ticket.getString("ticket"), new JSONObject(call("GET", "streams/precheckin", null)[1]).getString("ticket"));
		// An nbfiles value that is not a number gives 500.
		assertEquals(500, status("GET", "streams/precheckin?nbfiles=abc", null));
	}

	@Test
	void mediaStreamsAreCheckedInListedTicketedAndDeleted() throws Exception {
		String media = create("medias", null).getString("physicalid");
		assertEquals(200, status("POST", "streams/checkin", checkin(media, "photo.png", "r-1")));
		assertEquals(200, status("POST", "streams/checkin", checkin(media, "clip.mp4", "r-2")));
		// The streams are listed in the order they were checked in, photo.png and then clip.mp4.
		JSONArray streams = list("medias/" + media + "/streams");
		assertEquals(2, streams.length());
		assertEquals("photo.png", streams.getJSONObject(0).getString("persistencyname"));
		assertEquals("clip.mp4", streams.getJSONObject(1).getString("persistencyname"));

		// Naming one stream gives a list whose first element is its ticket.
		JSONObject ticket = list("medias/" + media + "/streams/clip.mp4").getJSONObject(0);
		assertEquals("clip.mp4", ticket.getString("filename"));
		assertEquals("http://localhost:8080/fcs", ticket.getString("fcsurl"));
		assertEquals(500, status("GET", "medias/" + media + "/streams/none.mp4", null));

		assertEquals(200, status("DELETE", "medias/" + media + "/streams/clip.mp4", null));
		// Deleting the stream again gives 500 once it is gone.
		assertEquals(500, status("DELETE", "medias/" + media + "/streams/clip.mp4", null));
		assertEquals(1, list("medias/" + media + "/streams").length());
		assertEquals(200, status("DELETE", "medias/" + media, null));
		// Listing the streams of a deleted media gives 500 instead of an empty list.
		assertEquals(500, status("GET", "medias/" + media + "/streams", null));
	}

	@Test
	void storyStreamsAreCheckedInListedTicketedAndDeleted() throws Exception {
		String story = create("stories", null).getString("physicalid");
		assertEquals(200, status("POST", "streams/checkin", checkin(story, "cover.jpg", "r-1")));
		assertEquals(200, status("POST", "streams/checkin", checkin(story, "cover.jpg", "r-2")));
		assertEquals(1, list("stories/" + story + "/streams").length());
		assertEquals("cover.jpg", list("stories/" + story + "/streams/cover.jpg").getJSONObject(0).getString("filename"));
		assertEquals(500, status("GET", "stories/" + story + "/streams/none.jpg", null));
		assertEquals(200, status("DELETE", "stories/" + story + "/streams/cover.jpg", null));
		assertEquals(0, list("stories/" + story + "/streams").length());
		// A file name with no extension is accepted and listed as it is.
		assertEquals(200, status("POST", "streams/checkin", checkin(story, "README", "r-3")));
		assertEquals("README", list("stories/" + story + "/streams").getJSONObject(0).getString("persistencyname"));
	}

	@Test
	void checkinRefusesIncompleteBodies() throws Exception {
		String media = create("medias", null).getString("physicalid");
		// The body has every field, but the receipt is empty.
		assertEquals(500, status("POST", "streams/checkin", checkin(media, "photo.png", "")));
		// The body lacks correlationID and largefile.
		assertEquals(500, status("POST", "streams/checkin", "{\"receipt\":\"r\",\"filename\":\"photo.png\",\"physicalID\":\"" + media + "\"}"));
		assertEquals(500, status("POST", "streams/checkin", checkin("0123456789ABCDEF0123456789ABCDEF", "photo.png", "r-1")));
		// None of the three refused check-ins left a stream on the media.
		assertEquals(0, list("medias/" + media + "/streams").length());
	}
}

/*
 * Checks that HttpClient.post returns a response body only when the answer is OK. It gets a body
 * while StandInServer runs, and null both for an unknown path and after the server has stopped.
 */
package app.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import standin.StandInServer;

public class HttpClientTest {

    @Test
    public void postGivesTheBodyOnlyWhenTheServerAnswersOk() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("UID", "nobody");
        params.put("UPWD", "e10adc3949ba59abbe56e057f20f883e");
        StandInServer server = StandInServer.start();
        try {
            String body = HttpClient.post("http://cms.example:8080/cms/App002Action.action", params);
            assertTrue(body, body.contains("\"rspcode\":0"));
            // a path no server answers: 404
            assertNull(HttpClient.post("http://cms.example:8080/cms/missing", params));
        } finally {
            // Stopping in finally frees the server even when an assertion fails, and it leaves
            // nothing listening for the last post below.
            server.stop();
        }
        // connection refused
        assertNull(HttpClient.post("http://cms.example:8080/cms/App002Action.action", params));
    }
}

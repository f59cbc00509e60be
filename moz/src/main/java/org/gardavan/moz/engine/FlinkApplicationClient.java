/*
 * Reads a running Flink job's state through its HTTP REST endpoints. The constructor records the
 * web server address. open creates a pooled connection manager and then blocks until the jobs list
 * names a job, storing that job's id beside the address in paramMap. Each URL template is filled
 * from paramMap, and each request builds a client on the shared pool and decodes the JSON body
 * into generic maps and lists; getVerticleTrackers turns the job detail's vertices into
 * FlinkVerticleTracker objects. close releases the pool and may be called any number of times.
 */
package org.gardavan.moz.engine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.moz.exception.MozRuntimeException;

public class FlinkApplicationClient {
    /**
     * The ${name} slots are filled from paramMap by PropertyPlaceholder: webServer comes from the
     * constructor and jobId from bindJob.
     */
    public static final String REST_JOBS = "http://${webServer}/v1/jobs";
    public static final String REST_JOB_DETAIL = "http://${webServer}/v1/jobs/${jobId}";
    public static final String REST_VERTEX_METRICS = "http://${webServer}/v1/jobs/${jobId}/vertices/${vertexId}/subtasks/metrics";

    /**
     * Source of values for the URL templates; bindJob overwrites jobId each time it succeeds.
     */
    protected Map<String, String> paramMap = new HashMap<String, String>();
    /**
     * Null until open and again after close; buildHttpClient hands whatever it holds to each new
     * client, so requests rely on open having run first.
     */
    protected PoolingHttpClientConnectionManager clientConnectionManager;

    public FlinkApplicationClient(String webServer) {
        Validate.notEmpty(webServer, "webServer is empty!");
        paramMap.put("webServer", webServer);
    }

    /**
     * A non-null pool means the client is already open, so calling again does nothing. Blocks in
     * bindJob until the server lists a job; if binding fails, the client is closed again.
     */
    public void open() {
        if (clientConnectionManager != null) {
            return;
        }
        this.initConnectionManager();
        try {
            this.bindJob();
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    public void close() {
        if (clientConnectionManager != null) {
            clientConnectionManager.close();
            clientConnectionManager = null;
        }
    }

    protected void initConnectionManager() {
        // Allows up to 100 pooled connections in total, and at most 10 to any one host and port.
        clientConnectionManager = new PoolingHttpClientConnectionManager();
        clientConnectionManager.setMaxTotal(100);
        clientConnectionManager.setDefaultMaxPerRoute(10);
    }

    protected CloseableHttpClient buildHttpClient() {
        HttpClientBuilder httpClientBuilder = HttpClients.custom();
        httpClientBuilder.setConnectionManager(this.clientConnectionManager);
        return httpClientBuilder.build();
    }

    /**
     * Binds the first entry of "jobs" and retries every 500 ms while that list is empty. I/O
     * errors and an interrupt are rethrown unchecked, the interrupt flag kept.
     */
    protected void bindJob() {
        String restUrl = PropertyPlaceholder.resolvePlaceholders(REST_JOBS, this.paramMap);
        try {
            while (true) {
                Map jobsMap = (Map) this.doRequest(restUrl, Map.class);
                // Gson yields a JSON object as a Map and an array as a List, hence these raw
                // casts; when the server lists several jobs, only the first is bound.
                List jobs = (List) jobsMap.get("jobs");
                if (!jobs.isEmpty()) {
                    Map map = (Map) jobs.get(0);
                    this.paramMap.put("jobId", (String) map.get("id"));
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new MozRuntimeException("Bind flink job failed!", e);
                    }
                }
            }
        } catch (IOException e) {
            throw new MozRuntimeException("Bind flink job failed!", e);
        }
    }

    /**
     * A fresh client is built for each call on the shared pool; the finally block drains and
     * closes the response, so its connection goes back to the pool even when parsing throws.
     */
    protected Object doRequest(String uri, Type resultType) throws IOException {
        CloseableHttpClient httpClient = this.buildHttpClient();
        RequestBuilder requestBuilder = RequestBuilder.get();
        requestBuilder.setUri(uri);
        CloseableHttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(requestBuilder.build());

            return this.toJson(httpResponse, resultType);
        } finally {
            if (httpResponse != null) {
                EntityUtils.consumeQuietly(httpResponse.getEntity());
                httpResponse.close();
            }
        }
    }

    protected Object toJson(CloseableHttpResponse httpResponse,
                            Type resultType) throws IOException {
        // The body is decoded as UTF-8 whatever charset the response declares.
        byte[] bytes = IOUtils.toByteArray(httpResponse.getEntity()
                .getContent());
        String data = new String(bytes, "utf-8");

        Gson gson = new GsonBuilder().create();
        // When parsing into Map.class, Gson turns JSON numbers into Double, which is why callers
        // read them through Number.
        return gson.fromJson(data, resultType);
    }

    /**
     * Depends on the jobId that only a successful open stores in paramMap.
     */
    public List<FlinkVerticleTracker> getVerticleTrackers() throws IOException {
        String restUrl = PropertyPlaceholder.resolvePlaceholders(REST_JOB_DETAIL, this.paramMap);
        Map jobTracker = (Map) this.doRequest(restUrl, Map.class);
        return this.extractVerticleTrackers(jobTracker);
    }

    protected List<FlinkVerticleTracker> extractVerticleTrackers(Map jobTracker) {
        List verticles = (List) jobTracker.get("vertices");
        List<FlinkVerticleTracker> verticleTrackers = new LinkedList<FlinkVerticleTracker>();
        for (Object verticle : verticles) {
            Map vMap = (Map) verticle;
            verticleTrackers.add(buildVerticleTracker(vMap));
        }

        return verticleTrackers;
    }

    protected FlinkVerticleTracker buildVerticleTracker(Map verticleMap) {
        FlinkVerticleTracker verticleTracker = new FlinkVerticleTracker();
        verticleTracker.setId((String) verticleMap.get("id"));
        verticleTracker.setName((String) verticleMap.get("name"));
        // Numeric fields are read through Number because Gson delivers them as Double; a missing
        // key yields null here and a NullPointerException.
        verticleTracker.setParallelism(((Number) verticleMap.get("parallelism")).intValue());
        verticleTracker.setStatus((String) verticleMap.get("status"));
        verticleTracker.setStartTime(((Number) verticleMap.get("start-time")).longValue());
        verticleTracker.setEndTime(((Number) verticleMap.get("end-time")).longValue());
        verticleTracker.setDuration(((Number) verticleMap.get("duration")).longValue());
        verticleTracker.setTasks((Map) verticleMap.get("tasks"));
        verticleTracker.setMetrics((Map) verticleMap.get("metrics"));

        return verticleTracker;
    }
}

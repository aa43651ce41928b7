package gateway;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cashier gateway, which can't be had here. It serves POST .../record/info and
 * .../pay on 127.0.0.1 from a trades data file (tokenId to funcCodeList and prepayData by code),
 * after decrypting each request as CryptoUtils makes it: the key with the gateway's private key,
 * the data with that key.
 *
 * Run: java gateway.CashierGateway PORT TRADES_FILE
 */
public class CashierGateway {

    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDEg11ufbe5KgnLEOcxe0s6OoNlAtrkQQgZQ5TnzYP2sQuCHePTP+5Y88HbS8yqBKt6KLjm0SR+0kj1/YGXC8ZuJKBoHEWhIHrkOnqh6kAlDzyn0RH7y1v/6bnSh7xL6fRS0mytnV/XiLM7OoHIG6uoOldsTb5aCnhOvHSBBv3qeDZ/tPlS8DRn1D4nZu6ZtHkNUHme6/Wt8SZqBVaZYYiEAkgLcRfjt1l/cHzAr4F94dyLj8ymFIEbvWazPxKFA809xSxLYPMzRVKnul6rT921QUUg0ifZNjHvwfdO16y09O1g4aQ/jIonGgvKwUx2TL0hAwJhhjZIfDdyudvmLJjDAgMBAAECggEAAWsZJvM9vBLUqSWcH+0vuxGV6TJMoL38wJWxiwM8uZ2u7XaXaZWWWNq3+aw0qLQ8AMQ5YRxnIe7OsjNvn2JfPFo9cPjjRFFawWcHM0AN0Uq8qm+way/PeBAOd4dmQSZT63hAFWuwvNnTQ4rhbOvZqE6EHsh3dFm9lVcJipV+ffL3wfWN3UIVKb+rlRAxDs9IIriOJfWXZAOw1lZWFLO3RJ8igx/2YaTRr+Bwpszwqrkh870CJxW4YAf+BV5oW0alwPykxEx3hM50SGlYV+u9nigRgb6mVog+pOOM8d/5TTjSyM8+0Bg/rVPXFdICkYuW7pOIfHk3ZRf2AZvZQ2anYQKBgQDjdlIHwUpMJXxaSWaEYAwe/AGjsL/Eetw0CYGtbp1BD8Ij/dbjokHi/pBHuzXsmUtZrEDcJOrpCxn8psVmgDFnD3Ih6TNg9huYV7U41mPo/NRaws4vmov4ut+jZYik6vidkhSvRyryss9ZOhSFM4hxzxs52S751NAUJW6qFDY6tQKBgQDdKwQ2Nl9dgU8FFqnyo8MR+CUQYLWK9KEoCVmqlDW280+X8UQ9Ua6TwU5IydLspOB4mHl3kGKNsZyzVx7Vrq7zOBsJiLBzSOoPvHvC90Iux8UtDAzBBI63uRDgXLw56KvJIUfrRHID0Xhm9YgFTgkuxOtjrI+M0/O5cAfN7FMYlwKBgFtVKCz6/OVEbAEo1eQzWMqcL+BVWTsAhijS5GIKN1RninG/PCjc/w2xX6ed0VI2X14bX1PF8xkuHvom0L6OnMegGRjqtXmqeHwcQ6UV2Lo1wuLKs9XDfY6bIq9OVqa5vqgufuW+cs1O5RkTzCeMAK6KFYmN3mHshLyCJ0Rdp0S9AoGAfShdrswgNYr6i7einuPbfSy+1MDVm3gKRtzbuDM9HnYcQbDP3B+AOq82vOwxh6daPASVIHs9uk+bjMWtdmDvMkY6zq9ioyrNAfC43MEN2+lDBNX/1a7dkMyS51SzU9X+eMhzqYjHOK/ugd1Khy389lGLn5FEfv5muzbRw8+LyqsCgYAGf/khFRiA05fWYjimHOb/GYTSLnwbZ/I2+Tkc9haDBw+PSBL95StrYyZ5xzPVGPs0Bm7PxAVpoexZBjB6Q7Sc1Tfr9Y54sTKkDpw6TuW6rnI6XEO4DYr80P8VYUVxrLbM4qb36hlnIYVu9YqOvoxqBzTFyNR8qkfBCqkPZ5ZhLQ==";

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("cashier gateway on http://127.0.0.1:" + args[0] + "/gateway/trade");
    }

    public static HttpServer start(int port, String tradesFile) throws IOException {
        JSONObject trades = JSONObject.parseObject(new String(Files.readAllBytes(Paths.get(tradesFile)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !(path.endsWith("/record/info") || path.endsWith("/pay"))) {
                reply(exchange, 404, "");
                return;
            }
            JSONObject params;
            try {
                params = decrypt(JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                reply(exchange, 200, error("P00003", "报文解密失败"));
                return;
            }
            JSONObject trade = trades.getJSONObject(params.getString("tokenId"));
            JSONObject data = new JSONObject();
            if (trade == null) {
                reply(exchange, 200, error("P00001", "订单不存在"));
                return;
            } else if (path.endsWith("/record/info")) {
                data.put("funcCodeList", trade.getJSONArray("funcCodeList"));
            } else {
                String prepayData = trade.getJSONObject("prepayData").getString(params.getString("funcCode"));
                if (prepayData == null) {
                    reply(exchange, 200, error("P00002", "订单不支持该支付方式"));
                    return;
                }
                data.put("prepayData", prepayData);
            }
            JSONObject answer = new JSONObject();
            answer.put("code", "P00000");
            answer.put("data", data);
            reply(exchange, 200, answer.toJSONString());
        });
        server.start();
        return server;
    }

    private static JSONObject decrypt(JSONObject request) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        byte[] key = Base64.getDecoder().decode(new String(rsa.doFinal(Base64.getDecoder().decode(request.getString("key"))), StandardCharsets.UTF_8));
        byte[] data = Base64.getDecoder().decode(request.getString("data"));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
        return JSONObject.parseObject(new String(aes.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
    }

    private static String error(String code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer.toJSONString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

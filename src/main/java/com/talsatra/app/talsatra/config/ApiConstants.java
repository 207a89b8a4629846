/*
 * Builds every endpoint address by appending a path to one base, which is read from a JVM system
 * property once, when the class loads.
 */
package com.talsatra.app.talsatra.config;

/**
 * Every endpoint URL is built from one base URL: the JVM system property talsatra.base_url when set
 * (runs and tests point it at the stand-in server), else the print shop's host.
 */
public class ApiConstants {
    public static final String BASE_URL = System.getProperty("talsatra.base_url", "https://core.app.example/");
    /**
     * Declared after BASE_URL because static fields initialise in order. Paths are appended with
     * no separator, so they must not start with a slash.
     */
    public static final String DASHBOARD_URL = url("user/dashboard");
    /** The host of the print shop's pictures and files; runs and tests take them from the base URL too. */
    public static final String FILE_HOST = System.getProperty("talsatra.base_url", "https://client.shop.example/");

    public static String url(String path) {
        return BASE_URL + path;
    }
}

package com.dorronor.common.utils;

/**
 * The request context every call sends, and the backend's addresses. The addresses are settings: the system
 * properties "api.base" and "api.route" (the start command and the tests point them at the stand-in server).
 */
public class Api {
    public static String BASE_URL = System.getProperty("api.base", "http://localhost:8080/api");
    public static String ROUTE_URL = System.getProperty("api.route", "http://localhost:8080/");
    public static String CLIENT_VER = "";
    public static String CITY_ID = "";
    public static String REGISTRATION_ID = "";
    public static double LAT;
    public static double LON;
    public static String TOKEN = "";
    public static String address;
    public static String backgroundColor;
    public static String defaultCity;
    public static boolean specify_city;
}

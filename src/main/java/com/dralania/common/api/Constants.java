/*
 * Holds the environment codes and the endpoint URLs built from them. initUrl chooses the two base
 * URLs for an environment and then derives every endpoint from them, so the endpoint fields stay
 * null until it has been called. Online mode lets a system property replace the built-in bases.
 */
package com.dralania.common.api;

public class Constants {

    public static final int TYPE_ONLINE = 1;

    public static final int TYPE_DEV = 2;

    public static final int TYPE_DEBUG = 3;

    public static final int TYPE_BETA = 4;

    public static String BASE_APP_URL;

    public static String BASE_T_APP_URL;

    public static String GET_CARD_INFO;

    public static String GEO_CODER;

    public static String GEO_INFO;

    public static String GET_CITY_LIST;

    public static String COURSE_LIST_URL;

    public static String UPLOAD_FILE;

    public static void initUrl(int type) {
        // An unknown type leaves the bases as they were, which is null on the first call, so the
        // endpoints become "null" plus the path, for example "nullim/cardInfo".
        switch (type) {
            case TYPE_ONLINE:
                // Both lookups read the same property key, so when it is set both bases get the
                // same value.
                BASE_APP_URL = System.getProperty("standin.url", "http://www.tutorsite.example") + "/";
                BASE_T_APP_URL = System.getProperty("standin.url", "http://tapi.tutorsite.example") + "/";
                break;
            case TYPE_DEV:
                BASE_APP_URL = "http://www.tutorsite.example/";
                BASE_T_APP_URL = "http://dev-tapi.tutorsite.example/";
                break;
            case TYPE_DEBUG:
                BASE_APP_URL = "http://www.tutorsite.example/";
                BASE_T_APP_URL = "http://dev-tapi.tutorsite.example/";
                break;
            case TYPE_BETA:
                BASE_APP_URL = "http://www.tutorsite.example/";
                BASE_T_APP_URL = "http://beta-tapi.tutorsite.example/";
                break;
        }

        // Card info and the geocoder are built on BASE_APP_URL, and the other endpoints on
        // BASE_T_APP_URL.
        GET_CARD_INFO = BASE_APP_URL + "im/cardInfo";
        GEO_CODER = BASE_APP_URL + "lbs/geocoder";
        GEO_INFO = BASE_T_APP_URL + "lbs/geoInfo";
        COURSE_LIST_URL = BASE_T_APP_URL + "subject/getAllData";
        GET_CITY_LIST = BASE_T_APP_URL + "area/list";
        UPLOAD_FILE = BASE_T_APP_URL + "storage/upload";

    }
}

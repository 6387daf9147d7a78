package com.BraraDex.Utility;

public class Constants {

    /** The app's web service; on this machine its stand-in in stubs/webservice serves it. */
    public static String BASE_URL = "http://localhost:8080/";
    public static String HOME_VIEW = BASE_URL + "HomeView";
    public static String SEND_FEEDBACK = BASE_URL + "SendFeedback";

    public static double CurrentLatitude, CurrentLongitude;
    public static String HomeLatitude = "", HomeLongitude = "";
    public static String MobileNomainAct = "";
    public static String INPUT_TYPE = "";
    public static int SHOW_TAB = 0;
    public static int SelectImagePosition = 0;
}

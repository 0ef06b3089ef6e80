/*
 * Shared state for the video lists: static lists of Model_songs that fragments fill page by page
 * and keep beyond any one fragment instance, the base address for requests and images, and a
 * connectivity check.
 */
package com.talrano.openheartwithrk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class Global {

    static ArrayList<Model_songs> songs = new ArrayList<Model_songs>();
    static ArrayList<Model_songs> previous = new ArrayList<Model_songs>();
    static ArrayList<Model_songs> heroes = new ArrayList<Model_songs>();
    static ArrayList<Model_songs> politicians = new ArrayList<Model_songs>();
   static  String url ="http://203.0.113.10/~example/videos/";
    /**
     * Returns true only when an active network exists and reports connected; a null active network
     * counts as offline.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

/*
 * Wraps a SharedPreferences that holds the user's name, email, weight and height. One editor is
 * shared by all setters, and each setter saves its key on its own with apply.
 */
package com.example.drawingmap;

import android.content.SharedPreferences;

public class MyPreferences {
    private SharedPreferences myPrefs;
    private SharedPreferences.Editor editor;

    public MyPreferences(SharedPreferences prefs){
        myPrefs = prefs;
        editor = myPrefs.edit();
    }

    public void setUsername(String username){
        editor.putString("username", username);
        editor.apply();
    }

    public void setEmail(String email){
        editor.putString("email", email);
        editor.apply();
    }

    public void setUserWeight(int weight){
        editor.putInt("weight", weight);
        editor.apply();
    }

    public void setUserHeight(int height){
        editor.putInt("height", height);
        editor.apply();
    }

    public String getUserName(){
        return myPrefs.getString("username", "");
    }

    public int getUserWeight(){
        // -1 means no weight was ever saved; the same holds for height.
        return myPrefs.getInt("weight", -1);
    }

    public int getUserHeight(){
        return myPrefs.getInt("height", -1);
    }

    public boolean userExists(String email){
        // True only when the stored email equals the one given; the check needs an email to
        // compare, not a stored user record.
        return myPrefs.getString("email", "").equals(email);
    }
}

/*
 * Gson-mapped flags. googleFist returns true when cou is in g and false when it is in i;
 * otherwise, or when cou is null, it returns adm.
 */
package com.fentanor.photowidget.rm.utils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemFist {
    @SerializedName("adm")
    public boolean adm;
    @SerializedName("i")
    public ArrayList<String> i;
    @SerializedName("g")
    public ArrayList<String> g;

    public boolean googleFist(String cou){
        if(cou == null) return adm;
        // g is checked before i, so a code listed in both returns true.
        if(g != null && g.size() > 0){
            for(String s : g){
                if(s != null && s.equals(cou)) return true;
            }
        }
        if(i != null && i.size() > 0){
            for(String s : i){
                if(s != null && s.equals(cou)) return false;
            }
        }
        return adm;
    }
}

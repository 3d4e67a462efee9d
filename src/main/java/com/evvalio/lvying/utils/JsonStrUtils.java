/*
 * Converts a list of SampleText to a JSON string with Gson and back.
 */
package com.evvalio.lvying.utils;

import com.evvalio.lvying.bean.SampleText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonStrUtils {

    public static String sample2Json(List<SampleText> sample) {

        Gson gson = new Gson();
        return gson.toJson(sample);
    }


    public static List<SampleText> Json2sample(String str) {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic list type, which erasure would otherwise lose,
        // so Gson builds SampleText elements. A null input gives null.
        List<SampleText> list = gson.fromJson(str, new TypeToken<List<SampleText>>() {
        }.getType());
        return list;
    }
}

/*
 * Supplies the Retrofit converter that maps JSON bodies to and from model classes, using a Gson
 * instance with default settings.
 */
package com.soldalin.tushuo.network.converter;

import com.google.gson.Gson;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConverterFactories {

    public static Converter.Factory create() {
        return GsonConverterFactory.create(new Gson());
    }
}

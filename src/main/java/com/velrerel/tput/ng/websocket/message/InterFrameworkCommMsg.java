/*
 * Message envelope exchanged as JSON over the bridge, made of a type, a string map and a string
 * list. It is serialized through one shared Gson whose MsgType adapters write and read the type as
 * its ordinal number.
 */
package com.velrerel.tput.ng.websocket.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class InterFrameworkCommMsg
{
    private static volatile Gson gson = new GsonBuilder()
            .registerTypeAdapter(MsgType.class, new MsgType.MsgTypeSerializer())
            .registerTypeAdapter(MsgType.class, new MsgType.MsgTypeDeserializer()).create();

    public MsgType msgType = MsgType.None; //just initializing it with some default value

    public HashMap<String, String> additionalInfoDict;
    public ArrayList<String> additionalInfoArray;

    static public Gson getGson()
    {
        return gson;
    }

    public InterFrameworkCommMsg()
    {
        // Gson uses this no-arg constructor when parsing, so a JSON message that omits these
        // fields still gets empty collections that WSS.onMessage can put into.
        additionalInfoDict = new HashMap<>();
        additionalInfoArray = new ArrayList<>();
    }

    @Override
    public String toString()
    {
        return getGson().toJson(this);
    }
}

/*
 * Message kinds carried in InterFrameworkCommMsg. They are sent on the wire as ordinal numbers
 * rather than names, so the declaration order of these constants is part of the protocol.
 */
package com.velrerel.tput.ng.websocket.message;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public enum MsgType
{
    /**
     * Ordinals follow declaration order, for example None 0, Cmd 2, Config 8, Status 9 and Report
     * 10; inserting or moving a constant changes every number after it.
     */
    None,

    ProcessExec,

    Cmd,
    Log,
    Data,

    SystemInfo,

    Request,
    Response,

    Config,

    Status,                 //for informing connection status

    Report;


    static public class MsgTypeSerializer implements JsonSerializer<MsgType>
    {
        @Override
        public JsonElement serialize(MsgType src, Type typeOfSrc, JsonSerializationContext context)
        {
            return context.serialize(src.ordinal());
        }
    }

     static MsgType[] allValues = values();

    static public class MsgTypeDeserializer implements JsonDeserializer<MsgType>
    {
        @Override
        public MsgType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // The JSON number indexes the cached values array directly. For example, 9 yields
            // Status, while a number outside 0 to 10 throws ArrayIndexOutOfBoundsException.
            return allValues[json.getAsInt()];
        }
    }
}

/*
 * Single callback through which WebSocketClient hands its status strings and lcStatus payloads to
 * one receiver.
 */
package com.velrerel.tput.ng.websocket.client;

public interface WebSocketClientEvents {
    void pushData(String message);
}

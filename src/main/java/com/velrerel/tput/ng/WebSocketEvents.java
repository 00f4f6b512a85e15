/*
 * Callbacks a WebSocket server reports to its listener: server start, start failure, and
 * per-connection open, data, close and error.
 */
package com.velrerel.tput.ng;

import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.server.WSS;

public interface WebSocketEvents {

      void wssStartedCB(WSS wssServer);
      /**
       * The default does nothing, so implementers need not handle start failures.
       */
      default void wssStartFailedCB(WSS wssServer, Exception exception){}
      void connectionOpenCB(WSClientConn wsClient);
      void connectionCloseCB(WSClientConn wsClient, int code, String reason, boolean remote);
      void connectionDataReceivedCB(WSClientConn wsClient, InterFrameworkCommMsg interFrameworkCommMsg);
      void connectionErrorCB(WSClientConn wsClient, Exception exception);



}

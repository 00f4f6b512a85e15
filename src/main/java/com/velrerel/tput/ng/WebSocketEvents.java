package com.velrerel.tput.ng;

public interface WebSocketEvents {

      void wssStartedCB(WSS wssServer);
      default void wssStartFailedCB(WSS wssServer, Exception exception){}
      void connectionOpenCB(WSClientConn wsClient);
      void connectionCloseCB(WSClientConn wsClient, int code, String reason, boolean remote);
      void connectionDataReceivedCB(WSClientConn wsClient, InterFrameworkCommMsg interFrameworkCommMsg);
      void connectionErrorCB(WSClientConn wsClient, Exception exception);



}

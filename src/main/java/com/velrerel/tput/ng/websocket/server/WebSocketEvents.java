package com.velrerel.tput.ng.websocket.server;

import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;

/*********************************************
 * 
 * Interface for House Keeping WebSocket Events
 * 
** *********************************************/
public interface WebSocketEvents   
{ 
	/**
	 * Callback : open
	 * @param WSClient <code>WSClientConn</code>
	 */
	void connectionOpenCB(WSClientConn WSClient);

	/**
	 * Callback : close
	 * @param WSClient <code>WSClientConn</code>
	 * @param code <code>int</code>
	 * @param reason <code>String</code>
	 * @param remote boolean
	 */
	void connectionCloseCB(WSClientConn WSClient, int code, String reason, boolean remote);

	/**
	 * Callback : error
	 * @param WSClient <code>WSClientConn</code>
	 * @param e <code>Exception</code>
	 */
	void connectionErrorCB(WSClientConn WSClient, Exception e);

	/**
	 * Callback : Started
	 */
	void wssStartedCB();

	/**
	 * Callback : Data Received
	 * @param WSClient <code>WSClientConn</code>
	 * @param interFrameworkCommMsg <code>InterFrameworkCommMsg</code>
	 */
	void connectionDataReceivedCB(WSClientConn WSClient, InterFrameworkCommMsg interFrameworkCommMsg);
}

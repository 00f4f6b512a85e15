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
	 * @param wsClientConn <code>WSClientConn</code>
	 */
	void connectionOpenCB(WSClientConn wsClientConn);

	/**
	 * Callback : close
	 * @param wsClientConn <code>WSClientConn</code>
	 * @param code <code>int</code>
	 * @param reason <code>String</code>
	 * @param remote boolean
	 */
	void connectionCloseCB(WSClientConn wsClientConn, int code, String reason, boolean remote);

	/**
	 * Callback : error
	 * @param wsClientConn <code>WSClientConn</code>
	 * @param e <code>Exception</code>
	 */
	void connectionErrorCB(WSClientConn wsClientConn, Exception e);

	/**
	 * Callback : Started
	 */
	void wssStartedCB();

	/**
	 * Callback : Data Received
	 * @param wsClientConn <code>WSClientConn</code>
	 * @param interFrameworkCommMsg <code>InterFrameworkCommMsg</code>
	 */
	void connectionDataReceivedCB(WSClientConn wsClientConn, InterFrameworkCommMsg interFrameworkCommMsg);
}

/*
 * Pairs one server-side WebSocket with a numeric connId and sends InterFrameworkCommMsg objects to
 * it as JSON. Ids come from a static counter shared by all instances, and sendMsg reports the
 * outcome as a boolean rather than throwing.
 */
package com.velrerel.tput.ng.websocket.server;

import com.velrerel.tput.ng.utilities.Log;
import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

/*************************************************************************************
 * 
 * Class for storing WebSocketClient connectionProperties.
 * 
** *********************************************************************************/
public class WSClientConn
{
	/**
	 * Stores the <code>WebSocket</code> connection,
	 * except when no connection is available for
	 * the client.
	 */
	private WebSocket connection;

	/**
	 * Last id handed out to a client.
	 */
	private static int connIdCounter = 1000;

	/**
	 * Stores the id linked with the client.
	 */
	private final int connId;

	/**
	 * Parameterized Constructor
	 * <p>
	 * Sets the client's connection.
	 *
	 * @param connection <code>WebSocket</code> connection for the client
	 */
	public WSClientConn(WebSocket connection)
	{
		this.connection = connection;
		// Pre-increment, so the first connection gets 1001 and the next 1002; ids keep rising for
		// the life of the process.
		this.connId = ++connIdCounter;
	}

	public int getConnId()
	{
		return connId;
	}

	public WebSocket getConnection()
	{
		return this.connection;
	}

	public boolean sendMsg(InterFrameworkCommMsg interFrameworkCommMsg)
	{
		try
		{
			// The caller's message is changed in place: its connId entry is overwritten with this
			// connection's id before serializing.
			interFrameworkCommMsg.additionalInfoDict.put("connId", String.valueOf(this.getConnId()));
			String msgToSendToClient = interFrameworkCommMsg.toString();
			// A closed connection falls through to return false without sending.
			if (this.getConnection().isOpen())
			{
				this.getConnection().send(msgToSendToClient);
				return true;
			}

		} catch (WebsocketNotConnectedException e)
		{
			// A send that finds the socket not connected is logged briefly; any other failure is
			// logged with its full stack trace.
			Log.printFormattedDebugLogMsg("sendMsg: Error -> WSClient [ID:" + connId + "] is not connected!");
		} catch (Exception e)
		{
			StringWriter stackTraceStringWriter = new StringWriter();
			PrintWriter stackTracePrintWriter = new PrintWriter(stackTraceStringWriter);
			e.printStackTrace(stackTracePrintWriter);
			Log.printFormattedDebugLogMsg(stackTraceStringWriter.toString());
		}

		return false;
	}
}

// Plain stand-in for the node app that MainService runs (the real one is outside this project and
// commands a remote test controller). Run by hand beside the app (see README):
// - socket.io server on 127.0.0.1:42424 (the Info tab's lock state, Settings Save and Reset): prints
//   each CtrlHostSettingsReq and AppPerfCommitReq and answers each connection with lcStatus
//   "Failed", since no licence or controller stands behind it;
// - WebSocket client of the app's bridge at ws://127.0.0.1:1981: prints every message, answers
//   Status "connected" with setConfig so that the app's log comes here, and sends each JSON line
//   typed on stdin to the bridge.
const http = require('http');
const readline = require('readline');
const { Server } = require('socket.io');
const WebSocket = require('ws');

// Ordinals of the app's MsgType enum.
const MSG_CONFIG = 8;
const MSG_STATUS = 9;

const httpServer = http.createServer();
const io = new Server(httpServer, { allowEIO3: true });
io.on('connection', (socket) => {
  console.log('UI channel: client connected');
  for (const event of ['CtrlHostSettingsReq', 'AppPerfCommitReq']) {
    socket.on(event, (payload) => console.log(`UI channel: ${event} ${payload}`));
  }
  // An event sent at once may be lost while the client's transport settles.
  setTimeout(() => socket.emit('lcStatus', 'Failed'), 1000);
});
httpServer.listen(42424, '127.0.0.1', () => console.log('UI channel: listening on 127.0.0.1:42424'));

let bridge = null;
function connectBridge() {
  const ws = new WebSocket('ws://127.0.0.1:1981');
  ws.on('open', () => {
    bridge = ws;
    console.log('bridge: connected');
  });
  ws.on('message', (data) => {
    const text = data.toString();
    console.log(`bridge: ${text}`);
    const msg = JSON.parse(text);
    const info = msg.additionalInfoDict || {};
    if (msg.msgType === MSG_STATUS && info.eventType === 'connected') {
      ws.send(JSON.stringify({
        msgType: MSG_CONFIG,
        additionalInfoDict: { event: 'setConfig', logRedirectStart: info.connId },
        additionalInfoArray: [],
      }));
    }
  });
  ws.on('error', () => {});
  ws.on('close', () => {
    bridge = null;
    setTimeout(connectBridge, 1000);
  });
}
connectBridge();

readline.createInterface({ input: process.stdin }).on('line', (line) => {
  if (!line.trim()) return;
  if (bridge) bridge.send(line);
  else console.log('bridge: not connected, line dropped');
});

/*
 * Stand-in for the Electron UI: the WISPA client that the back end starts and talks to over
 * Socket.IO (ElectronAPIConnector). Started by hand on Linux:
 *   npm start -- --port=N [--wispa-certificate=PEMFILE --wispa-keystore=P12FILE --wispa-passphrase=PASS]
 * It connects to every WISPA namespace, registers on each, prints every event it receives decoded
 * with the .proto files in ../../src/main/proto, and reads commands on stdin, one a line:
 *   <namespace> <action> [MessageType] [JSON]     e.g.  core action {"viewHelp":true}
 * The JSON is encoded with the request type for that namespace and action (or the type named),
 * wrapped in google.protobuf.Any on the branding namespace, and emitted as [bytes, correlator].
 */
'use strict';
const fs = require('fs');
const path = require('path');
const readline = require('readline');
const io = require('socket.io-client');
const protobuf = require('protobufjs');

const NAMESPACES = ['ACTIVE_CALLS', 'ANALYTICS', 'BRANDING', 'CALL_HISTORY', 'CONTACTS', 'CORE',
    'LDAP_SEARCHING', 'MEETINGS', 'MESSAGING', 'SETTINGS', 'USER', 'VOICEMAILS'];

// Message type of what the back end sends, by namespace and event ('*': any event).
const EVENT_TYPES = {
    core: { data: 'Account', motion: 'CoreMotion' },
    branding: { data: 'ServiceProvider', data_list: 'ServiceProviderList' },
    settings: { data: 'Settings' },
    contacts: { '*': 'Contact' },
    messaging: { '*': 'Chat' },
};
// Message type of what this UI sends, by namespace and action (absent: empty payload).
const REQUEST_TYPES = {
    core: { action: 'CoreAction', update: 'Account' },
    settings: { action: 'SettingsAction' },
    branding: { action: 'BrandingAction', get: 'ServiceProvider' },
};
// Namespaces whose inbound payloads the back end unwraps from a google.protobuf.Any.
const WRAPPED = ['branding'];

// --name=value arguments; the back end passes "null" for WISPA properties it never set.
const args = {};
for (const arg of process.argv.slice(2)) {
    const m = /^--([^=]+)=(.*)$/.exec(arg);
    if (m && m[2] !== '' && m[2] !== 'null') args[m[1]] = m[2];
}
if (!args.port) {
    console.error('usage: npm start -- --port=N [--wispa-certificate=PEMFILE --wispa-keystore=P12FILE --wispa-passphrase=PASS]');
    process.exit(2);
}

// Load every .proto file there is.
const protoDir = path.resolve(__dirname, '../../src/main/proto');
const protoFiles = fs.existsSync(protoDir)
    ? fs.readdirSync(protoDir).filter((f) => f.endsWith('.proto')).map((f) => path.join(protoDir, f)) : [];
const root = protoFiles.length ? protobuf.loadSync(protoFiles) : new protobuf.Root();
if (!root.lookup('google.protobuf.Any')) root.addJSON(protobuf.common.get('google/protobuf/any.proto').nested);
const types = {};   // short name -> Type
(function walk(ns) {
    for (const obj of ns.nestedArray) {
        if (obj instanceof protobuf.Type) types[obj.name] = types[obj.name] || obj;
        if (obj instanceof protobuf.Namespace) walk(obj);
    }
})(root);
const Any = root.lookupType('google.protobuf.Any');
console.log('loaded ' + protoFiles.length + ' .proto files from ' + protoDir);

function typeFor(table, ns, name) {
    const byNs = table[ns] || {};
    return types[byNs[name]] || types[byNs['*']] || null;
}

function show(value) {
    return JSON.stringify(value, (k, v) => (v && v.type === 'Buffer' && Array.isArray(v.data))
        ? Buffer.from(v.data).toString('hex') : v);
}

// Decode one payload for printing; hex when there is no type or it does not parse.
function decode(type, data) {
    if (!Buffer.isBuffer(data)) return show(data);
    if (type) {
        try {
            const obj = type.toObject(type.decode(data), { enums: String, longs: String, bytes: String });
            return type.name + ' ' + JSON.stringify(obj);
        } catch (e) { /* fall through to hex */ }
    }
    return 'hex ' + data.toString('hex');
}

// One socket per namespace, all over one connection (the client multiplexes by URL).
const secure = !!(args['wispa-certificate'] || args['wispa-keystore']);
const url = (secure ? 'https' : 'http') + '://127.0.0.1:' + args.port;
const options = { transports: ['websocket'] };
if (secure) {
    if (args['wispa-certificate']) options.ca = fs.readFileSync(args['wispa-certificate']);
    if (args['wispa-keystore']) options.pfx = fs.readFileSync(args['wispa-keystore']);
    if (args['wispa-passphrase']) options.passphrase = args['wispa-passphrase'];
}

let correlator = 0;
const sockets = {};
for (const NAME of NAMESPACES) {
    const ns = NAME.toLowerCase();
    const socket = sockets[ns] = io(url + '/' + ns, options);
    socket.on('connect', () => {
        console.log('connected /' + ns);
        socket.emit('register', Buffer.alloc(0), ++correlator, (...ack) => console.log('ack /' + ns + ' register: ' + ack.join(' ')));
    });
    socket.on('disconnect', (reason) => console.log('disconnected /' + ns + ' (' + reason + ')'));
    socket.on('error', (err) => console.log('error /' + ns + ': ' + err));
    // socket.io-client 2.x has no onAny: see every event packet before normal dispatch.
    const onevent = socket.onevent;
    socket.onevent = function (packet) {
        const [event, data, ...rest] = packet.data || [];
        console.log('<- /' + ns + ' ' + event + (rest.length ? ' #' + rest.map(show).join(' ') : '') + ' '
            + decode(typeFor(EVENT_TYPES, ns, event), data));
        onevent.call(this, packet);
    };
}

// One connection under all the sockets, so one line per failed (re)connection attempt.
sockets.core.io.on('connect_error', (err) => console.log('connect_error ' + url + ': ' + err.message));

// Commands: <namespace> <action> [MessageType] [JSON]
readline.createInterface({ input: process.stdin }).on('line', (line) => {
    const m = /^\s*(\S+)\s+(\S+)\s*(\w[\w.]*)?\s*(.*)$/.exec(line);
    if (!line.trim()) return;
    if (!m || !sockets[m[1].toLowerCase()]) {
        console.log('usage: <' + NAMESPACES.join('|').toLowerCase() + '> <action> [MessageType] [JSON]');
        return;
    }
    const ns = m[1].toLowerCase(), action = m[2].toLowerCase();
    try {
        const type = m[3] ? root.lookupType(m[3]) : typeFor(REQUEST_TYPES, ns, action);
        const obj = m[4] ? JSON.parse(m[4]) : {};
        let bytes = Buffer.alloc(0);
        let sent = 'empty';
        if (type) {
            const msg = type.fromObject(obj);
            bytes = Buffer.from(type.encode(msg).finish());
            sent = type.name + ' ' + JSON.stringify(type.toObject(msg, { enums: String, bytes: String }));
        }
        if (type && WRAPPED.includes(ns)) {
            const url = 'type.googleapis.com/' + type.fullName.replace(/^\./, '');
            bytes = Buffer.from(Any.encode(Any.fromObject({ type_url: url, typeUrl: url, value: bytes })).finish());
            sent = 'Any(' + sent + ')';
        }
        const id = ++correlator;
        console.log('-> /' + ns + ' ' + action + ' #' + id + ' ' + sent);
        sockets[ns].emit(action, bytes, id, (...ack) => console.log('ack /' + ns + ' ' + action + ' #' + id
            + (ack.length ? ': ' + ack.map((a) => (typeof a === 'string' ? a : show(a))).join(' ') : '')));
    } catch (e) {
        console.log('error: ' + e.message);
    }
});

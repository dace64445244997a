// JS side of the app's bridge (ui.widget.jsbridge.BridgeWebView), injected when a page finishes.
// Page API: WebViewJavascriptBridge.registerHandler(name, function (data, respond) {}),
// WebViewJavascriptBridge.callHandler(name, data, function (responseData) {}),
// WebViewJavascriptBridge.send(data, function (responseData) {}) (a message with no handler name).
// The document gets a "WebViewJavascriptBridgeReady" event once the bridge is there.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var nativeBridge = window.TushuoNativeBridge;
    var handlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function toText(data) {
        if (data === undefined || data === null) {
            return '';
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function doSend(handlerName, data, responseCallback) {
        var callbackId = '';
        if (typeof responseCallback === 'function') {
            callbackId = 'js_cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
        }
        nativeBridge.receiveCall(handlerName, toText(data), callbackId);
    }

    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend(handlerName, data, responseCallback);
    }

    function send(data, responseCallback) {
        doSend('', data, responseCallback);
    }

    // message: {handlerName, data, callbackId} (a native call) or {responseId, responseData}
    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            if (responseCallback) {
                delete responseCallbacks[message.responseId];
                responseCallback(message.responseData);
            }
            return;
        }
        var callbackId = message.callbackId;
        var respond = function (responseData) {
            if (callbackId) {
                nativeBridge.receiveResponse(callbackId, toText(responseData));
                callbackId = null;
            }
        };
        var handler = handlers[message.handlerName];
        if (handler) {
            handler(message.data, respond);
        } else {
            respond('');
        }
    }

    window.WebViewJavascriptBridge = {
        registerHandler: registerHandler,
        callHandler: callHandler,
        send: send,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();

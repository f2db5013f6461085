package com.velnelin.dc_kline;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adapts a map result into the list-shaped reply, with the map placed at index 0.
 */
class FloatWindowMessageApi$FloatWindowApi$3 implements FloatWindowMessageApi.Result<Map<Object, Object>> {
    final ArrayList<Object> wrapped;
    final BasicMessageChannel.Reply<Object> reply;

    FloatWindowMessageApi$FloatWindowApi$3(ArrayList<Object> wrapped, BasicMessageChannel.Reply<Object> reply) {
        this.wrapped = wrapped;
        this.reply = reply;
    }

    @Override
    public void success(Map<Object, Object> result) {
        wrapped.add(0, result);
        reply.reply(wrapped);
    }

    @Override
    public void error(Throwable error) {
        // On failure, replies with the list from wrapError instead of wrapped.
        ArrayList<Object> wrappedError = FloatWindowMessageApi.wrapError(error);
        reply.reply(wrappedError);
    }
}

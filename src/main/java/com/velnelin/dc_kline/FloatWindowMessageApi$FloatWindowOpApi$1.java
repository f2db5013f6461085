package com.velnelin.dc_kline;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adapts a map result into the list-shaped reply, placing the map first in the list.
 */
class FloatWindowMessageApi$FloatWindowOpApi$1 implements FloatWindowMessageApi.Result<Map<Object, Object>> {
    final ArrayList<Object> wrapped;
    final BasicMessageChannel.Reply<Object> reply;

    FloatWindowMessageApi$FloatWindowOpApi$1(ArrayList<Object> wrapped, BasicMessageChannel.Reply<Object> reply) {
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
        // On failure, replies with the list from wrapError instead of wrapped, and no map.
        ArrayList<Object> wrappedError = FloatWindowMessageApi.wrapError(error);
        reply.reply(wrappedError);
    }
}

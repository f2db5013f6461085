package com.velnelin.dc_kline;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Adapts a Boolean result into the list-shaped reply sent back over the message channel.
 */
class FloatWindowMessageApi$FloatWindowApi$5 implements FloatWindowMessageApi.Result<Boolean> {
    final ArrayList<Object> wrapped;
    final BasicMessageChannel.Reply<Object> reply;

    FloatWindowMessageApi$FloatWindowApi$5(ArrayList<Object> wrapped, BasicMessageChannel.Reply<Object> reply) {
        this.wrapped = wrapped;
        this.reply = reply;
    }

    @Override
    public void success(Boolean result) {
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

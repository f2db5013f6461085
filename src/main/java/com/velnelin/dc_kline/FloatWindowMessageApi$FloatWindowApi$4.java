package com.velnelin.dc_kline;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class FloatWindowMessageApi$FloatWindowApi$4 implements FloatWindowMessageApi.Result<Void> {
    final ArrayList<Object> wrapped;
    final BasicMessageChannel.Reply<Object> reply;

    FloatWindowMessageApi$FloatWindowApi$4(ArrayList<Object> wrapped, BasicMessageChannel.Reply<Object> reply) {
        this.wrapped = wrapped;
        this.reply = reply;
    }

    @Override
    public void success(Void result) {
        // A Void call still puts null at index 0, so the reply keeps the same position-based shape
        // as the other calls.
        wrapped.add(0, null);
        reply.reply(wrapped);
    }

    @Override
    public void error(Throwable error) {
        ArrayList<Object> wrappedError = FloatWindowMessageApi.wrapError(error);
        reply.reply(wrappedError);
    }
}

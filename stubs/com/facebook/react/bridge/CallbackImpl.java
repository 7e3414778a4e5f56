// Stand-in for React Native's bridge (com.facebook.react.bridge): the host side of a Callback,
// which passes its arguments to a Receiver and, as in RN, may be invoked only once.
package com.facebook.react.bridge;

import java.util.concurrent.atomic.AtomicBoolean;

public class CallbackImpl implements Callback {

    public interface Receiver {
        void onInvoke(Object[] args);
    }

    private final Receiver receiver;
    private final AtomicBoolean invoked = new AtomicBoolean();

    public CallbackImpl(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void invoke(Object... args) {
        if (invoked.getAndSet(true)) {
            throw new RuntimeException("Illegal callback invocation: a callback may be invoked only once");
        }
        receiver.onInvoke(args);
    }
}

/*
 * Keeps a static list of subscribers and calls each one's onEvent with every posted object.
 * Subscribers must check the event's type themselves.
 */
package com.naver.plug.cafe.util.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands events (lifecycle, activity and permission results) to every registered subscriber,
 * in the order they registered, on the posting thread.
 */
public class EventDispatcher {

    /**
     * CopyOnWriteArrayList lets a subscriber register or unregister during post. The loop iterates
     * a snapshot, so the change takes effect from the next post.
     */
    private static final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

    public static void register(Subscriber subscriber) {
        // Adding the same subscriber twice delivers each event to it twice; remove drops only one
        // copy.
        subscribers.add(subscriber);
    }

    public static void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public static void post(Object event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }

    public interface Subscriber {
        void onEvent(Object event);
    }
}

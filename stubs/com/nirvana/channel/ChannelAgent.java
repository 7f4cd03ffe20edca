// Stand-in for the game framework's ChannelAgent (com.nirvana.channel): the base class a channel SDK
// extends. The host calls the public members (initialize, login, pay, role reports, lifecycle
// hooks...); the channel answers through the trigger* methods. This stand-in records every event
// it receives (name, data, time) in a list the host can read, and passes each to a listener.
package com.nirvana.channel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChannelAgent {

    /** Names of the events a channel sends to the framework. */
    public static final String EVENT_INITIALIZED = "initialized";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_LOGOUT = "logout";
    public static final String EVENT_EXIT = "exit";

    /** One event received from the channel: its name, its data (may be null) and when it came. */
    public static final class Event {
        public final String name;
        public final String data;
        public final long time;

        public Event(String name, String data, long time) {
            this.name = name;
            this.data = data;
            this.time = time;
        }

        @Override
        public String toString() {
            return data == null ? name : name + " " + data;
        }
    }

    /** Told of each event on the thread that sent it. */
    public interface EventListener {
        void onEvent(Event event);
    }

    private final List<Event> events = new CopyOnWriteArrayList<>();
    private volatile EventListener eventListener;

    /** The events received so far, oldest first. */
    public List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    private void receive(String name, String data) {
        Event event = new Event(name, data, System.currentTimeMillis());
        events.add(event);
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    // ---- channel -> framework ----

    protected void triggerInitializedEvent(boolean success) {
        receive(EVENT_INITIALIZED, String.valueOf(success));
    }

    /** data: the login JSON the channel hands to the game. */
    protected void triggerLoginEvent(String data) {
        receive(EVENT_LOGIN, data);
    }

    protected void triggerLogoutEvent() {
        receive(EVENT_LOGOUT, null);
    }

    protected void triggerExitEvent() {
        receive(EVENT_EXIT, null);
    }

    // ---- framework -> channel: the channel overrides what it handles ----

    public void initialize() {
    }

    public void login(String s) {
    }

    public void logout(String s) {
    }

    public void pay(String s, String orderId, String productId, double price) {
    }

    public void onExit() {
    }

    public void reportCreateRole(String s) {
    }

    public void reportLoginRole(String s) {
    }

    public void reportLevelUp(String s) {
    }

    /** Extra data the game passes to the channel (a JSON string). */
    public void reserveCallback(String json) {
    }

    // ---- lifecycle of the game activity, forwarded by the host ----

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }

    /** Returns whether the channel consumed the key; the base consumes none. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}

/*
 * Fetches a server status text and turns it into display lines. fetchStatus clears the list, then
 * adds either an availability line plus each comma-separated part of the reply, or a single
 * failure line if the fetch throws. The lock guards only the client reference, so cancel
 * disconnects a fetch in flight and does nothing when none is running.
 */
package com.pelroria.meteoservislib.model;

import java.util.ArrayList;

public final class ServerStatus {
    private ArrayList<String> messages;
    private HttpFetcher client;
    private Object lock;

    public ServerStatus() {
        super();
        this.messages = new ArrayList<String>();
        this.lock = new Object();
    }

    // Fills the message list with the server availability and the comma-separated status lines
    public final void fetchStatus() {
        synchronized (this.lock) {
            this.client = new HttpFetcher();
        }
        // The list is cleared first, so one of the two outcomes is always the first message.
        this.messages.clear();
        try {
            String content =
                    client.fetchString("http://status-server.example/data/serverstatus.nfo");
            synchronized (this.lock) {
                this.client = null;
            }
            this.messages.add("server je dostupný");
            // A reply "a,b" yields three entries: the availability line, "a" and "b"; an empty
            // reply still adds one empty entry, because splitting an empty string returns one
            // element.
            String[] parts = content.split(",");
            for (int i = 0; i < parts.length; i++) {
                this.messages.add(parts[i]);
            }
        }
        catch (Exception e) {
            this.messages.add("server není dostupný");
        }
        finally {
            synchronized (this.lock) {
                this.client = null;
            }
        }
    }

    public final ArrayList<String> getMessages() {
        return this.messages;
    }

    public final void cancel() {
        synchronized (this.lock) {
            if (this.client != null) {
                this.client.disconnect();
            }

        }
    }
}
